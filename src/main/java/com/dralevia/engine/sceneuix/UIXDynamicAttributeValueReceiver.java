/*
 * Receives a named attribute value from UIXScene.requestDynamicValue.
 */
package com.dralevia.engine.sceneuix;

public interface UIXDynamicAttributeValueReceiver {

    void setDynamicValue(String id, String value);
}
