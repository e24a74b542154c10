/*
 * Describes a Firebase purchase event covering transaction id, value, currency, tax, shipping, an
 * item list and a coupon. Each annotated field maps to the Firebase parameter named in its
 * annotation. The items field holds an array of ItemObject, which declares no fields of its own.
 */
package com.dralevia.engine.events.aq;

import com.dralevia.engine.events.Event;
import com.dralevia.engine.events.FirebaseEvent;
import com.dralevia.engine.events.FirebaseEventField;

@FirebaseEvent(eventName = "purchase")
public class AnalyticsPurchaseEvent extends Event {

    @FirebaseEventField(fieldName = "transaction_id")
    private String transactionID;

    @FirebaseEventField(fieldName = "value")
    private double value;

    @FirebaseEventField(fieldName = "currency")
    private String currency;

    @FirebaseEventField(fieldName = "tax")
    private double tax;

    @FirebaseEventField(fieldName = "shipping")
    private double shipping;

    @FirebaseEventField(fieldName = "items")
    private ItemObject[] items;

    @FirebaseEventField(fieldName = "coupon")
    private String coupon;


    private String itemId;
    private String endDate;
    private String affiliation;
}
