package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.Event;

public class BaseOceanEvent extends Event{


    /** If true, sends event immediately. **/
    private boolean immediate;

    public boolean isImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    /**
     * Every Ocean event is created with user params ignored.
     */
    public BaseOceanEvent() {
        setIgnoreUserParams(true); // ocean events always exclude user params
    }


    @Override
    public void reset() {
        // The flag is set again after super.reset so reused instances keep it too.
        super.reset();
        setIgnoreUserParams(true);
    }
}
