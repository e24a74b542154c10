/*
 * Abstract base for pink-bordered dialogs whose title band shows a row of five pattern images with
 * the title label laid over it. The constructor sets the title wrap width and the border.
 * constructTitleSegment then builds the label, the band background, the pattern row and an overlay
 * container.
 */
package com.dralevia.zombieoutpost.ui.dialogs.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public abstract class APiggyBankDialog extends ADialog {


    public APiggyBankDialog() {
        wrapTitle(900);
        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#f660a5")));
    }

    @Override
    protected void constructTitleSegment(Table table) {
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setText(getDialogTitle());

        table.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#f861a6")));

        Table patternTable = new Table();
        patternTable.padTop(4).padRight(20);

        for (int i = 0; i < 5; i++) {
            patternTable.add(new Image(Resources.getDrawable("ui-piggy-pattern"), Scaling.fit)).growY();
        }

        Table titleContainer = new Table();
        // Filling the parent and joining through addActor rather than a cell lets the title sit
        // centred over the pattern row instead of taking its own place in the layout.
        titleContainer.setFillParent(true);

        this.titleLabelCell = titleContainer.add(titleLabel).expand();

        table.add(patternTable).grow().height(192);
        table.addActor(titleContainer);
    }
}
