/*
 * Purchase tracking event holding origin, USD value, sku and email, each under the field name
 * shown. It has setters only and no getters or static fire helper of its own.
 */
package com.dralevia.engine.events.list;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.TrackingEvent;
import com.dralevia.engine.events.TrackingField;

@TrackingEvent(eventName = "purchase")
public class IAPPurchaseEvent extends Event {

    @TrackingField(fieldName = "origin")
    private String origin;

    @TrackingField(fieldName = "value_usd")
    private float valueUsd;

    @TrackingField(fieldName = "sku")
    private String sku;

    @TrackingField(fieldName = "email")
    private String email;


    /**
     * The parameter is called totalPrice, but whatever it holds is stored unchanged in valueUsd.
     */
    public void setValueUsd(float totalPrice) {
        this.valueUsd = totalPrice;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
