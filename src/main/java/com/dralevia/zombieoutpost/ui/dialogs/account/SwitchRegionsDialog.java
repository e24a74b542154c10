/*
 * Shows one button per entry in regionKeys and keeps at most one of them highlighted as the
 * selected region. Clicking a button restyles the previous selection back to the plain style, if
 * there is one, and highlights the clicked button; clicking the highlighted button again does
 * nothing. The choice lives in currentSelectedButton, and regionsButtonsMap holds each button
 * under its region key.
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

public class SwitchRegionsDialog extends ADialog {
    /**
     * Array order gives the top-to-bottom button order; each string is both button text and map
     * key.
     */
    public static final String[] regionKeys = {"Armenia", "Europe", "Asia"};

    private ObjectMap<String, TextOffsetButton> regionsButtonsMap;
    private TextOffsetButton currentSelectedButton;

    public SwitchRegionsDialog() {
        initDialogBorder();

    }

    /**
     * Clears the reference first; on a switch, selectButton sets it again right after.
     */
    private void deselectButton(TextOffsetButton button) {
        currentSelectedButton = null;
        button.setStyle(OffsetButton.Style.WHITE_GRAY_35_25_8_30);
        button.getLabel().setColor(Color.valueOf("#49403D"));
    }

    private void selectButton(TextOffsetButton button) {
        currentSelectedButton = button;
        button.setStyle(OffsetButton.Style.BLUE_PASTEL_35_25_8_30);
        button.getLabel().setColor(Color.valueOf("#2771AB"));
    }

    @Override
    protected void constructContent(Table table) {
        table.pad(48, 167, 128, 167);
        // These defaults apply to every button cell added in the loop below.
        table.defaults().space(44).height(205).width(800);

        regionsButtonsMap = new ObjectMap<>();

        for(String key : regionKeys) {
            TextOffsetButton regionButton = new TextOffsetButton(OffsetButton.Style.WHITE_GRAY_35_25_8_30, GameFont.BOLD_36, key);
            regionButton.setEnabledLabelColor(Color.valueOf("49403D"));
            regionButton.setOnClick(() -> {
                // Early return keeps a re-click from restyling the button already selected.
                if(currentSelectedButton == regionButton) {
                    return;
                }

                if(currentSelectedButton != null) {
                    deselectButton(currentSelectedButton);
                }

                selectButton(regionButton);
            });

            // Keys are unique here, so each region maps to exactly one button.
            regionsButtonsMap.put(key, regionButton);
            table.add(regionButton).row();
        }
    }

    @Override
    public String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.SWITCH_REGION.getKey());
    }

    @Override
    public void show() {
        // Only delegates, so the highlighted button from an earlier show stays selected.
        super.show();
    }
}
