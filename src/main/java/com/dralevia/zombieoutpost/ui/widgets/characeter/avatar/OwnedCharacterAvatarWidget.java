/*
 * Adds a check-mark badge at the top-right corner of a selectable avatar. The badge shows only in
 * the chosen state and hides in the selected and normal states, while the parent class still sets
 * the glow for each state.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.resources.Resources;

public class OwnedCharacterAvatarWidget extends SelectableCharacterAvatarWidget {

    private final Table checkMarkOverlay;

    public OwnedCharacterAvatarWidget () {
        Image checkMark = new Image(Resources.getDrawable("ui/icons/quests/ui-quest-collect-icon"));
        checkMarkOverlay = new Table();
        // Filling the parent lets the badge be placed against the avatar's own corner; added with
        // addActor rather than add, it takes no space in the table layout.
        checkMarkOverlay.setFillParent(true);
        // Expand with top and right pushes the 100-unit badge into the corner, and the -15 padding
        // lets it stick out past the edge.
        checkMarkOverlay.add(checkMark).size(100).expand().top().right().padTop(-15f).padRight(-15f);
        checkMarkOverlay.setVisible(false);

        addActor(checkMarkOverlay);
    }

    @Override
    public void setChosenView () {
        super.setChosenView();
        checkMarkOverlay.setVisible(true);
    }

    @Override
    public void setSelectedView () {
        super.setSelectedView();
        checkMarkOverlay.setVisible(false);
    }


    @Override
    public void setNormalView () {
        super.setNormalView();
        checkMarkOverlay.setVisible(false);

    }
}
