/*
 * Supplies the game's endpoint details to the engine's proxy checker. When told to switch, it
 * points the engine's global service URLs and chat hosts at their proxy variants. It also gives
 * the realm service "countries" URL on both the direct and the proxy host. The instance registers
 * itself with the event module when constructed.
 */
package com.dralevia.zombieoutpost.utils;

import com.dralevia.engine.EngineFeatures;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.network.ProxyChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyCheckerImpl extends ProxyChecker implements EventListener {

	private static final Logger log = LoggerFactory.getLogger(ProxyCheckerImpl.class);

	/**
	 * Each instance built registers itself as an event listener.
	 */
	public ProxyCheckerImpl() {
		final EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	@Override
	public void switchToProxyUrls() {
		log.info("Switching to proxy URLs");
		// Replace URLs that need to be changed to proxy urls:
		EngineGlobal.setAnalyticsUrl(EngineFeatures.Analytics.getUrlProxy());
		EngineGlobal.setGameAuthUrl(EngineFeatures.GameAuth.getApiUrlProxy());
		EngineGlobal.setNewGameAuthUrl(EngineFeatures.NewAuth.getApiUrlProxy());
		EngineGlobal.setInboxServiceUrl(EngineFeatures.InboxService.getApiUrlProxy());
		EngineGlobal.setEventServiceUrl(EngineFeatures.EventService.getApiUrlProxy());
		EngineGlobal.setUserDataServiceUrl(EngineFeatures.UserDataService.getApiUrlProxy());
		EngineGlobal.setRushServiceUrl(EngineFeatures.EventService.getApiUrlProxy());
		EngineGlobal.setRealmServiceUrl(EngineFeatures.RealmService.getApiUrlProxy());
		EngineGlobal.setArenaServiceUrl(EngineFeatures.ArenaService.getApiUrlProxy());
		EngineGlobal.setClanServiceUrl(EngineFeatures.ClanService.getApiUrlProxy());
		EngineGlobal.setTranslationServiceUrl(EngineFeatures.Translations.getApiUrlProxy());
		EngineGlobal.setSchedulerServiceUrl(EngineFeatures.SchedulerService.getApiUrlProxy());
		EngineGlobal.setChatRestHost(EngineFeatures.ChatService.getRestHostProxy());
		EngineGlobal.setChatSockHost(EngineFeatures.ChatService.getSockHostProxy());
		EngineGlobal.setRemoteConfigServiceUrl(EngineFeatures.RemoteConfig.getUrlProxy());
		EngineGlobal.setRemoteResourcesURL(EngineFeatures.RemoteResources.getUrlProxy());
		EngineGlobal.setPushNotificationServiceUrl(EngineFeatures.NotificationService.getApiUrlProxy());
		EngineGlobal.setActivityServiceUrl(EngineFeatures.ActivityService.getApiUrlProxy());
	}

	@Override
	public String getRegularCountryCheckUrl() {
		// No separator is inserted, so the configured base URL must already end with one.
		return EngineFeatures.RealmService.getApiUrl() + "countries";
	}

	@Override
	public String getProxyCountryCheckUrl() {
		// Uses the same path on the proxy host, so both checks hit the same endpoint.
		return EngineFeatures.RealmService.getApiUrlProxy() + "countries";
	}

}
