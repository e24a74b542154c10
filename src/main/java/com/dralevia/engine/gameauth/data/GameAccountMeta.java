/*
 * Account metadata: a username, the latest save time and a JSON string. from copies these from the
 * extended DTO's inner meta, and gives an empty meta with null strings and a zero time when that
 * meta is null.
 */
package com.dralevia.engine.gameauth.data;

import com.dralevia.engine.gameauth.data.dto.GameAccountExtendedDTO;
import lombok.Data;

@Data
public class GameAccountMeta {
    private String username;
    private long latestSaveTime;
    private String jsonMeta;

    public static GameAccountMeta from(GameAccountExtendedDTO.GameAccountMetaInsideDTO meta) {
        if (meta == null) {
            return new GameAccountMeta();
        }

        GameAccountMeta gameAccountMeta = new GameAccountMeta();

        gameAccountMeta.setUsername(meta.getUsername());
        gameAccountMeta.setLatestSaveTime(meta.getLatestSaveTime());
        gameAccountMeta.setJsonMeta(meta.getJsonMeta());

        return gameAccountMeta;
    }
}
