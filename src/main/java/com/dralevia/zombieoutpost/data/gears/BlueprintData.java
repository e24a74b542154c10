/*
 * Holds a blueprint read from XML: the name of the item it creates and the names of the items it
 * needs. Lombok generates accessors, equals, hashCode and toString.
 */
package com.dralevia.zombieoutpost.data.gears;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import lombok.Data;

@Data
public class BlueprintData {

    private String itemName;
    private ObjectSet<String> neededItems = new ObjectSet<>();

    /**
     * Resolved by name in the game data on each call, not cached.
     */
    public PeacefulGearItemData getItemToCreate () {
        return GameData.get().getItemMap().get(itemName);
    }

    public BlueprintData(XmlReader.Element element) {
        itemName = element.getAttribute("itemName");

        Array<XmlReader.Element> itemElements = element.getChildrenByName("neededItem");

        for (XmlReader.Element itemEl : itemElements) {
            String name = itemEl.getAttribute("name");

            // Duplicate neededItem names collapse into one entry in the set.
            neededItems.add(name);
        }
    }
}
