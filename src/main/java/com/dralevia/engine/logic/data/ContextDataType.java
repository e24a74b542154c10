/*
 * Kinds of context a rush context can carry; NONE means cleared.
 */
package com.dralevia.engine.logic.data;

public enum ContextDataType {
    PAYMENT, ADS, NONE
}
