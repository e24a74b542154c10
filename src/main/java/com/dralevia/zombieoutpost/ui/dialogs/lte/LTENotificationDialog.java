/*
 * Dialog that invites the player to turn on notifications for upcoming events. It shows a wrapped,
 * centered message and a single button; pressing the button asks the platform for notification
 * permission, marks in the save data that the request was made, and closes the dialog. The title
 * bar uses white text on a blue-gray background with rounded top corners.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class LTENotificationDialog extends ADialog {
    public LTENotificationDialog() {
    }

    @Override
    protected void constructContent(Table mainTable) {
        ILabel detailsLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.BLACK_COFFEE.getColor(), I18NKeys.NEXT_EVENT_COMING.getKey());
        // Alignment value 1 is libGDX's Align.center; wrapping works with the 900-wide cell set
        // below.
        detailsLabel.setAlignment(1);
        detailsLabel.setWrap(true);


        JuicyTextButton notifyMeButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_50_20, GameFont.BOLD_36, I18NKeys.NOTIFY_ME.getKey());
        notifyMeButton.setEnabledLabelColor(ColorLibrary.WHITE.getColor());
        notifyMeButton.setOnClick(() -> {
            API.get(PlatformUtils.class).PushNotificationHandler().askForNotificationPermission();
            // The flag is set right after the request, whatever the player answers.
            API.get(ASaveData.class).get().permissionRequested = true;
            this.hide();
        });

        mainTable.pad(100, 131, 71, 131).defaults().space(45).expand();
        mainTable.add(detailsLabel).width(900);
        mainTable.row();
        mainTable.add(notifyMeButton).size(550, 171);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DONT_MISS_EVENTS.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected void constructTitleSegment(Table titleTable) {
        // The base title layout is kept and only its background is replaced.
        super.constructTitleSegment(titleTable);

        titleTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.BLUE_GRAY.getColor()));
    }
}
