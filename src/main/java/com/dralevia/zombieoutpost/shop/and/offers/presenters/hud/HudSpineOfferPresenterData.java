/*
 * HUD presenter data extended with spine display settings: the spine name, an x/y offset, a skin
 * and an animation name. As filled by HudSpineOfferPresenterParser, the three names are null when
 * their elements are missing or blank, and the offsets default to 0.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.hud;

import com.dralevia.zombieoutpost.shop.and.offers.actions.IOfferActionData;

public class HudSpineOfferPresenterData extends HudOfferPresenterData {

    private final String spineName;
    private final float spineOffsetX;
    private final float spineOffsetY;
    private final String skinName;
    private final String animationName;

    public String getSpineName() {
        return spineName;
    }

    public float getSpineOffsetX() {
        return spineOffsetX;
    }

    public float getSpineOffsetY() {
        return spineOffsetY;
    }

    public String getSkinName() {
        return skinName;
    }

    public String getAnimationName() {
        return animationName;
    }

    /**
     * The action comes last here, unlike in the parent constructor, where it follows the button
     * id.
     */
    public HudSpineOfferPresenterData(String id, String buttonId, String spineName, float spineOffsetX, float spineOffsetY, String skinName, String animationName, IOfferActionData actionData) {
        super(id, buttonId, actionData);

        this.spineName = spineName;
        this.spineOffsetX = spineOffsetX;
        this.spineOffsetY = spineOffsetY;
        this.skinName = skinName;
        this.animationName = animationName;

    }
}
