/*
 * Finds an @-mention being typed just before the caret, collects matching users and writes the
 * chosen name back into the text. resolveActiveToken produces a MentionToken, findSuggestions uses
 * it to fill a caller-supplied list, and applyMentionSelection takes the same token plus one
 * returned MentionCandidate. Candidates come first from the room's messages and then, for clan
 * rooms only, from the player's own clan roster. They are ranked by match quality, online status,
 * match position and recency, and cut to MAX_SUGGESTIONS. The seen-id set and ranking list are
 * instance fields reused and cleared on every findSuggestions call, so one instance serves one
 * search at a time.
 */
package com.dralevia.zombieoutpost.ui.communication.chat;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.OnlineStatusManager;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.ChatMessageInfo;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;

import java.util.Comparator;
import java.util.Locale;

public class ChatMentionUtils {

    /**
     * Upper bound on how many candidates findSuggestions copies into the output list.
     */
    public static final int MAX_SUGGESTIONS = 5;
    private static final char MENTION_PREFIX = '@';
    /**
     * Sentinel rank and offset for a name that does not match the query; such names are dropped
     * before sorting.
     */
    private static final int NO_MATCH = Integer.MAX_VALUE;

    /**
     * De-duplicates users across both candidate sources within one search. Message senders are
     * added first, so a user who has posted keeps that entry rather than the clan-roster one.
     */
    private final ObjectSet<String> seenUserIds = new ObjectSet<>();
    private final Array<MentionCandidate> rankedCandidates = new Array<>();
    /**
     * Orders candidates by rank ascending (0 prefix, 1 substring, 2 subsequence), then online
     * before offline, then earlier match offset, then newer timestamp first. For example, two
     * offline substring matches at offsets 4 and 2 put the offset-2 one first. Clan-only entries
     * carry timestamp 0, so they fall behind message senders that tie on every other key.
     */
    private final Comparator<MentionCandidate> candidateComparator = new Comparator<MentionCandidate>() {
        @Override
        public int compare(MentionCandidate left, MentionCandidate right) {
            if (left.matchRank != right.matchRank) {
                return Integer.compare(left.matchRank, right.matchRank);
            }
            if (left.online != right.online) {
                return left.online ? -1 : 1;
            }
            if (left.matchOffset != right.matchOffset) {
                return Integer.compare(left.matchOffset, right.matchOffset);
            }
            return Long.compare(right.lastMessageTimestamp, left.lastMessageTimestamp);
        }
    };

    public MentionToken resolveActiveToken(String text, int caretPosition) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        // Clamps an out-of-range caret into the text so charAt and substring cannot throw.
        int safeCaretPosition = Math.max(0, Math.min(caretPosition, text.length()));
        if (safeCaretPosition == 0) {
            return null;
        }

        int tokenStart = safeCaretPosition;
        while (tokenStart > 0 && !Character.isWhitespace(text.charAt(tokenStart - 1))) {
            tokenStart--;
        }

        // tokenStart equal to the caret means the character just before the caret is whitespace,
        // so no word is being typed.
        if (tokenStart >= safeCaretPosition || text.charAt(tokenStart) != MENTION_PREFIX) {
            return null;
        }

        if (tokenStart > 0 && !Character.isWhitespace(text.charAt(tokenStart - 1))) {
            return null;
        }

        // Only characters before the caret are checked. Text after the caret is not part of the
        // token even when it continues the word.
        for (int i = tokenStart + 1; i < safeCaretPosition; i++) {
            if (!isMentionQueryCharacter(text.charAt(i))) {
                return null;
            }
        }

        // The query excludes the '@'. It is empty when the caret sits right after the '@', and an
        // empty query matches every user.
        return new MentionToken(tokenStart, safeCaretPosition, text.substring(tokenStart + 1, safeCaretPosition));
    }

    /**
     * The output list is cleared before the null checks, so a null manager, room type or token
     * leaves it empty rather than holding stale results.
     */
    public void findSuggestions(ChatManager chatManager, ChatRoomType roomType, MentionToken token, Array<MentionCandidate> out) {
        if (out == null) {
            return;
        }

        out.clear();
        rankedCandidates.clear();
        seenUserIds.clear();

        if (chatManager == null || roomType == null || token == null) {
            return;
        }

        String normalizedQuery = normalize(token.getQuery());
        String currentPlayerUserId = getCurrentPlayerUserId();
        String currentPlayerUserName = normalize(getCurrentPlayerUserName(chatManager));

        // Message senders must be gathered before clan members so that the shared seen-id set
        // keeps the entry that carries a real message timestamp.
        addRoomMessageCandidates(chatManager, roomType, normalizedQuery, currentPlayerUserId, currentPlayerUserName);
        if (roomType == ChatRoomType.CLAN) {
            addClanMemberCandidates(chatManager, normalizedQuery, currentPlayerUserId, currentPlayerUserName);
        }

        rankedCandidates.sort(candidateComparator);
        int count = Math.min(MAX_SUGGESTIONS, rankedCandidates.size);
        for (int i = 0; i < count; i++) {
            out.add(rankedCandidates.get(i));
        }
    }

    /**
     * Replaces the token span with '@' plus the candidate's name and places the cursor after it. A
     * space is appended only when the following text does not already start with whitespace.
     * Otherwise the cursor is moved past that existing whitespace character.
     */
    public AppliedMention applyMentionSelection(String text, MentionToken token, MentionCandidate candidate) {
        if (text == null || token == null || candidate == null) {
            return null;
        }

        // Both indices are clamped to the current text and end is kept at or after start. A token
        // that no longer fits the text therefore cannot make substring throw.
        int replaceStart = Math.min(token.getStartIndex(), text.length());
        replaceStart = Math.max(0, replaceStart);
        int replaceEnd = Math.min(token.getEndIndex(), text.length());
        replaceEnd = Math.max(replaceStart, replaceEnd);

        String prefix = text.substring(0, replaceStart);
        String suffix = text.substring(replaceEnd);
        // Worked example, "hi @bo there" with token 3 to 6 and name "Bob": the suffix " there"
        // starts with whitespace, so the new text is "hi @Bob there" and the cursor is 3+4+1=8.
        // For "hi @bo", the inserted text is "@Bob " and the cursor is 3+5=8.
        boolean hasTrailingWhitespace = !suffix.isEmpty() && Character.isWhitespace(suffix.charAt(0));
        String insertedMention = MENTION_PREFIX + candidate.getUserName() + (hasTrailingWhitespace ? "" : " ");
        String newText = prefix + insertedMention + suffix;

        int newCursorPosition = prefix.length() + insertedMention.length();
        if (hasTrailingWhitespace) {
            newCursorPosition++;
        }

        return new AppliedMention(newText, newCursorPosition);
    }

    /**
     * Scans the room's messages from the last index down to the first. Because the first sighting
     * of a user wins, each user's timestamp comes from the message at the highest index.
     */
    private void addRoomMessageCandidates(ChatManager chatManager, ChatRoomType roomType, String normalizedQuery, String currentPlayerUserId, String currentPlayerUserName) {
        Array<ChatMessageInfo> roomMessages = chatManager.getMessagesForType(roomType);
        if (roomMessages == null || roomMessages.isEmpty()) {
            return;
        }

        OnlineStatusManager onlineStatusManager = chatManager.getOnlineStatus();
        for (int i = roomMessages.size - 1; i >= 0; i--) {
            ChatMessageInfo chatMessageInfo = roomMessages.get(i);
            if (chatMessageInfo == null || chatMessageInfo.getMessageData() == null) {
                continue;
            }

            ChatClient.MessageData messageData = chatMessageInfo.getMessageData();
            if (messageData.getSender() == null) {
                continue;
            }

            String userId = messageData.getSender().getUid();
            if (userId == null || userId.isEmpty() || seenUserIds.contains(userId)) {
                continue;
            }

            // The display name comes from the manager's user cache, not the message, so senders
            // without a cached user model are skipped.
            ChatManager.UserCacheInfo userCacheInfo = chatManager.getUserCacheInfo(userId);
            if (userCacheInfo == null || userCacheInfo.getUserInfoModel() == null) {
                continue;
            }

            String userName = userCacheInfo.getUserInfoModel().getUserName();
            if (userName == null || userName.isEmpty() || shouldSkipCurrentPlayerCandidate(userId, userName, currentPlayerUserId, currentPlayerUserName)) {
                continue;
            }

            MatchInfo matchInfo = resolveMatchInfo(userName, normalizedQuery);
            if (!matchInfo.matches()) {
                continue;
            }

            // The id is marked seen only after a successful match. A non-matching user is
            // re-checked on later messages, with the same result since the cached name is the
            // same.
            seenUserIds.add(userId);
            rankedCandidates.add(new MentionCandidate(
                userId,
                userName,
                matchInfo.rank,
                matchInfo.offset,
                onlineStatusManager != null && onlineStatusManager.isOnline(userId),
                messageData.getTimestamp()
            ));
        }
    }

    /**
     * Adds members of the player's own clan who were not already found among message senders. They
     * get timestamp 0 because no message is tied to them.
     */
    private void addClanMemberCandidates(ChatManager chatManager, String normalizedQuery, String currentPlayerUserId, String currentPlayerUserName) {
        ClansManager clansManager = ClansManager.get();
        if (clansManager == null) {
            return;
        }

        ClanData clanData = clansManager.getOwnClanData();
        if (clanData == null || clanData.getMembers().isEmpty()) {
            return;
        }

        OnlineStatusManager onlineStatusManager = chatManager.getOnlineStatus();
        for (ClanMemberData clanMemberData : clanData.getMembers()) {
            if (clanMemberData == null) {
                continue;
            }

            String userId = clanMemberData.getUserId();
            String userName = clanMemberData.getName();
            if (userId == null || userId.isEmpty() || userName == null || userName.isEmpty()) {
                continue;
            }

            if (seenUserIds.contains(userId) || shouldSkipCurrentPlayerCandidate(userId, userName, currentPlayerUserId, currentPlayerUserName)) {
                continue;
            }

            MatchInfo matchInfo = resolveMatchInfo(userName, normalizedQuery);
            if (!matchInfo.matches()) {
                continue;
            }

            seenUserIds.add(userId);
            rankedCandidates.add(new MentionCandidate(
                userId,
                userName,
                matchInfo.rank,
                matchInfo.offset,
                onlineStatusManager != null && onlineStatusManager.isOnline(userId),
                0L
            ));
        }
    }

    /**
     * When the current player's id is known, only an exact id match is skipped. Otherwise it falls
     * back to a case-insensitive name comparison. The caller passes the player name already
     * normalized.
     */
    private boolean shouldSkipCurrentPlayerCandidate(String userId, String userName, String currentPlayerUserId, String currentPlayerUserName) {
        if (currentPlayerUserId != null && !currentPlayerUserId.isEmpty()) {
            return currentPlayerUserId.equals(userId);
        }

        return currentPlayerUserName != null && !currentPlayerUserName.isEmpty()
            && currentPlayerUserName.equals(normalize(userName));
    }

    /**
     * Compares lower-cased forms and returns rank 0 for a prefix match, 1 with the found index for
     * a substring, and 2 for a subsequence. For "Bob": query "bo" gives (0,0), "ob" gives (1,1),
     * "bb" gives (2,0) and "x" gives no match. An empty query gives (0,0) for every name.
     */
    private MatchInfo resolveMatchInfo(String userName, String normalizedQuery) {
        if (normalizedQuery.isEmpty()) {
            return new MatchInfo(0, 0);
        }

        String normalizedUserName = normalize(userName);
        if (normalizedUserName.startsWith(normalizedQuery)) {
            return new MatchInfo(0, 0);
        }

        int indexOf = normalizedUserName.indexOf(normalizedQuery);
        if (indexOf >= 0) {
            return new MatchInfo(1, indexOf);
        }

        if (isSubsequence(normalizedUserName, normalizedQuery)) {
            return new MatchInfo(2, 0);
        }

        return new MatchInfo(NO_MATCH, NO_MATCH);
    }

    /**
     * A greedy left-to-right scan advances through the query each time a source character equals
     * the next query character. It succeeds once all query characters are consumed in order.
     */
    private boolean isSubsequence(String source, String query) {
        if (query.isEmpty()) {
            return true;
        }

        int queryIndex = 0;
        for (int i = 0; i < source.length() && queryIndex < query.length(); i++) {
            if (source.charAt(i) == query.charAt(queryIndex)) {
                queryIndex++;
            }
        }

        return queryIndex == query.length();
    }

    /**
     * Letters, digits, '_', '-' and '.' may follow the '@'. Any other character before the caret
     * cancels the token.
     */
    private boolean isMentionQueryCharacter(char value) {
        return Character.isLetterOrDigit(value) || value == '_' || value == '-' || value == '.';
    }

    /**
     * Lower-cases with Locale.ROOT so matching does not depend on the device locale. Null becomes
     * "" so callers can compare without null checks.
     */
    private String normalize(String value) {
        if (value == null) {
            return "";
        }
        return value.toLowerCase(Locale.ROOT);
    }

    /**
     * Reads the current game account id from SaveData, or returns null when either the save data
     * or the account is absent.
     */
    private String getCurrentPlayerUserId() {
        SaveData saveData = API.get(SaveData.class);
        if (saveData != null && saveData.getCurrentGameAccount() != null) {
            return saveData.getCurrentGameAccount().getGameAccountId();
        }

        return null;
    }

    /**
     * Prefers the non-empty user name from the chat manager's player model and falls back to the
     * saved username. It returns null when neither source is available.
     */
    private String getCurrentPlayerUserName(ChatManager chatManager) {
        if (chatManager != null && chatManager.getPlayerInfoModel() != null) {
            String menuUserName = chatManager.getPlayerInfoModel().getUserName();
            if (menuUserName != null && !menuUserName.isEmpty()) {
                return menuUserName;
            }
        }

        SaveData saveData = API.get(SaveData.class);
        if (saveData != null && saveData.get() != null) {
            return saveData.get().getUsername();
        }

        return null;
    }

    /**
     * A span of the input text: startIndex is the '@' position, endIndex is the caret (exclusive),
     * and query is the text between them, never null.
     */
    public static class MentionToken {
        private final int startIndex;
        private final int endIndex;
        private final String query;

        private MentionToken(int startIndex, int endIndex, String query) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.query = query == null ? "" : query;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public String getQuery() {
            return query;
        }
    }

    /**
     * One immutable suggestion, built only inside this class. The rank, offset, online flag and
     * timestamp are the sort keys used by the comparator.
     */
    public static class MentionCandidate {
        private final String userId;
        private final String userName;
        private final int matchRank;
        private final int matchOffset;
        private final boolean online;
        private final long lastMessageTimestamp;

        private MentionCandidate(String userId, String userName, int matchRank, int matchOffset, boolean online, long lastMessageTimestamp) {
            this.userId = userId;
            this.userName = userName;
            this.matchRank = matchRank;
            this.matchOffset = matchOffset;
            this.online = online;
            this.lastMessageTimestamp = lastMessageTimestamp;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public int getMatchRank() {
            return matchRank;
        }

        public int getMatchOffset() {
            return matchOffset;
        }

        public boolean isOnline() {
            return online;
        }

        public long getLastMessageTimestamp() {
            return lastMessageTimestamp;
        }
    }

    /**
     * Result of applying a selection: the rewritten text and the cursor index to set in it.
     */
    public static class AppliedMention {
        private final String text;
        private final int cursorPosition;

        private AppliedMention(String text, int cursorPosition) {
            this.text = text;
            this.cursorPosition = cursorPosition;
        }

        public String getText() {
            return text;
        }

        public int getCursorPosition() {
            return cursorPosition;
        }
    }

    /**
     * Match quality for one name. A rank of NO_MATCH marks a rejected name.
     */
    private static class MatchInfo {
        private final int rank;
        private final int offset;

        private MatchInfo(int rank, int offset) {
            this.rank = rank;
            this.offset = offset;
        }

        private boolean matches() {
            return rank != NO_MATCH;
        }
    }
}
