/*
 * Declares the game's notification types as static NotificationType constants and exposes a fixed
 * array of them through getNotificationTypes. Each constant is built from two identifier strings,
 * an int, a title key, a description key, a boolean and a row-description key, with every key read
 * from I18NKeys through getKey. The ints run from 1 to 17 in declaration order with no repeats,
 * and the constants are grouped by feature: general, streaks, season, rewards, arena and
 * limited-time events.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.dralevia.engine.platform.NotificationType;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class Notifications {

    //////////////////////// GENERAL NOTIFICATIONS
    public static NotificationType WELCOME_BACK = new NotificationType("WELCOME_BACK", "welcome_back", 1,
            I18NKeys.NOTIF_WORKERS_TITLE.getKey(),
            I18NKeys.NOTIF_WORKERS_DESC.getKey(),
            true,
            I18NKeys.NOTIF_WORKERS_ROW_DESC.getKey());

    /**
     * From here on every constant passes false for the boolean, and most of them pass the
     * description key again as the row key.
     */
    public static NotificationType ZOMBIE_EVENT = new NotificationType("ZOMBIE_EVENT", "zombie_event", 2,
            I18NKeys.NOTIF_EVENT_TITLE.getKey(),
            I18NKeys.NOTIF_EVENT_DESC.getKey(),
            false,
            I18NKeys.NOTIF_EVENT_DESC.getKey());

    public static NotificationType SHOVEL_UPGRADE = new NotificationType("SHOVEL_UPGRADE", "shovel_upgrade", 3,
            I18NKeys.NOTIF_SHOVELS_TITLE.getKey(),
            I18NKeys.NOTIF_SHOVELS_DESC.getKey(),
            false,
            I18NKeys.NOTIF_SHOVELS_DESC.getKey());

    public static NotificationType SUBSCRIPTION_REWARD = new NotificationType("SUBSCRIPTION_REWARD", "subscription_reward", 4,
            I18NKeys.NOTIF_REWARDS_TITLE.getKey(),
            I18NKeys.NOTIF_REWARDS_DESC.getKey(),
            false,
            I18NKeys.NOTIF_REWARDS_DESC.getKey());


    //////////////////////// STREAKS
    public static NotificationType DAILY_STREAK_REWARD = new NotificationType("DAILY_REWARD", "daily_reward", 5,
            I18NKeys.NOTIF_DAILY_REWARD_TITLE.getKey(),
            I18NKeys.NOTIF_DAILY_REWARD.getKey(),
            false,
            I18NKeys.NOTIF_DAILY_REWARD.getKey());

    //////////////////////// SEASON
    public static NotificationType SEASON_IS_ABOUT_TO_END = new NotificationType("SEASON_END_NOTIFIER", "season_end_notifier", 6,
            I18NKeys.NOTIF_SEASON_END_TITLE.getKey(),
            I18NKeys.NOTIF_SEASON_END_DESC.getKey(),
            false,
            I18NKeys.NOTIF_SEASON_END_DESC.getKey());

    /**
     * The identifier strings need not match the field name: this field carries
     * SEASON_REWARD_NOTIFIER and DAILY_STREAK_REWARD carries DAILY_REWARD, so code that matches by
     * string must use the passed value.
     */
    public static NotificationType SEASON_FINISHED_GET_REWARD = new NotificationType("SEASON_REWARD_NOTIFIER", "season_reward_notifier", 7,
            I18NKeys.NOTIF_SEASON_END_REWARD_TITLE.getKey(),
            I18NKeys.NOTIF_SEASON_END_REWARD_DESC.getKey(),
            false,
            I18NKeys.NOTIF_SEASON_END_REWARD_DESC.getKey());




    //////////////////////// REWARDS
    public static NotificationType FREE_PET_BONES_CAN_BE_CLAIMED = new NotificationType("FREE_PET_BONES_CLAIM", "pet_bones_claim_notifier", 8,
            I18NKeys.NOTIF_CLAIM_TITLE.getKey(),
            I18NKeys.NOTIF_PET_BONES_CLAIM.getKey(),
            false,
            I18NKeys.NOTIF_PET_BONES_ROW_DESC.getKey());

    /**
     * The four claim types share NOTIF_CLAIM_TITLE and each has a row key distinct from its
     * description key.
     */
    public static NotificationType FREE_BLUE_VOUCHERS_CAN_BE_CLAIMED = new NotificationType("FREE_BLUE_VOUCHER_CLAIM", "blue_voucher_claim_notifier", 9,
            I18NKeys.NOTIF_CLAIM_TITLE.getKey(),
            I18NKeys.NOTIF_BLUE_VOUCHER_CLAIM.getKey(),
            false,
            I18NKeys.NOTIF_BLUE_VOUCHER_ROW_DESC.getKey());

    /**
     * This type's int is 10 and FREE_TACTICAL_VOUCHERS_CAN_BE_CLAIMED has 11, yet the array lists
     * the tactical type first, so array position does not give the int.
     */
    public static NotificationType FREE_SHOVELS_CAN_BE_CLAIMED = new NotificationType("FREE_LOOT_SHOVEL_CLAIM", "shovel_claim_notifier", 10,
            I18NKeys.NOTIF_CLAIM_TITLE.getKey(),
            I18NKeys.NOTIF_LOOT_SHOVEL_CLAIM.getKey(),
            false,
            I18NKeys.NOTIF_LOOT_SHOVEL_ROW_DESC.getKey());

    public static NotificationType FREE_TACTICAL_VOUCHERS_CAN_BE_CLAIMED = new NotificationType("FREE_TACTICAL_VOUCHER_CLAIM", "tactical_voucher_claim_notifier", 11,
            I18NKeys.NOTIF_CLAIM_TITLE.getKey(),
            I18NKeys.NOTIF_TACTICAL_VOUCHER_CLAIM.getKey(),
            false,
            I18NKeys.NOTIF_TACTICAL_VOUCHERS_ROW_DESC.getKey());



    ////////////////////////////////////////////// ARENA
    public static NotificationType ARENA_LAST_DAY = new NotificationType("ARENA_LAST_DAY", "arena_last_day_notifier", 12,
            I18NKeys.ARENA_LAST_DAY_TITLE.getKey(),
            I18NKeys.ARENA_LAST_DAY_DESCRIPTION.getKey(),
            false,
            I18NKeys.ARENA_LAST_DAY_DESCRIPTION.getKey());


    public static NotificationType ARENA_END = new NotificationType("ARENA_END", "arena_end_notifier", 13,
            I18NKeys.ARENA_END_TITLE.getKey(),
            I18NKeys.ARENA_END_DESCRIPTION.getKey(),
            false,
            I18NKeys.ARENA_END_DESCRIPTION.getKey());

    public static NotificationType ASM_CLAIM_REWARDS = new NotificationType("ASM_CLAIM_REWARDS", "asm_claim_rewards_notifier", 14,
            I18NKeys.ASM_CLAIM_REWARD_NOTIF_TITLE.getKey(),
            I18NKeys.ASM_CLAIM_REWARD_NOTIF_DESCRIPTION.getKey(),
            false,
            I18NKeys.ASM_CLAIM_REWARD_NOTIF_DESCRIPTION.getKey());

    ////////////////////////////////////////////// LTE
    public static NotificationType LTE_LAST_DAY_OFFERS = new NotificationType("LTE_LAST_DAY_OFFERS", "lte_last_day_offer_notifier", 15,
            I18NKeys.ASM_EVENT_ENDING.getKey(),
            I18NKeys.ASM_NEW_OFFERS_AVAILABLE.getKey(),
            false,
            I18NKeys.ASM_NEW_OFFERS_AVAILABLE.getKey());
    /**
     * The three limited-time types share the ASM_EVENT_ENDING title and differ in their
     * description, which also serves as the row key.
     */
    public static NotificationType LTE_RUSH_TO_GET_TOP_ONE = new NotificationType("LTE_LAST_TWELVE_HOURS", "lte_last_twelve_hours_notifier", 16,
            I18NKeys.ASM_EVENT_ENDING.getKey(),
            I18NKeys.ASM_TWELVE_HOURS_LEFT.getKey(),
            false,
            I18NKeys.ASM_TWELVE_HOURS_LEFT.getKey());
    public static NotificationType LTE_FINAL_RUSH = new NotificationType("LTE_LAST_TWO_HOURS", "lte_last_two_hours_notifier", 17,
            I18NKeys.ASM_EVENT_ENDING.getKey(),
            I18NKeys.ASM_TWO_HOURS_LEFT.getKey(),
            false,
            I18NKeys.ASM_TWO_HOURS_LEFT.getKey());

    /**
     * Static fields initialize in textual order, so this array must stay below the constants or it
     * would hold nulls. It keeps the objects present when it was built, and because the fields are
     * not final, a later reassignment would not reach it. A constant is returned by
     * getNotificationTypes only if it is also listed here.
     */
    public static NotificationType[] notificationTypes = {
            WELCOME_BACK, ZOMBIE_EVENT, SHOVEL_UPGRADE, SUBSCRIPTION_REWARD, DAILY_STREAK_REWARD, SEASON_IS_ABOUT_TO_END, SEASON_FINISHED_GET_REWARD,
            FREE_PET_BONES_CAN_BE_CLAIMED, FREE_BLUE_VOUCHERS_CAN_BE_CLAIMED, FREE_TACTICAL_VOUCHERS_CAN_BE_CLAIMED, FREE_SHOVELS_CAN_BE_CLAIMED, ASM_CLAIM_REWARDS,
            LTE_LAST_DAY_OFFERS, LTE_RUSH_TO_GET_TOP_ONE, LTE_FINAL_RUSH
    };

    /**
     * Returns the shared array itself, so a caller writing into it changes what every later caller
     * sees.
     */
    public static NotificationType[] getNotificationTypes () {
        return notificationTypes;
    }
}
