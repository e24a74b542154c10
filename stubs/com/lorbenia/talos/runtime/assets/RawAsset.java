package com.lorbenia.talos.runtime.assets;

import com.badlogic.gdx.files.FileHandle;

import java.util.UUID;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a file behind a game asset, with
 * the UUID the export gave it.
 */
public class RawAsset {
	public final FileHandle handle;
	public final MetaData metaData = new MetaData();

	public RawAsset (FileHandle handle, UUID uuid) {
		this.handle = handle;
		this.metaData.uuid = uuid;
	}

	public static class MetaData {
		public UUID uuid;
	}
}
