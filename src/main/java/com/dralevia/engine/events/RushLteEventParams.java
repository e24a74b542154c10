/*
 * Poolable holder of context and LTE identifiers, read by OtherCurrencyEvent.fireSource. The
 * setters for bucket, LTE id and LTE name turn null into the empty string, while setContext keeps
 * null as given.
 */
package com.dralevia.engine.events;

import com.badlogic.gdx.utils.Pool;

public class RushLteEventParams implements Pool.Poolable {


    private String context;
    private String bucketId;
    private String lteId;
    private String lteName;


    public void setContext(String context){
        this.context = context;
    }

    public String getContext(){
        return context;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getLteId() {
        return lteId;
    }

    public String getLteName() {
        return lteName;
    }

    /**
     * After reset every getter returns null until its setter runs, because reset skips the
     * null-to-empty conversion.
     */
    @Override
    public void reset() {
        context = null;
        bucketId = null;
        lteId = null;
        lteName = null;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId == null ? "" : bucketId;
    }

    public void setLteId(String lteId) {
        this.lteId = lteId == null ? "" : lteId;
    }

    public void setLteName(String lteName) {
        this.lteName = lteName == null ? "" : lteName;
    }
}
