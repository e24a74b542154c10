/*
 * Lays out a horizontally scrolling row of icon color swatches from the clan game data and
 * remembers which option is chosen. A click, the initial choice and setSelectedOptionId all go
 * through selectOption. selectOption resolves the request to one of the row's own options, stores
 * it and refreshes all checkmarks. It notifies the listener only for clicks.
 */
package com.dralevia.zombieoutpost.clans.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClanFlagIconColorOptionData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ClanFlagIconColorSelectionWidget extends Table {

    private final Array<ClanFlagIconColorOptionWidget> optionWidgets = new Array<>();
    /**
     * Null only while the row has no swatches.
     */
    private ClanFlagIconColorOptionData selectedOptionData;
    private ClanFlagIconColorSelectionListener clanFlagIconColorSelectionListener;

    public ClanFlagIconColorOptionData getSelectedOptionData() {
        return selectedOptionData;
    }

    public ClanFlagIconColorSelectionWidget() {
        final GameData gameData = GameData.get();
        // Missing clan game data leaves the table empty and the selection null.
        if (gameData.getClansGameData() == null) {
            return;
        }

        final WidgetsContainer widgetsContainer = WidgetsContainer.makeHorizontal();
        widgetsContainer
            .padRight(30)
            .defaults()
            .space(40)
            .size(106)
            .padBottom(20);

        final CustomScrollPane scrollPane = new CustomScrollPane(widgetsContainer);
        final Array<ClanFlagIconColorOptionData> flagIconColors = gameData.getClansGameData().getFlagIconColors();

        for (int i = 0; i < flagIconColors.size; i++) {
            final ClanFlagIconColorOptionData optionData = flagIconColors.get(i);
            // Entries without data or an id get no swatch, so the row can be shorter than the
            // configured list.
            if (optionData == null || optionData.getId() == null) {
                continue;
            }

            final ClanFlagIconColorOptionWidget optionWidget = new ClanFlagIconColorOptionWidget(optionData);
            // Clicks pass true, so only user choices reach the listener.
            optionWidget.setOnClick(() -> selectOption(optionWidget.getClanFlagIconColorOptionData(), true));
            widgetsContainer.add(optionWidget);
            optionWidgets.add(optionWidget);
        }

        if (flagIconColors.size > 0) {
            // The raw first entry may have been skipped; resolveOptionData then falls back to the
            // first swatch, so with entries null, "a", "b" the initial choice is "a".
            selectOption(flagIconColors.first(), false);
        }

        add(scrollPane).grow().left();
    }

    public void setClanFlagIconColorSelectionListener(ClanFlagIconColorSelectionListener clanFlagIconColorSelectionListener) {
        this.clanFlagIconColorSelectionListener = clanFlagIconColorSelectionListener;
    }

    public void setSelectedOptionId(String optionId) {
        if (optionId == null || optionId.isEmpty()) {
            if (optionWidgets.size > 0) {
                selectOption(optionWidgets.first().getClanFlagIconColorOptionData(), false);
            }
            return;
        }

        // An id that matches no swatch runs past this loop and falls back to the first swatch
        // below.
        for (int i = 0; i < optionWidgets.size; i++) {
            final ClanFlagIconColorOptionData optionData = optionWidgets.get(i).getClanFlagIconColorOptionData();
            if (optionData == null || !optionId.equals(optionData.getId())) {
                continue;
            }

            selectOption(optionData, false);
            return;
        }

        if (optionWidgets.size > 0) {
            selectOption(optionWidgets.first().getClanFlagIconColorOptionData(), false);
        }
    }

    private void selectOption(ClanFlagIconColorOptionData optionData, boolean notifyListener) {
        // Stored as the row's own instance, so getSelectedOptionData and the listener see the
        // object built from game data, not the caller's.
        selectedOptionData = resolveOptionData(optionData);
        for (int i = 0; i < optionWidgets.size; i++) {
            final ClanFlagIconColorOptionWidget optionWidget = optionWidgets.get(i);
            // Each call updates every swatch, clearing the previous checkmark.
            optionWidget.setSelected(optionWidget.matchesClanFlagIconColorOptionData(selectedOptionData));
        }

        if (notifyListener && clanFlagIconColorSelectionListener != null) {
            clanFlagIconColorSelectionListener.onClanFlagIconColorSelected(selectedOptionData);
        }
    }

    /**
     * Returns the swatch data whose id equals the input's, or the first swatch's data when the
     * input is null or matches none. It returns null only for an empty row.
     */
    private ClanFlagIconColorOptionData resolveOptionData(ClanFlagIconColorOptionData optionData) {
        if (optionData != null) {
            for (int i = 0; i < optionWidgets.size; i++) {
                final ClanFlagIconColorOptionData existingOptionData = optionWidgets.get(i).getClanFlagIconColorOptionData();
                if (existingOptionData != null && existingOptionData.getId() != null && existingOptionData.getId().equals(optionData.getId())) {
                    return existingOptionData;
                }
            }
        }

        if (optionWidgets.size > 0) {
            return optionWidgets.first().getClanFlagIconColorOptionData();
        }

        return null;
    }

    public interface ClanFlagIconColorSelectionListener {
        void onClanFlagIconColorSelected(ClanFlagIconColorOptionData clanFlagIconColorOptionData);
    }
}
