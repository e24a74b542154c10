/*
 * Base for pooled inbox claim handlers: apply takes an item's data, claim receives the claim
 * button, and free hands the instance back to the provider.
 */
package com.dralevia.zombieoutpost.ui.utils.inbox;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.inbox.InboxItemDataModel;

public abstract class InboxClaimSource {
    public abstract void apply(InboxItemDataModel model);

    public abstract void claim(Actor claimButton);

    public void free() {
        InboxClaimSourceProvider.free(this);
    }

    public abstract String type();
}
