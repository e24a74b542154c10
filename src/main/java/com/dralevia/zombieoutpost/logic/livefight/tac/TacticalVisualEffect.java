/*
 * Gives each tactical visual effect a string id and marks whether it is drawn as VFX or as a Spine
 * animation. A static map built when the enum initializes lets fromId resolve either the id or the
 * constant name. For example, "darts" and "DART" both return DART, while "dart" returns null.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public enum TacticalVisualEffect {

    AMMO_CRATE("ammocrate", VisualType.SPINE),
    BINOCULARS("binoculars", VisualType.SPINE),
    BIOHAZARD("biohazard", VisualType.VFX),
    BOOMERANG("boomerang", VisualType.SPINE),
    C4_PACK("c4_pack", VisualType.VFX),
    CIRCLECUTTER("circlecutter", VisualType.SPINE),
    COMPASS("compass", VisualType.VFX),
    DART("darts", VisualType.VFX),
    DYNAMITE("dynamite", VisualType.VFX),
    FENIX("fenix", VisualType.SPINE),
    FENIX_BURN("fenix_burn", VisualType.VFX),
    FIREWORKS("fireworks", VisualType.SPINE),
    FLARE("flare", VisualType.VFX),
    FLAREGUN("flaregun", VisualType.SPINE),
    FLASHBANG("flashbang", VisualType.VFX),
    FLASHLIGHT("flashlight", VisualType.SPINE),
    GRAPPLING_HOOK("grappling_hook", VisualType.VFX),
    HANDDRILL("handdrill", VisualType.SPINE),
    HARPOON("harpoon", VisualType.VFX),
    HEART_RATE("heartratesensor", VisualType.SPINE),
    LASSO("lasso", VisualType.SPINE),
    M67_GRENADE("m67_grenade", VisualType.SPINE),
    M84_GRENADE("m84_grenade", VisualType.VFX),
    MINI_NUKE("mininuke", VisualType.SPINE),
    MINI_NUKE_FIRE("mini_nuke_fire", VisualType.VFX),
    MINI_NUKE_EXEC("mini_nuke_exec", VisualType.SPINE),
    MOLOTOV("molotov", VisualType.VFX),
    MOLOTOV_BURN("molotov_burn", VisualType.SPINE),
    MUTAGEN("mutagen", VisualType.VFX),
    NAILBOMB("nailbomb", VisualType.SPINE),
    NIGHT_VISION("night_vision", VisualType.VFX),
    PEPPER_SPRAY("pepper_spray", VisualType.SPINE),
    RAZOR_BOOMERANG("razorboomerang_", VisualType.SPINE),
    ROPE("rope", VisualType.SPINE),
    SHOCKER("shocker", VisualType.VFX),
    SHOCKER_DOT("shocker_dot", VisualType.SPINE),
    SHURIKEN("shuriken", VisualType.SPINE),
    SMOKE_GRENADE("smoke_grenade", VisualType.SPINE),
    SPEAKER("speaker", VisualType.VFX),
    TRAP("trap", VisualType.SPINE),
    TRENCHTOOL("trenchtool", VisualType.VFX),
    WHISTLE("whistle", VisualType.SPINE),
    ;

    /**
     * Holds two keys per constant. All ids here are lower case and all constant names are upper
     * case, so no key in this set overwrites another.
     */
    private static final ObjectMap<String, TacticalVisualEffect> ID_MAP = new ObjectMap<>();

    // lookup by id and by upper-case constant name
    static {
        for (TacticalVisualEffect effect : TacticalVisualEffect.values()) {
            ID_MAP.put(effect.id, effect);
            // Locale.ENGLISH keeps the upper-casing independent of the device locale; a locale
            // such as Turkish maps the letter i differently. These constant names are already
            // upper case, so the key equals name().
            ID_MAP.put(effect.name().toUpperCase(Locale.ENGLISH), effect);
        }
    }

    public enum VisualType {
        VFX, SPINE
    }

    private final String id;
    private final VisualType visualType;

    TacticalVisualEffect(String id, VisualType visualType) {
        this.id = id;
        this.visualType = visualType;
    }

    /**
     * Matching is case-sensitive: "Molotov" matches neither key and returns null, as does any
     * string not in the map.
     */
    public static TacticalVisualEffect fromId(String id) {
        return ID_MAP.get(id);
    }

    public String getId() {
        return id;
    }

    public VisualType getVisualType() {
        return visualType;
    }
}
