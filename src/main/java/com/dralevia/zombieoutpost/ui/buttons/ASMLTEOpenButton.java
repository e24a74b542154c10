/*
 * Drives a main-screen button for a limited-time event through a set of states: initial, upcoming,
 * active, disabled, reward and hidden. Each setter changes the icon, fills or removes the bottom
 * attachment (a countdown timer or a claim label), records the state and recomputes the widget
 * size. Two prebuilt buttons exist, and updateButtonCell must be called to swap the one matching
 * the state into buttonCell. Clicks are routed by the current state to info, event, news or inbox
 * dialogs, and act moves an active event to disabled near its end. The instance registers with the
 * event module so a reload event disposes any texture loaded from a downloaded file.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.DisposeNowBecauseWeReloadingEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ASMGiftPromise;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMEnterButtonNotificationProvider;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushUIController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.dialogs.EventRewardsDeliveryDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InboxDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMMainDialog;
import com.dralevia.zombieoutpost.ui.dialogs.news.CustomNewsDialog;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

public class ASMLTEOpenButton extends Table implements EventListener, IMainLayoutButton {

    /**
     * Gap in pixels between the main button and the bottom attachment when the attachment is
     * shown.
     */
    private static final float BOTTOM_ATTACHMENT_SPACE = 10f;

    public static final float MAIN_BUTTON_HEIGHT = 194f;
    public static final float DEFAULT_WIDTH = 194f;

    /**
     * Region whose texture was either loaded here from a downloaded file or handed in through
     * setDownloadedIcon. Its texture is disposed on reload, or when setUpcomingState loads a new
     * file.
     */
    private TextureRegion downloadedRegion;

    private DynamicTableList list;

    private int weight;

    /**
     * Starts as HIDDEN. Only the state setters, hide and act change it.
     */
    private StateType buttonState = StateType.HIDDEN;

    /**
     * The initial-state button fits its icon inside a 10 px pad on all sides. Its clicks go to
     * triggerClickInitial.
     */
    private final MainUIIconButton initialButtonWrapper = new MainUIIconButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-feature-unlock-lte") {
        @Override
        protected void buildInner(Table elements) {
            this.icon = new Image(this.iconDrawable, Scaling.fit);
            elements.add(this.icon).grow().pad(10f);
        }
    };

    /**
     * Button used in every state except INITIAL. Its icon fills the width and sits at the bottom,
     * and it is the button registered for notifications.
     */
    private final IconOffsetButton buttonWrapper = new IconOffsetButton(OffsetButton.Style.MAIN_UI_WHITE_BLUE, "ui-white-pixel") {
        @Override
        protected void buildInner(Table elements) {
            this.icon = new Image(this.iconDrawable, Scaling.fillX);
            this.icon.setAlign(Align.bottom);
            elements.add(this.icon).growX();
        }
    };

    private final TimerWidget timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
    private final Label claimLabel = Labels.make(GameFont.BOLD_22, Color.WHITE, MiscUtils.keyToUpperCase(I18NKeys.CLAIM_EXCLAMATION.getKey()));

    private final Container<Actor> bottomAttachmentContentContainer = new Container<>();
    private final Table bottomAttachment;

    private Cell<?> buttonCell;
    private final Cell<Table> bottomAttachmentCell;

    /**
     * The initial button is placed in buttonCell first, even though the state starts as HIDDEN.
     * The bottom attachment cell starts filled, so the first size computation includes the
     * attachment height.
     */
    public ASMLTEOpenButton() {
        this.bottomAttachmentContentContainer.fill();

        this.bottomAttachment = new Table();
        // Semi-transparent black rounded background behind the timer or claim label.
        this.bottomAttachment.setBackground(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#00000099")));
        this.bottomAttachment.add(this.bottomAttachmentContentContainer).padLeft(20f).padRight(20f).grow();

        this.buttonCell = this.add(this.initialButtonWrapper).expand().size(MAIN_BUTTON_HEIGHT, MAIN_BUTTON_HEIGHT).right();
        this.row();
        this.bottomAttachmentCell = this.add(this.bottomAttachment).spaceTop(BOTTOM_ATTACHMENT_SPACE).expandX().right();
        refreshSizeForCurrentState();

        API.get(EventModule.class).registerEventListener(this);

        this.buttonWrapper.setOnClick(this::triggerClick);
        this.initialButtonWrapper.setOnClick(this::triggerClickInitial);

        NotificationsManager.registerButton(ASMEnterButtonNotificationProvider.class, this.buttonWrapper);
    }

    /**
     * Redirects which cell updateButtonCell swaps the buttons into, so the button can be hosted in
     * a cell owned by another table.
     */
    public void setButtonCell(Cell<?> cell) {
        this.buttonCell = cell;
    }

    public IconOffsetButton getButtonWrapper() {
        return this.buttonWrapper;
    }

    /**
     * Checked every frame, but only while ACTIVE. Once fewer than 15,000 ms remain before the
     * event's calendar end, the button is greyed and the state becomes DISABLED. From then on this
     * check stops running and clicks show the event-ending info.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (this.buttonState == StateType.ACTIVE) {
            ASMRushController rushController = ASMRushController.get();

            String assetId = rushController.getModel().getEventId();

            CalendarManager calendarManager = API.get(CalendarManager.class);
            long residualTime = calendarManager.getEndTimestamp(assetId) - API.get(PlatformUtils.class).Misc().currentTimeMillis();
            if (residualTime < 15000) {
                this.buttonWrapper.visuallyDisable();
                this.buttonState = StateType.DISABLED;
            }
        }

    }

    public void triggerClickInitial() {
    }

    /**
     * Clicks are ignored while the navigation is already at the event screen or moving to it, so
     * the event dialog is not opened over it.
     */
    public void triggerClick() {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
            return;
        }
        if (API.get(Navigation.class).getInProgressNavigatingTo() == Navigation.NavigationState.ASM) {
            return;
        }
        // INITIAL and HIDDEN fall to the empty default, so clicks in those states do nothing.
        switch (this.buttonState) {
            case DISABLED:
                InfoDialog.show(I18NKeys.DIALOG_TITLE_NO_EVENT.getKey(), I18NKeys.EVENT_ENDING_INFO.getKey(), I18NKeys.OK.getKey());
                break;
            case REWARD:
                showReward();
                break;
            case UPCOMING:
                InfoDialog.show(I18NKeys.DIALOG_TITLE_NO_EVENT.getKey(), I18NKeys.NEW_EVENT_INFO.getKey(), I18NKeys.OK.getKey());
                break;
            case ACTIVE:
                // The event dialog opens only when at least one event rush controller is
                // registered with the global rush system. Otherwise an ACTIVE click does nothing.
                if (!API.get(GlobalRushSystem.class).getControllersByClass(ASMRushController.class).isEmpty()) {
                    DialogManager.show(ASMMainDialog.class);
                }
                break;
            default:
        }
    }

    /**
     * With a saved gift promise, the matching inbox delivery is opened as a news item, and if none
     * is found the rewards delivery dialog is shown. Without a promise, the first event delivery
     * in the inbox is opened, and if there is none the inbox dialog is shown.
     */
    private void showReward() {
        SaveData saveData = API.get(SaveData.class);
        ASMGiftPromise asmGiftPromise = saveData.get().getAsmGiftPromise();

        if (asmGiftPromise != null) {
            InboxItemDataModel inboxItem = ASMRushUIController.findAsmDeliveryInInbox(asmGiftPromise);
            if (inboxItem != null) {
                CustomNewsDialog newsDialog = DialogManager.get(CustomNewsDialog.class);
                newsDialog.setData(inboxItem);
                DialogManager.show(newsDialog);
            } else {
                DialogManager.show(EventRewardsDeliveryDialog.class);
            }

        } else {
            InboxItemDataModel inboxItem = ASMRushUIController.findFirstAsmDeliveryInInbox();
            if (inboxItem != null) {
                CustomNewsDialog newsDialog = DialogManager.get(CustomNewsDialog.class);
                newsDialog.setData(inboxItem);
                DialogManager.show(newsDialog);
            } else {
                DialogManager.show(InboxDialog.class);
            }
        }
    }

    public void setIcon(final TextureRegion icon) {
        this.buttonWrapper.setIcon(new TextureRegionDrawable(icon));
    }

    /**
     * Switches to ACTIVE. The timer counts down to the event's calendar end, the same timestamp
     * act compares against.
     */
    public void enablePreview(ASMRushController previewCtrl) {
        TextureRegion icon = previewCtrl.getResourceProvider().getIconTexture();

        this.buttonWrapper.setIcon(new TextureRegionDrawable(icon));
        this.buttonWrapper.visuallyEnable();

        String assetId = previewCtrl.getModel().getEventId();

        CalendarManager calendarManager = API.get(CalendarManager.class);
        this.bottomAttachmentCell.setActor(this.bottomAttachment);
        this.bottomAttachmentCell.spaceTop(BOTTOM_ATTACHMENT_SPACE);
        this.bottomAttachmentContentContainer.setActor(this.timerWidget);
        this.timerWidget.setUntilTimestampMode(calendarManager.getEndTimestamp(assetId));

        this.buttonState = StateType.ACTIVE;
        this.refreshSizeForCurrentState();
    }

    /**
     * The attachment shows the upper-cased claim label instead of a timer. Clicks in this state go
     * to showReward.
     */
    public void setRewardState() {
        this.buttonWrapper.setIcon(Resources.getDrawable("ui-asm-event-reward-claim"));
        this.buttonWrapper.visuallyEnable();

        this.bottomAttachmentCell.setActor(this.bottomAttachment);
        this.bottomAttachmentCell.spaceTop(BOTTOM_ATTACHMENT_SPACE);
        this.bottomAttachmentContentContainer.setActor(this.claimLabel);

        this.buttonState = StateType.REWARD;
        this.refreshSizeForCurrentState();
    }

    /**
     * Spacing is zeroed and the attachment removed before refreshing the size, so the height falls
     * back to the bare 194 px button. The initial button is greyed but is only shown once
     * updateButtonCell runs.
     */
    public void setInitialState() {
        this.bottomAttachmentCell.spaceTop(0f);
        this.bottomAttachmentCell.setActor(null);
        this.bottomAttachmentContentContainer.setActor(null);

        this.initialButtonWrapper.visuallyDisable();

        this.buttonState = StateType.INITIAL;
        this.refreshSizeForCurrentState();
    }

    /**
     * Any state other than INITIAL, including HIDDEN, puts buttonWrapper in the cell.
     */
    public void updateButtonCell() {
        if (this.buttonState == StateType.INITIAL) {
            this.buttonCell.setActor(this.initialButtonWrapper);
        } else {
            this.buttonCell.setActor(this.buttonWrapper);
        }
    }

    /**
     * The icon is looked up at
     * resourcesDownloads/asm-preview/unzipped/<assetId>/ui-asm-event-icon.png in local storage. If
     * the file exists, the previous downloaded texture is disposed, the file is loaded and the
     * button joins the list. If not, the button leaves the list and a download is requested. In
     * both cases the timer counts down to startTimestamp.
     */
    public void setUpcomingState(String assetId, long startTimestamp) {

        this.buttonWrapper.visuallyDisable();

        FileHandle iconHandle = Gdx.files.local("resourcesDownloads/").child("asm-preview").child("unzipped").child(assetId).child("ui-asm-event-icon.png");
        if (iconHandle.exists()) {
            if (this.downloadedRegion != null) {
                this.downloadedRegion.getTexture().dispose();
            }
            this.downloadedRegion = new TextureRegion(new Texture(iconHandle));
            this.buttonWrapper.setIcon(new TextureRegionDrawable(this.downloadedRegion));
            this.getList().addButton(this, true);
        } else {
            this.getList().removeButton(this);
            API.get(ASMRushUIController.class).requestIconDownload(assetId);
        }

        this.bottomAttachmentCell.setActor(this.bottomAttachment);
        this.bottomAttachmentCell.spaceTop(BOTTOM_ATTACHMENT_SPACE);
        this.bottomAttachmentContentContainer.setActor(this.timerWidget);
        this.timerWidget.setUntilTimestampMode(startTimestamp);

        this.buttonState = StateType.UPCOMING;
        this.refreshSizeForCurrentState();
    }

    /**
     * Stores the given region as the downloaded region and adds the button back to the list, with
     * animation, after it was removed while the icon was missing.
     */
    public void setDownloadedIcon(TextureRegion textureRegion) {
        this.downloadedRegion = textureRegion;
        this.buttonWrapper.setIcon(new TextureRegionDrawable(textureRegion));
        this.getList().addButton(this, true);
    }

    public void show(boolean animate) {
        this.refreshSizeForCurrentState();
        this.getList().addButton(this, animate);
    }

    /**
     * The button is removed from the list before the state becomes HIDDEN. The bottom attachment
     * is left as it was, so the computed height can still include it.
     */
    public void hide() {
        this.getList().removeButton(this);
        this.buttonState = StateType.HIDDEN;
        this.refreshSizeForCurrentState();
    }


    @Override
    public DynamicTableList getList() {
        return this.list;
    }

    @Override
    public void setList(DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight() {
        return this.weight;
    }

    @Override
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isActive() {
        return this.buttonState == StateType.ACTIVE;
    }

    /**
     * The width is always 194 px. When the attachment cell holds an actor, the height is its top
     * spacing plus the attachment's preferred height plus 194. For example, spacing 10 and a 40 px
     * attachment give 244. The setters set spacing and actor before calling this, so the result
     * matches the new layout.
     */
    private void refreshSizeForCurrentState() {
        this.setSize(
                DEFAULT_WIDTH,
                this.bottomAttachmentCell.getActor() != null?
                        this.bottomAttachmentCell.getSpaceTop() + this.bottomAttachment.getPrefHeight() + MAIN_BUTTON_HEIGHT :
                        MAIN_BUTTON_HEIGHT
        );
    }

    /**
     * Disposes the downloaded texture when the reload event arrives. The region reference itself
     * is kept.
     */
    @EventHandler
    public void onReload(DisposeNowBecauseWeReloadingEvent disposeNowBecauseWeReloadingEvent) {
        if (this.downloadedRegion != null) {
            this.downloadedRegion.getTexture().dispose();
        }
    }

    private enum StateType {
        INITIAL,
        REWARD,
        UPCOMING,
        ACTIVE,
        HIDDEN,
        DISABLED
    }
}
