/*
 * Parses one zone entry into identifiers, realm prefix and capacity, country codes, and region and
 * description text. Both title and regionTitle fall back to another field when they are missing or
 * empty.
 */
package com.dralevia.engine.realm;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;

public class ZoneDataModel extends ADataModel {

    private final Array<String> countries = new Array<>();

    private String zoneId;
    private String shortName;
    private String realmPrefix;
    private int realmCapacity;

    private String regionTitle;
    private String regionName;
    private String description;

    private String title;

    public String getZoneId() {
        return zoneId;
    }

    public String getShortName() {
        return shortName;
    }

    public String getRealmPrefix() {
        return realmPrefix;
    }

    public int getRealmCapacity() {
        return realmCapacity;
    }

    public Array<String> getCountries() {
        return countries;
    }

    public String getRegionTitle() {
        return regionTitle;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOwn() {
        return own;
    }

    /**
     * isOwn reads this flag, and load does not set it.
     */
    private boolean own;

    @Override
    public void load(JsonValue data) {
        zoneId = data.getString("identifier");
        shortName = data.getString("shortName");

        title = data.getString("title");
        if(title == null || title.isEmpty()) {
            // Example: with title "" and shortName "EU1", the title becomes "EU1".
            title = shortName;
        }

        realmPrefix = data.getString("realmPrefix");
        realmCapacity = data.getInt("realmCapacity");
        // Clearing first means that loading again replaces the country codes instead of appending
        // to them.
        countries.clear();

        JsonValue countriesIdentifier = data.get("countries");
        // A missing or non-array "countries" entry leaves the list empty.
        if (countriesIdentifier != null && countriesIdentifier.isArray()) {
            for (JsonValue value : countriesIdentifier) {
                String countryCode = value.asString();
                countries.add(countryCode);
            }
        }

        // These two fields default to empty when missing, so the regionTitle fallback below can
        // still end up empty.
        regionName = data.getString("regionName", "");
        description = data.getString("description", "");

        regionTitle = data.getString("regionTitle");
        if(regionTitle == null || regionTitle.isEmpty()) {
            // regionName is read before this point, so the fallback uses the value from this load.
            regionTitle = regionName;
        }
    }
}
