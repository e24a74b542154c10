/*
 * Builds and refreshes a reward-chain page: an animated header with a title, an info toast and a
 * countdown, a progress bar of fight count against the next step threshold, and a grid of six
 * offer widgets read from SandwichOfferSystem's current rotation. setChain creates the widgets,
 * setupNodes then attaches connector nodes, point icons and claim states, and update re-reads
 * progress and states. The nodesNeedSetup flag ties these together: setChain and the timer event
 * raise it, setupNodes clears it, and show rebuilds while it is set. The page registers itself for
 * events at construction and reacts only to its own timer key.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SandwichOfferData;
import com.dralevia.zombieoutpost.data.SandwichOfferGameData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.SandwichOfferSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.offer.SandwichOfferWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.BorderedLabeledProgressBar;

public class SandwichOfferPage extends APage implements EventListener {

    private SpineActor spineActor;
    private TimerWidget timerWidget;
    private Table widgetSection;
    /**
     * Widgets in display order, parallel to order: widgets[i] shows the step at index order[i].
     */
    private Array<SandwichOfferWidget> widgets;
    private BorderedLabeledProgressBar progressBar;
    private int[] order;
    /**
     * True while the widgets lack nodes and claim states, or the timer finished while the page was
     * closed; show rebuilds the chain when it is set.
     */
    private boolean nodesNeedSetup = true;

    public SandwichOfferPage() {
        super();

        // Registered for the page's whole lifetime, so onTimerFinishedEvent also fires while the
        // page is closed, which is why the handler checks PageManager.isOpen.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table content) {
        content.top().defaults();

        widgets = new Array<>();
        // Maps display slot to step index; widgets fill two per row, so row 0 shows steps 0 and 1,
        // row 1 shows steps 3 then 2, and row 2 shows steps 4 and 5, making the chain run back and
        // forth across rows.
        order = new int[]{0, 1, 3, 2, 4, 5};

        Table upperTable = constructUpper();

        SandwichOfferSystem sandwichOfferSystem = API.get(SandwichOfferSystem.class);

        sandwichOfferSystem.getCurrentRotationSteps();

        Table lowerTable = new Table();
        lowerTable.setBackground(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.WHITE.getColor()));


        // progress bar
        Color backColor = Color.valueOf("#5c5650");
        String path = "ui/ui-white-squircle-35";
        Color fillColor = Color.valueOf("#7ad677");
        String borderPath = "ui/ui-white-squircle-border-35";

        progressBar = new BorderedLabeledProgressBar(
                path,
                path,
                borderPath,
                backColor, fillColor, backColor,
                GameFont.STROKED_24);

        progressBar.getLabelCell().padBottom(10);

        Image pointsIcon = new Image(Resources.getDrawable("ui/icons/ui-death-point-icon"), Scaling.fit);

        Table progressBarTable = new Table();
        progressBarTable.setFillParent(true);

        // The negative right padding lets the points icon stick out 50 units past the bar's right
        // edge.
        progressBarTable.add(pointsIcon)
                .size(100f)
                .expandX()
                .right()
                .padRight(-50f);

        progressBar.addActor(progressBarTable);


        Table progressBarContainer = new Table();
        progressBarContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()));
        progressBarContainer.pad(35f, 55f, 35f, 85f);
        progressBarContainer.add(progressBar).size(500f, 70f);

        widgetSection = new Table();
        widgetSection.top();
        widgetSection.defaults().space(112f);

        // Negative top padding of half the container's preferred height shifts the bar container
        // up so it overlaps the bottom of the upper table.
        lowerTable.add(progressBarContainer).padTop(-progressBarContainer.getPrefHeight() * .5f);
        lowerTable.row();
        lowerTable.add(widgetSection).grow();

        content.add(upperTable).growX().height(536);
        content.row();

        content.add(lowerTable).grow();
    }

    private Table constructUpper() {
        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("ui-sandwich-offer");
        float spineWidth = spineActor.getSkeletonData().getWidth();
        float spineHeight = spineActor.getSkeletonData().getHeight();
        // Intro plays once on track 0 while idle loops on track 1; separate tracks let both run at
        // the same time.
        spineActor.getState().setAnimation(0, "intro", false);
        spineActor.getState().setAnimation(1, "idle", true);

        spineActor.setSpineScale(1.f, spineWidth * 0.5f, 230f);
        spineActor.setZIndex(0);

        ILabel label = Labels.make(GameFont.BOLD_40, Color.valueOf("#48403d"), I18NKeys.HIDDEN_STASH.getKey());
        label.setAlignment(Align.center);

        IconButton button = new IconButton(Resources.getDrawable("ui/ui-offer-info-icon"));

        Localization localization = API.get(Localization.class);

        String text = localization.getTranslatedKey(I18NKeys.SANDWICH_POINTS_DESCRIPTION.getKey()).toString();
        button.setOnClick(() -> ToastSystem.getInstance()
                .showToast(
                        button,
                        text,
                        700f,
                        GameFont.BOLD_28));

        Runnable onTimerFinishAction = () -> {

        };

        Color valueColor = Color.valueOf("#48403d");

        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_28, onTimerFinishAction,
                valueColor,
                valueColor);

        // This key must match the string compared in onTimerFinishedEvent, otherwise the page
        // never rebuilds when the timer ends.
        timerWidget.setTimerKey("sandwich_offer_timer_key");
        timerWidget.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.WHITE.getColor()));
        timerWidget.setActive(true);
        timerWidget.padRight(10f);

        Table topRight = new Table();
        topRight.defaults().growX();
        topRight.add(label);
        topRight.row();

        topRight.add(timerWidget).width(290f).height(81f).spaceTop(5f);

        Table iconContainer = new Table();
        iconContainer.setFillParent(true);
        iconContainer.add(button).expand().top().right().padRight(40f).padTop(30f);

        Table labelContainer = new Table();
        labelContainer.setFillParent(true);
        labelContainer.top();
        labelContainer.add(topRight).expandX().padTop(10F);
        labelContainer.addActor(iconContainer);

        Table upperTable = new Table();
        upperTable.top();
        upperTable.add(spineActor).size(spineWidth, spineHeight);
        upperTable.addActor(labelContainer);

        return upperTable;
    }

    @Override
    public void show() {
        super.show();

        // Rebuilds only when flagged, so reopening an unchanged page keeps its existing widgets
        // and nodes.
        if (nodesNeedSetup) {
            reConstruct();
        }
    }

    /**
     * With refresh false only the progress bar is re-read; with true every widget's claim state is
     * also re-applied, mapping each display slot through order to its step index.
     */
    public void update(boolean refresh) {
        updateProgressBar();

        if (refresh) {

            for (int i = 0; i < widgets.size; i++) {
                setWidgetState(widgets.get(i), order[i]);
            }
        }
    }

    /**
     * Shows progress toward the first threshold above the current fight count; for example, with
     * steps 5, 10 and 20 and a count of 7 the loop stops at 10 and sets 7 of 10.
     */
    private void updateProgressBar() {
        SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();
        SandwichOfferSystem sandwichOfferSystem = API.get(SandwichOfferSystem.class);

        Array<Integer> steps = sandwichOfferSystem.getFightCountsSteps();
        int currentCount = sandwichOfferData.getFightCount();

        for (Integer step : steps) {
            if (currentCount < step) {
                progressBar.setProgress(currentCount, step);
                break;
            }
        }

        // Reads the last element, so getFightCountsSteps must return at least one step; with a
        // count of 25 and steps ending at 20 the loop above sets nothing and this sets 25 of 20.
        int lastStep = steps.get(steps.size - 1);

        // past the final step the bar stays full
        if (currentCount >= lastStep) {
            progressBar.setProgress(currentCount, lastStep);
        }
    }

    /**
     * Rebuilds the six widgets from the current rotation in display order and raises
     * nodesNeedSetup, because the new widgets have no nodes or claim states until setupNodes runs.
     */
    public void setChain() {
        SandwichOfferSystem sandwichOfferSystem = API.get(SandwichOfferSystem.class);

        Array<SandwichOfferGameData.Step> steps = sandwichOfferSystem.getCurrentRotationSteps();

        widgetSection.clearChildren();

        widgets.clear();
        nodesNeedSetup = true;

        SandwichOfferData sandwichOfferData = API.get(SaveData.class).get().getSandwichOfferData();
        sandwichOfferData.getChosenPayloadIndex();

        for (int i = 0; i < order.length; i++) {
            SandwichOfferGameData.Step step = steps.get(order[i]);

            // Starts a new row before display slots 2 and 4, giving three rows of two.
            if (i % 2 == 0 && i != 0) {
                widgetSection.row();
            }

            SandwichOfferWidget widget = new SandwichOfferWidget(order[i]);

            // A selectable step offers its choice of rewards until the player has chosen;
            // afterwards it shows only the chosen payload, wrapped in a new RewardPayload.
            if (step.isSelectable()) {
                if (!sandwichOfferData.isChosen()) {
                    widget.initAsLast(step.getRewardPayload());
                    widget.initInfoButton();
                } else {
                    RewardPayload rewardPayload = new RewardPayload();
                    rewardPayload.getRewards().add(sandwichOfferSystem.getChosenPayload());

                    widget.setReward(rewardPayload);
                }
            } else {
                widget.setReward(step.getRewardPayload());
            }
            // Every new widget starts in the not-claimed view; its real state is applied later by
            // setupNodes or update.
            widget.setNotClaimedView();

            widget.setCost(step.getCost());

            widgets.add(widget);

            widgetSection.add(widget).size(561f, 468f);
        }
    }

    /**
     * Walks the widgets in display order, alternating the horizontal node side on each widget
     * (right, left, right, left, right, left) and the vertical side after each even slot, so slots
     * 1 to 4 get bottom, bottom, top, top; slot 1 thus links down to slot 3 and slot 2 to slot 4.
     */
    private void setupNodes() {
        SandwichOfferSystem sandwichOfferSystem = API.get(SandwichOfferSystem.class);

        Array<SandwichOfferGameData.Step> steps = sandwichOfferSystem.getCurrentRotationSteps();

        int currentVerticalNode = Align.top;
        int currentHorizontalNode = Align.right;
        for (int i = 0; i < widgets.size; i++) {
            SandwichOfferWidget widget = widgets.get(i);
            int index = order[i];
            SandwichOfferGameData.Step step = steps.get(index);

            // The first and last widgets end the chain, so only the middle ones get a vertical
            // connector.
            if (i != 0 && i != widgets.size - 1) {
                widget.addNode(currentVerticalNode);
            }
            widget.addNode(currentHorizontalNode);

            // For free steps, step 0 carries its fight count on its button, other even steps on
            // their vertical link (only if not first or last) and odd steps on their horizontal
            // link.
            if (step.getType() == SandwichOfferGameData.Type.FREE) {
                if (index == 0) {
                    widget.addPointIconToButton(step.getFightCount());
                } else if (index % 2 == 0) {
                    if (i != 0 && i != widgets.size - 1) {
                        widget.addPointIconWidgetVertical(step.getFightCount(), currentVerticalNode);
                    }
                } else {
                    widget.addPointIconWidgetHorizontal(step.getFightCount(), currentHorizontalNode);
                }
            }

            // Flips after slots 0, 2 and 4, so each pair of vertical nodes spans two consecutive
            // slots.
            if (i % 2 == 0) {
                if (Align.isTop(currentVerticalNode)) {
                    currentVerticalNode = Align.bottom;
                } else {
                    currentVerticalNode = Align.top;
                }
            }

            setWidgetState(widget, index);

            if (Align.isRight(currentHorizontalNode)) {
                currentHorizontalNode = Align.left;
            } else {
                currentHorizontalNode = Align.right;
            }
        }
        nodesNeedSetup = false;
    }

    /**
     * Claimed takes precedence over opened, so a step that is both shows the claimed view.
     */
    public void setWidgetState(SandwichOfferWidget widget, int index) {
        SandwichOfferSystem sandwichOfferSystem = API.get(SandwichOfferSystem.class);
        if (sandwichOfferSystem.isClaimed(index)) {
            widget.setClaimedView();
        } else if (sandwichOfferSystem.isOpened(index)) {
            widget.setCurrentClaimView();
        } else {
            widget.setNotClaimedView();
        }
    }

    /**
     * Saves index as the chosen selectable in save data, then shows the payload on the last
     * display slot and re-applies its claim state.
     */
    public void setSelectedReward(RewardPayload rewardPayload, int index) {
        int lastIndex = widgets.size - 1;

        SaveData saveData = API.get(SaveData.class);
        saveData.get().getSandwichOfferData().chooseSelectable(index);

        SandwichOfferWidget widget = widgets.get(lastIndex);

        widget.setReward(rewardPayload);

        setWidgetState(widget, lastIndex);
    }

    /**
     * Removes the old widgets as event listeners before dropping them, then rebuilds the chain.
     */
    public void reConstruct() {
        for (SandwichOfferWidget widget : widgets) {
            API.get(EventModule.class).removeEventListener(widget);
        }

        widgets.clear();
        widgetSection.clearChildren();

        setChain();

        // Node setup and the progress refresh are deferred through Gdx.app.postRunnable to run
        // after this call returns; nodesNeedSetup stays true until then.
        Gdx.app.postRunnable(() -> {
            setupNodes();
            update(false);
        });
    }

    /**
     * Ignores every timer except this page's; a closed page only sets the flag, and the rebuild
     * happens on its next show.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        if (event.key.equals("sandwich_offer_timer_key")) {
            if (PageManager.isOpen(SandwichOfferPage.class)) {
                reConstruct();
            } else {
                nodesNeedSetup = true;
            }
        }
    }

}
