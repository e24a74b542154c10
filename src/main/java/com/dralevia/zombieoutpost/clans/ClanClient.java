/*
 * Builds and sends clan-service HTTP requests: each public method checks its arguments, turns them
 * into a path under /guilds or /guild-join-requests plus an HTTP verb, and hands them to the
 * inherited basicAPIRequest with the expected response type. When a check fails, no request is
 * built and the callback gets a null response with the error flag set. Methods that take a pooled
 * request model take ownership of it. The model goes back to Pooling.DATA_POOL either at once on
 * validation failure or in a wrapping callback when the response arrives, so callers must not
 * reuse it after the call. Validators also rewrite the model in place (trimmed text, normalized
 * name and tag) before it is sent.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.engine.network.APICallback;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.utils.MiscUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanClient extends ABasicAPIClient {

    private static final Logger log = LoggerFactory.getLogger(ClanClient.class);

    private static final String CLANS_PATH = "/guilds";
    private static final String CLAN_JOIN_REQUESTS_PATH = "/guild-join-requests";
    /**
     * Page size used by the callback-only list overload; MAX_CLAN_LIST_LIMIT is the inclusive
     * upper bound checked by validateClanListRequest.
     */
    private static final int DEFAULT_CLAN_LIST_LIMIT = 20;
    private static final int MAX_CLAN_LIST_LIMIT = 100;

    /**
     * Fetches the first page with the default size of 20, offset 0 and no owner filter, and still
     * goes through the same range check as explicit calls.
     */
    public void requestClanList(APICallback<ClanListResponseData> callback){
        requestClanList(null, DEFAULT_CLAN_LIST_LIMIT, 0, callback);
    }

    /**
     * A null query fails immediately; otherwise its limit and offset are range-checked, and the
     * path also carries the joinable flag and a normalized name filter when present.
     */
    public void requestClanList(ClanListQuery query, APICallback<ClanListResponseData> callback){
        if (query == null) {
            handleValidationFailure(callback);
            return;
        }

        // validateClanListRequest has already reported the failure to the callback, so a false
        // result only needs an early return here.
        if (!validateClanListRequest(query.getLimit(), query.getOffset(), callback)) {
            return;
        }

        basicAPIRequest(buildClanListPath(query), "GET", null, ClanListResponseData.class, callback);
    }

    /**
     * An owner id that is null or empty is left out of the query string rather than treated as an
     * error.
     */
    public void requestClanList(String ownerGameAccountId, int limit, int offset, APICallback<ClanListResponseData> callback){
        if (!validateClanListRequest(limit, offset, callback)) {
            return;
        }

        basicAPIRequest(buildClanListPath(ownerGameAccountId, limit, offset),
            "GET", null, ClanListResponseData.class, callback);
    }

    /**
     * Both null and empty ids are rejected before any path is built, so the request never targets
     * a path ending in a bare slash.
     */
    public void requestClanInfo(String clanId, APICallback<ClanData> callback){
        if (clanId == null || clanId.isEmpty()) {
            log.error("requestClanInfo failed because clanId was blank");
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLANS_PATH + "/" + clanId, "GET", null, ClanData.class, callback);
    }

    /**
     * Takes no id and always requests the fixed /guilds/my path.
     */
    public void requestMyClan(APICallback<ClanData> callback){
        basicAPIRequest(CLANS_PATH + "/my", "GET", null, ClanData.class, callback);
    }

    public void requestJoinClan(String clanId, APICallback<JoinClanResponseData> callback){
        if (clanId == null || clanId.isEmpty()) {
            log.error("requestJoinClan failed because clanId was blank");
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLANS_PATH + "/" + clanId + "/join", "POST", null, JoinClanResponseData.class, callback);
    }

    /**
     * clanId is only checked for null here, so an empty string passes, and the request itself goes
     * to the fixed /my/leave path.
     */
    public void requestLeaveClan(String clanId, APICallback<StatusDataModel> callback){
        if (clanId == null){
            log.error("leave clan request failed cause clanId was null");
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLANS_PATH + "/my/leave", "PUT", null, StatusDataModel.class, callback);
    }

    public void requestAutoJoinClan(APICallback<JoinClanResponseData> callback){
        basicAPIRequest(CLANS_PATH + "/auto-join", "POST", null, JoinClanResponseData.class, callback);
    }

    /**
     * Ownership of requestModel passes to this method: it is freed on the null-id path before the
     * failure is reported, and otherwise inside the wrapping callback.
     */
    public void requestKickMember(String clanId, KickClanMemberRequestModel requestModel, APICallback<StatusDataModel> callback){
        if (clanId == null){
            log.error("kick member request failed cause clanId was null");
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLANS_PATH + "/my/kick", "PUT", requestModel, StatusDataModel.class,
            (response, isErrorOccurred) -> {
                // The model is freed before the caller's callback runs, so that callback must not
                // read requestModel; freeing first also releases it when no callback was given.
                freeRequestModel(requestModel);
                if (callback == null) {
                    return;
                }
                callback.handle(response, isErrorOccurred);
            });
    }

    /**
     * Same ownership and freeing pattern as requestKickMember, sent as POST to /my/change-role.
     */
    public void requestChangeRole(String clanId, ChangeClanMemberRoleRequestModel requestModel, APICallback<StatusDataModel> callback){
        if (clanId == null){
            log.error("change role request failed cause clanId was null");
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLANS_PATH + "/my/change-role", "POST", requestModel, StatusDataModel.class,
            (response, isErrorOccurred) -> {
                freeRequestModel(requestModel);
                if (callback == null) {
                    return;
                }
                callback.handle(response, isErrorOccurred);
            });
    }

    /**
     * validateCreateClanRequest both checks and rewrites the model (normalized name and tag,
     * trimmed description) before it becomes the POST body.
     */
    public void requestCreateClan(CreateClanRequestModel requestModel, APICallback<ClanData> callback){
        if (!validateCreateClanRequest(requestModel)) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLANS_PATH, "POST", requestModel, ClanData.class, (response, isErrorOccurred) -> {
            freeRequestModel(requestModel);
            if (callback == null) {
                return;
            }
            callback.handle(response, isErrorOccurred);
        });
    }

    /**
     * Sends a partial update; validation may null out fields that are blank after normalization so
     * they are omitted, and fails when nothing would remain to update.
     */
    public void requestUpdateClan(UpdateClanRequestModel requestModel, APICallback<StatusDataModel> callback){
        if (!validateUpdateClanRequest(requestModel)) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLANS_PATH + "/my", "PUT", requestModel, StatusDataModel.class, (response, isErrorOccurred) -> {
            freeRequestModel(requestModel);
            if (callback == null) {
                return;
            }
            callback.handle(response, isErrorOccurred);
        });
    }

    /**
     * The announcement text is trimmed and length-checked by the validator before the POST, and
     * the model is freed on either outcome.
     */
    public void requestSetAnnouncement(SetClanAnnouncementRequestModel requestModel, APICallback<StatusDataModel> callback){
        if (!validateSetAnnouncementRequest(requestModel)) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLANS_PATH + "/my/set-announcement", "POST", requestModel, StatusDataModel.class, (response, isErrorOccurred) -> {
            freeRequestModel(requestModel);
            if (callback == null) {
                return;
            }
            callback.handle(response, isErrorOccurred);
        });
    }

    /**
     * Lists join requests with a plain GET and no paging arguments.
     */
    public void requestPendingClanJoinRequests(APICallback<ClanJoinRequestListResponseData> callback) {
        basicAPIRequest(CLAN_JOIN_REQUESTS_PATH, "GET", null, ClanJoinRequestListResponseData.class, callback);
    }

    /**
     * The method name is passed to the shared validator only so its log lines identify which call
     * failed.
     */
    public void requestApproveJoinRequests(ProcessClanJoinRequestsRequestModel requestModel,
                                           APICallback<ProcessClanJoinRequestsResponseData> callback) {
        if (!validateProcessClanJoinRequestsRequest(requestModel, "requestApproveJoinRequests")) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLAN_JOIN_REQUESTS_PATH + "/approve", "POST", requestModel,
            ProcessClanJoinRequestsResponseData.class, (response, isErrorOccurred) -> {
                freeRequestModel(requestModel);
                if (callback == null) {
                    return;
                }
                callback.handle(response, isErrorOccurred);
            });
    }


    /**
     * Mirrors requestApproveJoinRequests with the /reject endpoint; the same validator trims the
     * ids in place and rejects duplicates.
     */
    public void requestRejectJoinRequests( ProcessClanJoinRequestsRequestModel requestModel,
                                          APICallback<ProcessClanJoinRequestsResponseData> callback) {
        if (!validateProcessClanJoinRequestsRequest(requestModel, "requestRejectJoinRequests")) {
            freeRequestModel(requestModel);
            handleValidationFailure(callback);
            return;
        }

        basicAPIRequest(CLAN_JOIN_REQUESTS_PATH + "/reject", "POST", requestModel,
            ProcessClanJoinRequestsResponseData.class, (response, isErrorOccurred) -> {
                freeRequestModel(requestModel);
                if (callback == null) {
                    return;
                }
                callback.handle(response, isErrorOccurred);
            });
    }

    /**
     * Supplies the base URL for the inherited request code, read from EngineGlobal each time this
     * is called.
     */
    @Override
    protected String getAPIBaseURL() {
        return EngineGlobal.getClanServiceUrl();
    }

    /**
     * Accepts a limit in 1..100 inclusive and any offset of zero or more; for example limit 0 or
     * 101, or offset -1, are reported via handleValidationFailure and return false.
     */
    private boolean validateClanListRequest(int limit, int offset, APICallback<ClanListResponseData> callback) {
        if (limit < 1 || limit > MAX_CLAN_LIST_LIMIT) {
            log.error("requestClanList failed because limit {} was outside 1..{}", limit, MAX_CLAN_LIST_LIMIT);
            handleValidationFailure(callback);
            return false;
        }

        if (offset < 0) {
            log.error("requestClanList failed because offset {} was negative", offset);
            handleValidationFailure(callback);
            return false;
        }

        return true;
    }

    private String buildClanListPath(String ownerGameAccountId, int limit, int offset) {
        // Example: owner "abc", limit 20, offset 0 gives
        // /guilds?limit=20&offset=0&ownerGameAccountId=abc; with no owner the path stops after the
        // offset.
        String path = MiscUtils.append(CLANS_PATH, "?limit=", limit, "&offset=", offset + "").toString();
        if (ownerGameAccountId == null || ownerGameAccountId.isEmpty()) {
            return path;
        }
        return MiscUtils.append(path, "&ownerGameAccountId=", ownerGameAccountId).toString();
    }

    /**
     * Parameters go in a fixed order: limit, offset, then joinable=true only when set, then name
     * only when ClanNameUtils.normalize returns non-null, so a query with nothing optional yields
     * just limit and offset.
     */
    private String buildClanListPath(ClanListQuery query) {
        String path = MiscUtils.append(CLANS_PATH, "?limit=", query.getLimit(), "&offset=", query.getOffset()).toString();
        if (query.isJoinable()) {
            path = MiscUtils.append(path, "&joinable=", "true").toString();
        }

        String normalizedName = ClanNameUtils.normalize(query.getName());
        if (normalizedName == null) {
            return path;
        }
        return MiscUtils.append(path, "&name=", normalizedName).toString();
    }

    /**
     * Checks run in a fixed order and the first failure returns false. The name is written back as
     * soon as it passes, but the normalized tag is written only after flag, icon and iconColor are
     * all non-empty.
     */
    private boolean validateCreateClanRequest(CreateClanRequestModel requestModel) {
        if (requestModel == null) {
            log.error("requestCreateClan failed because requestModel was null");
            return false;
        }

        String title = requestModel.getName();
        // Null is caught before normalize, and a null result from normalize is caught next; both
        // cases log the same blank-name message.
        if (title == null) {
            log.error("requestCreateClan failed because name was blank");
            return false;
        }
        title = ClanNameUtils.normalize(title);
        if (title == null) {
            log.error("requestCreateClan failed because name was blank");
            return false;
        }
        if (!ClanNameUtils.isValid(title)) {
            log.error("requestCreateClan failed because name '{}' was invalid", title);
            return false;
        }
        requestModel.setName(title);

        ClanMetaData meta = requestModel.getMeta();
        if (meta == null) {
            log.error("requestCreateClan failed because meta was null");
            return false;
        }

        // The tag is normalized before validation, so isValid judges the normalized value while
        // the log shows the raw one.
        String tag = ClanTagUtils.normalize(meta.getTag());
        if (!ClanTagUtils.isValid(tag)) {
            log.error("requestCreateClan failed because tag '{}' was invalid", meta.getTag());
            return false;
        }

        if (meta.getFlag() == null || meta.getFlag().isEmpty()) {
            log.error("requestCreateClan failed because meta.flag was blank");
            return false;
        }

        if (meta.getIcon() == null || meta.getIcon().isEmpty()) {
            log.error("requestCreateClan failed because meta.icon was blank");
            return false;
        }

        if (meta.getIconColor() == null || meta.getIconColor().isEmpty()) {
            log.error("requestCreateClan failed because meta.iconColor was blank");
            return false;
        }

        meta.setTag(tag);

        // Description is optional: null is left as is, whitespace-only becomes null so it is
        // omitted, and trimmed text longer than ClansManager.getClanAnnouncementMaxWidth() fails.
        // For example, "  hi  " is stored as "hi".
        String description = requestModel.getDescription();
        if (description != null) {
            description = description.trim();
            int maxLen = ClansManager.getClanAnnouncementMaxWidth();
            if (description.isEmpty()) {
                requestModel.setDescription(null);
            } else {
                if (description.length() > maxLen) {
                    log.error("requestCreateClan failed because description length {} exceeded {}", description.length(), maxLen);
                    return false;
                }
                requestModel.setDescription(description);
            }
        }

        return true;
    }

    /**
     * Unlike creation, every field is optional: a name that normalizes to null is cleared instead
     * of rejected. Meta is checked only when present, and then it needs the same valid tag and
     * non-empty flag, icon and iconColor.
     */
    private boolean validateUpdateClanRequest(UpdateClanRequestModel requestModel) {
        if (requestModel == null) {
            log.error("requestUpdateClan failed because requestModel was null");
            return false;
        }

        String name = requestModel.getName();
        if (name != null) {
            name = ClanNameUtils.normalize(name);
            if (name == null) {
                requestModel.setName(null);
            } else {
                if (!ClanNameUtils.isValid(name)) {
                    log.error("requestUpdateClan failed because name '{}' was invalid", name);
                    return false;
                }
                requestModel.setName(name);
            }
        }

        ClanMetaData meta = requestModel.getMeta();
        if (meta != null) {
            String tag = ClanTagUtils.normalize(meta.getTag());
            if (!ClanTagUtils.isValid(tag)) {
                log.error("requestUpdateClan failed because tag '{}' was invalid", meta.getTag());
                return false;
            }

            if (meta.getFlag() == null || meta.getFlag().isEmpty()) {
                log.error("requestUpdateClan failed because meta.flag was blank");
                return false;
            }

            if (meta.getIcon() == null || meta.getIcon().isEmpty()) {
                log.error("requestUpdateClan failed because meta.icon was blank");
                return false;
            }

            if (meta.getIconColor() == null || meta.getIconColor().isEmpty()) {
                log.error("requestUpdateClan failed because meta.iconColor was blank");
                return false;
            }

            meta.setTag(tag);
        }

        String description = requestModel.getDescription();
        if (description != null) {
            description = description.trim();
            int maxLen = ClansManager.getClanAnnouncementMaxWidth();
            if (description.isEmpty()) {
                requestModel.setDescription(null);
            } else {
                if (description.length() > maxLen) {
                    log.error("requestUpdateClan failed because description length {} exceeded {}", description.length(), maxLen);
                    return false;
                }
                requestModel.setDescription(description);
            }
        }

        // Checked after normalization, so a request whose name normalized to null and whose other
        // fields are null has nothing to send and is rejected; autoApprove counts as set whenever
        // it is non-null.
        if (requestModel.getName() == null
            && requestModel.getDescription() == null
            && requestModel.getMeta() == null
            && requestModel.getAutoApprove() == null) {
            log.error("requestUpdateClan failed because there were no fields to update");
            return false;
        }

        return true;
    }

    /**
     * The announcement is required, must be non-empty after trimming and at most
     * ClansManager.getClanAnnouncementMaxWidth() characters; the trimmed text replaces the
     * original in the model.
     */
    private boolean validateSetAnnouncementRequest(SetClanAnnouncementRequestModel requestModel) {
        if (requestModel == null) {
            log.error("requestSetAnnouncement failed because requestModel was null");
            return false;
        }

        String announcements = requestModel.getAnnouncements();
        if (announcements == null) {
            log.error("requestSetAnnouncement failed because announcements was null");
            return false;
        }

        announcements = announcements.trim();
        if (announcements.isEmpty()) {
            log.error("requestSetAnnouncement failed because announcements was blank");
            return false;
        }

        int maxLen = ClansManager.getClanAnnouncementMaxWidth();

        if (announcements.length() > maxLen) {
            log.error("requestSetAnnouncement failed because announcements length {} exceeded {}",
                    announcements.length(), maxLen);
            return false;
        }

        requestModel.setAnnouncements(announcements);
        return true;
    }

    /**
     * Rejects a null model, a null or empty id list, and any null, blank or duplicate id; ids are
     * trimmed before comparison, so "a" and " a " count as duplicates.
     */
    private boolean validateProcessClanJoinRequestsRequest(ProcessClanJoinRequestsRequestModel requestModel,
                                                           String apiName) {
        if (requestModel == null) {
            log.error("{} failed because requestModel was null", apiName);
            return false;
        }

        Array<String> gameAccountIds = requestModel.getGameAccountIds();
        if (gameAccountIds == null || gameAccountIds.size == 0) {
            log.error("{} failed because gameAccountIds were empty", apiName);
            return false;
        }

        // Holds the trimmed ids seen so far; add returns false for a repeat, which is what flags
        // the duplicate.
        ObjectSet<String> uniqueIds = new ObjectSet<>();
        // When a later entry fails, earlier entries have already been trimmed in place; the
        // callers free the model on failure anyway.
        for (int i = 0; i < gameAccountIds.size; i++) {
            String gameAccountId = gameAccountIds.get(i);
            if (gameAccountId == null) {
                log.error("{} failed because gameAccountIds contained null", apiName);
                return false;
            }

            gameAccountId = gameAccountId.trim();
            if (gameAccountId.isEmpty()) {
                log.error("{} failed because gameAccountIds contained blank values", apiName);
                return false;
            }

            if (!uniqueIds.add(gameAccountId)) {
                log.error("{} failed because gameAccountIds contained duplicates", apiName);
                return false;
            }

            // store the trimmed id back so the request carries normalized values
            gameAccountIds.set(i, gameAccountId);
        }

        return true;
    }

    /**
     * Reports a failure synchronously with a null response and the error flag set; a null callback
     * is allowed and leaves the failure unreported.
     */
    private <T extends ADataModel> void handleValidationFailure(APICallback<T> callback) {
        if (callback == null) {
            return;
        }
        callback.handle(null, true);
    }

    /**
     * Returns the model to the shared data pool; null is ignored so every failure path can free
     * unconditionally.
     */
    private void freeRequestModel(RequestModel requestModel) {
        if (requestModel == null) {
            return;
        }
        Pooling.DATA_POOL.free(requestModel);
    }
}
