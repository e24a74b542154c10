/*
 * Runs a flagship rush event that groups a roadmap of other scheduled calendar events. Creation
 * downloads main assets and model data together, then posts entry, initialization and preview
 * hooks through Runnables. Initialization collects the scheduler ids of every roadmap and main
 * event, injects skin drop chances, registers the external page and main-layout button, and hands
 * the ids to the notification helper. Query methods map calendar state onto group indexes and
 * categories for the page. Completion unregisters listeners, removes skin and info-dialog entries,
 * and tears down the button and page.
 */
package com.dralevia.zombieoutpost.rush.roadmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.CustomSkeletonRenderer;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.UIXResourceProvider;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.utils.GdxPromiseAll;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.rush.RushFinishedEvent;
import com.dralevia.zombieoutpost.events.rush.RushStartedEvent;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.SpecialSkinLootManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.GlobalRushControllerNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.tutorial.features.FlagshipEventsFeature;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.ARushModel;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.RushResourceDownloadType;
import com.dralevia.zombieoutpost.rush.api.RushClient;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseMainLayout;
import com.lorbenia.talos.runtime.assets.GameAssetType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself with EventModule on construction and unregisters only in onEventComplete, so a
 * controller that never completes stays subscribed.
 */
public class FlagshipRushController extends ARushController<FlagshipRushModel, FlagshipRushStateModel, FlagshipRushResourceProvider> implements EventListener {

	private final static Logger log = LoggerFactory.getLogger(FlagshipRushController.class);

	private FlagshipRushButton flagshipButton;
	private FlagshipRushExternalPage flagshipPage;
	/**
	 * Filled by storeEventSchedulerIds from every roadmap group plus the main events. The set
	 * collapses an id listed twice, and nothing here clears it. The getter returns this live set,
	 * not a copy.
	 */
	private ObjectSet<String> eventSchedulerIds = new ObjectSet<>();

	public FlagshipRushExternalPage getFlagshipPage() {
		return flagshipPage;
	}

	public FlagshipRushController() {
		API.get(EventModule.class).registerEventListener(this);
	}

	public ObjectSet<String> getEventSchedulerIds() {
		return eventSchedulerIds;
	}

	@Override
	public void reevaluateStates(ARushModel.Status status) {
		reevaluateState(status);
	}

	@Override
	protected FlagshipRushResourceProvider createResourceInstance() {
		return new FlagshipRushResourceProvider(model);
	}

	@Override
	protected FlagshipRushStateModel createEmptyStateModel() {
		return new FlagshipRushStateModel();
	}

	/**
	 * Removal needs no teardown here; the callback runs at once. Cleanup of button, page and
	 * listeners happens in onEventComplete instead.
	 */
	@Override
	public void requestRemoval(Runnable callback) {
		callback.run();
	}

	@Override
	public void openDialog() {
		// Does nothing until initPage has built the page, or while it is already shown. A failure
		// inside PageManager.show is caught, logged and reported to the player through an
		// InfoDialog instead of propagating.
		if(flagshipPage == null) return;

		if(flagshipPage.isShown()) {
			return;
		}

		try {
			PageManager.show(flagshipPage);
		} catch (Exception e) {
			InfoDialog dialog = DialogManager.get(InfoDialog.class);
			dialog.setInfo("Something Went Wrong", "Please try again later.");
			DialogManager.show(dialog);
			log.error("failed to show flagship page", e);
		}
	}

	@Override
	public void onControllerInitialized() {
		// Order matters: the ids must be stored before setRegisteredSchedulerIds copies them. The
		// helper's immediate update toggles flagshipButton only if initButton has already created
		// it. The cast relies on createNotificationHelper returning the nested NotificationHelper.
		super.onControllerInitialized();
		storeEventSchedulerIds();
		injectLootableSkinsIntoSpecialSkinLootSystem();
		initPage();
		initButton();
		((NotificationHelper) getNotificationHelper()).setRegisteredSchedulerIds(getEventSchedulerIds());
		NotificationsManager.getNotification(GlobalRushControllerNotificationProvider.class).update(this);
	}

	/**
	 * Skips injection when the controller has no id or the data has no drop chances. The same id
	 * is used to remove the entry in onEventComplete.
	 */
	private void injectLootableSkinsIntoSpecialSkinLootSystem() {
		String id = getId();
		if(id == null) return;

		ObjectFloatMap<String> lootableSkinDropChances = resourceProvider.getData().getLootableSkinDropChances();
		if(lootableSkinDropChances == null || lootableSkinDropChances.isEmpty()) return;

		API.get(SpecialSkinLootManager.class).inject(id, lootableSkinDropChances);
	}

	/**
	 * Tolerates a missing provider or data by leaving the set unchanged. Otherwise it flattens
	 * every roadmap group and the main event list into eventSchedulerIds.
	 */
	private void storeEventSchedulerIds() {
		if(resourceProvider == null) return;
		FlagshipRushData data = resourceProvider.getData();
		if(data == null) return;
		for(Array<String> roadmap: data.getEventIdGroups()) {
			for(String eventId: roadmap) {
				eventSchedulerIds.add(eventId);
			}
		}
		for(String eventId: data.getMainEventIds()) {
			eventSchedulerIds.add(eventId);
		}
	}

	@Override
	public void onControllerCreated () {
		super.onControllerCreated();
		Runnables runnables = API.get(Runnables.class);
		// The then-callback runs only after both downloads resolve. On any failure only a warning
		// is logged, so the page, button and helper are never set up.
		GdxPromiseAll.make(
				requestDownload(RushResourceDownloadType.MAIN_ASSETS),
				requestDownload(RushResourceDownloadType.MODEL_DATA)
		).then(e -> {
			// Posting through Runnables makes the three hooks run back to back in this order,
			// outside the promise callback.
			runnables.post(() -> {
				onEnterGranted();
				onControllerInitialized();
				onPreviewLoaded();
			});
		}, e -> log.warn("Error downloading roadmap assets/data"));
	}

	@Override
	public void onEnterRequestGranted(RushClient.EventEnterResponse response) {

	}

	@Override
	public void onEventComplete() {
		super.onEventComplete();
		// Stops this controller receiving events before the UI it drives is removed.
		API.get(EventModule.class).removeEventListener(this);

		// Skin-loot and info-dialog cleanup is keyed by id, so it is skipped when the controller
		// has none.
		if(getId() != null) {
			API.get(SpecialSkinLootManager.class).remove(getId());
			API.get(ItemOriginInfoDialogAttachmentManager.class).cleanExternal("flagship");
		}


		removeButton();
		disposePage();
	}

	@Override
	public void onPreviewLoaded() {

	}

	/**
	 * Closes the page only when it is on screen, then detaches the page's own event listener.
	 */
	private void disposePage() {
		if(flagshipPage == null) return;
		if(flagshipPage.isShown()) {
			PageManager.close();
		}
		API.get(EventModule.class).removeEventListener(flagshipPage);
	}

	private void removeButton() {
		if(flagshipButton == null) return;
		DynamicTableList list = flagshipButton.getList();
		if(list == null) return;
		list.removeButton(flagshipButton);
	}

	/**
	 * The first call creates and registers the page. Later calls only reload its container, so the
	 * resource provider below is built once.
	 */
	public void initPage() {
		if(flagshipPage != null) {
			flagshipPage.reloadContainer();
			return;
		}
		PageManager.registerExternal(flagshipPage = new FlagshipRushExternalPage(this, new UIXResourceProvider() {
			@Override
			public Drawable getDrawable (String region, Color tint) {
				return API.get(Resources.class).obtainDrawable(region, tint);
			}

			@Override
			public CustomSkeletonRenderer getSkeletonRenderer () {
				return GameUI.get().getSkeletonRenderer();
			}

			@Override
			public Skeleton getSkeleton (String skeletonName) {
				// Prefers skeletons the resource provider already holds. Otherwise it loads the
				// skeleton data synchronously and returns a new Skeleton on every call, uncached.
				ObjectMap<String, Skeleton> skeletonMap = resourceProvider.getSkeletonMap();
				if(skeletonMap.containsKey(skeletonName)) {
					return skeletonMap.get(skeletonName);
				}
				SkeletonData spineData = (SkeletonData) API.get(Resources.class).getAssetOrLoadSync(skeletonName, GameAssetType.SKELETON).getResource();
				return new Skeleton(spineData);
			}
		}));
	}

	/**
	 * The button exists only while FlagshipEventsFeature is ACTIVE; in any other state an existing
	 * button is taken out of its list. Once created, repeat calls return early. A new button is
	 * registered at slot (2, 1) and given the model's current status.
	 */
	public void initButton() {
		PlayerData playerData = API.get(SaveData.class).get();
		FlagshipEventsFeature feature = API.get(TutorialFeatureManager.class).getFeature(FlagshipEventsFeature.class);
		if(feature.getState() != TutorialFeatureManager.FeatureState.ACTIVE) {
			removeButton();
			return;
		}
		if(flagshipButton != null) return;

		flagshipButton = new FlagshipRushButton(this);
		BaseMainLayout mainLayout = GameUI.get().getBaseUILayout().getMainLayout();
		mainLayout.registerButton(flagshipButton, 2, 1);
		mainLayout.setFlagshipRushButton(flagshipButton);

		reevaluateState(model.getStatus());
	}

	/**
	 * The model status is always updated, even when no button exists yet to reflect it.
	 */
	private void reevaluateState(ARushModel.Status status) {
		model.setStatus(status);
		if(flagshipButton == null) return;

		flagshipButton.setStatus(status);
	}

	public void highlight(String itemId) {
		if(flagshipPage == null) return;
		flagshipPage.highlight(itemId);
	}

	/**
	 * Integer division truncates, and negatives are clamped, e.g. 1500 ms gives 1 and -3000 ms
	 * gives 0.
	 */
	public int getTimeInSecondsLeftTillEventEnd() {
		String eventId = getModel().getEventId();
		long timeLeftMillis = API.get(CalendarManager.class).getTimeLeftMillis(eventId);
		return Math.max((int) (timeLeftMillis / 1000), 0);
	}

	/**
	 * Not clamped: after the start this goes negative, e.g. -2500 ms gives -2.
	 */
	public int getTimeInSecondsLeftTillEventStart() {
		String eventId = getModel().getEventId();
		long timeLeftMillis = API.get(CalendarManager.class).getTimeLeftUntilStartMillis(eventId);
		return (int) (timeLeftMillis / 1000);
	}

	public String getTotalPowerBoostRoundPercentText() {
		float combatPowerBoostRoundPercent = getTotalPowerBoostRoundPercent();
		return BigNumber.getFriendlyString(combatPowerBoostRoundPercent, 3, true, true).toString();
	}

	public float getTotalPowerBoostRoundPercent() {
		return resourceProvider.getData().getCurrentIterationMilitaryGearSkinGroupData().getPowerBoostPercent();
	}

	/**
	 * Counts unlocked skins across both lists separately, e.g. 3 of 4 possible drops and 1 of 2
	 * lootable skins unlocked gives 4. That pairs with getMaxCollectedSkinParts, which sums the
	 * two list sizes (6 here).
	 */
	public int getCurrentCollectedSkinParts() {
		int count = 0;
		FlagshipRushData data = resourceProvider.getData();
		Array<MilitaryGearItemSkinPayload> possibleSkinDrops = data.getPossibleSkinDrops();
		PlayerData playerData = API.get(SaveData.class).get();
		ObjectSet<String> unlockedSkins = playerData.getMissionsData().getUnlockedMilitaryGearSkins();
		for(MilitaryGearItemSkinPayload skin: possibleSkinDrops) {
			if(unlockedSkins.contains(skin.getSkinName())) count++;
		}
		Array<MilitaryGearItemSkinPayload> lootableSkins = data.getLootableSkins();
		for(MilitaryGearItemSkinPayload lootableSkin: lootableSkins) {
			if(unlockedSkins.contains(lootableSkin.getSkinName())) count++;
		}
		return count;
	}

	public int getMaxCollectedSkinParts() {
		FlagshipRushData data = resourceProvider.getData();
		Array<MilitaryGearItemSkinPayload> possibleSkinDrops = data.getPossibleSkinDrops();

		Array<MilitaryGearItemSkinPayload> lootableSkins = data.getLootableSkins();
		return possibleSkinDrops.size + lootableSkins.size;
	}

	public int getGroupEventCount() {
		return resourceProvider.getData().getEventIdGroups().size;
	}

	/**
	 * Returns the index of the first group with any running calendar entry. When nothing is
	 * running it returns the group count, e.g. 3 for three groups, one past the last index.
	 */
	public int getCurrentEventGroupIndex() {
		Array<Array<String>> eventIdGroups = resourceProvider.getData().getEventIdGroups();
		CalendarManager calendarManager = API.get(CalendarManager.class);
		for(int i = 0; i < eventIdGroups.size; i++) {
			Array<String> eventIdGroup = eventIdGroups.get(i);
			for(String groupEventId: eventIdGroup) {
				if(hasOnGoingEvents(calendarManager.findAllBySchedulerId(groupEventId))) {
					return i;
				}
			}
		}
		return eventIdGroups.size;
	}

	public boolean hasOnGoingEvents(Array<CalendarEntry> entries) {
		for(CalendarEntry calendarEntry: entries) {
			if(isOnGoingEvent(calendarEntry)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null entry counts as not running. Both bounds are inclusive, so an event is ongoing
	 * exactly at its start and end timestamps.
	 */
	public boolean isOnGoingEvent(CalendarEntry calendarEntry) {
		if(calendarEntry == null) {
			return false;
		}
		long currentTimestamp = API.get(PlatformUtils.class).Misc().currentTimeMillis();
		long endTimestamp = calendarEntry.getEndTimestamp();
		long startTimestamp = calendarEntry.getStartTimestamp();
		return currentTimestamp >= startTimestamp && currentTimestamp <= endTimestamp;
	}

	/**
	 * Judges the scheduler by its closest not-finished calendar entry only.
	 */
	public boolean isOnGoingEvent (String schedulerId) {
		CalendarManager calendarManager = API.get(CalendarManager.class);
		CalendarEntry calendarEntry = calendarManager.findClosestNotFinishedEvent(schedulerId);
		return isOnGoingEvent(calendarEntry);
	}

	public String findSchedulerId(int group, Category category) {
		return findSchedulerId(group, category, 0);
	}

	/**
	 * A null category or missing data yields null. Group -1 returns the first main event id
	 * whatever the category. Indexes past the group count or below -1 yield null.
	 */
	public String findSchedulerId(int group, Category category, int amongSameDeterminedCategoryIndex) {
		FlagshipRushData data = resourceProvider.getData();
		CalendarManager calendarManager = API.get(CalendarManager.class);
		if (data != null && category != null) {
			// group -1 refers to the main event
			if (group == -1) {
				if (data.getMainEventIds().isEmpty()) {
					return null;
				}
				return data.getMainEventIds().first();
			}
			Array<Array<String>> eventIdGroups = data.getEventIdGroups();
			if (group >= eventIdGroups.size) {
				return null;
			}
			if(group < 0) return null;
			Array<String> roadmap = eventIdGroups.get(group);
			int skip = amongSameDeterminedCategoryIndex;
			// For RUSH the index picks among RUSH-typed events, e.g. roadmap [a RUSH, b ASM, c
			// RUSH] with index 1 returns c. Other categories return the first match and ignore the
			// index: LTE matches ASM, while SPINNER and CURRENCY match any RUSH-typed event.
			for(String eventId: roadmap) {
				CalendarManager.EntryEventType eventType = calendarManager.getEventType(eventId);
				if (category == Category.RUSH) {
					if (eventType == CalendarManager.EntryEventType.RUSH) {
						if(skip == 0) {
							return eventId;
						} else {
							skip--;
						}
					}
				} else if (category.matches(eventType)) {
					return eventId;
				}
			}
		}
		return null;
	}

	/**
	 * Compares ids with equals, not identity, and returns -1 when no group lists the id.
	 */
	public int getGroupFromSchedulerId (String itemId) {
		Array<Array<String>> eventIdGroups = resourceProvider.getData().getEventIdGroups();
		for (int i = 0; i < eventIdGroups.size; i++) {
			Array<String> eventIdGroup = eventIdGroups.get(i);
			if (eventIdGroup.contains(itemId, false)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Resolves an event id to its calendar entry, then to its scheduler id. Any null along the way
	 * gives false.
	 */
	public boolean containsEventId (String eventId) {
		if (eventId == null) {
			return false;
		}
		CalendarEntry entry = API.get(CalendarManager.class).getEntryFromEventId(eventId);
		if (entry == null) {
			return false;
		}
		String schedulerId = entry.getSchedulerEntryId();
		if (schedulerId == null) {
			return false;
		}
		return getEventSchedulerIds().contains(schedulerId);
	}

	@Override
	public ARushNotificationHelper createNotificationHelper () {
		return new NotificationHelper();
	}

	/**
	 * Each id matches the sprite-name tokens read by determineFrom.
	 */
	public enum Category {
		RUSH("rush"), SPINNER("spinner"), LTE("lte"), CURRENCY("currency");

		public static final Category[] VALUES = Category.values();

		private final String id;

		public boolean matches(CalendarManager.EntryEventType eventType) {
			switch (this) {
				case LTE:
					return eventType == CalendarManager.EntryEventType.ASM;
				case SPINNER:
				case RUSH:
				case CURRENCY:
					return eventType == CalendarManager.EntryEventType.RUSH;
				default:
					return false;
			}
		}

		Category (String id) {
			this.id = id;
		}

		/**
		 * A RUSH event maps by subtype: SPINNER to SPINNER, QUEST to RUSH, any other subtype to
		 * LTE, and no subtype to null. ASM maps to LTE, and any other type to null.
		 */
		public static Category getFrom (String eventId) {
			CalendarManager calendarManager = API.get(CalendarManager.class);
			CalendarManager.EntryEventType eventType = calendarManager.getEventType(eventId);
			switch (eventType) {
				case RUSH:
					CalendarManager.RushSubType rushEventSubType = calendarManager.getRushEventSubType(eventId);
					if(rushEventSubType == null) return null;
					switch (rushEventSubType) {
						case SPINNER:
							return SPINNER;
						case QUEST:
							return RUSH;
						default:
							return LTE;
					}


				case ASM:
					return LTE;

				default:
					return null;
			}
		}

		/**
		 * Tokens are checked left to right and the first hit wins. The token "quest" maps to RUSH,
		 * e.g. "icon-spinner-big" gives SPINNER while "lte-quest" gives LTE.
		 */
		public static Category determineFrom(String spriteName) {
			if(spriteName == null) return null;
			String[] split = spriteName.split("-");
			for(String s: split) {
				if("quest".equals(s)) return RUSH;
				for(Category category: VALUES) {
					if(category.getId().equals(s)) return category;
				}
			}
			return null;
		}

		public String getId() {
			return id;
		}
	}

	public enum EventSubtype {
		BASIC("basic"),
		DEFAULT("");

		public static final EventSubtype[] values = values();

		private final String identifier;

		public String getIdentifier() {
			return identifier;
		}

		EventSubtype(String identifier) {
			this.identifier = identifier;
		}

		/**
		 * An unknown identifier, including null, logs a warning and falls back to DEFAULT.
		 */
		public static EventSubtype fromIdentifier(String identifier) {
			for(EventSubtype subtype: values) {
				if(subtype.getIdentifier().equals(identifier)) {
					return subtype;
				}
			}
			log.warn("Passed illegal identifier for event subtype: " + identifier);
			return DEFAULT;
		}

		/**
		 * An absent key returns DEFAULT without the warning that an unrecognized value produces.
		 */
		public static EventSubtype fromData(JsonValue data, String name) {
			if(data.has(name)) {
				return fromIdentifier(data.getString(name));
			}
			return DEFAULT;
		}
	}

	/**
	 * An inner class, so update reads the outer controller's page and button directly. It
	 * subscribes itself to rush start and finish events on construction.
	 */
	public class NotificationHelper extends ARushNotificationHelper implements EventListener {


		/**
		 * Holds its own copy of the controller's scheduler ids, replaced wholesale by
		 * setRegisteredSchedulerIds.
		 */
		private final ObjectSet<String> registeredSchedulerIds = new ObjectSet<>();

		public NotificationHelper() {
			API.get(EventModule.class).registerEventListener(this);
		}

		@Override
		public void update () {
			// After super.update, each registered scheduler's count is added to notificationCount.
			// It maps the scheduler to its closest not-finished entry, then to a live controller
			// in GlobalRushSystem. Schedulers with no such entry or controller add nothing.
			super.update();
			ObjectMap<String, ARushController> controllersMap = API.get(GlobalRushSystem.class).getControllersMap();

			for(String eventId: registeredSchedulerIds) {
				CalendarEntry closestNotFinishedEvent = API.get(CalendarManager.class).findClosestNotFinishedEvent(eventId);
				if (closestNotFinishedEvent == null) {
					continue;
				}
				String id = closestNotFinishedEvent.getEventId();
				if(!controllersMap.containsKey(id)) {
					continue;
				}
				ARushController rushController = controllersMap.get(id);
				if (rushController == null) {
					continue;
				}
				int count = rushController.getNotificationHelper().getNotificationCount();
				notificationCount += count;

				// The count is still added without a page; only the per-scheduler button badge is
				// skipped.
				if (flagshipPage == null) {
					continue;
				}

				FlagshipRushExternalPage.FlagshipRushPagePresenter presenter = flagshipPage.getPresenter();
				ObjectMap<String, JuicyTextButton> schedulerIdButtonMap = presenter.getSchedulerIdButtonMap();
				if (schedulerIdButtonMap.containsKey(eventId)) {
					JuicyTextButton juicyTextButton = schedulerIdButtonMap.get(eventId);
					juicyTextButton.showNotification(count > 0);
				}
			}

			// The main-layout badge shows whenever the accumulated total is above zero.
			if(flagshipButton != null) {
				flagshipButton.showNotificationWidget(notificationCount > 0);
			}
		}

		public void checkIfRegisteredAndUpdate (ARushController rushController) {
			checkIfRegisteredAndUpdate(rushController.getId());
		}

		/**
		 * Ignores events the calendar cannot resolve, or whose scheduler is not registered, so
		 * unrelated rushes never trigger a recount.
		 */
		public void checkIfRegisteredAndUpdate (String eventId) {
			CalendarEntry calendarEntry = API.get(CalendarManager.class).getEntryFromEventId(eventId);
			if (calendarEntry == null) {
				return;
			}
			String schedulerEntryId = calendarEntry.getSchedulerEntryId();
			if(!registeredSchedulerIds.contains(schedulerEntryId)) {
				return;
			}
			update();
		}

		/**
		 * Replaces the previous ids with a copy, so later changes to the passed set are not seen.
		 * It then recounts at once.
		 */
		public void setRegisteredSchedulerIds (ObjectSet<String> registeredSchedulerIds) {
			this.registeredSchedulerIds.clear();
			this.registeredSchedulerIds.addAll(registeredSchedulerIds);
			update();
		}

		@EventHandler
		public void onRushStarted (RushStartedEvent rushStartedEvent) {
			checkIfRegisteredAndUpdate(rushStartedEvent.getEventId());
		}

		@EventHandler
		public void onRushFinished (RushFinishedEvent rushFinishedEvent) {
			checkIfRegisteredAndUpdate(rushFinishedEvent.getEventId());
		}
	}
}
