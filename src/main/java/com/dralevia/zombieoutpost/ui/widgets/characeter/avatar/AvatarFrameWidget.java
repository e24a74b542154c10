/*
 * Avatar with a frame laid over it that fills the widget, padded by minus a fifth of the avatar's
 * width so the frame reaches past its edges.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.scenes.scene2d.ui.Value;

public class AvatarFrameWidget extends AvatarWidget {

    private final FrameWidget frameWidget;

    public AvatarFrameWidget() {
        frameWidget = new FrameWidget();
        frameWidget.setFillParent(true);
        frameWidget.pad(Value.percentWidth(-0.2f, this));
        addActor(frameWidget);
    }

    public void setFrame(String frame) {
        frameWidget.setData(frame);
    }

}
