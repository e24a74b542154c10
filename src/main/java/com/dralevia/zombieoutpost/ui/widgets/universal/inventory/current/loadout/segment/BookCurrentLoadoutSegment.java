/*
 * Shows the current book loadout as five slots plus an info line with the overall owned profit
 * bonus. It listens for book events (added, equipped, unequipped, enhanced, loadout changed,
 * loadout title changed). Each event re-reads the books save data and passes the loadouts to the
 * base class. resolveSlotData turns a stored id into a Book, and bindDataToSlot puts each slot
 * into one of three states: locked with draw progress, empty with a plus icon, or a book with a
 * level badge, an author bubble and a title. Header buttons open the loadout dialog or toggle and
 * save the current loadout's lock.
 */
package com.dralevia.zombieoutpost.ui.widgets.universal.inventory.current.loadout.segment;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.events.missions.books.BookAddedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEnhancedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BookUnequippedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.books.BooksLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.books.BooksQuickEquipNotifProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.IAnimatable;
import com.dralevia.zombieoutpost.ui.TableWithPointer;
import com.dralevia.zombieoutpost.ui.dialogs.info.books.BookEquipDialog;
import com.dralevia.zombieoutpost.ui.dialogs.loadout.BookLoadoutChangeDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.utils.InternationalTextArea;
import com.dralevia.zombieoutpost.ui.widgets.containers.BookContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvSwapHighlightComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IInvSwappable;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.SlotLockedComponent;

public class BookCurrentLoadoutSegment extends UniversalCurrentLoadoutSegment<String, Book, BookCurrentLoadoutSegment.SlotContainer>
        implements EventListener {

    /**
     * Assigned in initInfoContent, not in the constructor. updateOverallBonus dereferences it, so
     * initInfoContent must have run before the first updateData.
     */
    private ILabel overallOwnedBonusLabel;

    public BookCurrentLoadoutSegment() {
        super();

        // Reorders the base class layers so the border sits above the shadow and the title layer
        // is drawn on top of both.
        bringShadowToFront();
        bringBorderFront();

        titleLayer.toFront();

        titleLabel.setText(I18NKeys.BOOKSHELF.getKey());

        // Opens the loadout change dialog and fills it with every loadout known to BooksManager.
        setOnLoadoutChange(() -> {
            DialogManager.show(BookLoadoutChangeDialog.class);
            DialogManager.get(BookLoadoutChangeDialog.class).setData(BooksManager.getLoadouts());
        });

        setOnLockButtonClick(() -> {
            // Flips the lock flag of the current loadout and saves it straight away. It then
            // updates the button from the new value and refreshes the quick-equip notification,
            // whose state depends on this flag.
            ItemLoadoutSaveData<String> loadout = BooksManager.getSaveData().getCurrentLoadout();
            boolean locked = !loadout.isLocked();
            loadout.setLocked(locked);

            API.get(SaveData.class).save();

            updateLockButton(locked);

            NotificationsManager.updateNotificationState(BooksQuickEquipNotifProvider.class);
        });

        // Registration is what routes the book events below to the @EventHandler methods.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    public void updateData() {
        // Refreshes the bonus label first, then passes the stored loadouts to the base class
        // setData.
        SaveData sd = API.get(SaveData.class);

        BooksSaveData booksData = sd.get().getMissionsData().getBooksSaveData();

        updateOverallBonus();

        super.setData(booksData.getLoadouts());
    }

    protected void updateOverallBonus() {
        // Writes the formatted overall owned profit bonus into the label's profit-percent text.
        overallOwnedBonusLabel.format(MiscUtils.formatPercent(BooksManager.getOverallOwnedProfitBonus(), true, true));
    }

    /**
     * Every book event leads to the same full refresh through updateData, whatever the event
     * carries.
     */
    @EventHandler
    public void onUnequipped(BookUnequippedEvent event) {
        updateData();
    }

    @EventHandler
    public void onEquipped(BookEquippedEvent event) {
        updateData();
    }

    @EventHandler
    public void onEnhanced(BookEnhancedEvent event) {
        updateData();
    }

    @EventHandler
    public void onAdded(BookAddedEvent event) {
        updateData();
    }

    @EventHandler
    public void onLoadoutChanged(BooksLoadoutChangedEvent event) {
        updateData();
    }

    @EventHandler
    public void onLoadoutTitleChanged(BooksLoadoutTitleChangedEvent event) {
        updateData();
    }

    @Override
    protected void initInfoContent(Table content) {
        super.initInfoContent(content);

        ILabel overallOwnedBoostDescLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(),
                I18NKeys.OVERALL_OWNED_BOOST.getKey());
        overallOwnedBonusLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#8ceb2f"),
                I18NKeys.GLOBAL_PROFIT_PERCENT.getKey());

        content.pad(22f, 40f, 30f, 40f);
        content.add(overallOwnedBoostDescLabel);
        content.add(overallOwnedBonusLabel);
    }

    @Override
    protected Array<SlotContainer> constructSlotContainers() {
        Array<SlotContainer> slots = new Array<>();

        // The slot count is fixed at five. It sets how many loadout positions appear.
        for (int i = 0; i < 5; i++) {
            slots.add(new SlotContainer());
        }

        return slots;
    }

    @Override
    protected void configureSlotSegmentLayout(Table slotSegment) {
        // The 264 width matches the 264x271 content box inside each SlotContainer, with 13 between
        // slots.
        slotSegment.defaults().width(264f).space(13f);
    }

    @Override
    protected Book resolveSlotData(String itemId, int slotIndex) {
        // A null id is an unfilled position. Otherwise the id is looked up through
        // BooksManager.getItem.
        if (itemId == null) return null;

        return BooksManager.getItem(itemId);
    }

    @Override
    protected void bindDataToSlot(SlotContainer slot, String itemId, Book data, int slotIndex) {
        // The lock check comes first, so a locked slot shows its unlock progress even if an id is
        // stored for it. For example, 3 total draws against 10 required shows 3 and /10.
        if (BooksManager.isSlotLocked(slotIndex)) {
            slot.setLocked(BooksManager.getTotalDrawsAmount(), BooksManager.getDrawsRequiredToUnlockSlot(slotIndex));
            return;
        }

        if (data == null) {
            slot.setEmpty();
            return;
        }

        // The extra item data is keyed by the book's name and supplies the author and the title
        // text.
        slot.setData(data, BooksManager.getItemData(data.getName()));
    }

    /**
     * Shows an author bubble 145 high above a wrapper. The wrapper holds a 264x271 box and a title
     * area 140 high. The box shows itemContainer, emptyView or lockedView depending on state. The
     * click action switches between opening the book dialog and reporting a swap.
     */
    public static class SlotContainer extends PressableTable implements IDataContainer<Book>, IInvSwappable<String>,
            IAnimatable {

        private final BookContainer itemContainer;

        private final LevelBadgeComponent currentLevelBadgeComponent;

        private final AuthorNameComponent authorNameComponent;

        private final InvSwapHighlightComponent swappableView;
        private final Table emptyView;
        private final SlotLockedComponent lockedView;
        private final Container<Actor> container;

        private final InternationalTextArea bookTitleLabel;

        /**
         * book is null whenever the slot is empty or locked. The click handlers rely on this to
         * ignore such slots.
         */
        private Book book;
        /**
         * Only setLocked sets this, and both setEmpty and setData clear it. canBeSwappable reads
         * it.
         */
        private boolean isLocked;
        private final Table containerWrapper;

        public SlotContainer() {
            // A pressed scale of 1 keeps the slot from shrinking when touched.
            setPressedScale(1f);

            itemContainer = new BookContainer();
            currentLevelBadgeComponent = new LevelBadgeComponent();
            // The badge starts at level 0 with the common style, so it has valid data before any
            // book is bound.
            currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), 0,
                    RarityStyle.COMMON);
            itemContainer.addActor(currentLevelBadgeComponent);

            authorNameComponent = new AuthorNameComponent();

            lockedView = new SlotLockedComponent();
            emptyView = constructEmptyView();

            // Built once. It is attached and detached as swap mode turns on and off.
            swappableView = new InvSwapHighlightComponent.Builder(itemContainer.getScaleProvider()).build();

            this.container = new Container<>();
            // fill stretches whichever view is set to the full 264x271 box.
            this.container.fill();

            this.bookTitleLabel = InternationalTextArea.make(GameFont.STROKED_20,
                    ColorLibrary.WHITE.getColor());
            this.bookTitleLabel.setAlignment(Align.top);

            bookTitleLabel.setEllipsis(true);

            this.containerWrapper = new Table();

            this.containerWrapper.defaults().space(7f);
            this.containerWrapper.add(container).size(264f, 271f);
            this.containerWrapper.row();
            this.containerWrapper.add(bookTitleLabel).padLeft(10f).padRight(10f).padBottom(5f).height(140f).fillX();

            defaults().space(17f);
            add(authorNameComponent).height(145f).fillX();
            row();
            add(containerWrapper).growY();

            // Runs last because setEmpty touches every view built above. It also installs the
            // initial click handler.
            setEmpty();
        }

        @Override
        public void setData(Book data) {
            // Passing no item data leaves the author bubble hidden and the title blank.
            setData(data, null);
        }

        public void setData(Book book, BookItemData itemData) {
            // Resetting first clears the lock flag, the old author and title, and the background.
            // It also puts back the dialog click handler, so any swap mode ends. A null book
            // leaves the slot empty.
            setEmpty();

            if (book == null) return;

            this.book = book;

            itemContainer.setData(book);
            container.setActor(itemContainer);

            int currentLevel = book.getLevel();

            RarityStyle style = book.getRarity().getStyle();

            currentLevelBadgeComponent.setData(itemContainer.getScaleProvider(), currentLevel, style);

            if (itemData != null) {
                authorNameComponent.setAuthorName(itemData.getAuthor());
                bookTitleLabel.setText(itemData.getTitle());
            }

            // The dim rounded backdrop appears only while a book is shown. setEmpty and setLocked
            // remove it.
            containerWrapper.setBackground(Squircle.SQUIRCLE_60_60_35_35.getDrawable(Color.valueOf("#00000030")));
        }

        @Override
        public void setEmpty() {
            // Clearing the lock flag makes an empty slot eligible for swapping again.
            isLocked = false;

            book = null;

            disableSwappableState();

            itemContainer.setEmpty();
            container.setActor(emptyView);

            authorNameComponent.setEmpty();
            bookTitleLabel.setText("");

            containerWrapper.setBackground((Drawable) null);
        }

        @Override
        public void setSwappableState(IInvSwappable.OnSwapRunnable<String> onSwap) {
            // The highlight is sent to the back of the item container so it sits behind the book
            // art. It is visible only while a book is shown.
            itemContainer.addActor(swappableView);

            swappableView.toBack();

            // Replaces the dialog click handler. The book's name is reported as its id, and the
            // click is ignored when the callback or the book is missing.
            setOnClick(() -> {
                if (onSwap == null) return;
                if (book == null) return;

                String bookId = book.getName();
                if (bookId == null) return;

                onSwap.swap(bookId);
            });
        }

        @Override
        public void disableSwappableState() {
            // Removes the highlight and restores the click that opens the equip dialog for the
            // shown book. Empty and locked slots ignore the click.
            swappableView.remove();

            setOnClick(() -> {
                if (book == null) return;

                DialogManager.get(BookEquipDialog.class).setData(book);
                DialogManager.show(BookEquipDialog.class);
            });
        }

        @Override
        public boolean canBeSwappable() {
            // Locked slots are never swap targets. Empty and filled slots both are.
            return !isLocked;
        }

        @Override
        public void animate(float delta) {
            // Only filled slots play the bounce animation.
            if (book == null) {
                return;
            }

            MiscUtils.boinkActor(this, 0.3f, delta, false);
        }

        /**
         * Clears the same parts as setEmpty but keeps the lock flag set and shows the lock view
         * with draw progress. book is null, so clicks do nothing.
         */
        public void setLocked(int totalDrawsAmount, int drawsRequiredToUnlockSlot) {
            isLocked = true;

            book = null;

            disableSwappableState();

            itemContainer.setEmpty();

            authorNameComponent.setEmpty();
            bookTitleLabel.setText("");

            containerWrapper.setBackground((Drawable) null);

            lockedView.setProgress(totalDrawsAmount, drawsRequiredToUnlockSlot);

            container.setActor(lockedView);
        }

        private Table constructEmptyView() {
            // Uses the same dim white-layer background as the locked view, with a plus icon raised
            // 11.
            Image plus = new Image(Resources.getDrawable("ui-gear-plus-icon"), Scaling.fit);

            Table emptyView = new Table();
            emptyView.setBackground(Resources.getDrawable("ui-rarity-background-white-layer", Color.valueOf("#00000033")));
            emptyView.add(plus).padTop(-11f);

            return emptyView;
        }
    }

    /**
     * A speech bubble with a downward pointer that shows the author above the book. The bubble and
     * pointer share one colour, and the bubble is hidden while the slot has no author.
     */
    private static class AuthorNameComponent extends TableWithPointer {

        private static final Color COLOR = Color.valueOf("#c3b9b2");

        private static final Style STYLE = Style.builder()
                .bubbleBackgroundPath(Squircle.SQUIRCLE_35.getRegionName())
                .bubbleBackgroundColor(COLOR)
                .bottomPointerDrawablePath("ui-book-author-tip-arrow")
                .bottomPointerColor(COLOR)
                .build();

        private final ILabel authorNameLabel;

        public AuthorNameComponent() {
            super(STYLE);

            this.authorNameLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#514543"));
            this.authorNameLabel.setAlignment(Align.center);
            this.authorNameLabel.setWrap(true);

            bubble.add(authorNameLabel).growX().padLeft(20f).padRight(20f);

            // Sets the pointer on the bottom with a 10 offset, so it points down toward the book
            // box.
            setPointerYOffset(10f);
            setPointerAlignment(Align.bottom);
        }

        public void setAuthorName(String authorName) {
            // Becomes visible again whenever an author is set. setEmpty hides it.
            setVisible(true);

            authorNameLabel.setText(authorName);
        }

        public void setEmpty() {
            setVisible(false);

            authorNameLabel.setText("");
        }
    }
}
