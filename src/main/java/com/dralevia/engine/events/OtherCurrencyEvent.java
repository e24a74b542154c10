/*
 * Describes a currency transaction as a sink or a source and fires it through EventModule. Every
 * overload converts its arguments and funnels into fire. fire fills in defaults, sets this
 * instance's fields and context, then passes this same object to fireEvent, so the caller supplies
 * the instance instead of taking one from the pool. Sink and source differ only in the transType
 * string. Unused fields are set to empty strings, and context defaults to "main".
 */
package com.dralevia.engine.events;

import com.dralevia.engine.api.API;

public class OtherCurrencyEvent extends Event {

    @TrackingField(fieldName = "value")
    protected String count;
    protected String balance;
    @TrackingField(fieldName = "trans_type")
    protected String transType;
    @TrackingField(fieldName = "origin")
    protected String origin;
    @TrackingField(fieldName = "origin_type")
    protected String originType;
    @TrackingField(fieldName = "bucket_id")
    protected String bucketId;
    @TrackingField(fieldName = "lte_id")
    protected String lteId;
    @TrackingField(fieldName = "lte_name")
    protected String lteName;

    /**
     * The int overloads only turn count and balance into strings; e.g. fireSink("shop", 5, 20)
     * ends as fire("sink", "shop", "", "5", "main", "", "", "", "20").
     */
    public void fireSink(String origin, int count, int balance) {
        fireSink(origin, String.valueOf(count), String.valueOf(balance));
    }

    public void fireSink(String origin, int count, String context, int balance) {
        fireSink(origin, String.valueOf(count), context, String.valueOf(balance));
    }

    public void fireSink(String origin, int count, String context, String lteId, String lteName, String bucketId, int balance) {
        fireSink(origin, String.valueOf(count), context, lteId, lteName, bucketId, String.valueOf(balance));
    }

    public void fireSource(String origin, String originType, int count, int balance) {
        fireSource(origin, originType, String.valueOf(count), String.valueOf(balance));
    }

    public void fireSource(String origin, String originType, int count, int balance, RushLteEventParams rushLteEventParams) {
        fireSource(origin, originType, String.valueOf(count), String.valueOf(balance), rushLteEventParams);
    }

    public void fireSink(String origin, String count, String balance) {
        fire("sink", origin, "", count, "main", "", "", "", balance);
    }

    /**
     * Unlike the other sinks, balance is sent as the empty string, and the caller sets both
     * originType and context.
     */
    public void fireSinkWithOrigin(String origin, String originType, String count, String context) {
        fire("sink", origin, originType, count, context, "", "", "", "");
    }

    public void fireSink(String origin, String count, String context, String balance) {
        fire("sink", origin, "", count, context, "", "", "", balance);
    }

    public void fireSink(String origin, String count, String context, String lteId, String lteName, String bucketId, String balance) {
        fire("sink", origin, "", count, context, lteId, lteName, bucketId, balance);
    }

    public void fireSource(String origin, String originType, String count, String balance) {
        fire("source", origin, originType, count, "main", "", "", "", balance);
    }

    public void fireSource(String origin,  String originType, String count, String balance, RushLteEventParams rushLteEventParams) {
        // A null params object drops the LTE data and reports context "main", the same as the
        // four-argument source.
        if (rushLteEventParams == null) {
            fireSource(origin, originType, count, balance);
        } else {
            fire("source", origin, originType, count, rushLteEventParams.getContext(), rushLteEventParams.getLteId(), rushLteEventParams.getLteName(), rushLteEventParams.getBucketId(), balance);
        }
    }

    /**
     * Every field is overwritten on each call, so reusing an instance carries no values over from
     * an earlier transaction; context is set first through the inherited setContext.
     */
    public void fire(String transType, String origin, String originType, String count, String context, String lteId, String lteName, String bucketId, String balance) {
        setContext(context);
        this.origin = origin;
        this.originType = originType;
        this.count = count;
        this.balance = balance;
        this.transType = transType;
        this.bucketId = bucketId;
        this.lteId = lteId;
        this.lteName = lteName;

        EventModule eventModule = API.get(EventModule.class);
        eventModule.fireEvent(this);
    }

    /**
     * Same as fireSinkWithOrigin, but with context fixed to "main".
     */
    public void fireSinkWithoutBalance(String origin, String originType, String count) {
        fire("sink", origin, originType, count, "main", "", "", "", "");
    }
}
