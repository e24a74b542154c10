/*
 * Interface pairing a cancelled-state query with murder(), whose effect implementors define.
 */
package com.dralevia.engine.events;

public interface Cancellable {
    boolean isCancelled();
    void murder();
}
