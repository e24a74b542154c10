// Stand-in for com.helpshift.HelpshiftAuthenticationFailureReason (Helpshift support SDK, AAR only).
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
	AUTH_TOKEN_NOT_PROVIDED, INVALID_AUTH_TOKEN, UNKNOWN
}
