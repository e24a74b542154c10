/*
 * Loads a FreeType font generator synchronously for the asset manager and falls back to a second
 * font file when the first cannot be opened. An asset name ending in .gen is mapped to the sibling
 * file without that suffix, so the generator can be registered under a name that differs from the
 * font file itself. If opening throws GdxRuntimeException, a global flag records that not all
 * custom fonts loaded, and the fallback file from the parameters is opened instead.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorPMA;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.dralevia.engine.resources.Resources;

public class FreeTypeFontGeneratorLoaderWithFallback extends SynchronousAssetLoader<FreeTypeFontGeneratorPMA, FreeTypeFontGeneratorLoaderWithFallback.FreeTypeFontGeneratorLoaderWithFallbackParameters> {

    public FreeTypeFontGeneratorLoaderWithFallback(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public FreeTypeFontGeneratorPMA load(AssetManager assetManager, String fileName, FileHandle file, FreeTypeFontGeneratorLoaderWithFallbackParameters parameter) {
        FreeTypeFontGeneratorPMA ftfg = null;
        try {
            // Example: fonts/title.ttf.gen has extension gen and nameWithoutExtension title.ttf,
            // so fonts/title.ttf is opened; any other extension opens the file as given.
            if (file.extension().equals("gen")) {
                ftfg = new FreeTypeFontGeneratorPMA(file.sibling(file.nameWithoutExtension()));
            } else {
                ftfg = new FreeTypeFontGeneratorPMA(file);
            }
        } catch (GdxRuntimeException e) {
            // Clearing the flag lets other code see that a custom font was replaced or missing.
            // Without a fallbackFile, ftfg stays null and null is returned; an exception thrown
            // while opening the fallback is not caught here.
            Resources.customFontsAllLoaded = false;
            if (parameter.fallbackFile != null) {
                // fallback
                ftfg = new FreeTypeFontGeneratorPMA(parameter.fallbackFile);
            }
        } catch (Exception e) {
            // Exceptions other than GdxRuntimeException are only printed, and load returns null.
            e.printStackTrace();
        }

        return ftfg;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, FreeTypeFontGeneratorLoaderWithFallbackParameters parameter) {
        // The generator reads its font file directly, so no other assets are requested before it.
        return null;
    }

    public static class FreeTypeFontGeneratorLoaderWithFallbackParameters extends AssetLoaderParameters<FreeTypeFontGeneratorPMA> {
        /**
         * Opened only when the primary file throws GdxRuntimeException; may be left null.
         */
        public FileHandle fallbackFile;
    }
}
