/*
 * Parses a clan war configuration response into three optional parts: a quest package, a reward
 * config and a runtime config. load first clears everything through reset, then strips an optional
 * "data" envelope with ClanWarJsonUtils. It then builds each part only when its key is present and
 * not JSON null, so any missing part stays null. The quest package arrives as a JSON string that
 * is passed as text to its own loader. The other two parts are loaded from nested JSON objects.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ClanWarConfigResponseData extends ADataModel {

    private ClanWarQuestPackageData questPackage;
    private ClanWarRewardConfigData rewardConfig;
    private ClanWarRuntimeConfigData clanWarConfig;

    public void setClanWarConfig(ClanWarRuntimeConfigData clanWarConfig) {
        this.clanWarConfig = clanWarConfig;
    }

    public void setQuestPackage(ClanWarQuestPackageData questPackage) {
        this.questPackage = questPackage;
    }

    public void setRewardConfig(ClanWarRewardConfigData rewardConfig) {
        this.rewardConfig = rewardConfig;
    }

    public ClanWarQuestPackageData getQuestPackage() {
        return questPackage;
    }

    public ClanWarRewardConfigData getRewardConfig() {
        return rewardConfig;
    }

    public ClanWarRuntimeConfigData getClanWarConfig() {
        return clanWarConfig;
    }

    @Override
    public void load(JsonValue jsonValue) {
        // Reset comes first so that a reused instance never keeps a part from an earlier response
        // when the new one leaves it out.
        reset();

        JsonValue rootData = ClanWarJsonUtils.unwrapData(jsonValue);
        if (rootData == null) return;

        String packageJson = ClanWarJsonUtils.getString(rootData, "questPackage");
        // A blank or whitespace-only string such as "  " is treated like a missing package and
        // leaves questPackage null.
        if (packageJson != null && !packageJson.trim().isEmpty()) {
            questPackage = new ClanWarQuestPackageData();
            questPackage.load(packageJson);
        }

        JsonValue rewardValue = rootData.get("rewardConfig");
        // An explicit JSON null behaves like an absent key and leaves rewardConfig null.
        if (rewardValue != null && !rewardValue.isNull()) {
            rewardConfig = new ClanWarRewardConfigData();
            rewardConfig.load(rewardValue);
        }

        JsonValue configValue = rootData.get("clanWarConfig");
        if (configValue != null && !configValue.isNull()) {
            clanWarConfig = new ClanWarRuntimeConfigData();
            clanWarConfig.load(configValue);
        }
    }

    @Override
    public void reset() {
        super.reset();
        questPackage = null;
        rewardConfig = null;
        clanWarConfig = null;
    }

}
