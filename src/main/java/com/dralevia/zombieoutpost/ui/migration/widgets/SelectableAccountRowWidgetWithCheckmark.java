/*
 * Shows a selectable account card with a checkmark badge in its top-right corner; selection
 * changes only when callers use setSelected and setDeselected. The inner
 * SelectableAccountRowWidget and the checkmark have touch disabled, so the inner toggle listener
 * never fires. An empty fill-parent PressableTable on top receives presses and runs the setOnClick
 * runnable instead. The id row's copy button is removed, so this variant offers no copying.
 */
package com.dralevia.zombieoutpost.ui.migration.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.migration.AccountDomainModel;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class SelectableAccountRowWidgetWithCheckmark extends Table {


    private final StatefulCheckmark checkMark;
    private final SelectableAccountRowWidget selectableAccountRowWidget;
    private final PressableTable clickWrapper;


    public SelectableAccountRowWidgetWithCheckmark() {
        checkMark = new StatefulCheckmark();

        Table layer = new Table();
        layer.setFillParent(true);

        // The badge is 115 square, and pad(-15) makes it overhang the card's top-right corner by
        // 15.
        layer.add(checkMark).expand().size(115).top().right().pad(-15);

        selectableAccountRowWidget = new SelectableAccountRowWidget();
        // Added after the card's cell, so the badge layer draws above the whole card.
        selectableAccountRowWidget.addActor(layer);

        selectableAccountRowWidget.getAccountRowWidget().getAccountIdRow().removeCopyButton();

        add(selectableAccountRowWidget).grow();

        // Disabling touch also blocks the children, so neither the toggle listener nor the inner
        // card's click handler receives input.
        selectableAccountRowWidget.setTouchable(Touchable.disabled);
        checkMark.setTouchable(Touchable.disabled);

        clickWrapper = new PressableTable();
        clickWrapper.setFillParent(true);
        // Added last, so it is the first child hit-tested and takes every press on the widget.
        addActor(clickWrapper);

        setDeselected();
    }

    public void setSelected() {
        selectableAccountRowWidget.setSelected();
        checkMark.setSelected();
    }

    public void setDeselected() {
        selectableAccountRowWidget.setDeselected();
        checkMark.setDeselected();
    }

    public void setData(AccountDomainModel accountDomainModel) {
        selectableAccountRowWidget.setData(accountDomainModel);
    }

    public void setOnClick(Runnable runnable) {
        clickWrapper.setOnClick(runnable);
    }


    /**
     * A white rounded badge whose border tint and image swap between selected and blank drawables.
     */
    public static class StatefulCheckmark extends BorderedTable {

        private final Image checkmarkImage;

        public StatefulCheckmark() {


            Color tintColor = ColorLibrary.WHITE.getColor();

            setBackground(Squircle.SQUIRCLE_40.getDrawable(tintColor));

            checkmarkImage = new Image();
            checkmarkImage.setScaling(Scaling.fit);

            add(checkmarkImage).size(80, 80);

            setDeselected();
        }

        public void setSelected() {
            setBorderDrawable(Squircle.SQUIRCLE_40_BORDER.getDrawable(Color.valueOf("#8ceb2f")));
            checkmarkImage.setDrawable(Resources.getDrawable("ui-migration-account-checkmark"));
        }

        public void setDeselected() {
            setBorderDrawable(Squircle.SQUIRCLE_40_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
            checkmarkImage.setDrawable(Resources.getDrawable("ui-migration-account-checkmark-blank"));
        }
    }


}
