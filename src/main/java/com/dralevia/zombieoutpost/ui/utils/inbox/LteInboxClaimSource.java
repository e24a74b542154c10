/*
 * Claims limited-time-event inbox items whose reward data arrives as JSON metadata. apply loads
 * that JSON into one metadata object per instance. claim then runs three steps in order:
 * initPayloads tags each reward payload with origin, context, event ids and the source button;
 * grantPayloads hands the payloads to the TransactionManager; and fireAnalyticsEvents reports
 * them. The base flow covers only leaderboard rewards, and each subclass supplies its leaderboard
 * origin. The ASM variant adds stage and UC-to-gems payloads and shows all groups together on a
 * rewards screen.
 */
package com.dralevia.zombieoutpost.ui.utils.inbox;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.inbox.InboxClaimSource;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.inbox.ASMInboxItemMetadata;
import com.dralevia.zombieoutpost.events.awesome.AsmRewardsCollectEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.LTENotificationDialog;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;

public abstract class LteInboxClaimSource extends InboxClaimSource {

    /**
     * Created once and refilled by apply from each item's JSON, this is the state that every claim
     * step reads.
     */
    protected ASMInboxItemMetadata metadata;

    public LteInboxClaimSource() {
        this.metadata = new ASMInboxItemMetadata();
    }

    @Override
    public void apply(InboxItemDataModel item) {
        this.metadata.load(item.getMetadataJson());
    }

    @Override
    public void claim(Actor button, boolean uiless) {
        // Tagging comes first so that the payloads carry their origin, context and event ids when
        // granted; analytics follow the grants.
        initPayloads(button);
        grantPayloads(uiless);
        fireAnalyticsEvents();
    }

    protected void initPayloads(Actor button) {
        // Leaderboard rewards
        String leaderboardRewardsOrigin = getLeaderboardRewardOrigin();
        initPayload(metadata.getLeaderboardRewards(), button, leaderboardRewardsOrigin);
    }

    protected void grantPayloads(boolean uiless) {
        if (metadata.hasLeaderboardRewards()) {
            API.get(TransactionManager.class).grantReward(metadata.getLeaderboardRewards(), () -> {
            }, uiless);
        }
    }

    protected void fireAnalyticsEvents() {
        if (metadata.hasLeaderboardRewards()) {
            String leaderboardRewardsOrigin = getLeaderboardRewardOrigin();
            // The rank is sent as the stat string, built by concatenating it with "".
            fireRewardClaimAnalyticsEvent(leaderboardRewardsOrigin, "" + metadata.getRank());

        }
    }

    /**
     * Null or empty payloads are skipped and left untagged, so groups an item lacks cost nothing.
     * The context is the metadata type, and the event data is the event id, nice id and bucket id.
     */
    protected void initPayload(RewardPayload payload, Actor button, String screenOrigin) {
        if (payload == null) {
            return;
        }
        if (payload.getRewards().isEmpty()) {
            return;
        }
        payload.setOriginType("reward");
        payload.setOrigin(screenOrigin);
        payload.setContext(metadata.getType());
        payload.setLteEventData(metadata.getEventId(), metadata.getNiceId(), metadata.getBucketId());
        payload.setSourceActor(button);
    }

    protected void fireRewardClaimAnalyticsEvent(String statsOrigin, String stat) {
        RewardClaimEvent.fire(statsOrigin, stat, metadata.getType(), metadata.getEventId(), metadata.getNiceId(), metadata.getBucketId());
    }

    /**
     * This origin is used both to tag the leaderboard payload and to report its claim, so the two
     * always match.
     */
    protected abstract String getLeaderboardRewardOrigin();

    public static class RushInboxClaimSource extends LteInboxClaimSource {
        @Override
        public String type() {
            return "rush";
        }

        @Override
        protected String getLeaderboardRewardOrigin() {
            return "rush_leaderboard_reward";
        }
    }

    public static class ASMInboxClaimSource extends LteInboxClaimSource {
        private static final String STAGE_REWARD_ORIGIN = "asm_stage_reward";
        private static final String UC_TO_GEMS_REWARD_ORIGIN = "asm_uc_to_gems_reward";

        /**
         * Stage and UC-to-gems payloads are also tagged, each with its own origin; initPayload
         * skips any that are null or empty.
         */
        @Override
        protected void initPayloads(Actor button) {
            super.initPayloads(button);

            // Stage rewards
            initPayload(metadata.getStageRewards(), button, STAGE_REWARD_ORIGIN);

            // UC to Gems rewards
            initPayload(metadata.getUcToGems(), button, UC_TO_GEMS_REWARD_ORIGIN);
        }

        @Override
        protected void grantPayloads(boolean uiless) {
            // Rewards from every present group are collected into one list, so the drop screen
            // shows leaderboard, stage and UC-to-gems rewards together.
            Array<ARewardPayload> collectedRewardsForDisplay = new Array<>();

            // Leaderboard rewards
            RewardPayload leaderboardRewardPayload = null;
            if (metadata.hasLeaderboardRewards()) {
                leaderboardRewardPayload = metadata.getLeaderboardRewards();
                collectedRewardsForDisplay.addAll(leaderboardRewardPayload.getRewards());
            }

            // Stage rewards
            RewardPayload stageRewardPayload = null;
            if (metadata.hasStageRewards()) {
                stageRewardPayload = metadata.getStageRewards();
                collectedRewardsForDisplay.addAll(stageRewardPayload.getRewards());
            }

            // UC to Gems rewards
            RewardPayload ucToGemsRewardPayload = null;
            if (metadata.hasUcToGems()) {
                ucToGemsRewardPayload = metadata.getUcToGems();
                collectedRewardsForDisplay.addAll(ucToGemsRewardPayload.getRewards());
            }

            // The screen appears only when not uiless. Each grant below passes true as its uiless
            // flag, which leaves the presentation to the RewardsDropScreen.
            if (!uiless) {
                // Present the rewards
                CustomScreenManager.get(RewardsDropScreen.class).setData(collectedRewardsForDisplay);
                // When the screen hides, the notification prompt is offered only if notifications
                // are off and the prompt count is below 2. At a count of 0 or 1 the dialog shows,
                // the count rises by one and the save data is written; at 2 the player is no
                // longer prompted.
                CustomScreenManager.get(RewardsDropScreen.class).setOnHide(() -> {
                    PlayerData playerData = API.get(SaveData.class).get();

                    if (playerData.getAsmNotifPromptShownCount() < 2 && !API.get(SaveData.class).isNotificationOn()) {
                        DialogManager.show(LTENotificationDialog.class);

                        playerData.setAsmNotifPromptShownCount(playerData.getAsmNotifPromptShownCount() + 1);
                        API.get(SaveData.class).save();
                    }
                });
                CustomScreenManager.show(RewardsDropScreen.class);
            }

            if (leaderboardRewardPayload != null) {
                API.get(TransactionManager.class).grantReward(leaderboardRewardPayload, () -> {
                }, true);
            }

            if (stageRewardPayload != null) {
                API.get(TransactionManager.class).grantReward(stageRewardPayload, () -> {
                }, true);
            }

            if (ucToGemsRewardPayload != null) {
                API.get(TransactionManager.class).grantReward(ucToGemsRewardPayload, () -> {
                }, true);
            }
        }

        /**
         * The stage and UC-to-gems claims are reported after the leaderboard one. Then the rewards
         * collect event always fires with the nice id, the one-based stage and the rank, even when
         * no group was present.
         */
        @Override
        protected void fireAnalyticsEvents() {
            super.fireAnalyticsEvents();

            if (metadata.hasStageRewards()) {
                // The stage is reported one-based: a stored stage of 0 is sent as "1".
                fireRewardClaimAnalyticsEvent(STAGE_REWARD_ORIGIN, "" + (metadata.getStage() + 1));
            }

            if (metadata.hasUcToGems()) {
                fireRewardClaimAnalyticsEvent(UC_TO_GEMS_REWARD_ORIGIN, "gem");
            }

            // fire the Rewards Collect event
            AsmRewardsCollectEvent.fire(metadata.getNiceId(), metadata.getStage() + 1, metadata.getRank());
        }

        @Override
        protected String getLeaderboardRewardOrigin() {
            return "asm_leaderboard_reward";
        }

        @Override
        public String type() {
            return "asm";
        }
    }
}
