/*
 * Builds the zombie-hunt panel where marbles are spent on rewards. It has a titled header with an
 * info button, a row of four marble currency widgets, and a row of redeemable rewards beside a
 * redeem button. Reward widgets are created once from the config's redeem reward list and stored
 * in an ordered map keyed by reward data. updateRewardWidgets walks that map to refresh each
 * claimable count, each notification dot and the redeem button's enabled look. It runs at build
 * time and whenever a currency in ZombieHuntRedeemNotifProvider.NEEDED_CURRENCIES changes.
 * Redeeming all rewards goes through the redeem button. Redeeming a single reward goes through
 * clicking that reward.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.zombhunt;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.ZombieHuntGameData.RedeemableRewardData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.zombiehunt.ZombieHuntRedeemNotifProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.zombiehunt.ZombieHuntRedeemRewardsDialog;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.NotificationComponent;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class RedeemRewardsMarblesWidget extends BorderedTable implements EventListener {

    private final Shadow shadow;

    /**
     * This map is filled in constructRewardsRow and keeps the config order. Both
     * updateRewardWidgets and the currency event handler iterate it.
     */
    private OrderedMap<RedeemableRewardData, WidgetWrapper> rewardMap;
    private final JuicyTextButton redeemButton;

    public JuicyTextButton getRedeemButton() {
        return redeemButton;
    }

    public RedeemRewardsMarblesWidget() {
        // The widget registers for events first. onCurrencyChanged depends on rewardMap, which is
        // only assigned later in this constructor.
        API.get(EventModule.class).registerEventListener(this);

        // The shadow is painted beneath the background in drawBackground.
        shadow = new Shadow(this, Squircle.SQUIRCLE_60.getDrawable(Color.BLACK), 100, 15);
        Table background = constructDotsBackgroundPattern();

        PressableTable infoButton = constructInfoButton();

        // title
        ILabel label = Labels.builder()
            .text(I18NKeys.USE_MARBLES_TO_CLAIM_BAGGAGE.getKey())
            .font(GameFont.STROKED_24)
            .align(Align.center)
            .wrap(true)
            .build();

        Table titleTable = new Table();
        titleTable.setBackground(Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#bdada2")));

        // The left pad of 84 equals the info button's 62 size plus its 22 right pad. The centered
        // label is therefore centered on the whole title bar, not just on the space left of the
        // button.
        titleTable.add(label).growX().padLeft(84);
        titleTable.add(infoButton).size(62).padRight(22);


        redeemButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_22,
            I18NKeys.REDEEM_REWARDS.getKey());
        NotificationsManager.registerButton(ZombieHuntRedeemNotifProvider.class, redeemButton);
        // Clicks are ignored when ZombieHuntSystem reports nothing redeemable. A button that only
        // looks disabled still receives clicks. The button is passed along, presumably as the
        // source of the redeem flow.
        redeemButton.setOnClick(() -> {
            if (!ZombieHuntSystem.hasRedeemableRewards()) {
                return;
            }
            ZombieHuntSystem.redeemAvailableRewards(redeemButton);
        });

        redeemButton.getLabel().setWrap(true);
        redeemButton.getLabel().setAlignment(Align.center);

        // The wrapped label is limited to 80% of the button width. For example, in the 308-wide
        // cell the text wraps at about 246.
        Value labelWidth = Value.percentWidth(0.8f, redeemButton);
        redeemButton.getLabelCell().width(labelWidth).padTop(0).padBottom(0);

        Table marblesTable = constructMarblesSegment();

        // This must come after redeemButton is assigned. constructRewardsRow calls
        // updateRewardWidgets, which sets the button's enabled look.
        Table marblesRewardsTable = constructRewardsRow();


        Table horizontalContent = new Table();

        horizontalContent.add(marblesRewardsTable).grow();
        // The reward row takes the remaining width, while the redeem button keeps a fixed 308 by
        // 160 size.
        horizontalContent.add(redeemButton).size(308, 160).spaceLeft(23);

        Image bottomShadowImage = new Image(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000044")));
        Table additionalTable = new Table();
        // The overlay fills the whole widget, and its bottom-aligned shadow strip sits along the
        // lower edge regardless of content height.
        additionalTable.setFillParent(true);
        additionalTable.add(bottomShadowImage).growX().expandY().bottom();


        set(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f4e7de")),
            Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
        setPressedScale(1f);

        // The pattern and shadow tables are added as plain actors rather than cells, so they cover
        // the widget behind the laid-out rows instead of taking part in the layout.
        addActor(background);
        addActor(additionalTable);

        add(titleTable).growX().height(100);
        row();
        add(marblesTable).growX().padLeft(32).padRight(32).spaceTop(26);
        row();
        add(horizontalContent).grow().padLeft(32).padRight(26).spaceTop(35).padBottom(40);

        // The border is moved in front last, so it draws over the background actors added above.
        bringBorderFront();
    }

    /**
     * Each config redeem reward is shown by the first reward inside its payload. The widget
     * wrapper also keeps the full RedeemableRewardData so a click can redeem the whole entry. The
     * map is rebuilt here, so this should run only once, during construction.
     */
    private Table constructRewardsRow() {
        Table table = new Table();
        table.defaults().size(201).space(18);

        rewardMap = new OrderedMap<>();
        for (RedeemableRewardData redeemableReward : ZombieHuntSystem.getConfig().getRedeemRewards()) {
            ARewardPayload rewardPayload = redeemableReward.getPayload().getRewards().first();

            ARewardWidget<?> rewardWidget = ARewardWidget.obtain(rewardPayload);
            WidgetWrapper wrappedWidget = new WidgetWrapper(redeemableReward, rewardWidget, rewardPayload);
            table.add(wrappedWidget).expandX().fillX();
            rewardMap.put(redeemableReward, wrappedWidget);
        }

        // This sets the initial counts, dots and button look before the widget is first shown.
        updateRewardWidgets();

        return table;
    }

    /**
     * The four marble tiers sit in fixed 230 by 66 cells, common through legendary, left to right.
     */
    private Table constructMarblesSegment() {
        Table table = new Table();
        table.defaults().expandX().width(230).height(66).space(18);
        table.add(constructMarbleWidget(CustomCurrency.COMMON_MARBLE));
        table.add(constructMarbleWidget(CustomCurrency.RARE_MARBLE));
        table.add(constructMarbleWidget(CustomCurrency.EPIC_MARBLE));
        table.add(constructMarbleWidget(CustomCurrency.LEGENDARY_MARBLE));
        return table;
    }

    private ACurrencyWidget constructMarbleWidget(CustomCurrency type) {
        ACurrencyWidget currencyWidget = ACurrencyWidget.obtain(type, ACurrencyWidget.Style.DEFAULT);
        currencyWidget.getCurrencyIcon().setSize(78, 78);
        return currencyWidget;
    }

    private PressableTable constructInfoButton() {
        PressableTable blueInfoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        // The info button opens the redeem-rewards explanation dialog.
        blueInfoButton.setOnClick(() -> DialogManager.show(ZombieHuntRedeemRewardsDialog.class));
        return blueInfoButton;
    }

    /**
     * The pattern is rotated 180 degrees, scaled by 1.85 and tinted almost transparent black. It
     * is bottom-aligned in a full-size table.
     */
    private Table constructDotsBackgroundPattern() {
        TextureRegion patternRegion = new TextureRegion(
            API.get(Resources.class).getRegion("ui-proft-modes-widget-pattern-1"));

        Color patternColor = Color.valueOf("#00000009");
        PatternWidget patternWidget = new PatternWidget(patternRegion);
        patternWidget.orientation(PatternWidget.Orientation.HORIZONTAL);
        patternWidget.patternScale(1.85f);
        patternWidget.patternColor(patternColor);
        patternWidget.patternRotation(180);

        Table table = new Table();
        table.setFillParent(true);
        table.add(patternWidget).growX().expand().bottom();
        return table;
    }

    /**
     * Currency changes that are not in NEEDED_CURRENCIES are ignored, so unrelated currency events
     * do not re-query every reward.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onCurrencyChanged(MissionCurrencyChangedEvent event) {
        if(ZombieHuntRedeemNotifProvider.NEEDED_CURRENCIES.contains(event.getCurrencyType())) {
            updateRewardWidgets();
        }
    }

    /**
     * For each reward, the count of chests ZombieHuntSystem says can be redeemed becomes its
     * displayed count. The notification dot appears only when that count is above zero. The redeem
     * button looks enabled if any count is positive. For example, counts 0, 2 and 0 light only the
     * second dot and enable the button. All zeros disable the button's look and hide every dot.
     */
    private void updateRewardWidgets() {
        boolean enabled = false;
        for (ObjectMap.Entry<RedeemableRewardData, WidgetWrapper> entry : rewardMap) {
            int redeemChestCount = ZombieHuntSystem.getRedeemChestCount(entry.key);
            WidgetWrapper widgetWrapper = entry.value;
            widgetWrapper.updateClaimableCount(redeemChestCount);
            widgetWrapper.showNotification(redeemChestCount > 0);
            if (redeemChestCount > 0) {
                enabled = true;
            }
        }

        redeemButton.setVisuallyEnabled(enabled);

    }


    /**
     * The shadow is drawn before super.drawBackground, so it ends up beneath the widget's own
     * background.
     */
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }


    /**
     * Each wrapper pairs one reward widget with the data it redeems and with a notification dot
     * overlaid as a free actor.
     */
    private static class WidgetWrapper extends Table {
        private final RedeemableRewardData redeemableReward;
        private final ARewardWidget<?> rewardWidget;
        private final NotificationComponent notificationComponent;

        public WidgetWrapper(RedeemableRewardData redeemableReward, ARewardWidget<?> rewardWidget, ARewardPayload payload) {
            this.redeemableReward = redeemableReward;
            this.rewardWidget = rewardWidget;

            // create and layout
            add(rewardWidget).grow();

            Runnable onRewardClickRunnable = UIUtils.getOnRewardClickRunnable(rewardWidget, payload, false);
            // The redeem count is checked at click time. With zero or fewer chests, the standard
            // reward-click action from UIUtils runs. Otherwise the reward widget is set as the
            // payload's source actor and a single redeem transaction is made for this entry.
            rewardWidget.setOnClick(() -> {

                boolean noRewards = ZombieHuntSystem.getRedeemChestCount(redeemableReward) <= 0;

                if (noRewards) {
                    onRewardClickRunnable.run();
                } else {
                    redeemableReward.getPayload().setSourceActor(rewardWidget);
                    ZombieHuntSystem.redeemRewardTransaction(redeemableReward);
                }

            });

            // The dot is added as an actor, not a cell, so it does not shift the reward widget's
            // layout. Its visibility is driven by showNotification.
            notificationComponent = new NotificationComponent();
            addActor(notificationComponent);
        }

        public void updateClaimableCount(int amount) {
            rewardWidget.setCount(amount);
        }

        public void showNotification(boolean show){
            notificationComponent.setVisible(show);
        }
    }
}
