/*
 * Shows the stats of one station slot in the rush level and lists the managers whose buffs apply
 * to it. setData(index) reads the slot from the level data, asks BalanceFormulas for its profit
 * per transaction and its duration, and divides the two to get coins per second, returning each
 * pooled BigNumber afterwards. It then rebuilds the buff list from pooled widgets and swaps actors
 * in two saved table cells. The coins per second figure appears only when a matching station
 * manager is automated, and the buff segment only when the list is not empty. The nested widget
 * shows one manager's value at its current and next level and opens the manager info dialog on
 * click.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import static com.badlogic.gdx.graphics.Color.valueOf;
import static com.dralevia.engine.utils.MiscUtils.simplifyFloat;
import static com.dralevia.zombieoutpost.localization.GameFont.BOLD_22;
import static com.dralevia.zombieoutpost.localization.GameFont.BOLD_28;
import static com.dralevia.zombieoutpost.localization.GameFont.BOLD_36;
import static com.dralevia.zombieoutpost.ui.ColorLibrary.OUTER_SPACE;
import static com.dralevia.zombieoutpost.ui.ColorLibrary.WHITE;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.SpeedManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.TimeManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.GlobalManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.SpeedManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMDescriptorIcon;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ManagerImproveWidget;

public class ASMRenovateStatsDialog extends ADialog {

    private ILabel coinsPerSecondLabel;
    private ILabel durationLabel;
    private ILabel priceLabel;

    /**
     * Both segments are built once and kept, because setData puts them into cells, takes them out,
     * and puts them back.
     */
    private Table coinsPerSecondSegment;
    private Table managerBuffsSegment;

    /**
     * These cells are kept so setData can replace their actors without rebuilding the layout.
     */
    private Cell<?> coinsPerSecondSegmentCell;
    private Cell<?> managerBuffsSegmentCell;

    private WidgetsContainer<ASMRenovateManagerBuffWidget> managerBuffWidgetWidgetsContainer;
    private ILabel notAutomatedLabel;

    public ASMRenovateStatsDialog() {
        super();

        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(valueOf("#807065")));
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.STATION_STATS.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return valueOf("#f4e7de");
    }

    @Override
    protected void constructTitleSegment(Table table) {
        super.constructTitleSegment(table);

        table.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(valueOf("#635370")));
    }

    @Override
    protected void constructContent(Table table) {
        Table statsTable = constructStatsSegment();
        managerBuffsSegment = constructManagerBuffsSegment();

        table.pad(50f).defaults().width(1100f);
        table.add(statsTable).growX();
        table.row();
        // The cell is kept because setData empties it when no manager buff applies.
        managerBuffsSegmentCell = table.add(managerBuffsSegment).grow();
    }

    private Table constructStatsSegment() {
        ILabel coinsPerSecondTitleLabel = Labels.make(BOLD_28, valueOf("#453e3a"), I18NKeys.COINS_PER_SECOND.getKey());
        coinsPerSecondTitleLabel.setWrap(true);
        coinsPerSecondTitleLabel.setAlignment(Align.center);

        coinsPerSecondLabel = Labels.make(BOLD_36, valueOf("#453e3a"));

        Table coinsPerSecondSVLabel = UIUtils.wrapLabelAndIcon(coinsPerSecondLabel, Currency.SC.getDrawable(), 75);

        coinsPerSecondSegment = new Table();
        coinsPerSecondSegment.add(coinsPerSecondTitleLabel).growX();
        coinsPerSecondSegment.row();
        coinsPerSecondSegment.add(coinsPerSecondSVLabel);

        notAutomatedLabel = Labels.make(BOLD_22, valueOf("#453e3a"), I18NKeys.NOT_AUTOMATED_YET.getKey());
        notAutomatedLabel.setWrap(true);
        notAutomatedLabel.setAlignment(Align.center);

        priceLabel = Labels.make(BOLD_36, OUTER_SPACE.getColor());
        Table prizeSVLabel = UIUtils.wrapLabelAndIcon(priceLabel, Currency.SC.getDrawable(), 75);

        durationLabel = Labels.make(BOLD_28, OUTER_SPACE.getColor());
        Table durationSVLabel = UIUtils.wrapLabelAndIcon(durationLabel, Resources.getDrawable("ui-time-icon-big"), 45);

        Table timeAndPriceWrapper = new Table();
        timeAndPriceWrapper.add(durationSVLabel);
        timeAndPriceWrapper.row();
        timeAndPriceWrapper.add(prizeSVLabel);

        Table statsTable = new Table();
        statsTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(valueOf("#c2b8b0")));
        statsTable.pad(35f).defaults().grow().space(10f);

        // Left empty on purpose; setData fills it with either the coins per second segment or the
        // not automated label.
        coinsPerSecondSegmentCell = statsTable.add();
        statsTable.add(timeAndPriceWrapper);

        return statsTable;
    }

    private Table constructManagerBuffsSegment() {
        managerBuffWidgetWidgetsContainer = new WidgetsContainer<>(1);
        managerBuffWidgetWidgetsContainer.defaults().growX().height(180f).space(30f);
        CustomScrollPane managerBuffsScrollPane = WidgetLibrary.SCROLL_PANE(managerBuffWidgetWidgetsContainer);

        Table statsTable = new Table();
        statsTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(valueOf("#c2b8b0")));
        statsTable.add(managerBuffsScrollPane).grow().pad(40f, 50f, 40f, 50f);

        return statsTable;
    }

    /**
     * index must be a valid position in the level's slot list; the same index selects the slot
     * duration and is matched against each station manager's data index.
     */
    public void setData(int index) {
        LevelData levelData = ASMRushController.get().getLevelData();

        String slotName = levelData.getSlots().get(index);
        SlotDataXML slotDataXML = levelData.getSlotByName(slotName);

        Localization localization = API.get(Localization.class);
        // The slot title is translated here and set as the dialog title.
        String title = localization.getTranslatedKey(slotDataXML.getTitle()).toString();
        titleLabel.format(title);

        BalanceFormulas balanceFormulas = API.get(BalanceFormulas.class);

        // Taken from the pool, so it is freed once its text has been read, after the division
        // below.
        BigNumber slotProfit = BigNumber.pool();
        balanceFormulas.getSlotProfitPerTransaction(slotName, slotProfit);
        priceLabel.setText(slotProfit.getFriendlyString());

        float profitDurationFloat = balanceFormulas.getSlotDuration(index);
        durationLabel.setText(simplifyFloat(profitDurationFloat) + "s");

        // The division works in place on slotProfit, so its text must be set before this point; a
        // profit of 120 over a 4 second duration leaves 30 coins per second.
        BigNumber duration = BigNumber.pool(profitDurationFloat);

        slotProfit.divide(duration);
        duration.free();

        coinsPerSecondLabel.setText(slotProfit.getFriendlyString(3, true, true));

        slotProfit.free();

        // The previous call's widgets are handed back through freeChildren before new ones are
        // obtained, so rows do not pile up between calls.
        managerBuffWidgetWidgetsContainer.freeChildren();

        boolean hasStationApplicable = false;

        // Locked managers are skipped. Station managers count only when their data index equals
        // index, while speed and global managers are always listed. Managers of any other type get
        // no row here. hasStationApplicable turns true only for a matching station manager that is
        // automated.
        for (Manager<?> manager : ASMRushController.get().getManagerSystem().getManagers()) {
            if (manager.isLocked()) continue;

            boolean isStationManager = manager instanceof StationManager;

            if (isStationManager) {
                StationManagerData stationManagerData = (StationManagerData) manager.getData();

                if (stationManagerData.getIndex() != index || manager.isLocked()) continue;

                if (((StationManager) manager).isAutomated()) {
                    hasStationApplicable = true;
                }
            }

            // A matching station manager is listed even when it is not automated.
            if (manager instanceof SpeedManager || manager instanceof GlobalManager || isStationManager) {
                ASMRenovateManagerBuffWidget buffWidget = Pools.obtain(ASMRenovateManagerBuffWidget.class);
                buffWidget.setData(manager);
                managerBuffWidgetWidgetsContainer.add(buffWidget);
            }
        }

        // With no rows, the segment and its top spacing are removed so the stats table is not
        // followed by an empty panel.
        if (managerBuffWidgetWidgetsContainer.getChildren().isEmpty()) {
            managerBuffsSegmentCell.setActor(null).spaceTop(0f);
        } else {
            managerBuffsSegmentCell.setActor(managerBuffsSegment).spaceTop(40f);
        }

        if (hasStationApplicable) {
            coinsPerSecondSegmentCell.setActor(coinsPerSecondSegment);
        } else {
            coinsPerSecondSegmentCell.setActor(notAutomatedLabel);
        }
    }

    /**
     * A pooled row for one manager: the static block registers its constructor with WIDGET_POOL,
     * and setData must bind a manager before the row shows values or reacts to clicks.
     */
    public static class ASMRenovateManagerBuffWidget extends PressableTable {

        static {
            Pooling.WIDGET_POOL.addPool(ASMRenovateManagerBuffWidget::new, ASMRenovateManagerBuffWidget.class);
        }

        private final Image managerIcon = new Image();
        private final ILabel managerNameLabel;
        private final ASMDescriptorIcon asmDescriptorIcon;

        private final ILabel currentValueLabel;
        private final ILabel nextValueLabel;
        /**
         * Stays null until setData runs; a click before then does nothing.
         */
        private Manager<?> manager;

        public ASMRenovateManagerBuffWidget() {
            managerIcon.setScaling(Scaling.fit);
            managerNameLabel = Labels.make(BOLD_28, OUTER_SPACE.getColor());
            managerNameLabel.setAlignment(Align.center);
            managerNameLabel.setWrap(true);

            asmDescriptorIcon = new ASMDescriptorIcon();

            currentValueLabel = Labels.make(GameFont.STROKED_28, WHITE.getColor(), I18NKeys.X_VALUE.getKey());
            currentValueLabel.setAlignment(Align.center);

            Image arrowIcon = new Image(Resources.getDrawable("ui-stat-up-arrow"), Scaling.fit);

            nextValueLabel = Labels.make(GameFont.STROKED_28, valueOf("#9bd781"), I18NKeys.X_VALUE.getKey());
            nextValueLabel.setAlignment(Align.center);

            setBackground(Squircle.SQUIRCLE_35.getDrawable(WHITE.getColor()));

            pad(13f, 29f, 11f, 0f);
            add(managerIcon).size(156f);
            add(managerNameLabel).growX().spaceLeft(40f);
            add(asmDescriptorIcon).size(84f).spaceLeft(40f);
            add(currentValueLabel).width(150f);
            add(arrowIcon);
            add(nextValueLabel).width(140f);

            setOnClick(() -> {
                if (manager == null) return;

                DialogManager.get(ASMManagerInfoDialog.class).show(manager);
            });
        }

        /**
         * The values shown depend on the manager's type, and TimeManager is tested first. Time
         * managers show counts, global and station managers show BigNumber multipliers, and speed
         * managers show speed multipliers. For any other type the value labels keep their previous
         * text.
         */
        public void setData(Manager<?> manager) {
            this.manager = manager;
            ManagerData data = manager.getData();

            managerIcon.setDrawable(data.getIconDrawable());
            managerNameLabel.setText(data.getTitle());

            asmDescriptorIcon.setManager(manager);

            ManagerData currentManagerData = manager.getData();
            // Unlike the missing dialog's labels, these are raw level numbers: a manager at level
            // 2 shows its values for levels 2 and 3.
            int nextLevel = manager.getLevel() + 1;

            if (manager instanceof TimeManager) {
                TimeManagerData managerData = (TimeManagerData) currentManagerData;
                float currentValue = managerData.getCountByLevel(manager.getLevel());
                float nextValue = managerData.getCountByLevel((nextLevel));
                update(ASMManagerInfoDialog.getPrettyNumber(currentValue), ASMManagerInfoDialog.getPrettyNumber(nextValue));
            } else if (manager instanceof GlobalManager || manager instanceof StationManager) {
                // Pooled values are freed right after formatting, because update receives only the
                // finished strings.
                BigNumber currentValue = BigNumber.pool();
                BigNumber nextValue = BigNumber.pool();
                manager.getData().getMulByLevel(manager.getLevel(), currentValue);
                manager.getData().getMulByLevel(nextLevel, nextValue);

                update(ManagerImproveWidget.prettyBigNumber(currentValue), ManagerImproveWidget.prettyBigNumber(nextValue));

                currentValue.free();
                nextValue.free();
            } else if (manager instanceof SpeedManager) {
                SpeedManagerData managerData = (SpeedManagerData) currentManagerData;
                float currentValue = managerData.getSpeedMulByLevel(manager.getLevel());
                float nextValue = managerData.getSpeedMulByLevel((nextLevel));
                update(ASMManagerInfoDialog.getPrettyNumber(currentValue), ASMManagerInfoDialog.getPrettyNumber(nextValue));
            }
        }

        /**
         * Both labels use the X_VALUE template, so only the number text goes in.
         */
        private void update(String text1, String text2) {
            currentValueLabel.format(text1);
            nextValueLabel.format(text2);
        }
    }
}
