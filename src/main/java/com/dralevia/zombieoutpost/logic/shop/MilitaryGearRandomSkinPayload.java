/*
 * Grants one random military-gear skin of a configured tier. silentGrant narrows all skins to that
 * tier, dropping skins that belong to a skin group unless those are allowed. It picks one at
 * random, records the unlock, and keeps the chosen name and a duplicate flag. fireEvents salvages
 * a duplicate and fires a skin-get event, adding pooled LTE parameters outside the main context.
 * grantReward shows the claim screen for the kept skin, so it depends on silentGrant having run
 * first.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.RushLteEventParams;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.SkinGetEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.ui.SkinClaimScreen;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;

import java.util.Locale;

public class MilitaryGearRandomSkinPayload extends ARewardPayload {

    /**
     * From the "partOfSet" value; when false, any skin that has a skin group is left out of the
     * draw.
     */
    private boolean allowSetSkins = false;

    private MilitaryGearSkinTier skinTier;

    /**
     * Stays at 1 here; getMiniText shows it as the reward's count text.
     */
    private int count = 1;

    /**
     * Both are set by silentGrant and read by fireEvents and grantReward; they are null and false
     * before the first grant.
     */
    private String lastSkinName;
    private boolean lastWasDuplicate;

    public MilitaryGearSkinTier getSkinTier() {
        return skinTier;
    }

    public boolean isAllowSetSkins() {
        return allowSetSkins;
    }

    @Override
    public int getCount() {
        return count;
    }

    public boolean isLastWasDuplicate() {
        return lastWasDuplicate;
    }

    public String getLastSkinName() {
        return lastSkinName;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        // Element.get throws when no "tier" attribute or child exists, so the tier is required.
        skinTier = MilitaryGearSkinTier.fromName(element.get("tier"));
        allowSetSkins = element.getBoolean("partOfSet", false);
    }

    @Override
    public void silentGrant() {
        Array<MilitaryGearSkinData> possibleSkins = new Array<>();

        Array<MilitaryGearSkinData> allSkins = GameData.get().getMilitaryGearSkinsMap().values().toArray();
        MissionsSaveData missionsSaveData = API.get(SaveData.class).get().getMissionsData();

        for (MilitaryGearSkinData skin : allSkins) {
            // A skin qualifies when its tier matches and either set skins are allowed or it has no
            // group; with partOfSet false, a grouped skin of the right tier is skipped.
            if ((allowSetSkins || API.get(GameData.class).getMilitaryGearSkinGroupBySkin(skin.getName()) == null) &&
                    skin.getTier() == skinTier) {
                possibleSkins.add(skin);
            }
        }

        // If filtering leaves no candidates, the grant fails with a runtime exception instead of
        // granting nothing.
        if (possibleSkins.size == 0) {
            throw new GdxRuntimeException("this should never happen");
        }

        // Shuffling and then taking the first element gives each candidate an equal chance; with
        // three candidates, each has a one-in-three chance.
        possibleSkins.shuffle();
        MilitaryGearSkinData selectedSkin = possibleSkins.first();
        lastSkinName = selectedSkin.getName();
        // A false return means the skin was already unlocked, which marks this draw as a
        // duplicate.
        this.lastWasDuplicate = !missionsSaveData.addUnlockedMilitaryGearSkins(selectedSkin.getName());

        fireEvents(selectedSkin);
    }


    @Override
    public void grantReward(Runnable completeHandler) {
        // The handler runs when the claim screen calls back; a null handler is tolerated.
        SkinClaimScreen.showDrop(lastSkinName, lastWasDuplicate, new Runnable() {
            @Override
            public void run() {
                if (completeHandler != null) {
                    completeHandler.run();
                }
            }
        });
    }

    @Override
    public String getMiniText() {
        return String.valueOf(getCount());
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-skin-slot-icon");
    }

    @Override
    public CharSequence getTitle() {
        // The tier name is uppercased with the English locale, so the text in the title does not
        // depend on the device locale.
        return API.get(Localization.class).format(I18NKeys.TIER_SKIN.getKey(), skinTier.getName().toUpperCase(Locale.ENGLISH));
    }

    /**
     * The lambdas are chosen once by context so that the salvage and event calls carry LTE params
     * only outside the main context. Salvage runs before the event, and the params go back to the
     * pool only after both calls have used them.
     */
    private void fireEvents(MilitaryGearSkinData itemSkin) {

        boolean contextIsNotMain = contextIsNotMain();
        RushLteEventParams params = getRushLteEventParams(contextIsNotMain);

        SkinManager skinManager = API.get(SkinManager.class);
        Runnable salvageRunnable = contextIsNotMain ? () -> {
            skinManager.salvageSkin(itemSkin, origin, originType, params);
        } : () -> {
            skinManager.salvageSkin(itemSkin, origin, originType);
        };

        Runnable fireEventRunnable = contextIsNotMain ? () -> {
            SkinGetEvent.fire(SkinGetEvent.TransType.GET, origin, lastSkinName, skinTier.getName(), lastWasDuplicate, params);
        } : () -> {
            SkinGetEvent.fire(SkinGetEvent.TransType.GET, origin, lastSkinName, skinTier.getName(), lastWasDuplicate);
        };

        Runnable freeParamsApplicableOnly = contextIsNotMain ? () -> {
            Pools.free(params);
        } : () -> {
        };

        if(lastWasDuplicate) {
            salvageRunnable.run();
        }
        fireEventRunnable.run();
        freeParamsApplicableOnly.run();
    }

    /**
     * Returns null in the main context; otherwise returns a pooled, filled params object that the
     * caller must free.
     */
    private RushLteEventParams getRushLteEventParams(boolean contextIsNotMain) {
        RushLteEventParams params = null;
        if (contextIsNotMain) {
            // lte
            params = Pools.obtain(RushLteEventParams.class);
            params.setContext(context);
            params.setBucketId(bucketId);
            params.setLteId(lteEventId);
            params.setLteName(lteEventName);
        }
        return params;
    }
}
