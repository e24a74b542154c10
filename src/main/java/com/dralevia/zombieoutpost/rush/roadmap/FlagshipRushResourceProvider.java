/*
 * Finds and loads the files of a flagship roadmap pack, laid out as
 * roadmappacks/<viewId>/<category folder> when local. Injecting MODEL_DATA parses the descriptor
 * named by the model into FlagshipRushData, so getData stays null until then. Injecting
 * MAIN_ASSETS records the two UIX file handles and loads the Spine skeletons on a worker thread.
 * It then folds that work into the returned promise, so the skeleton map is only complete once the
 * promise resolves. dispose frees the atlases and drops the map.
 */
package com.dralevia.zombieoutpost.rush.roadmap;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.dralevia.engine.utils.GdxPromise;
import com.dralevia.engine.utils.GdxPromiseAll;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.DownloadGroupsCatalog;
import com.dralevia.zombieoutpost.resources.ResourceCategory;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;
import com.dralevia.zombieoutpost.rush.resources.ARushResourceProvider;

import java.io.File;
import java.io.FileFilter;

public class FlagshipRushResourceProvider extends ARushResourceProvider<FlagshipRushModel> {

	/**
	 * Static flag shared by every instance; isLocal returns it to choose between local pack files
	 * and the base provider's other source.
	 */
	public static boolean FLAGSHIP_LOCAL;

	private final XmlReader xmlReader = new XmlReader();
	private FlagshipRushData data;

	private FileHandle pageUIXHandle;
	private FileHandle buttonUIXHandle;

	/**
	 * Written by the skeleton worker thread, and set to null by dispose.
	 */
	private ObjectMap<String, Skeleton> skeletonMap = new ObjectMap<>();
	/**
	 * Atlases built for the skeletons; the provider owns them and disposes them itself.
	 */
	private final Array<TextureAtlas> skeletonAtlases = new Array<>();

	public FlagshipRushResourceProvider(FlagshipRushModel model) {
		super(model);
	}

	public FileHandle getPageUIXHandle() {
		return pageUIXHandle;
	}

	public FileHandle getButtonUIXHandle() {
		return buttonUIXHandle;
	}

	public ObjectMap<String, Skeleton> getSkeletonMap() {
		return skeletonMap;
	}

	public FlagshipRushData getData() {
		return data;
	}

	@Override
	protected boolean isLocal() {
		return FLAGSHIP_LOCAL;
	}

	@Override
	protected FileHandle mapCategoryAndIdentifierToLocalFileHandle(String identifier, ResourceCategory category) {
		// Each category maps to one subfolder of the pack, for example ROADMAP_UIX with identifier
		// "spring" gives roadmappacks/spring/uix.
		switch (category) {
			case ROADMAP_UI -> {
				return getBaseFolderForIdentifier(identifier).child("ui");
			}
			case ROADMAP_DESCRIPTOR -> {
				return getBaseFolderForIdentifier(identifier).child("data");
			}
			case ROADMAP_LOCALIZATION -> {
				return getBaseFolderForIdentifier(identifier).child("localization");
			}
			case ROADMAP_SPINES -> {
				return getBaseFolderForIdentifier(identifier).child("spines");
			}
			case ROADMAP_UIX -> {
				return getBaseFolderForIdentifier(identifier).child("uix");
			}
			case ROADMAP_SOUNDBANKS -> {
				return getBaseFolderForIdentifier(identifier).child("soundbanks");
			}
			// Any other category has no folder in a roadmap pack and fails at once.
			default -> {
				throw new GdxRuntimeException("Category not supported: " + category.getType());
			}
		}
	}

	@Override
	public Array<DownloadGroup> getDownloadGroupsForType(RushResourceDownloadType type, FlagshipRushModel model) {
		return DownloadGroupsCatalog.getRoadmapRushDownloadGroups(type, model.getViewId());
	}

	private FileHandle getBaseFolderForIdentifier(String identifier) {
		return getUsualBaseFolder("roadmappacks").child(identifier);
	}

	@Override
	public GdxPromise<Void> inject(RushResourceDownloadType type) {
		GdxPromise<Void> basePromise = super.inject(type);

		if (type == RushResourceDownloadType.MODEL_DATA) {
			// For example, descriptorId "data" becomes data.xml inside the descriptor folder.
			String descriptorFilename = MiscUtils.append(getModel().getDescriptorId(), ".xml").toString();
			FileHandle descriptorFileHandle = mapCategoryAndIdentifierToFileHandle(getModel().getViewId(), ResourceCategory.ROADMAP_DESCRIPTOR, true)
				.child(descriptorFilename);

			// Parsed synchronously on the calling thread, before the promise is returned.
			XmlReader.Element descriptorRoot = xmlReader.parse(descriptorFileHandle);
			data = new FlagshipRushData(descriptorRoot);
		}
		if (type == RushResourceDownloadType.MAIN_ASSETS) {
			FileHandle uixPagesFolder = mapCategoryAndIdentifierToFileHandle(getModel().getViewId(), ResourceCategory.ROADMAP_UIX, true);
			pageUIXHandle = uixPagesFolder.child("page-uix.xml");
			buttonUIXHandle = uixPagesFolder.child("button-uix.xml");

			FileHandle spinesFolder = mapCategoryAndIdentifierToFileHandle(getModel().getViewId(), ResourceCategory.ROADMAP_SPINES, true);

			GdxPromise<Void> skelePromise = new GdxPromise<>();
			// Rebinding basePromise means the caller's promise resolves only after both the base
			// injection and the skeleton loading finish.
			basePromise = GdxPromiseAll.make(basePromise, skelePromise);

			loadSkeletons(spinesFolder, skelePromise);
		}

		return basePromise;
	}

	private void loadSkeletons(FileHandle spinesFolder, GdxPromise<Void> skelePromise) {
		// Lists only .skel files; each one needs an .atlas and a .png with the same base name
		// beside it.
		FileHandle[] skeletonFiles = spinesFolder.list(new FileFilter() {
			@Override public boolean accept(File pathname) {
				return pathname.getName().endsWith(".skel");
			}
		});

		Array<SkeletonToLoad> skeletonsToLoad = new Array<>();
		for (FileHandle skeletonFile : skeletonFiles) {
			String skeleName = skeletonFile.nameWithoutExtension();
			FileHandle atlasFile = spinesFolder.child(skeleName + ".atlas");
			FileHandle pngFile = spinesFolder.child(skeleName + ".png");

			SkeletonToLoad skeletonToLoad = new SkeletonToLoad();
			skeletonToLoad.atlasFile = atlasFile;
			skeletonToLoad.pngFile = pngFile;
			skeletonToLoad.skelFile = skeletonFile;

			// A skeleton missing either file is skipped without a log. Atlases are built here on
			// the calling thread, and only reading the binary skeleton moves to the worker.
			if (atlasFile.exists() && pngFile.exists()) {
				TextureAtlas atlas = new TextureAtlas(atlasFile);
				skeletonToLoad.atlas = atlas;
				skeletonsToLoad.add(skeletonToLoad);
				skeletonAtlases.add(atlas);
			}
		}

		// skeletonMap is filled from this thread, so readers should wait for skelePromise. An
		// exception while reading a .skel ends the loading, but complete is still reached.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (SkeletonToLoad skeletonToLoadData : skeletonsToLoad) {
						TextureAtlas atlas = skeletonToLoadData.atlas;
						FileHandle skelFile = skeletonToLoadData.skelFile;
						String skelName = skelFile.nameWithoutExtension();

						SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
						SkeletonData skeletonData = skeletonBinary.readSkeletonData(skelFile);
						Skeleton skeleton = new Skeleton(skeletonData);

						// Keyed by the .skel file name without its extension.
						skeletonMap.put(skelName, skeleton);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					skelePromise.complete(null);
				}
			}
		}, "SkeletonBinaryThread");
		thread.start();
	}

	@Override
	public void dispose() {
		super.dispose();

		// The atlases are disposed here, after the base dispose, because the skeletons in the map
		// use their regions.
		for (TextureAtlas skeletonAtlas : skeletonAtlases) {
			skeletonAtlas.dispose();
		}
		skeletonAtlases.clear();

		if (skeletonMap != null) {
			skeletonMap.clear();
		}

		// After dispose, getSkeletonMap returns null, and a second dispose skips the clear.
		skeletonMap = null;
	}

	/**
	 * File set for one skeleton; pngFile is only used for the existence check before loading.
	 */
	static class SkeletonToLoad {
		FileHandle skelFile;
		FileHandle atlasFile;
		FileHandle pngFile;
		// runtime created
		TextureAtlas atlas;
	}

}
