/*
 * Base type for one grantable reward: subclasses supply the granting and the short text, and can
 * override the icon, count, title and ownership check. This class also holds the tracking fields
 * that RewardPayload copies into each reward, plus the "special" flag read from XML.
 * InjectablePayloadFactory creates instances with a no-argument constructor and then calls
 * loadFrom.
 */
package com.dralevia.engine.data.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.utils.MiscUtils;

public abstract class ARewardPayload {

    protected static final String ATTR_SPECIAL = "special";

    protected Actor sourceActor;

    /**
     * These defaults stay until the owning RewardPayload copies its origin, origin type and
     * context into this reward; RewardPayload.getOrigin reads these fields straight from its first
     * reward.
     */
    protected String originType = "unknown";
    protected String origin = "unknown";
    protected String context = "main";

    protected String bucketId;
    protected String lteEventId;
    protected String lteEventName;

    protected boolean special = false;

    public abstract void grantReward(Runnable callback);
    public abstract void silentGrant();

    /**
     * The flag is ignored here, so unless a subclass overrides this, both overloads grant the same
     * way.
     */
    public void silentGrant(boolean isSilent) {
        silentGrant();
    }

    /**
     * Only the "special" attribute is read, defaulting to false; a subclass that overrides this
     * without calling it leaves special false.
     */
    public void loadFrom(XmlReader.Element element) {
        special = element.getBoolean(ATTR_SPECIAL, false);
    }

    public void loadFrom(JsonValue element) {}


    public Actor getSourceActor() {
        return sourceActor;
    }

    public void setSourceActor(Actor sourceActor) {
        this.sourceActor = sourceActor;
    }

    public String getOriginType() {
        return originType;
    }

    public void setOriginType(String originType) {
        this.originType = originType;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getLteEventId() {
        return lteEventId;
    }

    public void setLteEventId(String lteEventId) {
        this.lteEventId = lteEventId;
    }

    public String getLteEventName() {
        return lteEventName;
    }

    public void setLteEventName(String lteEventName) {
        this.lteEventName = lteEventName;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public boolean isRestorable() {
        return false;
    }


    public boolean has() {
        return false;
    }

    public boolean contextIsNotMain(){
        return !context.equals("main");
    }

    /**
     * With the default has() returning false, every reward counts as eligible until a subclass
     * reports ownership.
     */
    public boolean isEligible() {
        return !has();
    }

    public Drawable getIcon() {
        return getMiniDrawable();
    }

    public Class<? extends Event> getChangeEvent() {
        //Override me
        return null;
    }

    public CharSequence getTitle() {
        return null;
    }

    public int getCount() {
        return 0;
    }

    public String getPayloadName() {
        return "";
    }

    /**
     * Returns the shared builder itself rather than a copy, so its text is replaced by the next
     * use of that builder; a count of 7 gives "7".
     */
    public CharSequence getCountText() {
        MiscUtils.builder.setLength(0);
        MiscUtils.builder.append(getCount());
        return MiscUtils.builder;
    }

    public Drawable getMiniDrawable() {
        return null;
    }

    public abstract String getMiniText();

    /**
     * RewardPayload.appendPayloadChildrenXml calls this on each non-null reward, so serializing a
     * payload throws unless every reward type in it overrides this.
     */
    public void appendPayloadXml(StringBuilder builder) {
        throw new UnsupportedOperationException("TODO implement xml serialization for " + this.getClass().getName());
    }
}
