/*
 * Builds chat message objects for tests, one kind per chat message type. Each builder asks
 * AMessageDataModel.make for a payload model of a ChatMessageType, casts it to the concrete model
 * class, fills in a field or two, serializes it with MiscUtils.json and passes that JSON with the
 * sender name to getMessageData. The "Own" builders then set the sender uid to the current game
 * account id taken from SaveData. Each public achievement builder comes as a plain and a
 * "WhitGift" pair; both delegate to a private three-argument overload whose withGift flag decides
 * whether a random UUID gift id is attached. getRandomKey picks a random key from a user cache
 * map.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityBlueprintDropMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityFinishedRushMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityLocationFinishMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.activity.ActivityPeacefulGearMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityFamePointMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityMissionLevelReachMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityPowerReachMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityRarePetObtainMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityShovelUpgradeMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivitySkinObtainMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivityZombieBossKillMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventBrokeTopMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventPlaceInBucketMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.EventTierFinishMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.emoji.EmojiChatMessageDataModel;
import com.dralevia.zombieoutpost.communication.chat.support.SupportMessageChatDataModel;
import com.dralevia.zombieoutpost.data.SaveData;

import java.util.Random;
import java.util.UUID;

/**
 * Holds only static members and is never instantiated, so the builders share no state apart from
 * the SaveData service they look up.
 */
public final class ChatTestUtils {
    /**
     * Throwing here, not just keeping the constructor private, also blocks instantiation through
     * reflection.
     */
    private ChatTestUtils(){
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a basic text message from another user; unlike basicOwn it leaves the sender uid as
     * getMessageData set it.
     */
    public static ChatClient.MessageData basicOther(String name, String message){
        // The cast relies on make returning a BasicChatMessageDataModel for ChatMessageType.BASIC;
        // any other subtype would throw ClassCastException here.
        BasicChatMessageDataModel basicChatMessageDataModel = (BasicChatMessageDataModel) AMessageDataModel.make(ChatMessageType.BASIC);
        basicChatMessageDataModel.setMessage(message);
        // The message text travels inside the JSON string built from the model, not as a separate
        // field of the message data.
        return getMessageData(name, MiscUtils.json.toJson(basicChatMessageDataModel));
    }

    /**
     * Same flow as basicOther, but uses the SUPPORT type and SupportMessageChatDataModel, so the
     * JSON carries the support payload.
     */
    public static ChatClient.MessageData supportMessage(String author, String message){
        SupportMessageChatDataModel messageChatDataModel = (SupportMessageChatDataModel) AMessageDataModel.make(ChatMessageType.SUPPORT);
        messageChatDataModel.setMessage(message);
        return getMessageData(author, MiscUtils.json.toJson(messageChatDataModel));
    }

    /**
     * Differs from basicOther only in the uid step after the message data is built.
     */
    public static ChatClient.MessageData basicOwn(String name, String message){
        BasicChatMessageDataModel basicChatMessageDataModel = (BasicChatMessageDataModel) AMessageDataModel.make(ChatMessageType.BASIC);
        basicChatMessageDataModel.setMessage(message);
        ChatClient.MessageData messageData = getMessageData(name, MiscUtils.json.toJson(basicChatMessageDataModel));
        // API.get looks up the SaveData service, so this needs a current game account to be loaded
        // before it is called.
        GameAccount currentGameAccount = API.get(SaveData.class).getCurrentGameAccount();
        // The uid is set after getMessageData returns, so it replaces whatever sender uid that
        // call assigned.
        messageData.getSender().setUid(currentGameAccount.getGameAccountId());
        return messageData;
    }

    public static ChatClient.MessageData emojiOwn(String name, String emojiName){
        EmojiChatMessageDataModel basicChatMessageDataModel = (EmojiChatMessageDataModel) AMessageDataModel.make(ChatMessageType.EMOJI);
        // ChatEmoji.valueOf needs the exact enum constant name; an unknown name throws
        // IllegalArgumentException and a null name throws NullPointerException.
        basicChatMessageDataModel.setEmoji(ChatEmoji.valueOf(emojiName));
        ChatClient.MessageData messageData = getMessageData(name, MiscUtils.json.toJson(basicChatMessageDataModel));
        GameAccount currentGameAccount = API.get(SaveData.class).getCurrentGameAccount();

        // As in basicOwn, the sender uid becomes the current account id.
        messageData.getSender().setUid(currentGameAccount.getGameAccountId());
        return messageData;
    }

    /**
     * Other-user variant of emojiOwn: same payload, sender uid not changed.
     */
    public static ChatClient.MessageData emojiOther(String name, String emojiName){
        EmojiChatMessageDataModel basicChatMessageDataModel = (EmojiChatMessageDataModel) AMessageDataModel.make(ChatMessageType.EMOJI);
        basicChatMessageDataModel.setEmoji(ChatEmoji.valueOf(emojiName));
        return getMessageData(name, MiscUtils.json.toJson(basicChatMessageDataModel));
    }


    /**
     * Passes true so the private overload attaches a gift id; obtainSkin below passes false for
     * the same payload without a gift.
     */
    public static ChatClient.MessageData obtainSkinWhitGift(String name, String itemName) {
        return obtainSkin(name, itemName, true);
    }

    public static ChatClient.MessageData obtainSkin(String name, String itemName) {
        return obtainSkin(name, itemName, false);
    }

    /**
     * The place number is written into the payload with setPlace, for example
     * placeInBucketWhitGift("Ann", 3) gives a PLACE_IN_BUCKET payload with place 3 and a gift id.
     */
    public static ChatClient.MessageData placeInBucketWhitGift(String name, int place) {
        return placeInBucket(name, place, true);
    }

    public static ChatClient.MessageData placeInBucket(String name, int place) {
        return placeInBucket(name, place, false);
    }


    /**
     * The parameter called place is stored as the payload's value by famePoint, not as a place.
     */
    public static ChatClient.MessageData famePointWhitGift(String name, int place) {
        return famePoint(name, place, true);
    }

    public static ChatClient.MessageData famePoint(String name, int place) {
        return famePoint(name, place, false);
    }

    /**
     * Takes no value beyond the name, because the rare-pet payload gets no fields set.
     */
    public static ChatClient.MessageData elitPetWhitGift(String name) {
        return elitPet(name, true);
    }

    public static ChatClient.MessageData elitPet(String name) {
        return elitPet(name, false);
    }

    /**
     * Delegates to the private three-argument killBossWhitGift with true; kilBoss below calls the
     * same overload with false.
     */
    public static ChatClient.MessageData killBossWhitGift(String name, int zombieNumber) {
        return killBossWhitGift(name, zombieNumber, true);
    }

    /**
     * Despite its name this calls the three-argument killBossWhitGift, with withGift false, so no
     * gift id is added.
     */
    public static ChatClient.MessageData kilBoss(String name, int zombieNumber) {
        return killBossWhitGift(name, zombieNumber, false);
    }

    public static ChatClient.MessageData upgradeShovelWhitGift(String name, int level) {
        return upgradeShovel(name, level, true);
    }

    public static ChatClient.MessageData upgradeShovel(String name, int level) {
        return upgradeShovel(name, level, false);
    }

    /**
     * The power number goes into the payload through setValue.
     */
    public static ChatClient.MessageData reachedPowerWhitGift(String name, int power) {
        return reachedPower(name, power, true);
    }

    public static ChatClient.MessageData reachedPower(String name, int power) {
        return reachedPower(name, power, false);
    }

    /**
     * The mission level goes into the payload through setLevel.
     */
    public static ChatClient.MessageData reachedMissionLevelWhitGift(String name, int missionLevel) {
        return reachedMissionLevel(name, missionLevel, true);
    }

    public static ChatClient.MessageData reachedMissionLevel(String name, int missionLevel) {
        return reachedMissionLevel(name, missionLevel, false);
    }

    /**
     * Like elitPet, only the message type carries meaning; the payload gets no fields.
     */
    public static ChatClient.MessageData brokeTopWhitGift(String name) {
        return brokeTop(name, true);
    }

    public static ChatClient.MessageData brokeTop(String name) {
        return brokeTop(name, false);
    }

    /**
     * The tier number is written with setTier on an EventTierFinishMessageDataModel.
     */
    public static ChatClient.MessageData finishTierWhitGift(String name, int tier) {
        return finishTier(name, tier, true);
    }

    public static ChatClient.MessageData finishTier(String name, int tier) {
        return finishTier(name, tier, false);
    }

    /**
     * The item name is stored in a DROPPED_BLUEPRINT payload.
     */
    public static ChatClient.MessageData bluePrintWhitGift(String name, String itemName) {
        return bluePrint(name, itemName, true);
    }

    public static ChatClient.MessageData bluePrint(String name, String itemName) {
        return bluePrint(name, itemName, false);
    }

    /**
     * Same shape as bluePrint, but with the DROPPED_PEACEFUL_GEAR type.
     */
    public static ChatClient.MessageData peacefulWhitGift(String name, String itemName) {
        return peaceful(name, itemName, true);
    }

    public static ChatClient.MessageData peaceful(String name, String itemName) {
        return peaceful(name, itemName, false);
    }

    /**
     * The location number is stored as the payload's completed global level.
     */
    public static ChatClient.MessageData locationFinishedWhitGift(String name, int location) {
        return locationFinished(name, location, true);
    }

    public static ChatClient.MessageData locationFinished(String name, int location) {
        return locationFinished(name, location, false);
    }

    /**
     * The event argument is passed on as the rank of a FINISHED_RUSH_EVENT payload.
     */
    public static ChatClient.MessageData rushEventFinishedWhitGift(String name, int event) {
        return rushEventFinished(name, event, true);
    }

    public static ChatClient.MessageData rushEventFinished(String name, int event) {
        return rushEventFinished(name, event, false);
    }

    /**
     * The private overloads below share one pattern: make the model for a type, cast it, set its
     * field, serialize it, pass it on with the name, then add a gift id only when withGift is
     * true.
     */
    private static ChatClient.MessageData bluePrint(String name, String itemName, boolean withGift) {
        ActivityBlueprintDropMessageDataModel placeInBucketMessageDataModel = (ActivityBlueprintDropMessageDataModel) AMessageDataModel.make(ChatMessageType.DROPPED_BLUEPRINT);
        placeInBucketMessageDataModel.setItemName(itemName);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));

        if (withGift){
            // A new random UUID per call means two gift messages built in a row get different gift
            // ids.
            messageData.setGiftId(UUID.randomUUID().toString());
        }

        return messageData;
    }

    private static ChatClient.MessageData peaceful(String name, String itemName, boolean withGift) {
        ActivityPeacefulGearMessageDataModel placeInBucketMessageDataModel = (ActivityPeacefulGearMessageDataModel) AMessageDataModel.make(ChatMessageType.DROPPED_PEACEFUL_GEAR);
        placeInBucketMessageDataModel.setItemName(itemName);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));

        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }

        return messageData;
    }

    /**
     * Here location is written with setCompletedGlobalLevel, so locationFinished(…, 5, …) yields a
     * payload whose completed global level is 5.
     */
    private static ChatClient.MessageData locationFinished(String name, int location, boolean withGift) {
        ActivityLocationFinishMessageDataModel placeInBucketMessageDataModel = (ActivityLocationFinishMessageDataModel) AMessageDataModel.make(ChatMessageType.FINISHED_LOCATION);
        placeInBucketMessageDataModel.setCompletedGlobalLevel(location);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData rushEventFinished(String name, int rank, boolean withGift) {
        ActivityFinishedRushMessageDataModel rank1 = (ActivityFinishedRushMessageDataModel) AMessageDataModel.make(ChatMessageType.FINISHED_RUSH_EVENT);
        // The rank set here comes from the public event parameter of rushEventFinished.
        rank1.setRank(rank);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(rank1));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData finishTier(String name, int tier, boolean withGift) {
        EventTierFinishMessageDataModel placeInBucketMessageDataModel = (EventTierFinishMessageDataModel) AMessageDataModel.make(ChatMessageType.FINISHED_TIER);
        placeInBucketMessageDataModel.setTier(tier);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData brokeTop(String name, boolean withGift) {
        // No setter is called, so the JSON holds only what make and the model's defaults provide.
        EventBrokeTopMessageDataModel placeInBucketMessageDataModel = (EventBrokeTopMessageDataModel) AMessageDataModel.make(ChatMessageType.BROKE_TOP);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData reachedMissionLevel(String name, int missionLevel, boolean withGift) {
        ActivityMissionLevelReachMessageDataModel placeInBucketMessageDataModel = (ActivityMissionLevelReachMessageDataModel) AMessageDataModel.make(ChatMessageType.MISSION_LEVEL_REACH);
        placeInBucketMessageDataModel.setLevel(missionLevel);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData reachedPower(String name, int power, boolean withGift) {
        ActivityPowerReachMessageDataModel placeInBucketMessageDataModel = (ActivityPowerReachMessageDataModel) AMessageDataModel.make(ChatMessageType.POWER_REACH);
        placeInBucketMessageDataModel.setValue(power);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData upgradeShovel(String name, int level, boolean withGift) {
        ActivityShovelUpgradeMessageDataModel placeInBucketMessageDataModel = (ActivityShovelUpgradeMessageDataModel) AMessageDataModel.make(ChatMessageType.SHOVEL_UPGRADE);
        placeInBucketMessageDataModel.setLevel(level);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    /**
     * Shared by killBossWhitGift and kilBoss; zombieNumber is stored as the zombie index.
     */
    private static ChatClient.MessageData killBossWhitGift(String name, int zombieNumber, boolean withGift) {
        ActivityZombieBossKillMessageDataModel placeInBucketMessageDataModel = (ActivityZombieBossKillMessageDataModel) AMessageDataModel.make(ChatMessageType.KILL_ZOMBIE_BOSS);
        placeInBucketMessageDataModel.setZombieIndex(zombieNumber);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData elitPet(String name, boolean withGift) {
        // No field is set, matching the one-argument public elitPet builders.
        ActivityRarePetObtainMessageDataModel placeInBucketMessageDataModel = (ActivityRarePetObtainMessageDataModel) AMessageDataModel.make(ChatMessageType.OBTAINED_RARE_PET);

        ChatClient.MessageData messageData = getMessageData(name,  MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData famePoint(String name, int place, boolean withGift) {
        ActivityFamePointMessageDataModel placeInBucketMessageDataModel = (ActivityFamePointMessageDataModel) AMessageDataModel.make(ChatMessageType.FAME_POINT_REACH);
        // The place argument lands in setValue, for example famePoint("Ann", 120, false) gives a
        // FAME_POINT_REACH payload with value 120.
        placeInBucketMessageDataModel.setValue(place);

        ChatClient.MessageData messageData = getMessageData(name, MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData placeInBucket(String name, int place, boolean withGift) {
        EventPlaceInBucketMessageDataModel placeInBucketMessageDataModel = (EventPlaceInBucketMessageDataModel) AMessageDataModel.make(ChatMessageType.PLACE_IN_BUCKET);
        placeInBucketMessageDataModel.setPlace(place);

        ChatClient.MessageData messageData = getMessageData(name, MiscUtils.json.toJson(placeInBucketMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    private static ChatClient.MessageData obtainSkin(String name, String skinName, boolean withGift) {
        // The public itemName argument arrives here as skinName and is written with setSkinName.
        ActivitySkinObtainMessageDataModel skinObtainMessageDataModel = (ActivitySkinObtainMessageDataModel) AMessageDataModel.make(ChatMessageType.OBTAINED_MILITARY_SKIN);
        skinObtainMessageDataModel.setSkinName(skinName);
        ChatClient.MessageData messageData = getMessageData(name, MiscUtils.json.toJson(skinObtainMessageDataModel));
        if (withGift){
            messageData.setGiftId(UUID.randomUUID().toString());
        }
        return messageData;
    }

    /**
     * Adds a gift id to message data built elsewhere; calling it again replaces the earlier id
     * with a new random UUID.
     */
    public static void setGift(ChatClient.MessageData messageData){
        messageData.setGiftId(UUID.randomUUID().toString());
    }

    private static String mockUserUid(){
        return "cm0gro9dk000kevgutrbn2vam";
    }

    /**
     * Every builder in this class passes the sender name as name and the serialized payload JSON
     * as s.
     */
    private static ChatClient.MessageData getMessageData(String name, String s) {
        // Stub: builds no message data
        return null;
    }

    /**
     * Picks one key from the user cache at random, with each key equally likely.
     */
    public static String getRandomKey(ObjectMap<String, ChatManager.UserCacheInfo> userCache){
        // Copies the keys into an Array so one can be picked by index.
        Array<String> keys = userCache.keys().toArray();
        // nextInt(size) gives an index from 0 to size - 1, for example 0, 1 or 2 for three users;
        // an empty map makes nextInt(0) throw IllegalArgumentException, and a new Random is
        // created on every call.
        return keys.get(new Random().nextInt(keys.size));
    }
}
