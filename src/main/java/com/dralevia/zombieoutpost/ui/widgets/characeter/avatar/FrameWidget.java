/*
 * Shows one frame's icon, scaled to fit, looked up by name in GameData's frame map, falling back
 * to basic_frame for an invalid name.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.zombieoutpost.data.FrameData;
import com.dralevia.zombieoutpost.data.game.GameData;

public class FrameWidget extends Table {
    private String name;

    @Override
    public String getName() {
        return name;
    }

    private final Image frameImage = new Image();

    public FrameWidget() {

        frameImage.setScaling(Scaling.fit);
        add(frameImage).grow();

    }

    /**
     * An invalid name recurses with basic_frame, which also overwrites name; e.g. setData with an
     * unknown name ends with getName returning basic_frame and its icon shown.
     */
    public void setData(String frameName) {
        name = frameName;
        boolean unknownFrameName = GameData.isFrameInvalid(frameName);
        if (unknownFrameName) {
            setEmpty();
            return;
        }
        FrameData frameData = GameData.get().getFrameMap().get(frameName);
        frameImage.setDrawable(frameData.getIcon());
    }

    private void setEmpty() {
        setData("basic_frame");
    }
}
