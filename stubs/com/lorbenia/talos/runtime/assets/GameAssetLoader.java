package com.lorbenia.talos.runtime.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SkeletonDataLoader;
import com.lorbenia.talos.runtime.routine.serialization.RuntimeRoutineData;
import com.lorbenia.talos.runtime.scene.Prefab;
import com.lorbenia.talos.runtime.scene.Scene;
import com.lorbenia.talos.runtime.vfx.serialization.ExportData;

import java.util.UUID;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): loads a game asset of an export
 * through a libGDX AssetManager. The asset's load path is its UUID; its files load as the manager's
 * own dependencies (Texture, TextureAtlas, SkeletonData), and the game assets it uses first. The
 * loaded asset goes into the project's GdxAssetRepo.
 */
public class GameAssetLoader extends AsynchronousAssetLoader<GameAsset, GameAssetLoader.GameAssetLoaderParam> {
	private final ObjectMap<String, String> jsonTexts = new ObjectMap<>();

	public GameAssetLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	public static AssetDescriptor<GameAsset> getAssetDescriptorForGameAsset (GameAssetsExportStructure exportStructure, GameAssetExportStructure gameAsset, GdxAssetRepo repo, FileHandle baseFolder) {
		GameAssetLoaderParam param = new GameAssetLoaderParam();
		param.exportStructure = exportStructure;
		param.gameAsset = gameAsset;
		param.repo = repo;
		param.baseFolder = baseFolder;
		return new AssetDescriptor<>(UUID.fromString(gameAsset.uuid).toString(), GameAsset.class, param);
	}

	/**
	 * Throws when the export holds no asset of that name and type.
	 */
	public static AssetDescriptor<GameAsset> getAssetDescriptorForGameAsset (GameAssetsExportStructure exportStructure, String identifier, GameAssetType type, GdxAssetRepo repo, FileHandle baseFolder) {
		GameAssetExportStructure gameAsset = exportStructure.findAsset(identifier, type);
		if (gameAsset == null) throw new GdxRuntimeException("No " + type + " asset named " + identifier + " in export " + exportStructure.talosIdentifier);
		return getAssetDescriptorForGameAsset(exportStructure, gameAsset, repo, baseFolder);
	}

	@Override
	public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, GameAssetLoaderParam param) {
		Array<AssetDescriptor> dependencies = new Array<>();
		for (int i = 0; i < param.gameAsset.dependencies.size; i++) {
			String uuid = param.gameAsset.dependencies.get(i);
			GameAssetExportStructure dependency = param.exportStructure.findAssetByUUID(uuid);
			if (dependency == null) throw new GdxRuntimeException("Asset " + param.gameAsset.identifier + " uses unknown asset " + uuid);
			dependencies.add(getAssetDescriptorForGameAsset(param.exportStructure, dependency, param.repo, param.baseFolder));
		}
		switch (param.gameAsset.type) {
		case SPRITE:
			dependencies.add(new AssetDescriptor<>(rawFile(param, 0), Texture.class));
			break;
		case ATLAS:
			dependencies.add(new AssetDescriptor<>(rawFile(param, 0), TextureAtlas.class));
			break;
		case SKELETON:
			// The second file, if given, is the skeleton's atlas; otherwise the loader takes the
			// .atlas beside the skeleton. The atlas goes in by its file handle (an export may lie
			// outside the resolver's files) and last, so that it loads first: the manager takes the
			// last task first.
			FileHandle skeletonFile = rawFile(param, 0);
			FileHandle atlasFile = param.gameAsset.files.size > 1 ? rawFile(param, 1) : skeletonFile.sibling(skeletonFile.nameWithoutExtension() + ".atlas");
			SkeletonDataLoader.SkeletonDataParameter skeletonParam = param.gameAsset.files.size > 1
				? new SkeletonDataLoader.SkeletonDataParameter(atlasFile.path()) : null;
			dependencies.add(new AssetDescriptor<>(skeletonFile, SkeletonData.class, skeletonParam));
			dependencies.add(new AssetDescriptor<>(atlasFile, TextureAtlas.class));
			break;
		default:
			break;
		}
		return dependencies;
	}

	@Override
	public void loadAsync (AssetManager manager, String fileName, FileHandle file, GameAssetLoaderParam param) {
		switch (param.gameAsset.type) {
		case PREFAB:
		case SCENE:
		case VFX:
		case ROUTINE:
			String text = rawFile(param, 0).readString("UTF-8");
			synchronized (jsonTexts) {
				jsonTexts.put(fileName, text);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public GameAsset loadSync (AssetManager manager, String fileName, FileHandle file, GameAssetLoaderParam param) {
		GameAssetExportStructure entry = param.gameAsset;
		String talosIdentifier = param.exportStructure.talosIdentifier;
		String json;
		synchronized (jsonTexts) {
			json = jsonTexts.remove(fileName);
		}

		GameAsset<Object> asset = new GameAsset<>(entry.identifier, entry.type);
		asset.setRootRawAsset(new RawAsset(rawFile(param, 0), UUID.fromString(entry.uuid)));
		switch (entry.type) {
		case SPRITE:
			Texture texture = manager.get(rawFile(param, 0).path(), Texture.class);
			TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(texture, 0, 0, texture.getWidth(), texture.getHeight());
			region.name = entry.identifier;
			asset.setResourcePayload(new TextureAtlas.AtlasSprite(region));
			break;
		case ATLAS:
			asset.setResourcePayload(manager.get(rawFile(param, 0).path(), TextureAtlas.class));
			break;
		case SKELETON:
			asset.setResourcePayload(manager.get(rawFile(param, 0).path(), SkeletonData.class));
			break;
		case PREFAB:
			asset.setResourcePayload(new Prefab(json, talosIdentifier));
			break;
		case SCENE:
			asset.setResourcePayload(new Scene(entry.identifier, Prefab.readGameObject(json, talosIdentifier), talosIdentifier));
			break;
		case VFX:
			asset.setResourcePayload(new ExportData(new JsonReader().parse(json), param.repo));
			break;
		case ROUTINE:
			asset.setResourcePayload(new RuntimeRoutineData(new JsonReader().parse(json)));
			break;
		}
		param.repo.registerAsset(asset);
		return asset;
	}

	private static FileHandle rawFile (GameAssetLoaderParam param, int index) {
		if (param.gameAsset.files.size <= index) throw new GdxRuntimeException("Asset " + param.gameAsset.identifier + " lists no file " + index);
		return param.baseFolder.child(param.gameAsset.files.get(index));
	}

	public static class GameAssetLoaderParam extends AssetLoaderParameters<GameAsset> {
		public GameAssetsExportStructure exportStructure;
		public GameAssetExportStructure gameAsset;
		public GdxAssetRepo repo;
		public FileHandle baseFolder;
	}
}
