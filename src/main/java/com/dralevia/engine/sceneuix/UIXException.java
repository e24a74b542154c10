/*
 * Checked exception raised while building UIX layouts from XML, with an optional cause.
 */
package com.dralevia.engine.sceneuix;

public class UIXException extends Exception {

    public UIXException(String message) {
        super(message);
    }

    public UIXException(String message, Throwable cause) {
        super(message, cause);
    }
}
