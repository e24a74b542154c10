/*
 * Asset loader that makes a premultiplied-alpha BitmapFont from a FreeTypeFontGeneratorPMA asset.
 * getDependencies makes AssetManager load the generator first. loadAsync only checks the
 * parameter. loadSync, which AssetManager runs on the rendering thread, fetches the already loaded
 * generator and calls generateFont.
 */
package com.badlogic.gdx.graphics.g2d.freetype;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Array;

/**
 * Builds a BitmapFont with premultiplied alpha from the FreeTypeFontGeneratorPMA loaded under
 * fontFileName + ".gen", which it declares as its dependency.
 */
public class FreetypeFontLoaderPMA extends AsynchronousAssetLoader<BitmapFont, FreetypeFontLoaderPMA.FreeTypeFontLoaderPMAParameter> {

    public FreetypeFontLoaderPMA(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, FreeTypeFontLoaderPMAParameter parameter) {
        if (parameter == null) throw new RuntimeException("FreeTypeFontLoaderPMAParameter must be set in AssetManager#load to point at a TTF file!");
    }

    @Override
    public BitmapFont loadSync(AssetManager manager, String fileName, FileHandle file, FreeTypeFontLoaderPMAParameter parameter) {
        if (parameter == null) throw new RuntimeException("FreeTypeFontLoaderPMAParameter must be set in AssetManager#load to point at a TTF file!");
        // The name must match the one getDependencies declared: for fontFileName "fonts/ui.ttf"
        // both use "fonts/ui.ttf.gen".
        FreeTypeFontGeneratorPMA generator = manager.get(parameter.fontFileName + ".gen", FreeTypeFontGeneratorPMA.class);
        return generator.generateFont(parameter.fontParameters);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, FreeTypeFontLoaderPMAParameter parameter) {
        Array<AssetDescriptor> deps = new Array<>();
        deps.add(new AssetDescriptor<>(parameter.fontFileName + ".gen", FreeTypeFontGeneratorPMA.class));
        return deps;
    }

    /**
     * Must be passed to AssetManager#load, since both load methods throw without it;
     * fontParameters starts as a default FreeTypeFontParameter.
     */
    public static class FreeTypeFontLoaderPMAParameter extends AssetLoaderParameters<BitmapFont> {
        /** the name of the font file to load (.ttf, .otf) */
        public String fontFileName;
        /** how the font is generated */
        public FreeTypeFontGeneratorPMA.FreeTypeFontParameter fontParameters = new FreeTypeFontGeneratorPMA.FreeTypeFontParameter();
    }
}
