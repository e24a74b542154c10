/*
 * Describes a chest read from XML: its name, rarity, presentation attributes, and a reward payload
 * built from every child element. Icons load on first request and are cached. Each of the two icon
 * paths falls back to the other when it is empty. Setters let callers replace the title, spine,
 * paths, icon and asm flag after parsing. The raw element is kept and exposed through its getter.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.InjectablePayloadFactory;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import lombok.AccessLevel;
import lombok.Getter;

import java.util.Locale;

@Getter
public class ChestData {

    protected String name;
    protected String spineName;
    private final String skinName;
    protected String title;
    protected PeacefulRarity rarity;
    protected Array<ARewardPayload> rewards = new Array<ARewardPayload>();
    @Getter(AccessLevel.NONE)
    private String iconPath;
    @Getter(AccessLevel.NONE)
    private String miniIconPath;
    private final String music;
    private Color backgroundColor;

    protected Drawable icon;
    protected Drawable miniIcon;

    private boolean asm;

    private XmlReader.Element xmlData;

    public void setMiniIconPath (String miniIconPath) {
        this.miniIconPath = miniIconPath;
    }

    public void setTitle (String title) {
        this.title = title;
    }

    public void setSpineName (String spineName) {
        this.spineName = spineName;
    }

    public void setIcon (Drawable icon) {
        this.icon = icon;
    }

    public void setIconPath (String iconPath) {
        this.iconPath = iconPath;
    }

    public void setAsm(boolean asm) {
        this.asm = asm;
    }

    public ChestData (XmlReader.Element xmlData) {
        name = xmlData.getAttribute("name");
        asm = xmlData.getBooleanAttribute("asm", false);

        spineName = xmlData.getAttribute("spine", "");
        skinName = xmlData.getAttribute("skin", null);
        title = xmlData.getAttribute("title", "");

        String rarityName = xmlData.getAttribute("rarity");
        // Rarity is required and matched by upper-casing with an English locale, so lower-case
        // names in the XML still match the constants.
        rarity = PeacefulRarity.valueOf(rarityName.toUpperCase(Locale.ENGLISH));

        int childCount = xmlData.getChildCount();
        // Every child becomes a reward, whatever its tag. Each payload's origin is the chest name,
        // which is why name is read before this loop.
        for (int i = 0; i < childCount; i++) {
            XmlReader.Element child = xmlData.getChild(i);
            ARewardPayload payload = InjectablePayloadFactory.generateFor(child);
            payload.setOrigin(name);
            rewards.add(payload);
        }

        iconPath = xmlData.getAttribute("icon", "");
        miniIconPath = xmlData.getAttribute("miniIcon", "");

        music = xmlData.getAttribute("music", "");
        // Color.valueOf parses a hex string and falls back to a fixed hex colour when the
        // attribute is absent.
        backgroundColor = Color.valueOf(xmlData.getAttribute("backgroundColor", "#3d2a1f"));

        this.xmlData = xmlData;
    }

    public Drawable getIcon () {
        // Once loaded, the icon is cached, so a later setIconPath has no effect unless
        // setIcon(null) clears it. When iconPath is empty the mini icon path is loaded instead;
        // when both are empty an empty path is passed on.
        if (icon == null) {
            if (iconPath.isEmpty()) {
                icon = Resources.getDrawable(miniIconPath);
            } else {
                icon = Resources.getDrawable(iconPath);
            }
        }
        return icon;
    }

    public Drawable getMiniIcon () {
        // Mirrors getIcon with the roles swapped. There is no miniIcon setter, so a path set after
        // the first call is ignored.
        if (miniIcon == null) {
            if (miniIconPath.isEmpty()) {
                miniIcon = Resources.getDrawable(iconPath);
            } else {
                miniIcon = Resources.getDrawable(miniIconPath);
            }
        }
        return miniIcon;
    }

}
