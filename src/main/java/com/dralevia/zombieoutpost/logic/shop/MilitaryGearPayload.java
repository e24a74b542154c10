/*
 * Grants a complete military gear item built from payload XML. silentGrant equips the item through
 * the gear manager and adds its skin to the unlocked skins. It then fires a skin-get event that
 * always reports not-a-duplicate. grantReward shows the looting page. The overload taking a
 * silently flag first re-equips, with a false argument, whatever gear save data holds in the
 * item's slot, and then grants.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SkinGetEvent;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;

public class MilitaryGearPayload extends ARewardPayload {

    private String itemName;

    public String getItemName() {
        return itemName;
    }

    private MilitaryGear item;

    public MilitaryGear getItem() {
        return item;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        item = MilitaryGearManager.makeFromPayloadXml(element);
        // Default false; when true the payload is marked special.
        special = element.getBoolean("special", false);
    }


    @Override
    public void silentGrant() {
        MilitaryGearManager gearManager = API.get(MilitaryGearManager.class);
        gearManager.equip(item);
        // The result that tells whether the skin was new is not used, which is why the event below
        // always passes false.
        API.get(SaveData.class).get().getMissionsData().addUnlockedMilitaryGearSkins(item.getSkin());

        // Looked up by the item's skin name; the event uses this data's own name and tier.
        MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(item.getSkin());

        SkinGetEvent.fire(SkinGetEvent.TransType.GET, origin, skinData.getName(), skinData.getTier().getName(), false);
    }

    @Override
    public void silentGrant(boolean silently) {
        if(silently) {
            // Read for the item's slot before silentGrant equips the new item.
            MilitaryGear previousSkin = API.get(SaveData.class).get().getMissionsData().
                    getMilitaryGearSaveData().getEquippedGear(item.getSlot());
            if (previousSkin != null) {
                MilitaryGearManager gearManager = API.get(MilitaryGearManager.class);
                gearManager.equip(previousSkin, false);
            }
        }
        silentGrant();
    }

    @Override
    public void grantReward(Runnable onComplete) {
        PageManager.show(LootingPage.class);
        onComplete.run();
    }

    @Override
    public Drawable getIcon() {
        return item.getIcon();
    }

    @Override
    public Drawable getMiniDrawable() {
        return item.getIcon();
    }

    @Override
    public String getTitle() {
        return item.getTitle();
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
