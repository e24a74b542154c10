/*
 * Base for a limited-time event that is bound to its descriptor and holds typed data. Subclasses
 * supply the scheduled, started and button hooks and the ways to build empty data or restore it.
 * finish runs cleanData and then forces a save, so subclass cleanup reaches the saved state; the
 * other hooks do nothing by default.
 */
package com.dralevia.engine.logic.lte;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.data.ASaveData;

public abstract class ALimitedTimeEvent<T extends LTEData> {
    private LTEDescriptor descriptor;

    protected T lteData;

    public LTEDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(LTEDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public abstract void setScheduled();
    public abstract void setStarted();
    public abstract void mainUIButtonClicked();
    protected abstract T initEmpty();
    protected abstract void initFrom(T data);

    public void cleanData() {

    }

    public void finish() {
        cleanData();
        API.get(ASaveData.class).forceSave();
    }

    public T getLteData() {
        return lteData;
    }

    public void initFromData() {

    }

    public void currencyUpdated(){

    }

    public boolean isComplete(){
        return false;
    }

    public void injectStarLevelPayloads(Array<ARewardPayload> payloads, int star, int level){

    }
}
