/*
 * Shows one boost row: an icon with an optional badge, a title and description, a slot that swaps
 * between a cost button and a free button, and optionally a progress strip above it with an active
 * or inactive state and a countdown. All data comes from the supplier given to the constructor.
 * The constructor reads it once for the fixed parts: icon, title, cost, click handlers,
 * notification provider and whether the strip exists. Afterwards refreshFromSupplier and act
 * reread it. act skips redrawing unless the free-button flag, the active flag or the whole-second
 * remaining time changed, while refreshFromSupplier forces every update.
 */
package com.dralevia.zombieoutpost.ui.dialogs.LFBoost;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.boost.LFTimedBoostRowData;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.RwNotificationSnoozeManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class LFBoostRowWidget extends Table {

    /**
     * fill() makes whichever button is inside take the whole 353x189 cell.
     */
    private final Container<OffsetButton> buttonContainer = new Container<>();
    private final ILabel descriptionLabel;
    private final JuicyCostButton costButton;
    private final JuicyTextButton freeButton;
    /**
     * The activity label, progress bar and timer label are only created when the progress strip is
     * shown; otherwise they stay null and syncState is never called.
     */
    private ILabel activityLabel;
    private UniversalProgressBar progressBar;
    private ILabel timerLabel;
    private final BorderedTable contentWidget;

    private final Shadow outerShadow;

    private OffsetButton currentButton;
    /**
     * Last synced values used by syncButton and syncState to skip unchanged frames; MIN_VALUE
     * matches no real whole-second count before the first sync.
     */
    private boolean lastShowingFreeButton;
    private boolean lastActive;
    private int lastRemainingSeconds = Integer.MIN_VALUE;

    private final Supplier<? extends LFTimedBoostRowData> rowDataSupplier;
    private final Image cloudIcon;
    private final ILabel iconBottomRightLabel;
    /**
     * Read once from the initial data and fixed for the widget's lifetime, even if later data
     * reports otherwise.
     */
    private final boolean shouldShowProgressWidget;

    LFBoostRowWidget(Supplier<? extends LFTimedBoostRowData> widgetDataSupplier) {
        this.rowDataSupplier = widgetDataSupplier;

        // The supplier must return non-null here; later reads tolerate null by skipping the
        // update.
        LFTimedBoostRowData initialData = widgetDataSupplier.get();
        this.shouldShowProgressWidget = initialData.shouldShowProgressWidget();

        // Drawn in drawBackground beneath this table's own background.
        outerShadow = new Shadow(this, 100, 10);

        buttonContainer.fill();

        this.cloudIcon = new Image(Resources.getDrawable("ui-leaderboard-cloud", Color.valueOf("#dccbc1")));
        Table cloudPanel = new Table();
        // Added with addActor before any cells, so the cloud fills the content widget and is drawn
        // beneath the icon, text and button.
        cloudPanel.setFillParent(true);
        cloudPanel.add(cloudIcon).width(481).growY().expandX().right().pad(10);

        Image iconImage = new Image(initialData.getIconDrawable(), Scaling.fit);

        Table iconContainer = new Table();
        iconContainer.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
        iconContainer.add(iconImage).grow().pad(10);

        this.iconBottomRightLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        this.iconBottomRightLabel.setAlignment(Align.right);

        Table bottomRightLabelPanel = new Table();
        bottomRightLabelPanel.setFillParent(true);
        bottomRightLabelPanel.add(iconBottomRightLabel).expand().bottom().right().padRight(18f).padBottom(14f);

        Table iconPanel = new Table();
        iconPanel.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
        iconPanel.add(iconContainer).grow().pad(20);
        // The badge overlay is added as a free actor, so it sits over the icon without taking a
        // layout cell.
        iconPanel.addActor(bottomRightLabelPanel);

        ILabel title = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), initialData.getTitleKey());
        title.setAlignment(Align.left);

        this.descriptionLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#2d1d1a"), initialData.getDescriptionKey());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.left);

        Table middleTextPanel = new Table();
        middleTextPanel.defaults().space(20f);
        middleTextPanel.add(title).expandX().left();
        middleTextPanel.row();
        middleTextPanel.add(descriptionLabel).width(500);

        costButton = new JuicyCostButton.Builder()
                .style(OffsetButton.Style.BLUE_JUICY_55_20)
                .font(GameFont.STROKED_22)
                .additionalFont(GameFont.STROKED_28)
                .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                .text("")
                .build();
        costButton.setCost(initialData.getButtonCost());
        costButton.setShowRwLimitLabel(true);
        // The click handler and notification provider come from the initial data only; refreshes
        // update the labels and state but never rebind them.
        costButton.setOnClick(initialData.getOnClick());
        costButton.addListener(UIUtils.getTouchdownConsumeListener());
        costButton.setNotificationProvider(initialData.getNotificationProvider());

        freeButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20, GameFont.STROKED_28, initialData.getFreeButtonTextKey());
        freeButton.setOnClick(initialData.getFreeButtonOnClick());
        freeButton.addListener(UIUtils.getTouchdownConsumeListener());

        // Only the free button is registered with both notification managers; the cost button gets
        // the provider through setNotificationProvider.
        registerNotificationProvider(initialData.getNotificationProvider(), freeButton);

        contentWidget = new BorderedTable();
        contentWidget.setPressedScale(1);
        contentWidget.defaults().space(30f);

        contentWidget.set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")), Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.BLACK));

        contentWidget.addActor(cloudPanel);

        contentWidget.add(iconPanel).width(270).growY();
        contentWidget.add(middleTextPanel);
        contentWidget.add(buttonContainer).size(353, 189).expandX().right().padRight(19f);

        // The strip sits in the row above the content, and the negative bottom pad pulls it 15
        // units into the content; toBack puts it first in child order so the content widget draws
        // over the overlap.
        if (shouldShowProgressWidget) {
            Table progressBarWidget = constructProgressWidget();
            add(progressBarWidget).size(1142, 106).padBottom(-15f);
            row();
            progressBarWidget.toBack();
        }

        add(contentWidget).width(1220).minHeight(254f);

        // A forced sync here makes the first frame correct without waiting for act.
        refreshFromSupplier();
    }

    public ILabel getDescriptionLabel() {
        return this.descriptionLabel;
    }

    public JuicyCostButton getCostButton() {
        return this.costButton;
    }

    public JuicyTextButton getFreeButton() {
        return this.freeButton;
    }

    public ILabel getActivityLabel() {
        return this.activityLabel;
    }

    public UniversalProgressBar getProgressBar() {
        return this.progressBar;
    }

    public ILabel getTimerLabel() {
        return this.timerLabel;
    }

    /**
     * Also assigns the activityLabel, timerLabel and progressBar fields that syncState and the
     * show*Progress methods rely on.
     */
    private Table constructProgressWidget() {
        activityLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        activityLabel.setEllipsis(true);

        Table activityInfo = new Table();
        activityInfo.setFillParent(true);
        activityInfo.add(activityLabel).width(200).expandX().left().padLeft(40f).padBottom(15f);

        timerLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        Table durationInfo = new Table();
        durationInfo.setFillParent(true);
        durationInfo.add(timerLabel).padBottom(15);

        progressBar = new UniversalProgressBar.Builder(
                Squircle.SQUIRCLE_20.getRegionName(), Color.valueOf("#ffbb4b")
        )
                .background(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.WHITE.getColor())
                .border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000066"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                .build();

        progressBar.addActor(durationInfo);

        Table progressBarBackStage = new Table();
        // The negative top pad lifts the bar toward the top edge of the rounded back panel.
        progressBarBackStage.defaults().padTop(-15);
        progressBarBackStage.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#524036")));
        progressBarBackStage.add(progressBar).width(678).height(57).expandX().pad(20f);

        progressBarBackStage.addActor(activityInfo);

        return progressBarBackStage;
    }

    /**
     * A null result from the supplier leaves every part unchanged.
     */
    public void refreshFromSupplier() {
        LFTimedBoostRowData data = rowDataSupplier.get();
        if (data == null) return;

        data.updateDescription(descriptionLabel);
        updateButton(data);
        syncButton(data, true);
        updateIconBottomRightText(data);
        if (shouldShowProgressWidget) {
            syncState(data, true);
        }
    }

    /**
     * Only refreshFromSupplier calls this, so the additional cost text and free-button text change
     * on refresh, not per frame.
     */
    public void updateButton(LFTimedBoostRowData data) {
        costButton.getAdditionalTextLabel().setText(data.getAdditionalButtonText());
        costButton.updateState();
        freeButton.setText(data.getFreeButtonTextKey());
    }

    private void updateIconBottomRightText(LFTimedBoostRowData data) {
        CharSequence badgeText = data.getIconBottomRightText();
        boolean hasBadge = badgeText != null && badgeText.length() > 0;
        iconBottomRightLabel.setVisible(hasBadge);
        if (hasBadge) {
            iconBottomRightLabel.setText(badgeText);
        }
    }

    /**
     * The wrapper restores the supplier's handler before running the given action, so a later
     * click goes back to the default behaviour, and the restore has already happened even if the
     * action throws.
     */
    public void setOnFreeButtonClickOnce(Runnable onClick) {
        freeButton.setOnClick(new Runnable() {
            @Override
            public void run() {
                restoreFreeButtonClick();
                onClick.run();
            }
        });
    }

    /**
     * If the supplier returns null, the current handler, possibly the one-shot wrapper, stays
     * installed.
     */
    public void restoreFreeButtonClick() {
        LFTimedBoostRowData data = rowDataSupplier.get();
        if (data == null) return;

        freeButton.setOnClick(data.getFreeButtonOnClick());
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        LFTimedBoostRowData data = rowDataSupplier.get();
        if (data == null) return;

        syncButton(data, false);
        updateIconBottomRightText(data);
        if (shouldShowProgressWidget) {
            syncState(data, false);
        }
    }

    /**
     * With forceSync false, a frame where shouldShowFreeButton is still false and
     * lastShowingFreeButton is false returns at once; when it turns true the free button is
     * swapped in and the flag is stored.
     */
    private void syncButton(LFTimedBoostRowData data, boolean forceSync) {
        boolean showFreeButton = data.shouldShowFreeButton();
        if (!forceSync && lastShowingFreeButton == showFreeButton) {
            return;
        }

        setButtonActor(showFreeButton ? freeButton : costButton);
        lastShowingFreeButton = showFreeButton;
    }

    /**
     * Remaining time is truncated to whole seconds for change detection: 12.7 and 12.1 both give
     * 12 and skip, while 11.9 gives 11 and redraws, so outside a forced refresh the bar and timer
     * move in one-second steps.
     */
    private void syncState(LFTimedBoostRowData data, boolean forceSync) {
        boolean active = data.isActive();
        float remainingSeconds = data.getRemainingSeconds();
        int remainingSecondsInt = (int) remainingSeconds;

        if (!forceSync && lastActive == active && lastRemainingSeconds == remainingSecondsInt) {
            return;
        }

        if (active) {
            showActiveProgress(remainingSeconds, data.getMaxSeconds(), MiscUtils.formatSeconds(remainingSecondsInt).toString());
            // While active, the row switches to green fill and a green cloud; the inactive branch
            // restores the beige palette set in the constructor.
            contentWidget.set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#9DE37C")), Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.BLACK));
            cloudIcon.setColor(Color.valueOf("#85CA64"));
        } else {
            contentWidget.set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")), Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.BLACK));
            cloudIcon.setColor(Color.valueOf("#dccbc1"));
            showInactiveProgress();
        }

        this.lastActive = active;
        this.lastRemainingSeconds = remainingSecondsInt;
    }

    /**
     * The progress value is the remaining time rather than the elapsed time, so for a bar showing
     * current over max, 30 of 120 seconds left gives a quarter fill.
     */
    public void showActiveProgress(float currentSeconds, float maxSeconds, String remainingTimerText) {
        activityLabel.setText(I18NKeys.ACTIVE.getKey());
        activityLabel.setColor(Color.valueOf("#8fff59"));
        progressBar.setBackground(Squircle.SQUIRCLE_20.getDrawable(ColorLibrary.WHITE.getColor()));

        progressBar.setCurrentProgress(currentSeconds);
        progressBar.setMaxProgress(maxSeconds);

        timerLabel.setVisible(true);
        timerLabel.setText(remainingTimerText);
    }

    public void showInactiveProgress() {
        activityLabel.setText(I18NKeys.INACTIVE.getKey());
        activityLabel.setColor(Color.valueOf("#fe3f3f"));
        progressBar.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#bdada2")));

        // The maximum is set to 1 with the current value at 0, so the bar shows empty while
        // inactive.
        progressBar.setCurrentProgress(0, true);
        progressBar.setMaxProgress(1f);

        timerLabel.setVisible(false);
    }

    /**
     * The identity check stops forced refreshes from resetting the container's actor when the same
     * button is already shown.
     */
    private void setButtonActor(OffsetButton button) {
        if (this.currentButton == button) {
            return;
        }

        buttonContainer.setActor(button);
        this.currentButton = button;
    }

    private void registerNotificationProvider(Class<? extends ANotificationProvider> providerClass, OffsetButton button) {
        NotificationsManager.registerButton(providerClass, button);
        RwNotificationSnoozeManager.registerButton(providerClass, button);
    }

    /**
     * The shadow is drawn first so the table's background covers its inner part.
     */
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        outerShadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }
}
