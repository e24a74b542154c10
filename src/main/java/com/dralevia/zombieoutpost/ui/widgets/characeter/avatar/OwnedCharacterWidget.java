/*
 * Extends the selectable character widget with a check-mark overlay. The overlay is shown only in
 * the chosen view and hidden in the selected and normal views. A static block registers a factory
 * for this class in the widget pool when the class loads.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;

public class OwnedCharacterWidget extends SelectableCharacterWidget {

    /**
     * Fill-parent table added as a child, so it covers the widget without affecting its layout.
     */
    private final Table checkMarkOverlay;

    static {
        Pooling.WIDGET_POOL.addPool(OwnedCharacterWidget::new, OwnedCharacterWidget.class);
    }

    public OwnedCharacterWidget() {
        Image checkMark = new Image(Resources.getDrawable("ui-quest-collect-icon"));

        checkMarkOverlay = new Table();
        checkMarkOverlay.setFillParent(true);
        // The negative top and right padding lets the mark overhang the top-right corner.
        checkMarkOverlay.add(checkMark)
            .size(100f)
            .expand()
            .top()
            .right()
            .padTop(-15f)
            .padRight(-15f);
        checkMarkOverlay.setVisible(false);

        addActor(checkMarkOverlay);

        setPadBottom(25f);

        // The character is raised first and the overlay after it, so the check mark draws above
        // the character.
        bringCharacterFront();
        checkMarkOverlay.toFront();
    }

    @Override
    public void setChosenView() {
        super.setChosenView();
        checkMarkOverlay.setVisible(true);
    }

    @Override
    public void setSelectedView() {
        super.setSelectedView();
        checkMarkOverlay.setVisible(false);
    }

    @Override
    public void setNormalView() {
        super.setNormalView();
        checkMarkOverlay.setVisible(false);

    }
}
