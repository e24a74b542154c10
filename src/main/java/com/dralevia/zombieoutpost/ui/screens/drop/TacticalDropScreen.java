/*
 * Shows a tactical drop with a row of three draw buttons above a continue button, so the player
 * can draw again straight from the result. Drops of more than fifty items, or drops passed already
 * grouped through setGroupedData, show one widget per tactical with its count. initItemContainer
 * reads those counts from groupedCounts, which each data path clears or rebuilds first. The bottom
 * segment is sized in initBottomSegment, filled in populateBottomSegment and centred in
 * sizeChanged.
 */
package com.dralevia.zombieoutpost.ui.screens.drop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.DrawTicketPurchaseFlow;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalsGetMoreNotifProvider;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.DrawPurchaseCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.TacticalDropContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class TacticalDropScreen extends ADropScreen<TacticalItemData, TacticalDropContainer> {

    private static final int GROUP_REWARDS_THRESHOLD = 50;

    /**
     * Set by constructDrawButtonsSegment and read again by addBottomSegment, so the buttons must
     * be built before addBottomSegment runs.
     */
    private CostOffsetButton rwDrawButton;

    /**
     * Maps each tactical to its number of units. It is empty when the drop is shown ungrouped,
     * which makes each widget show 1.
     */
    private final ObjectIntMap<TacticalItemData> groupedCounts = new ObjectIntMap<>();
    private final Array<TacticalItemData> groupedItems = new Array<>();

    @Override
    protected void initBottomSegment() {
        super.initBottomSegment();
        // Fixed size of 1200 by 420. sizeChanged uses this width to centre the segment.
        bottomSegment.setSize(1200, 420);
    }

    @Override
    protected void populateBottomSegment(Table bottomSegment) {
        Table drawButtonsTable = constructDrawButtonsSegment();

        confirmationButton.setStyle(OffsetButton.Style.YELLOW_JUICY_55_20);
        confirmationButton.setFont(GameFont.STROKED_32);
        confirmationButton.setText(I18NKeys.CONTINUE.getKey());

        // The 65 spacing separates the draw-button row from the continue button on the next row.
        bottomSegment.defaults().space(65);
        bottomSegment.add(drawButtonsTable);
        bottomSegment.row();
        bottomSegment.add(confirmationButton).size(360, 198);
    }

    @Override
    protected void addBottomSegment() {
        super.addBottomSegment();

        // Reformats the ad-draw amount after the parent adds the segment, using the current
        // TacticalsManager value.
        rwDrawButton.getAdditionalTextLabel().format(TacticalsManager.getAdDrawAmount());
    }

    @Override
    protected void buttonAnimation() {

    }

    /**
     * Builds the base, ad and special draw buttons. Each one gets the touch-down consume listener,
     * its draw-amount label, a notification registration and its cost.
     */
    private Table constructDrawButtonsSegment() {
        DrawPurchaseCostButton baseDrawButton = new DrawPurchaseCostButton.Builder()
            .style(OffsetButton.Style.GREEN_JUICY_50_20)
            .text(I18NKeys.DRAW.getKey())
            .font(GameFont.STROKED_24)
            .additionalFont(GameFont.STROKED_28)
            .supportsConfirm(false)
            .build();

        rwDrawButton = new JuicyCostButton.Builder()
            .style(OffsetButton.Style.BLUE_JUICY_50_20)
            .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
            .text(I18NKeys.DRAW.getKey())
            .font(GameFont.STROKED_24)
            .additionalFont(GameFont.STROKED_28)
            .build();
        rwDrawButton.setNotificationProvider(TacticalsGetMoreNotifProvider.RVDraw.class);

        DrawPurchaseCostButton specialDrawButton = new DrawPurchaseCostButton.Builder()
            .style(OffsetButton.Style.GREEN_JUICY_50_20)
            .text(I18NKeys.DRAW.getKey())
            .font(GameFont.STROKED_24)
            .additionalFont(GameFont.STROKED_28)
            .supportsConfirm(false)
            .build();

        baseDrawButton.addListener(UIUtils.getTouchdownConsumeListener());
        rwDrawButton.addListener(UIUtils.getTouchdownConsumeListener());
        specialDrawButton.addListener(UIUtils.getTouchdownConsumeListener());

        baseDrawButton.getAdditionalTextLabel().format(TacticalsManager.getBaseDrawAmount());
        rwDrawButton.getAdditionalTextLabel().format(TacticalsManager.getAdDrawAmount());
        specialDrawButton.getAdditionalTextLabel().format(TacticalsManager.getSpecialDrawAmount());


        NotificationsManager.registerButton(TacticalsGetMoreNotifProvider.BaseDraw.class, baseDrawButton);
        NotificationsManager.registerButton(TacticalsGetMoreNotifProvider.RVDraw.class, rwDrawButton);
        NotificationsManager.registerButton(TacticalsGetMoreNotifProvider.SpecialDraw.class, specialDrawButton);

        baseDrawButton.setCost(TacticalsManager.getBaseDrawCost());
        rwDrawButton.setCost(TacticalsManager.getRwDrawCost());
        specialDrawButton.setCost(TacticalsManager.getSpecialDrawCost());

        // Read once, when the buttons are built. The base and special buttons are built with
        // supportsConfirm(false), so this config flag alone decides whether the purchase flow asks
        // for top-up confirmation.
        boolean topUpConfirmationEnabled = GameData.get().getMiscConfigs().isDrawTicketScreenTopUpConfirmationEnabled();
        // The base and special buttons pass the same two string keys to the ticket purchase flow
        // and run its callback directly via Runnable::run. Each then draws its own amount.
        baseDrawButton.setOnClick(() -> DrawTicketPurchaseFlow.handleClick(
            baseDrawButton.getCost(),
            "tac_draw",
            "tac_draw_hc_top_up",
            baseDrawButton.isSupportsConfirm() || topUpConfirmationEnabled,
            Runnable::run,
            () -> TacticalsManager.executePurchasedDraw(TacticalsManager.getBaseDrawAmount())
        ));
        // The ad draw skips the ticket purchase flow and calls the tacticals transaction directly
        // with its own cost.
        rwDrawButton.setOnClick(() -> TacticalsManager.performDrawTransaction(rwDrawButton.getCost(), "tac-draw-dialog"));
        specialDrawButton.setOnClick(() -> DrawTicketPurchaseFlow.handleClick(
            specialDrawButton.getCost(),
            "tac_draw",
            "tac_draw_hc_top_up",
            specialDrawButton.isSupportsConfirm() || topUpConfirmationEnabled,
            Runnable::run,
            () -> TacticalsManager.executePurchasedDraw(TacticalsManager.getSpecialDrawAmount())
        ));

        Table drawButtonsTable = new Table();

        // Three 360-wide cells spaced 40 apart, with 52 padding on each side, give 3×360 + 2×40 +
        // 104 = 1264 in width.
        drawButtonsTable.padLeft(52).padRight(52).defaults().width(360).height(198).space(40);
        drawButtonsTable.add(baseDrawButton);
        drawButtonsTable.add(rwDrawButton);
        drawButtonsTable.add(specialDrawButton);

        return drawButtonsTable;
    }

    @Override
    public void setData(Array<TacticalItemData> items) {
        // More than fifty items are collapsed. Otherwise the counts are cleared, so counts from an
        // earlier grouped drop don't carry over.
        if (shouldGroupRewards(items)) {
            buildGroupedRewards(items);
            super.setData(groupedItems);
            return;
        }

        groupedCounts.clear();
        groupedItems.clear();
        super.setData(items);
    }

    private boolean shouldGroupRewards(Array<TacticalItemData> items) {
        if (items == null) {
            return false;
        }

        return items.size > GROUP_REWARDS_THRESHOLD;
    }

    private void buildGroupedRewards(Array<TacticalItemData> items) {
        groupedCounts.clear();
        groupedItems.clear();

        // The first sighting of a tactical appends it, which keeps first-occurrence order; nulls
        // are dropped. For example, [A, B, A] gives widgets A×2 and B×1.
        for (TacticalItemData tactical : items) {
            if (tactical == null) {
                continue;
            }

            int count = groupedCounts.get(tactical, 0);
            if (count == 0) {
                groupedItems.add(tactical);
            }
            groupedCounts.put(tactical, count + 1);
        }
    }

    /**
     * Takes items and counts already grouped by the caller, and items keep the given order. Items
     * with no positive entry in baseAmounts fall back to a count of 1, so items [X, Y] with {X: 5,
     * Y: 0} show X×5 and Y×1. Map entries for tacticals not in items get a count but no widget.
     */
    public void setGroupedData(Array<TacticalItemData> items, ObjectIntMap<TacticalItemData> baseAmounts) {
        groupedCounts.clear();
        groupedItems.clear();

        if (items != null) {
            groupedItems.addAll(items);
        }

        if (baseAmounts != null) {
            for (ObjectIntMap.Entry<TacticalItemData> entry : baseAmounts.entries()) {
                TacticalItemData tactical = entry.key;
                int amount = entry.value;
                if (tactical == null || amount <= 0) {
                    continue;
                }
                groupedCounts.put(tactical, amount);
            }
        }

        super.setData(groupedItems);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Centres the segment horizontally and places it at 20% of containerBottomOffset. For
        // example, on a screen 1440 wide, the 1200-wide segment lands at x = 120.
        bottomSegment.setPosition((getWidth() - bottomSegment.getWidth()) / 2, containerBottomOffset * .2f);
    }


    @Override
    protected TacticalDropContainer initItemContainer(TacticalItemData item) {
        TacticalDropContainer itemContainer = new TacticalDropContainer();
        itemContainer.setGameData(item);
        itemContainer.setCount(groupedCounts.get(item, 1));
        return itemContainer;
    }

    @Override
    protected RarityStyle getRarityStyle(TacticalItemData item) {
        if (item == null) return null;
        return item.getRarity() == null ? null : item.getRarity().getStyle();
    }

    @Override
    protected DropRateInfoProvider getDropRateInfoProvider() {
        return TacticalsManager.getDropRateInfoProvider();
    }

    @Override
    protected ScaleProvider getScaleProvider(TacticalDropContainer container) {
        return container == null ? null : container.getScaleProvider();
    }
}
