/*
 * A shovel loot button that draws a column of two level badges (blade and handle) beside itself
 * and overlays a countdown for the blade upgrade. It also overlays an arrow that bounces while a
 * notification is shown. The constructor registers the button with the event module. Level changes
 * refresh the badges only while LootingPage is open, and core-data and blade-state events re-sync
 * the timer's visibility. The click handler is kept in a field so that lock() can swap in a gray
 * unlock toast and unlock() can put the real handler back.
 */
package com.dralevia.zombieoutpost.ui.buttons.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradeStateChangedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelHandleUpgradedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.ShovelUpgradeManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.JuicyOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

public class LootUpgradeButton extends JuicyOffsetButton implements EventListener {

    /**
     * The timer cell gets padBottom(-110 + 100), which is -10.
     */
    private static final float UPGRADE_TIMER_Y_OFFSET = -110f;

    /**
     * This table is never added as a child actor, so it is positioned and drawn by hand in
     * drawBackground on every frame.
     */
    private final Table statusWidgetsWrapper;
    private final TimerWidget upgradeTimerWidget;

    private Image updateArrowIcon;
    /**
     * Kept so unlock() can restore it after lock() has replaced the active handler with the toast
     * runnable.
     */
    private Runnable onUnlockedTouchUp;
    /**
     * The arrow's rest position, captured when the bounce starts and restored when it stops.
     */
    private float arrowBaseX;
    private float arrowBaseY;

    private MiniShovelPartWidget handleMiniWidget;
    private MiniShovelPartWidget bladeMiniWidget;
    private boolean upgradeTimerVisible;

    public LootUpgradeButton() {
        build(OffsetButton.Style.BLUE_JUICY_55_30);
        statusWidgetsWrapper = constructMiniWidgetsSegment();
        upgradeTimerWidget = constructUpgradeTimerWidget();

        Table upgradeTimerLayer = new Table();
        upgradeTimerLayer.setFillParent(true);
        upgradeTimerLayer.add(upgradeTimerWidget)
                .expandY()
                .bottom()
                .padBottom(UPGRADE_TIMER_Y_OFFSET + 100f)
                .growX();
        addActor(upgradeTimerLayer);
        // If the missions manager is not available yet, this hides the timer; onCoreDataReady
        // syncs it again later.
        syncUpgradeTimerVisibility();

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Puts the badge column 20 units inside the button's right edge and centers it vertically.
        // For example, with a button height of 130 and a wrapper height of 160, y becomes y - 15.
        statusWidgetsWrapper.setPosition(
                getWidth() + x - 20f,
                y + (getHeight() - statusWidgetsWrapper.getHeight()) * 0.5f
        );
        statusWidgetsWrapper.draw(batch, parentAlpha);

        // The button background is drawn after the badges, so it covers the 20-unit overlap.
        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    public void showNotification() {
        super.showNotification();
        startArrowAnimation();
    }

    @Override
    public void hideNotification() {
        super.hideNotification();
        stopArrowAnimation();
    }

    @Override
    public void setOnClick(Runnable onUnlockedTouchUp) {
        this.onUnlockedTouchUp = onUnlockedTouchUp;
        // While the button is locked, the handler is only stored and the lock toast stays active;
        // unlock() applies the stored handler.
        if (isVisuallyEnabled()) {
            super.setOnClick(onUnlockedTouchUp);
        }
    }

    /**
     * Builds the toast from the translated shovel upgrade name and the encounter unlock text, then
     * locks the button so a tap shows that toast in gray.
     */
    public void lockByGlobalEncounterIndex(int globalEncounterIndex) {
        final CharSequence rewardName = API.get(Localization.class).getTranslatedKey(I18NKeys.SHOVEL_UPGRADE.getKey());
        final String formattedEncounterUnlockText = LiveFightSystem.buildEncounterUnlockText(globalEncounterIndex);
        final String toastText = API.get(Localization.class)
                .format(I18NKeys.FEATURE_UNLOCK_TOAST.getKey(), rewardName, formattedEncounterUnlockText)
                .toString();
        lock(() -> ToastSystem.getInstance().showButtonUnlockToast(this, toastText, Color.GRAY));
    }

    public void unlock() {
        visuallyEnable();
        // Calls the parent directly because the overridden setOnClick would only store the handler
        // again.
        super.setOnClick(onUnlockedTouchUp);
    }

    @Override
    protected void buildInner(Table cont) {
        super.buildInner(cont);

        final Image lootIcon = new Image(CustomCurrency.LOOT_SHOVEL.getDrawable(), Scaling.fit);
        updateArrowIcon = new Image(Resources.getDrawable("ui-looting-icon-shovel-upgrade-arrow"), Scaling.fit);

        final Table updateOverlayLayer = new Table();
        updateOverlayLayer.setFillParent(true);
        // Pins the arrow to the top-left corner of the container, 19 units in and 35 units down.
        updateOverlayLayer.add(updateArrowIcon)
                .expand()
                .top()
                .left()
                .padLeft(19f)
                .padTop(35f);

        // The left padding is 7 * 3 + 2 = 23.
        cont.add(lootIcon).grow().pad(11, 7 * 3f + 2f, 13, 10);
        cont.addActor(updateOverlayLayer);
    }

    private void startArrowAnimation() {
        // Stopping first resets the arrow to its previous base, so repeated calls don't stack
        // actions or capture a position taken mid-bounce.
        stopArrowAnimation();
        if (updateArrowIcon == null) {
            return;
        }

        updateArrowIcon.setOrigin(Align.center);
        arrowBaseX = updateArrowIcon.getX();
        arrowBaseY = updateArrowIcon.getY();

        // Each loop rises 8 units over 0.25s and falls back over 0.25s, so one full bounce takes
        // 0.5s.
        updateArrowIcon.addAction(Actions.forever(Actions.sequence(
                Actions.moveTo(arrowBaseX, arrowBaseY + 8f, 0.25f, Interpolation.sine),
                Actions.moveTo(arrowBaseX, arrowBaseY, 0.25f, Interpolation.sine)
        )));
    }

    private void stopArrowAnimation() {
        if (updateArrowIcon == null) {
            return;
        }
        // Position is reset only when actions were running, so an arrow that never animated isn't
        // moved to the default 0,0 base.
        if (updateArrowIcon.hasActions()) {
            updateArrowIcon.clearActions();
            updateArrowIcon.setPosition(arrowBaseX, arrowBaseY);
        }
    }

    private void lock(Runnable onLockedTouchUp) {
        visuallyDisable();
        super.setOnClick(onLockedTouchUp);
    }

    private Table constructMiniWidgetsSegment() {
        bladeMiniWidget = new MiniShovelPartWidget(Resources.getDrawable("ui-shovel-blade-icon-white"));
        handleMiniWidget = new MiniShovelPartWidget(Resources.getDrawable("ui-shovel-handle-icon-white"));

        final Table wrapper = new Table();
        // Each badge is 75 high with a gap of 10, so after pack the wrapper is 160 high. That
        // height must be known before the first draw for the vertical centering to work.
        wrapper.defaults().height(75).space(10).minWidth(187);
        wrapper.add(bladeMiniWidget);
        wrapper.row();
        wrapper.add(handleMiniWidget);
        wrapper.pack();
        return wrapper;
    }

    private TimerWidget constructUpgradeTimerWidget() {
        // hideUpgradeTimer is passed in as the widget's callback.
        TimerWidget widget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(
                GameFont.STROKED_20,
                this::hideUpgradeTimer,
                ColorLibrary.WHITE.getColor(),
                ColorLibrary.WHITE.getColor()
        );
        // This is the same timer key that isBladeUpgradeInProgress checks when the upgrade state
        // is unknown.
        widget.setTimerKey("shupd2");
        // A width of 0 collapses the time-left label cell, leaving only the icon and the
        // countdown.
        widget.getTimeLeftLabelCell().width(0).spaceRight(0);
        widget.getTimerIconCell().size(50);
        // The overlay is disabled for touch, so it doesn't take input on top of the button.
        widget.setTouchable(Touchable.disabled);
        widget.setVisible(false);
        widget.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#00000080")));
        widget.padRight(10);
        return widget;
    }

    private void showUpgradeTimer() {
        upgradeTimerVisible = true;
        upgradeTimerWidget.setVisible(true);
        upgradeTimerWidget.setActive(true);
    }

    private void hideUpgradeTimer() {
        upgradeTimerVisible = false;
        upgradeTimerWidget.setActive(false);
        upgradeTimerWidget.setVisible(false);
    }

    private void syncUpgradeTimerVisibility() {
        if (isBladeUpgradeInProgress()) {
            showUpgradeTimer();
        } else {
            hideUpgradeTimer();
        }
    }

    /**
     * Returns false when either manager is missing. Otherwise a known blade state decides, and
     * only UPGRADING counts as in progress.
     */
    private boolean isBladeUpgradeInProgress() {
        MissionsManager missionsManager = API.get(MissionsManager.class);
        if (missionsManager == null) {
            return false;
        }
        ShovelUpgradeManager shovelUpgradeManager = missionsManager.getShovelUpgradeManager();
        if (shovelUpgradeManager == null) {
            return false;
        }

        ShovelUpgradeManager.BladeUpgradeState bladeUpgradeState = shovelUpgradeManager.getCurrentBladeUpgradeState();
        if (bladeUpgradeState != null) {
            return bladeUpgradeState == ShovelUpgradeManager.BladeUpgradeState.UPGRADING;
        }

        // Without a known upgrade state, fall back to the upgrade timer.
        return API.get(TimerManager.class).isTimerActive("shupd2");
    }

    /**
     * The blade badge shows getShovelLevel and the handle badge shows getShovelLevelForSkin. This
     * needs the save data to be loaded.
     */
    public void updateShovelLevels() {
        final MissionsSaveData missionsData = API.get(SaveData.class).get().getMissionsData();
        final int bladeLevel = missionsData.getShovelLevel();
        final int handleLevel = missionsData.getShovelLevelForSkin();

        bladeMiniWidget.setData(bladeLevel);
        handleMiniWidget.setData(handleLevel);
    }

    @EventHandler
    public void onShovelLevelChanged(ShovelBladeUpgradedEvent event) {
        // Outside LootingPage the event is ignored, so the badges keep their old values until
        // updateShovelLevels runs again.
        if (!PageManager.isOpen(LootingPage.class)) {
            return;
        }
        updateShovelLevels();
    }

    @EventHandler
    public void onHandleUpgraded(ShovelHandleUpgradedEvent event) {
        if (!PageManager.isOpen(LootingPage.class)) {
            return;
        }
        updateShovelLevels();
    }

    @EventHandler
    public void onCoreDataReady(CoreDataReadyEvent event) {
        syncUpgradeTimerVisibility();
    }

    @EventHandler
    public void onShovelBladeUpgradeStateChangedEvent(final ShovelBladeUpgradeStateChangedEvent event) {
        syncUpgradeTimerVisibility();
    }

    /**
     * An orange rounded badge with a brown border, showing a shovel-part icon and a localized
     * level label.
     */
    private static class MiniShovelPartWidget extends BorderedTable {
        private final ILabel levelLabel;

        public MiniShovelPartWidget(Drawable shovelPartDrawable) {
            setPressedScale(0.97f);
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#ffbb4b")));
            setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#9e5f24")));

            final Image shovelPartIcon = new Image(shovelPartDrawable, Scaling.fit);

            levelLabel = Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor(), I18NKeys.LV_X.getKey());

            // A left origin makes the 0.97 pressed scale shrink toward the left edge.
            setOrigin(Align.left);

            right().padRight(22);
            add(shovelPartIcon).size(38);
            add(levelLabel).padBottom(12).minWidth(100);
        }

        public void setData(int level) {
            // Levels are stored zero-based and displayed one-based, so a level of 0 shows as 1.
            levelLabel.format(level + 1);
        }
    }

}
