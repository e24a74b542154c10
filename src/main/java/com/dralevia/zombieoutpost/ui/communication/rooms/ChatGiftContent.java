/*
 * Shows the player's claimable chat gifts as pooled claim widgets, sorted so the soonest-expiring
 * gift comes first, with a claim-all button in the footer and an empty-state panel when there is
 * nothing to show. The constructor subscribes to gift registered and unregistered events. While
 * the tab is visible these rebuild the list at once; while it is hidden they only set
 * needsRefresh, and onShow does the rebuild. A removal first plays a pop-and-shrink animation on
 * that gift's widget and then rebuilds from the manager's current claimable set. The handlers rely
 * on the widgets, cache and button that constructContent creates.
 */
package com.dralevia.zombieoutpost.ui.communication.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.events.chat.ChatGiftRegisteredEvent;
import com.dralevia.zombieoutpost.events.chat.ChatGiftUnregisteredEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatGiftTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatGiftManager;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.gift.ChatGiftClaimWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

import java.util.Comparator;

public class ChatGiftContent extends AChatRoomContent implements EventListener {

    /**
     * Reused sort buffer so a rebuild does not allocate a new array. It is cleared at the start of
     * each initRepopulate.
     */
    private final Array<ChatClient.GiftLocalData> tempSort = new Array<>();

    private TextOffsetButton claimAllButton;

    /**
     * Maps each displayed gift to its widget. giftRemoved uses it to find which widget to animate,
     * so it must match what is on screen; rePopulate rebuilds it.
     */
    private ObjectMap<ChatClient.GiftLocalData, ChatGiftClaimWidget> giftWidgetCache;

    private CustomScrollPane scrollPane;

    private WidgetsContainer<ChatGiftClaimWidget> messageContainer;

    /**
     * Ascending expiry order: gifts expiring at 500 and 200 are shown as 200 first, then 500.
     */
    private static final Comparator<ChatClient.GiftLocalData> giftComparator = (o1, o2) -> Long.compare(o1.getExpiryTime(), o2.getExpiryTime());

    /**
     * Starts true so the first onShow fills the list.
     */
    private boolean needsRefresh = true;

    private Table emptyGiftViewWrapper;

    public ChatGiftContent() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    @Override
    protected void constructContent(Table contentTable) {
        giftWidgetCache = new ObjectMap<>();

        // Kept in a fill-parent wrapper so checkEmptyState can lay it over the content or remove
        // it as one unit.
        Table emptyView = new EmptyGiftView();

        emptyGiftViewWrapper = new Table();
        emptyGiftViewWrapper.setFillParent(true);

        emptyGiftViewWrapper.add(emptyView).expand();

        JuicyTextButton claimButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28, I18NKeys.CLAIM_ALL.getKey());
        claimAllButton = claimButton;
        NotificationsManager.registerButton(ChatGiftTabNotificationProvider.class, claimButton);
        claimAllButton.setOnClick(() -> {
            ChatGiftManager chatGiftManager = API.get(ChatManager.class).getChatGiftManager();
            OrderedSet<ChatClient.GiftLocalData> currentClaimableGifts = chatGiftManager.getCurrentClaimableGifts();
            // Skips the claim-all request when there is nothing to claim. The button's greyed look
            // alone does not block clicks.
            if (currentClaimableGifts.isEmpty()) return;

            chatGiftManager.claimAll();
        });

        messageContainer = new WidgetsContainer<>(3);
        messageContainer.pad(20);
        messageContainer.top().defaults().width(320).height(380).space(80).expandX();

        // Pooled widgets come back carrying state from earlier use: the click handler, the time
        // label hidden on click, and the scale or transform set by the removal animation. This
        // reset undoes each of these before reuse.
        messageContainer.setWidgetReset(new WidgetsContainer.IWidgetReset<ChatGiftClaimWidget>() {
            @Override
            public void resetState(ChatGiftClaimWidget object) {
                object.setOnClick(null);
                object.getTimeLabel().setVisible(true);
                object.resetAnimationState();

                // giftRemoved turns transform on and scales to zero, so transform and alpha must
                // be restored here or a reused widget could appear shrunk or faded.
                object.setTransform(false);
                object.getColor().a = 1;

            }
        });


        scrollPane = WidgetLibrary.SCROLL_PANE(messageContainer);
        contentTable.add(scrollPane).grow();
    }

    @Override
    public void constructFooterContent(Table footerContent) {
        footerContent.pad(50, 30, 50, 30);
        footerContent.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#dbc4b4")));

        footerContent.add(claimAllButton).minWidth(450).height(200);
    }

    @EventHandler
    public void onChatGiftsChanged(ChatGiftRegisteredEvent event) {
        // A hidden tab defers the rebuild to onShow instead of rebuilding off screen.
        if (isShown()) {
            initRepopulate();
        } else {
            needsRefresh = true;
        }
    }

    @EventHandler
    public void onChatGiftRemoved(ChatGiftUnregisteredEvent chatGiftRemovedEvent) {
        giftRemoved(chatGiftRemovedEvent.getGiftLocalData());
    }

    /**
     * Copies the manager's ordered claimable set into tempSort, sorts it by expiry, rebuilds the
     * widgets, then greys the claim-all button when the set is empty.
     */
    private void initRepopulate() {
        OrderedSet<ChatClient.GiftLocalData> currentClaimableGifts = API.get(ChatManager.class).getChatGiftManager().getCurrentClaimableGifts();
        tempSort.clear();
        tempSort.addAll(currentClaimableGifts.orderedItems());
        tempSort.sort(giftComparator);
        rePopulate(tempSort);

        claimAllButton.setVisuallyEnabled(currentClaimableGifts.size > 0);
    }

    public void giftRemoved(ChatClient.GiftLocalData giftLocalData) {
        ChatGiftClaimWidget widget = giftWidgetCache.get(giftLocalData);
        // A gift with no displayed widget is ignored and leaves needsRefresh unchanged.
        if (widget == null) return;

        // Set before the visibility check so that a hidden tab still rebuilds the next time it is
        // shown.
        needsRefresh = true;

        if(!isShown()) {
            return;
        }

        // Transform plus a centered origin make the scale run around the widget's middle. It grows
        // to 1.2 over 0.1 s, shrinks to 0 over 0.3 s, and then rebuilds, about 0.4 s in total.
        widget.setTransform(true);
        widget.setOrigin(Align.center);
        widget.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f, Interpolation.sine), Actions.scaleTo(0,0, 0.3f, Interpolation.sine), Actions.run(() -> {
            this.initRepopulate();
            // Cleared after the rebuild because the list again matches the manager.
            needsRefresh = false;
        })));
    }

    private void rePopulate(Array<ChatClient.GiftLocalData> gifts) {
        // The old widgets go back before new ones are obtained. The cache is cleared so it holds
        // only the widgets created below.
        messageContainer.freeChildren();
        giftWidgetCache.clear();
        for (ChatClient.GiftLocalData giftLocalData : gifts) {

            ChatGiftClaimWidget chatGiftClaimWidget = Pooling.WIDGET_POOL.obtain(ChatGiftClaimWidget.class);
            chatGiftClaimWidget.setGiftId(giftLocalData.getGiftId());
            // Each click hides that widget's timer and claims by gift id, with this tab set as the
            // claim source actor.
            chatGiftClaimWidget.setOnClick(() -> {
                chatGiftClaimWidget.getTimeLabel().setVisible(false);

                ChatManager chatManager = API.get(ChatManager.class);
                ChatGiftManager chatGiftManager = chatManager.getChatGiftManager();
                chatGiftManager.setClaimSourceActor(this);
                chatGiftManager.claimGift(giftLocalData.getGiftId());
            });

            messageContainer.add(chatGiftClaimWidget);

            giftWidgetCache.put(giftLocalData, chatGiftClaimWidget);
        }
        checkEmptyState();

    }

    @Override
    public void onShow() {
        super.onShow();

        // Applies any rebuild deferred while the tab was hidden.
        if (needsRefresh) {
            initRepopulate();
            needsRefresh = false;
        }

        // Posted to run on the render thread on a later frame rather than inside onShow.
        Gdx.app.postRunnable(this::updateScrollPane);
    }

    /**
     * The wrapper is added straight to content as a fill-parent actor over the scroll pane. A
     * scene2d addActor call on an actor that already has a parent moves it, so repeated calls do
     * not duplicate it.
     */
    public void checkEmptyState() {
        if (messageContainer.hasChildren()) {
            emptyGiftViewWrapper.remove();
        } else {
            content.addActor(emptyGiftViewWrapper);
        }
    }

    @Override
    public void updateScrollPane() {
        super.updateScrollPane();
        // Always returns the list to the top after the base update.
        scrollPane.setScrollY(0);
    }

    /**
     * Rounded panel with a centered, wrapping "no gifts" label limited to 900 wide.
     */
    private static class EmptyGiftView extends Table {

        EmptyGiftView() {
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#dbc4b4")));

            ILabel uiLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"));
            uiLabel.setText(I18NKeys.NO_GIFTS_TO_CLAIM.getKey());
            uiLabel.setAlignment(Align.center);
            uiLabel.setWrap(true);

            top().pad(67, 42, 70, 42);
            add(uiLabel).width(900);

        }
    }
}
