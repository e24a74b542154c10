/*
 * A pressable tab showing its data's key as a centred, wrapping label, with selected and
 * deselected states. select and deselect change the label colour, and every state change ends in
 * updateBackground, which picks the background drawable and side padding from the selected flag,
 * the arrow alignment set by the container, and the Style. A new tab starts out deselected.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;

public class JuicyTextTabWidget<T extends JuicyTextTabsContainer.JuicyTextTabData> extends PressableTable {

    private static final Color SELECTED_TEXT_COLOR = Color.WHITE;
    private static final Color DESELECTED_TEXT_COLOR = Color.valueOf("#d0c4bc");

    protected final T data;
    protected final ILabel nameLabel;

    private JuicyTextTabsContainer.Style style = JuicyTextTabsContainer.Style.DEFAULT;

    private boolean selected;
    private int arrowAlignment;

    public boolean isSelected() {
        return selected;
    }

    public T getData() {
        return data;
    }

    public JuicyTextTabWidget(T data) {
        this.data = data;

        nameLabel = Labels.make(GameFont.STROKED_24, SELECTED_TEXT_COLOR, data.getKey());
        nameLabel.setAlignment(Align.center);
        nameLabel.setWrap(true);

        add(nameLabel).grow().padBottom(10f).padLeft(40).padRight(40);

        // Starting deselected gives the tab its disabled background and muted colour before any
        // container selects it.
        deselect(false);
    }

    public void setStyle(JuicyTextTabsContainer.Style style) {
        // A null style falls back to the default, so updateBackground always has paths to read.
        this.style = style == null ? JuicyTextTabsContainer.Style.DEFAULT : style;
        updateBackground();
    }

    public void select(boolean animated) {
        selected = true;
        nameLabel.setColor(SELECTED_TEXT_COLOR);
        updateBackground();

        // Drops any fade still running; when animated, alpha is set to 0 and faded back in over
        // 0.2 s.
        nameLabel.clearActions();
        if (animated) {
            nameLabel.getColor().a = 0f;
            nameLabel.addAction(CustomActions.fadeIn(0.2f));
        }
    }

    public void deselect(boolean animated) {
        selected = false;
        nameLabel.clearActions();
        // The alpha action returns the label to full opacity on the next act, undoing a fade that
        // select started.
        nameLabel.addAction(Actions.alpha(1f));
        nameLabel.setColor(DESELECTED_TEXT_COLOR);
        updateBackground();
    }

    public void setArrowAlignment(int arrowAlignment) {
        this.arrowAlignment = arrowAlignment;
        updateBackground();
    }

    private void updateBackground() {
        // Deselected tabs have no side padding and use the style's disabled background;
        // arrowAlignment is ignored until selection.
        if (!selected) {
            padLeft(0f).padRight(0f);
            setBackground(Resources.getDrawable(style.getDisabledTabBackgroundPath()));
            return;
        }

        // The right-arrow background gets the wider padding (60) on the right, while left and
        // center put it on the left.
        if (arrowAlignment == Align.right) {
            padLeft(45f).padRight(60f);
            setBackground(Resources.getDrawable("ui-juicy-tab-enabled-right"));
        } else if (arrowAlignment == Align.left) {
            padLeft(60f).padRight(45f);
            setBackground(Resources.getDrawable("ui-juicy-tab-enabled-left"));
        } else {
            padLeft(60f).padRight(45f);
            setBackground(Resources.getDrawable("ui-juicy-tab-enabled-center"));
        }
    }
}
