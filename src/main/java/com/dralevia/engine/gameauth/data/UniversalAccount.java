/*
 * Holds the signed-in universal account: session and token timing, the namespace, the owned game
 * accounts and purchase info. from builds it from the login DTO with basic game accounts and an
 * empty PurchaseInfo. setGameAccountsFrom then fills in matching game accounts from the extras
 * response and replaces the purchase info. The expiry check compares a server time passed in by
 * the caller against expiresAt.
 */
package com.dralevia.engine.gameauth.data;

import com.dralevia.engine.gameauth.GameAuth;
import com.dralevia.engine.gameauth.data.dto.GameAccountExtendedDTO;
import com.dralevia.engine.gameauth.data.dto.PurchaseInfoDTO;
import com.dralevia.engine.gameauth.data.dto.UniversalAccountDTO;
import lombok.Getter;

public class UniversalAccount {
    String universalAccountId;
    String currentAccessToken;
    String currentGameAccountId;
    String sessionId;
    @Getter
    long serverTime;
    GameAccount[] gameAccounts;
    long expiresAt;
    long issuedAt;
    private String namespaceId;

    PurchaseInfo purchaseInfo;

    /**
     * Marked transient, so serialization that honors the modifier leaves it out; it starts as
     * false.
     */
    transient boolean migrationNeeded;

    public String getCurrentAccessToken() {
        return currentAccessToken;
    }

    public String getUniversalAccountId() {
        return universalAccountId;
    }

    public String getCurrentGameAccountId() {
        return currentGameAccountId;
    }

    public GameAccount[] getGameAccounts() {
        return gameAccounts;
    }

    public String getSessionId() {
        return sessionId;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setMigrationNeeded(boolean migrationNeeded) {
        this.migrationNeeded = migrationNeeded;
    }

    public boolean isMigrationNeeded() {
        return migrationNeeded;
    }

    public long getIssuedAt() {
        return issuedAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    /**
     * Matches ids ignoring case and returns the first hit. A null list or no match returns null,
     * and every stored account needs a non-null id.
     */
    public GameAccount findCurrentGameAccount(String gameAccountId) {

        if (gameAccounts == null) {
            return null;
        }

        for (GameAccount gameAccount: gameAccounts) {
            if (gameAccount.getGameAccountId().equalsIgnoreCase(gameAccountId)) {
                return gameAccount;
            }
        }
        return null;
    }

    public boolean isCurrentTokenExpired(long serverTime) {
        // Counts as expired from the exact expiry moment on: with expiresAt 1000, a serverTime of
        // 1000 is already expired.
        return serverTime >= expiresAt;
    }

    public void setGameAccountsFrom(GameAuth.GameAccountExtrasResponse response) {
        // Extras for ids not already in gameAccounts are ignored; no account is added or removed.
        for (GameAccountExtendedDTO gameAccountExtendedDTO: response.data.getGameAccounts()) {
            GameAccount gameAccount = findCurrentGameAccount(gameAccountExtendedDTO.getGameAccountId());
            if (gameAccount != null) {
                gameAccount.updateFrom(gameAccountExtendedDTO);
            }
        }

        PurchaseInfoDTO purchaseInfo = response.data.getPurchaseInfo();
        // A missing purchase block resets purchase info to a default DTO's values instead of
        // keeping the old ones.
        if (purchaseInfo == null) {
            purchaseInfo = new PurchaseInfoDTO();
        }
        setPurchaseInfoFrom(purchaseInfo);

    }

    private void setPurchaseInfoFrom(PurchaseInfoDTO purchaseInfoDTO) {
        // Goes through PurchaseInfo.from, which fires no VIP event even when the level changes.
        this.purchaseInfo = PurchaseInfo.from(purchaseInfoDTO);
    }

    public static UniversalAccount from(UniversalAccountDTO universalAccountDTO) {
        UniversalAccount universalAccount = new UniversalAccount();

        universalAccount.universalAccountId = universalAccountDTO.universalAccountId;
        universalAccount.currentGameAccountId = universalAccountDTO.getGameAccountId();
        universalAccount.sessionId = universalAccountDTO.sessionId;
        universalAccount.serverTime = universalAccountDTO.serverTime;
        universalAccount.namespaceId = universalAccountDTO.namespaceId;
        universalAccount.expiresAt = universalAccountDTO.expiresAt;
        universalAccount.issuedAt = universalAccountDTO.issuedAt;

        universalAccount.purchaseInfo = new PurchaseInfo();

        // When the DTO has no game accounts the array stays null, which findCurrentGameAccount
        // handles.
        if (universalAccountDTO.getGameAccounts() != null) {
            universalAccount.gameAccounts = new GameAccount[universalAccountDTO.getGameAccounts().length];

            for (int i = 0; i < universalAccountDTO.getGameAccounts().length; i++) {
                universalAccount.gameAccounts[i] = GameAccount.from(universalAccountDTO.getGameAccounts()[i]);

            }
        }

        return universalAccount;
    }
}
