/*
 * Shows the player's total revenue increase from gear as a percentage, above a container of
 * per-stat gear values. On show, and on each PeacefulItemEquipChanged event, it reads the equipped
 * peaceful gear from the save data, refreshes the stats container and recomputes the percentage
 * label. Registering as an event listener happens while the content is built, so the handler
 * relies on the widgets this method creates.
 */
package com.dralevia.zombieoutpost.ui.dialogs.gears;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.gear.TradeGearStatsContainer;

public class GlobalGearProfitDialog extends AUniversalDialog implements EventListener {

    private ILabel globalProfitLabel;
    private TradeGearStatsContainer tradeGearStatsContainer;

    public GlobalGearProfitDialog() {
        super();

        wrapTitle(650);

    }

    @Override
    protected void constructContent(Table content) {
        API.get(EventModule.class).registerEventListener(this);

        Table globalProfitSegment = constructGlobalRevenueSegment();
        tradeGearStatsContainer = new TradeGearStatsContainer();

        content.pad(0, 40, 40, 40);
        content.add(globalProfitSegment);
        content.row();
        content.add(tradeGearStatsContainer).maxHeight(850).width(950).spaceTop(35);
    }

    /**
     * Places a header spanning both columns over a row with the icon and the value. The icon is
     * right-aligned in the left cell and the label left-aligned in the right cell, so they meet in
     * the middle.
     */
    private Table constructGlobalRevenueSegment() {
        ILabel headerLabel = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.TOTAL_REVENUE_INCREASE.getKey());
        globalProfitLabel = Labels.make(FontSize.SIZE_50, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

        Image globalRevenueIcon = new Image(Resources.getDrawable("ui-revenue-increase-icon"), Scaling.fit);

        Table globalRevenueSegment = new Table();
        globalRevenueSegment.add(headerLabel).colspan(2);
        globalRevenueSegment.row();
        globalRevenueSegment.add(globalRevenueIcon).size(110).expandX().right();
        globalRevenueSegment.add(globalProfitLabel).spaceLeft(10).padRight(20).padBottom(10).expandX().left();

        return globalRevenueSegment;
    }

    /**
     * Refreshes from the current save data each time the dialog opens, then scrolls the stats list
     * back to the top.
     */
    @Override
    public void show() {
        super.show();

        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        IntMap<ItemSaveData> equippedGear = playerData.getEquippedPeacefulGear();
        tradeGearStatsContainer.refreshStats(equippedGear);

        recalculateGlobalRevenue();

        tradeGearStatsContainer.getScrollPane().setScrollY(0);
    }

    /**
     * The float profit is cast to int, dropping any fraction before formatting; for example, 12.7
     * becomes 12. The label is then wrapped as "+" followed by the value and "%".
     */
    public void recalculateGlobalRevenue() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        BalanceFormulas economy = API.get(BalanceFormulas.class);
        int playerTotalGlobalProfit = (int) economy.getPlayerTotalGlobalProfit(playerData);
        String formattedValue = MiscUtils.formatNumber(playerTotalGlobalProfit);

        globalProfitLabel.setText("+" + formattedValue + "%");
    }

    /**
     * Repeats the refresh from show, without resetting the scroll position.
     */
    @EventHandler
    public void onItemEquipChanged(PeacefulItemEquipChanged event) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        IntMap<ItemSaveData> equippedGear = playerData.getEquippedPeacefulGear();
        tradeGearStatsContainer.refreshStats(equippedGear);

        recalculateGlobalRevenue();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.STATS_INFO.getKey();
    }

}
