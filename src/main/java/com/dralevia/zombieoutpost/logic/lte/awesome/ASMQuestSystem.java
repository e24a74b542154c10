/*
 * Runs three independent quest tracks. Each TrackController holds one active quest, while each
 * track's cursor, collected flag and serialized quest progress live in the save data of
 * ASMLteState. After construction, loadCurrentQuests activates the quest at each saved cursor, or
 * shows the track's button as claimed when the cursor is past the end. activateQuests registers
 * the active quests with EventModule, and setQuestProgress writes progress into the track
 * repository and refreshes that track's button in the GameUI quests panel. tryClaim grants a
 * finished quest's reward and moves the cursor on through setNextQuest; dispose stops event
 * handling and deactivates the quests.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.LTEActivatedEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.quests.IQuestController;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.quests.asm.ASMQuest;
import com.dralevia.zombieoutpost.logic.quests.asm.ASMQuestsData;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.ManagerCardPayload;
import com.dralevia.zombieoutpost.logic.shop.RenovateCardPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.awesome.ASMQuestButton;
import com.dralevia.zombieoutpost.ui.buttons.awesome.ASMQuestsPanel;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class ASMQuestSystem implements EventListener {
    /*
        A "Track" refers to a quest group - these are linear and are completed in sequence.
        Each track completes independently of the others with its own cursor progress and
        state (active, claimed, etc).

        The size of a track should be defined by the number of quests available.

        We currently support 3 tracks.
     */

    private Array<TrackController> trackControllers = new Array<>();

    private final ASMQuestsData questData;
    private final ASMLteState state;

    /**
     * Set by dispose and checked only in onLTEActivatedEvent, so an LTE activated event handled
     * after dispose leaves the buttons alone.
     */
    private boolean markedForTermination = false;

    public ASMQuestSystem(ASMQuestsData questData, ASMLteState state) {
        this.questData = questData;
        this.state = state;

        // Replaces the array from the field initializer. The count of 3 must match the tracks in
        // questData and the length of the save data's trackCursors and collected arrays, because
        // all of them are indexed with the same trackIndex.
        trackControllers = new Array<>();
        for (int trackIndex = 0; trackIndex < 3; trackIndex++) {
            TrackController trackController = new TrackController(trackIndex);
            trackController.init(state, questData);

            trackControllers.add(trackController);
        }
    }

    public void loadCurrentQuests() {
        ASMQuestSaveData questSaveData = state.getQuestSaveData();
        int[] trackIndexes = questSaveData.trackCursors;
        // Loops over the saved cursors, not the controllers, so questData needs a track for every
        // cursor. Example: a track of 5 quests with cursor 2 activates the quest at index 2, while
        // cursor 5 marks the track finished.
        for (int i = 0; i< trackIndexes.length; i++) {
            Array<ASMQuest> questTrack = questData.getQuestTracks().get(i);
            int trackIndex = questSaveData.trackCursors[i];

            if(trackIndex < questTrack.size) {
                ASMQuest quest = questTrack.get(trackIndex); // current quest of the track
                activateQuest(quest, i, trackIndex);
            } else {
                // cursor is past the end, the track is complete
                ASMQuestsPanel questsPanel = GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel();
                // setQuest is not called here, so the controller's quest is left as it was, null
                // on a first load, and its tryClaim and updateButton do nothing.
                ASMQuestButton button = questsPanel.getButton(i);
                button.setClaimedState();
            }
        }
    }

    @EventHandler
    public void onLTEActivatedEvent(LTEActivatedEvent event) {
        // refresh the quest buttons
        if(markedForTermination) return;
        for (TrackController trackController : trackControllers) {
            trackController.updateButton();
        }
    }

    private void activateQuest(ASMQuest quest, int trackIndex, int index) {
        /*
            This does all the things to a quest that is set as the active one for a given track.
            It will read data, register the quest controller and activate the quest.
         */
        TrackController controller = trackControllers.get(trackIndex);
        ASMQuestsPanel questsPanel = GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel();

        if (quest != null) {
            CharArray repository = state.getQuestSaveData().getRepository(trackIndex);
            // A repository holding the text "null" in any case is emptied, so the quest reads an
            // empty string instead of that word.
            if (repository.equalsIgnoreCase("null")) {
                repository.setLength(0);
            }
            quest.read(repository.toString());
            // setQuest deactivates any quest the controller held before, then stores this quest
            // and its index.
            controller.setQuest(index, quest);
            quest.setQuestController(controller);
            boolean activate = quest.checkAndActivate();

            if (activate) {
                ASMQuestButton button = questsPanel.getButton(trackIndex);
                button.setData(quest);

                // Completion is checked right after saved progress is read, so a quest finished
                // earlier opens as claimable instead of in progress.
                boolean completed = quest.isQuestCompleteImpl();
                if (completed) {
                    quest.setQuestComplete();
                    button.setClaimableState();
                } else {
                    button.setProgressState();
                }
            }
        } else {
            // A null quest means the track is finished: the previous quest is deactivated and the
            // button shows the claimed state.
            controller.setQuest(index, null);
            questsPanel.getButton(trackIndex).setClaimedState();
        }
    }

    private void setNextQuest(int trackIndex) {
        ASMQuestSaveData questSaveData = state.getQuestSaveData();

        // Steps forward at least once, skipping quests whose isQuestComplete is true, and writes
        // every step into trackCursors. Example: a 4-quest track at cursor 1, where quest 2 is
        // complete and quest 3 is not, ends at cursor 3 with quest 3. If quest 3 were complete
        // too, the cursor would stop at 4, the size, which loadCurrentQuests reads as a finished
        // track.
        int indexIterator = questSaveData.trackCursors[trackIndex];
        Array<ASMQuest> questTrack = questData.getQuestTracks().get(trackIndex);

        boolean search = true;
        ASMQuest quest = null;
        while (search) {
            indexIterator++;
            questSaveData.trackCursors[trackIndex] = indexIterator;
            if (indexIterator < questTrack.size) {
                quest = questTrack.get(indexIterator);
            } else {
                quest = null;
                break;
            }
            search = quest.isQuestComplete();
        }

        // Activate quest. If the index is larger then it is probably a group completed
        if (quest != null) {
            // Reset data repository for next quest.
            state.getQuestSaveData().resetDataRepository(trackIndex);

            // Flip the collected flag for the track.
            state.getQuestSaveData().collected[trackIndex] = false;

            // Save
            API.get(ASaveData.class).save();

            // Both branches clear the repository and the collected flag before activation, so the
            // next quest reads empty progress; only this branch calls save.
            activateQuest(quest, trackIndex, indexIterator);
        } else {
            // Reset data repository for next quest.
            state.getQuestSaveData().resetDataRepository(trackIndex);

            // Flip the collected flag for the track.
            state.getQuestSaveData().collected[trackIndex] = false;

            activateQuest(null, trackIndex, indexIterator);
        }
    }

    public void dispose() {
        markedForTermination = true;
        API.get(EventModule.class).deferredDisable(this);
        for (TrackController trackController : trackControllers) {
            trackController.dispose();
        }
    }

    /**
     * Registers each track's current quest with EventModule and sets its activated flag; tracks
     * with no quest are skipped.
     */
    public void activateQuests() {
        for (TrackController trackController : trackControllers) {
            trackController.activateQuests();
        }
    }

    /**
     * Each quest is deactivated but stays the controller's quest, so activateQuests can register
     * it again.
     */
    public void deactivateQuests() {
        for (TrackController trackController : trackControllers) {
            trackController.deActivateQuests();
        }
    }

    public void tryClaim(int trackIndex) {
        trackControllers.get(trackIndex).tryClaim();
    }

    /**
     * IQuestController for one track. The string passed to each callback is ignored and the track
     * is fixed by trackIndex. setQuestProgress, getQuestProgress and onQuestRewardClaimed read
     * activeQuest, so they need a quest set.
     */
    private class TrackController implements IQuestController {

        private ASMQuestsData questData;
        private ASMLteState state;
        private ASMQuest activeQuest;

        private final int trackIndex;
        private int cursor;

        public int getTrackIndex() {
            return trackIndex;
        }

        public TrackController(int trackIndex) {
           this.trackIndex = trackIndex;
        }

        /**
         * The progress argument is unused: the button reads progress from activeQuest, and the
         * repository is overwritten with writeStringData, which is what activateQuest later passes
         * to read.
         */
        @Override
        public void setQuestProgress(String s, float progress) {
            ASMQuestsPanel questsPanel = GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel();
            ASMQuestButton button = questsPanel.getButton(trackIndex);
            button.updateProgress(activeQuest);

            // store the quest state in the track repository
            CharArray repository = state.getQuestSaveData().getRepository(trackIndex);
            repository.setLength(0);
            repository.append(activeQuest.writeStringData());
        }

        @Override
        public float getQuestProgress(String s) {
            return activeQuest.getQuestProgress();
        }

        @Override
        public boolean isQuestCollected(String s) {
            // collected status comes from save data
            return state.getQuestSaveData().collected[trackIndex];
        }

        /**
         * Sets collected to true, and setNextQuest at the end clears it again for the next quest
         * or the finished track. The reward is granted with the "asm_quest" origin, and its
         * callback picks an effect by the type of the first reward only. HC flies out its count
         * and scalable SC flies out a fixed 10. Manager and renovate cards get the button as
         * source actor and are granted with an empty callback.
         */
        @Override
        public void onQuestRewardClaimed(String s) {
            state.getQuestSaveData().collected[trackIndex] = false;

            ASMQuestButton button = GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel().getButton(trackIndex);
            state.getQuestSaveData().collected[trackIndex] = true;

            final RewardPayload rewardPayload = activeQuest.getRewardPayload();
            rewardPayload.setOrigin("asm_quest");
            API.get(TransactionManager.class).grantReward(rewardPayload, new Runnable() {
                @Override
                public void run() {
                    Image claimRewardIcon = button.getClaimRewardIcon();
                    if(rewardPayload.getRewards().first() instanceof HCPayload) {
                        FlyOutCurrency.execute(Currency.HC, claimRewardIcon, GameUI.getCurrencyFlyoutDestination(Currency.HC), rewardPayload.getRewards().first().getCount());
                    } else if(rewardPayload.getRewards().first() instanceof ScalableSCPayload) {
                        FlyOutCurrency.execute(Currency.SC, claimRewardIcon, GameUI.getCurrencyFlyoutDestination(Currency.SC), 10);
                    } else if(rewardPayload.getRewards().first() instanceof ManagerCardPayload) {
                        rewardPayload.setSourceActor(button);
                        rewardPayload.getRewards().first().grantReward(() -> {

                        });
                    } else if(rewardPayload.getRewards().first() instanceof RenovateCardPayload) {
                        rewardPayload.setSourceActor(button);
                        rewardPayload.getRewards().first().grantReward(() -> {

                        });
                    }

                }
            });

            // Runs as soon as grantReward returns, whether or not its callback has run yet.
            setNextQuest(trackIndex);
        }

        @Override
        public void markQuestCompleted(String s) {
            // isQuestCollected now reports false until onQuestRewardClaimed sets the flag.
            state.getQuestSaveData().collected[trackIndex] = false;

            // To complete a quest:
            // - Collected flag for track is set to false.
            GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel().getButton(trackIndex).setClaimableState();
        }

        public void init(ASMLteState state, ASMQuestsData questData) {
            this.state = state;
            this.questData = questData;
        }

        public void setQuest(int index, ASMQuest quest) {
            if(activeQuest != null) {
                activeQuest.deActivate();
            }
            cursor = index;
            activeQuest = quest;
        }

        public void tryClaim() {
            if(activeQuest == null) {
                return;
            }
            // Completion is tested live with isQuestCompleteImpl; an unfinished quest gets
            // navigateToQuestSource instead of a claim.
            if(activeQuest.isQuestCompleteImpl()) {
                activeQuest.claim();
                onQuestRewardClaimed(activeQuest.getName());
            } else {
                activeQuest.navigateToQuestSource();
            }
        }

        public void updateButton() {
            if(activeQuest != null) {
                ASMQuestsPanel questsPanel = GameUI.get().getAsmUILayout().getMainLayout().getQuestsPanel();
                ASMQuestButton button = questsPanel.getButton(trackIndex);

                button.setData(activeQuest);
            }
        }

        public void dispose() {
            if(activeQuest != null) {
                activeQuest.deActivate();
            }
        }

        public void activateQuests() {
            if(activeQuest != null) {
                API.get(EventModule.class).registerEventListener(activeQuest);
                activeQuest.setActivatedFlag(true);
            }
        }

        public void deActivateQuests() {
            if(activeQuest != null) {
                activeQuest.deActivate();
            }
        }
    }

    public interface IClaimCallback {
        void claim(int trackIndex);
    }

}
