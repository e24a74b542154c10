/*
 * Offers a timed free claim of loot shovels, plus one fight voucher for players at global level 5
 * or above. The claim button is a free child that sizeChanged places at the right edge, while
 * right padding reserves its width so the rewards row does not run under it. Cooldown state lives
 * in TimerManager under a fixed key: a claim starts the timer and switches to the countdown view,
 * act refreshes the countdown each frame, and the timer-finished handler switches back.
 * initClaimButton must be called to attach the claim action, and the rewards row is filled only
 * when a NavigationCompletedEvent arrives.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.missions.currency.MissionsCurrencyManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.AmountWidget;

public class ShovelClaimWidget extends Table implements EventListener {

    /**
     * The timer is held by TimerManager under this key rather than by the widget, so a cooldown
     * started by one instance is seen by any later one.
     */
    private final String SHOVEL_CLAIM_TIMER_KEY = "claimShovelsTimer";

    private Table rewardsTable = new Table();
    private final ILabel shovelAmount;
    private final ILabel voucherAmount;
    private final ILabel plusIcon;
    private final Image shovelIcon;
    private final Image fightVoucherIcon;
    private ShovelClaimButton claimButton;

    public ShovelClaimWidget() {

        shovelAmount = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        // The shown amounts, 5 and 1, match what initClaimButton grants.
        shovelAmount.setText(5);
        voucherAmount = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        voucherAmount.setText(1);
        plusIcon = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor(), "+");
        shovelIcon = new Image(CustomCurrency.LOOT_SHOVEL.getDrawable());
        shovelIcon.setScaling(Scaling.fit);
        fightVoucherIcon = new Image(CustomCurrency.FIGHT_VOUCHER.getDrawable());
        fightVoucherIcon.setScaling(Scaling.fit);
        claimButton = new ShovelClaimButton();
        // The size must be set here because padRight and sizeChanged read the button's width and
        // height.
        claimButton.setSize(400, 126);

        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.SILVER_CHALICE.getColor()));

        add(rewardsTable = new Table());
        // The button is added with addActor rather than as a cell, so table layout ignores it;
        // this padding reserves its 400 px width on the right instead.
        padRight(claimButton.getWidth());
        addActor(claimButton);

        Image bottomFill = new Image(Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.SILVER_CHALICE.getColor()));

        Table stack = new Table();
        stack.setFillParent(true);

        int bottomClaimFillWidth = 158;
        // The 158 by 100 fill is anchored to the bottom of the full-size stack and pushed down by
        // the -100 bottom pad, so it is drawn just below the widget's bottom edge, centred
        // horizontally.
        stack.add(bottomFill).size(bottomClaimFillWidth, 100).expandY().bottom().padBottom(-100);
        addActor(stack);

        // The view is picked from the stored timer state, so a widget built mid-cooldown shows the
        // countdown straight away.
        if (API.get(TimerManager.class).isTimerActive(SHOVEL_CLAIM_TIMER_KEY)) {
            setCooldownView();
        } else {
            setClaimView();
        }

        API.get(EventModule.class).registerEventListener(this);
    }

    private void buildRewards() {
        rewardsTable.clearChildren();

        PlayerData playerData = API.get(SaveData.class).get();

        // At level 5 and above the row shows shovels plus the voucher; below that only shovels,
        // with a 375 px right pad in place of the voucher group.
        if (playerData.globalLevel >= 5) {
            rewardsTable.add(shovelAmount).padLeft(75);
            rewardsTable.add(shovelIcon).size(75).padLeft(10).padRight(25);
            rewardsTable.add(plusIcon);
            rewardsTable.add(voucherAmount).padLeft(25);
            rewardsTable.add(fightVoucherIcon).size(75).padRight(200).padLeft(10);
        } else {
            rewardsTable.add(shovelAmount).padLeft(75);
            rewardsTable.add(shovelIcon).size(75).padLeft(10).padRight(375);
        }

    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // Puts the button flush with the right edge and centred vertically even though it is
        // taller: for a widget height of 100 and the 126 px button, y = -(126 - 100) / 2 = -13, so
        // it overhangs 13 px above and below.
        float x = getWidth() - claimButton.getWidth();
        float y = -((claimButton.getHeight() - getHeight()) / 2);

        claimButton.setPosition(x, y);
    }


    public void setClaimView() {
        claimButton.setClaimView();
    }

    public void setCooldownView() {
        claimButton.setCooldownView();
    }

    public void initClaimButton(AmountWidget lootShovelAmountWidget) {
        // Grants 5 shovels and flies the icon toward the shovel counter, then grants the voucher
        // under the same level check as buildRewards, so the reward shown matches the reward
        // given.
        claimButton.setOnClick(()-> {
            API.get(SaveData.class).get().getMissionsData();
            MissionsCurrencyManager manager = API.get(MissionsCurrencyManager.class);
            manager.addCurrency(CustomCurrency.LOOT_SHOVEL, 5, "timed_claim");
            FlyOutCurrency.execute(Resources.getDrawable("ui/ui-shovel-icon"), claimButton,
                    lootShovelAmountWidget.getCircularView(), 5);

            PlayerData playerData = API.get(SaveData.class).get();

            if (playerData.globalLevel >= 5) {
                manager.addCurrency(CustomCurrency.FIGHT_VOUCHER, 1, "timed_claim");
                FlyOutCurrency.execute(CustomCurrency.FIGHT_VOUCHER.getDrawable(), claimButton, GameUI.get().getBaseUILayout().getMainLayout().getMissionButton(), 1);
                // The arena notification provider is re-evaluated after the voucher is added.
                NotificationsManager.updateNotificationState(ArenaNotificationProvider.class);
            }

            startShovelCoolDown();
            // The counter is refreshed from the bank only after the grant, so it shows the new
            // total.
            lootShovelAmountWidget.setAmount(CustomCurrencyBank.getAmount(CustomCurrency.LOOT_SHOVEL));
        });
    }

    public void startShovelCoolDown() {
        // 2 * 60 * 60 is 7200; act reads the remainder back as seconds, and the view switches
        // right away instead of waiting for the next frame.
        API.get(TimerManager.class).startTimer(SHOVEL_CLAIM_TIMER_KEY, 2 * 60 * 60);
        setCooldownView();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Only an active timer updates the label; once it finishes, onTimerFinishedEvent restores
        // the claim view.
        if (API.get(TimerManager.class).isTimerActive(SHOVEL_CLAIM_TIMER_KEY)) {
            int secondsRemaining = (int) API.get(TimerManager.class).getSecondsRemaining(SHOVEL_CLAIM_TIMER_KEY);
            claimButton.updateTimer(secondsRemaining);
        }
    }

    @EventHandler
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        buildRewards();
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        // Other timers raise this event too, so the key is checked first.
        if (event.key.equals(SHOVEL_CLAIM_TIMER_KEY)) {
            setClaimView();
        }
    }

    public class ShovelClaimButton extends OffsetButton {

        /**
         * Both views are built once in buildInner and swapped in and out of viewCell.
         */
        private Table claimView;
        private Table cooldownView;
        private ILabel shovelCooldownTimerLabel;
        private Cell<Table> viewCell;

        public ShovelClaimButton() {
            build(Style.GREEN_TINY);

        }

        @Override
        protected void buildInner(Table inner) {
            super.buildInner(inner);
            ILabel claimLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, I18NKeys.CLAIM_CAMEL.getKey());
            ILabel nextInLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, I18NKeys.NEXT_IN.getKey());
            // Starts with the claim text; updateTimer overwrites it with the formatted countdown
            // while the cooldown runs.
            shovelCooldownTimerLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, I18NKeys.CLAIM_CAMEL.getKey());

            claimView = new Table();
            claimView.add(claimLabel);

            cooldownView = new Table();
            cooldownView.add(nextInLabel).padBottom(-4);
            cooldownView.row();
            cooldownView.add(shovelCooldownTimerLabel).padTop(-4);

            // viewCell is an empty 93 px tall cell that setClaimView and setCooldownView fill; it
            // must exist before either is called, which the outer constructor relies on right
            // after creating the button.
            viewCell = inner.add().height(93).growX();
        }

        public void setClaimView() {
            // The view and the enabled state change together, so the button is enabled only while
            // the claim text is shown.
            viewCell.setActor(claimView);
            enable();
        }

        public void setCooldownView() {
            viewCell.setActor(cooldownView);
            disable();
        }

        public void updateTimer(int secondsRemaining) {
            shovelCooldownTimerLabel.setText(MiscUtils.formatSeconds(secondsRemaining));
        }
    }

}
