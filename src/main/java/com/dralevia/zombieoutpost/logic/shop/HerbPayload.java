/*
 * Describes a shop reward of some number of one farm herb. It is read from XML or JSON and written
 * back to XML in the same shape the XML loader reads. The herb name is resolved through
 * FarmManager on each use, so an unknown name turns both grants into no-ops and makes the icon,
 * title and mini text fall back. silentGrant adds the items to the farm, while grantReward only
 * plays the flyout; both first refill tmpGrantedItems with one entry per granted unit.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.farm.data.HerbItemData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.game.Navigation;

public class HerbPayload extends ARewardPayload {

    public static final String XML_TAG = "herb";
    private static final String ATTR_COUNT = "count";

    private String name;
    private int count;

    /**
     * Reused across grants: it is cleared at the start of each grant, then holds count references
     * to the same item data, so a count of 3 gives three entries.
     */
    private final Array<HerbItemData> tmpGrantedItems = new Array<>();

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);

        name = element.getText();
        // A missing count attribute gives 0, which later makes both grant methods return without
        // granting anything.
        count = element.getIntAttribute(ATTR_COUNT, 0);
    }

    @Override
    public void loadFrom(JsonValue jsonValue) {
        super.loadFrom(jsonValue);

        name = jsonValue.getString("name");
        count = jsonValue.getInt("count");
    }

    @Override
    public void appendPayloadXml(StringBuilder xml) {
        // Produces, for example, <herb count="3" special="true">name</herb>, with the name
        // escaped; the count attribute and text are what loadFrom(XmlReader.Element) reads back.
        xml.append('<').append(XML_TAG);
        MiscUtils.appendXmlAttribute(xml, ATTR_COUNT, Integer.toString(count));
        if (isSpecial()) {
            MiscUtils.appendXmlAttribute(xml, "special", "true");
        }
        xml.append('>');
        MiscUtils.appendXmlEscaped(xml, name);
        xml.append("</").append(XML_TAG).append('>');
    }

    @Override
    public void silentGrant() {
        tmpGrantedItems.clear();
        HerbItemData itemData = FarmManager.getItemData(name);
        // An unknown herb or a count of zero or less grants nothing and leaves tmpGrantedItems
        // empty.
        if (itemData == null || count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            tmpGrantedItems.add(itemData);
        }
        API.get(FarmManager.class).addItems(itemData, count);
    }

    @Override
    public void grantReward(Runnable callback) {
        tmpGrantedItems.clear();
        HerbItemData itemData = FarmManager.getItemData(name);
        if (itemData == null || count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            tmpGrantedItems.add(itemData);
        }

        if (Navigation.currentState() == Navigation.NavigationState.FARM)
            FarmManager.playHerbFlyout(tmpGrantedItems, sourceActor);
        if (callback != null) callback.run();
    }

    @Override
    public Drawable getIcon() {
        HerbItemData itemData = FarmManager.getItemData(name);
        if (itemData != null) {
            return itemData.getIcon();
        }
        return super.getIcon();
    }

    @Override
    public CharSequence getTitle() {
        HerbItemData itemData = FarmManager.getItemData(name);
        if (itemData == null) {
            return null;
        }
        return itemData.getTitle();
    }

    @Override
    public String getMiniText() {
        HerbItemData itemData = FarmManager.getItemData(name);
        if (itemData != null) {
            return itemData.getTitle();
        }
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String getPayloadName() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Array<HerbItemData> getTmpGrantedItems() {
        return tmpGrantedItems;
    }
}
