/*
 * Lists the gear slots, each with a localization key and a flag for whether it has a skin. The
 * static arrays give callers fixed sets to iterate: every slot, the slots with skins, and the
 * slots the player may hide. Each slot builds its lower-case id once, and getIcon uses that id to
 * find the icon drawable.
 */
package com.dralevia.zombieoutpost.data.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.Locale;

/**
 * Slots of military gear. The ordinal is the slot's index in a gear loadout, and the lower-cased
 * name is the slot's folder in the character skeleton's skins. Slots with skins change the
 * character's look; the others take their look from dummy skins.
 */
public enum MilitarySlot {
    /**
     * The declaration order sets the ordinals, and through them the loadout indices, so reordering
     * or inserting slots shifts every later index.
     */
    WEAPON(I18NKeys.SLOT_WEAPON, true),
    MELEE(I18NKeys.SLOT_MELEE, true),
    HEAD(I18NKeys.SLOT_HEAD, true),
    BODY(I18NKeys.SLOT_BODY, true),
    GLOVES(I18NKeys.SLOT_GLOVES, true),
    SHOES(I18NKeys.SLOT_SHOES, true),
    NECK(I18NKeys.SLOT_NECK, false),
    WRIST(I18NKeys.SLOT_WRIST, false),
    PANTS(I18NKeys.SLOT_PANTS, false),
    BELT(I18NKeys.SLOT_BELT, false);

    /**
     * values() returns a new array on each call, so it is cached once here. This array is shared,
     * so writing into it changes it for every user.
     */
    public static final MilitarySlot[] CACHE = values();

    /**
     * Filled by the static block below in declaration order, which gives WEAPON, MELEE, HEAD,
     * BODY, GLOVES and SHOES.
     */
    public static final Array<MilitarySlot> SLOTS_WITH_SKINS = new Array<>();

    /**
     * Slots whose skin the player may hide. Weapons stay visible, since fights show their effects.
     */
    public static final Array<MilitarySlot> SLOTS_TO_HIDE = Array.with(HEAD, BODY, GLOVES, SHOES);

    static {
        // The static block runs after the constants and CACHE are set, so CACHE is never null at
        // this point.
        for (MilitarySlot slot : CACHE) {
            if (slot.hasSkin) SLOTS_WITH_SKINS.add(slot);
        }
    }

    private final I18NKeys titleKey;
    private final boolean hasSkin;
    private final String id;

    MilitarySlot(I18NKeys titleKey, boolean hasSkin) {
        this.titleKey = titleKey;
        this.hasSkin = hasSkin;
        // A fixed locale keeps lower-casing the same on every device. For example, WEAPON gives
        // "weapon" even under a Turkish locale.
        this.id = name().toLowerCase(Locale.ENGLISH);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        // Returns the localization key itself, not translated text.
        return titleKey.getKey();
    }

    public boolean hasSkin() {
        return hasSkin;
    }

    public Drawable getIcon(Color tint) {
        // For example, HEAD with any tint looks up "ui-military-slot-head".
        return Resources.getDrawable("ui-military-slot-" + id, tint);
    }
}
