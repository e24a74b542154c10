/*
 * Turns an incoming intent URI into a single support FAQ: every slash in the URI path is removed
 * and the rest is passed as the FAQ id, and any exception along the way is swallowed.
 */
package com.dralevia.zombieoutpost.logic;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.intents.IntentCameFromEvent;
import com.dralevia.engine.platform.PlatformUtils;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SupportManager implements EventListener {
	private static final Logger log = LoggerFactory.getLogger(SupportManager.class);

	public SupportManager() {
		API.get(EventModule.class).registerEventListener(this);
	}

	@EventHandler
	public void onIntentCameFromEvent(IntentCameFromEvent event) {
		String uriString = event.getCurrentIntentData().getUriString();
		if (uriString == null) return;

		try {
			URI uri = URI.create(uriString);
			String path = uri.getPath();

			// Removes every slash, not just the leading one; for example, a path of "/faq/12"
			// becomes "faq12".
			String faqId = path.replace("/", "");

			API.get(PlatformUtils.class).Support().showSingleFaq(faqId);
		} catch (Exception exception) {
			// malformed intent URIs are ignored
		}
	}
}
