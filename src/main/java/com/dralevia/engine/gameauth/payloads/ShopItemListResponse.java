/*
 * Shop list reply: a status string plus a map named characters from string keys to ShopItemData.
 */
package com.dralevia.engine.gameauth.payloads;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.gameauth.GameAuthBaseResponse;
import lombok.Getter;

public class ShopItemListResponse extends GameAuthBaseResponse {

    /**
     * Per-entry counters holding a max and a current value, both getter-only.
     */
    static public class ShopItemData {
        @Getter private      int     max;
        @Getter private      int     current;
    }

    @Getter
    String status;

    @Getter
    ObjectMap<String, ShopItemData> characters;
}
