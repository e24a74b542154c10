/*
 * Builds and drives a dialog for a rush event: a Spine header animation with an end-time countdown
 * laid over it, a description panel, two horizontally scrolling reward strips and an enter button.
 * setASMController loads the header atlas and skeleton from the controller's preview directory,
 * sets the translated title and description, arms the timer from the calendar's end timestamp and
 * fills both reward strips. It relies on the widgets created in constructContent. The timer
 * callback and the enter button both use the stored controller, so it must be set first. The
 * texture atlas is the dialog's own native resource. It is replaced on each load and disposed on
 * reload events.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.DisposeNowBecauseWeReloadingEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.UnifiedRewardsData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.notification.providers.awesome.ASMEnterButtonNotificationProvider;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.RushEventEnterStateCallbacks;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.LoadingDialog;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class ASMMainDialog extends ADialog implements EventListener {
    /**
     * Empty placeholder cell sized 440 by 440 until updateFromResources puts the SpineActor in it
     * and changes its width to the skeleton's width.
     */
    private Cell<?> spineActorCell;
    /**
     * Owned by this dialog: disposed before each reload in updateFromResources and in onDispose.
     */
    private TextureAtlas atlas;
    /**
     * Built from the atlas, so it stays usable only while that atlas is alive.
     */
    private SkeletonData headerSkeleton;
    private EventRewardBlock progressionSegment;
    private EventRewardBlock leaderboardSegment;
    private ILabel descriptionLabel;
    private TextOffsetButton enterButton;

    /**
     * Assigned only by setASMController, and null before then.
     */
    private ASMRushController controllerRef;
    private TimerWidget timerWidget;
    /**
     * Overlay that fills the spine segment, so the timer sits on top of the animation instead of
     * taking its own layout row.
     */
    private Table timerWrapper;

    public ASMMainDialog() {
        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#7f7264")));
        // Registration routes DisposeNowBecauseWeReloadingEvent to onDispose through its
        // @EventHandler annotation.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onDispose(DisposeNowBecauseWeReloadingEvent event) {
        if (atlas != null) atlas.dispose();
    }

    @Override
    protected void constructContent(Table content) {
        // The segments and the button must exist before they are added below.
        // constructSpineSegment also creates timerWidget and timerWrapper, which updateView needs
        // later.
        final Table spineSegment = constructSpineSegment();

        this.progressionSegment = new EventRewardBlock();
        this.progressionSegment.setTitle(I18NKeys.EVENT_REWARDS.getKey());

        this.leaderboardSegment = new EventRewardBlock();
        this.leaderboardSegment.setTitle(I18NKeys.LEADERBOARD_REWARDS.getKey());

        final Table infoSegment = constructInfoSegment();

        initEnterButton();

        // The rows run from top to bottom: a header that grows, an info panel at least 205 high,
        // two reward strips fixed at 1200 wide, and a 580 by 258 button.
        content.padBottom(60f);
        content.add(spineSegment).grow();
        content.row();
        content.add(infoSegment).minHeight(205f).padLeft(40f).padRight(40f).growX().spaceTop(20f);
        content.row();
        content.add(progressionSegment).padLeft(15f).padRight(15f).width(1200f).spaceTop(33f);
        content.row();
        content.add(leaderboardSegment).padLeft(15f).padRight(15f).width(1200f).spaceTop(20f);
        content.row();
        content.add(enterButton).width(580f).height(258f).spaceTop(46f);

    }

    @Override
    public void show() {
        super.show();

        // Tells the enter-button notification provider that the dialog has been opened.
        ASMEnterButtonNotificationProvider.markDialogOpened();

        // Resets the button label to ENTER each time the dialog is shown.
        updateButtonState();

        // The reward blocks are kept across hide and show, so each strip is scrolled back here to
        // start at its first reward.
        progressionSegment.getScrollPane().setScrollX(0f);
        leaderboardSegment.getScrollPane().setScrollX(0f);
    }

    private Table constructSpineSegment() {
        // The callback reruns updateView, which reads the end timestamp again for the current
        // event id. It dereferences controllerRef, so setASMController must already have run.
        timerWidget = TimerWidget.MAKE_HORIZONTAL_WITH_ICON(GameFont.BOLD_28, ()->{

            updateView(controllerRef);

        },  Color.valueOf("#49403d"),Color.valueOf("#49403d"));

        timerWidget.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());
        timerWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
        timerWidget.padLeft(30f).padRight(30f);
        timerWidget.setActive(true);
        timerWidget.setSignificantUnits(3);
        timerWidget.setShowDays(false);

        timerWrapper = new Table();
        // With fill-parent set and the wrapper added through addActor, it covers the whole spine
        // table without being part of its cell grid.
        timerWrapper.setFillParent(true);

        timerWrapper.add(timerWidget).expand().top().padTop(20f);


        final Table table = new Table();
        // Left empty on purpose; updateFromResources sets the actor once the skeleton is loaded.
        spineActorCell = table.add();
        spineActorCell.size(440f,440f);

        table.addActor(timerWrapper);

        return table;
    }

    private Table constructInfoSegment() {
        descriptionLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#534e49"));
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        final Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
        table.add(descriptionLabel).grow().pad(20f, 30f, 20f, 30f);
        return table;
    }

    private void initEnterButton() {
        enterButton = new TextOffsetButton(OffsetButton.Style.GREEN_HUGE, GameFont.BOLD_40, I18NKeys.ENTER.getKey());
        enterButton.setTextColorAsBackground();
        enterButton.setOnClick(()->{
            Navigation.NavigationState navigationState = API.get(Navigation.class).getState();
            Navigation.NavigationState inProgressNavigatingTo = API.get(Navigation.class).getInProgressNavigatingTo();
            // only enter when not already in or heading to the ASM event
            if (Navigation.NavigationState.ASM != navigationState && Navigation.NavigationState.ASM != inProgressNavigatingTo) {
                // This also runs while the game is moving toward some other state, as long as that
                // state is not ASM.
                enterEvent();
            }
        });
    }

    private void enterEvent() {
        LoadingDialog loadingDialog = DialogManager.get(LoadingDialog.class);
        // The global rush system reports progress through these callbacks. onEnterRequested opens
        // the loading dialog at 0, status updates move it, and onEnterGranted sets it to full.
        API.get(GlobalRushSystem.class).enterEvent(controllerRef, new RushEventEnterStateCallbacks() {
            @Override
            public void onEnterRequested(ARushController controller) {
                loadingDialog.setMessage("joining");
                loadingDialog.setUpdate(0f);
                DialogManager.show(LoadingDialog.class);
            }

            @Override
            public void onRushLoadingStatesUpdated(CharSequence message, float updatePercent) {
                super.onRushLoadingStatesUpdated(message, updatePercent);
                // The update goes through postRunnable, so the loading dialog is changed on the
                // render thread at the start of a later frame, whatever thread reports the
                // progress.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Adding an empty string turns the CharSequence into a String; a null
                        // message would show as "null".
                        loadingDialog.setMessage(message + "");
                        loadingDialog.setUpdate(updatePercent);
                    }
                });
            }

            @Override
            public void onEnterGranted() {
                loadingDialog.setUpdate(1f);
            }
        });
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        super.constructTitleSegment(titleSegment);
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#635370")));
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    /**
     * Does not look at the controller; on every call it sets the ENTER label.
     */
    public void updateButtonState() {
        setExitedView();
    }

    @Override
    protected void initCloseButton() {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        // Closing only hides the dialog; the controller, the atlas and the filled strips stay as
        // they are.
        closeButton.setOnClick(this::hide);
    }

    private void setEnteredView() {
        enterButton.setText(I18NKeys.EXIT.getKey());
    }

    private void setExitedView() {
        enterButton.setText(I18NKeys.ENTER.getKey());
    }

    private void updateFromResources() {
        Localization localization = API.get(Localization.class);

        setTitle(localization.getTranslatedKey("@EVENT_TITLE"));
        descriptionLabel.setText(localization.getTranslatedKey("@EVENT_DESCRIPTION"));

        final SpineActor spineActor = new SpineActor();
        // The preview directory is chosen by the resource provider for the controller's model.
        // Both header files below are read from it by name.
        final FileHandle previewDir = controllerRef.getResourceProvider().getPreviewDir(controllerRef.getModel());

        // The previous atlas is disposed before it is replaced, so repeated setASMController calls
        // do not keep old textures alive. The old SpineActor leaves the cell a few lines below.
        if (atlas != null) {
            atlas.dispose();
        }
        atlas = new TextureAtlas(previewDir.child("ui-asm-start-dialog-header.atlas"));
        // SkeletonBinary uses the atlas to resolve attachments, so the atlas must load first.
        headerSkeleton = new SkeletonBinary(atlas).readSkeletonData(previewDir.child("ui-asm-start-dialog-header.skel"));

        spineActor.setFromData(new Skeleton(headerSkeleton));
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.addAnimation("idle", true);

        float headerSkeletonWidth = spineActor.getSkeletonData().getWidth();
        float headerSkeletonHeight = spineActor.getSkeletonData().getHeight();
        spineActor.setSpineScale(1f, headerSkeletonWidth * 0.5f, 0f);
        spineActorCell.setActor(spineActor);
        // Overrides only the width of the earlier 440 by 440 size, so the height stays 440.
        spineActorCell.width(headerSkeletonWidth);

        // setActor added the SpineActor to the table after the wrapper. A z-index of 100 is
        // clamped to the last child index, which moves the timer overlay back on top so it is
        // drawn over the animation.
        timerWrapper.setZIndex(100);
    }

    /**
     * A titled panel with a horizontally scrolling row of reward widgets, filled through
     * setRewards.
     */
    public static class EventRewardBlock extends Table {
        private CustomScrollPane scrollPane;
        private ILabel titleLabel;

        public CustomScrollPane getScrollPane() {
            return scrollPane;
        }

        private WidgetsContainer<ARewardWidget> rewardsContainer;

        /**
         * Maps each payload name to its widget so that duplicates merge; it is rebuilt on each
         * setRewards call.
         */
        private final ObjectMap<String, ARewardWidget<?>> rewardWidgets = new ObjectMap<String, ARewardWidget<?>>();

        public EventRewardBlock() {
            Table titleSegment = constructTitleSegment();
            Table contentSegment = constructContentSegment();

            add(titleSegment).growX().height(116f);
            row();
            add(contentSegment).growX();
        }

        private Table constructTitleSegment() {
            titleLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor());
            Table table = new Table();
            table.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#635370")));
            table.add(titleLabel).padBottom(5f);
            return table;
        }

        private Table constructContentSegment() {
            rewardsContainer = WidgetsContainer.makeHorizontal();
            // Each reward takes a 224 by 224 cell with 15 between cells. The right padding is 8
            // instead of 15.
            rewardsContainer.pad(15f).padRight(8).defaults().space(15f).size(224f);
            scrollPane = WidgetLibrary.SCROLL_PANE_HORIZONTAL(rewardsContainer);

            Table table = new Table();
            table.setBackground(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#cbc8c5")));
            table.add(scrollPane).grow().pad(10f);
            return table;
        }

        public void setTitle(String title) {
            titleLabel.setText(title);
        }

        public void setRewards(Array<ARewardPayload> rewards) {
            // The container and the map are both emptied, so each call rebuilds the strip from
            // nothing.
            rewardsContainer.freeChildren();

            rewardWidgets.clear();

            // rewards with the same payload name are merged into one widget
            for (ARewardPayload reward : rewards) {
                String payloadName = reward.getPayloadName();
                if (rewardWidgets.containsKey(payloadName)) {
                    ARewardWidget w = rewardWidgets.get(payloadName);
                    // For example, two rewards named X with counts 5 and 3 give one widget with
                    // count 8, placed where the first X appeared.
                    w.setCount(w.getCount() + reward.getCount());
                } else {
                    ARewardWidget<?> widget = ARewardWidget.obtain(reward, false);
                    rewardsContainer.add(widget);
                    rewardWidgets.put(payloadName, widget);
                }
            }
        }
    }

    public void setASMController(ASMRushController controller) {
        this.controllerRef = controller;
        // updateFromResources must run before updateView and the reward filling, because it loads
        // the header. The order of the later calls only affects what they display.
        updateFromResources();
        updateView(controllerRef);

        UnifiedRewardsData rewardsData = controller.getResourceProvider().getRewards();
        Array<OrderedMap<Integer, RewardPayload>> progressionRewards = rewardsData.getProgressionRewards();
        Array<RewardPayload> leaderboardRewards = rewardsData.getLeaderboardRewards();

        Array<ARewardPayload> progressionRewardTextures = new Array<ARewardPayload>();
        Array<ARewardPayload> leaderboardRewardTextures = new Array<ARewardPayload>();

        // Flattens the progression tiers in map order, and each payload adds its whole reward
        // list.
        for (OrderedMap<Integer, RewardPayload> map : progressionRewards) {
            for (RewardPayload reward : map.values()) {
                progressionRewardTextures.addAll(reward.getRewards());
            }
        }

        // For example, tiers [a1, a2] and [b1] flatten to a1, a2, b1 and reverse to b1, a2, a1.
        // Merging happens after this, so a merged widget sits where its name first appears in the
        // reversed order.
        progressionRewardTextures.reverse();

        // Only the first leaderboard payload is shown. libGDX Array.first throws
        // IllegalStateException when the array is empty.
        leaderboardRewardTextures.addAll(leaderboardRewards.first().getRewards());

        progressionSegment.setRewards(progressionRewardTextures);
        leaderboardSegment.setRewards(leaderboardRewardTextures);
    }

    private void updateView(ASMRushController rushRef) {
        // Re-enables the button on every refresh, including each timer callback.
        enterButton.enable();

        timerWidget.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());

        CalendarManager calendarManager = API.get(CalendarManager.class);
        String eventId = rushRef.getModel().getEventId();

        // The countdown targets the calendar's end timestamp for the model's event id. The label
        // is reset first so that each refresh shows the ENDS_IN text.
        timerWidget.setUntilTimestampMode(calendarManager.getEndTimestamp(eventId));
    }

    private void enterOrExitLTE() {
    }
}
