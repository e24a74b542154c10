/*
 * Static definition of a pet type, parsed from one JSON item. The constructor reads the id, title,
 * rarity, family, drop strategy, ranged projectile id and melee animation types. It also reads the
 * "equipEffects" object: stat factors come from its "petrun" child, and mission boosts come from
 * its "global" child through MissionBoostsRegistry. The icon is resolved lazily and falls back to
 * the family icon. Family data is fetched from PetsManager by family id.
 */
package com.dralevia.zombieoutpost.pets.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.DropStrategy;
import com.dralevia.zombieoutpost.data.HasDropStrategy;
import com.dralevia.zombieoutpost.data.game.MissionBoostsRegistry;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

import java.util.Locale;

import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetItemData implements HasDropStrategy {
    private static final Logger log = LoggerFactory.getLogger(PetItemData.class);
    private final String name;
    private final String title;

    private final String iconPath;
    /**
     * Cached icon, filled on the first getIcon call that finds a drawable.
     */
    private Drawable drawable;
    private final DrawRarity rarity;
    private final String family;
    private final DropStrategy dropStrategy;

    private final Array<IMissionBooster> missionPassiveBoosts;
    /**
     * A non-null projectile id marks the pet as a ranged attacker (see isRangedAttacker).
     */
    @Getter
    private final String projectileId;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public DropStrategy getDropStrategy() {
        return dropStrategy;
    }

    public DrawRarity getRarity() {
        return rarity;
    }

    public String getFamily() {
        return family;
    }


    public Array<IMissionBooster> getMissionPassiveBoosts() {
        return missionPassiveBoosts;
    }


    public PetItemData(JsonValue item) {
        this.name = item.getString("id");
        // Title falls back to the id when "title" is absent.
        this.title = item.getString("title", name);

        this.iconPath = "global/pets/icons/ui-pet-icons-" + this.name;
        // Rarity defaults to number 0 when "rarity" is absent.
        this.rarity = DrawRarity.fromNumber(item.getInt("rarity", 0));
        this.family = item.getString("family");
        // The drop strategy is upper-cased with Locale.US before valueOf, so "always" and "ALWAYS"
        // both work. A name that matches no constant makes valueOf throw IllegalArgumentException.
        // A missing key gives ALWAYS.
        this.dropStrategy = DropStrategy.valueOf(item.getString("dropStrategy", DropStrategy.ALWAYS.name()).toUpperCase(Locale.US));

        this.missionPassiveBoosts = new Array<>();

        // "equipEffects" must be present, since both its "petrun" and "global" children are read
        // from it below.
        JsonValue boostsJsonValue = item.get("equipEffects");

        // petRunStatMap is declared further down, but field initializers run before the
        // constructor body, so the map already exists here.
        this.petRunStatMap.clear();
        JsonValue pr = boostsJsonValue.get("petrun");

        // Each "petrun" entry maps a stat id (the key) to a float factor.
        for (JsonValue jsonValue : pr) {
            MStat mStat = MStat.fromId(jsonValue.name());
            petRunStatMap.put(mStat, jsonValue.asFloat());
        }

        // Only an explicit "meleeType" replaces the ATTACK_CLAW default. fromId returns null for
        // an id it does not know, so an unknown id leaves the field null.
        if (item.has("meleeType")) {
            this.meleeAttackType = MeleeAttackType.fromId(item.getString("meleeType", MeleeAttackType.ATTACK_CLAW.getId()));
        }
        if (item.has("meleeMove")) {
            this.meleeMoveType = MeleeMoveType.fromId(item.getString("meleeMove", MeleeMoveType.JUMP.getId()));
        }

        // Left null when absent, which makes the pet a melee attacker.
        this.projectileId = item.getString("projectileId", null);

        parseEquipEffects(boostsJsonValue);
    }

    public ObjectFloatMap<MStat> getPetRunStatMap() {
        return petRunStatMap;
    }



    /**
     * Melee attack kinds. Each has a JSON id and a long sound value returned by getSfx.
     */
    public enum MeleeAttackType {
        ATTACK_UPPERCUT("attack-uppercut", 3505612403L),
        ATTACK_SIDE("attack-side", 2102090974L),
        ATTACK_STOMP("attack-stomp", 1537540818L),
        ATTACK_CLAW("attack-claw", 839621258L),
        ATTACK_BITE("attack-bite", 2503238777L);

        private static final ObjectMap<String, MeleeAttackType> ID_MAP = new ObjectMap<>();

        static {
            for (MeleeAttackType meleeAttackType : values()) {
                ID_MAP.put(meleeAttackType.id, meleeAttackType);
            }
        }

        final String id;
        final long sfx;

        public long getSfx() {
            return sfx;
        }

        MeleeAttackType(String id, long sfx) {
            this.id = id;
            this.sfx = sfx;
        }

        public String getId() {
            return id;
        }


        /**
         * Returns null both for a null id and for an id with no matching constant.
         */
        public static MeleeAttackType fromId(String s) {
            if (s == null) return null; // just in case.
            return ID_MAP.get(s);
        }
    }

    /**
     * Melee movement kinds, looked up by their JSON id in the same way as MeleeAttackType.
     */
    public enum MeleeMoveType {
        JUMP("jump"), RUN("run");

        private static final ObjectMap<String, MeleeMoveType> ID_MAP = new ObjectMap<>();

        static {
            for (MeleeMoveType meleeMoveType : MeleeMoveType.values()) {
                ID_MAP.put(meleeMoveType.id, meleeMoveType);
            }
        }

        final String id;

        MeleeMoveType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }


        public static MeleeMoveType fromId(String s) {
            if (s == null) return null; // just in case.
            return ID_MAP.get(s);
        }
    }

    private final ObjectFloatMap<MStat> petRunStatMap = new ObjectFloatMap<>();

    /**
     * Defaults that stay in place unless the JSON gives "meleeType" or "meleeMove".
     */
    private MeleeAttackType meleeAttackType = MeleeAttackType.ATTACK_CLAW;
    private MeleeMoveType meleeMoveType = MeleeMoveType.JUMP;

    public MeleeAttackType getMeleeAttackType() {
        return meleeAttackType;
    }

    public MeleeMoveType getMeleeMoveType() {
        return meleeMoveType;
    }

    public String getIconPath() {
        return iconPath;
    }

    /**
     * Clears the list first, then adds the boosts that MissionBoostsRegistry parses from the
     * "global" child.
     */
    private void parseEquipEffects(JsonValue jsonValue) {
        missionPassiveBoosts.clear();
        JsonValue global = jsonValue.get("global");
        MissionBoostsRegistry.readGlobalBoosts(global, missionPassiveBoosts);
    }

    public PetFamilyData getFamilyData() {
        return PetsManager.getFamilyData(this.family);
    }

    /**
     * Tries the pet's own icon first. When that is missing, it logs an error and uses the family
     * icon. If the family icon is also null, nothing is cached, so the next call repeats the
     * lookup and logs again.
     */
    public Drawable getIcon() {
        if (drawable == null) {
            if (Resources.hasDrawable(iconPath)) {
                drawable = Resources.getDrawable(iconPath);
            } else {
                log.error("Missing icon for pet item {}, post probably pets is not uploaded", this.name);
                drawable = getFamilyData().getDrawable();
            }
        }

        return drawable;
    }

    public boolean isRangedAttacker() {
        return projectileId != null;
    }
}
