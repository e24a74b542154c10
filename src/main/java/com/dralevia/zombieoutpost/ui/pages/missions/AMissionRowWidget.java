/*
 * Builds a styled card for a mission list. The constructor creates the timer, score and rank
 * badges, and progress label up front and lays out a stretched left pattern, a right-aligned
 * image, and a column of name, progress and badge rows. Each optional piece enters the rows only
 * when a subclass calls the matching add method. setStyle must come before updateStyle,
 * addCurrency and drawing, because they read the style or the dot color it sets. Locking and
 * loading each stack a full-card layer on top and block the wrapped click handler, and loading
 * changes also show or hide the notification badge. drawBackground tiles a dot texture along the
 * bottom edge.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

/**
 * Basic row widget for mission lists
 */
public abstract class AMissionRowWidget extends ElevatedCard implements INotificationContainer {

    protected MissionWidgetStyle style;
    /**
     * Created once and added or removed as a child by startLoading and finishLoading.
     */
    private final LoadingLayer loadingLayer;
    /**
     * Protected so subclasses can fill its text through setData before or after lock.
     */
    protected final UnlocksAtLayer unlocksAtLayer;

    /**
     * Either this or the loading flag blocks clicks through clickBlocked.
     */
    private boolean locked;
    /**
     * Set by the first finishLoading and never cleared in this class.
     */
    private boolean loadedOnce;
    private boolean loading;

    /**
     * Right-side artwork from the style, fitted and right-aligned inside a fill-parent wrapper.
     */
    private final Image drawable;

    /**
     * Pattern strip 600 wide on the left, stretched horizontally and sent behind the other
     * children.
     */
    private final Image leftPart;

    private final Table nameRow;
    private final Table badgesRow;

    private final ILabel nameLabel;
    private Table progressWrapper;
    private ILabel progressLabel;
    protected final Table progressRow;

    // Dots pattern drawn along the bottom of the background
    private final TextureRegion TEXTURE_REGION = API.get(Resources.class).getRegion("ui/game-ui-missions-pattern-dots");
    /**
     * Width of one dot tile, used as the step and divisor in drawBackground.
     */
    private final int REGION_WIDTH = TEXTURE_REGION.getRegionWidth();

    protected TimerWidget timerWidget;
    /**
     * Stays null until addTimer runs; afterwards it points at the timer's cell in the progress
     * row.
     */
    protected Cell<?> timerWidgetCell;
    private MissionsNameCountComponent pointsWidget;
    private MissionsNameCountComponent rankWidget;
    /**
     * Tint for the dot tiles, set by updateStyle from the style.
     */
    private Color dotColor;
    private final NotificationWidget.Wrapper notificationWidgetWrapper;

    public AMissionRowWidget() {
        this.notificationWidgetWrapper = new NotificationWidget.Wrapper();
        // Runs before the rest of the constructor, so the timer, badges and progress label already
        // exist when the layout and any add call need them.
        initComponents();

        setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#231f1e")));
        setPressedScale(0.98f);

        unlocksAtLayer = new UnlocksAtLayer();
        loadingLayer = new LoadingLayer();
        nameLabel = Labels.make(GameFont.STROKED_50, Color.valueOf("#f4e7de"));

        drawable = new Image();
        drawable.setScaling(Scaling.fit);
        drawable.setAlign(Align.right);

        leftPart = new Image();
        leftPart.setScaling(Scaling.stretchX);
        // The pattern is the card's only table cell; toBack draws it beneath the actors added
        // later.
        add(leftPart).expandX().left().width(600);
        leftPart.toBack();

        Table rightWrapper = new Table();
        rightWrapper.setFillParent(true);
        rightWrapper.add(drawable).grow().top().pad(5f).padBottom(25f);

        {
            nameRow = new Table();
            nameRow.defaults().space(20f);

            progressRow = new Table();
            // Each progress row entry, whether progress text or timer, is at least 400 wide and 55
            // high.
            progressRow.defaults().space(15f).height(55f).minWidth(400f);

            badgesRow = new Table();
            badgesRow.defaults().space(25f).growX().bottom();
        }

        Table contentWrapper = new Table();
        contentWrapper.setFillParent(true);
        contentWrapper.defaults().expandX().left().spaceTop(20f);
        contentWrapper.top();
        contentWrapper.pad(15f, 40f, 0f, 0f);
        contentWrapper.add(nameRow);
        contentWrapper.row();
        contentWrapper.add(progressRow);
        contentWrapper.row();
        contentWrapper.add(badgesRow);


        // Add order sets draw order: artwork, then the text rows, then notifications on top; lock
        // and loading layers added later cover all of them.
        addActor(rightWrapper);
        addActor(contentWrapper);
        addActor(notificationWidgetWrapper);
    }

    public ILabel getNameLabel() {
        return nameLabel;
    }

    public Table getProgressWrapper() {
        return progressWrapper;
    }

    public ILabel getProgressLabel() {
        return progressLabel;
    }

    public TimerWidget getTimerWidget() {
        return timerWidget;
    }

    public MissionsNameCountComponent getRankWidget() {
        return rankWidget;
    }

    public MissionsNameCountComponent getPointsWidget() {
        return pointsWidget;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoadedOnce() {
        return loadedOnce;
    }

    public boolean isLocked() {
        return locked;
    }

    public void addName() {
        nameRow.add(nameLabel);
    }

    public void addProgress() {
        progressRow.add(progressWrapper);
    }

    public void addCurrency(ICurrency currency) throws IllegalStateException {
        // The currency widget's look comes from the style, so calling this without a style is
        // rejected instead of building an unstyled badge.
        if (style == null) {
            throw new IllegalStateException("Set style before applying addCurrency ()");
        }

        final ACurrencyWidget currencyWidget = ACurrencyWidget.make(currency, style.getCurrencyStyle());

        final ILabel costLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#ffd338"), I18NKeys.TICKETS_LOWER.getKey());
        costLabel.setAlignment(Align.left);

        Table extraPointsTable = new Table();
        extraPointsTable.defaults().growX();
        extraPointsTable.add(costLabel);
        extraPointsTable.row();
        extraPointsTable.add(currencyWidget).spaceTop(15f);

        // Value.prefWidth sizes the cell to the stacked label and currency widget, so the badge
        // does not stretch with the row's growX default.
        badgesRow.add(extraPointsTable).width(Value.prefWidth);
    }

    public void addTimer() {
        // The cell is kept so subclasses can resize or clear the timer slot later.
        timerWidgetCell = progressRow.add(timerWidget);
    }

    public void addRank() {
        badgesRow.add(rankWidget);
    }

    public void addPoints() {
        badgesRow.add(pointsWidget);
    }

    @Override
    public void setOnClick(Runnable onClick) {
        // The check runs at click time, so a card locked or loading after the handler was set
        // still ignores clicks; a null handler is allowed.
        super.setOnClick(() -> {
            if (clickBlocked()) return;
            if (onClick != null) onClick.run();
        });
    }

    protected boolean clickBlocked() {
        return isLoading() || isLocked();
    }

    public void initComponents() {

        // timer widget
        {
            timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(
                    GameFont.STROKED_20,
                    GameFont.STROKED_20,
                    Color.valueOf("#f4e7de"),
                    Color.valueOf("#fcb94a")
            );
            timerWidget.left();
            timerWidget.pad(2, 2, 2, 9);
            timerWidget.getTimeLeftLabelCell().padBottom(10);
            timerWidget.getCounterLabelCell().padBottom(10);
        }

        // Points wrappers
        {
            pointsWidget = MissionsNameCountComponent.makeScore();
            rankWidget = MissionsNameCountComponent.makeRank();
        }

        // Progress
        {
            progressLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#f4e7de"), I18NKeys.PROGRESS_X.getKey());
            progressLabel.setAlignment(Align.center);

            progressWrapper = new Table();
            progressWrapper.pad(5f, 50f, 5f, 50f);
            progressWrapper.add(progressLabel).grow().padBottom(10f);
        }

    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        super.drawBackground(batch, parentAlpha, x, y);
        // The tile count is the number of whole tiles that fit, minus two, plus one because the
        // loop includes dotCount. For example, width 1000 with 40-wide tiles gives 25 - 2 = 23, so
        // 24 tiles from x+20 up to x+980. Widths under two tiles give a negative count and no
        // dots.
        final int dotCount = MathUtils.floor(getWidth() / REGION_WIDTH) - 2;
        final float dotX = x + 20f;
        final float dotY = y + 15f;

        for (int dotIndex = 0; dotIndex <= dotCount; dotIndex++) {
            float offsetX = (REGION_WIDTH * dotIndex) + dotX;
            batch.setColor(dotColor);
            batch.draw(TEXTURE_REGION, offsetX, dotY);
        }
        // Resets the batch tint so later draws are not colored by the dots.
        batch.setColor(Color.WHITE);
    }

    // Locked layer stuff
    public void unlock() {
        this.locked = false;
        // The lock layer is removed, but the notification badge is only re-evaluated by the
        // loading methods.
        removeActor(unlocksAtLayer);
    }

    public final void lock() {
        this.locked = true;
        // Adding the layer last puts the dark lock overlay above every other child of the card.
        addActor(unlocksAtLayer);
    }

    // Loading layer stuff
    public void startLoading() {
        this.loading = true;
        addActor(loadingLayer);
        // Hides the notification badge while loading, since clickBlocked is now true.
        updateNotificationVisibility();
    }

    public void finishLoading() {
        this.loading = false;
        // loadedOnce stays true through any later reload.
        this.loadedOnce = true;
        removeActor(loadingLayer);
        updateNotificationVisibility();
    }

    protected void updateNotificationVisibility() {
        notificationWidgetWrapper.setVisible(!clickBlocked());
    }

    public void setStyle(MissionWidgetStyle style) {
        this.style = style;
        updateStyle();
    }

    // Style widget
    public void updateStyle() {

        // Reads style with no null check, so it must not run before setStyle has supplied one.
        setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getBackgroundColor()));
        setShadowColor(style.getShadowColor());

        // Right part
        drawable.setDrawable(style.getDrawable());

        // Left part
        leftPart.setDrawable(Resources.getDrawable("ui/game-ui-missions-pattern", style.getLeftPatternColor()));
        // Kept for drawBackground, which tints every dot tile with it.
        dotColor = style.getDotColor();

        // Points wrappers
        {
            // Both badges share the style's wrapper and text colors so they match the progress
            // row.
            pointsWidget.setWrapperBackground(Squircle.SQUIRCLE_25.getDrawable(style.getWrapperColor()));
            rankWidget.setWrapperBackground(Squircle.SQUIRCLE_25.getDrawable(style.getWrapperColor()));

            pointsWidget.setLabelColor(style.getTextColor());
            rankWidget.setLabelColor(style.getTextColor());
        }

        progressRow.setBackground(Squircle.SQUIRCLE_25.getDrawable(style.getWrapperColor()));
        progressWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(style.getWrapperColor()));
    }

    @Override
    public void addNotificationWidget(NotificationWidget widget) {
        notificationWidgetWrapper.addNotificationWidget(widget);
    }

    public static class LoadingLayer extends Table {

        private final ILabel loadingLabel;

        public LoadingLayer() {
            // Semi-transparent black in the same squircle shape as the card, dimming it while
            // loading.
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000099")));
            setFillParent(true);

            loadingLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), I18NKeys.LOADING.getKey());
            // Starts at three dots, then cycles every 0.25 s through none, one, two and three
            // dots, one full loop per second.
            loadingLabel.format("...");
            loadingLabel.addAction(
                    Actions.forever(
                            Actions.sequence(
                                    Actions.delay(0.25f),
                                    Actions.run(() -> loadingLabel.format("")),
                                    Actions.delay(0.25f),
                                    Actions.run(() -> loadingLabel.format(".")),
                                    Actions.delay(0.25f),
                                    Actions.run(() -> loadingLabel.format("..")),
                                    Actions.delay(0.25f),
                                    Actions.run(() -> loadingLabel.format("..."))
                            )
                    )
            );

            // The minimum width is measured while three dots show, plus 15, so the cell does not
            // shrink as the dots change.
            add(loadingLabel).minWidth(loadingLabel.getPrefWidth() + 15f);
        }
    }

    public static class UnlocksAtLayer extends Table {

        private final ILabel unlocksAtLabel;

        public UnlocksAtLayer() {
            // A darker overlay than the loading layer marks the card as unavailable.
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#000000bf")));
            setFillParent(true);

            unlocksAtLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#aca29a"), I18NKeys.UNLOCKS_AFTER_CLEARING_X.getKey());
            unlocksAtLabel.setAlignment(Align.center);

            final Image lockImage = new Image(Resources.getDrawable("ui/ui-lock"), Scaling.fit);

            final Table lockImageTable = new Table();
            lockImageTable.pad(22f, 150f, 22f, 150f);
            lockImageTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000099")));
            lockImageTable.add(lockImage).size(45f, 60f);
            lockImageTable.add(unlocksAtLabel).spaceLeft(20f);

            // The lock badge is centered and at least 780 wide, whatever the unlock text length.
            add(lockImageTable).expand().center().minWidth(780f);
        }

        public void setData(String data) {
            // Passes data to the label's format call on the unlock text.
            unlocksAtLabel.format(data);
        }
    }

}
