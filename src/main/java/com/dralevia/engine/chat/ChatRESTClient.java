/*
 * Sends chat-related REST calls: reporting a message, blocking a user and moderating a username.
 * Each public method fills a small request body and passes it to basicAPIRequest along with a
 * path, POST, the response model class and the caller's callback. The response models read their
 * fields from JSON in load.
 */
package com.dralevia.engine.chat;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;

import lombok.Data;
import lombok.Getter;

public class ChatRESTClient extends ABasicAPIClient {


    @Override
    protected String getAPIBaseURL() {
        // Base for the paths passed to basicAPIRequest, read from EngineGlobal on each call.
        return EngineGlobal.getChatRestHost();
    }

    public void reportMessage(String messageId, APICallback<ReportStatus> callback) {
        ReportRequestBody body = new ReportRequestBody();
        body.setMessageId(messageId);

        basicAPIRequest("/api/pub/report", "POST", body, ReportStatus.class, callback);
    }

    public void blockUser(String userId, APICallback<StatusDataModel> callback) {

        BlockedRequestBody body = new BlockedRequestBody();
        body.setBlockedUserId(userId);

        basicAPIRequest("/api/pub/users/block", "POST", body, StatusDataModel.class, callback);
    }

    public void validateUsername(String username, APICallback<ValidatedUsernameResponseModel> callback) {
        ValidatedUsernameRequestModel validatedUsernameRequestModel = new ValidatedUsernameRequestModel();
        validatedUsernameRequestModel.setText(username);
        basicAPIRequest("/api/pub/text/moderate", "POST", validatedUsernameRequestModel, ValidatedUsernameResponseModel.class, callback);
    }

    @Data
    public class ReportRequestBody {
        String messageId;
    }


    @Data
    public class BlockedRequestBody {
        String blockedUserId;
    }

    @Data
    public static class ValidatedUsernameRequestModel {
        private String text;
    }


    @Getter
    public static class ReportStatus extends StatusDataModel {
        private boolean satisfied;

        @Override
        public void load(JsonValue data) {
            super.load(data);
            // A response without "satisfied" gives false.
            satisfied = data.getBoolean("satisfied", false);
        }
    }

    @Getter
    public static class ValidatedUsernameResponseModel extends ADataModel {
        private String moderatedText;

        @Override
        public void load(JsonValue data) {
            // libGDX getString without a default throws IllegalArgumentException when
            // "moderatedText" is missing.
            moderatedText = data.getString("moderatedText");
        }
    }
}
