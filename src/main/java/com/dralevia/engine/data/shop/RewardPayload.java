/*
 * Holds an ordered list of rewards granted together, filled from XML, where each child of a root
 * element becomes one reward through InjectablePayloadFactory, or from JSON, plus silent and
 * restore flags. The bulk setters copy tracking data into each reward already in the list, so they
 * must run after the rewards are added; rewards added later keep their defaults.
 */
package com.dralevia.engine.data.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.utils.MiscUtils;

public class RewardPayload {

    private final Array<ARewardPayload> rewards = new Array<>();

    private boolean silent;

    private boolean restore;

    protected Actor sourceActor;

    public RewardPayload () {
        rewards.clear();
    }

    public RewardPayload(JsonValue element) {
        addFrom(element);
    }

    /**
     * Shallow copy: the new list holds the same reward instances as other, so changing tracking
     * data on one payload's rewards shows in both.
     */
    public RewardPayload(RewardPayload other) {
        rewards.clear();
        this.silent = other.isSilent();
        this.restore = other.restore;
        sourceActor = other.sourceActor;
        rewards.addAll(other.rewards);
    }

    public Array<ARewardPayload> getRewards() {
        return rewards;
    }

    public boolean isRestore() {
        return restore;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public RewardPayload(String xml) {
        this();
        // The string is parsed into a root element and only that root's children become rewards;
        // the root's own tag and attributes are not read.
        addFrom(xml);
    }

    public RewardPayload(XmlReader.Element xml) {
        this();
        addFrom(xml);
    }

    public void addFrom(String xml) {
        XmlReader.Element element = MiscUtils.xmlReader.parse(xml);
        addFrom(element);
    }

    public void addFrom(Array<ARewardPayload> payloads) {
        rewards.addAll(payloads);
    }

    /**
     * Each direct child is one reward, picked by its tag name. A child with no injected class
     * is skipped.
     */
    public void addFrom(XmlReader.Element element) {
        int size = element.getChildCount();
        for (int i = 0; i < size; i++) {
            XmlReader.Element rewardElement = element.getChild(i);
            ARewardPayload payload = InjectablePayloadFactory.generateFor(rewardElement);
            if (payload != null) {
                rewards.add(payload);
            }
        }
    }

    /**
     * A single object is treated as one reward, and an array as one reward per entry, each looked
     * up by its "id".
     */
    public void addFrom (JsonValue element) {
        if (!element.isArray()) {
            ARewardPayload payload = InjectablePayloadFactory.generateFor(element);
            rewards.add(payload);
        } else {
            for (JsonValue value : element) {
                ARewardPayload payload = InjectablePayloadFactory.generateFor(value);
                rewards.add(payload);
            }
        }
    }

    /**
     * The JSON value must be a string holding XML; unlike addFrom, this clears the existing
     * rewards first, so it replaces them rather than appending.
     */
    public void initFromJson(JsonValue value) {
        String xml = value.asString();

        XmlReader.Element element = MiscUtils.xmlReader.parse(xml);

        rewards.clear();

        addFrom(element);

    }

    /**
     * Only this setter also keeps the value on the container, which lets makeSimilar and the copy
     * constructor carry it over.
     */
    public void setSourceActor(Actor sourceActor) {
        this.sourceActor = sourceActor;
        for(ARewardPayload payload : rewards) {
            payload.setSourceActor(sourceActor);
        }
    }

    public void setOriginType(String originType) {
        for(ARewardPayload payload : rewards) {
            payload.setOriginType(originType);
        }
    }

    public void setOrigin(String origin) {
        for(ARewardPayload payload : rewards) {
            payload.setOrigin(origin);
        }
    }

    public void setContext(String context) {
        for(ARewardPayload payload : rewards) {
            payload.setContext(context);
        }
    }

    public void setLteEventData(String eventId, String eventName,String bucketId) {
        for(ARewardPayload payload : rewards) {
            payload.setLteEventId(eventId);
            payload.setLteEventName(eventName);
            payload.setBucketId(bucketId);
        }
    }

    /**
     * Reads only the first reward, so differing origins across rewards are not reflected; an empty
     * payload gives "unknown".
     */
    public String getOrigin() {
        if(rewards.size > 0) {
            return rewards.first().origin;
        }
        return "unknown";
    }

    public String getOriginType() {
        if(rewards.size > 0) {
            return rewards.first().originType;
        }
        return "unknown";
    }

    /**
     * Copies the source actor and restore but not silent or any rewards, giving an empty payload
     * tied to the same actor.
     */
    public RewardPayload makeSimilar () {
        RewardPayload payload = new RewardPayload();
        payload.sourceActor = sourceActor;
        payload.restore = restore;
        return payload;
    }

    public void appendPayloadChildrenXml(StringBuilder sb) {
        if (sb == null) {
            return;
        }
        for (ARewardPayload reward : rewards) {
            if (reward == null) {
                continue;
            }
            reward.appendPayloadXml(sb);
        }
    }
}
