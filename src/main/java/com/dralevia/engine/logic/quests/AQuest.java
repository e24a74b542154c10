/*
 * Base for quests built from XML that report progress through an IQuestController keyed by quest
 * name. generateFor reflects a subclass and fills name and reward via setFromXML; activate
 * subscribes the quest to events, and QuestManager.registerQuest calls it. setQuestComplete moves
 * the quest to COMPLETED once, unregisters it, tells the controller, fires QuestCompleteEvent and
 * saves. Analytics events are deduplicated through a per-quest bitmask kept in persisted save
 * data.
 */
package com.dralevia.engine.logic.quests;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.SerializableObjectIntMap;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.QuestEvent;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.events.list.QuestCompleteEvent;
import com.dralevia.engine.logic.data.ASaveData;

public abstract class AQuest implements EventListener {
	/**
	 * Bits for the persisted analytics mask, valued 1, 2, 4 and 8, so states combine with OR
	 * without overlapping.
	 */
	public static final int AVAILABLE_MASK = 1;
	public static final int STARTED_MASK = 1 << 1;
	public static final int COMPLETED_MASK = 1 << 2;
	public static final int FINISHED_MASK = 1 << 3;
	private String name;
	private RewardPayload rewardPayload;

	private boolean madeProgressFlag = false;
	private boolean activatedFlag = false;
	private boolean completedFlag = false;
	private boolean finishedFlag = false;
	private int serialNumber = -1;
	private QuestTypeEnum typeEnum = QuestTypeEnum.MAIN;

	/**
	 * Only setQuestProgress and setQuestComplete change this; a progress call after completion
	 * puts it back to IN_PROGRESS.
	 */
	private State currentState = State.IN_PROGRESS;
	
	private IQuestController questController;
	
	protected CharArray sb = new CharArray();

	public String getName () {
		return name;
	}
	
	public RewardPayload getRewardPayload () {
		return rewardPayload;
	}
	
	public void setRewardPayload (RewardPayload rewardPayload) {
		this.rewardPayload = rewardPayload;
	}
	
	public void setActivatedFlag(boolean activatedFlag) {
		this.activatedFlag = activatedFlag;
	}

	public int getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(int serialNumber) {
		this.serialNumber = serialNumber;
	}

	public QuestTypeEnum getTypeEnum() {
		return typeEnum;
	}

	public void setTypeEnum(QuestTypeEnum typeEnum) {
		this.typeEnum = typeEnum;
	}

	public State getCurrentState() {
		return currentState;
	}

	/**
	 * Marks the quest activated, progressed and completed and schedules its event listener to be
	 * disabled, without changing currentState.
	 */
	public void setFinishedExternal(){
		madeProgressFlag = true;
		activatedFlag = true;
		completedFlag = true;
		deActivate();
	}

	public void setSkipProgress() {
		this.madeProgressFlag = true;
		this.activatedFlag = true;
	}

	public IQuestController getQuestController () {
		return questController;
	}
	
	public void setQuestController (IQuestController questController) {
		this.questController = questController;
	}
	
	public abstract CharSequence getDescription ();
	
	public abstract int getRequiredProgress ();
	
	/**
	 * Builds the class name from the engine package plus the class attribute, e.g. package p and
	 * class KillQuest give p.logic.quests.KillQuest; the class needs a no-argument constructor. A
	 * reflection failure prints the stack trace and returns null.
	 */
	public static AQuest generateFor (XmlReader.Element questElement) {
		String questClass = questElement.getAttribute("class");
		try {
			Class quest = ClassReflection
				.forName(EngineGlobal.getPackageName() + ".logic.quests." + questClass);
			AQuest newQuest = (AQuest) ClassReflection.newInstance(quest);
			newQuest.setFromXML(questElement);
			return newQuest;
		} catch (ReflectionException ignored) {
			ignored.printStackTrace();
		}
		return null;
	}

	public void setFromXML (XmlReader.Element questElement) {
		name = questElement.getAttribute("name");
		rewardPayload = new RewardPayload(questElement.getChildByName("reward"));
	}
	
	/**
	 * Registers as an event listener on every call; only the flag is set once.
	 */
	public void activate () {
		API.get(EventModule.class).registerEventListener(this);
		if(!activatedFlag) {
			activatedFlag = true;
		}
	}

	/**
	 * Marks the quest activated without subscribing it to events.
	 */
	public void activateCompletedQuest () {
		if(!activatedFlag) {
			activatedFlag = true;
		}
	}

	public void deActivate () {
		API.get(EventModule.class).deferredDisable(this);
	}
	
	/**
	 * Does nothing without a controller; otherwise resets the state and stores progress under the
	 * quest name. The progress flag latches only for an activated quest with nonzero progress.
	 */
	public void setQuestProgress (float progress) {
		if(questController == null){
			return;
		}

		currentState = State.IN_PROGRESS;

		questController.setQuestProgress(name, progress);
		if (!madeProgressFlag && progress != 0 && activatedFlag) {
			madeProgressFlag = true;
		}
	}
	
	public float getQuestProgress () {
		if (questController == null) {
			throw new GdxRuntimeException("No quest controller found");
		}
		float progress = questController.getQuestProgress(name);
		if(!madeProgressFlag && progress != 0 && activatedFlag){
			madeProgressFlag = true;
		}
		return progress;
	}
	
	/**
	 * Completion comes from the subclass; completedFlag latches only for activated quests.
	 */
	public boolean isQuestComplete () {
		boolean complete = isQuestCompleteImpl();
		if(complete && activatedFlag) {
			if(!completedFlag) {
				completedFlag = true;
			}
		}

		return complete;
	}
	
	public void setQuestComplete () {
		// Guard keeps repeated calls from firing the event and saving again.
		if (State.COMPLETED.equals(currentState)) {
			return;
		}
		
		currentState = State.COMPLETED;

		// This also disables the event listener via deActivate. questController is not checked
		// here, so it has to be set beforehand.
		API.get(QuestManager.class).unregisterQuest(this);
		questController.markQuestCompleted(name);
		
		QuestCompleteEvent event = API.get(EventModule.class).obtainFreeEvent(QuestCompleteEvent.class);
		event.questName = name;
		event.quest = this;
		API.get(EventModule.class).fireEvent(event);

		API.get(ASaveData.class).save();
	}

	protected abstract boolean isQuestCompleteImpl ();

	/**
	 * finishedFlag blocks repeats within this object's lifetime; fireAnalyticsEvent adds the
	 * persisted check.
	 */
	public void checkAndFireRewardsCollectedEvent() {
		if(!finishedFlag){
			finishedFlag = true;
			fireRewardsCollectedEvent();
		}
	}

	public void fireRewardsCollectedEvent() {
		fireAnalyticsEvent("finish", FINISHED_MASK);
	}

	private void fireAnalyticsEvent(String event, final int state) {
		fireAnalyticsEvent(event, name, serialNumber, typeEnum, state);
	}

	/**
	 * Does nothing when save data already holds this state bit for the quest. For example, stored
	 * flags 4 (COMPLETED) with state 8 give 4 & 8 = 0, so the events fire and 12 is stored.
	 */
	public void fireAnalyticsEvent(String event, String questName, int serialNumber, QuestTypeEnum typeEnum, final int state) {
		SerializableObjectIntMap<String> analyticsRegister = API.get(ASaveData.class).get().persistedAnalyticsData.questStateMap;
		if(analyticsRegister.contains(questName)){
			int flags = analyticsRegister.get(questName, 0);
			if(hasMask(flags, state)){
				return;
			}
		}

		// LTE quests send no QuestEvent but still record the bit and, on finish, the reward claim.
		if(typeEnum != QuestTypeEnum.LTE) {
			QuestEvent.fire(event, serialNumber, questName, typeEnum.getDisplayName());
		}

		if(state == FINISHED_MASK){
			RewardClaimEvent.fire(getQuestFinishRewardType(), questName, null);
		}

		if(!analyticsRegister.contains(questName)){
			analyticsRegister.put(questName, 0);
		}
		int flags = analyticsRegister.get(questName, 0);
		flags |= state;
		analyticsRegister.put(questName, flags);
	}

	public String getQuestFinishRewardType(){
		return "quest_completion";
	}

	private static boolean hasMask(int flags, int state) {
		return (flags & state) != 0;
	}

	public enum State {
		IN_PROGRESS, COMPLETED
	}

}
