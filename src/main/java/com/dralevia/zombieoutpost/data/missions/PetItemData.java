/*
 * Describes a pet item type read from an XML element: prefab, skin, stat, rarity floor, pet type
 * and fighting style. instantiate asks MissionsManager to generate a random pet from this
 * definition, then stamps it with this item's name and a fresh random UUID. createEmpty builds a
 * bare MPetItem carrying only those two values. Icons resolve under the pets folder and the slot
 * is always PET.
 */
package com.dralevia.zombieoutpost.data.missions;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.fighters.FighterStyle;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import lombok.Getter;

import java.util.UUID;

@Getter
public class PetItemData extends MissionItemData<MPetItem> {
    private final String prefab;
    private final String skin;
    private final boolean obtainableFromChest;
    private final MStat firstStat;
    private final int minRarity;
    private final PetType petType;
    private final FighterStyle fighterStyle;

    public PetItemData (XmlReader.Element xml) {
        super(xml);
        prefab = xml.getAttribute("prefab");
        skin = xml.getAttribute("skin");
        // Chest drops are allowed unless the attribute explicitly says otherwise.
        obtainableFromChest = xml.getBooleanAttribute("obtainableFromChest", true);
        // The stat text must match an MStat constant name exactly, or valueOf throws; likewise an
        // absent type becomes BASIC, but any given type must be exactly BASIC or MYTHIC.
        firstStat = MStat.valueOf(xml.getAttribute("stat"));
        petType = PetType.valueOf(xml.getAttribute("type", "BASIC"));
        minRarity = xml.getInt("minRarity");
        // Maps fightType text to a style: "ranged" gives RANGED and "mid-ranged" gives MID_RANGED.
        // Anything else gives MELEE, including an absent attribute or a different case such as
        // "Ranged".
        String fightType = xml.getAttribute("fightType", "melee");
        if (fightType.equals("ranged")) {
            fighterStyle = FighterStyle.RANGED;
        } else if (fightType.equals("mid-ranged")) {
            fighterStyle = FighterStyle.MID_RANGED;
        } else {
            fighterStyle = FighterStyle.MELEE;
        }
    }

    @Override
    public MPetItem instantiate () {
        MPetItem item = API.get(MissionsManager.class).generateRandomPet(this, 0);
        // Name and UUID are set after generation, so they override whatever the generated pet
        // carries, and each call gives the new pet its own identifier.
        item.setName(getName());
        item.setUuid(UUID.randomUUID().toString());
        return item;
    }

    @Override
    protected String getIconPath (String icon) {
        return "ui/mission-items/pets/" + icon;
    }

    @Override
    public ItemSlot getSlot () {
        return ItemSlot.PET;
    }

    /**
     * Unlike instantiate, this skips the MissionsManager roll, so only name and UUID are filled
     * in.
     */
    public MPetItem createEmpty () {
        MPetItem petItem = new MPetItem();
        petItem.setName(getName());
        petItem.setUuid(UUID.randomUUID().toString());
        return petItem;
    }

    public enum PetType {
        BASIC, MYTHIC
    }
}
