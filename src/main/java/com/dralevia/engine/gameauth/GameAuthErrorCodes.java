/*
 * Maps numeric error codes to named constants with display text. Codes are not contiguous: 0 to
 * 29, 33, 34, 39, 40, 50 and 51 are defined, and 39 and 40 are declared after 51, so declaration
 * order does not follow the numbers. Numbers are turned into constants through fromCode.
 */
package com.dralevia.engine.gameauth;

public enum GameAuthErrorCodes {
	REQUIRES_RESTART(0, "Requires restart"),
	TRYING_TO_LOAD_NON_PRIMARY_ACCOUNT(1, "Trying to load non-primary account"),
	COULDNT_FETCH_DOWNLOAD_URL(2, "Couldn't fetch download URL"),
	NO_GAME_ACCOUNT_FOUND(3, "No game account found"),
	NO_UNIVERSAL_ACCOUNT_FOUND(4, "No universal account found"),
	INVALID_BODY(5, "Invalid body"),
	NO_CONTEXT_ID(6, "No context ID"),
	NOT_AUTHORIZED(7, "Not authorized"),
	FAILED_TO_CREATE_UNIVERSAL_ACCOUNT(8, "Failed to create universal account"),
	FAILED_TO_GET_OR_CREATE_UNIVERSAL_ACCOUNT(9, "Failed to get or create universal account"),
	NO_GAME_APPLICATION_FOUND(10, "No game application found"),
	COULDNT_FETCH_UPLOAD_URL(11, "Couldn't fetch upload URL"),
	GAME_ACCOUNT_DOES_NOT_BELONG_TO_AUTH(12, "Game account does not belong to auth"),
	NOT_AUTHORIZED_NO_UNIVERSAL_ACCOUNT(13, "Not authorized, no universal account"),
	MIGRATION_ACCOUNT_ALREADY_EXISTS(14, "Game account already exists"),
	NO_MAIN_DATA_SAVE_DATA(15, "No main data save in cloud"),
	NO_ASM_DATA_SAVE_DATA(16, "No event data save in cloud"),
	FAILED_TO_CREATE_GAME_ACCOUNT(17, "Failed to create game account"),
	NO_AUTHORIZATION_PROVIDED(18, "No authorization provided"),
	COULDNT_DOWNLOAD_MAIN_DATA(19, "Couldn't download main data"),
	INVALID_TOKEN(20, "Invalid token"),
	LINK_UNIVERSAL_ACCOUNT_ALREADY_EXISTS(21, "Link universal account already exists"),
	LINK_PREMIGRATION_NOT_FOUND(22, "Link premigration not found"),
	SERVE_RERROR(23, "Server error"),
	INVALID_SESSION_ID(24, "Invalid session id"),
	DUPLICATE_PURCHASE(25, "Duplicate purchase"),
	FAILED_TO_ALLOCATE_REALM(26, "Failed to allocate realm"),
	INVALID_CHARACTER_NAME(27, "Invalid character name"),
	FAILED_TO_JOIN_REALM(28, "Failed to join realm"),
	FAILED_TO_SWITCH_REALM(29, "Failed to switch realm"),
	REALM_COOLDOWN_PERIOD(33, "Realm is on cooldown"),
	FORBIDDEN_TRAVEL_TO_ORIG(34, "Cannot travel to origin"),
	RETRY_LIMIT(50, "Retry limit hit"),

	CLIENT_ERROR(51, "Client error"),

	PURCHASE_BY_OTHER_USER(39, "Purchase already owned by other user"),
	/**
	 * The only constant with an empty friendly string, so getFriendlyString gives no text for it.
	 */
	DISPLAYABLE_ERROR(40, ""),


	;

	private final int code;
	private final String friendlyString;

    GameAuthErrorCodes(int code, String friendlyString) {
        this.code = code;
        this.friendlyString = friendlyString;
    }

    public int getCode() {
        return code;
    }

    public String getFriendlyString() {
        return friendlyString;
    }

    /**
     * Scans values() in declaration order and returns the first match; every code is unique, so
     * the order never changes the result. Any number without a constant, such as 30 or the default
     * -1 from GameAuthBaseResponse, throws IllegalArgumentException instead of returning null.
     */
    public static GameAuthErrorCodes fromCode(int code) {
        for (GameAuthErrorCodes errorCode : GameAuthErrorCodes.values()) {
            if (errorCode.getCode() == code) {
                return errorCode;
            }
        }
        throw new IllegalArgumentException("Invalid error code: " + code);
    }
}
