/*
 * Tracks per-room chat cooldowns for the local player's own messages, sent to it by checkRoom
 * after new messages and read through isOnCooldown. Each room holds a set of active states: SPAM,
 * set when five own messages span ten seconds or less and the newest is at most five seconds old,
 * and ALONE_SPAM, set when twenty-five or more of the newest messages in a row are the player's
 * own. SPAM is cleared by a libGDX Timer task kept per room, while ALONE_SPAM is worked out again
 * on every check. A room counts as on cooldown while its set is not empty.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatCooldownManager implements Disposable {

    private static final Logger logger = LoggerFactory.getLogger(ChatCooldownManager.class);

    /**
     * Active cooldown states per room; a room has an entry only after checkRoom has run for it.
     */
    private final ObjectMap<ChatRoomType, ObjectSet<CooldownState>> roomCooldowns = new ObjectMap<>();
    /**
     * One reusable reset task per room, created the first time that room gets a SPAM cooldown and
     * rescheduled after that.
     */
    private final ObjectMap<ChatRoomType, Timer.Task> roomSpamResetTasks = new ObjectMap<>();

    private static final int SPAM_SECONDS_THRESHOLD = 10;
    private static final int SPAM_MESSAGE_AMOUNT = 5;
    private static final int ALONE_SPAM_MESSAGE_AMOUNT = 25;
    /**
     * The spam cooldown lasts as long as the spam window, ten seconds, before being shortened by
     * the time already passed.
     */
    private static final int SPAM_COOLDOWN_SECONDS = SPAM_SECONDS_THRESHOLD;

    /**
     * Once set by disableCooldowns, nothing in this class sets it back to false.
     */
    private boolean cooldownsDisabled;

    /**
     * False for rooms never passed to checkRoom, because they have no state set yet.
     */
    public boolean isOnCooldown(ChatRoomType chatRoomType) {
        if (cooldownsDisabled) return false;
        if (!roomCooldowns.containsKey(chatRoomType)) return false;

        ObjectSet<CooldownState> cooldownStates = roomCooldowns.get(chatRoomType);

        return !cooldownStates.isEmpty();
    }

    /**
     * Must run before isOnCooldown can report anything for a room, since it creates the room's
     * state set that checkSpam and checkAloneSpam read.
     */
    public void checkRoom(ChatRoomType chatRoomType) {
        if (cooldownsDisabled) return;
        if (!roomCooldowns.containsKey(chatRoomType)) {
            roomCooldowns.put(chatRoomType, new ObjectSet<>());
        }

        checkAll(chatRoomType);
    }

    /**
     * Drops every state and cancels every reset task, so isOnCooldown returns false from now on
     * and checkRoom does nothing.
     */
    public void disableCooldowns() {
        cooldownsDisabled = true;
        roomCooldowns.clear();
        cancelAllSpamResetTasks();
        roomSpamResetTasks.clear();
    }

    /**
     * The cancel comes before the removal because once removed the task could no longer be found
     * to cancel.
     */
    public void onRoomLeft(ChatRoomType chatRoomType) {
        roomCooldowns.remove(chatRoomType);
        cancelSpamResetTask(chatRoomType);
        roomSpamResetTasks.remove(chatRoomType);
    }

    @Override
    public void dispose() {
        cancelAllSpamResetTasks();
    }

    private void cancelAllSpamResetTasks() {
        for (Timer.Task task : roomSpamResetTasks.values()) {
            task.cancel();
        }
    }

    private void checkAll(ChatRoomType chatRoomType) {
        checkSpam(chatRoomType);
        checkAloneSpam(chatRoomType);
    }

    /**
     * While SPAM is active the room is not checked again, so only the reset task or a later check
     * after it ends can change that state.
     */
    private void checkSpam(ChatRoomType chatRoomType) {
        ObjectSet<CooldownState> cooldownStates = roomCooldowns.get(chatRoomType);
        if (cooldownStates.contains(CooldownState.SPAM)) {
            logger.error("Returning because already on spam cooldown");
            return;
        }

        ChatManager chatManager = API.get(ChatManager.class);
        Array<ChatMessageInfo> chatMessageInfos = chatManager.getMessagesForType(chatRoomType);
        if (chatMessageInfos == null || chatMessageInfos.isEmpty()) {
            return;
        }

        // Scans from the newest message back, skipping entries with no data, messages from others
        // and messages with no room id or an id ending in ".activity". Only the player's own chat
        // messages count toward the five.
        int index = chatMessageInfos.size - 1;
        int messagesFound = 0;
        int oldestOwnMessageIndex = 0;
        int latestOwnMessageIndex = -1;

        while (index >= 0) {
            ChatMessageInfo message = chatMessageInfos.get(index);
            ChatClient.MessageData messageData = message.getMessageData();

            if (messageData == null) {
                index--;
                continue;
            }
            if (!ChatManager.isOwnMessage(messageData)) {
                index--;
                continue;
            }
            if (messageData.getRoomId() == null || messageData.getRoomId().endsWith(".activity")) {
                index--;
                continue;
            }

            messagesFound++;
            
            // Track the latest (newest) own message index - this is the first one we encounter
            // when iterating backwards from the end of the array
            if (latestOwnMessageIndex == -1) {
                latestOwnMessageIndex = index;
            }
            
            if (messagesFound == SPAM_MESSAGE_AMOUNT) {
                oldestOwnMessageIndex = index;
                break;
            }

            index--;
        }

        // With fewer than five own messages the room's SPAM state is left as it is.
        if (messagesFound < SPAM_MESSAGE_AMOUNT) {
            return;
        }

        ChatMessageInfo latestChatMessageInfo = chatMessageInfos.get(latestOwnMessageIndex);
        ChatClient.MessageData latestMessageData = latestChatMessageInfo.getMessageData();

        ChatMessageInfo oldestChatMessageInfo = chatMessageInfos.get(oldestOwnMessageIndex);
        ChatClient.MessageData oldestMessageData = oldestChatMessageInfo.getMessageData();

        long latestMessageTimestamp = latestMessageData.getTimestamp();
        long oldestMessageTimestamp = oldestMessageData.getTimestamp();

        // The newest and fifth-newest own messages give the time span that the spam rule checks.
        checkForSpamCooldown(chatRoomType, latestMessageTimestamp, oldestMessageTimestamp);
    }

    /**
     * Counts only the unbroken run of own messages at the end of the list. One message from
     * someone else, or an activity message, ends the run and clears ALONE_SPAM on the next check.
     */
    private void checkAloneSpam(ChatRoomType chatRoomType) {
        ChatManager chatManager = API.get(ChatManager.class);
        Array<ChatMessageInfo> chatMessageInfos = chatManager.getMessagesForType(chatRoomType);
        if (chatMessageInfos == null || chatMessageInfos.isEmpty()) {
            return;
        }

        int consecutiveAloneMessageCount = 0;

        for (int index = chatMessageInfos.size - 1; index >= 0; index--) {
            ChatMessageInfo message = chatMessageInfos.get(index);
            ChatClient.MessageData messageData = message.getMessageData();

            if (!ChatManager.isOwnMessage(messageData)) {
                break;
            }
            if (messageData.getRoomId() == null || messageData.getRoomId().endsWith(".activity")) {
                break;
            }

            consecutiveAloneMessageCount++;
        }

        if (consecutiveAloneMessageCount >= ALONE_SPAM_MESSAGE_AMOUNT) {
            roomCooldowns.get(chatRoomType).add(CooldownState.ALONE_SPAM);
        } else {
            roomCooldowns.get(chatRoomType).remove(CooldownState.ALONE_SPAM);
        }
    }

    /**
     * Does nothing when the newest message is more than five seconds old. Otherwise five messages
     * at 0, 2, 4, 6 and 8 seconds span 8 seconds, which is within the ten-second window, so SPAM
     * starts; a span over ten seconds clears SPAM and cancels its timer.
     */
    private void checkForSpamCooldown(ChatRoomType chatRoomType, long newestMessageTimestamp, long oldestOfTheBunchTimestamp) {
        long timeSinceLastMessage = System.currentTimeMillis() - newestMessageTimestamp;
        float secondsSinceLastMessage = timeSinceLastMessage / 1000F;

        if (secondsSinceLastMessage > 5F) {
            return;
        }

        float secondsFirstToLast = (newestMessageTimestamp - oldestOfTheBunchTimestamp) / 1000F;

        if (secondsFirstToLast <= SPAM_SECONDS_THRESHOLD) {
            int cooldownDuration;

            // A timestamp equal to or later than the local clock gives the full ten seconds.
            // Otherwise the passed time is taken off, so a last message sent 2.5 seconds ago gives
            // (int)(10 - 2.5) = 7 seconds; because that time is at most five seconds here, the
            // result is between 5 and 10.
            if (timeSinceLastMessage <= 0) {
                cooldownDuration = SPAM_COOLDOWN_SECONDS;
            } else {
                cooldownDuration = (int) (SPAM_COOLDOWN_SECONDS - secondsSinceLastMessage);
            }

            initSpamCooldown(chatRoomType, cooldownDuration);
        } else {
            roomCooldowns.get(chatRoomType).remove(CooldownState.SPAM);
            cancelSpamResetTask(chatRoomType);
        }
    }

    private void cancelSpamResetTask(ChatRoomType chatRoomType) {
        Timer.Task task = roomSpamResetTasks.get(chatRoomType);
        if (task == null) return;

        task.cancel();
    }

    /**
     * Adds SPAM and then cancels any pending reset before scheduling again, so only the latest
     * duration decides when SPAM ends.
     */
    private void initSpamCooldown(ChatRoomType roomType, int duration) {
        roomCooldowns.get(roomType).add(CooldownState.SPAM);

        cancelSpamResetTask(roomType);

        if (!roomSpamResetTasks.containsKey(roomType)) {
            roomSpamResetTasks.put(roomType, new Timer.Task() {
                @Override
                public void run() {
                    roomCooldowns.get(roomType).remove(CooldownState.SPAM);
                }
            });
        }

        // Timer.schedule takes the delay in seconds; when it runs, the task removes SPAM from the
        // room's set.
        Timer.schedule(roomSpamResetTasks.get(roomType), duration);

        logger.warn("started cooldown remove task");
    }

    private enum CooldownState {
        ALONE_SPAM,
        SPAM
    }
}
