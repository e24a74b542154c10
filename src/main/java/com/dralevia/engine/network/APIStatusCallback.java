/*
 * Fixes the callback type to StatusDataModel, whose model arrives with its success flag set.
 */
package com.dralevia.engine.network;

public abstract class APIStatusCallback implements APICallback<StatusDataModel> {

}
