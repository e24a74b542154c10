/*
 * Shows one VIP reward as a row: the reward widget on the left, and on the right either a claim
 * button or a countdown with a progress bar. The choice between the two follows
 * VIPManager.isClaimable for the reward's id. setData resolves the payload through VIPManager,
 * stores it as the only reward, takes its name as the id and timer key, then picks the view. act
 * moves the timer bar every frame while waiting and re-enables the button once the reward is
 * claimable. A click claims by id, grants the shared RewardPayload through TransactionManager, and
 * swaps back to the timer view.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer.VIP;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.VIPNotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.VIPManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class VIPRewardClaimWidget extends Table {

    /**
     * Payload name of the shown reward, used as the key for every VIPManager query; it is set only
     * by setID.
     */
    private String id;

    private final Table claimView;

    private TimerWidget timerWidget;

    private final Table timerView;
    private JuicyTextButton claimButton;


    private final Container<Table> claimContainer;
    private final Container<Actor> rewardContainer;

    private ProgressBarWithBorder progressBar;

    /**
     * One reused payload that holds at most one reward, since setReward clears it before adding.
     * Its source actor moves between this widget, the reward widget and the claim button.
     */
    private final RewardPayload rewardPayload = new RewardPayload();


    public VIPRewardClaimWidget() {
        claimView = constructClaimView();
        timerView = constructTimerView();
        rewardPayload.setSourceActor(this);
        rewardPayload.setOrigin("vip");
        rewardPayload.setOriginType("iap");


        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("aca39c")));

        rewardContainer = new Container<>();
        rewardContainer.fill();

        claimContainer = new Container<>();
        claimContainer.fill();

        // The reward cell is a fixed 180 square; the claim or timer view takes the remaining
        // space.
        add(rewardContainer).size(180).padLeft(30);
        add(claimContainer).grow().pad(11, 19, 11, 19);
    }

    private Table constructClaimView() {
        claimButton = new JuicyTextButton(I18NKeys.CLAIM.getKey());
        claimButton.addListener(UIUtils.getTouchdownConsumeListener());
        // Ties the button to the VIP notification provider, so its notification state tracks
        // updateNotificationState calls for that provider.
        NotificationsManager.registerButton(VIPNotificationProvider.class, claimButton);
        claimButton.setOnClick(() -> {
            Array<ARewardPayload> rewards = rewardPayload.getRewards();
            // With no reward set yet, a click does nothing.
            if (rewards.isEmpty()) return;

            // The timer is switched back on before claiming, so the timer view that updateView
            // shows afterwards is already counting.
            timerWidget.setActive(true);

            API.get(VIPManager.class).claim(rewards.first().getPayloadName());
            // For the grant, the payload's source becomes the button, and the origin fields are
            // set again. The notification refresh runs only in the grant's completion callback.
            rewardPayload.setSourceActor(claimButton);
            rewardPayload.setOrigin("vip");
            rewardPayload.setOriginType("iap");
            API.get(TransactionManager.class).grantReward(rewardPayload, () -> {
                NotificationsManager.updateNotificationState(VIPNotificationProvider.class);
            });

            updateView();
        });

        Table buttonTable = new Table();
        buttonTable.add(claimButton).expandX().right().grow().padTop(13).padBottom(13).padRight(12);

        return buttonTable;
    }

    private Table constructTimerView() {
        // updateView is passed as the timer's callback, so the view is chosen again whenever the
        // timer invokes it.
        timerWidget = TimerWidget.MAKE_VERTICAL_WITH_ICON(GameFont.BOLD_22, GameFont.BOLD_22, this::updateView, Color.valueOf("#49403d"), Color.valueOf("#49403d"));
        timerWidget.setTimeLeftLabel(I18NKeys.CLAIM_IN.getKey());

        progressBar = new ProgressBarWithBorder(Squircle.SQUIRCLE_20.getRegionName(), Squircle.SQUIRCLE_20.getRegionName(), Squircle.SQUIRCLE_20_BORDER.getRegionName(),
                Color.valueOf("#6b6b6b"), Color.valueOf("#43a6f2"), Color.valueOf("#404040") );

        // The bar runs from 0 to 1 as a fraction of the level's duration; the initial 0.6 is
        // overwritten by setID and act.
        progressBar.setMaxProgress(1);
        progressBar.setCurrentProgress(0.6f);

        Table table = new Table();
        table.defaults().spaceTop(5);
        table.add(timerWidget);
        table.row();
        table.add(progressBar).growX();
        return table;
    }

    /**
     * Claimable shows the claim button and refreshes the VIP notification state; otherwise the
     * countdown view is shown.
     */
    public void updateView() {
        VIPManager vipManager = API.get(VIPManager.class);
        boolean claimable = vipManager.isClaimable(id);

        if(claimable) {
            claimContainer.setActor(claimView);
            NotificationsManager.updateNotificationState(VIPNotificationProvider.class);
        } else {
            claimContainer.setActor(timerView);
        }
    }

    /**
     * The order matters: setID needs the resolved payload, and updateView needs the id that setID
     * stores.
     */
    public void setData(ARewardPayload aRewardPayload) {
        VIPManager vipManager = API.get(VIPManager.class);
        ARewardPayload proccessedRewardPayload = vipManager.resolveVipRewardPayload(aRewardPayload);
        setReward(proccessedRewardPayload);
        setID(proccessedRewardPayload);

        updateView();
    }

    public void setReward(ARewardPayload aRewardPayload) {
        Array<ARewardPayload> rewards = rewardPayload.getRewards();
        rewards.clear();
        rewards.add(aRewardPayload);

        ARewardWidget rewardWidget = ARewardWidget.obtain(rewards.first());
        rewardContainer.setActor(rewardWidget);
        rewardPayload.setSourceActor(rewardWidget);
    }

    /**
     * The bar fraction is elapsed over total, with the total duration read for the saved VIP
     * level. Example: a total of 3600 with 900 seconds left gives (3600 - 900) / 3600 = 0.75.
     */
    public void setID(ARewardPayload aRewardPayload) {
        id = aRewardPayload.getPayloadName();
        VIPManager vipManager = API.get(VIPManager.class);
        timerWidget.setTimerKey(vipManager.getTimerKey(id));
        timerWidget.setActive(true);
        int currentLevel = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getVipLevel();
        float secondsLeft = vipManager.getSecondsRemaining(id);
        float totalSeconds = GameData.get().getVipOfferGameData().getDurationSeconds(currentLevel);
        progressBar.setCurrentProgress((totalSeconds - secondsLeft) / totalSeconds);
    }

    /**
     * Runs every frame. While waiting it recomputes the same elapsed fraction as setID. Once the
     * reward is claimable it re-enables the claim button only if the button is disabled.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        VIPManager vipManager = API.get(VIPManager.class);
        boolean claimable = vipManager.isClaimable(id);

        if(!claimable) {
            int currentLevel = API.get(SaveData.class).getUniversalAccount().getPurchaseInfo().getVipLevel();
            float secondsLeft = vipManager.getSecondsRemaining(id);
            float totalSeconds = GameData.get().getVipOfferGameData().getDurationSeconds(currentLevel);
            progressBar.setCurrentProgress((totalSeconds - secondsLeft) / totalSeconds);
        }else {
            if (claimButton.isDisabled()) {
                claimButton.enable();
            }
        }
    }

}
