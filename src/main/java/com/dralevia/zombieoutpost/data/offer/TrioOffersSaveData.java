/*
 * Tracks the state of three purchasable offers for each placement string, and each purchase
 * unlocks up to three daily claims. Public methods first check the placement and offer index, then
 * reach a TrioSingleOfferRuntimeData. Read-only queries use getSingleOfferRuntimeData, which
 * returns a neutral result for unknown placements, and registerPurchase uses
 * getOrCreateSingleOfferRuntimeData. A purchase unlocks day 1, and onDailyReset must run at each
 * day boundary to clear the once-per-day claim flag and unlock one more day. State is saved
 * through libGDX Json with short keys, and read clamps loaded values back into range.
 */
package com.dralevia.zombieoutpost.data.offer;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

public class TrioOffersSaveData implements Json.Serializable {
    /**
     * Offers per placement; ensureSize keeps each singleOffers array at exactly this length.
     */
    private static final int TRIO_OFFER_COUNT = 3;
    /**
     * Claimable days per purchase; it also sets how many bits of claimedMask are kept, which is
     * why read masks with 0b111.
     */
    private static final int TRIO_DAY_COUNT = 3;

    /**
     * Entries are added only by registerPurchase and by read.
     */
    private final ObjectMap<String, TrioOfferRuntimeData> trioOffersMap = new ObjectMap<>();

    public boolean canPurchase(String placement, int offerIndex) {
        if (placement == null || placement.trim().isEmpty()) {
            return false;
        }
        if (!isValidOfferIndex(offerIndex)) {
            return false;
        }
        TrioOfferRuntimeData offerRuntimeData = trioOffersMap.get(placement);
        // A placement with no entry has never been bought, so any valid index is still
        // purchasable.
        if (offerRuntimeData == null) {
            return true;
        }

        // ensureSize guarantees that indices 0 to 2 exist, even if the loaded array was short.
        offerRuntimeData.ensureSize();
        TrioSingleOfferRuntimeData singleOfferRuntimeData = offerRuntimeData.singleOffers.get(offerIndex);
        return !singleOfferRuntimeData.purchased;
    }

    /**
     * Buying again overwrites earlier progress: day 1 is unlocked, and claims and the scheduled id
     * are cleared.
     */
    public void registerPurchase(String placement, int offerIndex) {
        TrioSingleOfferRuntimeData singleOfferRuntimeData = getOrCreateSingleOfferRuntimeData(placement, offerIndex);
        // A blank placement or an out-of-range index is ignored without error.
        if (singleOfferRuntimeData == null) return;

        singleOfferRuntimeData.purchased = true;
        singleOfferRuntimeData.unlockedDayCount = 1;
        singleOfferRuntimeData.claimedMask = 0;
        singleOfferRuntimeData.claimedToday = false;
        singleOfferRuntimeData.scheduledOfferBackendId = null;
    }

    public boolean isPurchased(String placement, int offerIndex) {
        TrioSingleOfferRuntimeData singleOfferRuntimeData = getSingleOfferRuntimeData(placement, offerIndex);
        if (singleOfferRuntimeData == null) return false;
        return singleOfferRuntimeData.purchased;
    }

    public int getUnlockedDayCount(String placement, int offerIndex) {
        TrioSingleOfferRuntimeData singleOfferRuntimeData = getSingleOfferRuntimeData(placement, offerIndex);
        if (singleOfferRuntimeData == null) return 0;
        if (!singleOfferRuntimeData.purchased) return 0;

        return singleOfferRuntimeData.unlockedDayCount;
    }

    /**
     * Returns the lowest unlocked day that is not yet claimed, or -1 when nothing is claimable
     * today. Example: unlockedDayCount 2 and claimedMask 0b001 mean day 1 is taken, so the result
     * is 2.
     */
    public int getNextClaimableDay(String placement, int offerIndex) {
        TrioSingleOfferRuntimeData singleOfferRuntimeData = getSingleOfferRuntimeData(placement, offerIndex);
        if (singleOfferRuntimeData == null) return -1;
        if (!singleOfferRuntimeData.purchased) return -1;
        if (singleOfferRuntimeData.claimedToday) return -1;

        for (int day = 1; day <= singleOfferRuntimeData.unlockedDayCount; day++) {
            if (!singleOfferRuntimeData.hasClaimed(day)) {
                return day;
            }
        }
        return -1;
    }

    public boolean canClaim(String placement, int offerIndex, int day) {
        TrioSingleOfferRuntimeData singleOfferRuntimeData = getSingleOfferRuntimeData(placement, offerIndex);
        if (singleOfferRuntimeData == null) return false;
        return singleOfferRuntimeData.canClaim(day);
    }

    /**
     * canClaim is rechecked here, so a day cannot be claimed twice, claimed before it unlocks, or
     * claimed on the same day as another claim.
     */
    public boolean markClaimed(String placement, int offerIndex, int day) {
        TrioSingleOfferRuntimeData singleOfferRuntimeData = getSingleOfferRuntimeData(placement, offerIndex);
        if (singleOfferRuntimeData == null) return false;
        if (!singleOfferRuntimeData.canClaim(day)) return false;

        singleOfferRuntimeData.markClaimed(day);
        return true;
    }

    /**
     * Reads the mask bit only, without checking whether the offer was purchased.
     */
    public boolean isClaimed(String placement, int offerIndex, int day) {
        TrioSingleOfferRuntimeData singleOfferRuntimeData = getSingleOfferRuntimeData(placement, offerIndex);
        if (singleOfferRuntimeData == null) return false;
        return singleOfferRuntimeData.hasClaimed(day);
    }

    public String getScheduledOfferBackendId(String placement, int offerIndex) {
        TrioSingleOfferRuntimeData singleOfferRuntimeData = getSingleOfferRuntimeData(placement, offerIndex);
        if (singleOfferRuntimeData == null) return null;
        return singleOfferRuntimeData.scheduledOfferBackendId;
    }

    /**
     * Returns true only when a new, different id was stored.
     */
    public boolean updateScheduledOfferBackendId(String placement, int offerIndex, String backendScheduledOfferId) {
        TrioSingleOfferRuntimeData singleOfferRuntimeData = getSingleOfferRuntimeData(placement, offerIndex);
        if (singleOfferRuntimeData == null) return false;
        return singleOfferRuntimeData.updateScheduledOfferBackendId(backendScheduledOfferId);
    }

    /**
     * Visits every placement; offers that were not purchased are left unchanged.
     */
    public void onDailyReset() {
        for (TrioOfferRuntimeData offerRuntimeData : trioOffersMap.values()) {
            offerRuntimeData.onDailyReset();
        }
    }

    /**
     * Never creates entries, so lookups for unknown placements leave the map untouched.
     */
    private TrioSingleOfferRuntimeData getSingleOfferRuntimeData(String placement, int offerIndex) {
        if (placement == null || placement.trim().isEmpty()) {
            return null;
        }
        if (!isValidOfferIndex(offerIndex)) {
            return null;
        }

        TrioOfferRuntimeData offerRuntimeData = trioOffersMap.get(placement);
        if (offerRuntimeData == null) {
            return null;
        }

        offerRuntimeData.ensureSize();
        return offerRuntimeData.singleOffers.get(offerIndex);
    }

    private TrioSingleOfferRuntimeData getOrCreateSingleOfferRuntimeData(String placement, int offerIndex) {
        if (placement == null || placement.trim().isEmpty()) {
            return null;
        }
        if (!isValidOfferIndex(offerIndex)) {
            return null;
        }

        TrioOfferRuntimeData offerRuntimeData = trioOffersMap.get(placement);
        if (offerRuntimeData == null) {
            offerRuntimeData = new TrioOfferRuntimeData();
            trioOffersMap.put(placement, offerRuntimeData);
        }
        offerRuntimeData.ensureSize();
        return offerRuntimeData.singleOffers.get(offerIndex);
    }

    @Override
    public void write(Json json) {
        // Each placement becomes a field name inside a "trio" object, with its value written by
        // TrioOfferRuntimeData.write.
        json.writeObjectStart("trio");
        for (ObjectMap.Entry<String, TrioOfferRuntimeData> entry : trioOffersMap.entries()) {
            json.writeValue(entry.key, entry.value, TrioOfferRuntimeData.class);
        }
        json.writeObjectEnd();
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Clearing first makes loading replace the current state instead of merging into it.
        trioOffersMap.clear();
        JsonValue trioJson = jsonData.get("trio");
        if (trioJson == null) return;

        for (JsonValue placementValue = trioJson.child; placementValue != null; placementValue = placementValue.next) {
            // Each child's JSON field name is used as the placement key.
            TrioOfferRuntimeData offerRuntimeData = json.readValue(TrioOfferRuntimeData.class, placementValue);
            if (offerRuntimeData == null) continue;

            offerRuntimeData.ensureSize();
            trioOffersMap.put(placementValue.name, offerRuntimeData);
        }
    }

    private boolean isValidOfferIndex(int offerIndex) {
        return offerIndex >= 0 && offerIndex < TRIO_OFFER_COUNT;
    }

    public static class TrioOfferRuntimeData implements Json.Serializable {
        private final Array<TrioSingleOfferRuntimeData> singleOffers = new Array<>(TrioSingleOfferRuntimeData.class);

        public TrioOfferRuntimeData() {
            ensureSize();
        }

        /**
         * Pads with fresh unpurchased entries or drops extras, so indices 0 to TRIO_OFFER_COUNT-1
         * are valid whatever was loaded.
         */
        private void ensureSize() {
            while (singleOffers.size < TRIO_OFFER_COUNT) {
                singleOffers.add(new TrioSingleOfferRuntimeData());
            }

            while (singleOffers.size > TRIO_OFFER_COUNT) {
                singleOffers.pop();
            }
        }

        private void onDailyReset() {
            ensureSize();

            for (TrioSingleOfferRuntimeData singleOfferRuntimeData : singleOffers) {
                singleOfferRuntimeData.onDailyReset();
            }
        }

        @Override
        public void write(Json json) {
            ensureSize();
            // The offers are stored in order under "o", and their position is the offer index.
            json.writeArrayStart("o");
            for (TrioSingleOfferRuntimeData singleOfferRuntimeData : singleOffers) {
                json.writeValue(singleOfferRuntimeData, TrioSingleOfferRuntimeData.class);
            }
            json.writeArrayEnd();
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            singleOffers.clear();

            JsonValue offersJson = jsonData.get("o");
            if (offersJson != null) {
                for (JsonValue offerJson = offersJson.child; offerJson != null; offerJson = offerJson.next) {
                    // A null entry is skipped, so later entries move to lower indices before the
                    // padding step.
                    TrioSingleOfferRuntimeData singleOfferRuntimeData = json.readValue(TrioSingleOfferRuntimeData.class, offerJson);
                    if (singleOfferRuntimeData != null) {
                        singleOffers.add(singleOfferRuntimeData);
                    }
                }
            }

            ensureSize();
        }
    }

    public static class TrioSingleOfferRuntimeData implements Json.Serializable {
        private boolean purchased;
        /**
         * This is 1 right after purchase and rises by one with each daily reset, up to
         * TRIO_DAY_COUNT; it stays 0 while not purchased.
         */
        private int unlockedDayCount;
        // bit (day - 1) is set once that day has been claimed
        private int claimedMask;
        /**
         * Allows at most one claim per day across all days of this offer; onDailyReset clears it.
         */
        private boolean claimedToday;
        private String scheduledOfferBackendId;

        /**
         * A day outside 1 to 3 reports unclaimed, so the shift never runs out of range.
         */
        private boolean hasClaimed(int day) {
            if (day < 1 || day > TRIO_DAY_COUNT) return false;
            return (claimedMask & (1 << (day - 1))) != 0;
        }

        /**
         * Example: after a purchase and one reset, unlockedDayCount is 2. Day 1 can be claimed,
         * but day 2 then needs another reset, because claimedToday blocks it.
         */
        private boolean canClaim(int day) {
            if (!purchased) return false;
            if (claimedToday) return false;
            if (day < 1 || day > TRIO_DAY_COUNT) return false;
            if (day > unlockedDayCount) return false;
            return !hasClaimed(day);
        }

        /**
         * The day is not checked here, so callers go through canClaim first.
         */
        private void markClaimed(int day) {
            claimedMask |= (1 << (day - 1));
            claimedToday = true;
        }

        /**
         * Rejects unpurchased offers, null or empty ids, and ids equal to the stored one.
         */
        private boolean updateScheduledOfferBackendId(String backendScheduledOfferId) {
            if (!purchased) return false;
            if (backendScheduledOfferId == null || backendScheduledOfferId.isEmpty()) return false;
            if (backendScheduledOfferId.equals(scheduledOfferBackendId)) return false;

            scheduledOfferBackendId = backendScheduledOfferId;
            return true;
        }

        /**
         * Example: a purchase sets unlockedDayCount to 1, resets raise it to 2 and then 3, and
         * later resets keep it at 3.
         */
        private void onDailyReset() {
            if (!purchased) return;

            claimedToday = false;
            if (unlockedDayCount < TRIO_DAY_COUNT) {
                unlockedDayCount++;
            }
        }

        @Override
        public void write(Json json) {
            // Short keys keep the save compact; read below must use the same names.
            json.writeValue("p", purchased);
            json.writeValue("u", unlockedDayCount);
            json.writeValue("m", claimedMask);
            json.writeValue("ct", claimedToday);
            json.writeValue("sbi", scheduledOfferBackendId);
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            purchased = jsonData.getBoolean("p", false);
            unlockedDayCount = jsonData.getInt("u", 0);
            claimedMask = jsonData.getInt("m", 0);
            claimedToday = jsonData.getBoolean("ct", false);
            JsonValue scheduledValue = jsonData.get("sbi");
            // An absent key and an explicit JSON null both load as null.
            scheduledOfferBackendId = scheduledValue == null || scheduledValue.isNull() ? null : scheduledValue.asString();

            // Unpurchased offers load in their fresh state, dropping any stored progress.
            if (!purchased) {
                unlockedDayCount = 0;
                claimedMask = 0;
                claimedToday = false;
                scheduledOfferBackendId = null;
                return;
            }

            // Clamped to 1 to 3 so a purchased offer always has at least day 1 available.
            if (unlockedDayCount < 1) {
                unlockedDayCount = 1;
            }
            if (unlockedDayCount > TRIO_DAY_COUNT) {
                unlockedDayCount = TRIO_DAY_COUNT;
            }

            // Only the three day bits are kept; for example, a stored 13 (0b1101) becomes 5
            // (0b101).
            claimedMask &= 0b111;
            // An empty id is turned into null, which updateScheduledOfferBackendId would also
            // refuse to store.
            if (scheduledOfferBackendId != null && scheduledOfferBackendId.isEmpty()) {
                scheduledOfferBackendId = null;
            }
        }
    }
}
