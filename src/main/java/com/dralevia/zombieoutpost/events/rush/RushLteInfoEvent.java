/*
 * Base for the rush events, holding bucket, LTE id and LTE name. Each field carries the tracking
 * and Appsflier annotations under the same key, and subclasses fill them through the setters
 * before firing.
 */
package com.dralevia.zombieoutpost.events.rush;

import com.dralevia.engine.events.AppsflierTrackingField;
import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingField;

public class RushLteInfoEvent extends Event {

    @TrackingField(fieldName = "bucket_id")
    @AppsflierTrackingField(fieldName = "bucket_id")
    private String bucketId;

    @TrackingField(fieldName = "lte_id")
    @AppsflierTrackingField(fieldName = "lte_id")
    private String lteId;

    @TrackingField(fieldName = "lte_name")
    @AppsflierTrackingField(fieldName = "lte_name")
    private String lteName;

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setLteId(String lteId) {
        this.lteId = lteId;
    }

    public void setLteName(String lteName) {
        this.lteName = lteName;
    }
}
