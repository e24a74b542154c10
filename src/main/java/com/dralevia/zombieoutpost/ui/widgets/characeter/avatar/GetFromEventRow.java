/*
 * Builds a one-row table with a wrapped event-exclusive label beside a how-to-get button. setData
 * only stores the event data, and the click handler reads it later, when the button is pressed. On
 * a click the data is handed to the how-to-get dialog before the dialog is shown, so setData must
 * be called before the player can press the button.
 */
package com.dralevia.zombieoutpost.ui.widgets.characeter.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFromEventRow extends Table {

    private static final Logger log = LoggerFactory.getLogger(GetFromEventRow.class);
    /**
     * Null until setData is called, and read by the click handler when the button is pressed.
     */
    private ItemOriginInfoDialogAttachmentManager.EventData data;

    public void setData(ItemOriginInfoDialogAttachmentManager.EventData data) {
        this.data = data;
    }

    public GetFromEventRow() {
        ILabel exclusiveEventLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#ffbb4b"), I18NKeys.EVENT_EXCLUSIVE.getKey());
        exclusiveEventLabel.setWrap(true);
        exclusiveEventLabel.setAlignment(Align.left);

        JuicyTextButton button = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.BOLD_32, I18NKeys.HOW_TO_GET.getKey());
        button.setEnabledLabelColor(Color.valueOf("#9e5f24"));
        button.setOnClick(() -> {
            // A click before setData only logs, so an empty dialog is never opened.
            if (data == null) {
                log.error("Failed to open HowToGetDialog because data was null");
                return;
            }

            HowToGetDialog dialog = DialogManager.get(HowToGetDialog.class);
            dialog.setData(data);
            dialog.show();
        });

        add(exclusiveEventLabel).width(420f);

        add(button).size(470f, 200f).spaceLeft(30f);
    }
}
