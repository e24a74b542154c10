/*
 * Tracks inbox transactions by id: addPendingInboxMessage marks an id PENDING,
 * hasClientClaimedPayload reports whether it is marked, and completeInboxTransaction drops the
 * mark.
 */
package com.dralevia.engine.logic.data;

import com.badlogic.gdx.utils.ObjectMap;

import lombok.Data;

public class TransactionStates {

    public enum TransactionState {
        PENDING
    }

    private ObjectMap<String, TransactionState> inboxStates = new ObjectMap<>();
    private ObjectMap<String, TransactionPurchaseData> purchaseTransactionStates = new ObjectMap<>();

    public boolean hasClientClaimedPayload(String transactionId) {
        // Unknown ids yield null, so the check is true only for ids added and not yet completed.
        TransactionState transactionState = inboxStates.get(transactionId, null);
        return transactionState == TransactionState.PENDING;
    }

    public void addPendingInboxMessage(String transactionId) {
        inboxStates.put(transactionId, TransactionState.PENDING);
    }

    public void completeInboxTransaction(String transactionId) {
        // Completing an unknown id changes nothing.
        if(inboxStates.containsKey(transactionId)) {
            inboxStates.remove(transactionId);
        }
    }


    @Data
    private static class TransactionPurchaseData {
        String sku;
        String transactionId;
        TransactionState state;

        public TransactionPurchaseData() {
        }
    }


}
