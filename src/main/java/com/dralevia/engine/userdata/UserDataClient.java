/*
 * Stores and fetches keyed blobs of user save data on a remote user-data service over HTTP. Save
 * calls build a key from a lowercased prefix name, optionally with a suffix, wrap it with the
 * payload in a DataPayloadModel and post it to "userdata/save" through the inherited
 * basicAPIRequest. Fetch calls post a list of keys and parse the reply into a map from key to
 * UserDataServerModel. One deprecated path sends the main save on its own thread, building the
 * libGDX request by hand instead of going through the base client.
 */
package com.dralevia.engine.userdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.IAuth;
import lombok.Getter;
import lombok.Setter;

import java.util.Locale;

public class UserDataClient extends ABasicAPIClient {
    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getUserDataServiceUrl();
    }

    /**
     * One shared buffer is used for every key built in this class; each user calls setLength(0)
     * before appending, so the text left from a previous key is never carried over.
     */
    private static CharArray builder = new CharArray();

    public enum AllowedDataPrefix {
        MAINDATA, ASM, RUSH, SHORT_DATA
    }

    @lombok.Data
    public static class DataPayloadModel extends RequestModel {
        String key;
        String payload;

        /**
         * When true the service is asked to merge the payload into stored data; only the
         * short-data save sets it.
         */
        boolean merge = false;
    }

    @Deprecated
    public void saveMainThreaded(String payload){

        builder.setLength(0);
        builder.append(AllowedDataPrefix.MAINDATA.name().toLowerCase(Locale.ROOT));
        String key = builder.toString();

        DataPayloadModel payloadModel = new DataPayloadModel();
        payloadModel.key = key;
        payloadModel.payload = payload;
        payloadModel.merge = false;

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        String platformName = platformUtils.Misc().getPlatformName();
        IAuth auth = platformUtils.Auth();
        EngineGameAdapter applicationListener = (EngineGameAdapter) Gdx.app.getApplicationListener();
        NewGameAuth gameAuth = applicationListener.getGameAuthStateMachine().getNewGameAuth();
        String sid = gameAuth.getSessionId();
        Language selectedLanguage = API.get(UserPreferences.class).getUserPrefData().getUserSelectedLanguage();

        String accessToken = gameAuth.getAccessTokenRaw();

        //Run in separate thread
        new Thread(() -> {
            try {

            HttpRequestBuilder  httpRequest = new HttpRequestBuilder().newRequest();

            String path = getAPIBaseURL();

                try {

                    // Without a network backend no request is built, and the save is dropped
                    // silently.
                    if (Gdx.net == null) return;

                    httpRequest.url(path + "userdata/save");


                    if (accessToken != null) httpRequest.header("authorization", "Bearer " + accessToken);
                    httpRequest.header("game-auth-sessionid", sid);

                    httpRequest.header("language", selectedLanguage.getLang());
                    httpRequest.header("game-auth-userid", auth.getAuthedUserWrapper().getAuthUserId());


                    httpRequest.header("Content-Type", "application/json");
                    httpRequest.header("country-code", ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGeo());
                    httpRequest.header("platform", platformName);
                    httpRequest.header("x-log-id", EngineGlobal.getArpiFlavour() + "ww:ww" + EngineGlobal.getPetConfigData() + "ww:wwK5bYIGkljffQE3WhNwk06XQw==");
                    httpRequest.header("game-auth-application", GAME_AUTH_APPLICATION);

                    if (EngineGlobal.isBetaMode()) httpRequest.header("beta-mode", "true");
                    httpRequest.header("remote-resources-version", EngineGlobal.getRemoteResourcesVersion());

                    // Timeout is in milliseconds, so the request gives up after ten seconds.
                    httpRequest.timeout(10000);
                    httpRequest.method("POST");
                    // The body is the same DataPayloadModel JSON that saveUserData would send,
                    // here with merge fixed to false.
                    httpRequest.content(threadLocalJson.get().toJson(payloadModel));



                    Net.HttpRequest request = httpRequest.build();

                    // The reply is only printed or logged; nothing reports success or failure back
                    // to the caller.
                    Gdx.app.getNet().sendHttpRequest(request, new Net.HttpResponseListener() {
                        @Override
                        public void handleHttpResponse(Net.HttpResponse httpResponse) {
                            System.out.println(httpResponse.getResultAsString());
                        }

                        @Override
                        public void failed(Throwable t) {
                            t.printStackTrace();
                        }

                        @Override
                        public void cancelled() {
                            System.out.println("Cancelled");
                        }
                    });

                }catch(Exception e) {
                    e.printStackTrace();
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }, "UserDataSaveThread").start();

    }

    public void saveMain(String payload, APICallback<StatusDataModel> response) {
        builder.setLength(0);
        builder.append(AllowedDataPrefix.MAINDATA.name().toLowerCase(Locale.ROOT));
        // The key comes out as "maindata", the exact string that saveUserData checks for the
        // saving lock.
        saveUserData(builder.toString(), payload, false, response);
    }

    public void saveRush(String rushKey, String payload) {
        builder.setLength(0);
        // Keys take the form prefix-suffix; for example, rushKey "w3" gives "rush-w3".
        builder.append(AllowedDataPrefix.RUSH.name().toLowerCase(Locale.ROOT)).append("-").append(rushKey);
        // The no-op callback means the result of this save is ignored.
        saveUserData(builder.toString(), payload, false, (body, error) -> {

        });
    }

    /**
     * Gives the same key string saveRush would store under, so callers can look the entry up
     * later.
     */
    public static String getRushKey(String rushKey) {
        builder.setLength(0);
        builder.append(AllowedDataPrefix.RUSH.name().toLowerCase(Locale.ROOT)).append("-").append(rushKey);
        return builder.toString();
    }

    public void saveAsm(String asmKey, String payload) {
        builder.setLength(0);
        builder.append(AllowedDataPrefix.ASM.name().toLowerCase(Locale.ROOT)).append("-").append(asmKey);
        saveUserData(builder.toString(), payload, false, (body, error) -> {

        });
    }

    public void saveShortData(String payload) {
        saveShortData(payload, null);
    }

    public void saveShortData(String payload, APICallback<StatusDataModel> response) {

        builder.setLength(0);
        builder.append(AllowedDataPrefix.SHORT_DATA.name().toLowerCase(Locale.ROOT));
        // A null callback is swapped for a no-op one so saveUserData is never handed null.
        if(response == null) {
            response = (body, error) -> {

            };
        }
        // Short data is the only save sent with merge set to true.
        saveUserData(builder.toString(), payload, true, response);
    }

    /**
     * Any save can be dropped before a request is made; in that case the callback is never called,
     * so callers should not wait on it.
     */
    public void saveUserData(String key, String data, boolean merge, APICallback<StatusDataModel> response) {
        DataPayloadModel model = new DataPayloadModel();
        model.key = key;
        model.payload = data;
        model.merge = merge;


        // The saving lock only blocks the main save; rush, asm and short-data saves still go
        // through while it is set.
        if(key.equals("maindata")) {
            if (API.get(ASaveData.class).isSavingLocked()) return;
        }

        // Once the game is flagged as forever broken, no key is saved at all.
        if (API.get(ASaveData.class).isGameForeverBroken()) return;

        basicAPIRequest("userdata/save", "POST", model, StatusDataModel.class, response);
    }


    @lombok.Data
    public static class DataGetRequestModel extends RequestModel {
        String[] keys;
    }

    public void getUserFullMain(APICallback<DataGetPayloadModel> response) {
        // These two keys equal the lowercased names of MAINDATA and SHORT_DATA, so the reply can
        // be read with DataGetPayloadModel.get using those prefixes.
        getDataByKey(new String[]{"maindata", "short_data"}, response);
    }

    public void getDataByKey(String key, APICallback<DataGetPayloadModel> response) {
        getDataByKey(new String[]{key}, response);
    }

    public void getDataByKey(String[] keys, APICallback<DataGetPayloadModel> response) {
        DataGetRequestModel model = new DataGetRequestModel();
        model.keys = keys;
        basicAPIRequest("userdata/get/", "POST", model, DataGetPayloadModel.class, response);
    }

    /**
     * Reads another account's short data by its game account id, through the getother endpoint
     * rather than the caller's own data.
     */
    public void getShortData(String gameAccountId, APICallback<DataGetPayloadModel> response) {
        getDataByKeyOther(new String[]{"short_data"}, gameAccountId, response);
    }

    public void getDataByKeyOther(String[] keys, String gameAccountId, APICallback<DataGetPayloadModel> response) {
        DataGetOtherRequestModel model = new DataGetOtherRequestModel();
        model.keys = keys;
        model.gameAccountId = gameAccountId;
        basicAPIRequest("userdata/getother", "POST", model, DataGetPayloadModel.class, response);
    }

    @lombok.Data
    public static class DataGetOtherRequestModel extends DataGetRequestModel {
        private String gameAccountId;

        /**
         * This override parses nothing, so any response fields are left at their defaults.
         */
        @Override
        public void load(JsonValue data) {

        }
    }


    @lombok.Data
    public static class DataGetPayloadModel extends ResponseModel {

        /**
         * Keyed by the JSON entry name, which is the stored key, for example "maindata" or
         * "rush-w3".
         */
        ObjectMap<String, UserDataServerModel> payloads = new ObjectMap<>();

        @Override
        public void load(JsonValue data) {
            JsonValue payloads = data.get("payloads");
            // Each child of "payloads" becomes one map entry named after its JSON field.
            for(JsonValue entryJS: payloads) {
                if(entryJS != null) {
                    UserDataServerModel value = new UserDataServerModel();

                    // A missing "data" field leaves the model's data null instead of throwing.
                    String dataString = entryJS.getString("data", null);

                    value.setData(dataString);
                    // Guild is kept as the raw JSON value, not parsed further.
                    value.setGuild(entryJS.get("guild"));
                    // Defaults to false when the service leaves the flag out.
                    value.setForceLoadFromServer(entryJS.getBoolean("forceLoadFromServer", false));

                    this.payloads.put(entryJS.name, value);
                }else {
                    this.payloads.put(entryJS.name, null);
                }
            }
        }

        /**
         * Looks up the bare lowercased prefix name, so MAINDATA maps to "maindata"; an absent key
         * returns null.
         */
        public UserDataServerModel get(AllowedDataPrefix prefix) {
            return payloads.get(prefix.name().toLowerCase(Locale.ROOT), null);

        }

    }


    /**
     * Unlike the other models, this one has only a getter and setter on payload, with no generated
     * equals or toString.
     */
    public static class SaveDataMigrationRequest extends RequestModel {

        @Getter
        @Setter
        String payload;
    }


    @lombok.Data
    public static class UserDataServerModel {
        String data;
        JsonValue guild;
        /**
         * When set, the caller can prefer the server copy over local data; this class only carries
         * the flag.
         */
        boolean forceLoadFromServer;
    }



}
