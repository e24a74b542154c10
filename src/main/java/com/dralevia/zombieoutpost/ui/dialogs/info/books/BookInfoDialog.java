/*
 * Shows one book: its title, which is also placed in a running label in the fancy title, along
 * with a rarity badge, icon, author, level, progress toward the next enhancement, owned and
 * equipped effect lists, and a reserved row for an item-origin attachment. Data comes in either
 * through setData, with an owned Book whose static definition is looked up by name, or through
 * setGameData, with a definition only, shown as not owned. Both store into the shared view model
 * and then call updateData. updateData pushes the model into the widgets created by the construct
 * overrides. The view model treats a missing saved book as not obtained, at level 0 with quantity
 * 0.
 */
package com.dralevia.zombieoutpost.ui.dialogs.info.books;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.IRunningLabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.books.Book;
import com.dralevia.zombieoutpost.data.books.BookItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.boosters.newboost.TradeBoost;
import com.dralevia.zombieoutpost.logic.fightboost.action.IMissionBooster;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.BoosterDescriptionRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;
import com.dralevia.zombieoutpost.ui.widgets.RarityBadge;
import com.dralevia.zombieoutpost.ui.widgets.containers.BookContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class BookInfoDialog extends AUniversalDialog implements IDataContainer<Book>, IItemOriginAttachmentDialogHandler {

    /**
     * Holds the static definition in gameData and the player's copy in saveData. Being protected
     * and final, it is read directly by subclasses such as the equip dialog.
     */
    protected final BookInfoViewModel model = new BookInfoViewModel();
    private RarityBadge rarityBadge;
    private IRunningLabel runningTitleLabel;
    private BookInfoContainer infoContainer;
    private ILabel levelLabel;
    private UniversalProgressBar progressBar;
    private Image itemIcon;
    private ILabel authorLabel;
    private Cell<ItemOriginDialogAttachment.Widget> itemOriginAttachmentReservedCell;
    private InfoListBlock<BoosterDescriptionRowWidget> ownedEffectBlock;
    private InfoListBlock<BoosterDescriptionRowWidget> equippedEffectBlock;

    public BookInfoDialog() {
        super();

        makeTitleFancy();

        initRunningTitle();
        // Moving the title segment to the front draws it after its siblings. This keeps the badge,
        // which hangs 56 units below it through negative bottom padding, from being covered.
        titleSegment.toFront();
    }

    @Override
    public Cell<ItemOriginDialogAttachment.Widget> getItemOriginAttachmentReservedCell() {
        return itemOriginAttachmentReservedCell;
    }

    private void initRunningTitle() {
        // The label is created even without a fancy title widget, so updateData can always set its
        // text.
        runningTitleLabel = Labels.makeRunning(getTitleFont(), getTitleFontColor(), "");
        runningTitleLabel.setAlignment(Align.center);

        if (fancyTitleWidget == null) {
            return;
        }

        // Replaces the fancy title's children with the running label, at a fixed width of 624 with
        // 60 units of padding on each side.
        fancyTitleWidget.clearChildren();

        fancyTitleWidget.add(runningTitleLabel).width(624).pad(20, 60, 0, 60);

    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        super.constructTitleSegment(titleSegment);

        rarityBadge = new RarityBadge();

        Table badgeSegment = new Table();
        badgeSegment.add(rarityBadge).minWidth(270f).height(91f).pad(11f);

        Color bgBadgesColor = Color.valueOf("#bdada2");

        Squircle badgeSegmentBackground = Squircle.SQUIRCLE_50_BTM;
        badgeSegment.setBackground(badgeSegmentBackground.getDrawable(bgBadgesColor));

        // This drops whatever the base class put in the title segment, leaving only the badge
        // segment on a top-rounded background.
        titleSegment.clearChildren();

        Squircle titleSegmentBackground = Squircle.SQUIRCLE_90_TOP;
        titleSegment.setBackground(titleSegmentBackground.getDrawable(Color.valueOf("#bdada2")));
        titleSegment.add(badgeSegment).padBottom(-56f).bottom();
    }

    public void setRarityStyle(RarityStyle rarityStyle) {
        rarityBadge.setRarityStyle(rarityStyle);
    }

    @Override
    protected void constructContent(Table contentTable) {
        itemIcon = new Image();
        itemIcon.setScaling(Scaling.fit);

        Table itemIconSegment = new Table();
        itemIconSegment.setBackground(Resources.getDrawable("ui-book-info-dialog-bg"));
        itemIconSegment.add(itemIcon).size(255f, 252f);

        BorderedTable authorSegment = constructAuthorSegment();
        Table infoSegment = constructInfoSegment();

        // Both effect blocks start empty; updateEffects fills them with rows on every refresh.
        ownedEffectBlock = new InfoListBlock<>(I18NKeys.OWNED_EFFECT.getKey(), BoosterDescriptionRowWidget::new);
        equippedEffectBlock = new InfoListBlock<>(I18NKeys.EQUIPPED_EFFECT.getKey(), BoosterDescriptionRowWidget::new);

        Table bookInfoSegment = new Table();
        bookInfoSegment.defaults().growX().space(30f);
        bookInfoSegment.add(authorSegment).height(105f);
        bookInfoSegment.row();
        bookInfoSegment.add(infoSegment).height(215f);
        bookInfoSegment.row();
        bookInfoSegment.add(ownedEffectBlock);
        bookInfoSegment.row();
        bookInfoSegment.add(equippedEffectBlock);

        contentTable.add(itemIconSegment).growX().height(404f);
        contentTable.row();
        // The book info column asks for a width of 1160, with 60 units of padding on each side.
        contentTable.add(bookInfoSegment).width(1160f).padLeft(60f).padRight(60f).padBottom(45f).spaceTop(37f).growX();

    }

    private Table constructInfoSegment() {
        infoContainer = new BookInfoContainer();

        // The bar is built from squircle regions: green fill, light background, dark border,
        // shadow and shine, plus a small stroked label inset from the top and left.
        progressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#59cf50"))
                .background(Squircle.SQUIRCLE_25.getRegionName(), Color.valueOf("#f4e7de"))
                .border(Squircle.SQUIRCLE_25_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
                .labelPad(4, 0, 15, 0)
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000028"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"), .25f, 0f)
                .build();

        // Starts with the LV_N key; updateData reformats it as current level over maximum level.
        levelLabel = Labels.make(GameFont.STROKED_24, Color.WHITE, I18NKeys.LV_N.getKey());

        Table levelSegment = new Table();
        Color levelBgColor = Color.valueOf("#bdada2");

        Squircle levelBgSquircle = Squircle.SQUIRCLE_35;

        levelSegment.setBackground(levelBgSquircle.getDrawable(levelBgColor));
        levelSegment.add(levelLabel).padLeft(20f).padRight(20f);

        Table progressSegment = new Table();
        progressSegment.defaults().space(24f);
        progressSegment.add(levelSegment).height(76f).left();
        progressSegment.row();
        progressSegment.add(progressBar).padLeft(15f).height(60f).growX();

        Table bookInfoSegment = new Table();

        Color bookSegmentBgColor = Color.valueOf("#dccbc1");
        Squircle bookSegmentBgSquircle = Squircle.SQUIRCLE_60;
        bookInfoSegment.setBackground(bookSegmentBgSquircle.getDrawable(bookSegmentBgColor));
        bookInfoSegment.defaults().space(37f);
        bookInfoSegment.pad(12f, 15f, 9f, 35f);
        bookInfoSegment.add(infoContainer)
                .size(189f, 194f);
        bookInfoSegment.add(progressSegment).growX();
        return bookInfoSegment;
    }

    private BorderedTable constructAuthorSegment() {
        Image shadow = new Image(Squircle.SQUIRCLE_50_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000030")));
        Table shade = new Table();
        shade.setFillParent(true);
        shade.add(shadow).growX().expandY().bottom().height(30f);

        Image authorIcon = new Image(Resources.getDrawable("ui-book-info-author-icon"));
        authorLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#453e3b"), I18NKeys.BY_AUTHOR.getKey());

        Color border = Color.valueOf("81776e");
        Color bg = Color.valueOf("#f4e7de");

        Squircle squircleBg = Squircle.SQUIRCLE_50;
        Squircle squircleBorder = Squircle.SQUIRCLE_50_BORDER;
        Drawable bgDrawable = squircleBg.getDrawable(bg);
        Drawable borderDrawable = squircleBorder.getDrawable(border);

        BorderedTable bookAuthorSegment = new BorderedTable(bgDrawable, borderDrawable);
        bookAuthorSegment.add(authorIcon).padTop(-50f).padRight(13f);
        bookAuthorSegment.add(authorLabel).padBottom(13f);
        bookAuthorSegment.addActor(shade);
        return bookAuthorSegment;
    }

    @Override
    public void setData(Book book) {
        // A null book only clears the model and does not call updateData, so the widgets are not
        // refreshed here.
        if (book == null) {
            setEmpty();
            return;
        } else {
            // The static definition is looked up by the book's name, so the Book needs a name that
            // BooksManager knows.
            BookItemData data = BooksManager.getItemData(book.getName());
            model.setGameData(data);
            model.setSaveData(book);
        }

        updateData();
    }

    public void setGameData(BookItemData gameData) {

        if (gameData == null) {
            setEmpty();
            return;
        } else {
            model.setGameData(gameData);
            // Clearing the saved data makes isObtained false, so the dialog previews the book as
            // not owned, at level 0 with quantity 0.
            model.setSaveData(null);
        }

        updateData();
    }

    /**
     * Expects model.gameData to have been set by setData or setGameData, since the title, rarity,
     * icon and author are read from it without checks.
     */
    public void updateData() {
        if (model == null) {
            return;
        }

        String title = model.gameData.getTitle();

        titleLabel.setText(title);
        if (runningTitleLabel != null) {
            runningTitleLabel.setText(title);
        }

        setRarityStyle(model.gameData.getRarity().getStyle());

        infoContainer.setData(model);

        itemIcon.setDrawable(model.gameData.getIcon());

        Localization localization = API.get(Localization.class);
        CharSequence authorKey = localization.getTranslatedKey(model.gameData.getAuthor());
        authorLabel.format(authorKey);

        // Progress is the number of copies held, measured against the cost of the next
        // enhancement. For a book that is not owned this shows 0 against the cost for level 0.
        progressBar.setCurrentProgress(model.getQuantity(), true);
        progressBar.setMaxProgress(model.getEnhanceCost());

        // Levels are stored from zero and shown from one. For example, saved level 0 with a
        // maximum of 4 displays "1/5".
        levelLabel.format(MiscUtils.append(model.getLevel() + 1, "/", model.getMaxLevel() + 1).toString());

        updateEffects();

        ItemOriginInfoDialogAttachmentManager itemOriginInfoDialogAttachmentManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
        // The manager gets this dialog as the handler, and through it the reserved cell created in
        // constructLayout; the book name is passed alongside.
        itemOriginInfoDialogAttachmentManager.injectDialogData(this, model.gameData.getName());
    }

    @Override
    public void setEmpty() {
        model.setEmpty();
    }

    @Override
    protected void constructLayout() {
        super.constructLayout();

        row();

        // An empty cell in a new row below the dialog body. Its width is a Value computed at
        // layout time, so it follows the content table's current width.
        itemOriginAttachmentReservedCell = add().spaceTop(25f).width(new Value() {
            @Override
            public float get(Actor context) {
                return content.getWidth();
            }
        });
    }

    /**
     * Both blocks are cleared and rebuilt on each call. When the book is obtained, the one-based
     * level goes to setData (saved level 2 becomes 3). Otherwise level 0 goes to
     * setCurrentOnlyData.
     */
    private void updateEffects() {
        if (model == null || model.gameData == null) {
            return;
        }

        ownedEffectBlock.freeRows();

        BookItemData gameData = model.gameData;

        boolean obtained = model.isObtained();

        int level = 0;
        if (obtained) {
            level = model.getLevel() + 1;
        }

        int maxLevel = model.getMaxLevel();

        for (TradeBoost booster : gameData.getOwnedTradeBoosts()) {
            BoosterDescriptionRowWidget boostDescription = ownedEffectBlock.addRow();
            if (obtained) {
                boostDescription.setData(booster, level, maxLevel);
            } else {
                boostDescription.setCurrentOnlyData(booster, level, maxLevel);
            }
        }

        equippedEffectBlock.freeRows();
        // The equipped block is cleared only once, then gets the mission boosts followed by the
        // equipped trade boosts, all in one list.
        for (IMissionBooster booster : gameData.getEquippedMissionBoosts()) {
            BoosterDescriptionRowWidget boostDescription = equippedEffectBlock.addRow();
            if (obtained) {
                boostDescription.setData(booster, level, maxLevel);
            } else {
                boostDescription.setCurrentOnlyData(booster, level, maxLevel);
            }
        }

        for (TradeBoost booster : gameData.getEquippedTradeBoosts()) {
            BoosterDescriptionRowWidget boostDescription = equippedEffectBlock.addRow();
            if (obtained) {
                boostDescription.setData(booster, level, maxLevel);
            } else {
                boostDescription.setCurrentOnlyData(booster, level, maxLevel);
            }
        }
    }

    /**
     * Combines a book's static definition with the player's optional copy. Every getter falls back
     * to level-0 values when saveData is null.
     */
    public static class BookInfoViewModel {
        public BookItemData gameData;
        public Book saveData;

        public void setGameData(BookItemData gameData) {
            this.gameData = gameData;
        }

        public void setSaveData(Book saveData) {
            this.saveData = saveData;
        }

        public boolean isObtained() {
            return saveData != null;
        }

        public int getLevel() {
            return saveData == null ? 0 : saveData.getLevel();
        }

        public int getQuantity() {
            return saveData == null ? 0 : saveData.getQuantity();
        }

        public int getMaxLevel() {
            return BooksManager.getMaxLevel();
        }

        /**
         * A book that is not owned uses the level-0 cost overload, and an owned one uses the
         * overload that takes the Book itself.
         */
        public int getEnhanceCost() {
            if (saveData == null) {
                return BooksManager.getEnhanceCost(0);
            }

            return BooksManager.getEnhanceCost(saveData);
        }

        /**
         * Clears both references; isObtained then returns false and gameData is null until new
         * data is set.
         */
        public void setEmpty() {
            gameData = null;
            saveData = null;
        }
    }

    /**
     * A book tile with a level badge placed as a child actor on top. The badge starts at level 0
     * with the common style until setData sets real values.
     */
    public static class BookInfoContainer extends Table {

        private final BookContainer bookContainer = new BookContainer();
        private final LevelBadgeComponent currentLevelBadgeComponent = new LevelBadgeComponent();


        public BookInfoContainer() {
            currentLevelBadgeComponent.setData(bookContainer.getScaleProvider(), 0, RarityStyle.COMMON);
            bookContainer.addActor(currentLevelBadgeComponent);

            add(bookContainer).grow();
        }

        public void setData(BookInfoViewModel model) {
            // Without a definition the tile and badge keep their previous state.
            if (model == null || model.gameData == null) {
                return;
            }

            bookContainer.setGameData(model.gameData);

            // The badge receives the raw saved level, not the plus-one value used by the dialog's
            // level label.
            int level = model.getLevel();
            currentLevelBadgeComponent.setData(bookContainer.getScaleProvider(), level, model.gameData.getRarity().getStyle());
        }
    }
}
