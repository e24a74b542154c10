/*
 * Represents one realm from the realm list JSON. Travel availability comes from an explicit flag
 * when present, and otherwise from the user counts. isOwn checks the save data's game accounts,
 * and copy duplicates every field, including the nested RealmInjectableData. That nested object is
 * filled only through its setters, not by load. Realms sort by newest start date first, and
 * injectable data sorts with the current realm first and then by most recent login.
 */
package com.dralevia.engine.realm;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.network.ADataModel;

import lombok.NonNull;

public class RealmDataModel extends ADataModel implements Comparable<RealmDataModel> {

    private String realmId;
    private String zoneId;
    private boolean canTravel;
    private long startDate;

    private RealmInjectableData realmInjectableData = new RealmInjectableData();

    public String getRealmId() {
        return realmId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean isCanTravel() {
        return canTravel;
    }

    public long getStartDate() {
        return startDate;
    }

    public RealmInjectableData getRealmInjectableData() {
        return realmInjectableData;
    }

    @Override
    public void load(JsonValue data) {
        this.realmId = data.getString("identifier");
        this.zoneId = data.getString("zoneId");
        // Example: with no allowTravel key, and currentUserCount 50 against maximumUserCount 50,
        // canTravel becomes false, so isFull returns true.
        if(data.has("allowTravel")) {
            this.canTravel =  data.getBoolean("allowTravel");
        } else {
            this.canTravel =  data.getInt("currentUserCount") < data.getInt("maximumUserCount");
        }
        this.startDate = data.getLong("startDate");
    }

    public boolean isOwn() {
        GameAccount[] gameAccounts = API.get(ASaveData.class).getUniversalAccount().getGameAccounts();

        for(GameAccount gameAccount : gameAccounts) {
            // Returns true at the first game account whose realm id matches; otherwise the loop
            // ends and returns false.
            if(gameAccount.getRealmId().equals(realmId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFull() {
        return !canTravel;
    }


    public RealmDataModel copy() {
        RealmDataModel copy = new RealmDataModel();

        copy.realmId = realmId;
        copy.zoneId = zoneId;
        copy.startDate = startDate;
        copy.canTravel = canTravel;

        // The nested data is copied as well, so setCurrent or setLastLoggedIn on the copy leaves
        // the source unchanged.
        copy.realmInjectableData = realmInjectableData.copy();

        return copy;
    }

    @Override
    public int compareTo(RealmDataModel o) {
        // The arguments are reversed, so the order is descending: a realm with startDate 200 sorts
        // before one with 100.
        return Long.compare(o.startDate, this.startDate);
    }

    public static class RealmInjectableData implements Comparable<RealmInjectableData> {
        private long lastLoggedIn;
        private boolean isCurrent;

        public void setCurrent(boolean current) {
            isCurrent = current;
        }

        public void setLastLoggedIn(long lastLoggedIn) {
            this.lastLoggedIn = lastLoggedIn;
        }

        public long getLastLoggedIn() {
            return lastLoggedIn;
        }

        public boolean isCurrent() {
            return isCurrent;
        }

        public RealmInjectableData copy() {
            RealmInjectableData copy = new RealmInjectableData();
            copy.lastLoggedIn = lastLoggedIn;
            copy.isCurrent = isCurrent;

            return copy;
        }

        @Override
        public int compareTo(@NonNull RealmDataModel.RealmInjectableData other) {
            // Example: current versus not current gives -1 whatever the login times. When both are
            // current, or neither is, lastLoggedIn 500 sorts before 300.
            if (isCurrent && !other.isCurrent) {
                return -1;
            }
            else if (!isCurrent && other.isCurrent) {
                return 1;
            }
            else {
                return Long.compare(other.lastLoggedIn, this.lastLoggedIn);
            }
        }
    }

}
