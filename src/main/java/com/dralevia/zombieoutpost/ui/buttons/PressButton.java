/*
 * An image button that scales its image to 90% on touch down and back to full size on touch up,
 * each over 0.1 s. It has an optional background and a notification badge placed at the top-left
 * or top-right corner.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.AnimatedTable;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class PressButton extends AnimatedTable implements INotificationContainer {

    private final Image image;
    private boolean notificationOnLeft = true;

    public PressButton (Drawable background, Drawable skin) {
        // With a background, the image is padded 35 on every side. Without one, the image fills
        // the table.
        float pad = 0;
        if(background != null) {
            setBackground(background);
            pad = 35;
        }

        image = new Image(skin);
        image.setScaling(Scaling.fit);
        add(image).pad(pad).grow();
    }

    public void setNotificationOnLeft(boolean notificationOnLeft) {
        this.notificationOnLeft = notificationOnLeft;
    }

    @Override protected Action getTouchDownAction () {
        return Actions.scaleTo(0.9f, 0.9f, 0.1f);
    }

    @Override protected Action getTouchUpAction () {
        return Actions.scaleTo(1, 1, 0.1f);
    }

    @Override protected Actor getAnimatedActor () {
        // A centred origin makes the press scale shrink the image around its middle rather than
        // its corner.
        image.setOrigin(Align.center);
        return image;
    }

    @Override
    public void addNotificationWidget (NotificationWidget widget) {
        // The badge is added as a free actor. Its position uses this table's size at the moment of
        // the call and is not updated by later layout.
        addActor(widget);

        if(notificationOnLeft) {
            // On the left, the badge centre lands 30 left of the left edge and 30 below the top.
            // On the right, the centre sits 10 inside the top-right corner.
            widget.setPosition(-widget.getWidth() / 2 - 30, getHeight() - widget.getHeight() / 2 - 30);
        } else {
            widget.setPosition(getWidth() - widget.getWidth() / 2 - 10, getHeight() - widget.getHeight() / 2 - 10);
        }
    }
}
