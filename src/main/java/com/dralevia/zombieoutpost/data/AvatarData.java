/*
 * Avatar cosmetic built from an XML element. It takes a short key from the item name and uses it
 * to build the icon and spine resource names. The avatar counts as unlocked when the saved
 * missions data lists its full name.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;

public class AvatarData extends CosmeticsItemData {
    private static final String FALLBACK_ICON_PATH = "global/profile/avatars/ui-chmini-mason";

    private final boolean spine;
    private final String payloadBorderColorHex;
    private final String payloadBackgroundColorHex;

    private String nameKey;
    private String iconPath;
    private String spinePath;

    public boolean isSpine() {
        return spine;
    }

    public String getPayloadBackgroundColorHex() {
        return payloadBackgroundColorHex;
    }

    public String getPayloadBorderColorHex() {
        return payloadBorderColorHex;
    }

    public String getSpinePath() {
        return spinePath;
    }

    public String getNameKey() {
        return nameKey;
    }

    public AvatarData(XmlReader.Element root) {
        super(root);

        spine = root.getBooleanAttribute("spine", false);
        // Both colour attributes are null when absent from the XML.
        payloadBorderColorHex = root.getAttribute("payloadBorderColor", null);
        payloadBackgroundColorHex = root.getAttribute("payloadBackgroundColor", null);

        // This keeps the text before the first underscore. For example, "mason_gold" gives
        // "mason", icon path "global/profile/avatars/ui-chmini-mason" and spine path
        // "avatar-mason". A name with no underscore is used whole.
        nameKey = getName().split("_")[0];

        iconPath = "global/profile/avatars/ui-chmini-" + nameKey;
        spinePath = "avatar-" + nameKey;
    }

    public Drawable getIcon() {
        // FALLBACK_ICON_PATH is passed as the fallback for this lookup.
        return Resources.getDrawable(iconPath, Color.WHITE, FALLBACK_ICON_PATH);
    }

    @Override
    public boolean isUnlocked() {
        SaveData saveData = API.get(SaveData.class);

        // The check uses the full name, not nameKey, so variants that share a key unlock
        // separately.
        return saveData.get().getMissionsData().getUnlockedAvatars().contains(getName());
    }
}
