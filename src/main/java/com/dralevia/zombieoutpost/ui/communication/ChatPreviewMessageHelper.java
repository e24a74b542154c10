/*
 * Chooses which chat messages appear in a compact chat preview and builds the one-line localized
 * text for activity-style messages. getPreviewType puts each message into a preview category. For
 * activity types it calls getCompactActivityPreviewText, so an activity message counts as
 * previewable only when its text can actually be built. The backward scans use getPreviewType to
 * find the newest previewable message and, in selectPreviewMessages, an older companion that is
 * written into a PreviewSelection the caller owns. The text builders read game data from
 * GameData.get() and strings from the Localization service fetched through API.get, and most of
 * them return null as soon as a lookup comes back null or empty.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFightShareMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityLocationFinishMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityPeacefulGearMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.LevelPassChatModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.ReachedLocationChatModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activitychatmodel.TopThreeRushChatModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityMissionLevelReachMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityPowerReachMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityRarePetObtainMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivitySkinObtainMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.BrawlPvpFightsResultsActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanAnnouncementUpdatedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanJoinedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanKickedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanLeftActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanRoleChangedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysEndedActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysResultActivityMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ClanWarDaysStartedActivityMessageDataModel;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;

/**
 * Holds only static members and has no instance state; the private constructor below stops anyone
 * from creating an instance.
 */
public final class ChatPreviewMessageHelper {

    /**
     * Preview category of a single message. Only ACTIVITY carries the activity flag, and only
     * UNSUPPORTED is excluded from previews.
     */
    public enum PreviewType {
        BASIC(false),
        EMOJI(false),
        SUPPORT(false),
        ACTIVITY(true),
        UNSUPPORTED(false);

        /**
         * Set once per constant through the constructor. The selection logic reads it to tell
         * activity previews from ordinary ones.
         */
        private final boolean activity;

        PreviewType(boolean activity) {
            this.activity = activity;
        }

        public boolean isActivity() {
            return activity;
        }

        /**
         * Every category except UNSUPPORTED counts, so the backward scans skip only messages that
         * getPreviewType rejected.
         */
        public boolean isPreviewable() {
            return this != UNSUPPORTED;
        }
    }

    /**
     * Mutable output holder that selectPreviewMessages fills. Either field can be null: the newest
     * is null when nothing is previewable, and the older one is null when only one candidate
     * exists.
     */
    public static final class PreviewSelection {
        private ChatMessageInfo olderMessage;
        private ChatMessageInfo newestMessage;

        /**
         * Resets both slots so that a reused holder keeps no messages from an earlier selection.
         */
        public void clear() {
            olderMessage = null;
            newestMessage = null;
        }

        public ChatMessageInfo getOlderMessage() {
            return olderMessage;
        }

        public void setOlderMessage(ChatMessageInfo olderMessage) {
            this.olderMessage = olderMessage;
        }

        public ChatMessageInfo getNewestMessage() {
            return newestMessage;
        }

        public void setNewestMessage(ChatMessageInfo newestMessage) {
            this.newestMessage = newestMessage;
        }
    }

    private ChatPreviewMessageHelper() {}

    /**
     * A message without message data, without a data model or without a type is UNSUPPORTED. This
     * is a stricter check than getCompactActivityPreviewText applies, since that method does not
     * look at the message data.
     */
    public static PreviewType getPreviewType(ChatMessageInfo message) {
        if (message == null || message.getMessageData() == null || message.getDataModel() == null) {
            return PreviewType.UNSUPPORTED;
        }

        ChatMessageType type = message.getMessageType();
        if (type == null) {
            return PreviewType.UNSUPPORTED;
        }

        // Basic, emoji and support messages map straight to their category. Any ChatMessageType
        // not listed here falls to default and is unsupported.
        switch (type) {
            case BASIC:
                return PreviewType.BASIC;
            case EMOJI:
                return PreviewType.EMOJI;
            case SUPPORT:
                return PreviewType.SUPPORT;
            case ACTIVITY_LEVEL_PASSED:
            case ACTIVITY_REACHED_LOCATION:
            case ACTIVITY_TOP_3_IN_RUSH:
            case DROPPED_PEACEFUL_GEAR:
            case FINISHED_LOCATION:
            case OBTAINED_RARE_PET:
            case OBTAINED_MILITARY_SKIN:
            case POWER_REACH:
            case MISSION_LEVEL_REACH:
            case CLAN_JOINED:
            case CLAN_LEFT:
            case CLAN_KICKED:
            case CLAN_ROLE_CHANGED:
            case CLAN_ANNOUNCEMENT_UPDATED:
            case CLAN_WAR_DAYS_STARTED:
            case CLAN_WAR_DAYS_ENDED:
            case CLAN_WAR_DAYS_RESULT:
            case BRAWL_PVP_FIGHTS_RESULTS:
            case FIGHT_SHARE:
                // Builds the full preview text only to test it for null, so every activity message
                // that a scan examines costs the same localization and game-data lookups as
                // rendering it. An activity whose text cannot be built is reported as UNSUPPORTED
                // and the scans skip it.
                return getCompactActivityPreviewText(message) == null
                    ? PreviewType.UNSUPPORTED
                    : PreviewType.ACTIVITY;
            default:
                return PreviewType.UNSUPPORTED;
        }
    }

    /**
     * A null list gives a start index of -1. An empty list gives size - 1 = -1. In both cases the
     * scan returns -1, so the result is null.
     */
    public static ChatMessageInfo findLastPreviewableMessage(Array<ChatMessageInfo> messages) {
        int newestIndex = findPreviousPreviewableIndex(messages, messages == null ? -1 : messages.size - 1);
        if (newestIndex < 0) {
            return null;
        }
        return messages.get(newestIndex);
    }

    /**
     * Returns null both when no message is previewable and when the found message has no message
     * data. Callers therefore cannot tell these two cases apart.
     */
    public static String findLastPreviewableMessageUid(Array<ChatMessageInfo> messages) {
        ChatMessageInfo lastPreviewableMessage = findLastPreviewableMessage(messages);
        if (lastPreviewableMessage == null || lastPreviewableMessage.getMessageData() == null) {
            return null;
        }
        return lastPreviewableMessage.getMessageData().getUid();
    }

    /**
     * selectionOut must not be null, because it is cleared before anything else. Clearing first
     * means an early return leaves both slots empty rather than stale.
     */
    public static void selectPreviewMessages(Array<ChatMessageInfo> messages, PreviewSelection selectionOut) {
        selectionOut.clear();
        if (messages == null || messages.isEmpty()) {
            return;
        }

        int newestIndex = findPreviousPreviewableIndex(messages, messages.size - 1);
        if (newestIndex < 0) {
            return;
        }

        ChatMessageInfo newestMessage = messages.get(newestIndex);
        selectionOut.setNewestMessage(newestMessage);

        // When the newest message is an activity, prefer an older non-activity message; otherwise take any previewable one
        int olderIndex = getPreviewType(newestMessage).isActivity()
            ? findPreviousNonActivityPreviewableIndex(messages, newestIndex - 1)
            : -1;
        // Also reached when the newest message is not an activity (the ternary gave -1). For
        // [ACTIVITY x, BASIC y] the older message becomes x. When newestIndex is 0, the start
        // index is -1 and the scan finds nothing.
        if (olderIndex < 0) {
            olderIndex = findPreviousPreviewableIndex(messages, newestIndex - 1);
        }

        if (olderIndex >= 0) {
            selectionOut.setOlderMessage(messages.get(olderIndex));
        }
    }

    /**
     * Returns null for a missing model, a missing type, a type that is not an activity, or any
     * lookup failure inside the builders. The data model must be the class that matches its
     * message type, otherwise the cast throws ClassCastException.
     */
    public static CharSequence getCompactActivityPreviewText(ChatMessageInfo message) {
        if (message == null || message.getDataModel() == null) {
            return null;
        }

        ChatMessageType type = message.getMessageType();
        if (type == null) {
            return null;
        }

        switch (type) {
            case ACTIVITY_LEVEL_PASSED:
                return buildLevelPassedPreviewText((LevelPassChatModel) message.getDataModel());
            case ACTIVITY_REACHED_LOCATION:
                return buildReachedLocationPreviewText((ReachedLocationChatModel) message.getDataModel());
            case ACTIVITY_TOP_3_IN_RUSH:
                return buildTopThreeRushPreviewText((TopThreeRushChatModel) message.getDataModel());
            case DROPPED_PEACEFUL_GEAR:
                return buildPeacefulGearPreviewText((ActivityPeacefulGearMessageDataModel) message.getDataModel());
            case FINISHED_LOCATION:
                return buildLocationFinishPreviewText((ActivityLocationFinishMessageDataModel) message.getDataModel());
            case OBTAINED_RARE_PET:
                return buildRarePetPreviewText((ActivityRarePetObtainMessageDataModel) message.getDataModel());
            case OBTAINED_MILITARY_SKIN:
                return buildSkinObtainPreviewText((ActivitySkinObtainMessageDataModel) message.getDataModel());
            case POWER_REACH:
                return buildPowerReachPreviewText((ActivityPowerReachMessageDataModel) message.getDataModel());
            case MISSION_LEVEL_REACH:
                return buildMissionLevelPreviewText((ActivityMissionLevelReachMessageDataModel) message.getDataModel());
            case CLAN_JOINED:
                return buildClanJoinedPreviewText((ClanJoinedActivityMessageDataModel) message.getDataModel());
            case CLAN_LEFT:
                return buildClanLeftPreviewText((ClanLeftActivityMessageDataModel) message.getDataModel());
            case CLAN_KICKED:
                return buildClanKickedPreviewText((ClanKickedActivityMessageDataModel) message.getDataModel());
            case CLAN_ROLE_CHANGED:
                return buildClanRoleChangedPreviewText((ClanRoleChangedActivityMessageDataModel) message.getDataModel());
            case CLAN_ANNOUNCEMENT_UPDATED:
                return buildAnnouncementUpdatedPreviewText((ClanAnnouncementUpdatedActivityMessageDataModel) message.getDataModel());
            case CLAN_WAR_DAYS_STARTED:
                return buildClanWarDPreviewText((ClanWarDaysStartedActivityMessageDataModel) message.getDataModel());
            case CLAN_WAR_DAYS_ENDED:
                return buildClanWarEndedPreviewText((ClanWarDaysEndedActivityMessageDataModel) message.getDataModel());
            case CLAN_WAR_DAYS_RESULT:
                return buildClanWarResultPreviewText((ClanWarDaysResultActivityMessageDataModel) message.getDataModel());
            case BRAWL_PVP_FIGHTS_RESULTS:
                return buildAllOutBrawlPvpFightsResultsPreviewText((BrawlPvpFightsResultsActivityMessageDataModel) message.getDataModel());
            case FIGHT_SHARE:
                return buildFightSharePreviewText((ActivityFightShareMessageDataModel) message.getDataModel());
            default:
                return null;
        }
    }

    /**
     * Formats the passed global level through GameData and drops the preview if that formatting
     * gives null or an empty string.
     */
    private static CharSequence buildLevelPassedPreviewText(LevelPassChatModel dataModel) {
        if (dataModel == null || dataModel.getActivityData() == null) {
            return null;
        }

        String levelNumber = GameData.get().getFormattedLevelNumber(dataModel.getActivityData().getPassedGlobalLevel());
        if (levelNumber == null || levelNumber.isEmpty()) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.format(I18NKeys.CHAT_PREVIEW_ACTIVITY_PASSED_LEVEL.getKey(), levelNumber);
    }

    /**
     * Resolves the location by name, then builds a label from its one-based index, the fixed
     * suffix "-1 " and the translated title. Example: index 0 with the title "Farm" gives "1-1
     * Farm".
     */
    private static CharSequence buildReachedLocationPreviewText(ReachedLocationChatModel dataModel) {
        if (dataModel == null || dataModel.getActivityData() == null) {
            return null;
        }

        String locationName = dataModel.getActivityData().getLocationName();
        if (locationName == null || locationName.isEmpty()) {
            return null;
        }

        LocationData locationData = GameData.get().getLocationMap().get(locationName);
        if (locationData == null) {
            return null;
        }

        // getIndex is treated as zero-based. Any index below 0 gives a value of 0 or less after
        // the +1, and the preview is then rejected.
        int locationIndex = locationData.getIndex() + 1;
        if (locationIndex <= 0) {
            return null;
        }

        String titleKey = locationData.getTitle();
        if (titleKey == null || titleKey.isEmpty()) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        CharSequence title = localization.getTranslatedKey(titleKey);
        if (title == null || title.length() == 0) {
            return null;
        }

        String formattedLevelNumber = locationIndex + "-1 " + title;
        return localization.format(I18NKeys.CHAT_PREVIEW_ACTIVITY_REACHED_LOCATION.getKey(), formattedLevelNumber);
    }

    /**
     * A place of 0 or below is rejected. The rush view id is turned into a title key through
     * CalendarManager before the translation step.
     */
    private static CharSequence buildTopThreeRushPreviewText(TopThreeRushChatModel dataModel) {
        if (dataModel == null || dataModel.getActivityData() == null) {
            return null;
        }

        int place = dataModel.getActivityData().getPlace();
        if (place <= 0) {
            return null;
        }

        String rushViewId = dataModel.getActivityData().getRushViewId();
        if (rushViewId == null || rushViewId.isEmpty()) {
            return null;
        }

        String eventTitleKey = CalendarManager.getTitleFromName(rushViewId);
        if (eventTitleKey == null || eventTitleKey.isEmpty()) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        CharSequence eventTitle = localization.getTranslatedKey(eventTitleKey);
        // The place number goes through the "ORDINAL" format key. Both localized parts are fetched
        // first and checked together just below, and either one being null or empty rejects the
        // preview.
        CharSequence formattedPlace = localization.format("ORDINAL", place);
        if (eventTitle == null || eventTitle.length() == 0 || formattedPlace == null || formattedPlace.length() == 0) {
            return null;
        }

        return localization.format(I18NKeys.CHAT_PREVIEW_ACTIVITY_TOP_3_IN_RUSH.getKey(), formattedPlace, eventTitle);
    }

    /**
     * The text is a fixed translated string; the model's content is ignored and only a null model
     * gives null. The clan and brawl builders below follow the same pattern with their own keys.
     */
    private static CharSequence buildFightSharePreviewText(ActivityFightShareMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.CHAT_PREVIEW_FIGHT_SHARE.getKey());
    }
    private static CharSequence buildClanJoinedPreviewText(ClanJoinedActivityMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.CLAN_CHAT_JOINED.getKey());
    }
    private static CharSequence buildClanLeftPreviewText(ClanLeftActivityMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.CLAN_CHAT_LEFT.getKey());
    }
    private static CharSequence buildClanKickedPreviewText(ClanKickedActivityMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.CLAN_CHAT_KICKED.getKey());
    }
    /**
     * Translates the title of the previous role and of the updated role, inserts both into the
     * role-change format, and returns the result converted to a String. The two roles themselves
     * are not checked for null here.
     */
    private static CharSequence buildClanRoleChangedPreviewText(ClanRoleChangedActivityMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }
        CharSequence previousRoleText = API.get(Localization.class).getTranslatedKey(dataModel.getPreviousRole().getTitle());
        CharSequence updatedRoleText = API.get(Localization.class).getTranslatedKey(dataModel.getUpdatedRole().getTitle());
        return API.get(Localization.class).format(I18NKeys.CLAN_ROLE_CHANGED_X_Y.getKey(), previousRoleText, updatedRoleText).toString();
    }
    private static CharSequence buildAnnouncementUpdatedPreviewText(ClanAnnouncementUpdatedActivityMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.UPDATED_THE_ANNOUNCEMENT.getKey());
    }
    private static CharSequence buildClanWarDPreviewText(ClanWarDaysStartedActivityMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.CLAN_WAR_DAYS_STARTED.getKey());
    }
    private static CharSequence buildClanWarEndedPreviewText(ClanWarDaysEndedActivityMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.CLAN_WAR_DAYS_ENDED.getKey());
    }
    private static CharSequence buildClanWarResultPreviewText(ClanWarDaysResultActivityMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.CLAN_WAR_DAYS_RESULT.getKey());
    }

    private static CharSequence buildAllOutBrawlPvpFightsResultsPreviewText(BrawlPvpFightsResultsActivityMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.ALL_OUT_BRAWL_PVP_FIGHTS_RESULTS.getKey());
    }

    /**
     * Follows the item name to its item data and rarity, then inserts the translated rarity title
     * into the drop message. Any missing link in that chain gives null.
     */
    private static CharSequence buildPeacefulGearPreviewText(ActivityPeacefulGearMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        String itemName = dataModel.getItemName();
        if (itemName == null || itemName.isEmpty()) {
            return null;
        }

        PeacefulGearItemData itemData = GameData.get().getItemMap().get(itemName);
        if (itemData == null) {
            return null;
        }

        PeacefulRarity rarity = itemData.getRarity();
        if (rarity == null) {
            return null;
        }

        String rarityKey = rarity.getTitle();
        if (rarityKey == null || rarityKey.isEmpty()) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        CharSequence rarityText = localization.getTranslatedKey(rarityKey);
        if (rarityText == null || rarityText.length() == 0) {
            return null;
        }

        return localization.format(I18NKeys.DROP_PEACEFUL_GEAR.getKey(), rarityText);
    }

    /**
     * The same completed global level feeds two lookups: it resolves the location whose title is
     * shown, and it gives the formatted level text. Both must succeed before formatting.
     */
    private static CharSequence buildLocationFinishPreviewText(ActivityLocationFinishMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        int completedGlobalLevel = dataModel.getCompletedGlobalLevel();
        LocationData locationData = GameData.get().getLocationDataFromGlobalLevel(completedGlobalLevel);
        if (locationData == null) {
            return null;
        }

        String titleKey = locationData.getTitle();
        if (titleKey == null || titleKey.isEmpty()) {
            return null;
        }

        String levelText = GameData.get().getFormattedLevelNumber(completedGlobalLevel);
        if (levelText == null || levelText.isEmpty()) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        CharSequence locationTitle = localization.getTranslatedKey(titleKey);
        if (locationTitle == null || locationTitle.length() == 0) {
            return null;
        }

        return localization.format(I18NKeys.LOCATION_TITLE_NUMBER_FINISHED.getKey(), levelText, locationTitle);
    }

    /**
     * Converts the stored rarity number with DrawRarity.fromNumber. A null result there, or an
     * empty title or translation, drops the preview.
     */
    private static CharSequence buildRarePetPreviewText(ActivityRarePetObtainMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        DrawRarity rarity = DrawRarity.fromNumber(dataModel.getRarityNumber());
        if (rarity == null) {
            return null;
        }

        String rarityKey = rarity.getTitle();
        if (rarityKey == null || rarityKey.isEmpty()) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        CharSequence rarityText = localization.getTranslatedKey(rarityKey);
        if (rarityText == null || rarityText.length() == 0) {
            return null;
        }

        return localization.format(I18NKeys.OBTAINED_PET.getKey(), rarityText);
    }

    /**
     * Returns the title stored in the skin data exactly as it is, without passing it through
     * Localization, and adds no surrounding message text.
     */
    private static CharSequence buildSkinObtainPreviewText(ActivitySkinObtainMessageDataModel dataModel) {
        if (dataModel == null) {
            return null;
        }

        String skinName = dataModel.getSkinName();
        if (skinName == null || skinName.isEmpty()) {
            return null;
        }

        MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(skinName);
        if (skinData == null) {
            return null;
        }

        String skinTitle = skinData.getTitle();
        if (skinTitle == null || skinTitle.isEmpty()) {
            return null;
        }

        return skinTitle;
    }

    /**
     * Power values of 0 or below produce no preview. Positive values are passed unchanged to the
     * format.
     */
    private static CharSequence buildPowerReachPreviewText(ActivityPowerReachMessageDataModel dataModel) {
        if (dataModel == null || dataModel.getValue() <= 0) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.format(I18NKeys.REACHED_POWER.getKey(), dataModel.getValue());
    }

    /**
     * The level is shown one-based: a stored 0 appears as 1. Only negative levels are rejected.
     */
    private static CharSequence buildMissionLevelPreviewText(ActivityMissionLevelReachMessageDataModel dataModel) {
        if (dataModel == null || dataModel.getLevel() < 0) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        return localization.format(I18NKeys.REACHED_MISSION_LEVEL.getKey(), dataModel.getLevel() + 1);
    }

    /**
     * Walks backward from startIndex inclusive down to index 0 and returns the first index whose
     * message getPreviewType accepts, or -1 if none is found. A startIndex below 0 skips the loop.
     */
    private static int findPreviousPreviewableIndex(Array<ChatMessageInfo> messages, int startIndex) {
        if (messages == null || messages.isEmpty()) {
            return -1;
        }

        for (int i = startIndex; i >= 0; i--) {
            PreviewType previewType = getPreviewType(messages.get(i));
            if (previewType.isPreviewable()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same backward walk as the scan above, but activity previews are skipped too, so only basic,
     * emoji or support messages can match. selectPreviewMessages uses it to pair an activity
     * message with an ordinary one.
     */
    private static int findPreviousNonActivityPreviewableIndex(Array<ChatMessageInfo> messages, int startIndex) {
        if (messages == null || messages.isEmpty()) {
            return -1;
        }

        for (int i = startIndex; i >= 0; i--) {
            PreviewType previewType = getPreviewType(messages.get(i));
            if (previewType.isPreviewable() && !previewType.isActivity()) {
                return i;
            }
        }
        return -1;
    }
}
