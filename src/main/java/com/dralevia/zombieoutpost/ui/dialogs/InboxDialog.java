/*
 * Shows the player's mail inbox as a dialog built from a scene, with three tabs: mail, news and
 * system. Showing it loads messages asynchronously through InboxManager, then switches to the main
 * state and selects the mail tab. InboxPresenter.apply rebuilds every tab from the InboxDataModel:
 * it releases the row presenters from the last build, sorts each tab's messages with
 * InboxItemComparator, and makes one library row per live message. It also sets the tab
 * notification dots and the claim-all and remove-read buttons. Those two buttons call InboxClient,
 * update the cached data, report it on the MVP bus and call apply again.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxDataModel;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.sceneuix.AUIXPresenter;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXButton;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.sceneuix.elements.UIXTabs;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.InboxManager;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.InboxNotificationProvider;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.presenters.inbox.DefaultInboxItemPresenter;
import com.dralevia.zombieoutpost.ui.screens.RewardsDropScreen;
import com.dralevia.zombieoutpost.ui.uix.MVPUIXDialog;
import com.dralevia.zombieoutpost.ui.uix.components.UIXNotificationWidget;
import com.dralevia.zombieoutpost.ui.uix.components.UIXTextOffsetButton;

import java.util.Comparator;

public class InboxDialog extends MVPUIXDialog<InboxDataModel, InboxDialog.InboxPresenter> {

    /**
     * Layout name used for messages whose category is null or not one that getWidgetName handles.
     */
    private static final String DEFAULT_WIDGET_NAME = "mail-row";


    /**
     * Shared by all presenters to order the messages inside each tab.
     */
    public static InboxItemComparator inboxItemComparator = new InboxItemComparator();

    @Override
    protected String getSceneUID() {
        return "dlg-inbox";
    }

    @Override
    public void show() {
        // Data loading starts before super.show, so the loading state is set before the dialog
        // becomes visible.
        applyData();

        super.show();
    }

    @Override
    protected void applyData() {
        // Enters the loading state and hands it applyData itself as its callback.
        setLoadingState(this::applyData);

        InboxManager.loadInboxMessages((modelData, failed) -> {
            // The callback ignores both the loaded data and the failure flag. If no data has been
            // initialized it returns and stays in the loading state; only otherwise does it switch
            // to the main view.
            if (!isAnyDataInitialized()) {
                return;
            }

            setMainState();

            // The presenter may not exist yet, in which case the tab selection is skipped.
            if (presenter != null) {
                presenter.selectTab("mail");
            }
        });
    }

    @Override
    protected InboxPresenter createPresenter() {
        UIXParentElement<UIXTable> elem = container.getRoot();
        return new InboxPresenter(elem);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.MAIL_INBOX.getKey();
    }

    /**
     * Picks the row layout from the category. "system" gives "system-message" and "news" gives
     * "news-message"; "mail", null and any other value give "mail-row".
     */
    public static String getWidgetName(InboxItemDataModel item) {
        String category = item.getCategory();
        if (category == null) return DEFAULT_WIDGET_NAME;

        switch (category) {
            case "system": return "system-message";
            case "news": return "news-message";
        }
        return DEFAULT_WIDGET_NAME;
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    /**
     * Presenter class passed to makeFromLibrary for every row, whichever layout getWidgetName
     * picks.
     */
    private static final Class<? extends AUIXPresenter<Table, InboxItemDataModel>> DEFAULT_INBOX_ITEM_PRESETNTER_CLASS
        = DefaultInboxItemPresenter.class;
    public static class InboxPresenter extends DialogPresenter<UIXTable, InboxDataModel> {

        /**
         * Static and filled once, by the first instance created. It maps each tab name to its
         * button element name, for example "news" to "newsBtn".
         */
        private static ObjectMap<String, String> tabButtonMap;
        private static final String[] TABS = new String[] {"mail", "news", "system"};
        /**
         * This presenter's messages, bucketed by tab name. initMap creates the buckets on the
         * first apply and clears them on later ones.
         */
        private ObjectMap<String, Array<InboxItemDataModel>> dataModels;
        private UIXTabs inboxTabs;

        public UIXTabs getInboxTabs() {
            return inboxTabs;
        }

        /**
         * Row presenters made by the last apply. The next apply uses this list to unsubscribe,
         * free and return them before building new rows.
         */
        private final Array<AUIXPresenter<Table, InboxItemDataModel>> presenters = new Array<>();

        {
            if (tabButtonMap == null) {
                tabButtonMap = new ObjectMap<>();
                for (String tab : TABS) {
                    tabButtonMap.put(tab, tab + "Btn");
                }
            }
        }

        public InboxPresenter() {

        }

        public InboxPresenter(UIXParentElement<UIXTable> elem) {
            this();
            setElem(elem);
        }

        public UIXButton getTabButtonByTabName(String tabName) {
            return (UIXButton) view().get(tabButtonMap.get(tabName), UIXTable.class);
        }

        @Override
        public void apply(InboxDataModel apply) {
            super.apply(apply);

            UIXScene sceneRef = view().getSceneRef();

            initMap();

            // Each old row is unsubscribed from the bus and freed to its pool, and then its
            // element goes back to the scene library, so no leftover row keeps getting model
            // updates.
            for (AUIXPresenter<Table, InboxItemDataModel> presenter : presenters) {
                API.get(MVPBus.class).unsubscribe(presenter);
                Pools.free(presenter);

                sceneRef.freeLibraryItem((UIXParentElement<Table>) presenter.elem());
            }

            presenters.clear();

            UIXParentElement contentRoot = sceneRef.get("inboxTabs", UIXParentElement.class);

            // load content
            for (InboxItemDataModel item : apply.getItems()) {
                String category = item.getCategory();

                // Messages whose category is not one of the three tabs have no bucket and are
                // skipped, so they never appear in any tab.
                Array<InboxItemDataModel> models = dataModels.get(category);
                if (models != null)
                    models.add(item);
            }

            inboxTabs = view().get("inboxTabs", UIXTabs.class);

            int unclaimed = 0;
            int removableCount = 0;

            // In each tab the notification dot starts hidden. It is shown again only if a live
            // message in that tab is unread or unclaimed.
            for (String tab : TABS) {
                (view().get(tabButtonMap.get(tab), UIXTable.class)).get("notification", UIXNotificationWidget.class).setVisible(false);
                Array<InboxItemDataModel> models = dataModels.get(tab);

                // Sorting happens before any rows are made, so row order follows
                // InboxItemComparator.
                models.sort(inboxItemComparator);

                UIXTable content = (UIXTable) contentRoot.get(tab + "-content", UIXTable.class);
                UIXElement emptyViewRaw = contentRoot.get(tab + "-empty", UIXElement.class);

                content.top();
                // The previous build's rows are removed from the tab here; their presenters were
                // already released above.
                content.clearChildren(); // clear the previous content

                // Whether the empty view shows depends on the bucket, not on live messages. A tab
                // that holds only expired messages therefore shows neither rows nor the empty
                // view.
                if (models.isEmpty()) {
                    ((Table) emptyViewRaw.view()).setVisible(true);
                } else {
                    ((Table) emptyViewRaw.view()).setVisible(false);
                    for (int i = 0; i < models.size; i++) {
                        InboxItemDataModel model = models.get(i);
                        // Expired messages are skipped before any counting, so they add no row, no
                        // dot and nothing to either button count.
                        if (model.isExpired()) {
                            continue;
                        }
                        if (!model.isClaimed()) {
                            // This counter runs across all three tabs and decides whether
                            // claim-all is enabled.
                            unclaimed++;
                        }
                        if (!model.isRead() || !model.isClaimed()) {
                            (view().get(tabButtonMap.get(tab), UIXTable.class)).get("notification", UIXNotificationWidget.class).setVisible(true);
                        }

                        if (model.isClaimed() && model.isRead()) {
                            // Messages that are both read and claimed are the ones remove-read
                            // archives, so this count decides whether that button is enabled.
                            removableCount++;
                        }

                        AUIXPresenter<Table, InboxItemDataModel> presenter = sceneRef.makeFromLibrary(getWidgetName(model), DEFAULT_INBOX_ITEM_PRESETNTER_CLASS, true);

                        presenter.setParent(this);

                        model.setDirty(false);

                        presenter.apply(model);

                        // Subscribes the row to its own model on the MVP bus. The matching
                        // unsubscribe happens at the start of the next apply.
                        API.get(MVPBus.class).subscribe(presenter, model);

                        presenters.add(presenter);

                        Table tableRef = presenter.view();
                        content.add(tableRef).growX().padBottom(30);
                        content.row();
                    }
                }
            }

            UIXTextOffsetButton removeReadBtn = findView("removeReadBtn", UIXTextOffsetButton.class);
            UIXTextOffsetButton claimAllBtn = findView("claimAllBtn", UIXTextOffsetButton.class);

            // For example, one unclaimed live message in news and none elsewhere gives unclaimed =
            // 1, so claim-all is enabled.
            if (unclaimed > 0) {
                claimAllBtn.enable();
            } else {
                claimAllBtn.disable();
            }

            if (removableCount > 0) {
                removeReadBtn.enable();
            } else {
                removeReadBtn.disable();
            }

            InboxNotificationProvider.resetCountFromInboxDialog();
        }

        /**
         * Makes one empty bucket per tab on first use and clears them on later calls. Every tab
         * name therefore always maps to a non-null array that apply can sort.
         */
        private void initMap() {
            if (dataModels == null) {
                dataModels = new ObjectMap<>();
                for (String tab : TABS) {
                    dataModels.put(tab, new Array<>());
                }
            } else {
                for (String tab : TABS) {
                    dataModels.get(tab).clear();
                }
            }
        }

        @Override
        protected void setupListeners() {

            UIXTextOffsetButton removeReadBtn = findView("removeReadBtn", UIXTextOffsetButton.class);
            UIXTextOffsetButton claimAllBtn = findView("claimAllBtn", UIXTextOffsetButton.class);

            removeReadBtn.setOnClick(() -> {
                // Uses the cached item list itself, so removing items below also changes
                // dataCache. Ids are gathered from every item, whatever its tab or expiry.
                Array<InboxItemDataModel> items = dataCache.getItems();

                Array<String> ids = new Array<>();
                for (InboxItemDataModel item : items) {
                    if (item.isRead() && item.isClaimed()) {
                        ids.add(item.getId());
                    }
                }


                // Stays disabled while the request is pending. Only a later apply enables it
                // again, based on the new removable count.
                removeReadBtn.disable();
                API.get(InboxClient.class).archiveMessages(ids, (modelData, failed) -> {
                    Array<InboxItemDataModel> removed = new Array<>();
                    boolean dataChanged = false;
                    if (!failed) {
                        // Only items whose ids the server sent back are removed. On failure, or
                        // with an empty id list, nothing changes and apply is not called.
                        Array<String> modelDataMessageIds = modelData.getMessageIds();
                        if (!modelDataMessageIds.isEmpty()) {
                            for (InboxItemDataModel item : items) {
                                if (modelDataMessageIds.contains(item.getId(), false)) {
                                    removed.add(item);
                                    dataChanged = true;
                                }
                            }
                        }
                    }

                    // Removal happens in a second pass, after the walk over items has finished, so
                    // the list is not changed while it is being walked.
                    for (InboxItemDataModel item : removed) {
                        items.removeValue(item, true);
                    }
                    removed.clear();

                    // The changed cache is reported on the bus first, and then the tabs are
                    // rebuilt from it.
                    if (dataChanged) {
                        API.get(MVPBus.class).report(dataCache);
                        apply(dataCache);
                    }
                });
            });
            claimAllBtn.setOnClick(() -> {
                claimAllBtn.disable();
                // Only unclaimed items are sent. The callback uses this same array to match the
                // ids that come back.
                Array<InboxItemDataModel> items = new Array<>();

                for (InboxItemDataModel item : dataCache.getItems()) {
                    if (!item.isClaimed()) {
                        items.add(item);
                    }
                }

                API.get(InboxClient.class).claimMessages(items, claimAllBtn, true, (result, failed) -> {
                    Array<ARewardPayload> claimedRewards = new Array<>();

                    boolean claimAnything = false;
                    if (!failed) {
                        Array<String> messageIds = result.getMessageIds();
                        if (!messageIds.isEmpty()) {
                            for (InboxItemDataModel item : items) {
                                if (messageIds.contains(item.getId(), false)) {
                                    claimAnything = true;
                                    // Each confirmed item is marked claimed, read and not dirty,
                                    // and its rewards are added to the list for the rewards
                                    // screen.
                                    item.setClaimed(true);
                                    item.setRead(true);
                                    item.setDirty(false);
                                    claimedRewards.addAll(item.getPayload().getRewards());
                                }
                            }
                        }
                    }
                    else {
                        // On failure, every item that was sent is set back to unclaimed.
                        for (InboxItemDataModel item : items) {
                            item.setClaimed(false);
                        }
                    }

                    // Enabled again here; the apply below disables it once more if no unclaimed
                    // live message is left.
                    claimAllBtn.enable();

                    if (claimAnything) {
                        API.get(MVPBus.class).report(dataCache);
                        apply(dataCache);
                        // Opens only when at least one message was confirmed. It shows the rewards
                        // gathered from all confirmed messages.
                        RewardsDropScreen screen = CustomScreenManager.show(RewardsDropScreen.class);
                        screen.setData(claimedRewards);
                    }
                });
            });
        }

        /**
         * Does nothing until apply has looked up the tabs element.
         */
        public void selectTab(String tab) {
            UIXTabs inboxTabs1 = getInboxTabs();
            if (inboxTabs1 != null) {
                inboxTabs1.selectTab(tab, getTabButtonByTabName(tab));
            }
        }
    }

    /**
     * Base presenter of the dialogs that show one inbox message. Its claim button claims the
     * message through InboxClient; once the server confirms it, the message is marked claimed and
     * read, reported on the MVP bus, and the dialog hides.
     */
    public abstract static class AItemPresenter extends MVPUIXDialog.DialogPresenter<UIXTable, InboxItemDataModel> {

        /**
         * Reused on each claim: it is cleared and refilled with the current message, so
         * claimMessages always gets a one-item array.
         */
        private final Array<InboxItemDataModel> claimItems = new Array<>();

        @Override
        public void apply(InboxItemDataModel data) {
            super.apply(data);
            // The claim button is optional, and layouts without it are left as they are. It is
            // disabled for messages that are already claimed.
            UIXTextOffsetButton claimBtn = findView("claimBtn", UIXTextOffsetButton.class);
            if (claimBtn != null) {
                if (data.isClaimed()) {
                    claimBtn.disable();
                } else {
                    claimBtn.enable();
                }
            }
        }

        @Override
        protected void setupListeners() {
            UIXTextOffsetButton claimBtn = findView("claimBtn", UIXTextOffsetButton.class);
            if (claimBtn == null) return;
            claimBtn.setOnClick(() -> {
                // Disabled at once so a pending claim cannot be sent twice.
                claimBtn.disable();
                // Captures the message at click time, so the callback updates that message even if
                // dataCache changes before the reply arrives.
                final InboxItemDataModel item = dataCache;
                claimItems.clear();
                claimItems.add(item);
                API.get(InboxClient.class).claimMessages(claimItems, claimBtn, true, (result, failed) -> {
                    // A claim counts only if the request did not fail and the reply lists this
                    // message's id. Otherwise the button is enabled again so the player can retry.
                    if (failed || !result.getMessageIds().contains(item.getId(), false)) {
                        claimBtn.enable();
                        return;
                    }
                    item.setClaimed(true);
                    item.setRead(true);
                    API.get(MVPBus.class).report(item);
                    getDialog().hide();
                });
            });
        }
    }

    /**
     * Puts unread messages before read ones. Between two read messages, unclaimed comes before
     * claimed, and otherwise newer comes first. Two unread messages skip the claimed check and go
     * straight to send time.
     */
    public static class InboxItemComparator implements Comparator<InboxItemDataModel> {

        @Override
        public int compare(InboxItemDataModel a, InboxItemDataModel b) {
            if (!a.isRead() && b.isRead()) {
                return -1;
            }
            if (a.isRead() && !b.isRead()) {
                return 1;
            }

            // both read
            if (a.isRead() && b.isRead()) {
                if (!a.isClaimed() && b.isClaimed()) {
                    return -1;
                }

                if (a.isClaimed() && !b.isClaimed()) {
                    return 1;
                }
            }

            // The arguments are passed as b then a, so a larger send time sorts first. With a at
            // 200 and b at 100 the result is negative, and a comes first.
            return Long.compare(b.getSendTime(), a.getSendTime());
        }
    }
}
