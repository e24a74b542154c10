/*
 * Perk row whose button is a RescueButton showing an icon and a label. Enabling highlights the row
 * background with HIGHLIGHTED_COLOR and restores the button's colours. Disabling drops the
 * highlight, turns the label grey and turns the icon red. The notification shows only when the row
 * is enabled and the caller asks for it.
 */
package com.dralevia.zombieoutpost.ui.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.JuicyOffsetButton;

public class RescuePerkUnlockWidget extends APerkUnlockWidget {

    public final static Color HIGHLIGHTED_COLOR = Color.valueOf("#f7a82f");

    /**
     * When set, it takes precedence over the base enabled or locked background.
     */
    private boolean highlighted;
    private final RescueButton rescueButton = new RescueButton();

    public RescueButton getRescueButton() {
        return rescueButton;
    }

    public RescuePerkUnlockWidget() {
        rescueButton.addNotificationWidget();
        buttonContainer.setActor(rescueButton);
    }

    private void setHighlighted(boolean state) {
        highlighted = state;
        reevaluateBackground();
    }

    @Override
    protected void reevaluateBackground() {
        if (highlighted) {
            setBackground(DEFAULT_BACKGROUND.getDrawable(HIGHLIGHTED_COLOR));
        } else {
            super.reevaluateBackground();
        }
    }

    @Override
    protected void setEnabledView() {
        super.setEnabledView();
        rescueButton.setVisuallyEnabled(true);
        rescueButton.getNotificationWidget().setVisible(true);
        // Must come after super.setEnabledView, whose reevaluateBackground still saw the old flag;
        // this second call applies the new one.
        setHighlighted(true);
    }

    @Override
    protected void setDisabledView() {
        super.setDisabledView();
        rescueButton.setVisuallyEnabled(false);
        rescueButton.getNotificationWidget().setVisible(false);
        setHighlighted(false);
    }

    public void showNotification(boolean visible) {
        // Checks the logical enabled flag, so a disabled row always hides the notification
        // whatever is passed.
        if (enabled && visible) {
            rescueButton.showNotification();
        } else {
            rescueButton.hideNotification();
        }
    }

    @Override
    public void setOnClick(Runnable runnable) {
        rescueButton.setOnClick(runnable);
    }

    public static class RescueButton extends JuicyOffsetButton {

        Image rescueIcon;
        ILabel rescueLabel;

        /**
         * build calls buildInner, which assigns the icon and label; they have no initializers, so
         * the assignments survive.
         */
        RescueButton() {
            build(OffsetButton.Style.GREEN_JUICY_50_20);
        }

        @Override
        protected void buildInner(Table inner) {
            super.buildInner(inner);

            rescueIcon = new Image(Resources.getDrawable("ui-rescue-icon"), Scaling.fit);
            rescueLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.RESCUE.getKey());
            rescueLabel.setEllipsis(true);
            inner.padLeft(10).padRight(10);
            // The icon is pushed right and the label left, which centres the pair in the button,
            // with the icon fixed at 85 and the padding at 10 on each side.
            inner.add(rescueIcon).expand().right().size(85);
            inner.add(rescueLabel).spaceLeft(10).expand().left();
        }

        @Override
        public void visuallyDisable() {
            super.visuallyDisable();
            // Relies on buildInner having created the label and the icon during construction.
            rescueLabel.setColor(ColorLibrary.OLD_SILVER.getColor());
            rescueIcon.setColor(Color.RED);
        }

        @Override
        public void visuallyEnable() {
            super.visuallyEnable();
            rescueLabel.setColor(ColorLibrary.WHITE.getColor());
            rescueIcon.setColor(Color.WHITE);
        }
    }
}
