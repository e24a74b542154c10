/*
 * Item entry type for AnalyticsPurchaseEvent's items array; declares no fields.
 */
package com.dralevia.engine.events.aq;

public class ItemObject {
}
