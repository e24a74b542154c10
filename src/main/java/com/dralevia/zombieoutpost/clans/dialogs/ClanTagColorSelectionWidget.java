/*
 * Builds a horizontally scrolling row of color swatches from the clan tag palette in game data and
 * marks the swatch matching the current selection. Every selection, whether from a tap or from
 * setSelectedColor, goes through selectColor. It snaps the requested color onto a palette entry,
 * stores it in selectedColor and updates each swatch's checkmark. Only taps notify the listener;
 * programmatic selection stays silent.
 */
package com.dralevia.zombieoutpost.clans.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClanTagData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ClanTagColorSelectionWidget extends Table {

    public interface TagColorSelectionListener {
        void onTagColorSelected(Color color);
    }

    private TagColorSelectionListener tagColorSelectionListener;
    private final Array<ClanTagColorOptionWidget> colorOptions = new Array<>();
    /**
     * Starts as the default color, which the constructor immediately snaps onto the palette.
     */
    private final Color selectedColor = ClanTagData.getDefaultColor();

    public ClanTagColorSelectionWidget() {
        GameData gameData = GameData.get();
        // Without game data or clan data the widget stays empty: no swatches and no scroll pane
        // are added, and the selection keeps the default color.
        if (gameData == null || gameData.getClansGameData() == null) return;
        WidgetsContainer<ClanTagColorOptionWidget> colorsContainer = WidgetsContainer.makeHorizontal();
        colorsContainer.padRight(30).defaults().space(40).size(106).padBottom(20);

        CustomScrollPane scrollPane = new CustomScrollPane(colorsContainer);

        Array<Color> colors = gameData.getClansGameData().getTagColors();
        for (Color color : colors) {
            ClanTagColorOptionWidget colorOptionWidget = new ClanTagColorOptionWidget(color);
            // A tap selects this swatch's color and notifies the listener.
            colorOptionWidget.setOnClick(() -> selectColor(colorOptionWidget.getTagColor(), true));
            colorsContainer.add(colorOptionWidget);
            colorOptions.add(colorOptionWidget);
        }
        // Runs only after all swatches exist, so the initial checkmark can be placed.
        selectColor(selectedColor, false);
        add(scrollPane).grow().left();
    }

    public void setTagColorSelectionListener(TagColorSelectionListener tagColorSelectionListener) {
        this.tagColorSelectionListener = tagColorSelectionListener;
    }

    public void setSelectedColor(Color color) {
        selectColor(color, false);
    }

    public Color getSelectedColor() {
        // Returns a copy, so callers cannot change the stored selection.
        return new Color(selectedColor);
    }

    private void selectColor(Color color, boolean notify) {
        Color resolvedColor = resolvePaletteColor(color);
        selectedColor.set(resolvedColor);
        for (ClanTagColorOptionWidget colorOptionWidget : colorOptions) {
            colorOptionWidget.setSelected(colorOptionWidget.matchesColor(selectedColor));
        }
        if (notify && tagColorSelectionListener != null) {
            tagColorSelectionListener.onTagColorSelected(getSelectedColor());
        }
    }

    /**
     * Returns the palette's own Color for an exact match. Otherwise it falls back to the first
     * swatch: asking for green with a red-and-blue palette selects red. Only with an empty palette
     * is the request kept as given, or replaced by the default when it is null.
     */
    private Color resolvePaletteColor(Color color) {
        if (color != null) {
            for (ClanTagColorOptionWidget colorOptionWidget : colorOptions) {
                if (colorOptionWidget.matchesColor(color)) {
                    return colorOptionWidget.getTagColor();
                }
            }
        }
        if (colorOptions.size > 0) {
            return colorOptions.first().getTagColor();
        }
        return color == null ? ClanTagData.getDefaultColor() : color;
    }

}
