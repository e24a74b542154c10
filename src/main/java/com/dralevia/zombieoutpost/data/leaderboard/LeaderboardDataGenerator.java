/*
 * Builds a random leaderboard without a server. Random barriers are created, sorted by required
 * points and assigned to ranks in array order. A fake response JSON with ranked players and
 * barrier claim counts is then built from them, and createCompleteDummyData loads both into a
 * LeaderboardData. After that it overwrites each barrier's required points with the points string
 * of the player ranked closest to it. Values come from MathUtils random calls, so each run gives
 * different data.
 */
package com.dralevia.zombieoutpost.data.leaderboard;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.utils.NicknameGenerator;

public final class LeaderboardDataGenerator {

    public static BarrierData createRandomBarrierData() {
        XmlReader.Element xmlData = new XmlReader.Element("BarrierData", null);
        xmlData.setAttribute("rank", "-1");
        if (MathUtils.randomBoolean()) {
            // A draw of 0 gives no claim limit, so BarrierData does not read the reward built
            // below.
            xmlData.setAttribute("maxClaims", String.valueOf(MathUtils.random(0, 10)));
            XmlReader.Element parent = new XmlReader.Element("reward", xmlData);

            String[] chestIds = {"legendary", "epic", "rare"};
            for (String chestId : chestIds) {
                XmlReader.Element element = new XmlReader.Element("chest", parent);
                element.setAttribute("count", "1");
                element.setText(chestId);

                parent.addChild(element);
            }
            XmlReader.Element element1 = new XmlReader.Element("hc", parent);
            element1.setText(String.valueOf(MathUtils.random(10, 100)));
            parent.addChild(element1);

            XmlReader.Element element2 = new XmlReader.Element("missionCurrency", parent);
            element2.setAttribute("type", "TACTICAL_VOUCHER");
            element2.setText(String.valueOf(MathUtils.random(100, 500)));
            parent.addChild(element2);

            xmlData.addChild(parent);
        }

        BarrierData barrierData = new BarrierData(xmlData);

        // Every generated barrier uses the soft currency icon for its points.
        barrierData.setPointDrawable(Currency.SC.getDrawable());
        // The points are drawn from 1 to 100000000 inclusive; createCompleteDummyData later
        // replaces them.
        barrierData.setRequiredPoints(BigNumber.make(MathUtils.random(1, 100000000)));

        return barrierData;
    }

    public static OrderedMap<Integer, BarrierData> createBarrierDataMap(int[] rankArray) {
        Array<BarrierData> barrierDataList = new Array<>();

        for (int i = 0; i < rankArray.length; i++) {
            barrierDataList.add(createRandomBarrierData());
        }

        // Sorting by required points before assigning ranks in array order makes the points rise
        // along rankArray, e.g. with {5, 10, 25, 50, 100} the lowest requirement goes to rank 5.
        barrierDataList.sort((barrierData1, barrierData2) -> barrierData1.getRequiredPoints()
                .compareTo(barrierData2.getRequiredPoints()));

        OrderedMap<Integer, BarrierData> barrierDataMap = new OrderedMap<>();
        for (int i = 0; i < rankArray.length; i++) {

            BarrierData barrierData = barrierDataList.get(i);
            int rank = rankArray[i];

            barrierData.setRank(rank);
            // The ordered map iterates in rankArray order; a rank repeated in the array would
            // overwrite the earlier barrier.
            barrierDataMap.put(rank, barrierData);
        }

        return barrierDataMap;
    }

    public static JsonValue createServerResponseJsonValue(OrderedMap<Integer, BarrierData> barrierDataMap) {
        JsonValue rootJsonValue = new JsonValue(JsonValue.ValueType.object);

        // The 50 generated players plus the own entry give 51 ranked users.
        int numPlayers = 50;

        JsonValue ownDataJsonValue = createOwnDataJsonValue();
        JsonValue usersJsonValue = createPlayersJsonValue(numPlayers, ownDataJsonValue);
        // The own node is also placed into the users array, and a JsonValue keeps its own parent
        // and sibling links, so myData gets a reparsed copy instead; because
        // createPlayersJsonValue ran first, that copy already carries the own rank.
        rootJsonValue.addChild("myData", new JsonReader().parse(ownDataJsonValue.toJson(JsonWriter.OutputType.json)));
        rootJsonValue.addChild("users", usersJsonValue);
        rootJsonValue.addChild("barrierRemainingClaims", createBarrierClaimsJsonValue(barrierDataMap));

        return rootJsonValue;
    }

    public static JsonValue createBarrierClaimsJsonValue(OrderedMap<Integer, BarrierData> barrierDataMap) {
        JsonValue jsonArray = new JsonValue(JsonValue.ValueType.array);

        for (OrderedMap.Entry<Integer, BarrierData> entry : barrierDataMap) {
            int rank = entry.key;
            BarrierData barrierData = entry.value;

            // Barriers without a claim limit get no claims entry at all.
            if (!barrierData.hasClaimLimit()) continue;

            int maxClaims = barrierData.getMaxClaims();
            // The range is inclusive, e.g. maxClaims 3 yields 0 to 3 remaining claims.
            int randomClaims = MathUtils.random(0, maxClaims);

            JsonValue entryJsonValue = new JsonValue(JsonValue.ValueType.object);
            entryJsonValue.addChild("rank", new JsonValue(rank));
            entryJsonValue.addChild("claims", new JsonValue(randomClaims));

            jsonArray.addChild(entryJsonValue);
        }

        return jsonArray;
    }

    public static JsonValue createPlayersJsonValue(int numPlayers, JsonValue ownDataJsonValue) {
        JsonValue playersJsonValue = new JsonValue(JsonValue.ValueType.array);
        Array<JsonValue> playerDataList = new Array<>();

        // The own entry is sorted together with the others, so its rank follows from its random
        // points.
        playerDataList.add(ownDataJsonValue);

        for (int i = 0; i < numPlayers; i++) {
            playerDataList.add(createPlayerJsonValue());
        }

        // highest points first
        playerDataList.sort((jsonValue1, jsonValue2) -> {
            // Each comparison parses both valueStr strings into pooled BigNumbers and frees them
            // again; comparing the second number to the first gives descending order.
            BigNumber bigNumber1 = BigNumber.pool().set(jsonValue1.getString("valueStr"));
            BigNumber bigNumber2 = BigNumber.pool().set(jsonValue2.getString("valueStr"));

            int compare = bigNumber2.compareTo(bigNumber1);

            bigNumber1.free();
            bigNumber2.free();

            return compare;
        });

        int rank = 1;
        for (JsonValue jsonValue : playerDataList) {
            // Ranks are numbered 1 to n in sorted order, so the highest points get rank 1.
            jsonValue.addChild("rank", new JsonValue(rank++));
            playersJsonValue.addChild(jsonValue);
        }

        return playersJsonValue;
    }

    public static JsonValue createPlayerJsonValue() {
        JsonValue playerJsonValue = new JsonValue(JsonValue.ValueType.object);

        playerJsonValue.addChild("userId", new JsonValue("user" + MathUtils.random(100, 999)));
        playerJsonValue.addChild("characterString", new JsonValue(GameData.get().getCharacterMap().keys().toArray().random()));
        playerJsonValue.addChild("valueStr", new JsonValue(BigNumber.make(MathUtils.random(0, 100000000)).getFriendlyString().toString()));
        playerJsonValue.addChild("username", new JsonValue(NicknameGenerator.generateNickname()));
        playerJsonValue.addChild("vip", new JsonValue(MathUtils.randomBoolean()));
        return playerJsonValue;
    }

    public static JsonValue createOwnDataJsonValue() {
        JsonValue ownDataJsonValue = createPlayerJsonValue();
        // Only the username is fixed; points, character and vip stay random.
        ownDataJsonValue.get("username").set("OwnPlayer");
        return ownDataJsonValue;
    }

    public static LeaderboardData createCompleteDummyData() {
        LeaderboardData leaderboardData = new LeaderboardData();

        int[] rankArray = new int[]{5, 10, 25, 50, 100};
        OrderedMap<Integer, BarrierData> barrierDataMap = createBarrierDataMap(rankArray);

        JsonValue serverResponseJsonValue = createServerResponseJsonValue(barrierDataMap);


        // An empty callback, so barrier claims trigger nothing.
        leaderboardData.injectBarrierData(barrierDataMap, () -> {
        });
        leaderboardData.updateServerDetailedResponse(serverResponseJsonValue);


        IntMap<ILeaderboardPlayerData> playersData = leaderboardData.getPlayersData();
        // One pooled BigNumber serves every barrier because setRequiredPoints writes its value
        // into the barrier's own number; it is freed once after the loop.
        BigNumber pool = BigNumber.pool();

        // each barrier takes the points of the player whose rank is closest to it
        for (OrderedMap.Entry<Integer, BarrierData> barrierDataEntry : leaderboardData.getBarrierData()) {
            Integer key = barrierDataEntry.key;
            BarrierData value = barrierDataEntry.value;

            ILeaderboardPlayerData closestPlayer = null;
            int lowestDelta = Integer.MAX_VALUE;

            for (IntMap.Entry<ILeaderboardPlayerData> playerDataEntry : playersData.entries()) {
                int rank = playerDataEntry.key;
                // Only a strictly smaller delta replaces the choice, so ties keep the first row
                // found in map iteration, e.g. a barrier at rank 100 with users ranked 1 to 51
                // takes rank 51 (delta 49).
                int delta = Math.abs(rank - key);
                if (delta < lowestDelta) {
                    lowestDelta = delta;
                    closestPlayer = playerDataEntry.value;
                }
            }

            // closestPlayer stays null only when the players map is empty, and then the barrier
            // keeps its random points.
            if (closestPlayer == null) continue;

            value.setRequiredPoints(pool.set(closestPlayer.getPointsString()));
        }

        pool.free();

        // Previous rank 100 with zero points.
        leaderboardData.injectPreviousData(100, "0");


        return leaderboardData;
    }

    public static Array<PlayerGeneralData> createPedestalDummyData() {
        Array<PlayerGeneralData> playerGeneralDataList = new Array<>(3);
        for (int i = 0; i < 3; i++) {
            PlayerGeneralData playerGeneralData = new PlayerGeneralData();
            // Each entry is loaded from an empty object, so all three carry the defaults
            // PlayerGeneralData.load gives for missing fields.
            playerGeneralData.load(new JsonValue(JsonValue.ValueType.object));
            playerGeneralDataList.add(playerGeneralData);
        }

        return playerGeneralDataList;
    }
}
