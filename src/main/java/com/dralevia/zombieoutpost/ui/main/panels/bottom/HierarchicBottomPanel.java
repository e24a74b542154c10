/*
 * Bottom panel 340 units tall above the safe inset, with a fixed back button at the top left drawn
 * over a container whose single child is swapped through setContent. Both are built in
 * constructContent, which ABottomPanel's constructor calls, so subclass constructors can already
 * use setOnBack and setContent.
 */
package com.dralevia.zombieoutpost.ui.main.panels.bottom;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class HierarchicBottomPanel extends ABottomPanel {

    public static final int BACK_BUTTON_CONTENT_WIDTH = 143;

    protected OffsetButton backButton;
    protected Container<Actor> backButtonContainer;
    protected Container<Actor> buttonsContainer;

    public OffsetButton getBackButton() {
        return backButton;
    }

    @Override
    protected void constructContent(Table content) {
        backButton = new OffsetButton(OffsetButton.Style.BACK_BUTTON);

        backButtonContainer = new Container<>();
        backButtonContainer.fill();
        backButtonContainer.setActor(backButton);

        Table backButtonLayer = new Table();
        backButtonLayer.setFillParent(true);
        backButtonLayer
                .add(backButtonContainer)
                .size(96, 162)
                .padLeft(47)
                .padTop(44)
                .expand()
                .top()
                .left();

        buttonsContainer = new Container<>();
        buttonsContainer.setFillParent(true);
        buttonsContainer.fill();

        // The buttons container fills the content cell, and the back button layer is added
        // afterwards as a plain child, so it draws above whatever table setContent places in the
        // container.
        content.add(buttonsContainer)
                .grow();

        content.addActor(backButtonLayer);
    }

    @Override
    public float getPrefHeight() {
        return bottomSafeInset + 340;
    }

    public void setOnBack(Runnable runnable) {
        backButton.setOnClick(runnable);
    }

    /**
     * A Container holds one actor, so this replaces the previous table.
     */
    public void setContent(Table content) {
        buttonsContainer.setActor(content);
    }

}
