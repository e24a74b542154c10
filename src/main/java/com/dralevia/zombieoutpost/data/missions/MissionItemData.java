/*
 * Reads the shared attributes of one mission item from an XML element in the constructor and keeps
 * the element for later reads. The icon path is computed once, during construction, by the
 * subclass's getIconPath; the drawable itself is loaded only on the first getIcon call and then
 * cached. Because getIconPath runs inside this constructor, a subclass override runs before the
 * subclass's own fields are initialised and must not depend on them.
 */
package com.dralevia.zombieoutpost.data.missions;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

import java.util.Locale;

/**
 * Base for mission items read from XML. Subclasses decide how an icon name becomes a drawable
 * path, and make the item instances of type T.
 */
public abstract class MissionItemData<T> {
    protected String name;
    protected ItemSlot slot;
    protected String drawableName;
    protected String title;
    protected boolean special;
    /**
     * Raw element kept so subclasses and callers can read attributes beyond the ones parsed here.
     */
    protected XmlReader.Element xmlData;
    /**
     * Lazily filled cache; null until the first getIcon call.
     */
    private Drawable drawable;

    public String getName() {
        return name;
    }

    public ItemSlot getSlot() {
        return slot;
    }

    public boolean isSpecial() {
        return special;
    }

    public String getTitle() {
        return title;
    }

    public XmlReader.Element getXmlData() {
        return xmlData;
    }

    public MissionItemData(XmlReader.Element xmlElement) {
        this.name = xmlElement.getAttribute("name");
        // A missing slot defaults to WEAPON, and the value is upper-cased with an English locale
        // so "gloves" maps to GLOVES regardless of device locale. A name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        this.slot = ItemSlot.valueOf(xmlElement.getAttribute("slot", ItemSlot.WEAPON.name()).toUpperCase(Locale.ENGLISH));
        // When there is no icon attribute, the item name is passed to getIconPath instead.
        this.drawableName = getIconPath(xmlElement.getAttribute("icon", name));
        this.title = xmlElement.getAttribute("title");
        this.special = xmlElement.getBooleanAttribute("special", false);
        this.xmlData = xmlElement;
    }

    public Drawable getIcon() {
        // The resource lookup runs only once; later calls return the stored drawable.
        if (this.drawable == null) {
            this.drawable = Resources.getDrawable(this.drawableName);
        }

        return this.drawable;
    }

    public abstract T instantiate();

    protected abstract String getIconPath(String name);

    @Deprecated
    public enum ItemSlot {
        WEAPON(I18NKeys.SLOT_WEAPON),
        MELEE(I18NKeys.SLOT_MELEE),
        HEAD(I18NKeys.SLOT_HEAD),
        BODY(I18NKeys.SLOT_BODY),
        GLOVES(I18NKeys.SLOT_GLOVES),
        SHOES(I18NKeys.SLOT_SHOES),
        TACTICAL(I18NKeys.SLOT_TACTICAL),
        PET(I18NKeys.SLOT_PET),
        FLAG(I18NKeys.SLOT_FLAG);

        private final I18NKeys key;

        ItemSlot(I18NKeys key) {
            this.key = key;
        }

        public String getTitle() {
            return key.getKey();
        }
    }
}
