/*
 * Keeps exactly one live-fight quest active at a time and mirrors its identity, state and progress
 * counter into LiveFightSaveData. Each quest is built from template JSON, which comes from the
 * saved record, from an active campaign's next template, or from the generator. Static entry
 * points forward to the last constructed instance. Every transition runs in the same order: remove
 * the old logic listener, change activeQuest and its state, clear or write the save record, pull
 * the next quest, register the new logic, and then recompute completion and fire progress events.
 * The campaign manager and the quest generator are created lazily, once save data exists.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.fight.LFQuestsData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.IdleFightQuestCompleteEvent;
import com.dralevia.zombieoutpost.game.gamelogic.TransactionManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSaveData;
import com.dralevia.zombieoutpost.logic.livefight.event.LFQuestClaimedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LFQuestProgressChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.ILFQuest;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central runtime LF quest controller.
 *
 * Lifecycle:
 * - startCampaign(id) starts an authored campaign by id.
 * - stopCampaign(id)/stopActiveCampaign() stop authored campaigns.
 * - When no campaign quest is available, generated quests are used.
 *
 * Compatibility rules:
 * - Quest removal/swapping clears old quest listener before activating next quest.
 * - Persisted quest progress is stored in LiveFightSaveData.LFQuestRuntimeSaveData.
 */
public class LFQuestManager implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(LFQuestManager.class);

    public static final String QUEST_ID_ARENA_UNLOCK = "arena_unlock";
    public static final String QUEST_ID_DRONE_UNLOCK = "drone_unlock";
    public static final String QUEST_ID_PETS_UNLOCK = "pets_unlock";
    public static final String QUEST_ID_AUTOLOOT_UNLOCK = "autoloot_unlock";
    public static final String QUEST_ID_PETRUN_UNLOCK = "petrun_unlock";
    public static final String QUEST_ID_SHOVEL_UPGRADE_UNLOCK = "shovel_upgrade_unlock";
    public static final String QUEST_ID_ENDLESS_GRAVEYARD_UNLOCK = "endless_graveyard_unlock";
    public static final String QUEST_ID_TACTICALS_UNLOCK = "tacticals_unlock";

    /**
     * Set by the constructor. Every static entry point reads this and does nothing, or returns a
     * default, while it is null; a later construction replaces the reference.
     */
    private static LFQuestManager instance;
    /**
     * Shared by all template parsing. The constructor makes it ignore unknown fields, so template
     * JSON with extra keys still deserializes into LFQuestModel.
     */
    private final Json json = new Json();
    private final JsonReader jsonReader = new JsonReader();

    private LFCampaignManager campaignManager;
    private LFQuestGenerator questGenerator;

    /**
     * The single live quest; null means none is active. Its logic object is the event listener
     * that is registered and removed as quests change.
     */
    private LFQuestsData.LFQuestModel activeQuest;
    /**
     * Reset to ACTIVE whenever activeQuest is cleared or replaced, and written into the save
     * record by enum name so a restore can read it back.
     */
    private LFQuestInstanceState activeQuestState = LFQuestInstanceState.ACTIVE;

    /**
     * Registering here is what lets onGameStart receive GameStartEvent.
     */
    public LFQuestManager() {
        instance = this;
        json.setIgnoreUnknownFields(true);
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onGameStart(GameStartEvent event) {
        // Restores or creates the quest only after the game has started, so the save is normally
        // loaded by then.
        ensureQuestReady();
    }

    public static LFQuestsData.LFQuestModel getCurrentQuest() {
        return instance == null ? null : instance.activeQuest;
    }

    public static boolean canClaimCurrentQuest() {
        return instance != null && instance.canClaimCurrentQuestInternal();
    }

    public static void claimQuest() {
        if (instance == null) return;
        instance.claimCurrentQuestInternal();
    }

    /**
     * Claimed ids can hold qualified campaign/template references as well as plain ids, as written
     * by recordClaimedQuestIdentifiers. The lookup accepts either form and cross-checks the other
     * form through the template reference. A plain id that quest data marks as ambiguous never
     * counts as claimed. Without quest data, only a direct set hit counts.
     */
    public static boolean isQuestClaimed(String questId) {
        if (questId == null || questId.trim().isEmpty()) return false;
        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return false;

        String feature = questId.trim();
        ObjectSet<String> claimed = saveData.getClaimedQuestIds();
        LFQuestsData questsData = GameData.get().getLfQuestsData();
        if (questsData == null) {
            return claimed.contains(feature);
        }

        // For a qualified input, a direct hit wins. Otherwise the method resolves the template and
        // accepts its plain id, but only when that id is unambiguous across campaigns.
        if (LFQuestsData.isQualifiedQuestReference(feature)) {
            if (claimed.contains(feature)) return true;
            LFQuestsData.QuestTemplateReference ref = questsData.resolveTemplateReference(feature);
            if (ref == null) return false;
            if (questsData.isQuestIdAmbiguous(ref.getQuestId())) return false;
            return claimed.contains(ref.getQuestId());
        }

        // Checked before the direct set lookup, so an ambiguous plain id returns false even when
        // it is present in the set.
        if (questsData.isQuestIdAmbiguous(feature)) return false;
        if (claimed.contains(feature)) return true;

        // For a plain input that is not in the set, the method resolves it to a template and
        // checks whether the qualified form was recorded instead.
        LFQuestsData.QuestTemplateReference ref = questsData.resolveTemplateReference(feature);
        return ref != null && claimed.contains(ref.getQualifiedQuestId());
    }

    /**
     * With no save, or no active quest record, this returns BigNumber.ZERO and stores nothing.
     * Otherwise a missing counter is replaced with a fresh BigNumber.make() that is stored in the
     * record before it is returned.
     */
    public static BigNumber getPersistedQuestProgress() {
        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return BigNumber.ZERO;

        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();
        if (questSave == null) return BigNumber.ZERO;

        BigNumber counter = questSave.getCounter();
        if (counter == null) {
            counter = BigNumber.make();
            questSave.setCounter(counter);
        }
        return counter;
    }

    /**
     * Adds in place to the active record's counter. The amount is silently dropped when no record
     * exists, for example just after a claim that found no next quest. The method fires nothing;
     * callers follow it with reportProgressChange.
     */
    public static void addToPersistedProgress(BigNumber amount) {
        if (amount == null) return;
        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return;

        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();
        if (questSave == null) return;

        BigNumber counter = questSave.getCounter();
        if (counter == null) {
            counter = BigNumber.make();
            questSave.setCounter(counter);
        }
        counter.add(amount);
    }

    /**
     * Key/value strings stored on the current quest record. persistActiveQuest builds a new record
     * for every new quest, so these values belong to one quest instance.
     */
    public static String getPersistedRuntimeData(String key) {
        if (key == null || key.trim().isEmpty()) return null;
        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return null;

        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();
        if (questSave == null) return null;
        return questSave.getRuntimeData().get(key);
    }

    /**
     * A null value removes the key instead of storing null.
     */
    public static void setPersistedRuntimeData(String key, String value) {
        if (key == null || key.trim().isEmpty()) return;
        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return;

        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();
        if (questSave == null) return;

        ObjectMap<String, String> runtime = questSave.getRuntimeData();
        if (value == null) {
            runtime.remove(key);
        } else {
            runtime.put(key, value);
        }
    }

    /**
     * Ignored once the state is COMPLETE_READY_TO_CLAIM, so a finished quest is not re-evaluated
     * and IdleFightQuestCompleteEvent is not fired again by further progress reports. The state
     * leaves that value only through a transition that calls onQuestProgressMutated or resets
     * activeQuestState.
     */
    public static void reportProgressChange() {
        if (instance == null) return;
        if (instance.activeQuestState == LFQuestInstanceState.COMPLETE_READY_TO_CLAIM) {
            return;
        }
        instance.onQuestProgressMutated();
    }

    public static void reset() {
        if (instance == null) return;
        instance.resetInternal();
    }

    public static boolean startCampaign(String campaignId) {
        if (instance == null) return false;
        return instance.startCampaignInternal(campaignId);
    }

    /**
     * Only the campaign manager is told. The active quest, even if it came from that campaign,
     * stays until it is claimed or switched.
     */
    public static void stopCampaign(String campaignId) {
        if (instance == null) return;
        if (!instance.ensureManagersReady()) return;
        instance.campaignManager.stopCampaign(campaignId);
    }

    public static void stopActiveCampaign() {
        if (instance == null) return;
        if (!instance.ensureManagersReady()) return;
        instance.campaignManager.stopActiveCampaign();
    }

    public static void completeCurrentQuestForDebug() {
        if (instance == null) return;
        instance.completeCurrentQuestForDebugInternal();
    }

    public static boolean switchToNextQuestForDebug(boolean stopCampaignSequence) {
        if (instance == null) return false;
        return instance.switchToNextQuestForDebugInternal(stopCampaignSequence);
    }

    public static boolean forceSetQuestFromJson(String questJson) {
        if (instance == null) return false;
        return instance.forceSetQuestFromJsonInternal(questJson);
    }

    public static String getDebugStatus() {
        if (instance == null) return "LFQ2 manager is not initialized.";
        return instance.getDebugStatusInternal();
    }

    /**
     * The live quest's own logic answers first when the reference matches it. Otherwise the
     * template is parsed into a throwaway runtime model that is used only to read the description;
     * it is never registered or persisted.
     */
    public static CharSequence getQuestDescriptionById(String questReferenceOrId) {
        if (questReferenceOrId == null || questReferenceOrId.trim().isEmpty() || instance == null) {
            return null;
        }

        String feature = questReferenceOrId.trim();
        LFQuestsData.LFQuestModel active = instance.activeQuest;
        if (active != null && active.getLogic() != null) {
            if (instance.isQuestReferenceMatchingActiveQuest(feature, active)) {
                return active.getLogic().getDescription();
            }
        }

        LFQuestsData questsData = GameData.get().getLfQuestsData();
        if (questsData == null) {
            return null;
        }

        LFQuestsData.QuestTemplateReference templateRef = questsData.resolveTemplateReference(feature);
        if (templateRef == null) {
            return null;
        }

        LFQuestsData.LFQuestModel runtimeModel = instance.buildRuntimeQuestFromTemplateJson(
                templateRef.getQuestTemplate().getTemplateJson()
        );
        if (runtimeModel == null || runtimeModel.getLogic() == null) {
            return null;
        }
        return runtimeModel.getLogic().getDescription();
    }

    /**
     * restoreQuestFromSave clears activeQuest before reading the save, so the saved record
     * replaces any in-memory quest. The final onQuestProgressMutated marks a restored quest whose
     * counter already meets its max as ready to claim, and fires the completion event.
     */
    private void ensureQuestReady() {
        if (!ensureManagersReady()) return;

        campaignManager.evaluateAutoCampaign();
        restoreQuestFromSave();
        pullNextQuestIfNeeded();
        activateCurrentQuestListener();
        onQuestProgressMutated();
    }

    /**
     * Decided from the logic's progress, not from activeQuestState. A debug-completed quest is
     * therefore still unclaimable until its real progress reaches the max.
     */
    private boolean canClaimCurrentQuestInternal() {
        return activeQuest != null
                && activeQuest.getLogic() != null
                && activeQuest.getLogic().getCurrentProgress().compareTo(activeQuest.getLogic().getMaxProgress()) >= 0;
    }

    /**
     * An empty reward payload blocks the claim and leaves the quest in place. The claimed event
     * fires before the reward is granted. The save record is read before it is cleared, so the
     * event and the claimed-id bookkeeping still see the campaign and template ids.
     */
    private void claimCurrentQuestInternal() {
        if (!canClaimCurrentQuestInternal()) return;
        if (activeQuest == null) return;

        RewardPayload payload = activeQuest.getRewardPayload();
        if (payload == null || payload.getRewards() == null || payload.getRewards().isEmpty()) {
            log.warn("Cannot claim LF quest '{}': reward payload is empty.", activeQuest.getId());
            return;
        }

        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return;

        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();
        LFQuestClaimedEvent claimedEvent = API.get(EventModule.class).obtainFreeEvent(LFQuestClaimedEvent.class);
        claimedEvent.setQuestIndex(-1);
        claimedEvent.setQuestId(activeQuest.getId());
        claimedEvent.setQuestInstanceId(questSave == null ? null : questSave.getInstanceId());
        claimedEvent.setCampaignId(questSave == null ? null : questSave.getCampaignId());
        claimedEvent.setQuestTemplateId(questSave == null ? null : questSave.getCampaignTemplateId());
        claimedEvent.setQuestTypeId(activeQuest.getType() == null ? null : activeQuest.getType().getId());
        API.get(EventModule.class).fireEvent(claimedEvent);

        API.get(TransactionManager.class).grantReward(payload, null);
        recordClaimedQuestIdentifiers(saveData, activeQuest, questSave);
        pushRecentQuestType(activeQuest.getType());

        // The template counts as completed only if its campaign is still the active one. A quest
        // started under campaign A and claimed after campaign B became active does not advance B.
        if (questSave != null && questSave.getCampaignId() != null && questSave.getCampaignTemplateId() != null) {
            if (questSave.getCampaignId().equals(saveData.getActiveCampaignId())) {
                campaignManager.markTemplateCompleted(questSave.getCampaignTemplateId());
            }
        }

        // Must run while activeQuest still points at the old quest, because
        // deactivateCurrentQuestListener reads it; nulling first would leave the old logic
        // registered.
        deactivateCurrentQuestListener();
        activeQuest = null;
        activeQuestState = LFQuestInstanceState.ACTIVE;

        // Cleared before pulling, so the save holds no stale claimed record if no next quest can
        // be built.
        saveData.setActiveQuestData(null);
        pullNextQuestIfNeeded();
        activateCurrentQuestListener();
        onQuestProgressMutated();
    }

    /**
     * A quest that is already running keeps running. A newly started campaign's templates are only
     * pulled once that quest is claimed or switched away.
     */
    private boolean startCampaignInternal(String campaignId) {
        if (!ensureManagersReady()) return false;
        boolean started = campaignManager.startCampaign(campaignId);
        if (!started) return false;

        if (activeQuest == null) {
            pullNextQuestIfNeeded();
            activateCurrentQuestListener();
            onQuestProgressMutated();
        }
        return true;
    }

    /**
     * Wipes claimed ids, recent types and the campaign id and cursor. The managers themselves are
     * kept, since ensureManagersReady built them once from the same save object.
     */
    private void resetInternal() {
        if (!ensureManagersReady()) return;

        deactivateCurrentQuestListener();

        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return;

        saveData.setActiveQuestData(null);
        saveData.getRecentQuestTypeIds().clear();
        saveData.getClaimedQuestIds().clear();
        saveData.setActiveCampaignId(null);
        saveData.setActiveCampaignCursor(null);

        activeQuest = null;
        activeQuestState = LFQuestInstanceState.ACTIVE;

        pullNextQuestIfNeeded();
        activateCurrentQuestListener();
        onQuestProgressMutated();
    }

    /**
     * Only the state changes; the logic's progress does not. canClaimCurrentQuest stays false
     * until real progress reaches the max, and reportProgressChange now returns early because the
     * state is COMPLETE_READY_TO_CLAIM.
     */
    private void completeCurrentQuestForDebugInternal() {
        if (activeQuest == null) return;
        activeQuestState = LFQuestInstanceState.COMPLETE_READY_TO_CLAIM;
        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return;
        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();
        if (questSave != null) {
            questSave.setState(activeQuestState.name());
        }
        fireProgressChanged();
    }

    /**
     * Pushes the current quest's type into recent history even though it was not claimed. Without
     * stopCampaignSequence, the campaign template is marked completed just as in a claim. Returns
     * whether a new quest ended up active.
     */
    private boolean switchToNextQuestForDebugInternal(boolean stopCampaignSequence) {
        if (!ensureManagersReady()) return false;

        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return false;

        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();

        if (activeQuest != null) {
            pushRecentQuestType(activeQuest.getType());
        }

        deactivateCurrentQuestListener();

        if (!stopCampaignSequence && questSave != null && questSave.getCampaignId() != null && questSave.getCampaignTemplateId() != null) {
            if (questSave.getCampaignId().equals(saveData.getActiveCampaignId())) {
                campaignManager.markTemplateCompleted(questSave.getCampaignTemplateId());
            }
        }

        activeQuest = null;
        activeQuestState = LFQuestInstanceState.ACTIVE;
        saveData.setActiveQuestData(null);

        // Stopping the campaign and pulling a generated quest directly skips pullNextQuestIfNeeded
        // and its evaluateAutoCampaign call.
        if (stopCampaignSequence) {
            campaignManager.stopActiveCampaign();
            pullNextGeneratedQuest();
        } else {
            pullNextQuestIfNeeded();
        }

        activateCurrentQuestListener();
        onQuestProgressMutated();
        return activeQuest != null;
    }

    /**
     * The parsed quest is persisted without campaign ids, so a claim records only its plain id. A
     * blank id becomes a generated_ UUID id through ensureQuestId.
     */
    private boolean forceSetQuestFromJsonInternal(String questJson) {
        LFQuestsData.LFQuestModel runtimeModel = buildRuntimeQuestFromTemplateJson(questJson);
        if (runtimeModel == null) return false;

        deactivateCurrentQuestListener();
        activeQuest = runtimeModel;
        activeQuestState = LFQuestInstanceState.ACTIVE;
        persistActiveQuest(null, null);
        activateCurrentQuestListener();
        onQuestProgressMutated();
        return true;
    }

    /**
     * A no-op while a quest is active. An active campaign's next template is tried first. When
     * there is no campaign, no next template, or the template JSON fails to build, the generator
     * supplies the quest instead.
     */
    private void pullNextQuestIfNeeded() {
        if (!ensureManagersReady()) return;
        if (activeQuest != null) return;

        campaignManager.evaluateAutoCampaign();

        LFQuestsData.LFCampaignModel campaign = campaignManager.getActiveCampaign();
        if (campaign != null) {
            LFQuestsData.LFQuestModel campaignTemplate = campaignManager.getNextTemplate();
            if (campaignTemplate != null) {
                LFQuestsData.LFQuestModel instantiated = buildRuntimeQuestFromTemplateJson(campaignTemplate.getTemplateJson());
                if (instantiated != null) {
                    // A blank id in the template JSON is filled with the campaign template's id,
                    // so claims and references can still identify the quest.
                    if (instantiated.getId() == null || instantiated.getId().trim().isEmpty()) {
                        instantiated.setId(campaignTemplate.getId());
                    }
                    activeQuest = instantiated;
                    activeQuestState = LFQuestInstanceState.ACTIVE;
                    persistActiveQuest(campaign.getId(), campaignTemplate.getId());
                    return;
                }
            }
        }

        pullNextGeneratedQuest();
    }

    /**
     * Returns false, leaving activeQuest unchanged, when the generator yields nothing or its JSON
     * fails to build. Callers reach this only with activeQuest already null.
     */
    private boolean pullNextGeneratedQuest() {
        LFQuestGeneratedTemplate generated = questGenerator.generate();
        if (generated == null) {
            log.warn("LFQ2 has no active quest: generator returned null.");
            return false;
        }

        LFQuestsData.LFQuestModel instantiated = buildRuntimeQuestFromTemplateJson(generated.getQuestJson());
        if (instantiated == null) {
            log.warn("Failed to build LF generated quest runtime model from JSON payload.");
            return false;
        }

        if (instantiated.getId() == null || instantiated.getId().trim().isEmpty()) {
            instantiated.setId(generated.getQuestId());
        }

        activeQuest = instantiated;
        activeQuestState = LFQuestInstanceState.ACTIVE;
        persistActiveQuest(null, null);
        return true;
    }

    /**
     * Writes a brand-new record each time, with a new random instance id, a fresh counter and the
     * current state, so the previous quest's progress never carries over. The record is stored
     * before notifyQuestActivated(false), so logic reading the static persisted accessors during
     * activation sees the new record.
     */
    private void persistActiveQuest(String campaignId, String campaignTemplateId) {
        if (activeQuest == null) return;
        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return;

        LiveFightSaveData.LFQuestRuntimeSaveData questSave = new LiveFightSaveData.LFQuestRuntimeSaveData();
        questSave.setInstanceId(UUID.randomUUID().toString());
        questSave.setQuestId(ensureQuestId(activeQuest));
        questSave.setCampaignId(campaignId);
        questSave.setCampaignTemplateId(campaignTemplateId);
        questSave.setTypeId(activeQuest.getType() == null ? null : activeQuest.getType().getId());
        questSave.setTemplateJson(activeQuest.getTemplateJson());
        questSave.setState(activeQuestState.name());
        questSave.setCounter(BigNumber.make());

        saveData.setActiveQuestData(questSave);
        notifyQuestActivated(false);
    }

    /**
     * The saved record is discarded when its template JSON is blank or cannot be built. A missing
     * id is filled from the saved quest id, a missing counter is recreated, and the state is
     * parsed from its saved name. The logic is then told it was restored rather than newly
     * created.
     */
    private void restoreQuestFromSave() {
        activeQuest = null;
        activeQuestState = LFQuestInstanceState.ACTIVE;

        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return;

        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();
        if (questSave == null) return;

        if (questSave.getTemplateJson() == null || questSave.getTemplateJson().trim().isEmpty()) {
            saveData.setActiveQuestData(null);
            return;
        }

        LFQuestsData.LFQuestModel restored = buildRuntimeQuestFromTemplateJson(questSave.getTemplateJson());
        if (restored == null) {
            saveData.setActiveQuestData(null);
            return;
        }

        if (restored.getId() == null || restored.getId().trim().isEmpty()) {
            restored.setId(questSave.getQuestId());
        }
        if (restored.getType() == null) {
            restored.setType(LFQuestType.fromId(questSave.getTypeId()));
        }
        if (restored.getType() == null) {
            saveData.setActiveQuestData(null);
            return;
        }

        if (questSave.getCounter() == null) {
            questSave.setCounter(BigNumber.make());
        }

        activeQuest = restored;
        activeQuestState = parseState(questSave.getState());
        notifyQuestActivated(true);
    }

    /**
     * The JSON is parsed once into a tree. The model fields are read from that tree, the type
     * supplies a fresh logic object, and the logic reads its own fields from the same root. A
     * missing type, missing logic or any exception yields null, with a warning for the exception.
     */
    private LFQuestsData.LFQuestModel buildRuntimeQuestFromTemplateJson(String templateJson) {
        if (templateJson == null || templateJson.trim().isEmpty()) {
            return null;
        }

        try {
            JsonValue root = jsonReader.parse(templateJson);
            LFQuestsData.LFQuestModel templateModel = json.readValue(LFQuestsData.LFQuestModel.class, root);
            if (templateModel == null || templateModel.getType() == null) {
                return null;
            }

            ILFQuest logic = templateModel.getType().createLogic();
            if (logic == null) return null;

            logic.read(json, root);

            LFQuestsData.LFQuestModel runtime = templateModel;
            runtime.setLogic(logic);
            return runtime;
        } catch (Exception ex) {
            log.warn("Failed to parse LF quest template JSON.", ex);
            return null;
        }
    }

    /**
     * Removing before registering lets this be called on a quest whose logic may already be
     * registered, as ensureQuestReady and startCampaignInternal do, without registering it twice.
     */
    private void activateCurrentQuestListener() {
        if (activeQuest == null || activeQuest.getLogic() == null) return;
        EventModule eventModule = API.get(EventModule.class);
        eventModule.removeEventListener(activeQuest.getLogic());
        eventModule.registerEventListener(activeQuest.getLogic());
    }

    private void notifyQuestActivated(boolean restored) {
        if (activeQuest == null || activeQuest.getLogic() == null) return;
        activeQuest.getLogic().onQuestActivated(restored);
    }

    private void deactivateCurrentQuestListener() {
        if (activeQuest == null || activeQuest.getLogic() == null) return;
        API.get(EventModule.class).removeEventListener(activeQuest.getLogic());
    }

    /**
     * The state must be recomputed before firing, so that listeners and the completion check see
     * the current value.
     */
    private void onQuestProgressMutated() {
        updateCompletionStateFromProgress();
        fireProgressChanged();
    }

    /**
     * With no quest or no logic the state is ACTIVE. Otherwise progress at or above the max makes
     * it COMPLETE_READY_TO_CLAIM; for example progress 10 of max 10 qualifies, while 9 of 10 stays
     * ACTIVE. The result is mirrored into the save record.
     */
    private void updateCompletionStateFromProgress() {
        if (activeQuest == null || activeQuest.getLogic() == null) {
            activeQuestState = LFQuestInstanceState.ACTIVE;
            return;
        }

        if (activeQuest.getLogic().getCurrentProgress().compareTo(activeQuest.getLogic().getMaxProgress()) >= 0) {
            activeQuestState = LFQuestInstanceState.COMPLETE_READY_TO_CLAIM;
        } else {
            activeQuestState = LFQuestInstanceState.ACTIVE;
        }

        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return;
        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();
        if (questSave != null) {
            questSave.setState(activeQuestState.name());
        }
    }

    /**
     * The progress-changed event fires every time. The completion event fires on every call while
     * the quest is claimable, and carries an empty campaign id when no campaign is active.
     */
    private void fireProgressChanged() {
        API.get(EventModule.class).quickFire(LFQuestProgressChangedEvent.class);
        if (canClaimCurrentQuest()) {
            LFQuestsData.LFCampaignModel campaign = campaignManager.getActiveCampaign();
            IdleFightQuestCompleteEvent.fire(campaign == null ? "" : campaign.getId(), getCurrentQuest().getId());
        }
    }

    /**
     * valueOf is case-sensitive, so a saved name in another case, or an unknown name, falls back
     * to ACTIVE instead of throwing.
     */
    private static LFQuestInstanceState parseState(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            return LFQuestInstanceState.ACTIVE;
        }
        try {
            return LFQuestInstanceState.valueOf(raw);
        } catch (Exception ex) {
            return LFQuestInstanceState.ACTIVE;
        }
    }

    /**
     * A plain reference matches when it equals the active id and quest data is absent or says that
     * id is unambiguous. A qualified reference matches when it equals the reference built from the
     * save record's campaign and template ids.
     */
    private boolean isQuestReferenceMatchingActiveQuest(String feature, LFQuestsData.LFQuestModel active) {
        String activeId = active.getId();
        if (activeId == null || activeId.trim().isEmpty()) return false;

        if (feature.equals(activeId)) {
            LFQuestsData questsData = GameData.get().getLfQuestsData();
            if (questsData == null || !questsData.isQuestIdAmbiguous(activeId)) {
                return true;
            }
        }

        if (!LFQuestsData.isQualifiedQuestReference(feature)) {
            return false;
        }

        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return false;
        LiveFightSaveData.LFQuestRuntimeSaveData questSave = saveData.getActiveQuestData();
        if (questSave == null) return false;

        String campaignId = questSave.getCampaignId();
        String templateId = questSave.getCampaignTemplateId();
        if (campaignId == null || campaignId.trim().isEmpty() || templateId == null || templateId.trim().isEmpty()) {
            return false;
        }

        return feature.equals(LFQuestsData.toQualifiedQuestReference(campaignId, templateId));
    }

    /**
     * Campaign quests record the qualified reference built from the campaign and template ids,
     * plus the plain template id when that id is unambiguous. For example, campaign c1 with
     * template t1 adds toQualifiedQuestReference("c1", "t1") and t1. Quests without a complete
     * campaign context record only their own id.
     */
    private void recordClaimedQuestIdentifiers(LiveFightSaveData saveData,
                                               LFQuestsData.LFQuestModel activeQuest,
                                               LiveFightSaveData.LFQuestRuntimeSaveData questSave) {
        if (saveData == null || activeQuest == null) return;

        String questId = activeQuest.getId();
        if (questId == null || questId.trim().isEmpty()) {
            return;
        }

        ObjectSet<String> claimed = saveData.getClaimedQuestIds();
        if (questSave == null) {
            claimed.add(questId);
            return;
        }

        String campaignId = questSave.getCampaignId();
        String templateId = questSave.getCampaignTemplateId();
        if (campaignId == null || campaignId.trim().isEmpty()
                || templateId == null || templateId.trim().isEmpty()) {
            claimed.add(questId);
            return;
        }

        String qualifiedRef = LFQuestsData.toQualifiedQuestReference(campaignId, templateId);
        claimed.add(qualifiedRef);

        LFQuestsData questsData = GameData.get().getLfQuestsData();
        if (questsData == null || !questsData.isQuestIdAmbiguous(templateId)) {
            claimed.add(templateId);
        }
    }

    /**
     * Also writes the generated id back onto the model, so a later claim records the same id that
     * was saved.
     */
    private static String ensureQuestId(LFQuestsData.LFQuestModel activeQuest) {
        if (activeQuest.getId() != null && !activeQuest.getId().trim().isEmpty()) {
            return activeQuest.getId();
        }
        String generated = "generated_" + UUID.randomUUID();
        activeQuest.setId(generated);
        return generated;
    }

    /**
     * Keeps at most the three most recent type ids, oldest first; adding d to [a, b, c] leaves [b,
     * c, d].
     */
    private void pushRecentQuestType(LFQuestType type) {
        if (type == null) return;
        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return;
        Array<String> last = saveData.getRecentQuestTypeIds();
        last.add(type.getId());
        while (last.size > 3) {
            last.removeIndex(0);
        }
    }

    private String getDebugStatusInternal() {
        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return "LFQ2 save is not ready.";
        String questId = activeQuest == null ? "none" : activeQuest.getId();
        String typeId = activeQuest == null || activeQuest.getType() == null ? "none" : activeQuest.getType().getId();
        return "campaign=" + saveData.getActiveCampaignId()
                + ", cursor=" + saveData.getActiveCampaignCursor()
                + ", quest=" + questId
                + ", type=" + typeId
                + ", state=" + activeQuestState
                + ", last3=" + saveData.getRecentQuestTypeIds();
    }

    /**
     * The managers are built once, from the LiveFightSaveData present at the first successful
     * call, and reused afterwards. The method returns false until a save exists, which turns most
     * transitions into no-ops.
     */
    private boolean ensureManagersReady() {
        if (campaignManager != null && questGenerator != null) return true;

        LiveFightSaveData saveData = getSaveSafely();
        if (saveData == null) return false;

        this.campaignManager = new LFCampaignManager(saveData);
        this.questGenerator = new LFQuestGenerator(saveData);
        return true;
    }

    /**
     * Returns null when the SaveData module or its loaded data is not available yet.
     */
    private static LiveFightSaveData getSaveSafely() {
        SaveData saveData = API.get(SaveData.class);
        if (saveData == null || saveData.get() == null) return null;
        return saveData.get().getLiveFightSaveData();
    }
}
