/*
 * Counts inbox items that need attention, but only once the global live-fight encounter index
 * reaches 14. A server-supplied figure in countFromServer is preferred; while it is -1, unread or
 * unclaimed items in InboxClient's current model are counted instead. Game start, socket inbox
 * updates and returning after a while call reload, which fetches messages through InboxManager and
 * stores the server count. Live-fight progress events force a recompute so the unlock gate is
 * checked again.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.burger;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommListener;
import com.dralevia.zombieoutpost.communication.system.events.SockEventHandler;
import com.dralevia.zombieoutpost.events.ReturnedAfterAWhileEvent;
import com.dralevia.zombieoutpost.events.sock.SockInboxUpdated;
import com.dralevia.zombieoutpost.logic.InboxManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightEncounterChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLevelChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.event.LiveFightLocationChangedEvent;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushUIController;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.dialogs.InboxDialog;

import java.util.Iterator;

public class InboxNotificationProvider extends ANotificationProvider implements EventListener, ISockCommListener {
	/**
	 * Server-supplied count; -1 means none is held and the local inbox model is counted instead.
	 */
	private int countFromServer = -1;

	/**
	 * Time in milliseconds of the last fetch started by reload, used to limit non-forced reloads
	 * to one per 30 seconds.
	 */
	private long lastReloadTime = 0;
	private final int UNLOCK_GLOBAL_ENCOUNTER_INDEX = 14;

	public InboxNotificationProvider() {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);

		ChatManager chatManager = API.get(ChatManager.class);
		chatManager.getSockCommSystem().register(this);
	}

	public void setCountFromServer(int countFromServer) {
		this.countFromServer = countFromServer;
	}

	/**
	 * Clears the server count on the instance held by NotificationsManager, so the next update
	 * counts the local model, and then triggers that update.
	 */
	public static void resetCountFromInboxDialog() {
		InboxNotificationProvider inboxNotificationProvider = NotificationsManager.getNotification(InboxNotificationProvider.class);
		inboxNotificationProvider.countFromServer = -1;

		NotificationsManager.updateNotificationState(InboxNotificationProvider.class);
	}

	@Override
	public INotificationProvider.Priority getMinPriority () {
		return INotificationProvider.Priority.RED;
	}

	/**
	 * True once the global encounter index is at least 14; an index of 13 gives false.
	 */
	private boolean hasRequiredEncounterProgress () {
		return LiveFightSystem.getGlobalEncounterIndex() >= UNLOCK_GLOBAL_ENCOUNTER_INDEX;
	}

	@Override
	public void updateNotificationCount () {
		if (LiveFightSystem.getGlobalEncounterIndex() < UNLOCK_GLOBAL_ENCOUNTER_INDEX) {
			notificationCount = 0;
			return;
		}

		// A server count of 0 or more is used as is, e.g. 3 gives 3 whatever the local model
		// holds.
		notificationCount = 0;
		if(countFromServer >= 0) {
			notificationCount = countFromServer;
			return;
		}

		InboxClient inboxClient = API.get(InboxClient.class);
		if(inboxClient.getCurrentInboxModel() != null) {
			Iterator<InboxItemDataModel> iterator = inboxClient.getCurrentInboxModel().getItems().iterator();
			while (iterator.hasNext()) {
				InboxItemDataModel item = iterator.next();
				// An item counts once if either flag is missing, so a read but unclaimed item
				// still adds 1.
				boolean unreadOrUnclaimed = !item.isRead() || !item.isClaimed();
				if (unreadOrUnclaimed) {
					notificationCount ++;
				}
			}
		}

	}

	@EventHandler
	public void onGameStartEvent(GameStartEvent event) {
		reload(true);
	}

	@EventHandler
	public void onReturnedAfterAWhileEvent(ReturnedAfterAWhileEvent event) {
		reload(false);
	}

	@EventHandler
	public void onLiveFightEncounterChanged(LiveFightEncounterChangedEvent event) {
		// Live-fight progress can cross the unlock index, so the state is recomputed through the
		// forced update path.
		NotificationsManager.forceUpdateNotificationState(this);
	}

	@EventHandler
	public void onLiveFightLevelChanged(LiveFightLevelChangedEvent event) {
		NotificationsManager.forceUpdateNotificationState(this);
	}

	@EventHandler
	public void onLiveFightLocationChanged(LiveFightLocationChangedEvent event) {
		NotificationsManager.forceUpdateNotificationState(this);
	}

	@SockEventHandler
	public void onInboxUpdated(SockInboxUpdated ev) {
		// Socket notices always bypass the 30-second limit.
		reload(true);

		//Force refresh dialog
		InboxDialog inboxDialog = DialogManager.get(InboxDialog.class);
		inboxDialog.setLastReloadTime(0);
	}

	private void reload(boolean force) {
		long now = System.currentTimeMillis();
		// Example: with the last reload at 10_000 ms, a non-forced call at 35_000 ms is skipped
		// after 25 s, and one at 40_001 ms proceeds. The timestamp is set before the asynchronous
		// load starts, so calls made during a slow load are limited too.
		if(now - lastReloadTime > 30_000 || force) {
			lastReloadTime = now;

			InboxManager.loadInboxMessages((model, isAutoLoad) -> {
				// A failed load or a retry comes with no model; the count stays as it is.
				if (model == null) return;
				// Only countFromServer is written here; the badge itself changes at the next
				// updateNotificationCount.
				countFromServer = model.getUnreadUnclaimedCount();
				if (model.hasUnclaimedItemsWithJsonMetadata()) {
					ASMRushUIController.reEvaluateASMButtonsState();
				}
			});
		}
	}
}
