// Stand-in for com.helpshift.HelpshiftEventsListener (Helpshift support SDK, AAR only).
package com.helpshift;

import java.util.Map;

public interface HelpshiftEventsListener {
	void onEventOccurred(String eventName, Map<String, Object> data);

	void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason);
}
