/*
 * Lists the regular gear items of one rarity in a scrollable grid, four per row, with each item
 * opening the info dialog when clicked. setData fills the grid from game data with pooled widgets
 * and pads it with blank widgets. hide returns the children to the pool through freeChildren.
 * setData adds to the grid without clearing it, so it relies on hide having freed the previous
 * widgets.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.TradeGearContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.BlankGearWidget;

public class TradeGearsRarityInfoDialog extends AUniversalDialog {

    private WidgetsContainer<Table> widgetsContainer;
    /**
     * The grid has 4 columns and at least 3 rows, so at least 12 cells.
     */
    private final int widgetPerRow = 4;
    private final int minRow = 3;

    public TradeGearsRarityInfoDialog() {
        super();

        wrapTitle(900f);
    }

    @Override
    protected void constructContent(Table content) {
        widgetsContainer = new WidgetsContainer<>(232, 242, widgetPerRow, 28, 38);


        content.pad(50, 90, 90, 90);
        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(widgetsContainer);
        content.add(scrollPane).maxHeight(1400f).growX();
    }

    public void setData(PeacefulRarity rarity) {
        Array<PeacefulGearItemData> peacefulGears = GameData.get().getPeacefulGearGameData().getPeacefulGearRarityMap().get(rarity);

        Localization api = API.get(Localization.class);
        CharSequence title = api.getTranslatedKey(rarity.getTitle());
        // The count in the title is the size of the whole rarity list, taken before the filter
        // below.
        titleLabel.format(title, peacefulGears.size);

        int index = 0;

        for (PeacefulGearItemData peacefulGear : peacefulGears) {
            // Skips consumables, tokens, and items whose LTE name is anything other than "none".
            if (peacefulGear.isConsumable() || peacefulGear.isToken() || !"none".equals(peacefulGear.getLteName())) {
                continue;
            }
            TradeGearContainer widget = Pooling.WIDGET_POOL.obtain(TradeGearContainer.class);
            widget.setGameData(peacefulGear);

            widget.setOnClick(() -> {
                // Opens the info dialog from static game data, so its amount is 0.
                DialogManager.show(TradeGearInfoDialog.class).setData(peacefulGear);
            });

            widgetsContainer.add(widget);

            index++;
        }

        // fill with blank widgets up to the minimum rows and a complete last row
        while (index < minRow * widgetPerRow || index % widgetPerRow != 0) {
            BlankGearWidget blankGearWidget = Pooling.WIDGET_POOL.obtain(BlankGearWidget.class);
            widgetsContainer.add(blankGearWidget);
            index++;
        }

    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.RARITY_PEACEFUL_GEAR_COUNT.getKey();
    }

    @Override
    public void hide() {
        super.hide();

        // Returns the pooled item and blank widgets once the dialog is hidden.
        widgetsContainer.freeChildren();
    }
}
