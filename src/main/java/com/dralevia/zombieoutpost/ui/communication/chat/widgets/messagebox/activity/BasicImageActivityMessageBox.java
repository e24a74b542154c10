/*
 * Layout shared by the icon-based activity boxes: a fit-scaled icon on the left, the text column
 * in the middle, and the date at the lower right, 100 units wide.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class BasicImageActivityMessageBox <T extends ActivityMessageDataModel>  extends ActivityMessageBox<T> {

    /**
     * Created in build; subclasses only set its drawable in their setData.
     */
    protected Image icon;
    @Override
    protected void build(BorderedTable bubble) {
        icon = new Image();
        icon.setScaling(Scaling.fit);

        // Icon is 180 units; fit scaling keeps the drawable's aspect ratio within that square.
        bubble.add(icon).size(180);
        bubble.add(userNameInfoWrapper).spaceLeft(15f).grow();
        bubble.add(sentDateLabel).expandY().right().bottom().width(100).padRight(25);
    }

}
