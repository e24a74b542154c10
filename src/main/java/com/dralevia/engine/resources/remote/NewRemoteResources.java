/*
 * Holds the AssetManager given at construction and exposes requestAndStoreAsset, which takes an
 * identifier, an asset class and a ResourcePriority.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.assets.AssetManager;

public class NewRemoteResources {

    private AssetManager assetManager;

    public NewRemoteResources(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    public <T> void requestAndStoreAsset(String identifier, Class<T> assetClass, ResourcePriority priority) {

    }

}
