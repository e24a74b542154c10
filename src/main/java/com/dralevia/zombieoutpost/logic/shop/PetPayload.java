/*
 * Grants a count of a named pet item. It loads from XML, with the name as element text and a count
 * attribute defaulting to 0, or from JSON with name and count fields. appendPayloadXml writes the
 * same XML shape back. silentGrant looks the item up through the pets manager and adds the count;
 * an unknown name grants nothing. The title and mini text both give the item's title, or null when
 * the name is unknown.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;

public class PetPayload extends ARewardPayload {

    public static final String XML_TAG = "pet";
    private static final String ATTR_COUNT = "count";


    private String name;
    private int count;

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    @Override
    public int getCount () {
        return count;
    }

    public void setCount (int count) {
        this.count = count;
    }

    @Override
    public void loadFrom (XmlReader.Element element) {
        super.loadFrom(element);
        this.name = element.getText();
        // A missing count attribute gives 0, so silentGrant would then add zero items.
        this.count = element.getIntAttribute(ATTR_COUNT, 0);
    }

    @Override
    public void loadFrom (JsonValue element) {
        super.loadFrom(element);
        this.name = element.getString("name");
        // Unlike the XML path, both fields are required here, because JsonValue getters without a
        // default throw when the field is absent.
        this.count = element.getInt("count");
    }

    @Override
    public void silentGrant () {
        PetItemData itemData = PetsManager.getItemData(name);
        if (itemData == null) return;
        PetsManager.addItems(itemData, count);
    }

    @Override
    public void grantReward (Runnable onComplete) {
        // There is nothing to animate, so completion runs at once; a null callback is allowed.
        if (onComplete != null)
            onComplete.run();
    }

    @Override
    public Drawable getIcon () {
        PetItemData itemData = PetsManager.getItemData(name);
        if (itemData != null) return itemData.getIcon();
        return itemData.getFamilyData().getDrawable();
    }

    @Override
    public CharSequence getTitle () {
        PetItemData itemData = PetsManager.getItemData(name);
        if (itemData == null) return null;
        return itemData.getTitle();
    }

    @Override
    public String getMiniText () {
        PetItemData item = PetsManager.getItemData(name);
        return item != null ? item.getTitle() : null;
    }

    @Override
    public String getPayloadName () {
        return name;
    }

    @Override
    public void appendPayloadXml (StringBuilder sb) {
        // Writes the pet tag with a count attribute, adds special="true" only for special
        // payloads, and puts the escaped name as text, which is what the XML loadFrom reads back.
        sb.append('<').append(XML_TAG);

        MiscUtils.appendXmlAttribute(sb, ATTR_COUNT, Integer.toString(count));

        if (isSpecial())
            MiscUtils.appendXmlAttribute(sb, "special", "true");

        sb.append('>');
        MiscUtils.appendXmlEscaped(sb, name);
        sb.append("</").append(XML_TAG).append('>');
    }
}
