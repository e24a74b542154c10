package com.lorbenia.talos.runtime.assets;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a loaded game asset, its name,
 * type and resource. One that could not be had is "broken": it has no resource and keeps the cause.
 */
public class GameAsset<T> {
	public final String nameIdentifier;
	public final GameAssetType type;
	private T resource;
	private RawAsset rootRawAsset;
	private Exception brokenCause;

	public GameAsset (String nameIdentifier, GameAssetType type) {
		this.nameIdentifier = nameIdentifier;
		this.type = type;
	}

	public T getResource () {
		return resource;
	}

	public void setResourcePayload (T resource) {
		this.resource = resource;
	}

	public RawAsset getRootRawAsset () {
		return rootRawAsset;
	}

	public void setRootRawAsset (RawAsset rootRawAsset) {
		this.rootRawAsset = rootRawAsset;
	}

	public boolean isBroken () {
		return brokenCause != null;
	}

	public void setBroken (Exception cause) {
		this.brokenCause = cause;
		this.resource = null;
	}

	@Override
	public String toString () {
		return type + " " + nameIdentifier + (isBroken() ? " (broken)" : "");
	}
}
