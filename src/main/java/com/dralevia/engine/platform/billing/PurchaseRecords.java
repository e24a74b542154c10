/*
 * Tracks in-app purchase records by order id across three maps: pending in memory, pending
 * persisted, and consumed. All three share the key read from each record's send payload. A record
 * can enter through addPendingRecord, move from the persisted pending map into consumed through
 * addConsumedRecord, and leave through completeConsumption; removeRecord clears it from every map.
 * SKU lookups scan only the two pending maps, while hasRecordForOrderId checks all three. Mutators
 * assert the libGDX thread only in debug mode.
 */
package com.dralevia.engine.platform.billing;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.threadutils.ThreadUtils;

public class PurchaseRecords {

    /**
     * Marked transient, so serializers that honor the modifier drop it, unlike the two maps below.
     * A put with an existing order id replaces the earlier record.
     */
    private transient ObjectMap<String, LocalPurchaseRecord> pendingPurchases = new ObjectMap<>();
    private ObjectMap<String, LocalPurchaseRecord> persistedPendingPurchases = new ObjectMap<>();
    private ObjectMap<String, LocalPurchaseRecord> consumedPurchases = new ObjectMap<>();

    /**
     * Returns the live map, not a copy, so callers can change it directly and skip the thread
     * check.
     */
    public ObjectMap<String, LocalPurchaseRecord> getPendingPurchases() {
        return pendingPurchases;
    }

    public ObjectMap<String, LocalPurchaseRecord> getPersistedPendingPurchases() {
        return persistedPendingPurchases;
    }

    public ObjectMap<String, LocalPurchaseRecord> getConsumedPurchases() {
        return consumedPurchases;
    }

    public void addPendingRecord(LocalPurchaseRecord localPurchaseRecord) {
        if(EngineGlobal.isDebugMode()) ThreadUtils.gdxThreadSafetyCheck();
        String orderId = localPurchaseRecord.getToSendPayload().getData().getOrderId();
        pendingPurchases.put(orderId, localPurchaseRecord);
    }

    public void addConsumedRecord(LocalPurchaseRecord localPurchaseRecord) {
        if(EngineGlobal.isDebugMode()) ThreadUtils.gdxThreadSafetyCheck();
        String orderId = localPurchaseRecord.getToSendPayload().getData().getOrderId();
        // Leaves pendingPurchases untouched; only the persisted copy is cleared before the record
        // is stored as consumed.
        persistedPendingPurchases.remove(orderId);
        consumedPurchases.put(orderId, localPurchaseRecord);
    }

    public void removeRecord(LocalPurchaseRecord localPurchaseRecord) {
        if(EngineGlobal.isDebugMode()) ThreadUtils.gdxThreadSafetyCheck();
        String orderId = localPurchaseRecord.getToSendPayload().getData().getOrderId();
        pendingPurchases.remove(orderId);
        persistedPendingPurchases.remove(orderId);
        consumedPurchases.remove(orderId);
    }

    public void completeConsumption(LocalPurchaseRecord record) {
        if(EngineGlobal.isDebugMode()) ThreadUtils.gdxThreadSafetyCheck();
        String orderId = record.getToSendPayload().getData().getOrderId();
        consumedPurchases.remove(orderId);
    }
    /**
     * Returns true on the first match in either pending map; consumed records are never
     * considered.
     */
    public boolean hasPendingPurchaseForSku(String sku, String customOrderSku) {
        for (ObjectMap.Entry<String, LocalPurchaseRecord> entry : pendingPurchases) {
            boolean matches = entry.value.matches(sku, customOrderSku);
            if(matches) {
                return true;
            }
        }

        for (ObjectMap.Entry<String, LocalPurchaseRecord> entry : persistedPendingPurchases) {
            boolean matches = entry.value.matches(sku, customOrderSku);
            if(matches) {
                return true;
            }
        }


        return false;
    }

    /**
     * Only persisted pending records are reset; in-memory pending ones keep their failure state.
     */
    public void resetFailures(String sku, String customOrderSku) {
        for (ObjectMap.Entry<String, LocalPurchaseRecord> entry : persistedPendingPurchases) {
            LocalPurchaseRecord localPurchaseRecord = entry.value;
            if(localPurchaseRecord.matches(sku, customOrderSku)) {
                localPurchaseRecord.resetFailure();
            }
        }
    }

    public boolean hasRecordForOrderId(String orderId) {
        if(pendingPurchases.containsKey(orderId)) return true;
        if(persistedPendingPurchases.containsKey(orderId)) return true;
        if(consumedPurchases.containsKey(orderId)) return true;

        return false;

    }
}
