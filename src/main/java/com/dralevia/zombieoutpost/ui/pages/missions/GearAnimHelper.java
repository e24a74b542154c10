/*
 * Maps gear keys to the name of the attack animation to play, using a static table filled once
 * when the class loads. getAttackAnimation returns the table entry for an exact key match and
 * falls back to "fire-hit" for any key that is not listed. The entries group weapons that share an
 * animation: automatic guns, handguns, shotguns, knives, swords, dual pistols, the bow, the
 * chainsaw, the knuckles, and many melee items on the hit animation.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.utils.ObjectMap;

public class GearAnimHelper {
    /**
     * Keys are matched exactly, case and hyphens included, so "ak-47-wood" and "ak47-blue" are
     * spelled differently; a key put twice keeps its last value.
     */
    private static ObjectMap<String, String> animationOverrides = new ObjectMap<>();

    private static  ObjectMap<String, String> animationToBoneMap = new ObjectMap<>();

    /**
     * For example, "uzi" returns "fire-automated", while a key absent from the table returns
     * "fire-hit".
     */
    public static String getAttackAnimation(String gearKey) {
        if (animationOverrides.containsKey(gearKey)) {
            return animationOverrides.get(gearKey);
        }

        return "fire-hit";
    }

    static {

        // Guns
        animationOverrides.put("ak-47-wood", "fire-automated");
        animationOverrides.put("ak47-blue", "fire-automated");
        animationOverrides.put("m14-black", "fire-automated");
        animationOverrides.put("m14-sand", "fire-automated");
        animationOverrides.put("uzi", "fire-automated");
        // The launcher is grouped with the rapid-fire guns on the automated animation.
        animationOverrides.put("mega-launcher", "fire-automated");


        animationOverrides.put("chainsaw", "fire-chainsaw"); //chainsaw

        // Guns
        animationOverrides.put("handgun", "fire-handgun");
        animationOverrides.put("pistol", "fire-handgun"); // pistol
        animationOverrides.put("revolver", "fire-handgun"); // revolver
        animationOverrides.put("silencer", "fire-handgun");

        // Guns
        animationOverrides.put("shotgun", "fire-shotgun");
        animationOverrides.put("shotgun-old", "fire-shotgun");
        // The sniper reuses the shotgun animation rather than having one of its own.
        animationOverrides.put("sniper", "fire-shotgun"); // sniper



        // knives
        animationOverrides.put("dull-knife", "fire-knife");
        animationOverrides.put("knife", "fire-knife"); // knife
        animationOverrides.put("rusty-knife", "fire-knife"); // rustyknive
        animationOverrides.put("mega-melee", "fire-knife");



        // swords
        animationOverrides.put("katana", "fire-swords"); // katana
        animationOverrides.put("machete", "fire-swords"); // machete
        // baseball-machete is keyed to the sword animation, not the hit one.
        animationOverrides.put("baseball-machete", "fire-swords");


        animationOverrides.put("brass-knuckles", "fire-knuckles"); // bknuckes

        // dual handguns
        animationOverrides.put("pistol-dual", "fire-dual"); // pistoldual
        animationOverrides.put("revolver-dual", "fire-dual"); // revolver
        animationOverrides.put("silencer-dual", "fire-dual");
        // colt-python joins the dual-wield group.
        animationOverrides.put("colt-python", "fire-dual");

        animationOverrides.put("bow", "fire-bow"); // bow


        // blunt weapons
        animationOverrides.put("axe", "fire-hit");
        animationOverrides.put("bat", "fire-hit"); // bat
        animationOverrides.put("bat-old", "fire-hit"); // bat
        animationOverrides.put("bone", "fire-hit");
        animationOverrides.put("bucket", "fire-hit");
        animationOverrides.put("hammer", "fire-hit");
        animationOverrides.put("llucille", "fire-hit");
        animationOverrides.put("walker", "fire-hit");
        animationOverrides.put("wood-1", "fire-hit");
        animationOverrides.put("wood-2", "fire-hit");
        animationOverrides.put("wrench", "fire-hit");
        animationOverrides.put("hot-bat", "fire-hit"); // bat

        animationOverrides.put("medieval-axe", "fire-hit");
        animationOverrides.put("bible", "fire-hit");
        animationOverrides.put("ruler", "fire-hit");
        animationOverrides.put("syringe", "fire-hit");


        // These named items reuse existing animations: shotgun, knife, swords or hit.
        animationOverrides.put("elias-stealthblazer", "fire-shotgun");
        animationOverrides.put("cletus-hunt-knife", "fire-knife");
        animationOverrides.put("cryo-colt", "fire-shotgun");
        animationOverrides.put("mad-surgeon-knife", "fire-knife");
        animationOverrides.put("rc-controller", "fire-hit");
        animationOverrides.put("the-collector-shorty", "fire-shotgun");
        animationOverrides.put("the-collector-tomahawk", "fire-swords");
        animationOverrides.put("alien-dagger", "fire-knife");
        animationOverrides.put("mewers-club", "fire-hit");


        // guns
        animationOverrides.put("coupon-dispenser", "fire-shotgun");
        animationOverrides.put("bamboo-blaster", "fire-shotgun");
        animationOverrides.put("shadow-gun", "fire-shotgun");
        animationOverrides.put("squid-shooter", "fire-shotgun");
        animationOverrides.put("scanner-gun", "fire-shotgun");
        animationOverrides.put("popcorn-popper", "fire-shotgun");
        animationOverrides.put("braindead-megaphone", "fire-shotgun");
        animationOverrides.put("krieger-drill", "fire-shotgun");


        // melee
        animationOverrides.put("wild-juggling-clubs", "fire-hit");
        // iron-dumbbell is the only key mapped to "fire-beppo".
        animationOverrides.put("iron-dumbbell", "fire-beppo");
        animationOverrides.put("fishbone-dagger", "fire-hit");
        // The kunai and dagger here use the hit animation, unlike the knife group above.
        animationOverrides.put("deadly-kunai", "fire-hit");
        animationOverrides.put("noodle-shears", "fire-hit");

        animationOverrides.put("ghostblade", "fire-hit");
        animationOverrides.put("stormshade", "fire-hit");
        animationOverrides.put("broken-light", "fire-hit");
        animationOverrides.put("glassfang", "fire-hit");

        animationOverrides.put("butchers-blade", "fire-hit");
        animationOverrides.put("gavel-of-justice", "fire-hit");
        animationOverrides.put("timepiercer", "fire-hit");
        animationOverrides.put("skullcrack-scepter", "fire-hit");
        animationOverrides.put("squeaky-vicegrip", "fire-hit");
        animationOverrides.put("grizzly-guardian", "fire-hit");
        animationOverrides.put("hazard-paddle", "fire-hit");
        // A new gear key needs a line here only if it should not use "fire-hit".
        animationOverrides.put("nukebeat", "fire-hit");

    }


}
