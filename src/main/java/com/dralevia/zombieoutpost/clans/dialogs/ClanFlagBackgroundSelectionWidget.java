/*
 * Builds a horizontally scrolling row of background color swatches from the clan game data and
 * marks the swatch whose id matches the chosen option. Clicks, the initial choice and
 * setSelectedOptionId all go through selectOption. selectOption maps the request onto the row's
 * own data by id and updates every swatch. It notifies the listener only for clicks.
 */
package com.dralevia.zombieoutpost.clans.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClanFlagOptionData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ClanFlagBackgroundSelectionWidget extends Table {

    /**
     * Kept in row order; the first entry is the fallback choice.
     */
    private final Array<ClanFlagBackgroundColorOptionWidget> optionWidgets = new Array<>();
    private ClanFlagBackgroundSelectionListener clanFlagBackgroundSelectionListener;

    public ClanFlagBackgroundSelectionWidget() {
        final GameData gameData = GameData.get();
        // Without clan game data the table stays empty and has no swatches, so later selection
        // calls change nothing and the listener is never called.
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
        final Array<ClanFlagOptionData> flagBackgrounds = gameData.getClansGameData().getFlagBackgrounds();

        for (ClanFlagOptionData clanFlagOptionData : flagBackgrounds) {
            final ClanFlagBackgroundColorOptionWidget optionWidget = new ClanFlagBackgroundColorOptionWidget(clanFlagOptionData);
            // Clicks pass true so that user choices reach the listener.
            optionWidget.setOnClick(() -> selectOption(optionWidget.getClanFlagOptionData(), true));
            widgetsContainer.add(optionWidget);
            optionWidgets.add(optionWidget);
        }

        if (flagBackgrounds.size > 0) {
            // The first option is chosen without notifying, so building the widget fires no
            // selection event.
            selectOption(flagBackgrounds.first(), false);
        }

        add(scrollPane).grow().left();
    }

    public void setClanFlagBackgroundSelectionListener(ClanFlagBackgroundSelectionListener clanFlagBackgroundSelectionListener) {
        this.clanFlagBackgroundSelectionListener = clanFlagBackgroundSelectionListener;
    }

    /**
     * A null or empty id selects the first option; an id that matches no swatch leaves the current
     * selection unchanged.
     */
    public void setSelectedOptionId(String optionId) {
        if (optionId == null || optionId.isEmpty()) {
            if (optionWidgets.size > 0) {
                selectOption(optionWidgets.first().getClanFlagOptionData(), false);
            }
            return;
        }

        for (int i = 0; i < optionWidgets.size; i++) {
            final ClanFlagOptionData clanFlagOptionData = optionWidgets.get(i).getClanFlagOptionData();
            if (clanFlagOptionData != null && optionId.equals(clanFlagOptionData.getId())) {
                selectOption(clanFlagOptionData, false);
                return;
            }
        }
    }

    private void selectOption(ClanFlagOptionData clanFlagOptionData, boolean notifyListener) {
        // Falls back to the first option when the input is null or its id matches none: with ids
        // "red" and "blue", asking for "green" marks "red".
        final ClanFlagOptionData resolvedData = resolveOptionData(clanFlagOptionData);

        for (int i = 0; i < optionWidgets.size; i++) {
            final ClanFlagBackgroundColorOptionWidget optionWidget = optionWidgets.get(i);
            // Every swatch is set on each call, which clears the previous checkmark.
            optionWidget.setSelected(optionWidget.matchesClanFlagOptionData(resolvedData));
        }

        if (notifyListener && clanFlagBackgroundSelectionListener != null) {
            clanFlagBackgroundSelectionListener.onClanFlagBackgroundSelected(resolvedData);
        }
    }

    /**
     * Hands back the row's own instance with the input's id rather than the caller's object, so
     * the listener receives data built from game data.
     */
    private ClanFlagOptionData resolveOptionData(ClanFlagOptionData clanFlagOptionData) {
        if (clanFlagOptionData != null) {
            for (int i = 0; i < optionWidgets.size; i++) {
                final ClanFlagOptionData optionData = optionWidgets.get(i).getClanFlagOptionData();
                if (optionData != null && optionData.getId() != null && optionData.getId().equals(clanFlagOptionData.getId())) {
                    return optionData;
                }
            }
        }

        if (optionWidgets.size > 0) {
            return optionWidgets.first().getClanFlagOptionData();
        }

        return null;
    }

    public interface ClanFlagBackgroundSelectionListener {
        void onClanFlagBackgroundSelected(ClanFlagOptionData clanFlagOptionData);
    }
}
