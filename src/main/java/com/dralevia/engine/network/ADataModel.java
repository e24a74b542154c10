/*
 * Adds to MVPModel a needsFreeing flag, false by default, which basicAPIRequest sets on pooled
 * models that it must free after the callback.
 */
package com.dralevia.engine.network;

import com.dralevia.engine.mvp.MVPModel;

public abstract class ADataModel extends MVPModel implements IDataModel {


    private boolean needsFreeing = false;
    public boolean isNeedsFreeing() {
        return needsFreeing;
    }
    public void setNeedsFreeing(boolean needsFreeing) {
        this.needsFreeing = needsFreeing;
    }
}
