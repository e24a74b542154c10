/*
 * Descriptor that exposes an array of rush trackers; the generic rush controller takes this array
 * on data load and indexes it by tracker name.
 */
package com.dralevia.zombieoutpost.rush.generic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.rush.ARushDescriptor;

public class GenericARushDescriptor extends ARushDescriptor {

    // tracker allocation
    private Array<RushTracker> trackers = new Array<>();

    public GenericARushDescriptor (XmlReader.Element element) {
    }

    /**
     * Returns the descriptor's own array rather than a copy.
     */
    public Array<RushTracker> getTrackers() {
        return trackers;
    }
}
