/*
 * Base class for poolable events that holds flags for analytics silence, skipping, errors and
 * ignoring user params, plus a context string. It also decides whether the event is logged to
 * AppsFlyer. Subclasses adjust that decision by overriding isAppsFlyerEvent,
 * getAppsFlyerLoggingPercent and overrideEventName.
 */
package com.dralevia.engine.events;

import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.data.ASaveData;

import java.security.NoSuchAlgorithmException;

public abstract class Event implements Pool.Poolable {
    private boolean analyticsSilent;

    private boolean isSkipped;

    private String context = "main";

    private boolean errored;

    private boolean ignoreUserParams = false;

    public boolean isAnalyticsSilent () {
        return this.analyticsSilent;
    }

    public void setAnalyticsSilent (boolean analyticsSilent) {
        this.analyticsSilent = analyticsSilent;
    }

    public boolean isSkipped () {
        return this.isSkipped;
    }

    public void setSkipped (boolean isSkipped) {
        this.isSkipped = isSkipped;
    }

    public String getContext () {
        return context;
    }

    public void setContext (String context) {
        this.context = context;
    }

    public boolean isErrored () {
        return errored;
    }

    public void setErrored (boolean errored) {
        this.errored = errored;
    }

    public boolean isIgnoreUserParams () {
        return ignoreUserParams;
    }

    public void setIgnoreUserParams (boolean ignoreUserParams) {
        this.ignoreUserParams = ignoreUserParams;
    }

    @Override
    public void reset () {
        // isSkipped and context are not reset here, so a reused instance keeps their previous
        // values.
        analyticsSilent = false;
        errored = false;
        ignoreUserParams = false;
    }

    public boolean logToAppsflyer(){
        if(!isAppsFlyerEvent()) return false;
        // Below 100, a user is logged when their id hash's hashCode leaves a remainder of zero.
        // For example, percent 10 with hashCode 40 gives 0, so the event is logged. Overrides must
        // return a positive value, since zero divides by zero.
        if(getAppsFlyerLoggingPercent() < 100) {
            try {
                return (API.get(ASaveData.class).getUserIdHash().hashCode() % getAppsFlyerLoggingPercent()) == 0;
            } catch (NoSuchAlgorithmException noSuchAlgorithmException){
                // If hashing the user id fails, the event is logged rather than dropped.
                return true;
            }
        }

        return true;
    }

    /**
     * Return a name to use for this event instead of the default one
     * @return the overriding event name, or null to keep the default
     */
    public String overrideEventName(){
        return null;
    }



    public boolean isRush(){
        // Case-sensitive match against the context, which defaults to main. A null context set
        // through setContext would throw here.
        return context.equals("rush");
    }

    public boolean isAppCheck(){
        return context.equals("AppCheck");
    }

    public int getAppsFlyerLoggingPercent(){
        return 100;
    }

    public boolean isAppsFlyerEvent(){
        return true;
    }
}
