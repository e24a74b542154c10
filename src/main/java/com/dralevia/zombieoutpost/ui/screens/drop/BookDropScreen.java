/*
 * Shows the books from a draw. Below them sit three draw buttons and a continue button, so the
 * player can draw again from this screen. setData shows each book in its own slot, or, above a
 * threshold, collapses repeated books into one counted slot. The base and special buttons go
 * through DrawTicketPurchaseFlow with a purchased-draw callback; the rewarded button calls
 * performDrawTransaction directly. setGroupedData lets the caller supply the counts itself.
 */
package com.dralevia.zombieoutpost.ui.screens.drop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.draw.DrawTicketPurchaseFlow;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.books.BooksGetMoreNotifProvider;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.DrawPurchaseCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.BookDropContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class BookDropScreen extends ADropScreen<BookItemData, BookDropContainer> {
    /**
     * Grouping starts above this size: 50 books show as 50 slots, while 51 are collapsed.
     */
    private static final int GROUP_REWARDS_THRESHOLD = 50;
    /**
     * Kept as a field because addBottomSegment reformats its amount label each time the segment is
     * added.
     */
    private CostOffsetButton rwDrawButton;
    /**
     * Read by initItemContainer for each book's count; a book missing from the map shows 1.
     */
    private final ObjectIntMap<BookItemData> groupedCounts = new ObjectIntMap<>();
    private final Array<BookItemData> groupedItems = new Array<>();

    @Override
    protected void initBottomSegment() {
        super.initBottomSegment();
        // The fixed width matters because sizeChanged centres the segment using it.
        bottomSegment.setSize(1200, 420);
    }

    @Override
    protected void populateBottomSegment(Table bottomSegment) {
        Table drawButtons = constructDrawButtonsSegment();
        confirmationButton.setStyle(OffsetButton.Style.YELLOW_JUICY_55_20);
        confirmationButton.setFont(GameFont.STROKED_32);
        confirmationButton.setText(I18NKeys.CONTINUE.getKey());

        // Sets the 65 gap between the row of draw buttons and the continue button below it.
        bottomSegment.defaults().space(65);

        bottomSegment.add(drawButtons);
        bottomSegment.row();
        bottomSegment.add(confirmationButton).size(360, 198);
    }

    private Table constructDrawButtonsSegment() {
        // Confirmation is switched off on this button, so for base draws the confirm step depends
        // only on the misc config flag.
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
        // The notification provider is set on this button alone, although all three are registered
        // with NotificationsManager below.
        rwDrawButton.setNotificationProvider(BooksGetMoreNotifProvider.RVDraw.class);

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

        // Each extra label shows how many books that draw gives. The values are read once here;
        // only the rewarded label is refreshed later, in addBottomSegment.
        baseDrawButton.getAdditionalTextLabel().format(BooksManager.getBaseDrawAmount());
        rwDrawButton.getAdditionalTextLabel().format(BooksManager.getAdDrawAmount());
        specialDrawButton.getAdditionalTextLabel().format(BooksManager.getSpecialDrawAmount());

        NotificationsManager.registerButton(BooksGetMoreNotifProvider.BaseDraw.class, baseDrawButton);
        NotificationsManager.registerButton(BooksGetMoreNotifProvider.RVDraw.class, rwDrawButton);
        NotificationsManager.registerButton(BooksGetMoreNotifProvider.SpecialDraw.class, specialDrawButton);

        // Costs are set once here, while the click handlers read getCost at click time.
        baseDrawButton.setCost(BooksManager.getBaseDrawCost());
        rwDrawButton.setCost(BooksManager.getRwDrawCost());
        specialDrawButton.setCost(BooksManager.getSpecialDrawCost());

        // The boolean is captured by value in the lambdas below, so a config change made after
        // construction does not reach these buttons.
        boolean topUpConfirmationModalEnabled = GameData.get().getMiscConfigs().isDrawTicketScreenTopUpConfirmationEnabled();
        // Confirmation is requested when the button supports it or the config flag is on. The
        // passed executor runs its task at once. The final callback draws getBaseDrawAmount books
        // after the purchase goes through.
        baseDrawButton.setOnClick(()-> DrawTicketPurchaseFlow.handleClick(
                baseDrawButton.getCost(),
                "book_draw",
                "book_draw_hc_top_up",
                baseDrawButton.isSupportsConfirm() || topUpConfirmationModalEnabled,
                Runnable::run,
                ()-> BooksManager.executePurchasedDraw(BooksManager.getBaseDrawAmount())
        ));

        // The rewarded button bypasses DrawTicketPurchaseFlow and passes its cost and a source tag
        // straight to BooksManager.
        rwDrawButton.setOnClick(()-> BooksManager.performDrawTransaction(rwDrawButton.getCost(), "book-draw-dialog"));

        // Works like the base button but draws getSpecialDrawAmount books.
        specialDrawButton.setOnClick(() -> DrawTicketPurchaseFlow.handleClick(
                specialDrawButton.getCost(),
                "book_draw",
                "book_draw_hc_top_up",
                specialDrawButton.isSupportsConfirm() || topUpConfirmationModalEnabled,
                Runnable::run,
                ()-> BooksManager.executePurchasedDraw(BooksManager.getSpecialDrawAmount())
        ));

        Table drawButtonsWrapper = new Table();
        // Lays the three buttons out in one row at 360×198, 40 apart, with 52 of side padding.
        drawButtonsWrapper.padLeft(52).padRight(52).defaults().width(360).height(198).space(40);

        drawButtonsWrapper.add(baseDrawButton);
        drawButtonsWrapper.add(rwDrawButton);
        drawButtonsWrapper.add(specialDrawButton);

        return drawButtonsWrapper;
    }

    /**
     * Left empty on purpose, so this screen plays no button animation.
     */
    @Override
    protected void buttonAnimation() {
        //No need for a button animation in this screen
    }

    @Override
    protected void addBottomSegment() {
        super.addBottomSegment();

        // Runs after the inherited add, so the rewarded label shows the current ad draw amount
        // each time the segment appears.
        rwDrawButton.getAdditionalTextLabel().format(BooksManager.getAdDrawAmount());
    }

    @Override
    public void setData(Array<BookItemData> data) {
        // For example, 60 books of 3 distinct kinds give 3 slots with their counts, while 10 books
        // give 10 slots each showing 1.
        if (shouldGroupRewards(data)) {
            buildGroupedRewards(data);
            super.setData(groupedItems);
        } else {
            // Clearing stops counts from an earlier grouped call from leaking into the slots, so
            // every book shows 1.
            groupedCounts.clear();
            groupedItems.clear();
            super.setData(data);
        }
    }

    private boolean shouldGroupRewards(Array<BookItemData> data) {
        if (data == null) {
            return false;
        }
        return data.size > GROUP_REWARDS_THRESHOLD;
    }

    /**
     * Keeps first-seen order: [A, B, A] gives items [A, B] with A=2 and B=1. Books are matched by
     * the equality ObjectIntMap uses.
     */
    private void buildGroupedRewards(Array<BookItemData> data) {
        groupedCounts.clear();
        groupedItems.clear();

        for (BookItemData item : data) {
            if (item == null) {
                continue;
            }
            int count = groupedCounts.get(item, 0);
            // A count of 0 means the book has not been seen yet, so it is listed once, here.
            if (count == 0) {
                groupedItems.add(item);
            }
            groupedCounts.put(item, count + 1);
        }
    }

    /**
     * Only ungroupedItems decides which books appear; grouped only supplies their counts. A null
     * ungroupedItems leaves the list empty, so no slots are shown. Entries with a null key or a
     * count of 0 or less are ignored.
     */
    public void setGroupedData(Array<BookItemData> ungroupedItems, ObjectIntMap<BookItemData> grouped) {
        groupedCounts.clear();
        groupedItems.clear();

        if (ungroupedItems != null) {
            groupedItems.addAll(ungroupedItems);
        }

        if (grouped != null) {
            for (ObjectIntMap.Entry<BookItemData> entry : grouped.entries()) {
                BookItemData item = entry.key;
                int count = entry.value;
                if (item == null || count <= 0) {
                    continue;
                }

                groupedCounts.put(item, count);
            }
        }

        // Calls the base setData directly, which skips this class's threshold grouping.
        super.setData(groupedItems);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Centred horizontally, with its bottom at 20% of containerBottomOffset.
        bottomSegment.setPosition((getWidth() - bottomSegment.getWidth()) / 2, containerBottomOffset * 0.2f);
    }

    @Override
    protected BookDropContainer initItemContainer(BookItemData data) {
        BookDropContainer container = new BookDropContainer();
        container.setGameData(data);
        container.setCount(groupedCounts.get(data, 1));
        return container;
    }

    @Override
    protected RarityStyle getRarityStyle(BookItemData data) {
        // A null book or a book without a rarity yields a null style.
        if (data == null) {
            return null;
        }
        if (data.getRarity() == null) {
            return null;
        }
        return data.getRarity().getStyle();
    }

    @Override
    protected DropRateInfoProvider getDropRateInfoProvider() {
        return BooksManager.getDropRateInfoProvider();
    }

    @Override
    protected ScaleProvider getScaleProvider(BookDropContainer container) {
        if (container == null) {
            return null;
        }
        return container.getScaleProvider();
    }
}
