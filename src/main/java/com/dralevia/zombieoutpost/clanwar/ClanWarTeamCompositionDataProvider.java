/*
 * Builds and edits the data behind a clan-war team composition dialog: ten wave loadouts, each
 * with up to five member slots. populateDialogData turns a server wave payload into slot data. The
 * two auto-assign methods fill unlocked loadouts with own-clan members, highest power first.
 * assignMemberToLoadout and removeMemberFromLoadouts move single members, and buildRequestModel
 * turns the loadouts back into a request model. Slot and loadout objects come from
 * Pooling.DATA_POOL. The instance reuses scratch state (power buffers, the candidate list, the
 * wave flags) on every call, so calls on one instance must not overlap.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.ClanTeamCompositionLoadoutContainer;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.ClanTeamCompositionLoadoutDialog;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.ClanTeamCompositionLoadoutDisplayWidget;

import java.util.Comparator;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanWarTeamCompositionDataProvider {

    private static final Logger log = LoggerFactory.getLogger(ClanWarTeamCompositionDataProvider.class);

    /**
     * Power string used for members whose power is null or blank, so they sort and display as zero
     * power.
     */
    private static final String DEFAULT_POWER = "0";

    /**
     * Both buffers are shared by every comparison in comparePowerDescending instead of being made
     * anew for each compare.
     */
    private final BigNumber leftPowerBuffer = BigNumber.make();
    private final BigNumber rightPowerBuffer = BigNumber.make();
    /**
     * Scratch list of candidate members, cleared at the start of each auto-assign call and then
     * sorted with autoAssignMemberComparator.
     */
    private final Array<ClanMemberData> autoAssignMembers = new Array<>();
    /**
     * One flag per wave index 0..9, used by populateDialogData to skip a wave index seen earlier
     * in the same payload.
     */
    private final boolean[] usedWaveIndexes = new boolean[10];
    /**
     * Sorts by power descending, then by user id ascending so that ties have a fixed order; e.g.
     * two members at power "500" with ids "b" and "a" sort as "a", then "b".
     */
    private final Comparator<ClanMemberData> autoAssignMemberComparator = new Comparator<ClanMemberData>() {
        @Override
        public int compare(ClanMemberData left, ClanMemberData right) {
            int powerComparison = comparePowerDescending(left, right);
            if (powerComparison != 0) {
                return powerComparison;
            }
            return left.getUserId().compareTo(right.getUserId());
        }
    };

    /**
     * Even a null or malformed payload leaves the target with ten empty loadouts, because seeding
     * happens before any check, and waves missing from the payload stay empty.
     */
    public void populateDialogData(ClanTeamCompositionLoadoutDialog.Data targetData, JsonValue waveCompositionJson) {
        targetData.reset();
        seedEmptyLoadouts(targetData);

        if (waveCompositionJson == null) {
            return;
        }

        JsonValue wavesJson = waveCompositionJson.get("waves");
        if (wavesJson == null || !wavesJson.isArray()) {
            log.warn("Unable to populate team composition dialog because waves payload was missing or not an array");
            return;
        }

        // The map is built once per call, so each player id is found without scanning the member
        // list. Ids that are not in the own clan still get a slot, holding only the user id.
        ObjectMap<String, ClanMemberData> ownClanMembersByUserId = buildOwnClanMembersByUserId();
        // The flags must be cleared before the loop, or flags left over from the previous call
        // would skip valid waves.
        clearUsedWaveIndexes();

        for (JsonValue waveJson : wavesJson) {
            if (waveJson == null) {
                continue;
            }

            // A missing waveIndex becomes -1, which fails the range check below.
            int waveIndex = waveJson.getInt("waveIndex", -1);
            if (!isValidWaveIndex(waveIndex)) {
                log.warn("Skipping team composition wave with invalid index {}", waveIndex);
                continue;
            }
            // The first wave with a given index wins; e.g. two entries with waveIndex 3 fill
            // loadout 3 from the first, and the second is logged and skipped.
            if (usedWaveIndexes[waveIndex]) {
                log.warn("Skipping duplicate team composition wave with index {}", waveIndex);
                continue;
            }
            usedWaveIndexes[waveIndex] = true;

            JsonValue playerIdsJson = waveJson.get("playerIds");
            if (playerIdsJson == null || !playerIdsJson.isArray()) {
                log.warn("Skipping team composition wave {} because playerIds was missing or not an array", waveIndex);
                continue;
            }

            // get(waveIndex) stays in range because waveIndex was checked to be 0..9 and
            // seedEmptyLoadouts added ten loadouts above.
            ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData = targetData.getLoadouts().get(waveIndex);
            int slotIndex = 0;
            // slotIndex advances only for non-blank ids, so gaps close up: ["a", "", "b"] fills
            // slots 0 and 1, and ids past the fifth filled slot are dropped.
            for (JsonValue playerIdJson : playerIdsJson) {
                if (slotIndex >= 5) {
                    break;
                }

                String userId = playerIdJson == null ? null : playerIdJson.asString();
                if (userId == null || userId.trim().isEmpty()) {
                    continue;
                }

                String trimmedUserId = userId.trim();
                loadoutData.setSlot(slotIndex, makeSlotData(trimmedUserId, ownClanMembersByUserId.get(trimmedUserId)));
                slotIndex++;
            }
        }
    }

    /**
     * Clears every unlocked loadout, then fills the unlocked loadouts in index order, five slots
     * each, with members not held by a locked loadout, strongest first. With no own clan it
     * returns before changing anything. For example, with 12 candidates and loadout 0 locked,
     * loadout 1 gets candidates 1-5, loadout 2 gets 6-10, loadout 3 gets 11-12, and later loadouts
     * stay empty.
     */
    public void autoAssignDialogData(ClanTeamCompositionLoadoutDialog.Data dialogData) {
        if (dialogData == null) {
            return;
        }

        ClansManager clansManager = ClansManager.get();
        ClanData ownClanData = clansManager == null ? null : clansManager.getOwnClanData();

        if (ownClanData == null) {
            return;
        }

        Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts = dialogData.getLoadouts();
        // An empty dialog is given the ten standard loadouts so there is something to fill.
        if (loadouts.size == 0) {
            seedEmptyLoadouts(dialogData);
        }

        for (int loadoutIndex = 0; loadoutIndex < loadouts.size; loadoutIndex++) {
            ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData = loadouts.get(loadoutIndex);
            if (loadoutData == null || loadoutData.isLocked()) {
                continue;
            }

            // Clearing unlocked loadouts first puts their current members back in the candidate
            // pool, while locked loadouts keep their slots untouched.
            clearLoadoutSlots(loadoutData);
        }

        autoAssignMembers.clear();
        for (int i = 0; i < ownClanData.getMembers().size; i++) {
            ClanMemberData memberData = ownClanData.getMembers().get(i);
            if (memberData == null || memberData.getUserId() == null || memberData.getUserId().trim().isEmpty()) {
                continue;
            }

            String userId = memberData.getUserId().trim();
            // Members already placed in a locked loadout are left out so that no one appears in
            // two waves.
            if (isAssignedToLockedLoadout(loadouts, userId)) {
                continue;
            }
            autoAssignMembers.add(memberData);
        }
        autoAssignMembers.sort(autoAssignMemberComparator);

        int assignedCount = 0;
        for (int loadoutIndex = 0; loadoutIndex < loadouts.size; loadoutIndex++) {
            if (assignedCount >= autoAssignMembers.size) {
                break;
            }

            ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData = loadouts.get(loadoutIndex);
            if (loadoutData == null || loadoutData.isLocked()) {
                continue;
            }

            for (int slotIndex = 0; slotIndex < 5; slotIndex++) {
                if (assignedCount >= autoAssignMembers.size) {
                    break;
                }

                ClanMemberData memberData = autoAssignMembers.get(assignedCount);
                loadoutData.setSlot(slotIndex, makeSlotData(memberData.getUserId(), memberData));
                assignedCount++;
            }
        }
    }

    /**
     * Refills only the chosen unlocked loadout, with up to five of the strongest members who are
     * not in any loadout. The target is cleared first, so its own previous members count as free
     * again and can be chosen back. Nothing changes for a bad index, a locked target or a missing
     * own clan.
     */
    public void autoAssignLoadout(ClanTeamCompositionLoadoutDialog.Data dialogData, int loadoutIndex) {
        if (dialogData == null) {
            return;
        }

        Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts = dialogData.getLoadouts();
        if (loadoutIndex < 0 || loadoutIndex >= loadouts.size) {
            return;
        }

        ClanTeamCompositionLoadoutDisplayWidget.Data targetLoadout = loadouts.get(loadoutIndex);
        if (targetLoadout == null || targetLoadout.isLocked()) {
            return;
        }

        ClansManager clansManager = ClansManager.get();
        ClanData ownClanData = clansManager == null ? null : clansManager.getOwnClanData();

        if (ownClanData == null) {
            return;
        }

        clearLoadoutSlots(targetLoadout);

        autoAssignMembers.clear();
        for (int i = 0; i < ownClanData.getMembers().size; i++) {
            ClanMemberData memberData = ownClanData.getMembers().get(i);
            if (memberData == null || memberData.getUserId() == null || memberData.getUserId().trim().isEmpty()) {
                continue;
            }

            String userId = memberData.getUserId().trim();
            if (isAssignedToAnyLoadout(loadouts, userId)) {
                continue;
            }

            autoAssignMembers.add(memberData);
        }
        autoAssignMembers.sort(autoAssignMemberComparator);

        int assignedCount = 0;
        // Capped at five slots; e.g. with 3 candidates, slots 0-2 are filled and slots 3-4 stay
        // null.
        int maxAssigned = Math.min(autoAssignMembers.size, 5);
        while (assignedCount < maxAssigned) {
            ClanMemberData memberData = autoAssignMembers.get(assignedCount);
            targetLoadout.setSlot(assignedCount, makeSlotData(memberData.getUserId(), memberData));
            assignedCount++;
        }
    }

    /**
     * Returns false and changes nothing for blank input, a bad index or a target with no empty
     * slot. Otherwise it removes the user from every loadout and places them in the first empty
     * slot of the target. Because the empty slot is found before removal, a full loadout that
     * already holds the user also returns false.
     */
    public boolean assignMemberToLoadout(ClanTeamCompositionLoadoutDialog.Data dialogData, int loadoutIndex, String userId) {
        if (dialogData == null || userId == null || userId.trim().isEmpty() || loadoutIndex < 0 || loadoutIndex >= dialogData.getLoadouts().size) {
            return false;
        }

        String normalizedUserId = userId.trim();
        ClanTeamCompositionLoadoutDisplayWidget.Data targetLoadout = dialogData.getLoadouts().get(loadoutIndex);

        int emptySlotIndex = findEmptySlot(targetLoadout);
        if (emptySlotIndex < 0) {
            return false;
        }

        // Removal happens only after an empty slot is known to exist, so a failed assignment
        // leaves the member where they were.
        removeSlotForUser(dialogData.getLoadouts(), normalizedUserId);
        ClansManager clansManager = ClansManager.get();
        ClanData ownClanData = clansManager == null ? null : clansManager.getOwnClanData();
        // With no own clan, or a user who is not a member, the slot holds only the user id, with
        // no avatar, frame or power.
        targetLoadout.setSlot(emptySlotIndex, makeSlotData(normalizedUserId, findMemberByUserId(ownClanData, normalizedUserId)));
        return true;
    }

    /**
     * Returns true when at least one slot held the trimmed user id.
     */
    public boolean removeMemberFromLoadouts(ClanTeamCompositionLoadoutDialog.Data dialogData, String userId) {
        if (dialogData == null || userId == null || userId.trim().isEmpty()) {
            return false;
        }

        return removeSlotForUser(dialogData.getLoadouts(), userId.trim());
    }

    /**
     * Each slot object is returned to DATA_POOL before its position is set to null, so cleared
     * slots go back to the pool.
     */
    private void clearLoadoutSlots(ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData) {
        if (loadoutData == null) {
            return;
        }

        Array<ClanTeamCompositionLoadoutContainer.Data> slots = loadoutData.getSlots();
        for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
            ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(slotIndex);
            if (slotData != null) {
                Pooling.DATA_POOL.free(slotData);
            }
            loadoutData.setSlot(slotIndex, null);
        }
    }

    /**
     * Uses an exact equals check, so callers pass an id that is already trimmed.
     */
    private boolean isAssignedToAnyLoadout(Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts, String userId) {
        for (int loadoutIndex = 0; loadoutIndex < loadouts.size; loadoutIndex++) {
            ClanTeamCompositionLoadoutDisplayWidget.Data loadout = loadouts.get(loadoutIndex);
            if (loadout == null) {
                continue;
            }
            Array<ClanTeamCompositionLoadoutContainer.Data> slots = loadout.getSlots();
            for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
                ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(slotIndex);
                if (slotData != null && userId.equals(slotData.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same search as isAssignedToAnyLoadout, but it only looks at locked loadouts.
     */
    private boolean isAssignedToLockedLoadout(Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts, String userId) {
        for (int loadoutIndex = 0; loadoutIndex < loadouts.size; loadoutIndex++) {
            ClanTeamCompositionLoadoutDisplayWidget.Data loadout = loadouts.get(loadoutIndex);
            if (loadout == null) {
                continue;
            }
            if (!loadout.isLocked()) {
                continue;
            }
            Array<ClanTeamCompositionLoadoutContainer.Data> slots = loadout.getSlots();
            for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
                ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(slotIndex);
                if (slotData != null && userId.equals(slotData.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first index in 0..4 that lies past the end of the slot array, is null, or has a
     * null or empty user id, and returns -1 when all five are filled; e.g. a slot array of two
     * filled entries gives 2.
     */
    private int findEmptySlot(ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData) {
        Array<ClanTeamCompositionLoadoutContainer.Data> slots = loadoutData.getSlots();
        for (int slotIndex = 0; slotIndex < 5; slotIndex++) {
            if (slotIndex >= slots.size) {
                return slotIndex;
            }

            ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(slotIndex);
            if (slotData == null || slotData.getUserId() == null || slotData.getUserId().isEmpty()) {
                return slotIndex;
            }
        }
        return -1;
    }

    /**
     * Nulls every slot with this id in every loadout, not just the first one found, and reports
     * whether any matched.
     */
    private boolean removeSlotForUser(Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts, String userId) {
        boolean removed = false;
        for (int loadoutIndex = 0; loadoutIndex < loadouts.size; loadoutIndex++) {
            ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData = loadouts.get(loadoutIndex);
            if (loadoutData == null) {
                continue;
            }

            Array<ClanTeamCompositionLoadoutContainer.Data> slots = loadoutData.getSlots();
            for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
                ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(slotIndex);
                if (slotData == null) {
                    continue;
                }
                if (userId.equals(slotData.getUserId())) {
                    loadoutData.setSlot(slotIndex, null);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Linear scan that compares each member's trimmed id with userId; the first match wins, and it
     * returns null when there is no clan.
     */
    private ClanMemberData findMemberByUserId(ClanData ownClanData, String userId) {
        if (ownClanData == null) {
            return null;
        }

        Array<ClanMemberData> members = ownClanData.getMembers();
        for (int i = 0; i < members.size; i++) {
            ClanMemberData memberData = members.get(i);
            if (memberData == null || memberData.getUserId() == null) {
                continue;
            }
            if (userId.equals(memberData.getUserId().trim())) {
                return memberData;
            }
        }
        return null;
    }

    /**
     * Adds one Wave per loadout in index order, including null and empty loadouts, so the request
     * lists every wave index. Blank slot ids are skipped and the rest are trimmed. The model comes
     * from DATA_POOL, and the caller takes ownership. dialogData must not be null.
     */
    public ClanWarTeamCompositionRequestModel buildRequestModel(ClanTeamCompositionLoadoutDialog.Data dialogData) {
        ClanWarTeamCompositionRequestModel requestModel = Pooling.DATA_POOL.obtain(ClanWarTeamCompositionRequestModel.class);

        Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts = dialogData.getLoadouts();
        for (int waveIndex = 0; waveIndex < loadouts.size; waveIndex++) {
            ClanWarTeamCompositionRequestModel.Wave waveModel = requestModel.addWave(waveIndex);
            ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData = loadouts.get(waveIndex);
            if (loadoutData == null) {
                continue;
            }

            Array<ClanTeamCompositionLoadoutContainer.Data> slots = loadoutData.getSlots();
            for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
                ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(slotIndex);
                if (slotData == null || slotData.getUserId() == null || slotData.getUserId().trim().isEmpty()) {
                    continue;
                }
                waveModel.addPlayerId(slotData.getUserId().trim());
            }
        }

        return requestModel;
    }

    /**
     * Appends ten loadouts from the pool and does not clear existing ones, so callers reset or
     * check for an empty array first. It is package-private so that ClanWarTeamCompositionSystem
     * can seed a dialog when there is no war.
     */
    void seedEmptyLoadouts(ClanTeamCompositionLoadoutDialog.Data dialogData) {
        Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts = dialogData.getLoadouts();
        for (int i = 0; i < 10; i++) {
            loadouts.add(Pooling.DATA_POOL.obtain(ClanTeamCompositionLoadoutDisplayWidget.Data.class));
        }
    }

    /**
     * Keys are trimmed user ids; if a later member has the same id, it overwrites the earlier one.
     * Returns an empty map when there is no own clan.
     */
    private ObjectMap<String, ClanMemberData> buildOwnClanMembersByUserId() {
        ObjectMap<String, ClanMemberData> membersByUserId = new ObjectMap<>();
        ClansManager clansManager = ClansManager.get();
        ClanData ownClanData = clansManager == null ? null : clansManager.getOwnClanData();
        if (ownClanData == null) {
            return membersByUserId;
        }

        Array<ClanMemberData> members = ownClanData.getMembers();
        for (int i = 0; i < members.size; i++) {
            ClanMemberData memberData = members.get(i);
            if (memberData == null || memberData.getUserId() == null || memberData.getUserId().trim().isEmpty()) {
                continue;
            }
            membersByUserId.put(memberData.getUserId().trim(), memberData);
        }
        return membersByUserId;
    }

    /**
     * With no member data the slot carries only the user id; otherwise the avatar, frame and
     * normalized power are copied in.
     */
    private ClanTeamCompositionLoadoutContainer.Data makeSlotData(String userId, ClanMemberData memberData) {
        ClanTeamCompositionLoadoutContainer.Data slotData = Pooling.DATA_POOL.obtain(ClanTeamCompositionLoadoutContainer.Data.class);
        slotData.setUserId(userId);

        if (memberData == null) {
            return slotData;
        }

        slotData.setAvatarName(memberData.getAvatarName());
        slotData.setFrameName(memberData.getFrameName());
        slotData.setPower(getComparablePower(memberData));
        return slotData;
    }

    /**
     * Compares right against left to get descending order: for left "100" and right "250" the
     * result is positive, so left sorts after right.
     */
    private int comparePowerDescending(ClanMemberData left, ClanMemberData right) {
        leftPowerBuffer.set(getComparablePower(left));
        rightPowerBuffer.set(getComparablePower(right));
        return rightPowerBuffer.compareTo(leftPowerBuffer);
    }

    /**
     * Null or blank power becomes DEFAULT_POWER; any other value is trimmed before it is parsed
     * into a buffer or shown in a slot.
     */
    private String getComparablePower(ClanMemberData memberData) {
        if (memberData == null || memberData.getPower() == null || memberData.getPower().trim().isEmpty()) {
            return DEFAULT_POWER;
        }
        return memberData.getPower().trim();
    }

    private void clearUsedWaveIndexes() {
        for (int i = 0; i < usedWaveIndexes.length; i++) {
            usedWaveIndexes[i] = false;
        }
    }

    /**
     * The bound 10 matches the length of usedWaveIndexes and the number of loadouts
     * seedEmptyLoadouts adds.
     */
    private boolean isValidWaveIndex(int waveIndex) {
        return waveIndex >= 0 && waveIndex < 10;
    }
}
