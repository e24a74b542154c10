/*
 * Binds one pass quest to a quest row and keeps the row's state in step with that quest. The
 * constructor registers the row with the quest, fills the icon, the description and the locked
 * view from the quest's first reward, then calls updateProgressBar and updateView to pick the
 * button cell content. Claiming grants the whole reward payload through TransactionManager; only
 * in its completion callback does the row fly currency, mark the quest collected, switch to the
 * collected view and run the optional onCollected hook.
 */
package com.dralevia.zombieoutpost.ui.widgets.quests;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.TransactionManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.logic.quests.PassQuest;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;
import com.dralevia.zombieoutpost.ui.widgets.CurrencyWidget;

public class ZombiePassQuestRowWidget extends QuestRowWidget {

    private final PassQuest quest;
    /**
     * Optional hook run after a successful claim; it may stay null.
     */
    private Runnable onCollected;

    public void setOnCollected(Runnable onCollected) {
        this.onCollected = onCollected;
    }



    public ZombiePassQuestRowWidget(PassQuest quest) {
        this.quest = quest;

        quest.setWidget(this);

        // setup widgets view
        Drawable descriptorIcon = quest.getDescriptorIcon();
        rewardIcon.setDrawable(descriptorIcon);

        CharSequence description = quest.getDescription();
        rewardDescriptionLabel.setText(description);

        rewardIcon.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }
        });

        // setup locked view
        initLockedView();

        // setup collected view
        initCollectedView();
        updateProgressBar();
        updateView();

        // The quest needs at least one reward: the first one drives the claim button here and the
        // locked view's icon and amount.
        ARewardPayload rewards = quest.getRewardPayload().getRewards().first();
        claimButton.setReward(rewards);
        claimButton.setOnClick(this::claimReward);

    }

    /**
     * Shows the same first reward as the claim button, using its mini drawable and count text.
     */
    private void initLockedView () {
        ARewardPayload payload = quest.getRewardPayload().getRewards().get(0);
        lockedRewardIcon.setDrawable(payload.getMiniDrawable());
        lockedAmountLabel.setText(payload.getCountText());
    }



    /**
     * Despite the name, this shows the claim button on the plain gray background, which updateView
     * picks once the quest is complete but not yet collected.
     */
    public void setInProgressView () {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.GRAY.getColor()));
        buttonCell.setActor(claimButton);
    }

    private void setCollectedView() {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.EMERALD_LIGHT.getColor()));
        buttonCell.setActor(collectedButtonView);

        // Fills the bar to the required amount so a collected row always shows as complete.
        progressBar.setCurrentProgress(quest.getRequiredProgress(), true);
    }

    private void claimReward () {
        RewardPayload rewardPayload = quest.getRewardPayload();
        // Tags the payload with its origin and the claim button as source actor before it goes to
        // grantReward.
        rewardPayload.setOrigin("zombie-pass_quest");
        rewardPayload.setSourceActor(claimButton);

        API.get(TransactionManager.class).grantReward(rewardPayload, () -> {


            // fly the pass currency to the top panel
            CurrencyWidget currencyWidget = GameUI.getTopPanel().getCurrencyWidget(ZombiePassCurrency.CAP);

            FlyOutCurrency.execute(ZombiePassCurrency.CAP.getDrawable(), claimButton, currencyWidget, 7);

            // Collection is recorded only inside the grant callback, so a grant that never
            // completes leaves the quest claimable.
            quest.getQuestController().markQuestCollected(quest.getName());
            quest.checkAndFireRewardsCollectedEvent();
            setCollectedView();

            if(onCollected != null) {
                onCollected.run();
            }
        });

    }


    @Override
    public void updateProgressBar() {
        int requiredProgress = quest.getRequiredProgress();
        progressBar.setMaxProgress(requiredProgress);

        // Progress is truncated to an int, so 3.7 of 5 sets the bar to 3 and shows "3/5". A target
        // of 1 or less hides the count label, because a single-step quest is either done or not.
        int currentProgress = (int) quest.getQuestProgress();
        progressBar.setCurrentProgress(currentProgress);

        if(requiredProgress > 1) {
            progressAmountLabel.setVisible(true);
            progressAmountLabel.setText(currentProgress + "/" + requiredProgress);
        } else {
            progressAmountLabel.setVisible(false);
        }

        updateView();

        // The click handler is bound again on every progress update, so the claim button always
        // calls claimReward for this row.
        claimButton.setOnClick(this::claimReward);
    }

    @Override
    public void updateView() {
        // Decides in order: collected shows the claimed panel; not yet complete shows the locked
        // view; complete but unclaimed shows the claim button. For example, a quest at 5 of 5 that
        // is not yet claimed gets the claim button.
        if(quest.isCollected()) {
            setCollectedView();
        } else if(!quest.isQuestCompleteImpl()){
            setProgressView();
        } else {
            setInProgressView();
        }
    }
}
