/*
 * Grants one named military-gear skin as a reward. The skin name is resolved to skin data from
 * game data. silentGrant records the unlock in save data, salvages the skin if it was already
 * owned, optionally equips it, and fires a skin-get event. Outside the main context that event
 * also carries pooled LTE parameters. grantReward reads the duplicate flag that silentGrant sets
 * to choose the fly-out animation, so silentGrant has to run first.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SkinGetEvent;
import com.dralevia.zombieoutpost.events.missions.SkinUnlockedEvent;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseMainLayout;

public class MilitaryGearItemSkinPayload extends ARewardPayload {

    private String skinName;
    /**
     * Read from the optional "equip" attribute, default false; when true, silentGrant equips the
     * skin after unlocking it.
     */
    private boolean equip = false;
    /**
     * Written only by silentGrant; true when save data reported the skin as already unlocked.
     */
    private boolean alreadyHas;

    private MilitaryGearSkinData skinData;

    public String getSkinName() {
        return skinName;
    }

    public MilitaryGearSkinData getSkinData() {
        return skinData;
    }

    public MilitaryGearItemSkinPayload() {
    }

    /**
     * Resolves the skin data at once; a name missing from the skins map leaves it null, and
     * getIcon then throws.
     */
    public MilitaryGearItemSkinPayload(String name) {
        this.skinName = name;
        skinData = GameData.get().getMilitaryGearSkinsMap().get(skinName);
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        // The skin name comes from the element's text content, while "equip" is an attribute of
        // the same element.
        skinName = element.getText();
        skinData = GameData.get().getMilitaryGearSkinsMap().get(skinName);
        equip = element.getBooleanAttribute("equip", false);
    }

    @Override
    public void silentGrant() {
        // addUnlockedMilitaryGearSkins returns false when the skin is already in the unlocked set,
        // so alreadyHas is its negation.
        alreadyHas = !API.get(SaveData.class).get().getMissionsData().addUnlockedMilitaryGearSkins(skinName);
        if(alreadyHas) {
            API.get(SkinManager.class).salvageSkin(skinData, origin, originType);
        }

        if(equip) {
            API.get(MilitaryGearManager.class).equipSkin(skinName);
        }

        if(contextIsNotMain()){
            // lte
            RushLteEventParams params = Pools.obtain(RushLteEventParams.class);
            params.setContext(context);
            params.setBucketId(bucketId);
            params.setLteId(lteEventId);
            params.setLteName(lteEventName);
            SkinGetEvent.fire(SkinGetEvent.TransType.GET, origin, skinName, skinData.getTier().getName(), alreadyHas, params);
            Pools.free(params);
        }else {
            SkinGetEvent.fire(SkinGetEvent.TransType.GET, origin, skinName, skinData.getTier().getName(), alreadyHas);
        }
    }

    @Override
    public void grantReward(Runnable onComplete) {
        if (sourceActor != null) {

            // A duplicate was salvaged, so 15 tier-coin icons fly to the tier-coin counter; a new
            // skin flies one icon toward the fight button with an extra 210f argument.
            if (alreadyHas) {

                Table destinationActor = GameUI.getCurrencyFlyoutDestination(CustomCurrency.TIER_COIN);
                FlyOutCurrency.execute(CustomCurrency.TIER_COIN.getDrawable(), sourceActor, destinationActor, 15);

            } else {

                BaseMainLayout.FightButton fightButton = GameUI.get().getBaseUILayout().getMainLayout().getFightButton();
                FlyOutCurrency.execute(getMiniDrawable(), sourceActor, fightButton, 1, 210f);
            }

        }
        // Completion runs immediately without waiting for any animation; when there is no source
        // actor nothing is animated.
        onComplete.run();
    }

    @Override
    public String getTitle() {
        return skinData.getTitle();
    }

    @Override
    public String getMiniText() {
        return skinData.getTitle();
    }

    @Override
    public Drawable getMiniDrawable() {
        return skinData.getIcon();
    }

    @Override
    public String getPayloadName() {
        return skinName;
    }

    /**
     * Unlike the other getters, fails with a message naming the skin when no skin data was
     * resolved.
     */
    @Override
    public Drawable getIcon() {
        if (skinData == null) {
            throw new IllegalStateException("MilitaryGearItemSkinPayload does not have a skinData for item " + skinName);
        }
        return skinData.getIcon();
    }

    /**
     * Reads save data directly, so it reports ownership whether or not this payload was the one
     * that granted the skin.
     */
    @Override
    public boolean has() {
        return API.get(SaveData.class).get().getMissionsData()
                .getUnlockedMilitaryGearSkins().contains(skinName);
    }

    @Override
    public Class<? extends Event> getChangeEvent() {
        return SkinUnlockedEvent.class;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
