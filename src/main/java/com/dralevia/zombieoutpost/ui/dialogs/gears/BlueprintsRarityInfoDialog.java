/*
 * Shows every blueprint of one rarity as a grid of pooled containers, with the blueprint count
 * formatted into the title. setData looks the blueprints up in game data, and a click on one opens
 * BlueprintInfoDialog for that blueprint. Blank gear widgets pad the grid to whole rows and to at
 * least minRow rows. hide frees all children, and the next setData starts from that empty grid.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.BlueprintContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.gear.BlankGearWidget;

public class BlueprintsRarityInfoDialog extends AUniversalDialog {


    private WidgetsContainer<Table> widgetsContainer;
    /**
     * Blank padding is counted in units of this row width.
     */
    private final int widgetPerRow = 4;
    /**
     * The grid never shows fewer than this many rows: widgetPerRow times minRow slots, which is
     * 12.
     */
    private final int minRow = 3;

    public BlueprintsRarityInfoDialog() {
        wrapTitle(800f);
    }

    @Override
    protected void constructContent(Table content) {
        widgetsContainer = new WidgetsContainer<>(232, 242,
                4, 28f, 38f);

        content.pad(50, 90, 90, 90);
        content.add(widgetsContainer);
    }

    public void setData(PeacefulRarity rarity) {
        GameData gameData = GameData.get();
        Array<BlueprintData> blueprintDataArray = gameData.getPeacefulGearGameData().getBlueprintRarityMap().get(rarity);
        CharSequence raw = API.get(Localization.class).getTranslatedKey(rarity.getTitle());

        // The translated rarity title serves as a format pattern that receives the number of
        // blueprints of this rarity.
        titleLabel.format(raw, blueprintDataArray.size);

        int filled = 0;
        for (BlueprintData raritysBlueprints : blueprintDataArray) {
            String itemName = raritysBlueprints.getItemToCreate().getName();

            PeacefulGearItemData peacefulGearItemData = gameData.getItemMap().get(itemName);
            BlueprintContainer blueprintContainer = Pooling.WIDGET_POOL.obtain(BlueprintContainer.class);
            blueprintContainer.setGameData(peacefulGearItemData);
            // Each lambda captures its own loop blueprint, so a click opens info for that exact
            // blueprint and not for the last one in the loop.
            blueprintContainer.setOnClick(() -> {
                BlueprintInfoDialog blueprintInfoDialog = DialogManager.show(BlueprintInfoDialog.class);
                blueprintInfoDialog.setData(raritysBlueprints);
            });
            widgetsContainer.add(blueprintContainer);
            filled++;
        }

        // add empty to make min row
        while (filled < (widgetPerRow * minRow) || (filled % widgetPerRow) != 0) {
            BlankGearWidget blankGearWidget = Pooling.WIDGET_POOL.obtain(BlankGearWidget.class);
            widgetsContainer.add(blankGearWidget);
            filled++;
        }

    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.RARITY_BLUEPRINTS_COUNT.getKey() ;
    }

    @Override
    public void hide() {
        super.hide();
        // setData never clears the grid itself, so this free on hide is what stops a second
        // setData from adding to the old widgets.
        widgetsContainer.freeChildren();
    }
}
