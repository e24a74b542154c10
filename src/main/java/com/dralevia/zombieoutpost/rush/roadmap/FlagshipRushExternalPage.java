/*
 * Shows a flagship rush as a roadmap page built around a Spine skeleton. The skeleton's bones are
 * parsed by name into labels, timers, progress bars, buttons and tappable event icons, next to
 * reward rows, a featured item and the player's equipped character. The page creates a presenter,
 * re-initialises it on every container reload, and forwards frame ticks, show/hide and engine
 * events to it. The presenter resolves each bone's category, entry and group indices to a
 * scheduler id through the controller and keeps id-keyed maps, so clicks and highlights reach the
 * right widget. refreshSpineState reads maps filled while bones are attached, so it only works
 * after init; it plays the current group's transition, rebuilds the combined skin and then
 * refreshes every bone widget. Layout strategies keyed by event subtype decorate the military
 * rewards row.
 */
package com.dralevia.zombieoutpost.rush.roadmap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.IRunningLabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXResourceProvider;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXSpine;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.scheduler.CalendarEntry;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerCharacterChangedEvent;
import com.dralevia.zombieoutpost.events.rush.QuestRushTrackingValueChangeEvent;
import com.dralevia.zombieoutpost.events.rush.RushControllerCreatedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.rush.ARushController;
import com.dralevia.zombieoutpost.rush.GlobalRushSystem;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushController;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinGroupPreviewDialog;
import com.dralevia.zombieoutpost.ui.uix.MVPUIXPage;
import com.dralevia.zombieoutpost.ui.uix.components.UIXContainer;
import com.dralevia.zombieoutpost.ui.uix.components.UIXIOButton;
import com.dralevia.zombieoutpost.ui.uix.components.UIXRewardsRow;
import com.dralevia.zombieoutpost.ui.widgets.CellContainer;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
import com.dralevia.zombieoutpost.ui.widgets.reward.RewardClaimedStateContainer;
import com.dralevia.zombieoutpost.ui.widgets.rush.ProgressBarLabelWrapper;
import com.dralevia.zombieoutpost.ui.widgets.rush.ProgressBarWithCheckmark;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlagshipRushExternalPage extends MVPUIXPage<FlagshipRushModel, FlagshipRushExternalPage.FlagshipRushPagePresenter> implements EventListener {
    private static final boolean logsEnabled = false;
    private static final Logger log = LoggerFactory.getLogger(FlagshipRushExternalPage.class);
    /**
     * Controller of the flagship rush shown by this page; set once in the constructor and passed
     * to the presenter on every container reload.
     */
    private final FlagshipRushController controller;

    /**
     * <p>
     *     Adds special unique visuals flair to the military rewards container.
     * </p>
     */
    private static final ObjectMap<FlagshipRushController.EventSubtype, MilitaryRewardsContainerStrategy> rewardsSegmentStrategy = new ObjectMap<>();

    static {
        // Only the DEFAULT and BASIC subtypes are registered here; initMilitaryRewardsContainer
        // looks up the model's subtype in this map.
        rewardsSegmentStrategy.put(FlagshipRushController.EventSubtype.DEFAULT, new DefaultSubtypeStrategy());
        rewardsSegmentStrategy.put(FlagshipRushController.EventSubtype.BASIC, new BasicSubtypeStrategy());
    }

    public FlagshipRushController getController() {
        return controller;
    }

    /**
     * Builds the page from the controller's page UIX handle. Registration with the event module
     * comes after initialize(), so events raised while the page is being constructed are not
     * delivered to it.
     */
    public FlagshipRushExternalPage(FlagshipRushController controller, UIXResourceProvider resourceProvider) {
        super(controller.getResourceProvider().getPageUIXHandle(), resourceProvider);
        this.controller = controller;

        setTopPanelEnabled(false);
        setBottomPanelEnabled(false);

        initialize();

        // Added after initialize() and sent to the back of the page's children, so it renders
        // beneath everything the container loaded.
        ZombieHeadMovingBackground headsBackground = new ZombieHeadMovingBackground();
        addActor(headsBackground);
        headsBackground.toBack();

        API.get(EventModule.class).registerEventListener(this);
    }


    @Override
    protected FlagshipRushPagePresenter createPresenter() {
        return new FlagshipRushPagePresenter();
    }

    /**
     * The base reload runs first so that the presenter's init sees the freshly loaded container.
     * Every reload therefore rebinds all views, re-parses the spine bones and registers the show
     * callbacks again.
     */
    @Override
    protected void reloadContainer() {
        super.reloadContainer();
        presenter.init(this.controller, this.container);
    }

    /**
     * When a rush controller is created for one of this flagship's event ids, the whole spine
     * refresh reruns so the roadmap follows the controller's current group. It is ignored while
     * the page is hidden, because show() performs the same refresh when the page opens.
     */
    @EventHandler
    public void onEventFinished(RushControllerCreatedEvent event) {
        if (!isShown()) return;
        String id = event.getEventId();

        if (controller.containsEventId(id)) {
            presenter.refreshSpineState();
        }
    }

    /**
     * Receives the same event type as onEventFinished and applies the same id check and refresh.
     */
    @EventHandler
    public void onEventStarted(RushControllerCreatedEvent event) {
        if (!isShown()) return;
        String id = event.getEventId();

        if (controller.containsEventId(id)) {
            presenter.refreshSpineState();
        }
    }

    /**
     * Only the token-count labels depend on mission currency, so only they are redrawn. Skipped
     * while hidden; show() redraws them through refreshSpineState.
     */
    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        if (!isShown()) return;

        if (presenter != null) {
            presenter.updateCurrencyLabels();
        }
    }

    /**
     * Unlike the other handlers this one has no isShown() check, so bar values keep tracking quest
     * progress while the page is hidden.
     */
    @EventHandler
    public void onRushStateUpdatedEvent(QuestRushTrackingValueChangeEvent event) {
        String id = event.getController().getId();
        if (controller.containsEventId(id)) {
            presenter.updateProgressBars();
        }
    }

    /**
     * Redraws the equipped character with the flagship's custom skins; the null check covers
     * events that arrive before a presenter exists.
     */
    @EventHandler
    public void onCharacterEquipped(PlayerCharacterChangedEvent event) {
        if (presenter == null) return;

        presenter.updateCharacter();
    }

    /**
     * Forwards each frame's delta so the presenter can throttle its end-of-event timer label to
     * roughly once per second.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        presenter.act(delta);
    }

    /**
     * Spine state is refreshed before presenter.show(), so the roadmap shows the current group
     * when the notification update and music cues run. FlagshipEnteredEvent fires only when the
     * saved last-entered id differs from this controller's id. Only one id is stored: opening
     * flagship A twice fires once, opening B fires again, and opening A after that fires once
     * more.
     */
    @Override
    public void show() {
        super.show();

        presenter.refreshSpineState();
        presenter.show();

        SaveData saveData = API.get(SaveData.class);

        String flagshipKey = controller.getId();
        String lastEnteredFlagshipId = saveData.getLastEnteredFlagshipId();

        if (lastEnteredFlagshipId == null || !lastEnteredFlagshipId.equals(flagshipKey)) {
            FlagshipEnteredEvent.fire();
            saveData.setLastEnteredFlagshipId(flagshipKey);
        }
    }

    /**
     * Hides the page first, then lets the presenter post the leaving music cue.
     */
    @Override
    public void hide() {
        super.hide();
        presenter.hide();
    }

    /**
     * Hands the work to postRunnable, so it runs on the render thread before a later frame rather
     * than inside the caller. Exceptions from the lookup or the highlight layout are logged with
     * the scheduler id and not rethrown.
     */
    public void highlight(String schedulerId) {
        Gdx.app.postRunnable(() -> {
            try {
                presenter.highlight(schedulerId);
            } catch (Exception e) {
                log.error("Failed to highlight component for scheduler id: {}", schedulerId, e);
            }
        });
    }

    /**
     * Binds the flagship data to the loaded views. Bone widgets are created once per init in
     * initAttachments, which fills the parse maps keyed by bone name. The refresh methods then
     * resolve the parsed indices to scheduler ids and rebuild the id-keyed maps used by clicks and
     * highlights.
     */
    public static class FlagshipRushPagePresenter extends MVPUIXPage.PagePresenter<UIXTable, FlagshipRushStateModel> {
        private static final Logger log = LoggerFactory.getLogger(FlagshipRushPagePresenter.class);

        /**
         * Seconds accumulated towards the next slowAct. Starting at 1 makes the first act with a
         * positive delta update the timer label at once.
         */
        private float secondCounter = 1;
        private FlagshipRushController controller;
        private CharacterEquippedWidget characterEquippedWidget;
        /**
         * Current State for each icon skin key. updateSkins rebuilds it from the current group and
         * spine animation events overwrite single entries; both then feed updateCombinedSkin.
         */
        private final ObjectMap<String, State> skinsStates = new ObjectMap<>();
        /**
         * Timer containers keyed by bone name, created in addTimerAttachment and reused on every
         * updateTimers.
         */
        private final ObjectMap<String, CellContainer<TimerWidget>> timerWidgetBoneContainerMap = new ObjectMap<>();
        /**
         * Timers in the upcoming state keyed by scheduler id, rebuilt on every updateTimers and
         * read by highlightUpcoming.
         */
        private final ObjectMap<String, TimerWidget> schedulerIdUpcomingTimerWidgetMap = new ObjectMap<>();
        /**
         * Button containers keyed by bone name; the source that updateButtonMappings walks.
         */
        private final ObjectMap<String, CellContainer<JuicyTextButton>> buttonBoneContainerMap = new ObjectMap<>();
        /**
         * Reverse lookup read inside each button's click handler, so a click opens whatever
         * scheduler id the latest refresh assigned to that button.
         */
        private final ObjectMap<JuicyTextButton, String> buttonSchedulerIdMap = new ObjectMap<>();
        /**
         * Scheduler id to button, read by highlightButton.
         */
        private final ObjectMap<String, JuicyTextButton> schedulerIdButtonMap = new ObjectMap<>();
        /**
         * Parsed name data for each attachment kind. Only bones whose names parsed get an entry,
         * so a malformed bone is skipped by every refresh.
         */
        private final ObjectMap<String, TimerBoneParsedData> timerBoneDataMap = new ObjectMap<>();
        private final ObjectMap<String, ButtonBoneParsedData> buttonBoneDataMap = new ObjectMap<>();
        private final ObjectMap<String, EventIconBoneParsedData> iconBoneDataMap = new ObjectMap<>();
        private final ObjectMap<String, ProgressBoneParsedData> progressBoneDataMap = new ObjectMap<>();
        private final ObjectMap<String, ProgressBarLabelWrapper> progressBarBoneMap = new ObjectMap<>();
        /**
         * Tappable icon tables keyed by scheduler id; cleared and refilled by
         * updatePressableBones.
         */
        private final ObjectMap<String, PressableTable> schedulerIdPressableBoneMap = new ObjectMap<>();
        /**
         * FINISHED labels by scheduler id, filled only for 'text' bones whose name contains
         * 'finished'; read by highlightFinishedLabel.
         */
        private final ObjectMap<String, CellContainer<ILabel>> schedulerIdFinishedLabelMap = new ObjectMap<>();
        /**
         * Labels on 'amount' bones; every one of them shows the same spinner token count.
         */
        private final Array<ILabel> currencyLabels = new Array<>();

        public ObjectMap<JuicyTextButton, String> getButtonSchedulerIdMap() {
            return buttonSchedulerIdMap;
        }

        public ObjectMap<String, JuicyTextButton> getSchedulerIdButtonMap() {
            return schedulerIdButtonMap;
        }

        /**
         * The controller is stored first because most init steps read it. initRoadmapSpine must
         * run before any refresh, since it fills the parse maps that refreshSpineState iterates.
         * The show callbacks reset the container's 'show' actions when showing starts and replay
         * them on completion, then pop the reward widgets in.
         */
        public void init(FlagshipRushController controller, UIXContainer container) {
            this.controller = controller;

            initCloseButton();

            initMilitaryRewardsContainer();

            initHighlightedRewardsContainer();

            initRoadmapSpine();

            initSpecialItemSpineBones();

            initNextChanceLabel();

            initCharacterEquippedWidget();

            getPage().setOnShowStart(() -> container.resetActionsToInitialState("show"));
            getPage().setOnShowComplete(() -> {
                container.applyAllActionsWithName("show");

                 // Military reward widgets pop in 0.1 s apart, each posting the same sound cue
                 // from its boink callback; the third widget, for example, starts at 0.2 s.
                 UIXRewardsRow militaryRewardsContainer = findView("military-rewards-container", UIXRewardsRow.class);
                if (militaryRewardsContainer != null) {
                    Array<Table> widgets = militaryRewardsContainer.getTableWidgetsContainer().getWidgets();
                    for (int i = 0; i < widgets.size; i++) {
                        Table widget = widgets.get(i);
                        float v = i * 0.1f;
                        MiscUtils.boinkActor(widget, 0.6f, v, 0.2f, false, () -> {
                            AudioManager.controller().postGlobalEvent(1081563622L);
                        });
                    }
                }

                UIXRewardsRow highlightedRewardsContainer = findView("highlighted-rewards-container", UIXRewardsRow.class);
                if (highlightedRewardsContainer != null) {
                    Array<Table> widgets = highlightedRewardsContainer.getTableWidgetsContainer().getWidgets();
                    for (int i = 0; i < widgets.size; i++) {
                        Table widget = widgets.get(i);
                        // The highlighted row is offset by 0.5 s, so its first widget pops at 0.5
                        // s and its third at 0.7 s, after the military row has started.
                        float v = i * 0.1f + 0.5f;
                        MiscUtils.boinkActor(widget, 0.6f, v, 0.2f, false, () -> {
                            AudioManager.controller().postGlobalEvent(1081563622L);
                        });
                    }
                }
            });
        }

        /**
         * Rebuilds every view that depends on the controller in one pass. The skin transition for
         * the current group comes first, then the scheduler-id maps for buttons, upcoming timers
         * and pressable icons that highlight() relies on, then bar values and token counts.
         */
        private void refreshSpineState() {
            transition(controller.getCurrentEventGroupIndex());

            updateButtons();

            updateTimers();

            updateProgressBars();

            updatePressableBones();

            updateCurrencyLabels();
        }

        /**
         * Replaces whatever the 'character' table held with a CharacterEquippedWidget scaled
         * 1.65x, whose skins are set by updateCharacter before it is added. Without that view the
         * widget stays null, and later character events are ignored.
         */
        private void initCharacterEquippedWidget() {
            UIXTable charactersBackground = findView("character", UIXTable.class);
            if (charactersBackground == null) return;

            characterEquippedWidget = new CharacterEquippedWidget();
            characterEquippedWidget.setSpineScale(1.65f);

            updateCharacter();

            charactersBackground.clearChildren();
            charactersBackground.add(characterEquippedWidget);
        }

        /**
         * Without a 'close-button' view this presenter gives the page no close control.
         */
        private void initCloseButton() {
            UIXIOButton closeButton = findView("close-button", UIXIOButton.class);
            if (closeButton == null) return;

            closeButton.setOnClick(PageManager::close);
        }

        /**
         * Fills the military rewards row with the possible skin drops, then the lootable skins,
         * then the special rewards. The DEFAULT strategy relies on this order: it treats an index
         * in the possible-drop list as a child index in the row. The power label shows the
         * controller's rounded boost text with '%' appended, so "12" becomes "12%".
         */
        private void initMilitaryRewardsContainer() {
            if (controller == null) return;
            UIXRewardsRow militaryRewardsContainer = findView("military-rewards-container", UIXRewardsRow.class);
            if (militaryRewardsContainer != null) {
                WidgetsContainer<Table> widgetsContainer = militaryRewardsContainer.getTableWidgetsContainer();
                // These defaults apply to every cell that initFromPayload adds next.
                widgetsContainer.defaults().bottom().left();

                FlagshipRushResourceProvider flagshipResource = controller.getResourceProvider();
                FlagshipRushData data = flagshipResource.getData();

                Array<MilitaryGearItemSkinPayload> militaryGearItemSkinPayloads = data.getPossibleSkinDrops();

                Array<MilitaryGearItemSkinPayload> lootableSkins = data.getLootableSkins();
                Array<ARewardPayload> specialRewards = data.getSpecialRewardsPayload().getRewards();

                RewardPayload allRewards = new RewardPayload();
                allRewards.getRewards().addAll(militaryGearItemSkinPayloads);
                allRewards.getRewards().addAll(lootableSkins);
                allRewards.getRewards().addAll(specialRewards);

                militaryRewardsContainer.initFromPayload(allRewards);

                // The subtype comes from the resource provider's model, and the strategy is
                // applied only after the row holds every widget it decorates or resizes.
                FlagshipRushController.EventSubtype subType = flagshipResource.getModel().getSubType();
                MilitaryRewardsContainerStrategy strategy = rewardsSegmentStrategy.get(subType);
                strategy.apply(militaryRewardsContainer, widgetsContainer, data);
            }

            UIXLabel powerLabel = findView("power-label", UIXLabel.class);
            if (powerLabel != null) {
                String totalPowerBoostRoundPercentText = controller.getTotalPowerBoostRoundPercentText();
                powerLabel.format("#40E440", MiscUtils.append(totalPowerBoostRoundPercentText, "%"));
            }
        }

        /**
         * Fills the highlighted row with 175-unit cells spaced 15 apart, then adjusts it in two
         * steps. Click handlers are wrapped while only payload widgets are present, and the
         * skin-group tile is prepended afterwards, so it is not inspected by the click wrapper.
         */
        private void initHighlightedRewardsContainer() {
            if (controller == null) return;
            FlagshipRushResourceProvider resourceProvider = controller.getResourceProvider();
            FlagshipRushData data = resourceProvider.getData();
            RewardPayload highlightedRewardsPayload = data.getHighlightedRewards();

            UIXRewardsRow highlightedRewardsContainer = findView("highlighted-rewards-container", UIXRewardsRow.class);
            if (highlightedRewardsContainer == null) return;

            highlightedRewardsContainer.getTableWidgetsContainer().defaults().size(175).space(15);

            highlightedRewardsContainer.initFromPayload(highlightedRewardsPayload);

            injectCustomNavigatorRunnableForAvatarFrameTitleCurrencyPayloadsForHighlightedRewards();

            injectMilitaryGearSkinSetGroupIntoHighlightedRewards();
        }

        /**
         * Puts a skin-group tile in front of the existing highlighted rewards. The children are
         * copied into a snapshot, the table is cleared, and everything is re-added after the new
         * tile, which rebuilds the cells in the new order with the row defaults. Skipped when the
         * flagship has neither possible nor lootable skin drops.
         */
        private void injectMilitaryGearSkinSetGroupIntoHighlightedRewards() {
            UIXRewardsRow highlightedRewardsContainer = findView("highlighted-rewards-container", UIXRewardsRow.class);
            if (highlightedRewardsContainer == null) return;

            FlagshipRushData data = controller.getResourceProvider().getData();
            Array<MilitaryGearItemSkinPayload> possibleSkinDrops = data.getPossibleSkinDrops();
            Array<MilitaryGearItemSkinPayload> lootableSkins = data.getLootableSkins();
            if (possibleSkinDrops.isEmpty() && lootableSkins.isEmpty()) {
                return;
            }

            MilitaryGearSkinGroupRewardLikeWidget widget = new MilitaryGearSkinGroupRewardLikeWidget();
            widget.setData(data.getCurrentIterationMilitaryGearSkinGroupData());

            WidgetsContainer<Table> thatContainer = highlightedRewardsContainer.getTableWidgetsContainer();
            SnapshotArray<Actor> actors = new SnapshotArray<>(thatContainer.getChildren());
            thatContainer.clearChildren();
            thatContainer.add(widget);

            for (Actor actor : actors) {
                thatContainer.add(actor);
            }
        }

        /**
         * For avatar, frame, title and currency rewards whose payload name is registered with
         * ItemOriginInfoDialogAttachmentManager, navigation is chained after the widget's existing
         * click. The old handler runs first, then the registered navigator tries to navigate.
         * Other widget types, and unregistered or data-less payloads, keep their click unchanged.
         */
        private void injectCustomNavigatorRunnableForAvatarFrameTitleCurrencyPayloadsForHighlightedRewards() {
            UIXRewardsRow highlightedRewardsContainer = findView("highlighted-rewards-container", UIXRewardsRow.class);
            if (highlightedRewardsContainer == null) return;
            WidgetsContainer<Table> widgetsContainer = highlightedRewardsContainer.getTableWidgetsContainer();
            Array<Table> widgets = widgetsContainer.getWidgets();

            for (Table widget : widgets) {
                if (!(widget instanceof RewardClaimedStateContainer)) {
                    continue;
                }
                RewardClaimedStateContainer claimedWidget = (RewardClaimedStateContainer) widget;
                ARewardWidget rewardWidget = claimedWidget.getRewardWidget();

                if (!(rewardWidget instanceof ARewardWidget.AvatarRewardWidget || rewardWidget instanceof ARewardWidget.FramePayloadWidget || rewardWidget instanceof ARewardWidget.TitlePayloadWidget || rewardWidget instanceof ARewardWidget.CurrencyPayloadWidget)) {
                    continue;
                }

                ItemOriginInfoDialogAttachmentManager attachmentManager = API.get(ItemOriginInfoDialogAttachmentManager.class);
                String dataId = rewardWidget.getPayload().getPayloadName();

                if (!attachmentManager.isRegistered(dataId)) continue;

                ItemOriginInfoDialogAttachmentManager.Data extraData = attachmentManager.getExternalData(dataId);
                if (extraData == null) continue;

                Runnable oldOnClickRunnable = rewardWidget.getOnClick();

                rewardWidget.setOnClick(() -> {
                    oldOnClickRunnable.run();
                    extraData.getNavigator().tryNavigate();
                });
            }
        }

        /**
         * Listens for Spine animation events whose names follow the icon bone naming scheme. Each
         * such event switches one icon skin's state at the moment the animation fires it, without
         * a full refresh. After adding the listener, widgets are attached to the skeleton's bones.
         */
        private void initRoadmapSpine() {
            if (controller == null) return;

            UIXSpine roadmapSpine = findView("roadmap-spine", UIXSpine.class);
            if (roadmapSpine == null) return;

            roadmapSpine.getState().addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void event(AnimationState.TrackEntry entry, Event event) {
                    super.event(entry, event);

                    String eventName = event.getData().getName();
                    EventIconBoneParsedData parsedData;

                    // Events whose names do not match the naming scheme are logged and ignored.
                    try {
                        parsedData = new EventIconBoneParsedData(eventName);
                    } catch (Exception e) {
                        log.error("Failed parsing animation event name as a roadmap event: {}", eventName, e);
                        return;
                    }

                    String skinKey = parsedData.getSkinKey();
                    State state = parsedData.getState();

                    State currentState = skinsStates.get(skinKey);

                    if (state.equals(currentState)) {
                        // animation event triggered a duplicate state
                        return;
                    }

                    // A change to one entry still recombines every part, because the skeleton
                    // holds a single combined skin.
                    skinsStates.put(skinKey, state);
                    updateCombinedSkin(roadmapSpine.getSkeleton(), roadmapSpine.getSkeleton().getData(), skinsStates);
                }
            });

            initAttachments(roadmapSpine);
        }

        /**
         * Attaches the featured item's views to bones of 'item-spine', using element templates
         * from the page XML. Each step returns early when something is missing, so quantity and
         * stats are attached only when the name element exists and a featured reward is set.
         */
        private void initSpecialItemSpineBones() {
            UIXSpine uixSpine = findView("item-spine", UIXSpine.class);
            if (uixSpine == null) return;

            UIXContainer container = getPage().getContainer();
            if (container == null) return;

            UIXElement itemNameElement = container.createElement(container.getXML("item-name"));
            if (itemNameElement == null) return;

            uixSpine.attachActorToBone("item-name", itemNameElement.view());

            FlagshipRushData data = controller.getResourceProvider().getData();
            ARewardPayload featuredReward = data.getFeaturedReward();

            XmlReader.Element featuredRewardXML = container.getXML("main-reward");

            if (featuredReward == null) return;

            if (featuredRewardXML != null) {
                // The template's size attribute sets both sides of the reward widget; a missing or
                // non-numeric attribute throws here.
                float size = Float.parseFloat(featuredRewardXML.getAttribute("size"));
                ARewardWidget featuredRewardWidget = ARewardWidget.obtain(featuredReward);
                featuredRewardWidget.setSize(size, size);
                uixSpine.attachActorToBone("item-icon", featuredRewardWidget);
            } else {
                // Without a 'main-reward' template no widget is drawn on the bone; the bone itself
                // becomes tappable and runs the reward click runnable from UIUtils.
                uixSpine.makeBonePressable("item-icon", UIUtils.getOnRewardClickRunnable(uixSpine, featuredReward, false));
            }

            UIXElement itemQuantityElement = container.createElement(container.getXML("item-quantity"));
            if (itemQuantityElement == null) return;
            uixSpine.attachActorToBone("item-quantity", itemQuantityElement.view());
            UIXElement itemStatsElement = container.createElement(container.getXML("item-stats"));
            if (itemStatsElement == null) return;
            uixSpine.attachActorToBone("item-stats", itemStatsElement.view());
        }

        /**
         * Clears bone attachments, pressable bones and the parse maps before re-scanning, so
         * repeated init calls neither stack widgets nor keep stale entries. Bones are classified
         * by name prefix in a fixed order: a bone starting with 'timer' is never treated as an
         * icon, even if a later token names a category.
         */
        private void initAttachments(SpineActor spineActor) {
            spineActor.clearBoneAttachments();
            spineActor.clearPressableBones();

            buttonBoneContainerMap.clear();
            timerWidgetBoneContainerMap.clear();
            currencyLabels.clear();
            schedulerIdFinishedLabelMap.clear();
            progressBoneDataMap.clear();
            progressBarBoneMap.clear();
            timerBoneDataMap.clear();
            buttonBoneDataMap.clear();
            iconBoneDataMap.clear();

            SkeletonData data = spineActor.getSkeletonData();
            Array<BoneData> boneDataArray = data.getBones();

            for (BoneData boneData : boneDataArray) {
                String boneName = boneData.getName();

                if (boneName.startsWith("text")) {
                    addLabelAttachment(boneData, spineActor);
                } else if (boneName.startsWith("amount")) {
                    addCurrencyLabelAttachment(boneData, spineActor);
                } else if (boneName.startsWith("progress")) {
                    addProgressBarAttachment(boneData, spineActor);
                } else if (boneName.startsWith("timer")) {
                    addTimerAttachment(boneData, spineActor);
                } else if (boneName.startsWith("button")) {
                    addButtonAttachment(boneData, spineActor);
                } else if(isIconBone(boneName)) {
                    parseIconBone(boneData);
                }
            }
        }

        /**
         * A bone is an icon bone when its name starts with any category id; only names that
         * matched none of the widget prefixes reach this check.
         */
        private boolean isIconBone(String boneName) {
            FlagshipRushController.Category[] categoryValues = FlagshipRushController.Category.VALUES;
            for (FlagshipRushController.Category c : categoryValues) {
                if (boneName.startsWith(c.getId())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Every parsed icon bone is made pressable again, but only icons parsed in the CURRENT
         * state get a click handler, and only if they belong to the current group or to group -1
         * (a '0' group token). Currency icons show a token toast; others open the rush dialog for
         * their scheduler id.
         */
        private void updatePressableBones() {
            schedulerIdPressableBoneMap.clear();

            UIXSpine spine = findView("roadmap-spine", UIXSpine.class);
            if (spine == null) return;

            spine.clearPressableBones();

            int currentEventGroupIndex = controller.getCurrentEventGroupIndex();

            for (ObjectMap.Entry<String, EventIconBoneParsedData> entry : iconBoneDataMap) {
                String boneName = entry.key;
                EventIconBoneParsedData parsedData = entry.value;

                FlagshipRushController.Category category = parsedData.category;
                int groupIndex = parsedData.getGroupIndex();
                int categoryIndex = parsedData.getCategoryEntryIndex();
                // Null when the controller has no scheduler for this group, category and entry;
                // the table is still created, but it is not indexed for that id.
                String schedulerId = controller.findSchedulerId(groupIndex, category, categoryIndex);

                PressableTable table = spine.makeBonePressable(boneName);
                if (schedulerId != null) {
                    schedulerIdPressableBoneMap.put(schedulerId, table);
                }

                // FINISHED and UPCOMING icons get no click handler here.
                if (parsedData.state != State.CURRENT) {
                    continue;
                }

                // Example with current group index 1: an icon with group token 2 (index 1) gets a
                // handler, one with token 3 does not, and one with token 0 (index -1) always does.
                if (currentEventGroupIndex != groupIndex && groupIndex != -1) {
                    continue;
                }

                if (category == FlagshipRushController.Category.CURRENCY) {
                    table.setOnClick(() -> {
                        showCurrencyToast(table);
                    });
                    continue;
                }

                table.setOnClick(() -> tryToOpenEventDialog(schedulerId));
            }
        }

        /**
         * Parse failures are logged without the exception, and the bone is left out of
         * iconBoneDataMap, so it gets no skin state and no click.
         */
        private void parseIconBone(BoneData boneData) {
            String boneName = boneData.getName();
            EventIconBoneParsedData parsedData;
            try {
                parsedData = new EventIconBoneParsedData(boneName);
            } catch (Exception e) {
                log.error("Failed parsing bone name as an event icon bone: {}", boneName);
                return;
            }

            iconBoneDataMap.put(boneName, parsedData);
        }

        /**
         * A null id means the icon resolved to no scheduler entry, and the tap is ignored.
         */
        private void tryToOpenEventDialog(String schedulerId) {
            if (schedulerId == null) {
                return;
            }

            openEventDialogBySchedulerId(schedulerId);
        }

        /**
         * Places a centred white stroked label in a CellContainer on each 'text' bone whose name
         * parses; bones with unparsable names get no label at all. Labels on bones whose name
         * contains 'finished' are given the FINISHED key as text and indexed by scheduler id, so
         * highlight() can point at them.
         */
        private void addLabelAttachment(BoneData boneData, SpineActor spineActor) {
            String boneName = boneData.getName();
            LabelBoneAttachmentParsedData parsedData;
            try {
                parsedData = new LabelBoneAttachmentParsedData(boneName);
            } catch (Exception e) {
                log.error("Failed parsing bone name as a label bone: {}", boneName);
                return;
            }

            ILabel label = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            label.setAlignment(Align.center);
            CellContainer<ILabel> cellContainer = new CellContainer<>();
            cellContainer.setActor(label);
            spineActor.attachActorToBone(boneName, cellContainer);

            if (boneName.contains("finished")) {
                label.setText(I18NKeys.FINISHED.getKey());
                if (parsedData.getCategory() != null) {
                    String schedulerId = controller.findSchedulerId(parsedData.getGroupIndex(), parsedData.getCategory(), parsedData.getCategoryEntryIndex());
                    if (schedulerId != null) {
                        schedulerIdFinishedLabelMap.put(schedulerId, cellContainer);
                    }
                }
            }

        }

        private void addProgressBarAttachment(BoneData boneData, SpineActor spineActor) {
            String boneName = boneData.getName();
            ProgressBoneParsedData parsedData;
            try {
                parsedData = new ProgressBoneParsedData(boneName);
            } catch (Exception e) {
                log.error("Failed parsing bone name as a progress bone: {}", boneName);
                return;
            }

            // A 200x100 green bar whose numeric label is hidden; its values and visibility are set
            // later by updateProgressBars.
            ProgressBarWithCheckmark progressBar = ProgressBarWithCheckmark.MAKE_GREEN();
            ProgressBarLabelWrapper progressBarLabelWrapper = new ProgressBarLabelWrapper(progressBar, GameFont.STROKED_18);
            progressBarLabelWrapper.setSize(200, 100);
            progressBarLabelWrapper.showProgressLabel(false);
            spineActor.attachActorToBone(boneName, progressBarLabelWrapper);

            progressBoneDataMap.put(boneName, parsedData);
            progressBarBoneMap.put(boneName, progressBarLabelWrapper);
        }

        /**
         * 'amount' bones need no name parsing. Each gets a label that takes no touch events, and
         * every such label displays the same spinner token count.
         */
        private void addCurrencyLabelAttachment(BoneData boneData, SpineActor spineActor) {
            String boneName = boneData.getName();
            ILabel label = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            label.setAlignment(Align.center);
            spineActor.attachActorToBone(boneName, label);
            label.setTouchable(Touchable.disabled);
            currencyLabels.add(label);
        }

        /**
         * Timer widgets hide themselves at zero. The caption depends only on whether the bone name
         * contains 'upcoming': those count towards a start and the rest towards an end, matching
         * the timestamp updateTimers chooses.
         */
        private void addTimerAttachment(BoneData boneData, SpineActor spineActor) {
            String boneName = boneData.getName();
            TimerBoneParsedData parsedData;
            try {
                parsedData = new TimerBoneParsedData(boneName);
            } catch (Exception e) {
                log.error("Failed parsing bone name as a timer bone: {}", boneName);
                return;
            }

            TimerWidget timerWidget = TimerWidget.MAKE_HORIZONTAL(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor());
            timerWidget.setHideOnZero(true);
            CellContainer<TimerWidget> cellContainer = new CellContainer<>();
            cellContainer.setActor(timerWidget);

            if (boneName.contains("upcoming")) {
                timerWidget.setTimeLeftLabel(I18NKeys.STARTS_IN.getKey());
            } else {
                timerWidget.setTimeLeftLabel(I18NKeys.ENDS_IN.getKey());
            }

            spineActor.attachActorToBone(boneName, cellContainer);

            timerBoneDataMap.put(boneName, parsedData);
            timerWidgetBoneContainerMap.put(boneName, cellContainer);
        }

        /**
         * Style, font and container size come from '-big-' or '-small-' in the bone name, with a
         * medium default otherwise. The label cell is limited to 87% of the container width with
         * ellipsis, e.g. 0.87 x 380 = 330.6 for big buttons. The click handler reads
         * buttonSchedulerIdMap at click time, so it follows the latest refresh and does nothing
         * until a mapping exists.
         */
        private void addButtonAttachment(BoneData boneData, SpineActor spineActor) {
            String boneName = boneData.getName();
            ButtonBoneParsedData parsedData;
            try {
                parsedData = new ButtonBoneParsedData(boneName);
            } catch (Exception e) {
                log.error("Failed parsing bone name as a button bone: {}", boneName);
                return;
            }

            GameFont textFont;
            OffsetButton.Style style;
            int containerWidth;
            int containerHeight;
            if (boneName.contains("-big-")) {
                textFont = GameFont.STROKED_20;
                style = OffsetButton.Style.YELLOW_50_28;
                containerWidth = 380;
                containerHeight = 160 ;
            } else if (boneName.contains("-small-")) {
                textFont = GameFont.STROKED_20;
                style = OffsetButton.Style.YELLOW_40_20;
                containerWidth = 230;
                containerHeight = 92;
            } else {
                textFont = GameFont.STROKED_18;
                style = OffsetButton.Style.YELLOW_35_20;
                containerWidth = 290;
                containerHeight = 120;
            }

            JuicyTextButton juicyTextButton = new JuicyTextButton(style, textFont);
            juicyTextButton.getLabel().setEllipsis(true);
            juicyTextButton.getLabel().setAlignment(Align.center);
            juicyTextButton.getLabelCell().width(0.87f * containerWidth);
            juicyTextButton.getLabelCell().pad(2);
            juicyTextButton.setOnClick(() -> {
                String schedulerId = buttonSchedulerIdMap.get(juicyTextButton);
                if (schedulerId == null) return;

                openEventDialogBySchedulerId(schedulerId);
            });

            CellContainer<JuicyTextButton> cellContainer = new CellContainer<>();
            cellContainer.setSize(containerWidth, containerHeight);
            cellContainer.setActor(juicyTextButton);

            buttonBoneContainerMap.put(boneName, cellContainer);

            spineActor.attachActorToBone(boneName, cellContainer);
            buttonBoneDataMap.put(boneName, parsedData);
        }

        /**
         * Writes the spinner's token count as 'x' followed by the number (7 tokens give "x7") into
         * every amount label; nothing changes when no spinner controller is found.
         */
        private void updateCurrencyLabels() {
            LuckySpinnerRushController spinnerRushController = findSpinnerController();
            if (spinnerRushController == null) return;

            int spinTokenCount = spinnerRushController.getSpinTokenCount();
            for (ILabel currencyLabel : currencyLabels) {
                currencyLabel.setText(MiscUtils.append("x", spinTokenCount));
            }
        }

        /**
         * The upcoming-timer map is cleared and refilled on each pass. For each timer bone with a
         * scheduler id and an unfinished calendar entry, upcoming bones count down to the entry's
         * start and the others to its end. Bones without an id or entry keep their previous mode.
         */
        private void updateTimers() {
            CalendarManager calendarManager = API.get(CalendarManager.class);
            schedulerIdUpcomingTimerWidgetMap.clear();

            for (ObjectMap.Entry<String, TimerBoneParsedData> entry : timerBoneDataMap) {
                String boneName = entry.key;
                TimerBoneParsedData parsedData = entry.value;

                int groupIndex = parsedData.getGroupIndex();
                FlagshipRushController.Category category = parsedData.getCategory();
                int categoryEntryIndex = parsedData.getCategoryEntryIndex();
                String schedulerId = controller.findSchedulerId(groupIndex, category, categoryEntryIndex);
                if (schedulerId == null) continue;
                TimerWidget timerWidget = timerWidgetBoneContainerMap.get(boneName).getActor();

                CalendarEntry calendarEntry = calendarManager.findClosestNotFinishedEvent(schedulerId);
                if (calendarEntry == null) {
                    continue;
                }

                if (boneName.contains(State.UPCOMING.getId())) {
                    timerWidget.setUntilTimestampMode(calendarEntry.getStartTimestamp());
                    schedulerIdUpcomingTimerWidgetMap.put(schedulerId, timerWidget);
                } else {
                    timerWidget.setUntilTimestampMode(calendarEntry.getEndTimestamp());
                }
            }
        }

        /**
         * updateButtonMappings clears and refills both id maps; the loop then sets each mapped
         * button's text to its scheduler's title. Buttons without a scheduler id keep their old
         * text and are absent from both maps, so clicks on them do nothing.
         */
        private void updateButtons() {
            updateButtonMappings();

            for (ObjectMap.Entry<String, ButtonBoneParsedData> entry : buttonBoneDataMap) {
                String boneName = entry.key;
                ButtonBoneParsedData parsedData = entry.value;

                FlagshipRushController.Category category = parsedData.getCategory();
                int groupIndex = parsedData.getGroupIndex();
                int categoryEntryIndex = parsedData.getCategoryEntryIndex();
                String schedulerId = controller.findSchedulerId(groupIndex, category, categoryEntryIndex);
                if (schedulerId == null) continue;

                CellContainer<JuicyTextButton> cellContainer = buttonBoneContainerMap.get(boneName);
                JuicyTextButton actor = cellContainer.getActor();

                CharSequence text = CalendarManager.getTitleFromSchedulerId(schedulerId);
                actor.setText(text);

                buttonSchedulerIdMap.put(actor, schedulerId);
                schedulerIdButtonMap.put(schedulerId, actor);
            }
        }

        /**
         * A bar is shown only for quest rushes with a positive required progress, with max and
         * current values taken from the quest. Bars with no controller for their id, with a
         * controller that is not a QuestRushController, or with a requirement of zero or less are
         * made fully transparent but stay attached.
         */
        private void updateProgressBars() {
            for (ObjectMap.Entry<String, ProgressBoneParsedData> entry : progressBoneDataMap) {
                String boneName = entry.key;

                ProgressBoneParsedData parsedData = entry.value;
                ProgressBarLabelWrapper widget = progressBarBoneMap.get(boneName);

                if (widget == null) continue;

                int groupIndex = parsedData.getGroupIndex();
                FlagshipRushController.Category category = parsedData.getCategory();
                int categoryEntryIndex = parsedData.getCategoryEntryIndex();
                String schedulerId = controller.findSchedulerId(groupIndex, category, categoryEntryIndex);

                ARushController rushController = GlobalRushSystem.getControllerFromSchedulerId(schedulerId);
                if (rushController == null) {
                    widget.getColor().a = 0f;
                    continue;
                }

                boolean quest = rushController instanceof QuestRushController;

                if (quest) {
                    QuestRushController questRushController = (QuestRushController) rushController;
                    int currentQuestRequiredProgress = questRushController.getCurrentQuestRequiredProgress();
                    int currentQuestProgress = questRushController.getCurrentQuestProgress();

                    widget.setMaxProgress(currentQuestRequiredProgress);
                    widget.setCurrentProgress(currentQuestProgress);

                    if (currentQuestRequiredProgress <= 0) {
                        widget.getColor().a = 0f;
                    } else {
                        widget.getColor().a = 1f;
                    }
                }

                if (!quest) {
                    widget.getColor().a = 0f;
                }

            }
        }

        /**
         * Rebuilds both button/id maps from buttonBoneContainerMap. A bone whose scheduler id is
         * null stays unmapped, and if two bones resolve to the same id, schedulerIdButtonMap keeps
         * whichever was iterated last.
         */
        private void updateButtonMappings() {
            buttonSchedulerIdMap.clear();
            schedulerIdButtonMap.clear();

            for (ObjectMap.Entry<String, CellContainer<JuicyTextButton>> entry : buttonBoneContainerMap) {
                String boneName = entry.key;

                ButtonBoneParsedData parsedData = buttonBoneDataMap.get(boneName);
                if (parsedData == null) continue;
                int groupIndex = parsedData.getGroupIndex();
                int categoryEntryIndex = parsedData.getCategoryEntryIndex();
                FlagshipRushController.Category category = parsedData.getCategory();
                String schedulerId = controller.findSchedulerId(groupIndex, category, categoryEntryIndex);
                if (schedulerId == null) continue;

                CellContainer<JuicyTextButton> cellContainer = entry.value;
                JuicyTextButton actor = cellContainer.getActor();

                buttonSchedulerIdMap.put(actor, schedulerId);
                schedulerIdButtonMap.put(schedulerId, actor);
            }
        }

        /**
         * Formats the 'next-chance' label's template with the number of months taken from the
         * flagship data.
         */
        private void initNextChanceLabel() {
            if (controller == null) return;

            UIXLabel nextChanceLabel = get("next-chance", UIXLabel.class);
            if (nextChanceLabel == null) return;

            FlagshipRushResourceProvider resourceProvider = controller.getResourceProvider();
            FlagshipRushData data = resourceProvider.getData();

            int nextChanceInMonths = data.getNextChanceInMonths();
            nextChanceLabel.format(nextChanceInMonths);
        }

        /**
         * Accumulates frame time and calls slowAct once the total passes one second, keeping only
         * the fraction: 1.25 becomes 0.25. A long frame that pushes the total to 3.5 still
         * triggers a single call and leaves 0.5.
         */
        public void act(float delta) {
            secondCounter += delta;
            if (secondCounter > 1) {
                secondCounter -= (int) secondCounter;
                slowAct();
            }
        }

        private void slowAct() {
                updateEventEndTimer();
        }

        /**
         * Redisplays the time left until the event ends as formatted seconds. If formatting into
         * the label's template throws, the same text is set on the label directly.
         */
        private void updateEventEndTimer() {
            if (controller == null) return;
            UIXLabel timerLabel = get("timer-label", UIXLabel.class);
            if (timerLabel == null) return;

            try {
                timerLabel.format(MiscUtils.formatSeconds(controller.getTimeInSecondsLeftTillEventEnd()));
            } catch (Exception e) {
                timerLabel.setText(MiscUtils.formatSeconds(controller.getTimeInSecondsLeftTillEventEnd()));
            }
        }

        /**
         * Builds a new skin named 'combined' by joining each key to its state id; key '<id>-2'
         * with UPCOMING, for example, looks up skin '<id>-2-upcoming', and missing skins are
         * skipped. Slots are reset to the setup pose so the new skin's attachments show. The
         * animation state is then applied at once, so the pose matches the current frame before
         * the next update.
         */
        private void updateCombinedSkin(Skeleton skeleton, SkeletonData skeletonData, ObjectMap<String, State> combinedNameParts) {
            Skin combinedSkin = new Skin("combined");

            for (ObjectMap.Entry<String, State> entry : combinedNameParts.entries()) {
                String name = entry.key;
                State state = entry.value;

                String suffix = state.id;

                CharSequence stringBuilder = MiscUtils.append(name, "-", suffix);
                String skinName = stringBuilder.toString();

                Skin skin = skeletonData.findSkin(skinName);
                if (skin == null) continue;

                combinedSkin.addSkin(skin);
            }

            skeleton.setSkin(combinedSkin);
            skeleton.setSlotsToSetupPose();

            UIXSpine spine = findView("roadmap-spine", UIXSpine.class);
            AnimationState state = spine.getState();
            state.apply(skeleton);
        }

        /**
         * Looks up the animation named 'transition-' plus the 1-based group, so index 2 plays
         * 'transition-3'. If that animation is missing nothing happens, not even the skin update.
         * Otherwise skins are recomputed, tracks cleared and slots reset, then the transition
         * plays on track 1 with 'idle' looping on track 2.
         */
        private void transition(int groupIndex) {
            UIXSpine spine = findView("roadmap-spine", UIXSpine.class);
            Animation transitionAnim = spine.findAnimation(MiscUtils.append("transition-" , (groupIndex + 1)).toString());
            if (transitionAnim != null) {
                updateSkins(groupIndex);
                Animation idleAnim = spine.findAnimation("idle");
                spine.getState().clearTracks();
                spine.getSkeleton().setSlotsToSetupPose();
                spine.playAnimation(1, transitionAnim);
                spine.playAnimation(2, idleAnim, true);
            }
        }

        /**
         * Recomputes every icon's state by comparing its group with the current group, then
         * rebuilds the combined skin; any states set earlier by animation events are discarded.
         */
        private void updateSkins(int currentGroupIndex) {
            UIXSpine spine = findView("roadmap-spine", UIXSpine.class);
            Skeleton skeleton = spine.getSkeleton();
            SkeletonData skeletonData = skeleton.getData();

            skinsStates.clear();

            for (ObjectMap.Entry<String, EventIconBoneParsedData> entry : iconBoneDataMap) {
                EventIconBoneParsedData parsedData = entry.value;

                int groupIndex = parsedData.getGroupIndex();
                State state = determineState(groupIndex, currentGroupIndex);

                skinsStates.put(parsedData.getSkinKey(), state);
            }

            updateCombinedSkin(skeleton, skeletonData, skinsStates);
        }

        /**
         * Passes the character widget the lootable skins followed by the possible drops, together
         * with the character id stored in the mission save data.
         */
        private void updateCharacter() {
            if (characterEquippedWidget == null) return;

            FlagshipRushData data = controller.getResourceProvider().getData();

            Array<MilitaryGearSkinData> customSkins = new Array<>();
            Array<MilitaryGearItemSkinPayload> lootableSkins = data.getLootableSkins();
            for (MilitaryGearItemSkinPayload lootableSkin : lootableSkins) {
                customSkins.add(lootableSkin.getSkinData());
            }
            Array<MilitaryGearItemSkinPayload> possibleSkinDrops = data.getPossibleSkinDrops();
            for (MilitaryGearItemSkinPayload possibleSkinDrop : possibleSkinDrops) {
                customSkins.add(possibleSkinDrop.getSkinData());
            }

            SaveData saveData = API.get(SaveData.class);
            String character = saveData.get().getMissionsData().getMissionGlobalPlayerData().getCharacter();

            characterEquippedWidget.updateWithCustomSkins(character, customSkins);
        }

        /**
         * Opens the dialog of the rush controller registered for the scheduler id; if none is
         * registered, no dialog opens.
         */
        private void openEventDialogBySchedulerId(String schedulerId) {
            ARushController rushController = GlobalRushSystem.getControllerFromSchedulerId(schedulerId);

            if (rushController != null) {
                rushController.openDialog();
            }
        }

        /**
         * Updates the controller's notifications and posts the opening music cues; both need the
         * controller set by init, so nothing happens before init.
         */
        public void show() {
            if (controller == null) return;

            controller.getNotificationHelper().update();

            reevaluateMusicOnShow();
        }

        public void hide() {
            if (controller == null) return;

            reevaluateMusicOnHide();
        }

        /**
         * Posts a numeric global audio event, then a trigger built from the model's view id with
         * hyphens replaced by underscores: view id 'a-b' yields 'roadmap_event_opened_a_b'.
         */
        public void reevaluateMusicOnShow() {
            String id = controller.getModel().getViewId();
            AudioManager.controller().postGlobalEvent(3257123854L);
            String trigger = MiscUtils.append("roadmap_event_opened_", id.replace("-", "_")).toString();
            AudioManager.controller().postGlobalEvent(trigger);
        }

        public void reevaluateMusicOnHide() {
            AudioManager.controller().postGlobalEvent(3047950105L);
        }

        /**
         * Parse result of a 'timer' bone name. Every field is copied from ParsedCategoryBoneData,
         * so a malformed name throws from this constructor and the caller skips the bone.
         */
        private static class TimerBoneParsedData {
            private final String boneName;
            private final FlagshipRushController.Category category;
            private final int categoryEntryIndex;
            private final int groupIndex;
            private final State state;

            public FlagshipRushController.Category getCategory() {
                return category;
            }

            public String getBoneName() {
                return boneName;
            }

            public int getCategoryEntryIndex() {
                return categoryEntryIndex;
            }

            public State getState() {
                return state;
            }

            public int getGroupIndex() {
                return groupIndex;
            }

            public TimerBoneParsedData(String boneName) {
                this.boneName = boneName;
                ParsedCategoryBoneData parsedCategoryBoneData = new ParsedCategoryBoneData(boneName);
                this.category = parsedCategoryBoneData.getCategory();
                this.categoryEntryIndex = parsedCategoryBoneData.getCategoryEntryIndex();
                this.groupIndex = parsedCategoryBoneData.getGroupIndex();
                this.state = parsedCategoryBoneData.getState();
            }
        }

        /**
         * The timer data without the state, used for 'button' bones.
         */
        private static class ButtonBoneParsedData {
            private final String boneName;
            private final FlagshipRushController.Category category;
            private final int categoryEntryIndex;
            private final int groupIndex;

            public FlagshipRushController.Category getCategory() {
                return category;
            }

            public String getBoneName() {
                return boneName;
            }

            public int getCategoryEntryIndex() {
                return categoryEntryIndex;
            }

            public int getGroupIndex() {
                return groupIndex;
            }

            public ButtonBoneParsedData(String boneName) {
                this.boneName = boneName;
                ParsedCategoryBoneData parsedCategoryBoneData = new ParsedCategoryBoneData(boneName);
                this.category = parsedCategoryBoneData.getCategory();
                this.categoryEntryIndex = parsedCategoryBoneData.getCategoryEntryIndex();
                this.groupIndex = parsedCategoryBoneData.getGroupIndex();
            }
        }

        /**
         * The same fields as the button data, used for 'progress' bones.
         */
        private static class ProgressBoneParsedData {
            private final String boneName;
            private final FlagshipRushController.Category category;
            private final int categoryEntryIndex;
            private final int groupIndex;

            public FlagshipRushController.Category getCategory() {
                return category;
            }

            public String getBoneName() {
                return boneName;
            }

            public int getCategoryEntryIndex() {
                return categoryEntryIndex;
            }

            public int getGroupIndex() {
                return groupIndex;
            }

            public ProgressBoneParsedData(String boneName) {
                this.boneName = boneName;
                ParsedCategoryBoneData parsedCategoryBoneData = new ParsedCategoryBoneData(boneName);
                this.category = parsedCategoryBoneData.getCategory();
                this.categoryEntryIndex = parsedCategoryBoneData.getCategoryEntryIndex();
                this.groupIndex = parsedCategoryBoneData.getGroupIndex();
            }
        }

        /**
         * The timer data's fields for 'text' bones; the caller only uses the category and indices
         * to find a scheduler id.
         */
        private static class LabelBoneAttachmentParsedData {
            private final String boneName;
            private final FlagshipRushController.Category category;
            private final int categoryEntryIndex;
            private final int groupIndex;
            private final State state;

            public FlagshipRushController.Category getCategory() {
                return category;
            }

            public String getBoneName() {
                return boneName;
            }

            public int getCategoryEntryIndex() {
                return categoryEntryIndex;
            }

            public State getState() {
                return state;
            }

            public int getGroupIndex() {
                return groupIndex;
            }

            public LabelBoneAttachmentParsedData(String boneName) {
                this.boneName = boneName;
                ParsedCategoryBoneData parsedCategoryBoneData = new ParsedCategoryBoneData(boneName);
                this.category = parsedCategoryBoneData.getCategory();
                this.categoryEntryIndex = parsedCategoryBoneData.getCategoryEntryIndex();
                this.groupIndex = parsedCategoryBoneData.getGroupIndex();
                this.state = parsedCategoryBoneData.getState();
            }
        }

        /**
         * Parses the dash-separated naming scheme shared by every attachment kind: a category
         * token, then an optional entry number, then a 1-based group number, then an optional
         * state word at the end.
         */
        private static class ParsedCategoryBoneData {
            private final FlagshipRushController.Category category;

            private final State state;
            /**
             * True when the name carried an explicit entry number; getSkinKey then includes that
             * number.
             */
            private final boolean hasCategoryEntryToken;
            private final int categoryEntryIndex;
            private final int groupIndex;

            public FlagshipRushController.Category getCategory() {
                return category;
            }

            public int getCategoryEntryIndex() {
                return categoryEntryIndex;
            }

            public boolean isHasCategoryEntryToken() {
                return hasCategoryEntryToken;
            }

            public int getGroupIndex() {
                return groupIndex;
            }

            public State getState() {
                return state;
            }

            /**
             * Example: 'timer-C-2-3-upcoming', where C is a token Category.determineFrom
             * recognises, splits into five tokens. The category is at 1 and the last token parses
             * as UPCOMING, so the group token is at 3; the gap of 2 makes token 2 the entry,
             * giving entry index 1 and group index 2. In 'button-C-4' there is no state, so token
             * 2 is the group with a gap of 1: entry 0, group 3.
             */
            public ParsedCategoryBoneData(String boneName) {
                String[] tokens = boneName.split("-");

                int categoryIndex = -1;
                FlagshipRushController.Category category = null;
                // The first token that names a category wins; any later category tokens are
                // treated as ordinary tokens.
                for (int i = 0; i < tokens.length; i++) {
                    category = FlagshipRushController.Category.determineFrom(tokens[i]);
                    if (category != null) {
                        categoryIndex = i;
                        break;
                    }
                }

                if (categoryIndex < 0) {
                    throw new IllegalArgumentException("Invalid bone name: " + boneName);
                }

                this.category = category;

                // Only the last token can be a state; anything else in that position is treated as
                // the group number.
                State state = State.fromString(tokens[tokens.length - 1]);
                boolean parsedStateSuccessfully = state != null;
                this.state = state;

                int groupIndexTokenIndex = parsedStateSuccessfully ? tokens.length - 2 : tokens.length - 1;
                int tokensBetweenCategoryAndGroup = groupIndexTokenIndex - categoryIndex;
                if (tokensBetweenCategoryAndGroup == 1) {
                    this.hasCategoryEntryToken = false;
                    this.categoryEntryIndex = 0;
                    // Numbers in names are 1-based, and subtracting 1 turns them into indices, so
                    // a token '0' gives group -1, which determineState always treats as current. A
                    // non-numeric token throws NumberFormatException, and the caller skips the
                    // bone.
                    this.groupIndex = Integer.parseInt(tokens[groupIndexTokenIndex]) - 1;
                } else if (tokensBetweenCategoryAndGroup == 2) {
                    this.hasCategoryEntryToken = true;
                    int entryTokenIndex = groupIndexTokenIndex - 1;
                    this.categoryEntryIndex = Integer.parseInt(tokens[entryTokenIndex]) - 1;
                    this.groupIndex = Integer.parseInt(tokens[groupIndexTokenIndex]) - 1;
                } else {
                    throw new IllegalArgumentException("Invalid bone name: " + boneName);
                }
            }

            /**
             * Rebuilds the 1-based form used in skin names: entry index 1 and group index 2 give
             * '<category id>-2-3', or '<category id>-3' without an entry token. The state is left
             * out, so one key covers all three skin variants of an icon.
             */
            public String getSkinKey() {
                if (hasCategoryEntryToken) {
                    return category.getId() + "-" + (categoryEntryIndex + 1) + "-" + (groupIndex + 1);
                } else {
                    return category.getId() + "-" + (groupIndex + 1);
                }
            }
        }

        /**
         * Icon bone data plus its skin key. initRoadmapSpine parses animation event names with
         * this same class, so events and bones share one naming scheme.
         */
        private static class EventIconBoneParsedData {
            private final FlagshipRushController.Category category;
            private final int categoryEntryIndex;
            private final int groupIndex;
            private final State state;
            private final String skinKey;

            public FlagshipRushController.Category getCategory() {
                return category;
            }

            public int getCategoryEntryIndex() {
                return categoryEntryIndex;
            }

            public State getState() {
                return state;
            }

            public int getGroupIndex() {
                return groupIndex;
            }

            public String getSkinKey() {
                return skinKey;
            }

            public EventIconBoneParsedData(String boneName) {
                ParsedCategoryBoneData parsedCategoryBoneData = new ParsedCategoryBoneData(boneName);

                this.category = parsedCategoryBoneData.getCategory();
                this.categoryEntryIndex = parsedCategoryBoneData.getCategoryEntryIndex();
                this.groupIndex = parsedCategoryBoneData.getGroupIndex();
                this.state = parsedCategoryBoneData.getState();
                this.skinKey = parsedCategoryBoneData.getSkinKey();
            }
        }

        /**
         * Icon progress states; each id is the suffix used in bone names, animation event names
         * and skin names.
         */
        public enum State {
            FINISHED("finished"),
            CURRENT("current"),
            UPCOMING("upcoming");

            private final String id;

            /**
             * Exact, case-sensitive match against the ids. It returns null for any other text,
             * which is how the parser detects names without a state.
             */
            public static State fromString(String str) {
                for (State state : State.values()) {
                    if (state.id.equals(str)) {
                        return state;
                    }
                }
                return null;
            }

            State(String id) {
                this.id = id;
            }

            public String getId() {
                return id;
            }
        }

        /**
         * Example with current group 2: group 3 is UPCOMING, group 1 FINISHED, group 2 CURRENT.
         * Negative groups are checked first, so they count as current whatever the current group
         * is.
         */
        private State determineState(int groupIndex, int currentGroupIndex) {
            if (groupIndex < 0) {
                return State.CURRENT;
            }
            if (groupIndex > currentGroupIndex) {
                return State.UPCOMING;
            }
            if (groupIndex < currentGroupIndex) {
                return State.FINISHED;
            }
            return State.CURRENT;
        }

        /**
         * Shows a toast at the tapped icon naming the spinner currency. The currency title is
         * translated and formatted into the spinning message, shown with width 400, a bold font
         * and a fixed text colour.
         */
        private void showCurrencyToast(Actor actor) {
            ICurrency currency = findSpinnerCurrency();
            if (currency == null) return;

            String currencyName = currency.getTitle();
            Localization localization = API.get(Localization.class);
            CharSequence localizedCurrencyName = localization.getTranslatedKey(currencyName);
            CharSequence toastText = localization.format(I18NKeys.CURRENCY_NAME_FOR_SPINNING.getKey(), localizedCurrencyName);
            ToastSystem toastSystem = ToastSystem.getInstance();
            toastSystem.showToast(actor, toastText, 400, GameFont.BOLD_22, Color.valueOf("#4b403c"));
        }

        /**
         * Treats the first main event id as the spinner's scheduler id, and returns null when that
         * controller is missing or is not a LuckySpinnerRushController. Exceptions, including the
         * one libGDX Array.first() throws on an empty array, are logged and turned into null.
         */
        private LuckySpinnerRushController findSpinnerController() {
            try {
                FlagshipRushData data = controller.getResourceProvider().getData();
                String startTimeId = data.getMainEventIds().first();
                ARushController rushController = GlobalRushSystem.getControllerFromSchedulerId(startTimeId);

                if (!(rushController instanceof LuckySpinnerRushController)) return null;

                return (LuckySpinnerRushController) rushController;
            } catch (Exception e) {
                log.error("Failed to find spinner controller", e);
                return null;
            }
        }

        private ICurrency findSpinnerCurrency() {
            LuckySpinnerRushController luckySpinnerRushController = findSpinnerController();
            if (luckySpinnerRushController == null) return null;
            return luckySpinnerRushController.getSpinnerCurrency();
        }

        /**
         * The target is chosen from the id's state. A main event id counts as current; otherwise
         * the id's group is compared with the current group, and an id with no group (-1) is
         * ignored. Upcoming ids point at their start timer, finished ones at their FINISHED label
         * and current ones at their button, and each target needs an entry from the last refresh
         * or nothing is shown.
         */
        public void highlight(String schedulerId) {
            UIXSpine spine = findView("roadmap-spine", UIXSpine.class);
            if (spine == null) return;

            State state;

            Array<String> mainEventIds = controller.getResourceProvider().getData().getMainEventIds();
            boolean containsAsStartTime = mainEventIds.contains(schedulerId, false);
            if (containsAsStartTime) {
                state = State.CURRENT;
            } else {
                int groupIndex = controller.getGroupFromSchedulerId(schedulerId);
                if (groupIndex == -1) return;

                int currentEventGroupIndex = controller.getCurrentEventGroupIndex();

                state = determineState(groupIndex, currentEventGroupIndex);
            }

            switch (state) {
                case UPCOMING -> {
                    highlightUpcoming(schedulerId);
                }
                case FINISHED -> {
                    highlightFinishedLabel(schedulerId);
                }
                case CURRENT -> {
                    highlightButton(schedulerId);
                }
            }
        }

        /**
         * Adds a cancel listener to the label and sets the highlight to switch off 3f after it is
         * enabled or when the black layer is tapped. The listener is removed once the highlight
         * switches off, so repeated highlights do not pile up listeners. The arrow is aimed at the
         * label's table cell.
         */
        private void highlightFinishedLabel(String schedulerId) {
            if (!schedulerIdFinishedLabelMap.containsKey(schedulerId)) {
                return;
            }

            CellContainer<ILabel> cellContainer = schedulerIdFinishedLabelMap.get(schedulerId);
            ILabel label = cellContainer.getActor();
            ClickListener original = UIUtils.getHighlightCancelListener(label);

            label.addListener(original);

            HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
            uiHighlightSystem.setAfterEnableRunnable(uiHighlightSystem::disableHighlight, 3f);
            uiHighlightSystem.setOnBlackLayerClicked(uiHighlightSystem::disableHighlight);
            uiHighlightSystem.setAfterDisableRunnable(() -> label.removeListener(original));

            Cell<ILabel> cell = UIUtils.findCell(label);
            uiHighlightSystem.showArrow(cell, 90, 100);
        }

        /**
         * The same highlight sequence as highlightFinishedLabel, applied to the button mapped to
         * this scheduler id.
         */
        private void highlightButton(String schedulerId) {
            if (!schedulerIdButtonMap.containsKey(schedulerId)) {
                return;
            }

            JuicyTextButton button = schedulerIdButtonMap.get(schedulerId);
            ClickListener original = UIUtils.getHighlightCancelListener(button);

            button.addListener(original);

            HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
            uiHighlightSystem.setAfterEnableRunnable(uiHighlightSystem::disableHighlight, 3f);
            uiHighlightSystem.setOnBlackLayerClicked(uiHighlightSystem::disableHighlight);
            uiHighlightSystem.setAfterDisableRunnable(() -> button.removeListener(original));

            Cell<JuicyTextButton> cell = UIUtils.findCell(button);
            uiHighlightSystem.showArrow(cell, 90, 100);
        }

        /**
         * The same highlight sequence, applied to the upcoming timer that updateTimers recorded
         * for this scheduler id.
         */
        private void highlightUpcoming(String schedulerId) {
            if (!schedulerIdUpcomingTimerWidgetMap.containsKey(schedulerId)) {
                return;
            }

            TimerWidget timerWidget = schedulerIdUpcomingTimerWidgetMap.get(schedulerId);
            ClickListener original = UIUtils.getHighlightCancelListener(timerWidget);

            timerWidget.addListener(original);

            HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
            uiHighlightSystem.setAfterEnableRunnable(uiHighlightSystem::disableHighlight, 3f);
            uiHighlightSystem.setOnBlackLayerClicked(uiHighlightSystem::disableHighlight);
            uiHighlightSystem.setAfterDisableRunnable(() -> timerWidget.removeListener(original));

            Cell<TimerWidget> cell = UIUtils.findCell(timerWidget);
            uiHighlightSystem.showArrow(cell, 90, 100);
        }

        /**
         * A reward-row tile for a whole skin group: the group icon fitted inside padding of 6% of
         * the tile width, a rarity background, and a tap that opens the group preview dialog.
         */
        private static class MilitaryGearSkinGroupRewardLikeWidget extends PressableTable {
            private final Image skinGroupIcon = new Image();
            public MilitaryGearSkinGroupRewardLikeWidget() {
                this.skinGroupIcon.setScaling(Scaling.fit);
                add(skinGroupIcon).grow().pad(Value.percentWidth(0.06f));
            }

            public void setBackgroundFromRarity(PeacefulRarity rarity) {
                setBackgroundFromRarity(rarity.ordinal());
            }

            /**
             * Numeric rarity goes through DrawRarity.fromNumber. The PeacefulRarity overload
             * passes its ordinal, so the two enums' orders have to line up.
             */
            public void setBackgroundFromRarity(int rarity) {
                DrawRarity drawRarity = DrawRarity.fromNumber(rarity);
                setBackground(drawRarity.getStyle().getBackgroundDrawable());
            }

            /**
             * The rarity comes from the group's highest skin tier, resolved through SkinManager.
             */
            public void setData(MilitaryGearSkinGroupData milDataGroup) {
                MilitaryGearSkinTier highestTier = SkinManager.getMilitaryGearSkinGroupHighestSkinTier(milDataGroup);
                PeacefulRarity rarity = SkinManager.getMilitaryGearSkinRarityFromTier(highestTier);

                skinGroupIcon.setDrawable(milDataGroup.getIcon());

                setBackgroundFromRarity(rarity);

                setOnClick(() -> DialogManager.show(SkinGroupPreviewDialog.class).setData(milDataGroup));
            }
        }
    }

    /**
     * <p>
     *     Default subtype layout: wraps the special reward in a larger cell and
     *     adds a drop rate increase decoration behind the lootable skins.
     * </p>
     */
    private static class DefaultSubtypeStrategy implements  MilitaryRewardsContainerStrategy{

        /**
         * Extra height below the lootable-skin widgets that holds the caption. The decoration
         * extends downward by this amount, and the parent's bottom padding grows by the same
         * amount.
         */
        private static final float BOTTOM_OFFSET = 54;

        /**
         * Wraps the special possible drop first, then adds the drop-rate decoration.
         */
        @Override
        public void apply(UIXRewardsRow row, WidgetsContainer<Table> widgetsContainer, FlagshipRushData data) {
            wrapSpecialReward(widgetsContainer, data, row);

            addDropRateIncreaseDecoration(widgetsContainer, data, row);
        }

        /**
         * Places a rounded panel behind the lootable skins, in a row sized for three items and
         * shifted past the slots the skins do not fill. Example: 2 lootable skins, widget size
         * 150, space 20 give width 2*150 + 20 = 320, x = (3-2)*(150+20) = 170, height 150 + 54 and
         * y = -54.
         */
        private void addDropRateIncreaseDecoration(WidgetsContainer<Table> widgetsContainer, FlagshipRushData data, UIXRewardsRow row) {
            Array<MilitaryGearItemSkinPayload> payloads = data.getLootableSkins();
            if (payloads.size == 0) return;

            int width = row.getWidgetSize();
            int widgetSpace = row.getWidgetSpace();
            int totalItems = 3;
            int notOccupiedItems = totalItems - payloads.size;
            int decorationWidth = payloads.size * width + (payloads.size - 1) * widgetSpace;
            IRunningLabel title = Labels.makeRunning(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), I18NKeys.DROP_RATE_INCREASE.getKey());
            title.setAlignment(Align.center);
            Table decoration = new Table();
            decoration.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000050")));
            decoration.setSize(decorationWidth, width + BOTTOM_OFFSET);
            decoration.setX(notOccupiedItems * (width + widgetSpace));
            decoration.setY(-BOTTOM_OFFSET);

            decoration.add(title).width(decorationWidth - 40).padLeft(20f).padRight(20f).expand().bottom().padBottom(8).fillX();

            widgetsContainer.addActor(decoration);
            // Sent to the back after being added, so it draws beneath the reward widgets.
            decoration.toBack();

            // The panel hangs below the row, so the space it needs is reserved by padding the
            // parent when that parent is a Table.
            Group parent = row.getParent();
            if (parent instanceof Table) {
                Table parentTable = (Table) parent;
                parentTable.padBottom(parentTable.getPadBottom() + BOTTOM_OFFSET);
            }
        }

        /**
         * Finds the first special possible drop; this relies on possible drops being the row's
         * first children, so the index in that list is also the child index. The actor is moved
         * into a wrapper table at the normal widget size, and the cell grows to 250, leaving room
         * around it.
         */
        private void wrapSpecialReward(WidgetsContainer<Table> widgetsContainer, FlagshipRushData data, UIXRewardsRow row) {
            Array<MilitaryGearItemSkinPayload> possibleSkinDrops = data.getPossibleSkinDrops();
            int specialPayloadIndex = findSpecialPayloadIndex(possibleSkinDrops);

            if (specialPayloadIndex < 0) return;

            int widgetSize = row.getWidgetSize();
            Actor actor = widgetsContainer.getChild(specialPayloadIndex);
            Cell<Actor> cell = widgetsContainer.getCell(actor);

            // Create a table to act as an outline container
            Table wrapperTable = new Table();
            wrapperTable.add(actor).size(widgetSize);
            cell.setActor(wrapperTable);

            // Enlarge the cell
            cell.size(250);
        }

        /**
         * Returns -1 when no possible drop is special, and the wrap is then skipped.
         */
        private int findSpecialPayloadIndex(Array<MilitaryGearItemSkinPayload> possibleSkinDrops) {
            for (int i = 0; i < possibleSkinDrops.size; i++) {
                if (possibleSkinDrops.get(i).isSpecial()) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * <p>
     *     Basic subtype layout: sizes the reward cells by the number of possible skin drops
     *     and adds a part of set decoration behind them.
     * </p>
     */
    private static class BasicSubtypeStrategy implements MilitaryRewardsContainerStrategy{

        /**
         * Places a rounded panel with a wrapping 'part of set' caption behind the possible drops.
         * Example: 2 drops and space 15 give width 2*225 + 15 + 10 = 475 and height 225 + 60 =
         * 285, placed at (-5, -55) so it reaches 5 left of the row and 55 below it.
         */
        private void addPartOfSetDecoration(UIXRewardsRow row, WidgetsContainer<Table> widgetsContainer, FlagshipRushData data) {
            Array<MilitaryGearItemSkinPayload> payloads = data.getPossibleSkinDrops();
            if (payloads.size == 0) return;

            int width = payloads.size < 3 ? 225 : 175;
            int widgetSpace = row.getWidgetSpace();
            int decorationWidth = payloads.size * width + (payloads.size - 1) * widgetSpace + 10;
            int decorationHeight = width + 60;
            ILabel title = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(), I18NKeys.PART_OF_SET.getKey());
            title.setAlignment(Align.center);
            title.setWrap(true);
            Table decoration = new Table();
            decoration.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#4a3427")));
            decoration.setSize(decorationWidth, decorationHeight);
            decoration.setPosition(-5, -55);

            decoration.add(title).expand().bottom().padBottom(8).width(decorationWidth);

            widgetsContainer.addActor(decoration);
            decoration.toBack();
        }

        @Override
        public void apply(UIXRewardsRow row, WidgetsContainer<Table> widgetsContainer, FlagshipRushData data) {

            Array<MilitaryGearItemSkinPayload> possibleSkinDrops = data.getPossibleSkinDrops();
            SnapshotArray<Actor> children = widgetsContainer.getChildren();
            // Every child cell, not only the possible drops, gets size 225 when there are fewer
            // than three possible drops and 175 otherwise. The decoration is added after this
            // loop, so its own size is not changed.
            int width = possibleSkinDrops.size < 3 ? 225 : 175;
            for (Actor child : children) {
                Cell<Actor> cell = widgetsContainer.getCell(child);
                cell.size(width);
            }

            addPartOfSetDecoration(row, widgetsContainer, data);
        }
    }

    /**
     * Strategies for the layout of the military rewards container.
     */
    private interface MilitaryRewardsContainerStrategy {
        /**
         * Called once per init with the filled row, its widgets container and the flagship data;
         * implementations add actors to the row's cells or resize them.
         */
        void apply(UIXRewardsRow row, WidgetsContainer<Table> widgetsContainer, FlagshipRushData data);
    }
}
