/*
 * A dialog with one button for each zone key, stacked vertically, in which at most one button is
 * highlighted at a time. Clicking a button restyles it blue and returns the previously highlighted
 * one to the white-gray style. Clicking the highlighted button again does nothing. The only
 * selection state is currentSelectedButton. Nothing is selected when the dialog opens.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class SwitchZoneDialog extends ADialog {

    /**
     * Each entry is both a button's label and its key in zonesButtonsMap, listed top to bottom in
     * this order.
     */
    public static final String[] zonesKeys = {
            "English", "French", "Deutsch", "Armenian"
    };

    private ObjectMap<String, TextOffsetButton> zonesButtonsMap;
    /**
     * Null until the first click, then the single highlighted button.
     */
    private TextOffsetButton currentSelectedButton;

    public SwitchZoneDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table content) {
        content.pad(48 ,167,128,167);
        content.defaults().space(44).height(205).width(800);

        zonesButtonsMap = new ObjectMap<>();
        for (String zoneName : zonesKeys) {
            TextOffsetButton button = new TextOffsetButton(OffsetButton.Style.WHITE_GRAY_35_25_8_30, GameFont.BOLD_36, zoneName);
            // This matches the label color that deselectButton restores.
            button.setEnabledLabelColor(Color.valueOf("49403D"));
            button.setOnClick(() -> {
                // A repeat click on the selected button is ignored, so its style isn't reset.
                if (currentSelectedButton == button) {
                    return;
                }

                if (currentSelectedButton != null) {
                    deselectButton(currentSelectedButton);
                }

                selectButton(button);
            });
            zonesButtonsMap.put(zoneName, button);
            content.add(button).row();
        }
    }

    private void selectButton(TextOffsetButton button) {
        currentSelectedButton = button;
        button.setStyle(OffsetButton.Style.BLUE_PASTEL_35_25_8_30);
        button.getLabel().setColor(Color.valueOf("#2771AB"));
    }

    private void deselectButton(TextOffsetButton button) {
        // Cleared here, then set again by selectButton during a switch.
        currentSelectedButton = null;
        button.setStyle(OffsetButton.Style.WHITE_GRAY_35_25_8_30);
        button.getLabel().setColor(Color.valueOf("#49403D"));
    }

    @Override
    public String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.SWITCH_ZONE.getKey());
    }

    @Override
    public void show() {
        super.show();
    }
}
