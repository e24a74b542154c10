/*
 * Base type for one inbox reward handler. apply takes the message data, claim acts with a source
 * actor and purchase flag, and type returns its registration key.
 */
package com.dralevia.engine.inbox;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class InboxClaimSource {
    public abstract void apply(InboxItemDataModel messageData);
    public abstract void claim(Actor sourceActor, boolean purchase);
    public abstract String type();
}
