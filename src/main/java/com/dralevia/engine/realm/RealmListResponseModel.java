/*
 * Builds the realm list from the "realms" JSON array, replacing earlier contents on each load, and
 * can take a copy of another list.
 */
package com.dralevia.engine.realm;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

import java.util.Iterator;

public class RealmListResponseModel extends ADataModel {

    private final Array<RealmDataModel> realms = new Array<>();


    public Array<RealmDataModel> getRealms() {
        return realms;
    }

    @Override
    public void load(JsonValue data) {
        realms.clear();

        JsonValue realmJsons = data.get("realms");

        Iterator<JsonValue> iterator = realmJsons.iterator();

        while (iterator.hasNext()) {
            JsonValue next = iterator.next();

            RealmDataModel realm = new RealmDataModel();
            // Each array element becomes one RealmDataModel, kept in array order.
            realm.load(next);

            realms.add(realm);
        }
    }

    public void setFrom(RealmListResponseModel model) {
        this.realms.clear();

        // Each realm is copied, so this list shares no RealmDataModel or RealmInjectableData
        // objects with the source model.
        for(RealmDataModel realm : model.realms) {
            this.realms.add(realm.copy());
        }
    }
}
