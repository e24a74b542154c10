/*
 * Immutable presenter data for a mission-item shop offer. It adds a spine name, an asset name and
 * a pool of descriptions to the base pack offer data. The constructor replaces null descriptions
 * with an empty array and a null asset name with an empty string.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.offer.AShopPackOfferPresenterData;

public class MissionsItemOfferPresenterData extends AShopPackOfferPresenterData {
    private final String spineName;
    private final Array<String> descriptions;
    private final String assetName;

    public String getSpineName() {
        return spineName;
    }

    public Array<String> getDescriptions() {
        return descriptions;
    }

    public String getAssetName() {
        return assetName;
    }

    public MissionsItemOfferPresenterData(String id, String type, String title, String saleValue, String spineName, Array<String> descriptions, String assetName, boolean showLimit) {
        super(id, type, title, saleValue, showLimit);
        this.spineName = spineName;
        this.descriptions = descriptions == null ? new Array<>() : descriptions;
        this.assetName = assetName == null ? "" : assetName;
    }

    public String getRandomDescription() {
        // libGDX Array.random() returns null on an empty array, so an empty pool yields an empty
        // string instead.
        if (descriptions.size == 0) {
            return "";
        }
        return descriptions.random();
    }
}
