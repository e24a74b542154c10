/*
 * Gson target for a camelCase game account record with realm and namespace start times, a cycle
 * index, a calendar day and a nested meta block. Gson matches each JSON key to a field by
 * @SerializedName, fills the outer fields and builds a GameAccountMetaInsideDTO for "meta". Absent
 * numeric keys stay 0 and absent strings or objects stay null.
 */
package com.dralevia.engine.gameauth.data.dto;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@Data
@ToString
public class GameAccountExtendedDTO {
   /*
    * {
        "gameAccountId": "...",
        "realmStartTime": ...,
        "namespaceStartTime": ...,
        "utbCycleIndex": 7,
        "calendarDay": 504,
        "meta": {
            "globalLevel": 399,
            "missionsLevel": 0,
            "characterName": "...",
            "username": "...",
            "latestSaveTime": ...,
            "jsonMeta": "..."
        }
    	}
    * */

    @SerializedName("gameAccountId")
    public String gameAccountId ;
    @SerializedName("realmStartTime")
    public long realmStartTime;
    @SerializedName("namespaceStartTime")
    public long namespaceStartTime;
    @SerializedName("utbCycleIndex")
    public int utbCycleIndex;
    @SerializedName("calendarDay")
    public int calendarDay;
    /**
     * Null when the JSON has no "meta" object, so check it before reading the nested level, name
     * or save time.
     */
    @SerializedName("meta")
    public GameAccountMetaInsideDTO meta;

 @NoArgsConstructor @Data
 @ToString
    public static class GameAccountMetaInsideDTO {
        @SerializedName("globalLevel")
        public long globalLevel;
        @SerializedName("missionsLevel")
        public long missionsLevel;
        @SerializedName("characterName")
        public String characterName;
        @SerializedName("username")
        public String username;
        @SerializedName("latestSaveTime")
        public long latestSaveTime;
        @SerializedName("jsonMeta")
        public String jsonMeta;
    }
}
