/*
 * Reward payload that grants a piece of military gear built from its XML element. Granting swaps
 * the gear into the mission loadout, records its skin as unlocked in save data, and fires a
 * skin-get event with the skin's name and tier. The swap variant first unequips whatever occupies
 * the same slot. The visible part of granting only opens the looting page, and the icon and title
 * come from the item.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MissionItemData;
import com.dralevia.zombieoutpost.events.SkinGetEvent;
import com.dralevia.zombieoutpost.logic.missions.MEquipItem;
import com.dralevia.zombieoutpost.logic.missions.MMilitaryGearItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class EquipOverridePayload extends ARewardPayload {

    /**
     * Built from the XML in loadFrom; the grant and display methods dereference it, so loadFrom
     * must run before them.
     */
    private MMilitaryGearItem item;

    private String itemName;

    public EquipOverridePayload() {

    }

    public String getItemName() {
        return itemName;
    }

    public MMilitaryGearItem getItem() {
        return item;
    }

    @Override
    public void loadFrom(XmlReader.Element data) {
        super.loadFrom(data);

        item = MMilitaryGearItem.makeFromXML(data);
        // special is an inherited field, read from an optional attribute that defaults to false.
        special = data.getBoolean("special", false);
    }

    @Override
    public void silentGrant() {
        MissionsManager missionsManager = API.get(MissionsManager.class);
        missionsManager.swapMilitaryGear(item, sourceActor, null);

        API.get(SaveData.class).get().getMissionsData().addUnlockedMilitaryGearSkins(item.getSkin());
        // The skin id must be present in the game-data skin map; otherwise skinData is null and
        // the event call on the next line fails.
        MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(item.getSkin());
        SkinGetEvent.fire(SkinGetEvent.TransType.GET, origin, skinData.getName(), skinData.getTier().getName(), false);
    }

    @Override
    public void silentGrant(boolean swap) {
        // With swap on, the item currently equipped in the new item's slot is unequipped first,
        // and an empty slot skips that step. Both branches then run the same grant.
        if(swap) {
            MissionGlobalPlayerData missionGlobalPlayerData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
            MissionItemData.ItemSlot slot = item.getSlot();
            MEquipItem equippedItem = missionGlobalPlayerData.getEquippedItems().get(slot);

            if(equippedItem != null) {
                API.get(MissionsManager.class).unequip(equippedItem);
            }
            silentGrant();
        } else {
            silentGrant();
        }
    }

    @Override
    public void grantReward(Runnable onFinish) {
        // No fly-out plays here: onFinish runs right after the page is shown, without waiting on
        // it.
        PageManager.show(LootingPage.class);
        onFinish.run();
    }

    @Override
    public Drawable getIcon() {
        return this.item.getIcon();
    }

    @Override
    public Drawable getMiniDrawable() {
        return this.item.getIcon();
    }

    @Override
    public String getTitle() {
        return this.item.getTitle();
    }

    @Override
    public String getMiniText() {
        return null;
    }

    @Override
    public boolean isRestorable() {
        return true;
    }
}
