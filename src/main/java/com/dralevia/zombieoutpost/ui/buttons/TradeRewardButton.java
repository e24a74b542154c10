/*
 * Shows a button with a sliding dropdown panel that lists the reward widgets for the current trade
 * level, in the order set by the reward order manager. Clicking the button or the panel toggles
 * it. Expanding widens the panel, fades the rewards in and turns the arrow; collapsing reverses
 * this and hides the rewards once the fade ends. isExpanded is the shared state each roll method
 * checks first, so a repeated call in the same state does nothing. The reward list is reloaded on
 * construction and whenever navigation completes into the trade state, and any game UI click
 * collapses an open panel.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.events.GameUIClickedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.TradeRewardOrderManager;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.TradePopupManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
import lombok.Getter;
import lombok.Setter;

public class TradeRewardButton extends IconOffsetButton implements IMainLayoutButton, EventListener {

    private static final float ANIMATION_DURATION = 0.15f;
    private static final float COLLAPSED_WIDTH = 90f;
    private static final float REWARD_ITEM_SIZE = 113f;
    private static final float REWARD_ITEM_SPACING = 20f;

    @Getter
    @Setter
    private DynamicTableList list;
    @Getter
    @Setter
    private int weight;

    /**
     * Rewards for the current level in display order; its size sets the expanded panel width and
     * whether the panel can expand at all.
     */
    private final Array<ARewardPayload> currentRewards = new Array<>();
    /**
     * Widgets currently in the rewards table, kept so they can be returned to the widget pool on
     * the next rebuild.
     */
    private final Array<ARewardWidget> currentWidgets = new Array<>();
    private final TradeRewardOrderManager rewardOrderManager = new TradeRewardOrderManager();

    private boolean isExpanded = false;
    private final Shadow shadow;
    private final PressableTable dropdownTable;
    private final Image arrowIcon;
    private final Table rewardsTable;

    public TradeRewardButton() {
        // Build button with theme and set initial icon
        super(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-trade-reward-icon");

        // Configure the frame shadow
        shadow = new Shadow(this, 100, 8);
        shadow.setShadowDrawable(Resources.getDrawable(getStyle().getBackgroundPath(), Color.BLACK));

        // Register event listener
        API.get(EventModule.class).registerEventListener(this);


        // The panel is added and then sent behind the button's own content with toBack, so it
        // appears to slide out from under the button.
        dropdownTable = new PressableTable();
        dropdownTable.setBackground(Squircle.SQUIRCLE_35_RIGHT.getDrawable(Color.valueOf("#26252583")));
        addActor(dropdownTable);
        dropdownTable.toBack();

        arrowIcon = new Image(Resources.getDrawable("ui-trade-reward-arrow-icon"), Scaling.fit);
        arrowIcon.setOrigin(Align.center);

        // Create rewards table (scrollable)
        rewardsTable = new Table();

        // Configure dropdown
        dropdownTable.add(WidgetLibrary.HORIZONTAL_FLING_SCROLLPANE(rewardsTable)).padLeft(25f).height(140).growX().maxWidth(460);
        dropdownTable.setPressedScale(0.99f);

        dropdownTable.add(arrowIcon).width(50).height(63).padLeft(10);

        // Add touchdown consumer to dropdown
        dropdownTable.addListener(UIUtils.getTouchdownConsumeListener());

        // Set up click handling for both button and dropdown
        setOnClick(this::toggleRewards);
        // Both the button and the panel route to the same toggle, so either one opens and closes
        // the dropdown.
        dropdownTable.setOnClick(this::toggleRewards);

        // Starts collapsed, at the same width rollOutRewards animates back to.
        dropdownTable.setWidth(COLLAPSED_WIDTH);

        // Load initial data
        updateData();
    }



    public void layoutDropdown() {
        // Places the panel at x 120 (156 minus 36) and y 8, with a fixed height of 140 that
        // matches the scroll pane height; sizeChanged reapplies this on every size change.
        dropdownTable.setPosition(156 - 36, 8);
        dropdownTable.setHeight(140);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        layoutDropdown();
    }

    /**
     * Popups are hidden on the expand path even when rollInRewards returns early because there are
     * no rewards.
     */
    private void toggleRewards() {
        if (isExpanded) {
            rollOutRewards();
        } else {
            rollInRewards();
            // Hide any open trade popups
            TradePopupManager.hideAll();
        }
    }

    private void rollInRewards() {
        if (currentRewards.size == 0 || isExpanded) return;

        isExpanded = true;

        // The width fits every reward tile, a gap on each side of every tile, and the collapsed
        // width, capped at 550. With three rewards it is 3*113 + 4*20 + 90 = 509; four rewards
        // give 642, which is capped to 550.
        float maxWidth = Math.min(550, (currentRewards.size * REWARD_ITEM_SIZE + (currentRewards.size + 1) * REWARD_ITEM_SPACING) + COLLAPSED_WIDTH);

        rewardsTable.setVisible(true);

        dropdownTable.addAction(Actions.sizeTo(maxWidth, dropdownTable.getHeight(), ANIMATION_DURATION));
        // Alpha is zeroed before the fade-in, so the rewards start from invisible.
        rewardsTable.getColor().a = 0f;
        rewardsTable.addAction(CustomActions.fadeIn(ANIMATION_DURATION));
        arrowIcon.addAction(Actions.rotateTo(180, ANIMATION_DURATION));
    }

    public void rollOutRewards() {
        if (!isExpanded) return;

        isExpanded = false;

        // Visibility is turned off only after the fade-out finishes, so the rewards stay drawn
        // while they fade.
        rewardsTable.addAction(Actions.sequence(
                CustomActions.fadeOut(ANIMATION_DURATION),
                Actions.run(() -> rewardsTable.setVisible(false))
        ));

        dropdownTable.addAction(Actions.sizeTo(COLLAPSED_WIDTH, dropdownTable.getHeight(), ANIMATION_DURATION));

        arrowIcon.addAction(Actions.rotateTo(0, ANIMATION_DURATION));
    }

    public void updateData() {
        // When the level has no reward array the list stays empty, which makes rollInRewards
        // refuse to expand.
        Array<ARewardPayload> levelRewards = TradeLevelManager.getCurrentLevelMetaDatum().getLevelRewards();

        currentRewards.clear();
        if (levelRewards != null) {
            currentRewards.addAll(levelRewards);
            rewardOrderManager.sortRoadmapOrder(currentRewards);
        }

        rebuildRewardsTable();
    }

    private void rebuildRewardsTable() {
        // The table is cleared before the old widgets go back to the pool, so no pooled widget is
        // still a child of the table.
        rewardsTable.clear();

        for (ARewardWidget widget : currentWidgets) {
            Pooling.WIDGET_POOL.free(widget);
        }
        currentWidgets.clear();

        for (ARewardPayload reward : currentRewards) {
            ARewardWidget widget = ARewardWidget.obtain(reward);
            // Each reward widget gets the shared touch-down consuming listener, as the panel
            // itself does.
            widget.addListener(UIUtils.getTouchdownConsumeListener());
            currentWidgets.add(widget);
            rewardsTable.add(widget).size(REWARD_ITEM_SIZE).pad(10);
        }

        // Hide rewards table if not expanded
        if (!isExpanded) {
            rewardsTable.setVisible(false);
        }
    }


    @EventHandler
    public void onNewLevelStarted(NavigationCompletedEvent event) {
        // Only navigation into the trade state reloads the rewards.
        if (event.getState() != Navigation.NavigationState.TRADE) return;
        updateData();
    }

    @EventHandler
    public void onGameUIClickedEvent(GameUIClickedEvent event) {
        if (isExpanded) {
            rollOutRewards();
        }
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The shadow is drawn before the background so it sits beneath the button frame.
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }
}
