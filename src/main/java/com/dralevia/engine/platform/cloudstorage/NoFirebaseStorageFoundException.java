/*
 * Checked exception carrying only a message about missing Firebase storage.
 */
package com.dralevia.engine.platform.cloudstorage;

public class NoFirebaseStorageFoundException extends Exception {
    public NoFirebaseStorageFoundException (String message) {
        super(message);
    }
}
