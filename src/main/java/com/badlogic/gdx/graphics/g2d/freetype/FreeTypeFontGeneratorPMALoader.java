/*
 * Loads a FreeTypeFontGeneratorPMA for the asset manager on the calling thread, with no
 * dependencies and no options. load picks the font file from the asset path, and getDependencies
 * reports nothing to load first.
 */
package com.badlogic.gdx.graphics.g2d.freetype;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class FreeTypeFontGeneratorPMALoader extends SynchronousAssetLoader<FreeTypeFontGeneratorPMA, FreeTypeFontGeneratorPMALoader.FreeTypeFontGeneratorParameters> {
    public FreeTypeFontGeneratorPMALoader (FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public FreeTypeFontGeneratorPMA load (AssetManager assetManager, String fileName, FileHandle file, FreeTypeFontGeneratorParameters parameter) {
        // A ".gen" path names the font beside it with that suffix dropped, so
        // "fonts/arial.ttf.gen" opens "fonts/arial.ttf". Any other extension is opened as given.
        return file.extension().equals("gen") ? new FreeTypeFontGeneratorPMA(file.sibling(file.nameWithoutExtension())) : new FreeTypeFontGeneratorPMA(file);
    }

    @Override
    public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, FreeTypeFontGeneratorParameters parameter) {
        // Null here means the asset manager has no other assets to queue before load.
        return null;
    }

    static public class FreeTypeFontGeneratorParameters extends AssetLoaderParameters<FreeTypeFontGeneratorPMA> {
    }
}
