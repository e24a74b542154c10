/*
 * Queues chat messages that qualify for a popup and shows them one at a time through a ChatButton.
 * processMessage resolves the stored message info from ChatManager by uid and passes qualifying
 * messages to addToQueue. pop takes the most recently queued message, fills the widget registered
 * for its type and hands it to the current button. A ChatPopupFinishedEvent triggers the next pop,
 * a click clears the queue, and a navigation change force-finishes any active button popup.
 * Widgets are created after CoreDataReadyEvent, and all messages of one type share the same widget
 * instance.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Queue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.communication.AMessageDataModel;
import com.dralevia.zombieoutpost.communication.ChatMessageType;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.ChatPopupClickedEvent;
import com.dralevia.zombieoutpost.events.ChatPopupFinishedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.tutorial.features.ChatFeature;
import com.dralevia.zombieoutpost.ui.buttons.ChatButton;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.APopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityBlueprintPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityBrokeTopPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityFamePointPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityFinishedTierPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityFirstBarrierBreakLevelPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityGearPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityLastBarrierBreakPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityLocationPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityMissionLevelPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityPetPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityPowerReachPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityShovelUpgradePopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivitySkinObtainPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.ActivityZombieBossPopupWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.popup.SupportPopupWidget;

public class ChatPopupManager implements EventListener {

    private static final int MAX_MESSAGE_AGE_MILLIS = 10000;
    private static final int ACTIVITY_POPUP_UNLOCK_GLOBAL_LEVEL = 3;
    /**
     * Keyed by message type and null until onDataReady runs. Each entry is one shared widget
     * reused for every message of that type.
     */
    private ObjectMap<ChatMessageType, APopupWidget<?>> popupWidgetMap;

    /**
     * Buttons are added by registerButton and only read in onNavigationComplete.
     */
    private final Array<ChatButton> registeredButtons = new Array<>();

    /**
     * Messages are added with addLast and taken with removeLast, so the queue behaves
     * last-in-first-out.
     */
    private final Queue<ChatClient.MessageData> popupQueue;


    public ChatPopupManager () {
        // Registering here is what lets the @EventHandler methods receive events. If
        // CoreDataReadyEvent fires before construction, the widget map is never built.
        API.<EventModule>get(EventModule.class).registerEventListener(this);

        this.popupQueue = new Queue<>();
    }

    @EventHandler
    public void onDataReady(CoreDataReadyEvent dataReadyEvent) {
        // The widget map is built only here.
        initWidgetData();
    }

    private boolean isActivityPopupUnlocked() {
        PlayerData playerData = API.<SaveData>get(SaveData.class).get();
        // For example, global level 2 gives false and level 3 or higher gives true.
        return playerData.globalLevel >= ACTIVITY_POPUP_UNLOCK_GLOBAL_LEVEL;
    }

    private boolean isSupportPopupUnlocked() {
        TutorialFeatureManager.FeatureState chatFeatureState = API.<TutorialFeatureManager>get(TutorialFeatureManager.class).getFeature(ChatFeature.class).getState();
        TutorialFeatureManager.FeatureState supportFeatureState = API.<TutorialFeatureManager>get(TutorialFeatureManager.class).getFeature(ChatFeature.class).getState();

        // Either state being ACTIVE is enough to unlock.
        return chatFeatureState == TutorialFeatureManager.FeatureState.ACTIVE || supportFeatureState == TutorialFeatureManager.FeatureState.ACTIVE;
    }

    public void processMessage (ChatClient.MessageData messageData) {
        ChatMessageInfo messageInfo = API.<ChatManager>get(ChatManager.class).getMessageInfoByUid(messageData.getUid());
        // Messages unknown to ChatManager, or stored without a data model, are ignored silently.
        if (messageInfo == null || messageInfo.getDataModel() == null) return;

        boolean shouldPopup = shouldPopup(messageData, messageInfo.getDataModel());

        if (shouldPopup) {
            addToQueue(messageData);
        }
    }

    private boolean shouldPopup(ChatClient.MessageData messageData, AMessageDataModel dataModel) {
        return false;
    }

    private void initWidgetData() {
        //initialise a single instance of each popup widget here, call then local setData to display the UI
        this.popupWidgetMap = new ObjectMap<>();

        this.popupWidgetMap.put(ChatMessageType.DROPPED_PEACEFUL_GEAR, new ActivityGearPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.DROPPED_BLUEPRINT, new ActivityBlueprintPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.SHOVEL_UPGRADE, new ActivityShovelUpgradePopupWidget());
        this.popupWidgetMap.put(ChatMessageType.FAME_POINT_REACH, new ActivityFamePointPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.FINISHED_LOCATION, new ActivityLocationPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.OBTAINED_RARE_PET, new ActivityPetPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.OBTAINED_MILITARY_SKIN, new ActivitySkinObtainPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.POWER_REACH, new ActivityPowerReachPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.KILL_ZOMBIE_BOSS, new ActivityZombieBossPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.MISSION_LEVEL_REACH, new ActivityMissionLevelPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.FINISHED_TIER, new ActivityFinishedTierPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.FIRST_TO_BREAK_BARRIER, new ActivityFirstBarrierBreakLevelPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.LAST_TO_BREAK_BARRIER, new ActivityLastBarrierBreakPopupWidget());
        this.popupWidgetMap.put(ChatMessageType.BROKE_TOP, new ActivityBrokeTopPopupWidget());

        // Any message type without an entry here makes obtainWidget return null, which empties the
        // queue in pop.
        this.popupWidgetMap.put(ChatMessageType.SUPPORT, new SupportPopupWidget());
    }

    /**
     * Both QUEUED and SHOWING count as busy. With no current button, nothing counts as popping.
     */
    private boolean isCurrentlyPopping() {
        ChatButton currentButton = getCurrentButton();
        if (currentButton == null) return false;

        ChatButton.PopupState state = currentButton.getState();
        return state == ChatButton.PopupState.SHOWING || state == ChatButton.PopupState.QUEUED;
    }

    public void addToQueue (ChatClient.MessageData messageData) {

        // Without a button the message is dropped, not kept for later.
        if (getCurrentButton() == null) return;

        // Emptiness is captured before adding, so only a message entering an empty queue while
        // nothing is popping is shown right away. Later messages wait for ChatPopupFinishedEvent.
        boolean isEmpty = popupQueue.isEmpty();

        popupQueue.addLast(messageData);

        if (isEmpty && !isCurrentlyPopping()) {
            pop();
        }
    }

    /**
     * This is an unchecked cast that relies on the map holding, for each type, a widget whose type
     * parameter fits that type's model class. A mismatch only surfaces when setData runs.
     */
    private <T extends ChatMessageDataModel> APopupWidget<T> obtainWidget(T dataModel) {
        ChatMessageType type = dataModel.getType();

        APopupWidget<?> aPopupWidget = popupWidgetMap.get(type);

        return (APopupWidget<T>) aPopupWidget;
    }

    private void pop () {
        if (popupQueue.isEmpty()) return;


        // The newest message comes out first. For example, if A, B and C are queued in that order,
        // they pop as C, then B, then A.
        ChatClient.MessageData messageData = popupQueue.removeLast();

        ChatMessageInfo messageInfo = API.<ChatManager>get(ChatManager.class).getMessageInfoByUid(messageData.getUid());

        // Any failed lookup below clears the whole queue, so the waiting messages are lost.
        // Popping resumes only when addToQueue next finds an empty queue.
        if (messageInfo == null) {
            popupQueue.clear();
            return;
        }

        ChatMessageDataModel dataModel = (ChatMessageDataModel) messageInfo.getDataModel();

        if (dataModel == null) {
            popupQueue.clear();
            return;
        }

        APopupWidget<ChatMessageDataModel> widget = obtainWidget(dataModel);

        if (widget == null) {
            popupQueue.clear();
            return;
        }

        // If setData throws, this message has already been removed. The remaining queue is left as
        // it is and no popup is shown for it.
        try {
            widget.setData(dataModel, messageData);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ChatButton currentButton = getCurrentButton();

        if (currentButton == null) {
            popupQueue.clear();
            return;
        }

        // The next message is popped only when onPopupFinished receives a ChatPopupFinishedEvent.
        currentButton.showPopup(widget);
    }


    @EventHandler
    public void onPopupFinished (ChatPopupFinishedEvent event) {
        // Each finished popup chains to the next one. On an empty queue, pop returns at once.
        pop();
    }

    @EventHandler
    public void onPopupClicked (ChatPopupClickedEvent event) {
        // The queue is cleared first so that no queued popup follows after the dialog opens.
        popupQueue.clear();
        ChatDialog.openAndNavigateToMessage(event.getMessageData());
    }

    /**
     * The result gates the whole queue: both addToQueue and pop bail out when it is null.
     */
    public ChatButton getCurrentButton () {

        Navigation.NavigationState navigationState = API.<Navigation>get(Navigation.class).getState();

        // no navigation state currently provides a chat button
        switch (navigationState) {
            case HOME, TRADE, ASM, FARM -> {

            }
        }

        return null;
    }

    /**
     * There is no duplicate check, so a button registered twice is visited twice in
     * onNavigationComplete.
     */
    public void registerButton (ChatButton chatButton) {
        this.registeredButtons.add(chatButton);
    }

    /**
     * Only buttons in QUEUED or SHOWING are force-finished. popupQueue itself is not cleared here.
     */
    @EventHandler public void onNavigationComplete (NavigationCompletedEvent event) {
        for (ChatButton registeredButton : registeredButtons) {
            ChatButton.PopupState state = registeredButton.getState();
            if (state != ChatButton.PopupState.QUEUED && state != ChatButton.PopupState.SHOWING) continue;

            registeredButton.forceFinish();
        }
    }
}
