package com.dralevia.zombieoutpost.rush.generic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.RushDialog;
import com.dralevia.zombieoutpost.rush.RushViewModel;

public class GenericRushController extends ARushController {

    private RushViewModel rushViewModel;
    private RushDialog rushDialog;

    // tracker hold
    private Array<RushTracker> trackers = new Array<>();
    private ObjectMap<String, RushTracker> trackerMap = new ObjectMap<>();


    // called by a rush tracker when its value changed
    public void reportTrackingValueChange(String trackingName) {
        // The name must have been indexed by onDataLoaded; for an unknown name get returns null
        // and this line throws.
        trackerMap.get(trackingName).getValue();
    }

    @Override
    public void onDataLoaded(GenericARushDescriptor descriptor) {
        super.onDataLoaded(descriptor);

        // take the trackers from the descriptor and index them by name
        trackers = descriptor.getTrackers();

        for (RushTracker tracker : trackers) {
            // Trackers that share a name overwrite earlier map entries, so only the last one is
            // reachable by name, though all stay in the array.
            trackerMap.put(tracker.getTrackingName(), tracker);
        }
    }

    @Override
    public void onControllerInitialized() {
        super.onControllerInitialized();

        // start trackers event listeners.

        for (RushTracker tracker : trackers) {
            // Depends on onDataLoaded having run first; before that the field holds its initial
            // empty array and nothing registers.
            tracker.registerAsEventListener();
        }
    }
}
