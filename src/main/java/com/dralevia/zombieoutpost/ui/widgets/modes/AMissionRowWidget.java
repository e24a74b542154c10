/*
 * Abstract base card for a mode or mission row. Its constructor stacks fill-parent layers in draw
 * order: background (dots pattern, left decoration, icon), title, an info overlay with progress
 * and currency, then shadow and border, notifications, and the reward badge. Subclasses supply the
 * currency and the badge contents and may extend the title or override the progress key and click
 * blocking. These hooks run inside this constructor, before subclass field initializers run.
 * Background and icon drawables come only from setStyle. Locking covers the card with an
 * unlocks-at overlay and removes the badge; unlocking reverses both.
 */
package com.dralevia.zombieoutpost.ui.widgets.modes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.ModeWidgetStyle;
import com.dralevia.zombieoutpost.ui.pages.missions.ElevatedCard;
import com.dralevia.zombieoutpost.ui.widgets.ModeCurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.Lockable;

public abstract class AMissionRowWidget extends ElevatedCard implements INotificationContainer, Lockable {
    protected Image leftBackgroundDecoration;
    protected Image icon;

    // elements

    protected final NotificationWidget.Wrapper notificationWidgetWrapper = new NotificationWidget.Wrapper();
    protected final UnlocksAtLayer unlocksAtLayer = new UnlocksAtLayer();
    /**
     * A dark tint built once and attached to or detached from the reward badge by the cooldown
     * methods.
     */
    private final Image badgeDarkLayer = new Image(Resources.getDrawable("ui-missions-reward-dark-1", Color.valueOf("00000077")));

    protected ILabel titleLabel;
    protected ProgressModeComponent progressModeComponent;
    /**
     * False by default; only setLocked and setUnlocked change it.
     */
    protected boolean locked;
    protected final Table firstInfoRow;
    protected final Table secondInfoRow;
    private final Table rewardBadge;
    protected final Table rewardBadgeLayer;
    private final Table titleLayer;

    protected ModeWidgetStyle style;

    public AMissionRowWidget() {
        outerShadow.setShadowDrawable(Squircle.SQUIRCLE_60.getDrawable(Color.BLACK));
        outerShadow.setShadowHeight(130);
        outerShadow.setOffsetY(20);

        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        // getProgressComponentKey is overridable and is called here, during construction.
        progressModeComponent = new ProgressModeComponent(getProgressComponentKey());

        firstInfoRow = new Table();
        firstInfoRow.add(progressModeComponent).height(100);

        // getCurrency is called from this constructor, so overrides must not depend on subclass
        // fields that are not yet assigned.
        MissionModeCurrencyComponent modeCurrencyWidget = new MissionModeCurrencyComponent(getCurrency());

        secondInfoRow = new Table();
        secondInfoRow.defaults().left();
        secondInfoRow.add(modeCurrencyWidget);

        Table infoTable = new Table();
        infoTable.add(firstInfoRow).left().padLeft(40);
        infoTable.row();
        infoTable.add(secondInfoRow).left().padLeft(40).spaceTop(10);

        Table overlayContainer = new Table();
        overlayContainer.setFillParent(true);
        overlayContainer.padBottom(40);
        overlayContainer.add(infoTable).expand().left().bottom();

        rewardBadge = new Table();
        rewardBadge.padLeft(10);
        rewardBadge.padBottom(10);

        // The subclass fills the badge before it is placed in its fill-parent layer.
        constructRewardBadge(rewardBadge);

        rewardBadgeLayer = new Table();
        rewardBadgeLayer.setFillParent(true);
        // A top pad of -10 lifts the badge 10 pixels above the card's top edge.
        rewardBadgeLayer.add(rewardBadge).expand().left().top().padRight(15).padTop(-10);

        Table constructedTitle = new Table();
        constructedTitle.add(titleLabel);

        constructTitleSegment(constructedTitle);

        // This call assigns leftBackgroundDecoration and icon, which updateStyle dereferences, so
        // overrides must assign them too.
        Table background = constructBackgroundLayer();

        titleLayer = new Table();
        titleLayer.setFillParent(true);
        titleLayer.add(constructedTitle).expand().top().padTop(20);

        defaults().expandX().left();

        top().left();
        // Actors added later draw above earlier ones, so this order puts the title over the
        // background and the info overlay over both.
        addActor(background);
        addActor(titleLayer);
        row();
        addActor(overlayContainer);

        // Shadow and border are raised above the content layers, and the notification wrapper and
        // reward badge added next sit above them.
        bringShadowToFront();
        bringBorderFront();

        addActor(notificationWidgetWrapper);
        addActor(rewardBadgeLayer);
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * The unlocks-at overlay is added last so it covers the children already present, and the
     * reward badge is detached.
     */
    @Override
    public void setLocked() {
        locked = true;
        addActor(unlocksAtLayer);
        removeRewardBadge();
    }

    /**
     * Removes the overlay and re-attaches the badge at the top of the draw order.
     */
    @Override
    public void setUnlocked() {
        locked = false;
        removeActor(unlocksAtLayer);
        showRewardBadge();
        bringRewardBadgeToFront();
    }

    /**
     * use this when we have cooldown on the card
     */
    public void addBadgeCooldownLayer() {
        rewardBadge.addActor(badgeDarkLayer);
        badgeDarkLayer.toFront();
    }

    /**
     * Detaching the tint when it is not attached has no effect.
     */
    public void removeBadgeCooldownLayer() {
        rewardBadge.removeActor(badgeDarkLayer);
    }

    public String getProgressComponentKey() {
        return I18NKeys.PROGRESS.getKey();
    }

    /**
     * Detaches the badge layer from the card; showRewardBadge adds it back as the topmost child.
     */
    public void removeRewardBadge() {
        rewardBadgeLayer.remove();
    }

    public void showRewardBadge() {
        addActor(rewardBadgeLayer);
    }

    public void bringRewardBadgeToFront() {
        rewardBadgeLayer.toFront();
    }

    public void bringTitleSegmentToFront() {
        titleLayer.toFront();
    }

    protected Table constructBackgroundLayer() {

        leftBackgroundDecoration = new Image();
        leftBackgroundDecoration.setScaling(Scaling.stretchX);
        leftBackgroundDecoration.setAlign(Align.left);

        icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setAlign(Align.right);

        Table dotsBackgroundPattern = constructDotsBackgroundPattern();

        Table container = new Table();
        container.setFillParent(true);
        container.add(icon).grow().pad(5);

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        wrapper.addActor(dotsBackgroundPattern);
        // The decoration is 265 wide with 4 pixels of padding and is anchored left. stretchX
        // scaling stretches its image only horizontally.
        wrapper.add(leftBackgroundDecoration).width(265f).height(wrapper.getHeight()).expandX().left().pad(4);
        wrapper.addActor(container);
        return wrapper;
    }

    public void constructTitleSegment(Table constructedTitle) {
    }

    public void setStyle(ModeWidgetStyle style) {
        this.style = style;
        updateStyle();
    }

    /**
     * style must be non-null, so this runs only after setStyle. It re-applies background, inner
     * shadow, icon, decoration and border, so it can be called again to repaint.
     */
    public void updateStyle() {
        setBackground(Squircle.SQUIRCLE_60.getDrawable(style.getBackgroundColor()));

        innerShadow.setDrawable(Resources.getDrawable(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000073")));

        icon.setDrawable(style.getDrawable());

        // Scales the decoration actor by 2 on both axes, on top of its cell size.
        leftBackgroundDecoration.setScale(2);
        leftBackgroundDecoration.setDrawable(Resources.getDrawable("game-ui-missions-pattern", style.getLeftPatternColor()));
        setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2c1610")));
    }

    private Table constructDotsBackgroundPattern() {

        TextureRegion patternTexture = new TextureRegion(API.get(Resources.class).getRegion("ui-proft-modes-widget-pattern-1"));
        Color patternColor = Color.valueOf("#00000014"); // 0.08

        // The pattern tiles horizontally at 1.2 scale, fills the card's width and is anchored to
        // the top.
        PatternWidget pattern = new PatternWidget(patternTexture);
        pattern.orientation(PatternWidget.Orientation.HORIZONTAL);
        pattern.patternScale(1.2f);
        pattern.patternColor(patternColor);

        Table constructTable = new Table();
        constructTable.setFillParent(true);
        constructTable.add(pattern).fillX().expand().top();

        return constructTable;
    }

    public abstract void constructRewardBadge(Table rewardBadge);

    @Override
    public void addNotificationWidget(NotificationWidget notificationWidget) {
        this.notificationWidgetWrapper.addNotificationWidget(notificationWidget);
    }

    /**
     * Looks up the location title for the global level and the local level within that location.
     * It adds 1 before formatting, so a local level of 2 is shown as 3.
     */
    public void setUnlockLayerDataByGlobalLevel(int globalLevel) {
        String title = GameData.get().getLocationDataFromGlobalLevel(globalLevel).getTitle();

        final Localization localization = API.get(Localization.class);
        final CharSequence missionTitle = localization.getTranslatedKey(title);
        int localLevelFromGlobalLevel = GameData.get().getLocalLevelFromGlobalLevel(globalLevel);
        localLevelFromGlobalLevel += 1;

        String str = localization.format(I18NKeys.UNLOCKS_ON_TRADE_LVL.getKey(), missionTitle, localLevelFromGlobalLevel).toString();

        unlocksAtLayer.unlockText(str);

    }

    /**
     * The text comes entirely from LiveFightSystem for the given encounter.
     */
    public void setUnlockLayerDataByEncounter(int encounter) {
        unlocksAtLayer.unlockText(LiveFightSystem.buildEncounterUnlockText(encounter));
    }

    /**
     * The handler checks clickBlocked at each click, not when it is set. A null onClick still
     * installs a handler, which then does nothing.
     */
    @Override
    public void setOnClick(Runnable onClick) {
        super.setOnClick(() -> {
            if (clickBlocked()) return;
            if (onClick != null) onClick.run();
        });
    }

    /**
     * Subclasses return true to ignore clicks set through {@link #setOnClick(Runnable)}.
     */
    protected boolean clickBlocked() {
        return false;
    }

    public abstract CustomCurrency getCurrency();

    /**
     * A fill-parent dark squircle holding a 100-high pill with a lock icon and a centred label.
     */
    public static class UnlocksAtLayer extends Table {

        private final ILabel unlocksAtLabel;

        public UnlocksAtLayer() {
            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#00000077")));
            setFillParent(true);
            unlocksAtLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.UNLOCKS_AFTER_CLEARING_X.getKey());
            unlocksAtLabel.setAlignment(Align.center);
            Image lockIcon = new Image(Resources.getDrawable("ui-gear-locked-icon"), Scaling.fit);

            Table wrapper = new Table();
            wrapper.padLeft(6).padRight(30);
            wrapper.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000077")));
            wrapper.add(lockIcon).size(80);
            wrapper.add(unlocksAtLabel).spaceLeft(20);

            add(wrapper).height(100);
        }

        /**
         * Passes the title to the label's format call, while unlockText replaces the label text
         * outright.
         */
        public void setData(String title) {
            unlocksAtLabel.format(title);
        }

        public void unlockText(String text) {
            unlocksAtLabel.setText(text);
        }
    }

    /**
     * A keys caption stacked over a currency widget that is at least 266 wide and grows with the
     * row.
     */
    public static class MissionModeCurrencyComponent extends Table {
        public MissionModeCurrencyComponent(CustomCurrency currencyType) {
            ILabel keysLabel = Labels.make(GameFont.BOLD_16, Color.valueOf("#f4e7de"), I18NKeys.KEYS.getKey());
            keysLabel.setAlignment(Align.center);
            ModeCurrencyWidget widget = new ModeCurrencyWidget(currencyType);
            add(keysLabel).expand().left();
            row();
            add(widget).minWidth(266).growX().spaceTop(2);
        }
    }

}
