/*
 * A reward of a number of tactical items, named by the item key. It loads from XML (name as text,
 * count attribute) or from JSON, grants by adding items through the tactical manager, looks up
 * icon and title from item data, and writes itself back as XML in the same shape it reads.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;

public class TacticalPayload extends ARewardPayload {

    public static final String XML_TAG = "tactical";

    private static final String ATTR_COUNT = "count";

    private String name;
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void loadFrom(XmlReader.Element element) {
        super.loadFrom(element);
        name = element.getText();
        // A missing count attribute yields 0.
        count = element.getIntAttribute(ATTR_COUNT, 0);
    }

    @Override
    public void loadFrom(JsonValue element) {
        super.loadFrom(element);
        // The JSON form uses the name and count fields.
        name = element.getString("name");
        count = element.getInt("count");
    }

    @Override
    public void silentGrant() {
        // An unknown name grants nothing and raises no error.
        TacticalItemData tacticalItemData = TacticalsManager.getItemData(name);
        if (tacticalItemData == null) {
            return;
        }
        API.get(TacticalsManager.class).addItems(tacticalItemData, count);
    }

    @Override
    public void grantReward(Runnable onComplete) {
        // Granting has no visual step here; the callback runs at once if one is given.
        if(onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public Drawable getIcon() {
        TacticalItemData itemData = TacticalsManager.getItemData(name);
        if (itemData != null) {
            return itemData.getIcon();
        }
        // Falls back to the base icon when the name has no item data.
        return super.getIcon();
    }

    @Override
    public CharSequence getTitle() {
        final TacticalItemData itemData = TacticalsManager.getItemData(name);
        if (itemData == null) {
            // Returns null rather than throwing when the item is unknown, as getMiniText also
            // does.
            return null;
        }
        return itemData.getTitle();
    }

    @Override
    public String getMiniText() {
        TacticalItemData itemData = TacticalsManager.getItemData(name);
        if(itemData != null) {
            return itemData.getTitle();
        }

        return null;
    }

    @Override
    public String getPayloadName() {
        return name;
    }

    @Override
    public void appendPayloadXml(StringBuilder xml) {
        xml.append('<');
        xml.append(XML_TAG);
        MiscUtils.appendXmlAttribute(xml, ATTR_COUNT, Integer.toString(count));
        if (isSpecial()) {
            MiscUtils.appendXmlAttribute(xml, "special", "true");
        }
        xml.append('>');

        MiscUtils.appendXmlEscaped(xml, name);

        xml.append('<');
        xml.append('/');
        xml.append(XML_TAG);
        xml.append('>');
    }

}
