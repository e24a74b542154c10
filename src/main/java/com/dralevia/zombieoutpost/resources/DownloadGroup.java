/*
 * Describes a set of remote resource identifiers that share one category and unzip flag, and turns
 * them into the names used for download. The constructors fill two parallel arrays: plain
 * identifier strings and DownloadIdentifier wrappers that carry an optional version. hasHash
 * checks for a local hash file for each plain string. getDownloadIdentifiers builds names from the
 * wrappers, falling back to the engine-wide remote version and adding a platform token when the
 * group is platform specific.
 */
package com.dralevia.zombieoutpost.resources;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.resources.remote.IdentifierVersionWrapper;

public class DownloadGroup {
	/**
	 * When true, getDownloadIdentifiers appends an operating system or application type suffix to
	 * every built name.
	 */
	private boolean platformSpecific;
	/**
	 * Kept in the same order as identifiers; the String constructors wrap each entry with a null
	 * version.
	 */
	private Array<DownloadIdentifier> identifierWrappers;
	public ResourceCategory category;
	public Array<String> identifiers;
	public boolean needsUnzip;

	public Array<DownloadIdentifier> getIdentifierWrappers () {
		return identifierWrappers;
	}

	public DownloadGroup (ResourceCategory category, boolean needsUnzip, String... identifiers) {
		this(category, needsUnzip, false, identifiers);
	}
	public DownloadGroup (ResourceCategory category, boolean needsUnzip, boolean platformSpecific, String... identifiers) {
		this.category = category;
		this.needsUnzip = needsUnzip;
		this.identifiers = new Array<>();
		this.identifierWrappers = new Array<>();
		this.platformSpecific = platformSpecific;

		// Each string is added as given, null included, because this constructor does not filter
		// as the wrapper constructor does.
		for (String identifier: identifiers) {
			this.identifiers.add(identifier);
			this.identifierWrappers.add(new DownloadIdentifier(identifier));
		}
	}

	public DownloadGroup (ResourceCategory category, boolean needsUnzip, DownloadIdentifier... identifiers) {
		this(category, needsUnzip, false, identifiers);
	}
	public DownloadGroup (ResourceCategory category, boolean needsUnzip, boolean platformSpecific, DownloadIdentifier... identifiers) {
		this.category = category;
		this.needsUnzip = needsUnzip;
		this.identifiers = new Array<>();
		this.identifierWrappers = new Array<>();
		this.platformSpecific = platformSpecific;

		for (DownloadIdentifier wrapper: identifiers) {
			// Null wrappers and wrappers with a null identifier are skipped together, so both
			// arrays keep the same length and order.
			if (wrapper == null) {
				continue;
			}
			if (wrapper.getIdentifier() == null) {
				continue;
			}
			this.identifiers.add(wrapper.getIdentifier());
			this.identifierWrappers.add(wrapper);
		}
	}

	public boolean hasHash () {
		// Looks for local resourcesDownloads/<category stringIdentifier>/<identifier>.hash,
		// returns false at the first missing file, and returns true for a group with no
		// identifiers.
		FileHandle fileHandle  = Gdx.files.local("resourcesDownloads/").child(category.stringIdentifier);

		for (String identifier: this.identifiers) {
			FileHandle hashFile = fileHandle.child(identifier + ".hash");
			if (!hashFile.exists()) {
				return false;
			}
		}
		return true;
	}
	public Array<IdentifierVersionWrapper> getDownloadIdentifiers () {
		Array<IdentifierVersionWrapper> downloadIDs = new Array<>();

		for (DownloadIdentifier wrapper: identifierWrappers) {
			// getting identifier part
			String identifier = wrapper.getIdentifier();

			String version = wrapper.getVersion();

			// A null or empty version falls back to the engine's remote version; a pinned one is
			// used as is, so ("localization", "8.0.0") gives localization-8.0.0.
			if (version == null || version.isEmpty()) {
				version = EngineGlobal.getRemoteResourcesVersion();
			}

			String versionedIdentifier = identifier + "-" + version;

			// if it's platform specific we add the token
			if (platformSpecific) {
				// on desktop the operating system name is appended
				if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
					// Desktop adds Linux, Windows or Mac after the dash, so on Windows
					// main-soundbanks becomes main-soundbanks-<global version>-Windows; if none of
					// the three flags is set, the name ends with the dash.
					versionedIdentifier += "-";
					if (SharedLibraryLoader.isLinux) {
						versionedIdentifier += "Linux";
					} else if (SharedLibraryLoader.isWindows) {
						versionedIdentifier += "Windows";
					} else if (SharedLibraryLoader.isMac) {
						versionedIdentifier += "Mac";
					}
				} else {
					// Other platforms use the ApplicationType enum name, for example -Android or
					// -iOS.
					versionedIdentifier += "-" + Gdx.app.getType().name();
				}
			}
			// The bare identifier is passed together with the fully built name.
			downloadIDs.add(new IdentifierVersionWrapper(identifier, versionedIdentifier));
		}

		return downloadIDs;
	}

	/**
	 * An identifier plus an optional version; a null version means the global remote version is
	 * used when names are built.
	 */
	public static class DownloadIdentifier {
		private final String identifier;

		public String getIdentifier () {
			return identifier;
		}

		public String getVersion () {
			return version;
		}

		private final String version;

		public DownloadIdentifier(String identifier) {
			this(identifier, null);
		}

		public DownloadIdentifier (String identifier, String version) {
			this.identifier = identifier;
			this.version = version;
		}
	}
}
