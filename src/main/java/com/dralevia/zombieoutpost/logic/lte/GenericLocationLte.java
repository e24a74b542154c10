/*
 * Runs a limited-time event whose play takes place on a separate map with its own quests, level
 * data and save state. setDescriptor must come first: it builds the quest list and the optional
 * offer data from the descriptor XML. setStarted then loads the map, binds each quest to this
 * controller and registers the unfinished ones. finish reports progress, unregisters the quests
 * and brings a player still inside back out. Quest progress and claimed rewards are stored in the
 * event's LocationLTEData, and the save is forced after every change.
 */
package com.dralevia.zombieoutpost.logic.lte;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.LTECompleteEvent;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.lte.ALimitedTimeEvent;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.engine.logic.lte.LTEManager;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.quests.IQuestController;
import com.dralevia.engine.logic.quests.QuestManager;
import com.dralevia.engine.logic.quests.QuestTypeEnum;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.logic.notification.providers.Notifications;
import com.dralevia.zombieoutpost.logic.quests.ALevelQuest;

public abstract class GenericLocationLte<T extends LocationLTEData> extends ALimitedTimeEvent<T> implements EventListener, IQuestController {

	private static GenericLocationLteBalance balance = new GenericLocationLteBalance();

	protected Array<AQuest> quests;
	protected XmlReader.Element specialOfferXml;
	protected ShopOffersData.ShopItemData specialOfferItemData;
	protected AShopWidget specialOfferShopWidget;
	protected LTEOfferData lteOfferData;

	private LevelData levelData;

	private String mapPath;

	public String getMapPath() {
		return mapPath;
	}

	public LevelData getLevelData() {
		return levelData;
	}

	public Array<AQuest> getQuests() {
		return quests;
	}

	public XmlReader.Element getSpecialOfferXml() {
		return specialOfferXml;
	}

	public ShopOffersData.ShopItemData getSpecialOfferItemData () {
		return specialOfferItemData;
	}

	public AShopWidget getSpecialOfferShopWidget () {
		return specialOfferShopWidget;
	}

	public LTEOfferData getLteOfferData () {
		return lteOfferData;
	}

	public GenericLocationLte () {
		// The instance registers itself at construction so its @EventHandler methods receive
		// events.
		API.get(EventModule.class).registerEventListener(this);

	}

	@Override
	public void setDescriptor (LTEDescriptor descriptor) {
		super.setDescriptor(descriptor);

		// The list is rebuilt on each call, and serial numbers start at 1 in XML order. The
		// descriptor needs a quests element, because libGDX returns null for a missing child.
		quests = new Array<>();
		int i = 1;
		for (XmlReader.Element questXml : descriptor.getXml().getChildByName("quests").getChildrenByName("quest")) {
			AQuest quest = AQuest.generateFor(questXml);
			quest.setSerialNumber(i);
			quest.setTypeEnum(QuestTypeEnum.LTE);
			quests.add(quest);
			i++;
		}

		// The special offer is optional; when it is absent, its three fields stay null.
		if (descriptor.getXml().hasChild("specialOffer")) {
			specialOfferXml = descriptor.getXml().getChildByName("specialOffer").getChildByName("item");
			specialOfferItemData = new ShopOffersData.ShopItemData(specialOfferXml);
			specialOfferShopWidget = specialOfferItemData.createWidget();
		}

		// lteOfferData stays null when the descriptor has no offer element.
		if (descriptor.getXml().hasChild("offer")) {
			XmlReader.Element offerXml = descriptor.getXml().getChildByName("offer");
			lteOfferData = new LTEOfferData(offerXml);
		}
	}

	@Override
	protected void initFrom (T data) {
	}

	@Override
	protected T initEmpty () {
		LocationLTEData locationLTEData = new LocationLTEData();
		// A fresh event starts with empty location data, and the shared offline-earnings buffer is
		// reset to zero as well.
		locationLTEData.initEmptyLocation();
		API.get(SaveData.class).get().getLteOfflineEarningsBuffer().setZero();
		return (T) locationLTEData;
	}

	@Override
	public void finish () {
		// The cast assumes the event data is a LocationLTEData, as initEmpty creates.
		int progressCurr = ((LocationLTEData) lteData).getPlayerLevelData().getLevelProgressCurr();
		// levelData is set only by setStarted, so an event that never started skips the progress
		// event and quest cleanup.
		if (levelData != null) {
			// Progress is a fraction of all slot levels, reported on a 0 to 10 scale and
			// truncated. For example, 150 of 50 max levels across 6 slots gives 0.5, reported as
			// 5.
			float totalProgress = (float) progressCurr / (levelData.getMaxLevel() * levelData.getSlots().size);
			LTECompleteEvent.fire(getDescriptor().getName(), (int)(totalProgress * 10));
			for (AQuest quest : quests) {
				API.get(QuestManager.class).unregisterQuest(quest);
			}

			// Flipping a true flag always sets it to false. setInside also stamps the start time
			// if none was recorded, and the player is sent back to the current trade location.
			if (((LocationLTEData) lteData).isInside()) {
				((LocationLTEData) lteData).setInside(!((LocationLTEData) lteData).isInside());
				GameLogic.travelToCurrentTrade();
			}
		}
		// The base class finish runs last, after the event data has been read.
		super.finish();
	}

	@Override
	public void markQuestCompleted (String questId) {

	}

	@Override
	public void setStarted () {
		// The map name comes from the descriptor's map element and is read from internal files
		// under data/lte/.
		mapPath = "data/lte/" + getDescriptor().getXml().getChildByName("map").getText();
		XmlReader xmlReader = new XmlReader();
		XmlReader.Element data = xmlReader.parse(Gdx.files.internal(mapPath));
		levelData = new LevelData(data);
		// This needs quests from setDescriptor; level quests also get the new LevelData before
		// registration.
		for (AQuest quest : quests) {
			quest.setQuestController(GenericLocationLte.this);
			if (quest instanceof ALevelQuest) {
				((ALevelQuest) quest).injectLevelData(levelData);
			}
			// Completed quests stay in the list but are not registered with the QuestManager.
			if (!quest.isQuestComplete()) {
				API.get(QuestManager.class).registerQuest(quest);
			}
		}
	}

	@Override
	public void setScheduled () {
		// The notification is updated only when the manager reports this event as scheduled.
		if (API.get(LTEManager.class).isLteScheduled(getDescriptor())) {
			String taskId = "lte-schedule-" + getDescriptor().getName();
			// The timer task name must match the "lte-schedule-" + descriptor name pattern, and
			// the remaining seconds are truncated to an int.
			int timeLeft = (int) (API.get(TimerManager.class)).getSecondsRemaining(taskId);
			API.get(PlatformUtils.class).PushNotificationHandler().updateNotification(Notifications.ZOMBIE_EVENT,
							timeLeft);
		}
	}


	public PlayerLevelData getPlayerDataContext() {
		return ((LocationLTEData)this.lteData).getPlayerLevelData();
	}


	@EventHandler
	public void onLevelStartedEvent(LevelStartedEvent event) {

	}

	@Override
	public void setQuestProgress (String questId, float progress) {
		((LocationLTEData) lteData).getQuestStateMap().put(questId, progress);
		API.get(ASaveData.class).forceSave();
	}

	@Override
	public float getQuestProgress (String questId) {
		// A quest with no stored progress reads as 0.
		return ((LocationLTEData) lteData).getQuestStateMap().get(questId, 0);
	}

	@Override
	public boolean isQuestCollected (String questId) {
		return ((LocationLTEData) lteData).isRewardCollected(questId);
	}

	@Override
	public void onQuestRewardClaimed (String questId) {
		((LocationLTEData) lteData).markRewardCollected(questId);
		API.get(ASaveData.class).forceSave();
	}

	@Override
	public void mainUIButtonClicked () {

	}
}
