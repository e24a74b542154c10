/*
 * Maps each chat message type to the string used on the wire and to the model class that parses
 * it. A static lookup built from all constants lets fromString turn a received type string back
 * into its constant, and AMessageDataModel uses the constant's model class both to pick the pool
 * an instance comes from and the pool it is freed to. The string, not the constant name, is what
 * is matched, so several constants carry strings that differ from their names.
 */
package com.dralevia.zombieoutpost.communication;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.zombieoutpost.communication.activity.GameActivityType;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityBlueprintDropMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFightShareMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFinishedRushMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityLocationFinishMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityPeacefulGearMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.LevelPassChatModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.ReachedLocationChatModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.TopThreeRushChatModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityFamePointMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityMissionLevelReachMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityPowerReachMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityRarePetObtainMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityShovelUpgradeMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivitySkinObtainMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityZombieBossKillMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.BrawlPvpFightsResultsActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanAnnouncementUpdatedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanJoinedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanKickedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanLeftActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanRoleChangedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysEndedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysResultActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysStartedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventBrokeTopMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventFirstBarrierBreakModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventLastBarrierBreakModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventPlaceInBucketMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventTierFinishMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.emoji.EmojiChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.support.SupportMessageChatDataModel;
import com.dralevia.zombieoutpost.communication.system.SystemMessageDataModel;

public enum ChatMessageType {
    /**
     * SYSTEM and GUILD share SystemMessageDataModel, so both types draw from and free into the
     * same pool even though their strings differ.
     */
    SYSTEM("system", SystemMessageDataModel.class),
    GUILD("guild", SystemMessageDataModel.class),
    BASIC("basic", BasicChatMessageDataModel.class),
    EMOJI("emoji", EmojiChatMessageDataModel.class),
    SUPPORT("support", SupportMessageChatDataModel.class),
    /**
     * These three strings come from GameActivityType names at class initialization, so renaming a
     * GameActivityType entry changes what string these types match.
     */
    ACTIVITY_LEVEL_PASSED(GameActivityType.LEVEL_PASS.getName(), LevelPassChatModel.class),
    ACTIVITY_REACHED_LOCATION(GameActivityType.REACHED_LOCATION.getName(), ReachedLocationChatModel.class),
    ACTIVITY_TOP_3_IN_RUSH(GameActivityType.TOP_3_IN_RUSH.getName(), TopThreeRushChatModel.class),

    /**
     * Clan membership and clan war entries use their lowercase names as wire strings; each maps to
     * its own model class and so its own pool.
     */
    CLAN_JOINED("clan_joined", ClanJoinedActivityMessageDataModel.class),
    CLAN_LEFT("clan_left", ClanLeftActivityMessageDataModel.class),
    CLAN_KICKED("clan_kicked", ClanKickedActivityMessageDataModel.class),
    CLAN_ROLE_CHANGED("clan_role_changed", ClanRoleChangedActivityMessageDataModel.class),
    CLAN_ANNOUNCEMENT_UPDATED("clan_announcement_updated", ClanAnnouncementUpdatedActivityMessageDataModel.class),
    CLAN_WAR_DAYS_STARTED("clan_war_days_started", ClanWarDaysStartedActivityMessageDataModel.class),
    CLAN_WAR_DAYS_ENDED("clan_war_days_ended", ClanWarDaysEndedActivityMessageDataModel.class),
    CLAN_WAR_DAYS_RESULT("clan_war_days_result", ClanWarDaysResultActivityMessageDataModel.class),
    BRAWL_PVP_FIGHTS_RESULTS("brawl_pvp_fights_results", BrawlPvpFightsResultsActivityMessageDataModel.class),
    DROPPED_PEACEFUL_GEAR("dropped_peaceful_gear", ActivityPeacefulGearMessageDataModel.class),
    DROPPED_BLUEPRINT("dropped_blueprint", ActivityBlueprintDropMessageDataModel.class),
    SHOVEL_UPGRADE("shovel_upgrade", ActivityShovelUpgradeMessageDataModel.class),
    FAME_POINT_REACH("fame_point_reach", ActivityFamePointMessageDataModel.class),
    FINISHED_RUSH_EVENT("finished_rush_event", ActivityFinishedRushMessageDataModel.class),
    /**
     * The wire string location_passed differs from the constant name, so incoming JSON must use
     * the string, not FINISHED_LOCATION.
     */
    FINISHED_LOCATION("location_passed", ActivityLocationFinishMessageDataModel.class),
    /**
     * The wire strings use obtain_ while the constant names use OBTAINED_; only the string is
     * compared by fromString.
     */
    OBTAINED_RARE_PET("obtain_rare_pet", ActivityRarePetObtainMessageDataModel.class),
    OBTAINED_MILITARY_SKIN("obtain_military_skin", ActivitySkinObtainMessageDataModel.class),
    POWER_REACH("power_reach", ActivityPowerReachMessageDataModel.class),
    KILL_ZOMBIE_BOSS("kill_zombie_boss", ActivityZombieBossKillMessageDataModel.class),
    MISSION_LEVEL_REACH("mission_level_reach", ActivityMissionLevelReachMessageDataModel.class),
    FIGHT_SHARE("fight_share", ActivityFightShareMessageDataModel.class),
    /**
     * The progress-related entries below use progress_ prefixed strings that do not follow their
     * constant names, and the last one ends with a trailing comma before the semicolon, which the
     * language allows.
     */
    FINISHED_TIER("progress_tier_completed", EventTierFinishMessageDataModel.class),
    PLACE_IN_BUCKET("place_in_bucket", EventPlaceInBucketMessageDataModel.class),
    FIRST_TO_BREAK_BARRIER("progress_first_to_pass_barrier", EventFirstBarrierBreakModel.class),
    LAST_TO_BREAK_BARRIER("progress_last_to_get_reward", EventLastBarrierBreakModel.class),
    BROKE_TOP("progress_high_rank_changed", EventBrokeTopMessageDataModel.class),;

    /**
     * Filled once in the static block below, which runs after every constant is created, so
     * values() is complete when the map is built.
     */
    private static final ObjectMap<String, ChatMessageType> lookup;

    static {
        lookup = new ObjectMap<>();
        for (ChatMessageType value : values()) {
            // If two constants ever shared a string, the later put would overwrite the earlier one
            // and fromString would only return the one declared later.
            lookup.put(value.getValue(), value);
        }
    }

    private final String value;

    /**
     * Used by AMessageDataModel as the pool key and as the class instantiated by reflection, so it
     * must have a no-argument constructor.
     */
    private final Class<? extends AMessageDataModel> modelClass;

    public Class<? extends AMessageDataModel> getModelClass() {
        return modelClass;
    }

    ChatMessageType(String value, Class<? extends AMessageDataModel> model) {
        this.value = value;
        this.modelClass = model;
    }

    /**
     * This string is what AMessageDataModel.write emits under the type key and what make reads
     * back, so the two directions agree only while it stays unchanged.
     */
    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match through the map's equals lookup; an unknown string returns null
     * rather than throwing, so callers must handle null.
     */
    public static ChatMessageType fromString(String value) {
        return lookup.get(value);
    }
}
