/*
 * Lifecycle hooks a rush controller implements, typed by its model and save state; the rush system
 * in this document calls onControllerCreated, onEnterRequestGranted and onEventComplete.
 */
package com.dralevia.zombieoutpost.rush;

import com.dralevia.zombieoutpost.rush.api.RushClient;

public interface IRushController<T extends ARushModel, S extends IRushSaveState> {
     void onControllerCreated();
     void onControllerInitialized();
     void onDataLoaded(T model);
     void onEnterRequestGranted(RushClient.EventEnterResponse data);
     void onAssetsLoaded();
     void onPreviewLoaded();
     void onEventStart();
     void onEventComplete();
     void openDialog();
}
