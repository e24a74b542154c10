/*
 * Builds lookup tables of peaceful gear items and their blueprints from two XML elements. The
 * constructor fills all of them once, and the rest of the class only reads them. Items are parsed
 * first because each blueprint takes its rarity from the item it names, so blueprint loading needs
 * itemMap to be complete. Items are indexed by name and by rarity, tokens get a separate
 * per-rarity index, and blueprints are indexed by item name and by the rarity of that item.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.gears.PeacefulGearSlot;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;

public class PeacefulGearGameData {

    public static final String DEFAULT_PEACEFUL_GEAR_IDENTIFIER = "framed-picture";

    private ObjectMap<String, PeacefulGearItemData> itemMap = new ObjectMap<>();
    private ObjectMap<String, BlueprintData> blueprintMap = new ObjectMap<>();
    private ObjectMap<PeacefulRarity, Array<BlueprintData>> blueprintRarityMap = new ObjectMap<>();
    private ObjectMap<PeacefulRarity, Array<PeacefulGearItemData>> peacefulGearRarityMap = new ObjectMap<>();

    /**
     * Holds only the items flagged as tokens, grouped by rarity, and is read by
     * getItemDataForToken.
     */
    private final ObjectMap<PeacefulRarity, Array<PeacefulGearItemData>> tokenMap = new ObjectMap<>();

    public PeacefulGearGameData(XmlReader.Element itemElement, XmlReader.Element blueprintElement) {

        Array<XmlReader.Element> itemElements = itemElement.getChildrenByName("item");
        for(XmlReader.Element element : itemElements) {
            PeacefulGearItemData data = new PeacefulGearItemData(element);
            // Items are keyed by name, so a later item with the same name replaces the earlier one
            // here, while both stay in the rarity lists.
            itemMap.put(data.getName(), data);

            if(!peacefulGearRarityMap.containsKey(data.getRarity())) {
                peacefulGearRarityMap.put(data.getRarity(), new Array<>());
            }

            peacefulGearRarityMap.get(data.getRarity()).add(data);

            // save tokens for each rarity
            if(data.isToken()) {
                PeacefulRarity rarity = data.getRarity();
                if(!tokenMap.containsKey(rarity)) {
                    tokenMap.put(rarity, new Array<>());
                }
                tokenMap.get(rarity).add(data);
            }
        }

        Array<XmlReader.Element> blueprintElements = blueprintElement.getChildrenByName("blueprint");
        for(XmlReader.Element element: blueprintElements) {
            BlueprintData data = new BlueprintData(element);
            String itemName = data.getItemName();
            blueprintMap.put(itemName, data);

            // Each blueprint must name an item already loaded above, because its rarity is taken
            // from that item without a null check.
            PeacefulRarity rarity = itemMap.get(itemName).getRarity();
            if(!blueprintRarityMap.containsKey(rarity)) {
                blueprintRarityMap.put(rarity, new Array<>());
            }
            blueprintRarityMap.get(rarity).add(data);
        }
    }

    public ObjectMap<String, PeacefulGearItemData> getItemMap() {
        return itemMap;
    }

    public ObjectMap<String, BlueprintData> getBlueprintMap() {
        return blueprintMap;
    }

    public ObjectMap<PeacefulRarity, Array<BlueprintData>> getBlueprintRarityMap() {
        return blueprintRarityMap;
    }

    public ObjectMap<PeacefulRarity, Array<PeacefulGearItemData>> getPeacefulGearRarityMap() {
        return peacefulGearRarityMap;
    }

    /**
     * Returns the first token of the given rarity whose gear slot matches, in XML order, or null
     * if none matches. The rarity must have at least one token loaded, since the loop reads
     * tokenMap's list directly.
     */
    public PeacefulGearItemData getItemDataForToken(PeacefulRarity rarity, PeacefulGearSlot type) {
        for (PeacefulGearItemData itemData : tokenMap.get(rarity)) {
            if (itemData.getGearSlot() == type) {
                return itemData;
            }
        }
        return null;
    }
}
