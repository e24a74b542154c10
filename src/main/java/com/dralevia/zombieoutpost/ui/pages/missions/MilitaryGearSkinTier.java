/*
 * Lists ten skin tiers from E to SSS. Each carries a one-based number, a short lowercase name used
 * for its icon key and localized label, salvage points that triple from one tier to the next, and
 * whether it can be unlocked. Tiers are found by name, ignoring case, or by ordinal, and their
 * rarity comes from SkinManager by ordinal.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;

import java.util.Locale;

public enum MilitaryGearSkinTier {

    /**
     * Salvage points equal 3 to the power of number minus one, as in TIER_C with 3^2 = 9; the
     * three-argument constructor marks the tier unlockable.
     */
    TIER_E(1, "e", 1),
    TIER_D(2, "d", 3),
    TIER_C(3, "c", 9),
    TIER_B(4, "b", 27),
    TIER_A(5, "a", 81),
    TIER_AA(6, "aa", 243),
    TIER_AAA(7, "aaa", 729),
    /**
     * S, SS and SSS use the four-argument constructor with unlockable set to false.
     */
    TIER_S(8,"s", 2187, false),
    TIER_SS(9,"ss", 6561, false),
    TIER_SSS(10,"sss", 19683, false);

    /**
     * values() builds a new array on every call, while this one is built once.
     */
    public static final MilitaryGearSkinTier[] CACHED = values();

    private final String name;

    public int getSalvagePoints() {
        return salvagePoints;
    }

    private final int salvagePoints;

    private int number;

    private boolean unlockable;

    public String getName () {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public boolean isUnlockable () {
        return unlockable;
    }

    MilitaryGearSkinTier(int number, String name, int salvagePoints) {
        this.name = name;
        this.number = number;
        this.salvagePoints = salvagePoints;
        this.unlockable = true;
    }

    MilitaryGearSkinTier(int number, String name, int salvagePoints, boolean unlockable) {
        this.name = name;
        this.number = number;
        this.salvagePoints = salvagePoints;
        this.unlockable = unlockable;
    }

    /**
     * Compares against the short name, so "aa" or "AA" gives TIER_AA; an unknown name throws
     * IllegalArgumentException.
     */
    public static MilitaryGearSkinTier fromName (String name) {
        for (MilitaryGearSkinTier militaryGearSkinTier : MilitaryGearSkinTier.values()) {
            if (militaryGearSkinTier.getName().equalsIgnoreCase(name)) {
                return militaryGearSkinTier;
            }
        }

        throw new IllegalArgumentException("No enum constant with name " + name);
    }

    /**
     * Indices of 10 or more fall back to TIER_E, while fromIndex(4) gives TIER_A.
     */
    public static MilitaryGearSkinTier fromIndex(int index) {
        if(index >= values().length) {
            return MilitaryGearSkinTier.values()[0];
        }
        return MilitaryGearSkinTier.values()[index];
    }


    /**
     * Zero-based, unlike getNumber(): TIER_E gives 0 here and 1 there.
     */
    public int getSkinTierNumber() {
        return ordinal();
    }

    public Drawable getIcon() {
        return Resources.getDrawable("ui-skin-tier-" + name + "-icon");
    }

    public CharSequence getText() {
        // Upper-cased with the English locale, so the label reads AAA and not a locale-specific
        // form.
        return API.get(Localization.class).format(I18NKeys.SKIN_TIRE_NAME.getKey(), name.toUpperCase(Locale.ENGLISH));
    }

    public PeacefulRarity getRarity() {
        return SkinManager.getMilitaryGearSkinRarityFromTier(getSkinTierNumber());
    }
}
