/*
 * Shows one inbox message as a dialog. setData stores the message, rebuilds the body from its
 * content rows and buttons through NewsComponentFactory, and fills in the date label and the
 * category title. The anonymous NewsActionHandler given to the factory sends clicks back here:
 * go-to buttons navigate through URSManager, link buttons open a checked URL, and reward claims
 * call the inbox client and hide the dialog. show() marks the message read on the server and, when
 * it has no rewards, claimed as well. The handler, construct, createContentTable and show all read
 * currentData, so setData must run before show or any click.
 */
package com.dralevia.zombieoutpost.ui.dialogs.news;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.inbox.NewsData;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.mvp.MVPBus;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.InboxNotificationProvider;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.URSManager;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.calendar.CustomDateFormatter;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.utils.ColorUtils;

import java.util.Locale;

public final class CustomNewsDialog extends ADialog {

    /**
     * Built once in the constructor. Its handler reads currentData when a click happens, so the
     * same factory serves each message later passed to setData.
     */
    final NewsComponentFactory newsComponentFactory;

    /**
     * The message on screen. setData sets it, and the handlers, show and createContentTable read
     * it.
     */
    private InboxItemDataModel currentData;

    /**
     * Created in constructContent, then cleared and refilled by construct for each message.
     */
    private Table newsContent;
    private ILabel monthNameDayLabel;

    /**
     * One-element list reused for claimMessages. It is cleared and refilled on each claim, and the
     * claim callback iterates it again.
     */
    private final Array<InboxItemDataModel> tempArray;

    public CustomNewsDialog() {
        this.tempArray = new Array<>();
        // The handler reads currentData instead of capturing a message, so it always acts on
        // whatever setData stored last.
        newsComponentFactory = new NewsComponentFactory(new NewsActionHandler() {

            @Override
            public void onGotoButtonClicked(NewsData.Button button) {
                String id = button.getId();
                // A button with no id does nothing, and so does an id for which URSManager has no
                // navigator.
                if (id == null) {
                    return;
                }

                URSManager ursManager = API.get(URSManager.class);
                ANavigator<?> navigator = ursManager.getNavigator(id);
                if (navigator == null) {
                    return;
                }

                // The flagship-events target navigates only if the message's eventId matches the
                // running flagship event. Every other id navigates directly.
                if (id.equals("flagship_events")) {
                    checkFlagshipNavigate(navigator, button);
                } else {
                    navigator.tryNavigate();
                }
            }

            // Navigates when the metadata has no eventId, or when the eventId equals the view id
            // of the flagship controller's model. With no controller or model it does nothing. On
            // a mismatch it shows a not-active toast over the button's actor. Example: eventId "a"
            // with view id "b" gives the toast and no navigation.
            private void checkFlagshipNavigate(ANavigator<?> navigator, NewsData.Button button) {
                String eventId = currentData.getMetadataJson().getString("eventId", null);

                if (eventId == null) {
                    navigator.tryNavigate();
                    return;
                }

                GlobalRushSystem globalRushSystem = API.get(GlobalRushSystem.class);
                FlagshipRushController controller = globalRushSystem.getSingletonController(FlagshipRushController.class);
                if (controller == null || controller.getModel() == null) {
                    return;
                }

                if (eventId.equals(controller.getModel().getViewId())) {
                    navigator.tryNavigate();
                }
                else {
                    // GoToButtonCreator attaches this actor when it builds the button. With no
                    // actor, a mismatch shows nothing.
                    Actor attachedActor = button.getAttachedActor();
                    if (attachedActor != null) {
                        ToastSystem toastSystem = ToastSystem.getInstance();
                        toastSystem.showToast(attachedActor,
                                I18NKeys.THIS_EVENT_IS_NOT_ACTIVE.getKey(), 500, GameFont.BOLD_24);
                    }
                }

            }

            @Override
            public void onExternalLinkClicked(String url) {
                // An invalid URL is dropped without any feedback.
                if (!MiscUtils.isValidURL(url)) {
                    return;
                }

                PlatformUtils platformUtils = API.get(PlatformUtils.class);
                platformUtils.UrlNavigator().navigateToUrl(url);
            }

            @Override
            public void onRewardClaimed(RewardPayload payload) {
                // A message already claimed is skipped. Otherwise the whole current message is
                // claimed through the inbox client.
                if (currentData.isClaimed()) {
                    return;
                }

                tempArray.clear();
                tempArray.add(currentData);
                // Captured so the async reply reports this exact message, even if setData replaces
                // currentData before the reply arrives.
                final InboxItemDataModel claimedData = currentData;
                InboxClient client = API.get(InboxClient.class);
                // On success, each model in tempArray is flagged claimed and read, the inbox
                // notification state is refreshed on the render thread through postRunnable, and
                // the claimed message is reported on MVPBus.
                client.claimMessages(tempArray, closeButton, false, (message, error) -> {
                    if (!error) {
                        for (InboxItemDataModel model : tempArray) {
                            model.setClaimed(true);
                            model.setRead(true);
                        }

                        Gdx.app.postRunnable(() -> NotificationsManager.updateNotificationState(InboxNotificationProvider.class));
                        MVPBus mvp = API.get(MVPBus.class);
                        mvp.report(claimedData);
                    }
                });

                // The dialog hides at once, without waiting for the server reply.
                hide();
            }
        });
        initDialogBorder(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#201711")));

        // Restacks the layers so the border draws above the content, with the title segment
        // between them.
        content.setZIndex(0);
        dialogBorder.setZIndex(2);
        // titleSegment can be null, so its order is set only when it exists.
        if (titleSegment != null) {
            titleSegment.setZIndex(1);
        }

        // Date label inside the grey strip. setData writes the formatted send time into it.
        monthNameDayLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#f4e7de"));

        Table segment = new Table();
        segment.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#8d8d8d")));
        segment.add(monthNameDayLabel);

        Table topContainer = new Table();
        topContainer.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#d7c4b6")));
        topContainer.pad(20f);

        topContainer.add(segment).width(400f);

        // Fills the dialog and pins the 650-wide date strip 140 below the top edge, as an actor
        // laid over the normal layout.
        Table topPlacer = new Table();
        topPlacer.setFillParent(true);
        topPlacer.add(topContainer).width(650f).expand().top().padTop(140f);

        dialog.addActor(topPlacer);
    }

    /**
     * Runs the base show first. For an unread message it then asks the server to mark it read. On
     * success the message is flagged read, and a message without rewards is also flagged claimed
     * and reported on MVPBus. The notification state is then refreshed on the render thread. A
     * message already read sends no request.
     */
    @Override
    public void show() {
        super.show();

        if (currentData.isRead()) {
            return;
        }

        // Captured so the callback updates this message even if setData swaps currentData before
        // the reply.
        final InboxItemDataModel shownData = currentData;
        InboxClient client = API.get(InboxClient.class);
        client.setMessageRead(shownData.getId(), (message, error) -> {
            if (!error) {
                shownData.setRead(true);

                if (!shownData.hasRewards()) {
                    shownData.setClaimed(true);

                    MVPBus mvp = API.get(MVPBus.class);
                    mvp.report(shownData);
                }

                Gdx.app.postRunnable(() -> NotificationsManager.updateNotificationState(InboxNotificationProvider.class));
            }
        });
    }

    /**
     * Clears newsContent and refills it with the wrapped title, a scroll pane of the content rows
     * (1100 wide, at most 1500 tall) and the buttons row. setData assigns currentData before
     * calling this, and createContentTable depends on that.
     */
    private void construct(final InboxItemDataModel model) {
        newsContent.clearChildren();

        Table contentTable = createContentTable(model.getContent());


        ILabel title = Labels.make(GameFont.BOLD_36, model.getTitle());
        title.setAlignment(Align.left);
        title.setWrap(true);
        // When ColorUtils.textHasColor finds no color in the title text, the dark default color is
        // applied.
        if (!ColorUtils.textHasColor(model.getTitle())) {
            title.setColor(Color.valueOf("#4f4643"));
        }

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(contentTable);


        newsContent.pad(40f).padBottom(35f);

        newsContent.add(title).growX().padLeft(25f);
        newsContent.row();

        newsContent.add(scrollPane).width(1100f).maxHeight(1500f).spaceTop(10f);
        newsContent.row();
        Table buttonsComp = newsComponentFactory.createButtonsComponent(model.getButtonsContent());
        newsContent.add(buttonsComp).spaceTop(45f).growX();
    }

    /**
     * Builds one inner table per row, with that row's items stacked vertically in order, all
     * inside a rounded background. Null or empty rows give a bare empty table with no background.
     * Reward components are collected on the way so a claim button can be added to one of them.
     */
    private Table createContentTable(Array<Array<NewsData.ContentItem>> rows) {

        if (rows == null || rows.size == 0) {
            return new Table();
        }

        Table table = new Table();
        table.pad(15);
        table.defaults().space(35).growX();
        table.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#d7c4b6")));

        Array<Table> rewardTables = new Array<>();

        for (Array<NewsData.ContentItem> row : rows) {
            Table rowTable = new Table();
            rowTable.pad(15f);
            rowTable.defaults().space(25).growX();


            for (NewsData.ContentItem contentItem : row) {
                Actor component =  newsComponentFactory.createComponent(contentItem, currentData);
                rowTable.add(component);
                rowTable.row();

                if (contentItem instanceof NewsData.RewardContent) {
                    // The cast relies on the RewardContent creator returning a Table.
                    rewardTables.add((Table) component);
                }
            }

            table.add(rowTable);
            table.row();
        }

        // the claim button goes under the last reward block
        if (!currentData.isClaimed() && rewardTables.notEmpty()) {
            // Added only for an unclaimed message with at least one reward block. Example: reward
            // items in rows one and three put the button under the row-three block. Its click goes
            // through the same handler, so it claims the message and hides the dialog.
            TextOffsetButton claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_32,
                    I18NKeys.CLAIM_CAMEL.getKey());
            claimButton.setEnabledLabelColor(Color.valueOf("#519f4f"));
            claimButton.setOnClick(() -> newsComponentFactory.getActionHandler().onRewardClaimed(currentData.getPayload()));
            rewardTables.peek().add(claimButton).spaceTop(40f).size(320f, 180f);
        }

        return table;
    }

    /**
     * Stores the message, rebuilds the body, then sets the date label and the dialog title from
     * the category. Call this before show.
     */
    public void setData(InboxItemDataModel model) {
        currentData = model;
        construct(model);
        String formatted = CustomDateFormatter.monthNameDay(model.getSendTime()).toString();
        monthNameDayLabel.setText(formatted);

        // The category is matched without regard to case. Anything other than news, mail or system
        // maps to UNKNOWN.
        setTitle(InboxCategory.safeValueOf(model.getCategory()).getKey());
    }

    /**
     * Called by the base dialog. It creates newsContent, which construct fills later, and lays a
     * bottom shadow over the content as a fill-parent overlay.
     */
    @Override
    protected void constructContent(Table table) {
        table.pad(20f, 25f, 70f, 25f);

        newsContent = new Table();

        Image shadow = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#a4958c")));
        Table overlay = new Table();
        overlay.setFillParent(true);
        overlay.add(shadow).expand().bottom().growX();

        table.row();
        table.add(newsContent).grow();
        table.addActor(overlay);
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected void constructOverlay(Table table) {
        // Puts the close button in the overlay's top-right corner.
        table.add(closeButton).expand().top().right().pad(30f).padTop(25f);
    }

    @Override
    protected Color getTitleFontColor() {
        return Color.valueOf("f4e7de");
    }

    /**
     * Keeps the base title segment, pins a small flag image top-left over it, and gives the
     * segment its top-rounded background.
     */
    @Override
    protected void constructTitleSegment(Table container) {
        super.constructTitleSegment(container);

        Table flagWrapper = new Table();
        flagWrapper.setFillParent(true);

        Image flagIcon = new Image(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#f4e7de")));
        flagWrapper.add(flagIcon).size(95f, flagIcon.getDrawable().getMinHeight()).expand().left().top().pad(30f, 105f, 20, 20);

        container.addActor(flagWrapper);
        container.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#d7c4b6")));
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_40;
    }

    /**
     * Maps inbox category strings to the localized key used as the dialog title.
     */
    private enum InboxCategory {
        NEWS(I18NKeys.NEWS.getKey()),
        MAIL(I18NKeys.MAIL.getKey()),
        SYSTEM(I18NKeys.SYSTEM.getKey()),
        UNKNOWN("");

        final String key;

        public String getKey() {
            return key;
        }

        InboxCategory(String key) {
            this.key = key;
        }

        /**
         * Lowercases with Locale.ENGLISH so matching does not depend on the device locale.
         * Example: "MAIL" becomes "mail", which gives MAIL.
         */
        public static InboxCategory safeValueOf(String category) {
            switch (category.toLowerCase(Locale.ENGLISH)) {
                case "news": return NEWS;
                case "mail": return MAIL;
                case "system": return SYSTEM;
                default: return UNKNOWN;
            }
        }
    }
}
