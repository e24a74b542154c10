/*
 * Compares the running build's version with a minimum read from Firebase remote config under a
 * platform-specific key. It then either continues at once or hands off to the in-app update
 * manager. start builds a pass action that fires the checked event and then runs the caller's
 * continuation; every branch ends in that action, either directly or through the update manager's
 * callback. SemVer parses both strings into three integers and compares them field by field.
 */
package com.dralevia.engine.ping;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.net.VersionCompatibilityCheckedEvent;
import com.dralevia.engine.platform.IInAppUpdateManager;
import com.dralevia.engine.platform.PlatformUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks that this build may still play: the remote config names the oldest supported version for
 * the platform. An older build is sent to the store's forced update, which lets the game go on
 * only when the store has no update for it. Once the build passes, the check is announced and the
 * caller continues.
 */
public class VersionCompatibility {

    private static final Logger log = LoggerFactory.getLogger(VersionCompatibility.class);

    public void start(Runnable onSuccess) {
        // Firing the event before onSuccess lets listeners see the check as done before the caller
        // moves on.
        Runnable pass = () -> {
            VersionCompatibilityCheckedEvent.fire();
            onSuccess.run();
        };

        String minimumVersion = readMinimumVersion();
        // A missing or empty minimum counts as supported. With a minimum of "1.4.0" and a build of
        // "1.3.9", compareTo returns a negative value and supported is false.
        boolean supported = minimumVersion == null || minimumVersion.isEmpty()
                || SemVer.isMoreRecentOrSame(new SemVer(EngineGlobal.getVersion()), new SemVer(minimumVersion));

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        IInAppUpdateManager updateManager = platformUtils == null ? null : platformUtils.InAppUpdateManager();
        // The check is skipped rather than failed when force update is off or no update manager is
        // available.
        if (supported || !EngineGlobal.isForceUpdateEnabled() || updateManager == null) {
            pass.run();
        } else {
            log.info("Version {} is older than the supported {}, asking the store for the update", EngineGlobal.getVersion(), minimumVersion);
            updateManager.checkForUpdate(pass);
        }
    }

    private String readMinimumVersion() {
        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        if (platformUtils == null || platformUtils.Firebase() == null) return null;
        // Gdx.app may be null, and every non-iOS case, that one included, uses the Android key.
        boolean ios = Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.iOS;
        String key = ios ? EngineGlobal.getRemoteConfigForceUpdateVersionIosKey() : EngineGlobal.getRemoteConfigForceUpdateVersionAndroidKey();
        return key == null ? null : platformUtils.Firebase().getRCString(key);
    }

    /**
     * A version "major.minor.patch"; missing or non-numeric parts count as 0, and anything after a
     * '-' or '+' is ignored.
     */
    public static class SemVer {
        private final int major;
        private final int minor;
        private final int patch;

        public SemVer(String version) {
            // For "2.10.1-beta" the split keeps "2.10.1", giving 2, 10 and 1; "3" alone gives
            // 3.0.0.
            String core = version.trim().split("[-+]", 2)[0];
            String[] parts = core.split("\\.");
            major = part(parts, 0);
            minor = part(parts, 1);
            patch = part(parts, 2);
        }

        private static int part(String[] parts, int index) {
            if (index >= parts.length) return 0;
            try {
                return Integer.parseInt(parts[index].trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int compareTo(SemVer other) {
            // Compares numerically, so 1.10.0 counts as newer than 1.9.0, which a string
            // comparison would get wrong.
            if (major != other.major) return Integer.compare(major, other.major);
            if (minor != other.minor) return Integer.compare(minor, other.minor);
            return Integer.compare(patch, other.patch);
        }

        /**
         * True when version is the same as or newer than reference.
         */
        public static boolean isMoreRecentOrSame(SemVer version, SemVer reference) {
            return version.compareTo(reference) >= 0;
        }

        @Override
        public String toString() {
            return major + "." + minor + "." + patch;
        }
    }
}
