package com.lorbenia.talos.runtime.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.lorbenia.talos.runtime.RuntimeContext;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): loads an export's
 * assetExport.json through an AssetManager as a fresh, empty GdxAssetRepo and registers the export's
 * project with the RuntimeContext, so its game assets can be loaded next.
 */
public class GdxAssetRepoLoader extends SynchronousAssetLoader<GdxAssetRepo, GdxAssetRepoLoader.GdxAssetRepoParams> {
	public GdxAssetRepoLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public GdxAssetRepo load (AssetManager assetManager, String fileName, FileHandle file, GdxAssetRepoParams parameter) {
		GameAssetsExportStructure exportStructure = new Json().fromJson(GameAssetsExportStructure.class, file);
		GdxAssetRepo repo = new GdxAssetRepo();
		RuntimeContext.TalosContext context = new RuntimeContext.TalosContext(exportStructure.talosIdentifier);
		context.setBaseAssetRepository(repo);
		RuntimeContext.getInstance().registerContext(context.getIdentifier(), context);
		return repo;
	}

	@Override
	public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, GdxAssetRepoParams parameter) {
		return null;
	}

	public static class GdxAssetRepoParams extends AssetLoaderParameters<GdxAssetRepo> {
	}
}
