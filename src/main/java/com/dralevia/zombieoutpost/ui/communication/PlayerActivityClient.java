/*
 * Turns gameplay events into activity reports that other players see. The constructor registers
 * the instance with the event module, and each @EventHandler method checks its event against a
 * rarity, tier or milestone table. When the event qualifies, a private handle method builds a
 * typed message model through ChatMessageDataModel.make. Every handle method ends in report, which
 * sets the gift flag when the model's type is in giftTypes. Gift models are POSTed to the
 * misc/activity endpoint, and the rest are serialized to JSON and sent into the chat activity
 * room.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityBlueprintDropMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityLocationFinishMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityPeacefulGearMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityMissionLevelReachMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityPowerReachMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityRarePetObtainMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityShovelUpgradeMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivitySkinObtainMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityZombieBossKillMessageDataModel;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.MissionsLevelUpEvent;
import com.dralevia.zombieoutpost.events.missions.PeacefulGearAddedEvent;
import com.dralevia.zombieoutpost.events.missions.PetObtainEvent;
import com.dralevia.zombieoutpost.events.missions.PowerReachedEvent;
import com.dralevia.zombieoutpost.events.missions.ShovelBladeUpgradedEvent;
import com.dralevia.zombieoutpost.events.missions.SkinUnlockedEvent;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;

/**
 * Extends ABasicAPIClient to get the HTTP request helper used on the gift path, and implements
 * EventListener so the event module can dispatch the annotated handlers.
 */
public class PlayerActivityClient extends ABasicAPIClient implements EventListener {

    /**
     * The check compares enum ordinals, so it assumes PeacefulRarity lists rarities from lowest to
     * highest; EXOTIC and every rarity declared after it pass.
     */
    private static final int PEACEFUL_GEAR_DROP_MIN_RARITY = PeacefulRarity.EXOTIC.ordinal();
    /**
     * All milestone arrays must stay sorted ascending, because the handlers stop scanning at the
     * first entry larger than the current value.
     */
    private static final int[] powerMilestones = new int[]{15_000_000, 25_000_000, 50_000_000, 100_000_000};
    /**
     * Mission and shovel milestones match only by exact equality. A level that skips an entry, for
     * example a jump from 38 to 40, produces no report for 39.
     */
    private static final int[] missionLevelMilestones = new int[]{39, 59, 79, 99};
    private static final int[] shovelUpgradeMilestones = new int[]{9, 19, 24, 29, 34, 39, 44, 49, 54};

    /**
     * Message types that go through the HTTP endpoint with hasGift set, instead of through the
     * chat room; the set is filled once in the constructor and only read afterwards.
     */
    private final ObjectSet<ChatMessageType> giftTypes = new ObjectSet<>();

    public PlayerActivityClient() {
        // Registration makes the annotated methods below receive events from the engine's event
        // module.
        API.get(EventModule.class).registerEventListener(this);

        giftTypes.add(ChatMessageType.POWER_REACH);
        giftTypes.add(ChatMessageType.MISSION_LEVEL_REACH);
        giftTypes.add(ChatMessageType.DROPPED_PEACEFUL_GEAR);
        giftTypes.add(ChatMessageType.OBTAINED_MILITARY_SKIN);
        giftTypes.add(ChatMessageType.FAME_POINT_REACH);
        giftTypes.add(ChatMessageType.FINISHED_LOCATION);
    }

    @EventHandler
    public void onGearDrop(PeacefulGearAddedEvent event) {
        String gearItemName = event.getItemName();

        // The item is looked up by name in the static game data; tokens are never reported,
        // whatever their rarity.
        PeacefulGearItemData peacefulGearItemData = GameData.get().getItemMap().get(gearItemName);
        if (peacefulGearItemData.isToken()) return;

        // rarity check minimum is exotic
        if (peacefulGearItemData.getRarity().ordinal() < PEACEFUL_GEAR_DROP_MIN_RARITY) return;


        // A negative level marks the drop as a blueprint. DROPPED_BLUEPRINT is not a gift type, so
        // blueprints go to chat, while qualifying gear goes through the gift request.
        if (event.getLevel() < 0) {
            handleBlueprint(gearItemName);
        } else {
            handleGear(gearItemName);
        }
    }

    @EventHandler
    public void onPowerReached(PowerReachedEvent event) {
        long reachedPower = event.getReachedPower();
        long previousHighest = event.getPreviousHighest();

        // Below the lowest milestone no milestone can have been crossed, so the scan is skipped.
        if (reachedPower < powerMilestones[0]) {
            return;
        }

        // find the highest milestone reached
        int powerValueToReach = 0;
        // Leaves powerValueToReach at the largest milestone that is not above reachedPower.
        // Example: reaching 30,000,000 passes 15M and 25M, stops at 50M, and gives 25,000,000.
        for (int milestone : powerMilestones) {
            if (reachedPower < milestone) {
                break;
            }
            powerValueToReach = milestone;
        }

        // Reports only a milestone that the previous highest power had not reached. With a
        // previous 20,000,000 the 25M milestone is reported; with a previous 26,000,000 it is not.
        // A jump over several milestones reports only the top one.
        if (previousHighest < powerValueToReach) {
            handlePowerEvent(powerValueToReach);
        }
    }

    @EventHandler
    public void onMissionLevelReached(MissionsLevelUpEvent event) {
        // The level comes from save data rather than from the event, so the save must already hold
        // the new level when the event fires; the long value is narrowed to int.
        int level = (int) API.get(SaveData.class).get().getMissionsData().getLevel();

        // Example: level 59 passes 39 and matches 59; level 45 passes 39 and returns at 59; level
        // 100 exhausts the table without a report.
        for (int milestone : missionLevelMilestones) {
            if (level < milestone) {
                return;
            }

            if (level == milestone) {
                handleMissionLevelReached(milestone);
                return;
            }
        }
    }

    @EventHandler
    public void onPetObtained(PetObtainEvent event) {
        // Compares numeric rarity values, so any pet at or above the exotic draw rarity is
        // reported with its own rarity number.
        if (event.getRarityNumber() >= DrawRarity.EXOTIC.getRarityNumber()) {
            handlePetObtain(event.getRarityNumber());
        }
    }

    @EventHandler
    public void onShovelUpgraded(ShovelBladeUpgradedEvent event) {
        // Uses the same exact-match scan as the mission level: shovel level 24 reports 24, and
        // level 25 reports nothing.
        int level = API.get(SaveData.class).get().getMissionsData().getShovelLevel();

        for (int milestone : shovelUpgradeMilestones) {
            if (level < milestone) {
                return;
            }

            if (level == milestone) {
                handleShovelUpgrade(milestone);
                return;
            }
        }
    }

    @EventHandler
    public void onSkinUnlocked(SkinUnlockedEvent event) {
        String skinName = event.getSkinName();
        MilitaryGearSkinData militaryGearSkinData = GameData.get().getMilitaryGearSkinsMap().get(skinName);
        // The ordinal comparison assumes MilitaryGearSkinTier is declared from lowest to highest,
        // so TIER_SS and every tier after it qualify.
        if (militaryGearSkinData.getTier().ordinal() >= MilitaryGearSkinTier.TIER_SS.ordinal()) {
            handleSkinUnlock(militaryGearSkinData.getName());
        }
    }

    private void handleSkinUnlock(String skinName) {
        // Each handle method relies on make returning the subclass that matches the type passed
        // in; a mismatch would throw ClassCastException at this cast.
        ActivitySkinObtainMessageDataModel model = (ActivitySkinObtainMessageDataModel) ChatMessageDataModel.make(ChatMessageType.OBTAINED_MILITARY_SKIN);
        model.setSkinName(skinName);
        report(model);
    }

    private void handleShovelUpgrade(int level) {
        ActivityShovelUpgradeMessageDataModel model = (ActivityShovelUpgradeMessageDataModel) ChatMessageDataModel.make(ChatMessageType.SHOVEL_UPGRADE);
        model.setLevel(level);
        report(model);
    }

    private void handlePetObtain(int rarityNumber) {
        ActivityRarePetObtainMessageDataModel model = (ActivityRarePetObtainMessageDataModel) ChatMessageDataModel.make(ChatMessageType.OBTAINED_RARE_PET);
        model.setRarityNumber(rarityNumber);
        report(model);
    }

    private void handleMissionEnemyWin(int zombieIndex) {
        ActivityZombieBossKillMessageDataModel model = (ActivityZombieBossKillMessageDataModel) ChatMessageDataModel.make(ChatMessageType.KILL_ZOMBIE_BOSS);
        model.setZombieIndex(zombieIndex);
        report(model);
    }

    private void handleMissionLevelReached(int missionLevel) {
        ActivityMissionLevelReachMessageDataModel model = (ActivityMissionLevelReachMessageDataModel) ChatMessageDataModel.make(ChatMessageType.MISSION_LEVEL_REACH);
        model.setLevel(missionLevel);
        report(model);
    }

    private void handlePowerEvent(int value) {
        ActivityPowerReachMessageDataModel model = (ActivityPowerReachMessageDataModel) ChatMessageDataModel.make(ChatMessageType.POWER_REACH);
        model.setValue(value);
        report(model);
    }

    private void handleBlueprint(String itemName) {
        ActivityBlueprintDropMessageDataModel model = (ActivityBlueprintDropMessageDataModel) ChatMessageDataModel.make(ChatMessageType.DROPPED_BLUEPRINT);
        model.setItemName(itemName);
        report(model);
    }

    private void handleGear(String itemName) {
        ActivityPeacefulGearMessageDataModel model = (ActivityPeacefulGearMessageDataModel) ChatMessageDataModel.make(ChatMessageType.DROPPED_PEACEFUL_GEAR);
        model.setItemName(itemName);
        report(model);
    }

    private void handleLocationFinish(int totalWorldNumber) {
        ActivityLocationFinishMessageDataModel model = (ActivityLocationFinishMessageDataModel) ChatMessageDataModel.make(ChatMessageType.FINISHED_LOCATION);
        model.setCompletedGlobalLevel(totalWorldNumber);
        report(model);
    }

    private <T extends ActivityMessageDataModel> void report(T dataModel) {
        ChatMessageType type = dataModel.getType();
        // The flag is written into the model before the branch, so it travels with the model on
        // both paths.
        boolean hasGift = giftTypes.contains(type);
        dataModel.setHasGift(hasGift);

        if (hasGift) {
            // Gift types are POSTed with the model as the body and StatusDataModel as the response
            // type. The callback does nothing, so a failed request is neither retried nor
            // surfaced.
            basicAPIRequest("misc/activity", "POST", dataModel, StatusDataModel.class, (dataModel1, isSuccess) -> {
                // the response is ignored
            });
        } else {
            // serialize the data model to string and report it through chat
            ChatManager chatManager = API.get(ChatManager.class);
            // The chat path sends the JSON text to the activity room id held by ChatManager.
            String rawData = MiscUtils.json.toJson(dataModel);
            chatManager.sendMessage(chatManager.getActivityRoomId(), rawData);

            // The model is freed only after it has been serialized, and it is not touched again in
            // this branch.
            dataModel.free();
        }
    }

    @Override
    protected String getAPIBaseURL() {
        // Supplies the game auth server address from EngineGlobal as this client's API base URL.
        return EngineGlobal.getGameAuthUrl();
    }
}
