/*
 * Reward payload that grants a count of one book item; it can be loaded from XML or JSON and
 * written back to XML. The name selects the BookItemData through BooksManager, and silentGrant
 * adds count copies of it. The icon and mini text fall back to the defaults when the name is not
 * found.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;

public class BookPayload extends ARewardPayload {

    private static final String ATTR_COUNT = "count";
    public static final String XML_TAG = "book";

    private String name;
    private int count;

    public void setName (String name) {
        this.name = name;
    }

    public String getName () {
        return name;
    }

    public void setCount (int count) {
        this.count = count;
    }

    @Override
    public int getCount () {
        return count;
    }

    @Override
    public void loadFrom (XmlReader.Element xml) {
        super.loadFrom(xml);
        name = xml.getText();
        // A missing count attribute gives 0, which is then the amount passed to addItems.
        count = xml.getIntAttribute(ATTR_COUNT, 0);
    }

    @Override
    public void loadFrom (JsonValue json) {
        super.loadFrom(json);
        name = json.getString("name");
        // Both keys are read with no default, unlike the XML path, where count defaults to 0.
        count = json.getInt("count");
    }

    @Override
    public void silentGrant () {
        final BookItemData bookItemData = BooksManager.getItemData(name);
        // Unknown book names are skipped quietly and nothing is added.
        if (bookItemData == null) {
            return;
        }

        API.get(BooksManager.class).addItems(bookItemData, count);
    }

    @Override
    public void grantReward (Runnable onComplete) {
        if (onComplete != null) {
            onComplete.run();
        }
    }

    @Override
    public Drawable getIcon () {
        final BookItemData bookItemData = BooksManager.getItemData(name);
        if (bookItemData != null) {
            return bookItemData.getIcon();
        }

        return super.getIcon();
    }

    @Override
    public String getPayloadName () {
        return name;
    }

    @Override
    public String getMiniText () {
        final BookItemData bookItemData = BooksManager.getItemData(name);
        if (bookItemData != null) {
            return bookItemData.getTitle();
        }

        return null;
    }

    /**
     * Writes a book element with the count attribute, a special attribute only when isSpecial() is
     * true, and the escaped name as text. This is the same layout the XML loadFrom reads the name
     * and count from.
     */
    @Override
    public void appendPayloadXml (StringBuilder stringBuilder) {
        stringBuilder.append('<');
        stringBuilder.append(XML_TAG);

        MiscUtils.appendXmlAttribute(stringBuilder, ATTR_COUNT, Integer.toString(count));
        if (isSpecial()) {
            MiscUtils.appendXmlAttribute(stringBuilder, "special", "true");
        }

        stringBuilder.append('>');

        // book name
        MiscUtils.appendXmlEscaped(stringBuilder, name);

        stringBuilder.append("</");
        stringBuilder.append(XML_TAG);
        stringBuilder.append('>');
    }

}
