/*
 * Holds the display data for one game account in the migration flow: its name, id, global level
 * and current server. The generate factory fills it from a GameAccount plus its optional meta
 * record. After a successful migration, the current server is overwritten with the destination
 * realm.
 */
package com.dralevia.zombieoutpost.ui.migration;

import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.zombieoutpost.data.GameAccountMetaManager;

public class AccountDomainModel {

    private String name;
    private String userId;
    private int globalLevel;
    /**
     * Starts as the account's realm id and later becomes the destination realm once migration
     * succeeds.
     */
    private String currentServer;

    public void setCurrentServer(String currentServer) {
        this.currentServer = currentServer;
    }

    public void setGlobalLevel(int globalLevel) {
        this.globalLevel = globalLevel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public int getGlobalLevel() {
        return globalLevel;
    }

    public String getCurrentServer() {
        return currentServer;
    }

    public static AccountDomainModel generate(GameAccount gameAccount, GameAccountMetaManager.IOGameAccountMeta accountMeta) {
        AccountDomainModel accountDomainModel = new AccountDomainModel();
        accountDomainModel.setName(gameAccount.getMeta().getUsername());
        accountDomainModel.setUserId(gameAccount.getGameAccountId());
        // A null meta record gives level 0 instead of failing.
        accountDomainModel.setGlobalLevel(accountMeta == null ? 0 : accountMeta.getGlobalLevel());
        accountDomainModel.setCurrentServer(gameAccount.getRealmId());

        return accountDomainModel;
    }
}
