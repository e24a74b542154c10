/*
 * Holds what an offer dialog shows: title and colour, info text, animation and asset names, the
 * widget class and a numeric value. Lombok @Data generates the accessors, so an anonymous subclass
 * can override a getter such as getOfferValue.
 */
package com.dralevia.zombieoutpost.logic.offers;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.zombieoutpost.ui.widgets.offer.OfferWidget;

import lombok.Data;

@Data
public class OfferDialogInfoData {
    private String title;

    private Color titleColor;

    private String info;

    private String assetName;

    private String spineName;

    /**
     * The widget class the dialog uses to present the offer value; any subclass of OfferWidget is
     * accepted.
     */
    private Class<? extends OfferWidget> offerType;

    private String offerAsset;

    private int offerValue;

    public OfferDialogInfoData(String title, Color titleColor, String info, String spineName,
            Class<? extends OfferWidget> offerType, String offerAsset, int offerValue) {
        this.title = title;
        this.titleColor = titleColor;
        this.info = info;
        this.spineName = spineName;
        this.offerType = offerType;
        this.offerAsset = offerAsset;
        this.offerValue = offerValue;
    }
}
