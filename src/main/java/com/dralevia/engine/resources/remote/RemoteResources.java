/*
 * Declares one operation that takes a download config, pairs of local and remote identifiers, a
 * notification id and a result callback.
 */
package com.dralevia.engine.resources.remote;

import com.badlogic.gdx.utils.Array;

public interface RemoteResources {

    void getFileHandlesForIdentifiers(RemoteResourcesDownloadConfig config, Array<IdentifierVersionWrapper> identifiers, String notificationId, RemoteResourcesHandleCallback callback);
}
