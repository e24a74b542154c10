/*
 * Produces a BitmapFont from a FreeType generator that the asset manager loads as a dependency.
 * getDependencies lists the caller's remote-resource descriptor and a generator asset named
 * fontFileName plus .gen, which is configured with the fallback font file. loadSync runs once
 * those dependencies are loaded. It fetches the generator under the same .gen name and generates
 * the font with fontParameters. loadAsync only checks that parameters were supplied.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorPMA;
import com.badlogic.gdx.utils.Array;

public class FreetypeFontLoaderWithRemoteSupport extends AsynchronousAssetLoader<BitmapFont, FreetypeFontLoaderWithRemoteSupport.FreeTypeFontLoaderParameterWithRemoteSupport> {
	public FreetypeFontLoaderWithRemoteSupport (FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync (AssetManager manager, String fileName, FileHandle file, FreeTypeFontLoaderParameterWithRemoteSupport parameter) {
		// The parameters carry the font name and generation settings, so there is no default to
		// use in their place.
		if (parameter == null) throw new RuntimeException("FreetypeFontParameter must be set in AssetManager#load to point at a TTF file!");
	}

	@Override
	public BitmapFont loadSync (AssetManager manager, String fileName, FileHandle file, FreeTypeFontLoaderParameterWithRemoteSupport parameter) {
		if (parameter == null) throw new RuntimeException("FreetypeFontParameter must be set in AssetManager#load to point at a TTF file!");

		// This name must match the one built in getDependencies exactly, or the manager lookup
		// fails.
		FreeTypeFontGeneratorPMA generator = manager.get(parameter.fontFileName + ".gen", FreeTypeFontGeneratorPMA.class);
		return generator.generateFont(parameter.fontParameters);
	}

	@Override
	public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file,
	   FreeTypeFontLoaderParameterWithRemoteSupport parameter) {
		Array<AssetDescriptor> dependencies = new Array();

		// The caller's remote resource descriptor; it is loaded along with the generator before
		// loadSync runs.
		dependencies.add(parameter.dependency);

		// if no remote asset loaded, fallback to local gen file
		FreeTypeFontGeneratorLoaderWithFallback.FreeTypeFontGeneratorLoaderWithFallbackParameters fontParam = new FreeTypeFontGeneratorLoaderWithFallback.FreeTypeFontGeneratorLoaderWithFallbackParameters();
		fontParam.fallbackFile = parameter.fallBackFontFile;
		// The .gen suffix gives the generator an asset name different from fontFileName, and the
		// generator loader strips it again to open the actual font file.
		dependencies.add(new AssetDescriptor(parameter.fontFileName + ".gen", FreeTypeFontGeneratorPMA.class, fontParam));


		return dependencies;
	}

	static public class FreeTypeFontLoaderParameterWithRemoteSupport extends AssetLoaderParameters<BitmapFont> {
		/** the name of the font file to load (.ttf, .otf) **/
		public String fontFileName;
		/** A parameter object to configure how this font is generated **/
		public FreeTypeFontGeneratorPMA.FreeTypeFontParameter fontParameters = new FreeTypeFontGeneratorPMA.FreeTypeFontParameter();


		/**
		 * Passed to the generator loader as fallbackFile and opened only if the named font fails
		 * to load.
		 */
		public FileHandle fallBackFontFile;

		public AssetDescriptor<RemoteResource> dependency;
	}
}
