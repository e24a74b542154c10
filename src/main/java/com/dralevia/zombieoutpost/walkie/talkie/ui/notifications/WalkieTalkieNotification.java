/*
 * Base type for pooled walkie-talkie notifications: subclasses supply a header widget, target
 * queue and display time, and they may veto display or react to being shown and hidden.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.notifications;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

public abstract class WalkieTalkieNotification implements Pool.Poolable {

    public abstract Actor obtainHeaderWidget();
    public abstract WalkieTalkieNotificationContext getTargetContext();

    public boolean shouldShowNow() { return true; }

    public void onShow() {}
    public void onHide() {}

    @Override
    public void reset() {}

    public abstract float getDuration();
}
