/*
 * Stores rush save state and calls the event service for rush events. Save and load pick a backend
 * by platform. On desktop the state is turned into JSON, passed through encrypt and written to a
 * per-account, per-rush file under usercache. Elsewhere the same encrypted payload goes through
 * UserDataClient under a rush key. Loading fills the caller's IRushSaveState object in place and
 * hands it to the callback, or hands on null when nothing is stored. The event calls build paths
 * from the event id and the account's namespace id, then send them through basicAPIRequest with
 * the matching request and response models.
 */
package com.dralevia.zombieoutpost.rush.api;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.userdata.UserDataClient;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardDetailedResponseDataModel;
import com.dralevia.zombieoutpost.rush.IRushSaveState;
import com.dralevia.zombieoutpost.rush.RushGlobalStatus;
import lombok.Data;

public class RushClient extends ABasicAPIClient {
    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getEventServiceUrl();
    }

    /**
     * Only the Desktop application type writes to a local file; every other type saves through the
     * remote user data store.
     */
    public void saveRushState (String rushId, IRushSaveState data, WriteStateCallback callback) {
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            saveRushStateLocal(rushId, data, callback);
        }else {
            saveRushStateRemote(rushId, data, callback);
        }
    }

    public void loadRushState(String rushId, IRushSaveState data, APICallback<ADataModel> callback) {
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            loadRushStateLocal(rushId, data, callback);
        }else {
            loadRushStateRemote(rushId, data, callback);
        }
    }

    private void loadRushStateLocal (String rushId, IRushSaveState data, APICallback<ADataModel> callback) {
        FileHandle fileHandle = getRushDataLocalFile(getGameAccountId(), rushId);
        // No file yet means no saved state, so the callback gets a null model with false as its
        // flag.
        if (!fileHandle.exists()) {
            callback.handle(null, false);
            return;
        }
        // The caller's object must also extend ADataModel, or this cast throws ClassCastException.
        ADataModel aDataModel = (ADataModel)data;

        // Decrypting reverses the save path, which runs JSON first and then encrypt, so both paths
        // must keep that order.
        String payload = decrypt(fileHandle.readString());

        aDataModel.load(jsonreader.parse(payload));

        callback.handle(aDataModel, false);
    }

    private void saveRushStateLocal (String rushId, IRushSaveState data, WriteStateCallback callback) {
        FileHandle fileHandle = getRushDataLocalFile(getGameAccountId(), rushId);

        String payload = encrypt(json.toJson(data));

        // Passing false overwrites any earlier file for this account and rush instead of appending
        // to it.
        fileHandle.writeString(payload, false);

        callback.onSuccess();
    }

    private void loadRushStateRemote (String rushId, IRushSaveState data, APICallback<ADataModel> callback) {
        String key = UserDataClient.getRushKey(rushId);

        UserDataClient userDataClient = API.get(UserDataClient.class);

        userDataClient.getDataByKey(key, (aDataModel, b) -> {
            // A null response is passed on to the callback as a null model.
            if (aDataModel == null) {
                callback.handle(null, b);
                return;
            }
            // The response payloads are keyed by the same rush key used in the request, so this
            // entry holds the stored rush string.
            UserDataClient.UserDataServerModel userDataServerModel = aDataModel.getPayloads().get(key);

            String string = userDataServerModel.getData();

            ADataModel dataModel = (ADataModel)data;

            // An entry with null data is treated like a missing save and reports a null model.
            if (string != null) {
                String payload = decrypt(string);

                dataModel.load(jsonreader.parse(payload));

                callback.handle(dataModel, false);

            } else {
                callback.handle(null, false);
            }
        });
    }

    private void saveRushStateRemote (String rushId, IRushSaveState data, WriteStateCallback callback) {
        String payload = encrypt(json.toJson(data));

        UserDataClient userDataClient = API.get(UserDataClient.class);

        // saveRush takes no callback here, so success is reported as soon as the call returns.
        userDataClient.saveRush(rushId, payload);

        callback.onSuccess();
    }

    private FileHandle getRushDataLocalFile (String accountId, String rushId) {
        // Example: account "A1" and rush "r7" map to usercache/rush-A1-r7, which keeps a separate
        // file for each account and rush.
        return Gdx.files.local("usercache")
                .child("rush-" + accountId + "-" + rushId);
    }

    private String getGameAccountId () {
        return API.get(SaveData.class).getUniversalAccount().getCurrentGameAccountId();
    }

    public void getCurrentEventsList(APICallback<RushGlobalStatus.RealmEventListData> callback) {
        // Example: namespace "n1" gives the path events/namespaces/n1.
        String urlPath = "events/namespaces/"+getNameSpaceId();
        basicAPIRequest(urlPath, "GET", null, RushGlobalStatus.RealmEventListData.class, callback);
    }

    private String getNameSpaceId() {
        return API.get(SaveData.class).getUniversalAccount().getNamespaceId();
    }

    public void requestEventEnter(String eventId, APICallback<EventEnterResponse> callback) {
        String urlPath = "events/"+eventId+"/namespaces/"+getNameSpaceId();
        basicAPIRequest(urlPath, "POST", null, EventEnterResponse.class, callback);
    }

    public void updateTotalValue(String eventId, BigNumber totalValue, APICallback<ValueReportResponseModel> callback) {
        String namespaceId = getNameSpaceId();

        ValueReportRequestModel model = new ValueReportRequestModel();
        // Two forms of the same number are sent: a float the server can compare and a friendly
        // string for display.
        model.setValue(totalValue.getComparableFloatValue());
        model.setValueStr(totalValue.getFriendlyString().toString());

        String urlPath = "events/"+eventId+"/namespaces/"+namespaceId;

        basicAPIRequest(urlPath, "PUT", model, ValueReportResponseModel.class, callback);
    }

    public void claimStageReward(String eventId, int totalLevel, APICallback<StageRewardClaimResponse> callback) {
        String accountId = getNameSpaceId();

        StageRewardClaimRequest request = new StageRewardClaimRequest();

        // The request names the next stage, so a totalLevel of 4 claims stage 5.
        request.setStage(totalLevel+1);

        String urlPath = "events/"+eventId+"/namespaces/"+accountId+"/rewards";

        basicAPIRequest(urlPath, "POST", request, StageRewardClaimResponse.class, callback);
    }

    public void getLeaderboardDetailedResponseDataModel(String eventId, APICallback<LeaderboardDetailedResponseDataModel> callback) {
        String namespaceId = getNameSpaceId();

        String urlPath = "events/"+eventId+"/namespaces/"+namespaceId+"/leaderboard";

        basicAPIRequest(urlPath, "GET", null, LeaderboardDetailedResponseDataModel.class, callback);
    }

    /**
     * Reports save results. The save methods in this class only ever call onSuccess.
     */
    public interface WriteStateCallback {
        void onFail();

        void onSuccess();
    }

    @Data
    public static class EventEnterResponse extends ADataModel {

        private int rank;
        private String bucketId;

        static {
            // Registers a factory so the shared data pool can create instances of this response
            // type.
            Pooling.DATA_POOL.addPool(EventEnterResponse::new, EventEnterResponse.class);
        }

        @Override
        public void load(JsonValue data) {
            // Rank and bucket id are read from the nested myData object, not from the top level of
            // the response.
            JsonValue myData = data.get("myData");

            rank = myData.getInt("rank");
            bucketId = myData.getString("bucket");
        }
    }

    @Data
    public static class ValueReportRequestModel {
        /**
         * Sent as the body of the PUT in updateTotalValue.
         */
        float value;

        String valueStr;
    }

    @Data
    public static class ValueReportResponseModel extends ADataModel {
        private int rank;
        private IntSet barrierRewardMaxRank = new IntSet();

        @Override
        public void load(JsonValue data) {
            JsonValue myData = data.get("myData");
            this.rank = myData.getInt("rank");

            // The set is cleared first so a reused model keeps no ranks from an earlier load.
            // Repeated ranks collapse into one entry.
            barrierRewardMaxRank.clear();
            for (JsonValue rankEntry : myData.get("barrierRewardMaxRanks")) {
                barrierRewardMaxRank.add(rankEntry.asInt());
            }
        }
    }

    /**
     * Nothing in the reward claim response is read, so load leaves the body unused.
     */
    public static class StageRewardClaimResponse extends ADataModel{

        @Override
        public void load(JsonValue data) {

        }
    }

    @Data
    public static class StageRewardClaimRequest {
        private int stage;

    }

}
