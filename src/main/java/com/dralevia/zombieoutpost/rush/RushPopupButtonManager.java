/*
 * Keeps popup rush buttons on the main UI layouts: one group per active rush controller, and one
 * group per rush name for rushes starting soon. evaluate builds fresh groups in the tmp maps. It
 * reuses a button already made for the same controller or rush name and navigation state, and
 * takes a pooled one for anything new. invalidate then frees the buttons of groups that are gone
 * and swaps the tmp maps into the live ones. Evaluation runs when a controller is added or
 * removed, after each navigation, and when the last open page closes.
 */
package com.dralevia.zombieoutpost.rush;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.RushConfig;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation.NavigationState;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.rush.RushButtonPopupNotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.features.RushEventFeature;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.rush.MainLayoutRushButtonContainer;
import com.dralevia.zombieoutpost.ui.main.layouts.MainLayoutButtonRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RushPopupButtonManager implements EventListener {

	/**
	 * The live maps hold buttons currently shown, and the tmp maps are staging for the pass in
	 * progress. Active groups are keyed by controller, upcoming groups by rush name.
	 */
	private final ObjectSet<ARushController> controllers = new ObjectSet<>();
	private final ObjectMap<ARushController, ButtonsGroup> buttons = new ObjectMap<>();
	private final ObjectMap<ARushController, ButtonsGroup> tmpButtons = new ObjectMap<>();
	private final ObjectMap<String, ButtonsGroup> upcomingButtons = new ObjectMap<>();
	private final ObjectMap<String, ButtonsGroup> tmpUpcomingButtons = new ObjectMap<>();
	private final static Logger log = LoggerFactory.getLogger(RushPopupButtonManager.class);

	public RushPopupButtonManager () {
		API.get(EventModule.class).registerEventListener(this);
	}

	public void addController (ARushController controller) {
		// add returns false for a controller already present, so adding a duplicate does not
		// trigger a re-evaluation.
		if (controllers.add(controller)) {
			evaluate();
		}
	}

	public void removeController (ARushController controller) {
		if (controllers.remove(controller)) {
			// The controller is unregistered from the notification provider before evaluate drops
			// its buttons.
			NotificationsManager.getNotification(RushButtonPopupNotificationProvider.class)
				.unregisterController(controller);
			evaluate();
		}
	}

	public void evaluate () {
		// Each pass starts from empty staging maps, so only groups rebuilt in this pass survive
		// invalidate.
		tmpButtons.clear();
		tmpUpcomingButtons.clear();

		// While the rush feature is not ACTIVE, the staging maps stay empty, so invalidate frees
		// every shown button.
		if (API.get(TutorialFeatureManager.class).getFeature(RushEventFeature.class).getState() !=
			TutorialFeatureManager.FeatureState.ACTIVE) {
			// Rush feature is not active yet
			invalidate();
			return;
		}

		RushConfig rushConfig = GameData.get().getRushConfig();

		updateActiveRushButtons(rushConfig);
		updateUpcomingRushButtons(rushConfig);

		invalidate();
	}

	private void updateActiveRushButtons (RushConfig rushConfig) {
		for (ARushController controller : controllers) {
			if (controller == null) continue;
			String viewId = controller.getModel().getViewId();

			RushConfig.RushParam rushParam = rushConfig.getRushParam(viewId);

			// Controllers with no config for their view id, or no popup navigation states, get no
			// group and are not registered with the notification provider.
			if (rushParam == null || rushParam.getPopupNavigationsStates().isEmpty()) continue;

			ButtonsGroup controllerGroup = tmpButtons.get(controller);
			if (controllerGroup == null) {
				controllerGroup = new ButtonsGroup();
				tmpButtons.put(controller, controllerGroup);
			}

			for (NavigationState navigationState : rushParam.getPopupNavigationsStates()) {
				// An existing button for the same controller and state is carried into the new
				// group. Because the controller is present in tmpButtons, invalidate leaves that
				// button alone.
				if (buttons.containsKey(controller)) {
					ButtonsGroup buttonsGroup = buttons.get(controller);
					if (buttonsGroup.containsKey(navigationState)) {
						controllerGroup.put(navigationState, buttonsGroup.get(navigationState));

						continue;
					}
				}
				try {
					MainLayoutButtonRegistrar layout = getLayout(navigationState);
					// Records whether the target layout is the one on screen, and passes it to
					// addButton below.
					boolean current = GameUI.getCurrentMainUILayout().equals(layout);

					// The controller is cast to QuestRushController. Any other subclass throws
					// here, and that state is logged and skipped.
					MainLayoutRushButtonContainer button = obtainButton((QuestRushController)controller);

					button.enableTimer(true);
					layout.registerButton(button, 18, 1);
					DynamicTableList list = button.getList();
					list.removeButton(button, false);
					list.addButton(button, current);

					controllerGroup.put(navigationState, button);
				} catch (Exception e) {
					log.error("Failed to init rush popup button for rush {} {}", controller.getModel().getViewId(), controller.getId(), e);
				}
			}

			// The controller is registered with all buttons its group holds, which may be none if
			// every state failed.
			NotificationsManager.getNotification(RushButtonPopupNotificationProvider.class)
				.registerController(controller, controllerGroup.getButtons());
		}
	}

	private void updateUpcomingRushButtons (RushConfig rushConfig) {
		long currentTime = System.currentTimeMillis();
		// Upcoming rushes are those whose calendar events fall before now plus 6 hours (21,600,000
		// ms).
		long maxTime = currentTime + 1000 * 60 * 60 * 6;

		Array<String> rushes = new Array<>();
		CalendarManager.getUpcomingEventIdList(rushes, "rush", 10, maxTime);

		for (String eventId : rushes) {
			String rushName = QuestRushController.getRushNameFromEventId(eventId);
			// Several event ids can map to one rush name; only the first one builds that rush's
			// group.
			if (rushName == null || tmpUpcomingButtons.containsKey(rushName)) continue;

			RushConfig.RushParam rushParam = rushConfig.getRushParam(rushName);
			// A rush already running under a controller with the same view id gets its active
			// button, not an upcoming one.
			if (rushParam == null || !rushParam.isUpcoming() || isEventActive(rushName)) continue;

			CalendarManager calendarManager = API.get(CalendarManager.class);
			CalendarEntry entry = calendarManager.getEntryFromEventId(eventId);

			if (entry == null) continue;

			ButtonsGroup controllerGroup = tmpUpcomingButtons.get(rushName);
			if (controllerGroup == null) {
				controllerGroup = new ButtonsGroup();
				tmpUpcomingButtons.put(rushName, controllerGroup);
			}

			for (NavigationState navigationState : rushParam.getPopupNavigationsStates()) {
				if (upcomingButtons.containsKey(rushName)) {
					ButtonsGroup buttonsGroup = upcomingButtons.get(rushName);
					if (buttonsGroup.containsKey(navigationState)) {
						controllerGroup.put(navigationState, buttonsGroup.get(navigationState));

						continue;
					}
				}
				try {
					MainLayoutButtonRegistrar layout = getLayout(navigationState);
					boolean current = GameUI.getCurrentMainUILayout().equals(layout);

					MainLayoutRushButtonContainer button = obtainUpcomingButton(entry);
					// The timer counts down to the event start, and the button is shown greyed out
					// because the rush has not begun.
					button.setUntilTimestamp(entry.getStartTimestamp());
					button.enableTimer(true);
					button.getButtonWrapper().visuallyDisable();

					layout.registerButton(button, 18, 1);
					DynamicTableList list = button.getList();
					list.removeButton(button, false);
					list.addButton(button, current);

					controllerGroup.put(navigationState, button);
				} catch (Exception e) {
					// Unlike the active case, the exception itself is not passed to the log.
					log.error("Failed to init rush popup button for rush {} {}", rushName, eventId);
				}
			}
		}
	}

	/**
	 * Returns null when the scheduler entry has no payload JSON; otherwise returns a pooled
	 * container sized 175 by 245.
	 */
	public MainLayoutRushButtonContainer obtainUpcomingButton (CalendarEntry entry) {
		JsonValue data = CalendarManager.getPayloadJsonFromSchedulerId(entry.getSchedulerEntryId());
		if (data == null) return null;

		MainLayoutRushButtonContainer container = Pooling.WIDGET_POOL.obtain(MainLayoutRushButtonContainer.class);
		container.setUpcomingData(data);
		container.setSize(175, 245);

		return container;
	}

	public MainLayoutRushButtonContainer obtainButton (QuestRushController questRushController) {
		MainLayoutRushButtonContainer container = Pooling.WIDGET_POOL.obtain(MainLayoutRushButtonContainer.class);
		container.setData(questRushController);
		container.getButtonWrapper().enable();
		// Ranked buttons are taller: 315 against 245.
		if (container.isButtonRanked()) {
			container.setSize(175, 315);

		} else {
			container.setSize(175, 245);

		}
		return container;
	}

	/**
	 * Compares against each controller's view id, so callers pass a rush name, not a calendar
	 * event id.
	 */
	private boolean isEventActive (String eventId) {
		for (ARushController controller : controllers) {
			if (controller == null) continue;

			String viewId = controller.getModel().getViewId();

			if (eventId.equals(viewId)) return true;
		}
		return false;
	}

	/**
	 * Groups whose key is missing from staging have every button returned to the pool, detached
	 * from its list and, for active rushes, emptied. Groups whose key survives keep their buttons,
	 * because reused buttons are shared with staging.
	 */
	private void invalidate () {
		for (ObjectMap.Entry<ARushController, ButtonsGroup> groupEntry : buttons) {
			if (tmpButtons.containsKey(groupEntry.key)) continue;
			ButtonsGroup value = groupEntry.value;
			ObjectSet<MainLayoutRushButtonContainer> buttons = value.getButtons();

			for (MainLayoutRushButtonContainer button : buttons) {
				Pooling.WIDGET_POOL.free(button);
				button.getList().removeButton(button, false);
				button.setEmpty();
			}
		}
		// The live map is replaced with the staged one, so groups that were not rebuilt are
		// dropped.
		buttons.clear();
		buttons.putAll(tmpButtons);

		for (ObjectMap.Entry<String, ButtonsGroup> groupEntry : upcomingButtons) {
			if (tmpUpcomingButtons.containsKey(groupEntry.key)) continue;
			ButtonsGroup value = groupEntry.value;
			ObjectSet<MainLayoutRushButtonContainer> buttons = value.getButtons();

			for (MainLayoutRushButtonContainer button : buttons) {
				// Upcoming buttons go back through Pools.free and are not emptied, unlike active
				// buttons.
				Pools.free(button);
				button.getList().removeButton(button, false);
			}
		}

		upcomingButtons.clear();
		upcomingButtons.putAll(tmpUpcomingButtons);
	}

	/**
	 * Only HOME, TRADE and ASM have a layout. Any other state returns null, so the button attempt
	 * for it fails inside the caller's try block and is logged.
	 */
	private MainLayoutButtonRegistrar getLayout (NavigationState state) {
		GameUI gameUI = GameUI.get();
		switch (state) {
		case HOME:
			return gameUI.getBaseUILayout().getMainLayout();
		case TRADE:
			return gameUI.getTradeUILayout().getMainLayout();
		case ASM:
			return gameUI.getAsmUILayout().getMainLayout();
		default:
			return null;
		}
	}

	@EventHandler
	public void onNavigationComplete (NavigationCompletedEvent e) {
		evaluate();
	}

	@EventHandler
	public void onPageClosedEvent (PageClosedEvent e) {
		// Evaluates only once no page is left open, not on each close while others remain.
		if (!PageManager.isAnyOpen()) {
			evaluate();
		}
	}

	/**
	 * Maps each navigation state to its button and keeps the set of distinct buttons, which
	 * invalidate and the notification provider iterate.
	 */
	public static class ButtonsGroup {
		private final ObjectSet<MainLayoutRushButtonContainer> buttons = new ObjectSet<>();
		private final ObjectMap<NavigationState, MainLayoutRushButtonContainer> buttonsMap = new ObjectMap<>();

		public ObjectSet<MainLayoutRushButtonContainer> getButtons () {
			return buttons;
		}

		public void put (NavigationState navigationState, MainLayoutRushButtonContainer button) {
			buttonsMap.put(navigationState, button);
			buttons.add(button);
		}

		/**
		 * Removing a state that has no button does nothing.
		 */
		public void remove (NavigationState navigationState) {
			if (!containsKey(navigationState)) return;
			MainLayoutRushButtonContainer value = buttonsMap.remove(navigationState);
			buttons.remove(value);
		}

		public boolean containsKey (NavigationState navigationState) {
			return buttonsMap.containsKey(navigationState);
		}

		public MainLayoutRushButtonContainer get (NavigationState navigationState) {
			return buttonsMap.get(navigationState);
		}
	}
}
