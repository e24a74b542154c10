/*
 * Shows an online indicator icon tinted white when the player is online and red otherwise.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;

public class OnlineWidget extends AOnlineStatusWidget {

    private final Image onlineIcon;

    public OnlineWidget() {
        onlineIcon = new Image(Resources.getDrawable("ui-toggle-green-button"), Scaling.fit);

        add(onlineIcon).grow();
        // Starts with the offline tint until applyOnlineStatus is called.
        applyActiveState(false);
    }

    @Override
    protected void applyOnlineStatus(boolean online, long deleteAtUtc) {
        applyActiveState(online);
    }

    private void applyActiveState(boolean active) {
        if (active) {
            // A white tint leaves the drawable's own colours unchanged.
            onlineIcon.setColor(Color.WHITE);
        } else {
            onlineIcon.setColor(Color.RED);
        }
    }
}
