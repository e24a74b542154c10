/*
 * A tab button that shows an icon and, only while selected, a label with the tab's name in a 350
 * wide cell. select and deselect swap between the active and passive icons from the data, fill or
 * empty the label cell, and reset padding and background through updateBackground, which also
 * reads the arrow alignment. A new tab starts deselected.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class JuicyTabWidget<T extends JuicyTabsContainer.JuicyTabData> extends PressableTable {

    protected final ILabel nameLabel;
    protected final T data;
    protected final Image icon;
    private final Cell<?> labelWrapperCell;

    private boolean selected;

    private int arrowAlignment;

    public JuicyTabWidget(T data){
        this.data = data;

        this.icon = new Image();
        icon.setScaling(Scaling.fillY);
        this.nameLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), data.getKey());
        nameLabel.setAlignment(Align.center);
        nameLabel.setWrap(true);

        add(icon).growY().pad(20f);
        // An empty cell held for the label, so select can put it in and deselect can take it out
        // without rebuilding the row.
        labelWrapperCell = add().expandY().padBottom(10f);

        deselect(false);
    }

    public T getData() {
        return data;
    }

    public void setLocked(boolean locked){
        if(locked) {
            // select and deselect set the icon themselves, so this lock icon lasts only until the
            // next of those calls; unlocking restores the icon that matches the current selection.
            icon.setDrawable(Resources.getDrawable("ui-bottom-panel-button-slot-locked-icon", Color.valueOf("#463224")));
        } else {
            if (isSelected()) {
                icon.setDrawable(data.getActiveIcon());
            } else {
                icon.setDrawable(data.getPassiveIcon());
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void select(boolean animate){
        this.selected = true;
        this.icon.setDrawable(data.getActiveIcon());
        this.labelWrapperCell.setActor(nameLabel);
        this.labelWrapperCell.width(350f);
        updateBackground();
        this.nameLabel.clearActions();
        // Without animation the label keeps its current alpha, which deselect leaves at 1.
        if(animate){
            this.nameLabel.getColor().a = 0f;
            this.nameLabel.addAction(CustomActions.fadeIn(0.2f));
        }
    }

    public void deselect(boolean animate){
        this.selected = false;
        this.icon.setDrawable(data.getPassiveIcon());
        this.nameLabel.clearActions();
        this.nameLabel.getColor().a = 1f;
        this.labelWrapperCell.setActor(null);
        this.labelWrapperCell.width(0f);
        updateBackground();
    }

    public void setArrowAlignment(int arrowAlignment) {
        this.arrowAlignment = arrowAlignment;
        updateBackground();
    }

    /**
     * A right arrow gets 45 left and 60 right padding; any other value, including the initial 0,
     * gets 60 left and 45 right with the left or center art. Deselected tabs drop their side
     * padding.
     */
    private void updateBackground() {
        if(!selected){
            padLeft(0).padRight(0);
            setBackground(Resources.getDrawable("ui-juicy-tab-disabled"));
        } else {
            if(arrowAlignment == Align.right){
                padLeft(45f).padRight(60f);
                setBackground(Resources.getDrawable("ui-juicy-tab-enabled-right"));
            } else if(arrowAlignment == Align.left) {
                padLeft(60f).padRight(45f);
                setBackground(Resources.getDrawable("ui-juicy-tab-enabled-left"));
            } else {
                padLeft(60f).padRight(45f);
                setBackground(Resources.getDrawable("ui-juicy-tab-enabled-center"));
            }
        }
    }
}
