/*
 * Shows the game's chat as a scene2d dialog: a draggable header, a tab bar that swaps room
 * contents into one container, and a footer that each room fills for writing. Dragging the header
 * first slides it between offsets 115 and 140 and then pushes the whole group down. On release the
 * chat either plays a slide-down close or springs back, and act() drives both animations frame by
 * frame, along with keyboard padding and a once-a-minute date label refresh. Message widgets are
 * created and cached per message uid by obtainWidget and released by removeFromWidgetCache;
 * refresh, translation and scroll-to-message all look them up there. Long-pressing another user's
 * message highlights it and places a report and block button row under it, with a translate button
 * where supported, while list updates for the viewed room wait until the highlight ends.
 * constructContent must run before show(), because show reads the header cell, tabs and rooms it
 * builds.
 */
package com.dralevia.zombieoutpost.ui.communication;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.text.BcpLanguageTagMapper;
import com.dralevia.engine.platform.text.ITextTools;
import com.dralevia.engine.platform.text.TextToolsCallback;
import com.dralevia.engine.platform.text.TextTranslationRequest;
import com.dralevia.engine.platform.text.TextTranslationResult;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.pages.OwnClanPage;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.events.ChatAuthedEvent;
import com.dralevia.zombieoutpost.events.ChatVisitedEvent;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.events.chat.ChatGiftRegisteredEvent;
import com.dralevia.zombieoutpost.events.chat.ChatGiftUnregisteredEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.OnlineStatusManager;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.EasyIconTextButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatMessageLayout;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatReportDialog;
import com.dralevia.zombieoutpost.ui.communication.chat.ChatRoomMessagesUpdatedEvent;
import com.dralevia.zombieoutpost.ui.communication.chat.basic.ABasicOtherChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.basic.BasicChatMessageWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.BasicUserMessageBox;
import com.dralevia.zombieoutpost.ui.communication.rooms.AChatRoomContent;
import com.dralevia.zombieoutpost.ui.communication.rooms.AMessageDisplayRoom;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatActivityContent;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatClanContent;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatEventContent;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRealmContent;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatWorldContent;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.entities.TextNotificationFadeEntity;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChatDialog extends ADialog implements EventListener {

	private static final Logger log = LoggerFactory.getLogger(ChatDialog.class);

	/**
	 * Fling speed above which a downward fling on the header closes the chat. fling() requires
	 * velocityY below -2000, since the gesture listener reports y growing upward.
	 */
	private static final float MIN_FLING_FOR_CLOSING = 2000f;
	/**
	 * Distance in currentPan that a drag must reach for touchUp to close the chat instead of
	 * springing back. With a range of 0..1600, this is half the way down.
	 */
	private static final float MIN_PAN_FOR_CLOSING = 800f;
	/**
	 * Range of the header cell's top pad. A drag moves the header inside this range before it
	 * starts moving the whole group.
	 */
	private static final float MIN_HEADER_OFFSET = 115f;
	private static final float MAX_HEADER_OFFSET = 140f;
	/**
	 * Range of groupedContent's top pad. At 1600 the background alpha computed as 1 - pad / 1600
	 * reaches 0.
	 */
	private static final float MAX_CHAT_TOP_PAD = 1600f;
	private static final float MIN_CHAT_TOP_PAD = 0f;

	/**
	 * Spring-back durations in seconds. The header animation also waits up to 0.25 s, scaled by
	 * how far the content was pulled.
	 */
	private static final float CHAT_CONTENT_SCALING_TO_TOP_DURATION = 0.4F;
	private static final float CHAT_HEADER_SCALING_TO_TOP_DURATION = 0.35F;
	private static final float CHAT_HEADER_SCALING_TO_TOP_ANIMATION_DELAY = 0.25F;
	/**
	 * Subtracted from CLOSING_TIME in act(). 0.2 - 0.3 = -0.1, and the timer is never negative, so
	 * the closing branch calls initCloseWithAnimation on each of its frames.
	 */
	private static final float CLOSING_ANIMATION_TRIGGER_OFFSET = 0.3F;

	private static final float CLOSING_TIME = 0.2F;
	/**
	 * Seconds of accumulated frame time between date label refreshes of the cached widgets.
	 */
	private static final float DATE_LABEL_REFRESH_INTERVAL = 60f;
	/**
	 * Bottom pad re-applied to the message box each time keyboard padding is set or reset.
	 */
	private static final float MESSAGEBOX_DEFAULT_PAD_BOTTOM = 50f;

	/**
	 * SwingOut overshoots its end value before settling. The milder 1.1 curve drives the content
	 * pad and the stronger 2.0 curve drives the header offset.
	 */
	private static final Interpolation.SwingOut smoothSwingOut = new Interpolation.SwingOut(1.1F);
	private static final Interpolation.SwingOut strongSwingOut = new Interpolation.SwingOut(2.0F);

	/**
	 * True while act() animates the content and header back to the top after a release or on show.
	 */
	private boolean scalingChatToTop;
	/**
	 * True while act() slides the content down to 1600 to close. A new touch on the header clears
	 * it.
	 */
	private boolean closingChat;
	/**
	 * Set by pan() once currentPan reaches MIN_PAN_FOR_CLOSING. Read by touchUp to choose closing
	 * over spring-back.
	 */
	private boolean pannedEnough;
	private boolean flungTooHard;
	/**
	 * True while a message box holds keyboard focus, so act() knows to undo the padding once focus
	 * is lost.
	 */
	private boolean applyKeyboardFocusPadding;
	private Table groupedContent;
	private Table header;
	/**
	 * Cell holding the header. Its top pad is the header offset read by pan() and by the
	 * animations.
	 */
	private Cell<Table> headerCell;
	private Table tabsContainer;
	private Table currentTabContainer; // This should hold the currently selected tab's content

	private Table footerContainer; // For writing messages

	/**
	 * Reverse lookup from room content to its tab, used for notification dots and when scrolling
	 * to a message. The realm content has no tab and no entry.
	 */
	private ObjectMap<AChatRoomContent, AChatTab> contentTabMap;


	// Tabs:
	private Array<AChatTab> tabs;
	private AChatTab worldTab;
	private AChatTab clanTab;
	private AChatTab activityTab;
	private AChatTab eventTab;

	/**
	 * Room type to content for all five rooms. getCurrentSelectedRoomType searches it by identity.
	 */
	private ObjectMap<ChatRoomType, AChatRoomContent> roomTypeContentMap;
	/**
	 * Scanned in insertion order by getCurrentContent, so the first content that reports itself
	 * shown wins.
	 */
	private Array<AChatRoomContent> rooms;

	/**
	 * Last tab given to setActiveTab. refreshClanTabState checks whether it is still in the tab
	 * bar.
	 */
	private AChatTab activeTab;

	/**
	 * Widgets keyed by message uid. Entries are added by obtainWidget and freed and removed by
	 * removeFromWidgetCache.
	 */
	private ObjectMap<String, AChatMessageWidget<?>> messageIdWidgetCache;

	private ChatRealmContent realmContent;
	private ChatWorldContent worldContent;
	private ChatClanContent clanContent;
	private ChatActivityContent activityContent;
	private ChatEventContent eventContent;

	/**
	 * Box whose keyboard padding was last applied, kept so the padding can be reset even after the
	 * current room changes.
	 */
	private ChatMessageBox keyboardPaddedMessageBox;
	/**
	 * Seconds since the running animation started. Reset in touchUp and in resetAnimParams.
	 */
	private float animationTimer = 0f;
	private float dateLabelRefreshTimer;

	/**
	 * Accumulated downward drag once the header sits at its maximum offset, clamped to 0..1600.
	 */
	private float currentPan;

	/**
	 * Start values captured when an animation begins. act() interpolates from them toward the
	 * target.
	 */
	private float chatContentAnimationStartPad;
	private float chatHeaderAnimationStartOffset;

	/**
	 * Reused vectors that avoid allocation each frame. The first two convert the keyboard height,
	 * proj places the cooldown popup.
	 */
	private final Vector2 projectionVector = new Vector2();
	private final Vector2 projectionRef = new Vector2();
	private final Vector2 proj = new Vector2();

	/**
	 * Built once in the constructor and attached to the highlight root only while a message is
	 * highlighted.
	 */
	private Table reportBlockTable;
	private EasyIconTextButton translateButton;

	/**
	 * Last native input height in screen pixels. It is -1 while the keyboard is not tracked, so
	 * any non-negative height reported next counts as a change.
	 */
	private int lastVirtualKeyboardSize;

	/**
	 * Uid of the highlighted message, or null when none is highlighted. The translate, report and
	 * block buttons act on it.
	 */
	private String currentHighlightedMessageId;

	/**
	 * Returns the live cache itself, so callers see and affect the same entries the dialog uses.
	 */
	public ObjectMap<String, AChatMessageWidget<?>> getMessageIdWidgetCache () {
		return messageIdWidgetCache;
	}

	public ChatDialog () {
		// Subscribes this instance so the @EventHandler methods below receive chat, gift and
		// dialog events.
		API.get(EventModule.class).registerEventListener(this);
		// The report and block row is built here, apart from constructContent, and reused for
		// every highlight.
		initReportBlockTable();
	}

	@Override
	protected void constructDialog (Table dialog) {}

	@Override
	protected void constructContent (Table content) {

		// Semi-transparent black backdrop. setBackgroundAlpha later fades it as the chat is
		// dragged down.
		setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#0000008C")));

		tabs = new Array<>();
		messageIdWidgetCache = new ObjectMap<>();
		contentTabMap = new ObjectMap<>();

		selfHide = false;

		header = constructHeaderSegment();
		Table mainContent = constructMainContent();


		// A press outside the message box while the keyboard is up only dismisses the keyboard.
		// Presses inside the box, or with no keyboard up, go through the normal click handling.
		addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				Actor target = event.getTarget();

				ChatMessageBox chatMessageBox = getCurrentMessageBox();
				if (chatMessageBox != null && target.isDescendantOf(chatMessageBox)) {
					return super.touchDown(event, x, y, pointer, button);
				}

				if (chatMessageBox != null && chatMessageBox.hasKeyboardFocus()) {
					releaseMessageBoxKeyboard();
					// Returns true without calling super, so this press does not also start a
					// click elsewhere.
					return true;
				}

				return super.touchDown(event, x, y, pointer, button);
			}
		});

		groupedContent = new Table();
		groupedContent.top();
		// The cell is kept so setChatHeaderOffset can move the header by padding it.
		headerCell = groupedContent.add(header);
		groupedContent.row();

		// The negative bottom pad lets the room content overlap the footer row by 20 units.
		groupedContent.add(mainContent).grow().padLeft(40).padRight(40).padBottom(-20);
		groupedContent.row();

		footerContainer = new Table();
		groupedContent.add(footerContainer).growX();

		// Starts at the minimum offset. show() later pushes it to the maximum and animates it
		// back.
		setChatHeaderOffset(MIN_HEADER_OFFSET);

		content.pad(50, 0, 0, 0);

		content.add(groupedContent).grow();

		// Selects the world tab so the container and footer hold content before the first show.
		// setActiveTab does not call the room's onShow hooks.
		setActiveTab(worldTab);

	}

	@Override
	protected void constructLayout () {
		// Only the content table goes into the dialog; constructDialog adds nothing.
		add(content).grow();
	}

	public void showChatCooldownInfo (ChatMessageBox messageBox) {
		final TextOffsetButton sendButton = messageBox.getSendButton();

		final Vector2 proj = this.proj;

		// Anchor at 40% of the send button's width on its top edge, converted to stage coordinates
		// for the floating text.
		sendButton.localToStageCoordinates(proj.set(sendButton.getWidth() * 0.4f, sendButton.getHeight()));

		final float targetX = proj.x;
		final float targetY = proj.y;

		TextNotificationFadeEntity.SHOW(targetX, targetY, I18NKeys.CHAT_IN_COOLDOWN_INFO.getKey());
	}

	private Table constructMainContent () {
		// Create room contents

		roomTypeContentMap = new ObjectMap<>();

		// All five room contents are created up front. Their order in rooms decides which one
		// getCurrentContent returns first.
		realmContent = new ChatRealmContent();
		worldContent = new ChatWorldContent();
		clanContent = new ChatClanContent();
		activityContent = new ChatActivityContent();
		eventContent = new ChatEventContent();

		rooms = new Array<>();

		rooms.add(realmContent);
		rooms.add(worldContent);
		rooms.add(clanContent);
		rooms.add(activityContent);
		rooms.add(eventContent);

		roomTypeContentMap.put(ChatRoomType.REALM, realmContent);
		roomTypeContentMap.put(ChatRoomType.WORLD, worldContent);
		roomTypeContentMap.put(ChatRoomType.CLAN, clanContent);
		roomTypeContentMap.put(ChatRoomType.ACTIVITY, activityContent);
		roomTypeContentMap.put(ChatRoomType.EVENT, eventContent);

		currentTabContainer = new Table();

		Table tabsSegment = constructTabsSegment();
		Table mainContent = new Table();
		mainContent.add(tabsSegment).growX();
		mainContent.row();
		// The negative top pad tucks the room content 28 units up under the tab row.
		mainContent.add(currentTabContainer).grow().padTop(-28f);

		return mainContent;
	}

	private PressableTable constructHeaderSegment () {
		ILabel chatTitleLabel = Labels.make(GameFont.XNUMBER_36, MiscUtils.keyToUpperCase(I18NKeys.CHAT.getKey()));
		chatTitleLabel.setAlignment(Align.center);

		final Drawable drawable = Resources.getDrawable("ui-chat-header");
		final Image image0 = new Image(drawable, Scaling.fillX);
		final Image image1 = new Image(drawable, Scaling.fillX);

		// Both halves are drawn at twice the drawable's preferred size.
		final float w = image0.getPrefWidth() * 2f;
		final float h = image0.getPrefHeight() * 2f;

		// Size is set before the origin because the center origin is computed from the current
		// size. Then scaleX -1 mirrors the second half around its own center, giving a symmetric
		// banner.
		image1.setSize(w, h);
		image1.setOrigin(Align.center);
		image1.setScaleX(-1f);

		Table titleContainer = new Table();
		titleContainer.setBackground(Resources.getDrawable("ui-chat-header-yellow"));

		titleContainer.add(chatTitleLabel).grow().padTop(-60f);

		Table titleOverlayContainer = new Table();
		titleOverlayContainer.setFillParent(true);

		// Fixed-size title badge pinned to the top, raised 20 units above the header.
		titleOverlayContainer.add(titleContainer).size(482f, 275f).top().expand().padTop(-20f);

		Table closeButtonOverlay = new Table();
		closeButtonOverlay.setFillParent(true);

		IconButton closeButton = new IconButton(Resources.getDrawable("ui-close-icon", Color.valueOf("#a69284")));
		closeButton.addListener(UIUtils.getTouchdownConsumeListener());
		closeButtonOverlay.add(closeButton).expand().top().right().size(75f).padTop(65f).padRight(85f);
		// The close button starts the slide-down animation instead of hiding at once. The dialog
		// hides when that animation's action sequence ends.
		closeButton.setOnClick(this::startClosingChatAnimation);
		closeButton.setClickBoxPad(100);

		PressableTable wrapper = new PressableTable();
		wrapper.setPressedScale(0.98F);
		wrapper.add(image0).size(w, h);
		wrapper.add(image1).size(w, h);
		wrapper.addActor(titleOverlayContainer);
		wrapper.addActor(closeButtonOverlay);

		// touchDown cancels a running close, pan moves the header and then the content, fling can
		// start a close, and touchUp decides between closing and springing back.
		wrapper.addListener(new ActorGestureListener() {
			@Override
			public void touchDown (InputEvent event, float x, float y, int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				// Stops act() from advancing a closing slide, so the user can grab the chat again
				// mid-close.
				closingChat = false;
				invalidateHierarchy();
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

				// The animation chosen below starts from time 0.
				animationTimer = 0;

				// For example, a drag that took currentPan to 900 closes the chat (900 >= 800),
				// while one that stopped at 500 springs back.
				if (pannedEnough || flungTooHard) {
					startClosingChatAnimation();
				} else {
					scrollBackToTop();
				}
			}

			@Override
			public void fling (InputEvent event, float velocityX, float velocityY, int button) {
				super.fling(event, velocityX, velocityY, button);

				// Both conditions together mean velocityY < -2000, a fast downward fling.
				if (Math.abs(velocityY) > MIN_FLING_FOR_CLOSING && velocityY < 0f) {
					// Also kept for touchUp, which then closes as well instead of springing back.
					flungTooHard = true;
					startClosingChatAnimation();
				}
			}

			@Override
			public void pan (InputEvent event, float x, float y, float deltaX, float deltaY) {
				super.pan(event, x, y, deltaX, deltaY);

				// Two stages: while the header pad is below 140, the drag only moves the header,
				// clamped to 115..140. For example, pad 115 with deltaY -10 gives 125. Once the
				// pad reaches 140 it stays there for the rest of the drag, and further movement,
				// up or down, changes only currentPan.
				float currentPad = headerCell.getPadTop();

				if (currentPad < MAX_HEADER_OFFSET) {
					float newOffset = MathUtils.clamp(currentPad - deltaY, MIN_HEADER_OFFSET, MAX_HEADER_OFFSET);
					setChatHeaderOffset(newOffset);
				} else {
					// deltaY is negative when dragging down, so subtracting it grows the pan.
					currentPan -= deltaY;
					currentPan = MathUtils.clamp(currentPan, 0.0F, MAX_CHAT_TOP_PAD);

					setChatPadTop(currentPan);
					if (currentPan >= MAX_CHAT_TOP_PAD) {
						setChatPadTop(MAX_CHAT_TOP_PAD);
					} else {
						// Not updated at the 1600 cap, where the previous value is kept.
						pannedEnough = currentPan >= MIN_PAN_FOR_CLOSING;
					}
					// For example, currentPan 400 gives alpha 1 - 400 / 1600 = 0.75.
					setBackgroundAlpha(1f - currentPan / MAX_CHAT_TOP_PAD);

				}

			}
		});

		return wrapper;
	}

	private void initCloseWithAnimation () {
		// Transform must be on for the Table's scale to render. The bottom origin makes it shrink
		// toward its bottom edge.
		groupedContent.setTransform(true);
		groupedContent.setOrigin(Align.bottom);
		final float totalDuration = 0.12f;
		final float totalNoAlphaTime = 0.048f;

		// Scales to 25% over 0.12 s while alpha stays full for 0.048 s and then fades over the
		// remaining 0.072 s. hide() runs only after both parts finish.
		groupedContent.addAction(Actions.sequence(
			Actions.parallel(
				Actions.scaleTo(0.25f, 0.25f, totalDuration, Interpolation.linear),
				Actions.sequence(
					Actions.delay(totalNoAlphaTime),
					CustomActions.fadeOut(totalDuration - totalNoAlphaTime, Interpolation.linear)
				)

			),
			Actions.run(this::hide)
		));
	}

	private Table constructTabsSegment () {

		// Each tab is linked to its room both ways: through its content field and through
		// contentTabMap. Tabs are added to the bar later, by reEvaluateTabs.
		worldTab = new ChatTabWithText(I18NKeys.CHAT_TAB_WORLD.getKey());
		tabs.add(worldTab);
		worldTab.setContent(worldContent);
		contentTabMap.put(worldContent, worldTab);

		clanTab = new ChatTabWithText(I18NKeys.CLAN.getKey());
		tabs.add(clanTab);
		clanTab.setContent(clanContent);
		contentTabMap.put(clanContent, clanTab);

		activityTab = new ChatTabWithText(I18NKeys.ACTIVITY.getKey());
		tabs.add(activityTab);
		activityTab.setContent(activityContent);
		contentTabMap.put(activityContent, activityTab);

		eventTab = new ChatTabWithText(I18NKeys.EVENT.getKey());
		tabs.add(eventTab);
		eventTab.setContent(eventContent);
		contentTabMap.put(eventContent, eventTab);

		for (AChatTab tab : tabs) {
			// Each iteration's tab is its own effectively final variable, so every click selects
			// its own tab.
			tab.setOnClick(() -> selectTab(tab));
		}

		tabsContainer = new Table();
		// Defaults apply to the cells reEvaluateTabs adds each time the bar is rebuilt.
		tabsContainer.defaults().height(130f).spaceLeft(16f);

		return tabsContainer;
	}

	private void selectTab (AChatTab tab) {
		// Closes the keyboard and resets the old room's padding before the room is swapped out.
		releaseMessageBoxKeyboard();

		setActiveTab(tab);
		// The room's show hooks run after its content has been attached by setActiveTab.
		tab.content.onShow();
		tab.content.onFooterContentShown();
	}

	private void setActiveTab (AChatTab tab) {
		activeTab = tab;

		// All tabs are reset to the regular look first, so exactly one tab shows as selected
		// afterwards.
		for (AChatTab t : tabs) {
			t.setRegularView();
		}

		tab.setCurrentSelectedView();

		currentTabContainer.clearChildren();
		currentTabContainer.add(tab.content).grow();

		// The footer is rebuilt for the new room because each room supplies its own writing area.
		updateFooterContent(tab.content);
	}

	public void selectRoom(ChatRoomType roomType) {
		// A null type is ignored. Any type whose tab is not currently in the tab bar falls back to
		// the world tab, and so do WORLD and REALM.
		if (roomType == null) return;

		switch (roomType) {
			case CLAN:
				if (clanTab != null && clanTab.hasParent()) {
					selectTab(clanTab);
					return;
				}
				break;
			case ACTIVITY:
				if (activityTab != null && activityTab.hasParent()) {
					selectTab(activityTab);
					return;
				}
				break;
			case EVENT:
				if (eventTab != null && eventTab.hasParent()) {
					selectTab(eventTab);
					return;
				}
				break;
			default:
				break;
		}

		// Before the first show no tab has a parent, so nothing is selected.
		if (worldTab != null && worldTab.hasParent()) {
			selectTab(worldTab);
		}
	}

	private void updateFooterContent (AChatRoomContent content) {
		this.footerContainer.clearChildren();
		// Resetting the pad also drops any keyboard padding that setKeyboardPadding put on the
		// footer.
		this.footerContainer.pad(0f);

		content.constructFooterContent(this.footerContainer);
	}

	/**
	 * Reverses obtainWidget. The sender is unregistered from online tracking even when no widget
	 * is cached, and a cached widget is freed before its entry is removed.
	 */
	public void removeFromWidgetCache (ChatMessageInfo chatMessageInfo) {
		final ChatClient.MessageData messageData = chatMessageInfo.getMessageData();

		if (messageData == null) return;

		final String messageDataUid = messageData.getUid();

		final ChatManager chatManager = API.get(ChatManager.class);
		final OnlineStatusManager onlineStatus = chatManager.getOnlineStatus();

		if (messageData.getSender() != null) {
			onlineStatus.unregister(messageData.getSender().getUid());
		}

		final AChatMessageWidget<?> widget = messageIdWidgetCache.get(messageDataUid);
		if (widget == null) return;

		widget.free();
		messageIdWidgetCache.remove(messageDataUid);
	}

	public void onRoomAssigned(ChatRoomType chatRoomType) {
		final AChatRoomContent aChatRoomContent = roomTypeContentMap.get(chatRoomType);

		// Only message display rooms react. An unmapped type gives null, and instanceof is false
		// for null.
		if (!(aChatRoomContent instanceof AMessageDisplayRoom)) return;

		((AMessageDisplayRoom)aChatRoomContent).onPrimaryRoomChanged();
	}

	/**
	 * Returns the cached widget for the message uid, creating and caching it on first request. The
	 * sender is registered for online status only at creation. It returns null, and caches
	 * nothing, when the data, model or created widget is missing.
	 */
	public AChatMessageWidget<?> obtainWidget(ChatMessageInfo chatMessageInfo) {
		if (chatMessageInfo.getMessageData() == null) return null;
		if (chatMessageInfo.getDataModel() == null) return null;

		final ChatClient.MessageData messageData = chatMessageInfo.getMessageData();
		final String uid = messageData.getUid();

		final OnlineStatusManager onlineStatus = API.get(ChatManager.class).getOnlineStatus();

		if (!messageIdWidgetCache.containsKey(uid)) {
			final AChatMessageWidget<?> widget = AChatMessageWidget.make(chatMessageInfo);

			if (widget == null) return null;

			messageIdWidgetCache.put(uid, widget);

			if (messageData.getSender() == null) return widget;
			if (messageData.getSender().getUid() == null) return widget;

			// For example, a timestamp 5000 ms old gives 5 s, so the sender is forced online; one
			// 60000 ms old only gets a normal registration.
			long now = System.currentTimeMillis();
			long timeDiff = now - messageData.getTimestamp();

			float timeDiffInSeconds = timeDiff / 1000F;

			final String senderUid = messageData.getSender().getUid();

			if (timeDiffInSeconds < 20f) { // heuristic to detect realtime message
				onlineStatus.registerForceOnline(senderUid);
			} else {
				onlineStatus.register(senderUid);
			}
		}

		// Repeated calls with the same uid return this same instance.
		return messageIdWidgetCache.get(uid);
	}

	@EventHandler
	public void onMessageListUpdated (ChatRoomMessagesUpdatedEvent event) {

		final ChatRoomType roomType = event.getRoomType();

		// A skipped update is caught up when onHighlightEnd posts updateWidgets for the current
		// room.
		if (roomType.equals(getCurrentSelectedRoomType()) && isHighlightActive()) return; // skip message update while under highlight

		notifyRoomUpdate(roomType);
	}

	private void notifyRoomUpdate(ChatRoomType roomType) {
		final AChatRoomContent aChatRoomContent = roomTypeContentMap.get(roomType);

		if (!(aChatRoomContent instanceof AMessageDisplayRoom)) return;

		((AMessageDisplayRoom)aChatRoomContent).onMessageListUpdated();
	}

	/**
	 * Reverse lookup by identity of the shown content, over the five map entries. Returns null
	 * when no content is shown.
	 */
	public ChatRoomType getCurrentSelectedRoomType () {
		final AChatRoomContent currentContent = getCurrentContent();

		if (currentContent == null) return null;

		for (ObjectMap.Entry<ChatRoomType, AChatRoomContent> entry : roomTypeContentMap) {
			if (entry.value == currentContent) {
				return entry.key;
			}
		}

		return null;
	}

	/**
	 * Relies on each room's own isShown state rather than on activeTab.
	 */
	private AChatRoomContent getCurrentContent() {
		for (AChatRoomContent item : rooms) {
			if (item.isShown()) return item;
		}

		return null;
	}

	private boolean isHighlightActive() {
		return currentHighlightedMessageId != null;
	}

	/**
	 * Pulls the name label and message box from the widget for the shared highlight routine.
	 */
	public void onOtherMessageLongPress(ABasicOtherChatMessageWidget<?> abasicOtherChatMessageWidget) {
		onOtherMessageLongPress(abasicOtherChatMessageWidget, abasicOtherChatMessageWidget.getUserNameLabel(), abasicOtherChatMessageWidget.getMessageBox());
	}

	private void onOtherMessageLongPress(AChatMessageWidget<?> widget, ILabel userNameLabel, BasicUserMessageBox messageBox) {
		final ChatClient.MessageData messageData = widget.getMessageData();

		if (messageData == null) return;

		if (messageData.getUid() == null) return;

		// A long press on the message that is already highlighted does nothing.
		if (messageData.getUid().equals(currentHighlightedMessageId)) return;

		// Set before highlighting, so list updates for this room are already skipped while the
		// highlight fades in.
		currentHighlightedMessageId = messageData.getUid();

		HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
		uiHighlightSystem.setFadeInTime(0.05f);
		uiHighlightSystem.setAfterEnableRunnable(() -> onHighlightStart(widget, userNameLabel, messageBox));
		uiHighlightSystem.setAfterDisableRunnable(() -> onHighlightEnd(widget, userNameLabel));
		// Tapping the dark layer ends the highlight, which runs onHighlightEnd through the disable
		// callback.
		uiHighlightSystem.setOnBlackLayerClicked(uiHighlightSystem::disableHighlight);
		uiHighlightSystem.highlight(widget, UIUtils.findCell(widget));
	}

	private void onHighlightStart (AChatMessageWidget<?> widget, ILabel userNameLabel, BasicUserMessageBox messageBox) {
		final ColorLibrary highlightedUserNameLabelColor = ColorLibrary.WHITE;
		// The name turns white while highlighted. onHighlightEnd restores the layout's colour.
		userNameLabel.setColor(highlightedUserNameLabelColor.getColor());

		refreshTranslateButtonLabel(messageBox);

		final Table rootUI = GameUI.getUIHighlightSystem().getRootUI();

		// Packed first so its width and height are current for the placement below.
		this.reportBlockTable.pack();

		Vector2 tempVec = Pools.obtain(Vector2.class);

		tempVec.set(messageBox.getX(), messageBox.getY());

		// The box position is converted into the highlight root's coordinates, where the table is
		// added.
		messageBox.localToAscendantCoordinates(rootUI, tempVec);

		rootUI.addActor(this.reportBlockTable);

		// Right-aligned with the box and 20 units below it. For example, a box at x 100 with width
		// 600 and a table 300 wide puts the table at x 400.
		this.reportBlockTable.setX(tempVec.x + messageBox.getWidth() - this.reportBlockTable.getWidth());
		this.reportBlockTable.setY(tempVec.y - this.reportBlockTable.getHeight() - 20f);

		// The pooled vector goes back to the pool after use to avoid per-highlight allocation.
		Pools.free(tempVec);
	}

	private void refreshTranslateButtonLabel(BasicUserMessageBox messageBox) {
		if (this.translateButton == null) {
			return;
		}

		final boolean showingTranslation = messageBox != null && messageBox.isShowingTranslated();
		// The button offers going back to the original while a translation is shown, and offers
		// translating otherwise.
		final I18NKeys buttonKey = showingTranslation ? I18NKeys.ORIGINAL : I18NKeys.TRANSLATE;
		this.translateButton.setText(buttonKey.getKey());
	}

	private void onHighlightEnd(AChatMessageWidget<?> widget, ILabel userNameLabel) {
		userNameLabel.setColor(ChatMessageLayout.USERNAME_LABEL_COLOR);


		// The button row is detached from the highlight root until the next highlight.
		reportBlockTable.remove();

		currentHighlightedMessageId = null;

		AChatRoomContent currentContent = getCurrentContent();

		if (currentContent == null) return;

		if (currentContent instanceof AMessageDisplayRoom) {
			// Posted to a later frame so the room catches up on list updates that
			// onMessageListUpdated skipped while the highlight was on.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run () {
					((AMessageDisplayRoom)currentContent).updateWidgets();
				}
			});
		}
	}

	private void initReportBlockTable() {

		this.reportBlockTable = new Table();

		final PlatformUtils platformUtils = API.get(PlatformUtils.class);
		final ITextTools textTools = platformUtils.TextTools();

		// The translate button exists only when the platform reports translation support. Without
		// it, refreshTranslateButtonLabel does nothing and the table shows the report and block buttons.
		if (textTools != null && textTools.getCapabilities() != null && textTools.getCapabilities().isTranslationSupported()) {
			this.translateButton = EasyIconTextButton.TEXT_ONLY(OffsetButton.Style.BLUE_VERY_BRIGHT, GameFont.BOLD_22, I18NKeys.TRANSLATE.getKey());
			this.translateButton.setOnClick(() -> {
				// Copied into a local before the highlight is disabled, because onHighlightEnd
				// sets the field to null.
				final String messageId = this.currentHighlightedMessageId;
				GameUI.getUIHighlightSystem().disableHighlight();
				translateMessage(messageId);
			});
		}

		EasyIconTextButton reportButton = EasyIconTextButton.TEXT_ONLY(OffsetButton.Style.RED_VERY_BRIGHT, GameFont.BOLD_22, I18NKeys.REPORT.getKey());
		reportButton.setOnClick(() -> {
			// The report dialog receives the message id before it is shown. The highlight is
			// disabled only afterwards.
			DialogManager.get(ChatReportDialog.class).setChatMessageId(currentHighlightedMessageId);
			DialogManager.show(ChatReportDialog.class);
			GameUI.getUIHighlightSystem().disableHighlight();
		});

		EasyIconTextButton blockButton = EasyIconTextButton.TEXT_ICON_HORIZONTAL(OffsetButton.Style.YELLOW_BRIGHT, GameFont.BOLD_22, I18NKeys.BLOCK.getKey(), Resources.getDrawable("ui-chat-block-icon"));
		blockButton.getImgCell().size(55f);
		blockButton.setOnClick(() -> {
			// Read before disabling the highlight for the same reason as in the translate button.
			final String messageId = this.currentHighlightedMessageId;
			GameUI.getUIHighlightSystem().disableHighlight();
			final ChatManager chatManager = API.get(ChatManager.class);
			final ChatMessageInfo messageInfo = chatManager.getMessageInfoByUid(messageId);

			// Blocking needs the stored message info to find the sender's uid. Without it the
			// press does nothing.
			if (messageInfo == null) return;

			chatManager.blockUser(messageInfo.getMessageData().getSender().getUid());
		});

		// Every button is 128 units tall and 280 to 360 wide, spaced 10 units apart. With no
		// translate button the row holds two buttons.
		reportBlockTable.defaults().height(128f).spaceTop(10f).spaceLeft(10f).minWidth(280f).maxWidth(360f);
		if (this.translateButton != null) {
			this.reportBlockTable.add(this.translateButton);
		}
		this.reportBlockTable.add(reportButton);
		this.reportBlockTable.add(blockButton);
		this.reportBlockTable.pack();
	}

	/**
	 * Toggles between original and translated text. A shown translation reverts, a cached one is
	 * shown again, and otherwise the original text is sent for translation into the current
	 * language as a BCP 47 tag. Any missing piece along the way ends the call quietly.
	 */
	private void translateMessage(String messageId) {
		if (messageId == null) {
			return;
		}

		final AChatMessageWidget<?> messageWidget = messageIdWidgetCache.get(messageId);
		if (!(messageWidget instanceof BasicChatMessageWidget)) {
			return;
		}

		final BasicUserMessageBox messageBox = ((BasicChatMessageWidget) messageWidget).getMessageBox();
		if (messageBox == null) {
			return;
		}

		if (messageBox.isShowingTranslated()) {
			messageBox.showOriginal();
			return;
		}

		if (messageBox.hasTranslation()) {
			messageBox.showCachedTranslation();
			return;
		}

		final ChatMessageInfo messageInfo = API.get(ChatManager.class).getMessageInfoByUid(messageId);
		if (messageInfo == null) {
			return;
		}

		if (!(messageInfo.getDataModel() instanceof BasicChatMessageDataModel)) {
			return;
		}

		final String originalText = ((BasicChatMessageDataModel) messageInfo.getDataModel()).getMessage();
		if (originalText == null || originalText.isEmpty()) {
			return;
		}

		final PlatformUtils platformUtils = API.get(PlatformUtils.class);
		final ITextTools textTools = platformUtils.TextTools();
		if (textTools == null) {
			return;
		}

		final Localization localization = API.get(Localization.class);
		final String targetLanguageTag = BcpLanguageTagMapper.toBcp47(localization.getCurrentLanguage());
		if (targetLanguageTag == null) {
			return;
		}

		textTools.translate(TextTranslationRequest.auto(originalText, targetLanguageTag), new TextToolsCallback<TextTranslationResult>() {
			@Override
			public void onResult (TextTranslationResult result) {
				// Failed or empty results are dropped, so the message keeps showing its original
				// text.
				if (result == null || !result.isSuccess()) {
					return;
				}

				// The widget is looked up again when the result arrives, because the cache may
				// have freed or replaced it while the request was pending.
				final AChatMessageWidget<?> currentWidget = messageIdWidgetCache.get(messageId);
				if (!(currentWidget instanceof BasicChatMessageWidget)) {
					return;
				}

				final BasicUserMessageBox currentMessageBox = ((BasicChatMessageWidget) currentWidget).getMessageBox();
				if (currentMessageBox == null) {
					return;
				}

				currentMessageBox.applyTranslation(result.getTranslatedText());
			}
		});
	}

	public void updateMessageTabNotifications () {
		// Guards calls that arrive before constructContent has built the maps.
		if (roomTypeContentMap == null || contentTabMap == null) return;
		for (ObjectMap.Entry<ChatRoomType, AChatRoomContent> entry : roomTypeContentMap) {

			final ChatRoomType chatRoomType = entry.key;
			final AChatRoomContent aChatRoomContent = entry.value;

			final AChatTab aChatTab = contentTabMap.get(aChatRoomContent);

			// Rooms without a tab, such as realm, and types without a notification provider are
			// skipped.
			if (aChatTab == null) continue;

			Class inboxNotificationProviderClass = ChatNotificationProvider.getTabNotificationProviderClass(chatRoomType);

			if (inboxNotificationProviderClass == null) continue;

			// The dot shows only when the provider's count is above zero.
			aChatTab.showNotification(NotificationsManager.getNotification(inboxNotificationProviderClass).getNotificationCount() > 0);
		}
	}

	/**
	 * Maps a gift id to its message through the chat manager's lookup and refreshes that message's
	 * widget. Nothing happens when either link is missing or the widget is not cached.
	 */
	public void refreshGiftWidget (String giftId) {
		if (giftId == null) return;

		ChatManager chatManager = API.get(ChatManager.class);

		ObjectMap<String, ChatClient.MessageData> giftIdLookup = chatManager.getGiftIdLookup();

		ChatClient.MessageData messageData = giftIdLookup.get(giftId);

		if (messageData == null) return;

		refreshWidget(messageData.getUid());
	}

	private void refreshWidget (String messageUId) {
		AChatMessageWidget<?> chatMessageWidget = messageIdWidgetCache.get(messageUId);

		if (chatMessageWidget != null) {
			chatMessageWidget.refresh();
		}
	}

	@Override
	public void act (float delta) {
		// Per frame: date labels first, then keyboard padding, then the drag animations.
		super.act(delta);

		updateDateLabels(delta);

		AMessageDisplayRoom currentRoom = getCurrentMessageRoom();
		ChatMessageBox messageBox = currentRoom == null ? null : currentRoom.getMessageBox();

		if (messageBox != null && messageBox.hasKeyboardFocus()) {
			applyKeyboardFocusPadding = true;
			keyboardPaddedMessageBox = messageBox;

			// Native input height in screen pixels. Padding is recomputed only when it changes.
			final int newSize = API.get(PlatformUtils.class).Misc().getNativeInputTotalHeight();

			if (newSize != lastVirtualKeyboardSize) {
				lastVirtualKeyboardSize = newSize;

				projectionRef.setZero();
				projectionVector.set(0, newSize);

				Viewport viewport = MiscUtils.uiViewport;

				// Unprojecting 0 and the height and taking the distance converts screen pixels
				// into UI units. For example, if the viewport maps 2 screen pixels to 1 UI unit,
				// 600 becomes 300.
				viewport.unproject(projectionRef);
				viewport.unproject(projectionVector);

				final float newKeyboardPadAmount = projectionRef.dst(projectionVector);

				setKeyboardPadding(messageBox, newKeyboardPadAmount);
			}
		} else {
			// Runs once when focus is lost, then clears the flag, so the cleanup does not repeat
			// every frame.
			if (applyKeyboardFocusPadding) {
				applyKeyboardFocusPadding = false;

				if (keyboardPaddedMessageBox != null) {
					keyboardPaddedMessageBox.closeNativeInput();
				}

				resetKeyboardPadding();

				Gdx.input.setOnscreenKeyboardVisible(false);
			}

			lastVirtualKeyboardSize = -1;
		}

		if (animating()) {
			animationTimer += delta;

			if (scalingChatToTop) {
				// For example, a content pad of 800 gives alpha 0.5, rising to 1 as the pad
				// returns to 0.
				setBackgroundAlpha(1f - groupedContent.getPadTop() / MAX_CHAT_TOP_PAD);

				// header animation start is delayed proportionally to how far the content was pulled down
				float headerAnimationDelay = chatContentAnimationStartPad * CHAT_HEADER_SCALING_TO_TOP_ANIMATION_DELAY / MAX_CHAT_TOP_PAD;
				// For example, a pull from 1600 delays the header by 0.25 s and a pull from 800 by
				// 0.125 s.
				float animationTimerLocal = Math.max(0, animationTimer - headerAnimationDelay);
				// SwingOut overshoots and its progress keeps growing past 1, so the snaps below
				// pin the final values exactly.
				float newHeaderOffset = strongSwingOut.apply(chatHeaderAnimationStartOffset, MIN_HEADER_OFFSET, animationTimerLocal / CHAT_HEADER_SCALING_TO_TOP_DURATION);
				setChatHeaderOffset(newHeaderOffset);

				float newChatContentPadding = smoothSwingOut.apply(chatContentAnimationStartPad, MIN_CHAT_TOP_PAD, animationTimer / CHAT_CONTENT_SCALING_TO_TOP_DURATION);
				setChatPadTop(newChatContentPadding);

				float headerAnimationEnd = headerAnimationDelay + CHAT_HEADER_SCALING_TO_TOP_DURATION;

				if (animationTimer >= headerAnimationEnd) {
					setChatHeaderOffset(MIN_HEADER_OFFSET);
				}

				if (animationTimer >= CHAT_CONTENT_SCALING_TO_TOP_DURATION) {
					setChatPadTop(MIN_CHAT_TOP_PAD);
				}

				getCurrentContent().updateScrollPane();

				// Ends when both parts are done. For example, from 1600 the header ends at 0.25 +
				// 0.35 = 0.6 s, after the 0.4 s content animation.
				if (animationTimer >= Math.max(CHAT_CONTENT_SCALING_TO_TOP_DURATION, headerAnimationEnd)) {
					resetAnimParams();
				}
			} else if (closingChat) {
				// The alpha here comes from the header pad, which stays between 115 and 140, so
				// about 0.07 to 0.09.
				setBackgroundAlpha(headerCell.getPadTop() / MAX_CHAT_TOP_PAD);
				// Eases the content from its start pad down to 1600 over 0.2 s.
				float currentPad = Interpolation.sineOut.apply(chatContentAnimationStartPad, MAX_CHAT_TOP_PAD, animationTimer / CLOSING_TIME);
				setChatPadTop(currentPad);

				if (animationTimer >= CLOSING_TIME) {
					setChatPadTop(MAX_CHAT_TOP_PAD);
					resetAnimParams();
				}


				// With a threshold of -0.1 this runs on each closing frame, including the one that
				// resets the parameters.
				if (animationTimer >= CLOSING_TIME - CLOSING_ANIMATION_TRIGGER_OFFSET) {
					initCloseWithAnimation();
				}
			}
		}
	}

	private void updateDateLabels(float delta) {
		dateLabelRefreshTimer += delta;

		// The timer resets to 0, so any time beyond 60 s is dropped rather than carried over.
		if (dateLabelRefreshTimer < DATE_LABEL_REFRESH_INTERVAL) return;

		dateLabelRefreshTimer = 0;

		for (ObjectMap.Entry<String, AChatMessageWidget<?>> entry : messageIdWidgetCache) {
			final AChatMessageWidget<?> value = entry.value;

			if (value == null) continue;

			// Only widgets currently on a stage get their date label refreshed.
			if (value.getStage() == null) continue;

			value.refreshDateLabel();
		}
	}

	/**
	 * Static entry point. It resolves the room type first, so an unknown room never opens the
	 * dialog. It then opens the dialog if needed and defers the scroll.
	 */
	public static void openAndNavigateToMessage (ChatClient.MessageData messageData) {
		if (messageData == null) return;

		String roomId = messageData.getRoomId();

		if (roomId == null) return;

		final ChatRoomType type = API.get(ChatManager.class).getMessageRegistry().getAssociatedRoomType(roomId);

		if (type == null) return;

		if (!DialogManager.isOpen(ChatDialog.class)) {
			DialogManager.show(ChatDialog.class);
		}

		// Posted to run after the current frame's work, including any tab selection made while
		// showing, so this room's selection wins.
		Gdx.app.postRunnable(() -> DialogManager.get(ChatDialog.class).scrollToMessage(type, messageData));
	}

	/**
	 * Works on the instance held by DialogManager rather than on this. It selects the tab linked
	 * to the type's room and centers the message's widget in it.
	 */
	private void scrollToMessage (ChatRoomType type, ChatClient.MessageData messageData) {
		if (type == null) return;

		if (messageData == null) return;

		final ChatDialog dialog = DialogManager.get(ChatDialog.class);

		final AChatRoomContent aChatRoomContent = dialog.roomTypeContentMap.get(type);

		if (!(aChatRoomContent instanceof AMessageDisplayRoom)) return;

		final AMessageDisplayRoom messageDisplayRoom = (AMessageDisplayRoom) aChatRoomContent;

		for (ObjectMap.Entry<AChatRoomContent, AChatTab> entry : dialog.contentTabMap) {
			final AChatRoomContent key = entry.key;
			final AChatTab value = entry.value;

			if (key == messageDisplayRoom) {
				dialog.selectTab(value);
				messageDisplayRoom.centerWidget(messageData.getUid());
				break;
			}
		}
	}

	/**
	 * Instance version: it resolves the room type from the message's room id itself, then selects
	 * the matching tab and centers the widget.
	 */
	public void scrollToMessage (ChatClient.MessageData messageData) {
		String roomId = messageData.getRoomId();

		if (roomId == null) return;

		final ChatRoomType type = API.get(ChatManager.class).getMessageRegistry().getAssociatedRoomType(roomId);

		if (type == null) return;

		final AChatRoomContent aChatRoomContent = roomTypeContentMap.get(type);

		if (!(aChatRoomContent instanceof AMessageDisplayRoom)) return;

		final AMessageDisplayRoom messageDisplayRoom = (AMessageDisplayRoom) aChatRoomContent;

		for (ObjectMap.Entry<AChatRoomContent, AChatTab> entry : contentTabMap) {
			final AChatRoomContent key = entry.key;
			final AChatTab value = entry.value;

			if (key == messageDisplayRoom) {
				selectTab(value);
				messageDisplayRoom.centerWidget(messageData.getUid());
				break;
			}
		}
	}

	@Override
	public void show () {
		super.show();

		// Undoes what initCloseWithAnimation left behind from the last close: pending actions,
		// zero alpha, transform and 25% scale.
		groupedContent.clearActions();
		groupedContent.getColor().a = 1f;
		groupedContent.setTransform(false);
		groupedContent.setScale(1f);

		// Starts fully pulled down, and scrollBackToTop makes act() animate the chat sliding up
		// into place.
		setChatHeaderOffset(MAX_HEADER_OFFSET);
		setChatPadTop(MAX_CHAT_TOP_PAD);
		scrollBackToTop();
		AChatRoomContent currentContent = getCurrentContent();

		// Shows whichever room is already marked shown, then rebuilds the tabs and selects the
		// relevant one, which runs that room's show hooks as well.
		currentContent.onShow();
		currentContent.onFooterContentShown();
		reEvaluateTabs();
		selectRelevantTab();

		fireChatVisited(getCurrentContent());
	}

	private void selectRelevantTab() {
		// Inside the event rush the event tab is chosen even when it is not in the rebuilt tab
		// bar.
		if (ASMRushController.isInside()) {
			// we want to show event tab
			selectTab(eventTab);
		} else {
			// lets find default tab
			if (PageManager.isOpen(OwnClanPage.class)) {
				selectTab(clanTab);
			} else {
				selectTab(worldTab);
			}
		}
	}

	private void reEvaluateTabs() {
		// Rebuilt from scratch in a fixed order: world, clan only with a clan, event only in the
		// ASM navigation state, then activity.
		tabsContainer.clearChildren();
		final Navigation navigation = API.get(Navigation.class);
		final ClansManager clansManager = ClansManager.get();

		tabsContainer.add(worldTab).growX();
		if (clansManager != null && clansManager.hasClan()) {
			tabsContainer.add(clanTab).growX();
		}

		if (navigation.getState() == Navigation.NavigationState.ASM) {
			tabsContainer.add(eventTab).growX();
			worldTab.setPressedScale(0.95F);
		}

		tabsContainer.add(activityTab).growX();
	}

	/**
	 * Called when clan membership may have changed. If the active tab was dropped from the bar, a
	 * relevant tab is chosen and its room is shown again.
	 */
	public void refreshClanTabState() {
		if (tabsContainer == null) return;

		reEvaluateTabs();

		updateMessageTabNotifications();

		if (activeTab != null && !activeTab.hasParent()) {
			selectRelevantTab();

			AChatRoomContent currentContent = getCurrentContent();

			if (currentContent == null) return;
			currentContent.onShow();
			currentContent.onFooterContentShown();
		}
	}

	/**
	 * Inside the event rush it always reports EVENT. Otherwise it reports the shown message room's
	 * type, except EVENT, and fires nothing for other content.
	 */
	private void fireChatVisited (AChatRoomContent currentContent) {
		if (ASMRushController.isInside()) {
			ChatVisitedEvent.fire(ChatRoomType.EVENT);
		} else if (currentContent instanceof AMessageDisplayRoom) {
			final AMessageDisplayRoom currentMessageRoom = (AMessageDisplayRoom) currentContent;
			final ChatRoomType chatRoomType = currentMessageRoom.getChatRoomType();

			if (chatRoomType == ChatRoomType.EVENT) return;
			ChatVisitedEvent.fire(chatRoomType);
		}
	}

	@Override
	public void hide () {
		// The keyboard and stage focus are cleared before super.hide runs.
		releaseMessageBoxKeyboard();

		super.hide();
		resetAnimParams();
	}

	private boolean animating () {
		return closingChat || scalingChatToTop;
	}

	/**
	 * Clears gesture and animation state only. Pads and header offset stay where the last
	 * animation put them.
	 */
	private void resetAnimParams () {
		scalingChatToTop = false;
		closingChat = false;
		flungTooHard = false;
		pannedEnough = false;
		animationTimer = 0f;
		currentPan = 0f;
	}

	/**
	 * Lifts the footer above the keyboard by padding its bottom, and re-applies the message box's
	 * default bottom pad. A padding of 0 resets it.
	 */
	private void setKeyboardPadding (ChatMessageBox messageBox, float padding) {
		if (messageBox == null) return;
		messageBox.padBottom(MESSAGEBOX_DEFAULT_PAD_BOTTOM);
		messageBox.invalidateHierarchy();

		footerContainer.padBottom(padding);
		footerContainer.invalidateHierarchy();
		groupedContent.invalidateHierarchy();

		// The scroll pane update is posted so it runs after this frame's layout has taken in the
		// new padding.
		Gdx.app.postRunnable(() -> {
			final AChatRoomContent currentContent = getCurrentContent();

			if (currentContent != null) {
				currentContent.updateScrollPane();
			}
		});
	}

	private void resetKeyboardPadding () {
		// Does nothing when no box has been padded.
		if (keyboardPaddedMessageBox == null) return;
		setKeyboardPadding(keyboardPaddedMessageBox, 0);
		keyboardPaddedMessageBox = null;
	}

	/**
	 * Safe to repeat: it closes native input, clears stage focus, undoes padding, and resets the
	 * tracking fields, so act() does not run its lost-focus cleanup again.
	 */
	private void releaseMessageBoxKeyboard () {
		ChatMessageBox messageBox = getCurrentMessageBox();
		if (messageBox != null) {
			messageBox.closeNativeInput();
		}

		final Stage stage = getStage();
		if (stage != null) {
			stage.setKeyboardFocus(null);
		}

		if (keyboardPaddedMessageBox != null) {
			resetKeyboardPadding();
		}

		applyKeyboardFocusPadding = false;
		lastVirtualKeyboardSize = -1;
		Gdx.input.setOnscreenKeyboardVisible(false);
	}

	private void setChatPadTop (float padding) {
		groupedContent.padTop(padding);
		groupedContent.invalidateHierarchy();
	}

	private void setChatHeaderOffset (float offset) {
		// The negative bottom pad cancels the top pad in the cell's total height, so the header
		// moves down by offset without pushing the rows below.
		headerCell.padTop(offset).padBottom(-offset);
		header.invalidateHierarchy();
	}

	private void startClosingChatAnimation () {
		releaseMessageBoxKeyboard();
		closingChat = true;
		// The current pad is captured so the closing slide eases from wherever the drag left the
		// content.
		chatContentAnimationStartPad = groupedContent.getPadTop();
	}

	private void scrollBackToTop () {
		scalingChatToTop = true;
		// Both start values are captured so the spring-back runs from the current drag position,
		// or from the fully pulled-down state when called from show().
		chatContentAnimationStartPad = groupedContent.getPadTop();
		chatHeaderAnimationStartOffset = headerCell.getPadTop();
	}

	/**
	 * Lets the shown room refresh its footer after the connection drops.
	 */
	public void onSockDisconnected () {
		if(isShown()) {
			final AChatRoomContent currentContent = getCurrentContent();
			currentContent.onFooterContentShown();
		}
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onGiftsChanged (ChatGiftRegisteredEvent event) {
		// Both gift events refresh the tab dots and the one message widget that carries the gift.
		updateMessageTabNotifications();
		refreshGiftWidget(event.getGiftLocalData().getGiftId());
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onGiftUnregister (ChatGiftUnregisteredEvent event) {
		updateMessageTabNotifications();
		refreshGiftWidget(event.getGiftLocalData().getGiftId());
	}

	@EventHandler
	public void onDialogShowStarted(DialogShowStarted event) {
		// Another dialog opening releases the keyboard so the native input does not stay open over
		// it.
		if(event.getAClass() == ChatDialog.class) return; // ignore self

		releaseMessageBoxKeyboard();
	}

	@EventHandler
	public void onSockConnected (ChatAuthedEvent event) {
		// On reconnect the shown room's footer is refreshed and any highlight is closed.
		if(isShown()) {
			final AChatRoomContent currentContent = getCurrentContent();
			currentContent.onFooterContentShown();
		}

		if(isHighlightActive()) {
			// immediately close it
			final HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
			uiHighlightSystem.disableHighlight();
		}
	}

	/**
	 * Returns null when the shown content is not a message room or nothing is shown.
	 */
	private AMessageDisplayRoom getCurrentMessageRoom () {
		AChatRoomContent currentContent = getCurrentContent();
		if (!(currentContent instanceof AMessageDisplayRoom)) return null;
		return (AMessageDisplayRoom) currentContent;
	}

	private ChatMessageBox getCurrentMessageBox () {
		AMessageDisplayRoom currentRoom = getCurrentMessageRoom();
		if (currentRoom == null) return null;
		return currentRoom.getMessageBox();
	}

	/**
	 * Tab base: a pressable table linked to one room, with a notification dot that is repositioned
	 * whenever the tab's size changes.
	 */
	private static abstract class AChatTab extends PressableTable implements INotificationContainer {

		protected static final Color normalColor = Color.valueOf("#918377");
		protected static final Color selectedColor = Color.valueOf("#f4e7de");

		private AChatRoomContent content;

		protected NotificationWidget notificationWidget;
		protected int notificationAlignment = Align.topRight;
		protected float notificationOffsetX = 30f;
		protected float notificationOffsetY = 30f;

		public void setContent (AChatRoomContent content) {
			this.content = content;
		}

		private AChatTab () {
			setPressedScale(0.96f);
			this.setOrigin(Align.bottom);
			addNotificationWidget(new NotificationWidget());
			notificationWidget.setVisible(false);
		}

		public void showNotification (boolean value) {
			if (value) {
				showNotification();
			} else {
				hideNotification();
			}
		}

		public void showNotification () {
			notificationWidget.setVisible(true);
		}

		public void hideNotification () {
			notificationWidget.setVisible(false);
		}

		@Override
		protected void sizeChanged () {
			super.sizeChanged();
			// Guards calls that arrive before the constructor has attached the widget.
			if (notificationWidget != null) {
				updateNotificationWidgetPosition();
			}
		}

		/**
		 * Places the dot's center inset from the chosen corner. For example, topRight on a 300 by
		 * 130 tab with a 40 by 40 dot gives x = 300 - 20 - 30 = 250 and y = 130 - 20 - 30 = 80.
		 */
		protected void updateNotificationWidgetPosition () {
			if (notificationWidget == null) return;
			float y = Align.isTop(notificationAlignment) ?
				getHeight() - notificationWidget.getHeight() / 2f - notificationOffsetY :
				-notificationWidget.getHeight() / 2f + notificationOffsetY;
			float x = Align.isLeft(notificationAlignment) ?
				-notificationWidget.getWidth() / 2f + notificationOffsetX :
				getWidth() - notificationWidget.getWidth() / 2f - notificationOffsetX;
			notificationWidget.setPosition(x, y);
		}

		protected void setCurrentSelectedView () {
			setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(selectedColor));
		}

		protected void setRegularView () {
			setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(normalColor));
		}

		@Override
		public void addNotificationWidget (NotificationWidget notificationWidget) {
			this.notificationWidget = notificationWidget;

			addActor(notificationWidget);

			updateNotificationWidgetPosition();
		}
	}

	private static class ChatTabWithText extends AChatTab {
		private final ILabel textLabel;

		public ChatTabWithText (String key) {
			super();
			this.textLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#4a403d"), key);
			add(textLabel).expand().top().padTop(15f);
		}

		/**
		 * Colours are swapped against the background: a regular tab on the dark background gets
		 * light text, and the selected tab on the light background gets dark text.
		 */
		@Override
		protected void setRegularView () {
			super.setRegularView();
			textLabel.setColor(selectedColor);
		}

		@Override
		protected void setCurrentSelectedView () {
			super.setCurrentSelectedView();
			textLabel.setColor(normalColor);
		}
	}

	private static class ChatTabWithIcon extends AChatTab {
		public ChatTabWithIcon (String icon) {
			super();
			final Image image = new Image(Resources.getDrawable(icon), Scaling.fit);
			add(image).grow().padTop(-35f).padBottom(40f);
		}

		@Override
		protected void updateNotificationWidgetPosition () {
			super.updateNotificationWidgetPosition();
			notificationWidget.toFront();
		}
	}
}
