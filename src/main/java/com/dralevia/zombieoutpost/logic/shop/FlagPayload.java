/*
 * Reward payload that unlocks a mission flag identified by its name attribute. silentGrant unlocks
 * the flag and saves. If the flag is already unlocked, it first credits the configured flag unlock
 * cost in hard currency and remembers that refund. grantReward then flies the flag icon to the
 * loot button and, after a refund, flies HC to its display. Titles and icons are looked up by name
 * in the mission game data.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.missions.MFlagItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class FlagPayload extends ARewardPayload {

    private String name;
    /**
     * Set by silentGrant and read by grantReward, so silentGrant has to run first for the HC
     * fly-out to appear.
     */
    private boolean refunded;

    public FlagPayload() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void loadFrom(XmlReader.Element data) {
        super.loadFrom(data);
        name = data.getAttribute("name");
    }

    @Override
    public void silentGrant() {
        // Cleared on every grant, so a refund from an earlier grant does not replay its fly-out.
        refunded = false;
        MissionGlobalPlayerData globalGameDataSave = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
        // A name missing from the saved flag map ends the grant here, with no unlock, no refund
        // and no save.
        if (!globalGameDataSave.getFlagSaveData().getFlagsMap().containsKey(name)) return;
        MFlagItem flagItem = globalGameDataSave.getFlagSaveData().getFlagsMap().get(name);
        if (flagItem.isUnlocked()) {

            int found = GameData.get().getCostConfigData().getFlagUnlockCost().getCount().toNativeInt();
            // already unlocked: refund the flag unlock cost in HC
            API.get(SaveData.class).addHC("flag_refund", "support", found);
            refunded = true;

        }
        // The unlock runs whether or not a refund was given, and after it.
        MissionsManager.Flags.unlock(name);

        ((ASaveData<?>)API.get(ASaveData.class)).save();
    }

    @Override
    public void grantReward(Runnable onFinish) {
        // Without a source actor no animation plays, but onFinish still runs.
        if(sourceActor != null) {
            NavigationBottomPanelButton lootButton = GameUI.get().getBaseUILayout().getBottomPanel().getLootButton();
            FlyOutCurrency.execute(getIcon(), sourceActor, lootButton, 1);

            // The HC fly-out always shows 30 icons, whatever amount was refunded.
            if(refunded) {
                Actor currencyFlyoutDestination = GameUI.getCurrencyFlyoutDestination(Currency.HC);
                FlyOutCurrency.execute(Currency.HC, sourceActor, currencyFlyoutDestination, 30);
            }
        }
        onFinish.run();
    }

    @Override
    public boolean has() {
        // Ownership is checked through the Flags helper rather than the saved map that silentGrant
        // reads.
        return MissionsManager.Flags.hasFlag(name);
    }

    @Override
    public String getMiniText() {
        // These display lookups assume the name exists in the mission game-data flag map.
        return GameData.get().getMissionGameData().getFlagsMap().get(name).getTitle();
    }

    @Override
    public String getTitle() {
        return GameData.get().getMissionGameData().getFlagsMap().get(name).getTitle();
    }

    @Override
    public Drawable getMiniDrawable() {
        return GameData.get().getMissionGameData().getFlagsMap().get(name).getFlagIcon();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
