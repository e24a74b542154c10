/*
 * Receives a model each time MVPBus reports a changed fingerprint for it.
 */
package com.dralevia.engine.mvp;

public interface MVPPresenter<M> {
    void apply(M model);
}
