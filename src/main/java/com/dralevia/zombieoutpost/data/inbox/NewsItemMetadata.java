/*
 * Holds optional button and image settings for a news item, read from JSON with defaults for
 * absent keys.
 */
package com.dralevia.zombieoutpost.data.inbox;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class NewsItemMetadata extends ADataModel {

    private String buttonLink;
    private String buttonText;
    private String imageUrl;

    public String getButtonLink () {
        return buttonLink;
    }

    public String getButtonText () {
        return buttonText;
    }

    public String getImageUrl () {
        return imageUrl;
    }

    @Override
    public void load (JsonValue jsonData) {
        // A null payload leaves all three fields as they were, null on a fresh instance; otherwise
        // a missing buttonLink or buttonText becomes an empty string and a missing imageUrl falls
        // back to a built-in UI image path.
        if (jsonData == null) return;
        buttonLink = jsonData.getString("buttonLink", "");
        buttonText = jsonData.getString("buttonText", "");
        imageUrl = jsonData.getString("imageUrl", "ui/ui-white-squircle-35");
    }
}
