/*
 * Builds a scrollable fund screen: an art area with a looping spine animation and title, a row of
 * per-column purchase banners, and a grid of reward columns with level separators, a vertical
 * progress bar with milestone markers and a shaded lock overlay. The constructor fixes the build
 * order: reward columns and banners first, then the three segments, then the progress bar and lock
 * layer, which both attach to the columns container, and updateData last. Subclasses supply
 * banners through initBanners and column backgrounds through decorateFundColumns. Afterwards,
 * updateData and its parts re-read FundsManager state to refresh banners, reward rows, milestones,
 * bar fill and the lock position, and onShow scrolls to the current level.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.contents;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.game.funds.AFundGameData;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.OverflownTable;
import com.dralevia.zombieoutpost.ui.widgets.funds.AFundMilestoneWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.FundColumn;
import com.dralevia.zombieoutpost.ui.widgets.funds.FundRewardsRow;
import com.dralevia.zombieoutpost.ui.widgets.funds.banners.AFundBannerWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public abstract class AFundContent extends Table {
    /**
     * Height of each banner, and also the offset used to overlap the banner row with the top of
     * the scroll area.
     */
    private static final int BANNER_SEGMENT_HEIGHT = 370;
    /**
     * Extra length handed to the OverflownTable lock and background layers.
     */
    public static final int VERTICAL_OVERSCROLL_OFFSET = 843;
    /**
     * WIDGET_SIZE plus WIDGET_SPACE is the 281 px row pitch that updateLockLayer uses to place the
     * lock overlay.
     */
    public static final int WIDGET_SIZE = 189;
    public static final int WIDGET_SPACE = 92;

    protected SpineActor spineActor;
    /**
     * Only columns with a banner here get a cell in the banner row; the base class leaves this
     * empty.
     */
    protected final ObjectMap<FundsGameData.RewardColumn, AFundBannerWidget> fundBanners = new ObjectMap<>();
    /**
     * Holds only columns that have at least one reward in the game data.
     */
    protected final ObjectMap<FundsGameData.RewardColumn, FundColumn> fundColumns = new ObjectMap<>();
    /**
     * Index in this array equals the milestone's level, from 0 to the max level inclusive.
     */
    private final Array<AFundMilestoneWidget> milestoneWidgets = new Array<>();
    private ProgressBarWithBorder verticalProgressbar;
    private Container<Table> lockLayerContainer;
    public ProgressBarWithBorder getVerticalProgressbar() {
        return verticalProgressbar;
    }

    protected Table fundColumnsContainer;
    private CustomScrollPane scrollPane;
    protected ILabel titleLabel;
    protected final FundsManager.FundType fundType;

    /**
     * Order matters: initProgressbar and initLockLayer need fundColumnsContainer from
     * constructRewardsSegment, and updateData needs the milestones, bar and lock layer, so it runs
     * last.
     */
    public AFundContent(FundsManager.FundType fundType) {
        this.fundType = fundType;
        initColumns();
        initBanners();

        final Table artSegment = constructArtSegment();
        final Table bannersSegment = constructBannersSegment();
        final Table rewardsSegment = constructRewardsSegment();

        initProgressbar();

        initLockLayer();

        defaults().growX();
        // The row takes whatever height the art segment was given before this point, for example
        // 475 when a subclass sets it.
        add(artSegment).height(artSegment.getHeight());
        row();
        // The zero-height cell with a negative bottom pad pulls the rewards segment up by
        // BANNER_SEGMENT_HEIGHT, so the banners overlap the top of the scroll area instead of
        // pushing it down.
        add(bannersSegment).height(0).padBottom(-BANNER_SEGMENT_HEIGHT);
        row();
        add(rewardsSegment).growY();

        // to render above "artSegment" as the "bannersSegment" overflows sides,
        bannersSegment.toFront();

        updateData();
    }

    protected Table constructArtSegment() {
        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        // Skeleton and background colour come from the fund type's visuals, so each fund type can
        // look different.
        spineActor.setFromAssetRepository(fundType.getVisuals().getSpine());
        spineActor.setScale(1.33f);
        spineActor.playAnimation("animation");

        // fills the art segment so the spine actor sits at its bottom
        final Table spineContainer = new Table();
        spineContainer.setFillParent(true);
        spineContainer.add(spineActor).expand().bottom().padBottom(-5f);

        titleLabel = Labels.make(GameFont.STROKED_56_8, ColorLibrary.WHITE.getColor(), fundType.getVisuals().getTitle());

        final Table artSegment = new Table();
        artSegment.setBackground(Resources.getDrawable("ui-white-pixel", fundType.getVisuals().getArtSegmentBackgroundColor()));
        artSegment.padTop(30).top();
        artSegment.addActor(spineContainer);
        artSegment.add(titleLabel);

        return artSegment;
    }

    protected Table constructBannersSegment() {
        final Table bannersSegment = new Table();
        // Every banner cell gets the same fixed height and shares any extra width.
        bannersSegment.defaults().height(BANNER_SEGMENT_HEIGHT).growX();

        // Iterating RewardColumn.values rather than the map keeps banners in enum order, matching
        // the column order below.
        for (FundsGameData.RewardColumn column : FundsGameData.RewardColumn.values) {
            if (!fundBanners.containsKey(column)) {
                continue;
            }

            bannersSegment
                    .add(fundBanners.get(column))
                    .minWidth(getMinWidthByColumnType(column))
                    .grow();
        }

        return bannersSegment;
    }

    protected Table constructRewardsSegment() {
        final Table separatorLayer = constructSeparatorLayer(fundType.getGameData());

        fundColumnsContainer = constructFundColumnsContainer();
        fundColumnsContainer.addActor(separatorLayer);

        final Table columnsWrapper = new Table();
        // Leaves a gap the height of the banner row, so the columns begin below the banners that
        // overlap this area.
        columnsWrapper.padTop(BANNER_SEGMENT_HEIGHT);
        // Shifts the columns 20 px up into that gap.
        columnsWrapper.add(fundColumnsContainer).grow().padTop(-20);

        scrollPane = WidgetLibrary.SCROLL_PANE(columnsWrapper);

        final Table rewardsSegment = new Table();
        rewardsSegment.add(scrollPane).grow();

        return rewardsSegment;
    }

    /**
     * Draws horizontal lines across the columns to mark level boundaries, computed from the
     * table's current height at draw time.
     */
    private Table constructSeparatorLayer(AFundGameData data) {
        final TextureRegion separatorTexture = API.get(Resources.class).getRegion("ui-white-pixel");
        final Color tint = Color.valueOf("#453e3a40");
        // One segment per level, including level 0.
        final int segmentsCount = data.getMaxLevel() + 1;
        final int separatorHeight = separatorTexture.getRegionHeight();
        final float halfSeparatorHeight = separatorHeight * 0.5f;
        final Table table = new Table() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);

                // Example: height 1000 and max level 4 give 5 segments of 200, and the loop draws
                // 6 lines at y, y+200, ..., y+1000, each centred on its boundary by subtracting
                // half the texture height.
                final float segmentHeight = getHeight() / segmentsCount;

                batch.setColor(tint);
                for (int i = 0; i <= segmentsCount; i++) {
                    batch.draw(separatorTexture,
                            x, y + segmentHeight * i - halfSeparatorHeight,
                            getWidth(), separatorHeight);
                }
                // Restores the batch colour so later draws are not tinted.
                batch.setColor(Color.WHITE);
            }
        };
        // Fills its parent, so the lines span the whole columns container.
        table.setFillParent(true);

        return table;
    }

    private Table constructFundColumnsContainer() {
        final Table container = new Table();
        // As with the banners, columns follow enum order and share extra width above their minimum
        // widths.
        container.defaults().grow();

        for (FundsGameData.RewardColumn column : FundsGameData.RewardColumn.values) {
            if (!fundColumns.containsKey(column)) {
                continue;
            }

            container.add(fundColumns.get(column))
                    .minWidth(getMinWidthByColumnType(column))
                    .grow();
        }

        return container;
    }

    private void initProgressbar() {
        verticalProgressbar = new ProgressBarWithBorder(
                Resources.getDrawable("ui-white-pixel", Color.valueOf("#453e3a")),
                API.get(Resources.class).getRegion("ui-white-pixel"),
                Resources.getDrawable("ui-white-pixel-border", Color.valueOf("#4a3e33")),
                Color.valueOf("#ffbb4b"));
        verticalProgressbar.setOrientation(ProgressBar.Orientation.VERTICAL_TOP);
        // Bar range is 0 to the max level, in level units.
        verticalProgressbar.setMaxProgress(FundsManager.getMaxLevel(fundType));

        final Table progressBarCell = new Table();
        // The 140.5 px top and bottom pads shorten the bar relative to the milestone column it is
        // stacked with.
        progressBarCell.add(verticalProgressbar).width(46).growY().padTop(140.5f).padBottom(140.5f);

        milestoneWidgets.clear();
        final Table milestonesTable = new Table();
        milestonesTable.defaults()
                .expand()
                .size(148);

        int maxLevel = FundsManager.getMaxLevel(fundType);

        // Creates one milestone per level, 0 through maxLevel inclusive, so the list has maxLevel
        // + 1 entries.
        for (int i = 0; i <= maxLevel; i++) {
            final AFundMilestoneWidget widget = fundType.getController().makeMilestoneWidget();
            widget.setIndex(i);
            milestonesTable.add(widget).row();
            milestoneWidgets.add(widget);
        }

        final Table overlayTable = new Table();
        overlayTable.setFillParent(true);

        // The zero-width cell, pushed left by expandX, keeps the overlay from taking layout width;
        // the stacked bar and milestones draw past it along the left edge of the column.
        overlayTable.stack(progressBarCell, milestonesTable).expandX().left().growY().width(0);

        final SnapshotArray<Actor> children = fundColumnsContainer.getChildren();
        // The overlay is attached to the container's third child only when more than two children
        // exist; otherwise no bar or milestones are shown.
        if (children.size > 2) {
            Table premiumColumn = (Table) children.get(2);
            premiumColumn.addActor(overlayTable);
        }
    }

    private void initColumns() {
        fundColumns.clear();
        // A FundColumn is created the first time a reward is seen for its column, so a column
        // whose reward array is empty gets none.
        for (ObjectMap.Entry<FundsGameData.RewardColumn, com.badlogic.gdx.utils.Array<RewardPayload>> cellRewardsData : fundType.getGameData().getRewardsTypeMap()) {
            final FundsGameData.RewardColumn column = cellRewardsData.key;
            final com.badlogic.gdx.utils.Array<RewardPayload> rewards = cellRewardsData.value;

            for (RewardPayload reward : rewards) {
                if (!fundColumns.containsKey(column)) {
                    fundColumns.put(column, new FundColumn(fundType, WIDGET_SIZE, WIDGET_SPACE));
                }

                FundColumn gridColumn = fundColumns.get(column);
                gridColumn.addReward(reward);
            }
        }

        // Runs after every column exists, so subclasses can add decorations to them.
        decorateFundColumns();
    }

    protected abstract void decorateFundColumns();

    /**
     * Subclasses override this to fill fundBanners; it is called from the constructor before any
     * segment is built.
     */
    protected void initBanners() {
        fundBanners.clear();
    }

    /**
     * Builds the overlay that shades levels beyond the current one: a bordered bar at its top edge
     * and a dark translucent layer beneath it.
     */
    private void initLockLayer() {
        lockLayerContainer = new Container<>();
        lockLayerContainer.setFillParent(true);
        lockLayerContainer.fill();

        final Image topBorder = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#ffbb4b")));

        final Table contourOfTopBorder = new Table();
        contourOfTopBorder.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#483c30")));
        // The border image sits inside an 8 px frame of a darker colour.
        contourOfTopBorder.add(topBorder).growX().height(12).padTop(8).padBottom(8);

        final OverflownTable overflowTable = new OverflownTable(0, 0, VERTICAL_OVERSCROLL_OFFSET, 0);
        overflowTable.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000040")));

        final Table lockLayerContent = new Table();
        // The negative pad lifts the border 6 px above the top of the lock content.
        lockLayerContent.add(contourOfTopBorder).padTop(-6).growX();
        lockLayerContent.row();
        lockLayerContent.add(overflowTable).grow();

        // Draws the border above the shaded layer it overlaps.
        contourOfTopBorder.toFront();
        lockLayerContainer.setActor(lockLayerContent);

        // Added as a free actor rather than a cell, so it fills the columns container and is moved
        // only by its own top padding.
        fundColumnsContainer.addActor(lockLayerContainer);
    }

    /**
     * Minimum widths per column; any other column type gets 0, so its width comes only from the
     * grow share.
     */
    protected float getMinWidthByColumnType(FundsGameData.RewardColumn column) {
        switch (column) {
            case FREE:
            case PREMIUM:
                return 370;
            case ELITE:
                return 700;
            default:
                return 0;
        }
    }

    public void updateData() {
        updateAllFundColumnsRewardsStatus();
        updateAllBannersStatus();
        updateLevel();
    }

    //-------------START: Banners update logic
    public void updateAllBannersStatus() {
        for (ObjectMap.Entry<FundsGameData.RewardColumn, AFundBannerWidget> entry : fundBanners) {
            updateBannerStatus(entry.key);
        }
    }

    /**
     * Expects a banner to exist for the column.
     */
    public void updateBannerStatus(FundsGameData.RewardColumn column) {
        boolean isClaimed = FundsManager.isColumnPurchased(fundType, column);
        fundBanners.get(column).setClaimed(isClaimed);
    }
    //-------------END: Banners update logic


    //-------------START: Progress bar update logic
    public void updateLevel() {
        updateMilestones();
        updateProgressBar();
        updateLockLayer();
    }

    /**
     * Example: at level 3, milestones 0 to 3 are active and the rest inactive.
     */
    protected void updateMilestones() {
        final int currentLevel = FundsManager.getCurrentLevel(fundType);
        for (int i = 0; i < milestoneWidgets.size; i++) {
            AFundMilestoneWidget widget = milestoneWidgets.get(i);
            if (i <= currentLevel) {
                widget.setActive();
            } else {
                widget.setInactive();
            }
        }
    }

    protected void updateProgressBar() {
        float currentLevel = FundsManager.getCurrentLevel(fundType);
        // Adds half a level, capped at the max: with max 10, level 3 shows 3.5 and level 10 shows
        // 10.
        verticalProgressbar.setCurrentProgress(Math.min(currentLevel + 0.5f, FundsManager.getMaxLevel(fundType)));
    }

    protected void updateLockLayer() {
        final int currentLevel = FundsManager.getCurrentLevel(fundType);
        // Pushes the lock down past every row up to the current level: level 0 gives 281 px and
        // level 2 gives 843.
        final int padding = (currentLevel + 1) * (WIDGET_SIZE + WIDGET_SPACE);
        lockLayerContainer.padTop(padding);
        // Packs so the new padding is applied right away.
        lockLayerContainer.pack();

        // Hidden once the fund reaches its max level, when nothing is left to lock.
        lockLayerContainer.setVisible(currentLevel != FundsManager.getMaxLevel(fundType));
    }
    //-------------END: Progress bar update logic


    //-------------START: FundColumn rewards update logic
    public void updateAllFundColumnsRewardsStatus() {
        for (FundsGameData.RewardColumn column : FundsGameData.RewardColumn.values) {
            updateFundColumnRewardsStatus(column);
        }
    }

    /**
     * Row index i is used as the reward index for FundsManager, and only the first min(widgets,
     * rewards) rows are updated.
     */
    public void updateFundColumnRewardsStatus(FundsGameData.RewardColumn column) {
        final Array<RewardPayload> rewards = fundType.getGameData().getRewardsTypeMap().get(column);
        final FundColumn fundColumn = fundColumns.get(column);
        final com.badlogic.gdx.utils.Array<? extends Actor> widgets = fundColumn.getWidgets();
        int elements = Math.min(widgets.size, rewards.size);

        for (int i = 0; i < elements; i++) {
            FundRewardsRow rewardWidget = (FundRewardsRow) widgets.get(i);

            // Checks run in priority order: an unpurchased column locks every row, then claimable,
            // then claimed, and any other row shows progress.
            boolean isLockedByFundPurchasedState = !FundsManager.isColumnPurchased(fundType, column);
            if (isLockedByFundPurchasedState) {
                rewardWidget.setLockedState();
                continue;
            }

            boolean isRewardClaimable = FundsManager.isRewardClaimable(fundType, column, i);
            if (isRewardClaimable) {
                rewardWidget.setClaimableState();
                continue;
            }

            boolean isRewardClaimed = FundsManager.isRewardClaimed(fundType, column, i);
            if (isRewardClaimed) {
                rewardWidget.setClaimedState();
                continue;
            }

            rewardWidget.setProgressState();
        }
    }

    public void onShow() {
        // Deferred to a later frame with postRunnable, so the centering can use positions from a
        // completed layout rather than ones set during this call.
        Gdx.app.postRunnable(() -> {
            final int currentLevel = FundsManager.getCurrentLevel(fundType);
            scroll(currentLevel);
        });
    }

    /**
     * Centers the scroll pane on the milestone of the given level.
     */
    public void scroll(int level) {
        // Levels outside 0 to the number of milestones minus one are ignored.
        if (level < 0 || level >= milestoneWidgets.size) return;
        final AFundMilestoneWidget widget = milestoneWidgets.get(level);
        scrollPane.centerActorY(widget);
    }

    public void onHide() {
    }
}
