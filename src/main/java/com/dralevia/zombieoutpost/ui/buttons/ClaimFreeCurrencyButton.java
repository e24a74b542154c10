/*
 * Builds a pastel-green offset button with a claim label above a "+amount" label, both in the same
 * dark green. A purple-priority notification widget is placed at the top right. Its visibility
 * follows the button's visual enable and disable calls.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class ClaimFreeCurrencyButton extends OffsetButton {

    private ILabel plusLabel;

    public ClaimFreeCurrencyButton() {
        build(Style.GREEN_PASTEL_35_25_8_30);
        setNotificationAlignment(Align.right|Align.topRight);

        addNotificationWidget(new NotificationWidget());
        notificationWidget.setPriority(INotificationProvider.Priority.PURPLE);
    }

    /**
     * plusLabel only exists once buildInner has run, which happens through build in the
     * constructor. For example, setClaimAmount(50) shows "+50".
     */
    public void setClaimAmount(int amount) {
        plusLabel.setText("+" + amount);
    }

    @Override
    protected void buildInner(Table buildTo) {
        // The parent's inner content goes first, and the two labels stack below it on separate
        // rows.
        super.buildInner(buildTo);

        ILabel claimLabel = Labels.make(GameFont.BOLD_24, I18NKeys.CLAIM_CAMEL.getKey());
        claimLabel.setColor(Color.valueOf("#3e523b"));
        plusLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#3e523b"));

        buildTo.add(claimLabel);
        buildTo.row();
        buildTo.add(plusLabel);
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        // Visibility is changed only when a notification widget has been added. This mirrors the
        // disable case below, where the badge is hidden along with the button.
        if (notificationWidget != null) {
            notificationWidget.setVisible(true);
        }
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        if (notificationWidget != null) {
            notificationWidget.setVisible(false);
        }
    }
}
