package com.dralevia.engine.events;

/**
 * Has no fields, so listeners get nothing beyond the notification itself.
 */
public class FirebaseRemoteConfigFetched extends Event {
    /**
     * Marker event that is fired when firebase remote config was fetched
     */
}
