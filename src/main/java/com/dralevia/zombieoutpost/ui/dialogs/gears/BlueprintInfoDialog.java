/*
 * Shows one blueprint in a single column: a large blueprint card, the max profit, the stats and
 * the required items. constructContent creates the widgets once, and setData refills them, so
 * setData depends on construction having run. requiredItemsWidget is protected so that subclasses
 * can read which items have been collected.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.gear.BigBlueprintContainer;
import com.dralevia.zombieoutpost.ui.widgets.gear.BlueprintRequiredItemsWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearMaxProfitWidget;
import com.dralevia.zombieoutpost.ui.widgets.gear.StatsInfoWidget;

public class BlueprintInfoDialog extends ADialog {

    private BigBlueprintContainer container;
    private PeacefulGearMaxProfitWidget maxProfitWidget;
    private StatsInfoWidget statsInfoWidget;
    protected BlueprintRequiredItemsWidget requiredItemsWidget;

    public BlueprintInfoDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table content) {
        container = new BigBlueprintContainer();
        maxProfitWidget = new PeacefulGearMaxProfitWidget();
        statsInfoWidget = new StatsInfoWidget();
        requiredItemsWidget = new BlueprintRequiredItemsWidget();

        content.pad(10, 50, 40, 50).defaults().space(30);
        // The card gets a fixed width of 1050, while the rows below grow to the content width.
        content.add(container).width(1050).padLeft(20).padRight(20);
        content.row();
        content.add(maxProfitWidget).growX();
        content.row();
        content.add(statsInfoWidget).growX();
        content.row();
        // minHeight keeps the required-items area at least 300 tall, even when it shows few
        // entries.
        content.add(requiredItemsWidget).growX().minHeight(300);


    }

    public void setData(BlueprintData data) {
        // The item the blueprint creates feeds the profit and stats widgets, while the card and
        // the required items take the whole BlueprintData; the 0 is passed to maxProfitWidget as
        // it stands.
        PeacefulGearItemData blueprintItemData = data.getItemToCreate();

        container.setData(data);
        maxProfitWidget.setData(blueprintItemData, 0);
        statsInfoWidget.setData(blueprintItemData);
        requiredItemsWidget.setData(data);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.BLUEPRINT_INFO.getKey() ;
    }
}
