/*
 * Builds the main-layout rush button, a pooled container that wraps one reusable button and
 * attaches pooled icon, rank and progress modules according to the rush config of the controller
 * it is given. setData wires an active rush and starts a countdown to its calendar end time, while
 * setUpcomingData shows only a red-tinted icon described by JSON and makes clicks show a toast.
 * setEmpty must run before the container is reused: each present module is emptied, returned to
 * the widget pool and nulled, and the button loses its controller. The rank and progress modules
 * subscribe to the event module and react only to events carrying the controller they hold.
 */
package com.dralevia.zombieoutpost.ui.buttons.rush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.rush.QuestRushTrackingValueChangeEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.CalendarManager;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushController;
import com.dralevia.zombieoutpost.rush.questrush.QuestRushModel;
import com.dralevia.zombieoutpost.rush.questrush.RushRankChangedEvent;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushController;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushModel;
import com.dralevia.zombieoutpost.rush.roadmap.FlagshipRushController;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.buttons.MainLayoutButtonWithTimer;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.RushRankBadge;
import com.dralevia.zombieoutpost.ui.widgets.rush.ProgressBarWithCheckmark;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainLayoutRushButtonContainer extends MainLayoutButtonWithTimer<OffsetButton> {

    /**
     * Set by whichever of setData or setUpcomingData ran last and read by the button's click
     * handler at click time; setEmpty does not reset it.
     */
    private enum StateType {
        UPCOMING,
        ACTIVE
    }

    private static final Logger log = LoggerFactory.getLogger(MainLayoutRushButtonContainer.class);

    static {
        // Lets the widget pool construct new containers when none are free.
        Pooling.WIDGET_POOL.addPool(MainLayoutRushButtonContainer::new, MainLayoutRushButtonContainer.class);
    }

    /**
     * Built once in the constructor and kept across setData and setEmpty cycles; only its
     * controller reference changes per rush.
     */
    private final MainLayoutRushButton button;

    private QuestRushController controller;
    private RankModule rankModule;
    private ProgressModule progressModule;
    private IconModule iconModule;
    private StateType state;

    public MainLayoutRushButtonContainer() {
        super();
        button = new MainLayoutRushButton(this);
        initWithButton(button, 162, 162);
    }

    public void setData(QuestRushController controller) {
        // Clears modules left from earlier use so a pooled container does not keep old widgets or
        // event listeners.
        setEmpty();
        this.controller = controller;
        button.setRush(controller);
        this.state = StateType.ACTIVE;

        // Order matters: the icon module clears the button's front table, so the progress bar must
        // be added after it or it would be removed again.
        initRankModule();
        initIconModule();
        initProgressModule();

        setUntilTimestamp(API.get(CalendarManager.class).getEndTimestamp(controller.getId()));
        // The end time is stored either way, but the timer runs only while that time is still
        // ahead of now.
        enableTimer(API.get(CalendarManager.class).getEndTimestamp(controller.getId()) > System.currentTimeMillis());

    }

    public void setUpcomingData(JsonValue data) {
        // setEmpty also nulls the controller, so an upcoming button has no rank or progress module
        // and only the JSON-driven icon.
        setEmpty();
        initUpcomingIconModule(data);
        state = StateType.UPCOMING;
    }



    /**
     * Needs a controller set by setData; true only when the rush config marks the view as ranked
     * and the controller reports a leaderboard.
     */
    public boolean isButtonRanked() {
        if(!API.get(GameData.class).getRushConfig().getRushParam(controller.getModel().getViewId()).isRanked()) {
            return false;
        }
        if(!controller.hasLeaderboard()) {
            return false;
        }
        return true;
    }

    private void initRankModule() {
        API.get(GameData.class).getRushConfig().getRushParam(controller.getModel().getViewId());
        if(!isButtonRanked()) {
            return;
        }

        rankModule = Pooling.WIDGET_POOL.obtain(RankModule.class);
        rankModule.setData(this, controller);
    }

    private void initIconModule() {
        iconModule = Pooling.WIDGET_POOL.obtain(IconModule.class);
        iconModule.setData(button, controller);
    }

    private void initUpcomingIconModule(JsonValue data) {
        iconModule = Pooling.WIDGET_POOL.obtain(IconModule.class);
        iconModule.setUpcomingData(button, data);
    }

    private void initProgressModule() {
        // Without the isProgressShown flag no progress module is obtained, and progressModule
        // stays null.
        if(!API.get(GameData.class).getRushConfig().getRushParam(controller.getModel().getViewId()).isProgressShown()) {
            return;
        }

        progressModule = Pooling.WIDGET_POOL.obtain(ProgressModule.class);
        progressModule.setData(button, controller);
    }

    public void setEmpty() {
        // Each module is emptied before being freed so pooled instances come back detached from
        // this container and unregistered from events.
        if(iconModule != null) {
            iconModule.setEmpty();
            Pooling.WIDGET_POOL.free(iconModule);
            iconModule = null;
        }

        if(progressModule != null) {
            progressModule.setEmpty();
            Pooling.WIDGET_POOL.free(progressModule);
            progressModule = null;
        }

        if(rankModule != null) {
            rankModule.setEmpty();
            Pooling.WIDGET_POOL.free(rankModule);
            rankModule = null;
        }

        button.setEmpty();
        controller = null;
    }

    /**
     * The list and weight fields are plain storage exposed through IMainLayoutButton; the button
     * itself only keeps them.
     */
    public static class MainLayoutRushButton extends OffsetButton implements IRushButtonController, IMainLayoutButton {

        private QuestRushController controller;
        private DynamicTableList list;
        private int weight;

        public MainLayoutRushButton(MainLayoutRushButtonContainer container) {
            super();
            build(Style.MAIN_UI_WHITE_BLUE);
            setOnClick(() -> {
                // Reads the container's state when clicked, so the same button shows a toast while
                // upcoming and opens the rush dialog once active.
                if (container.state == StateType.UPCOMING) {
                    ToastSystem.getInstance().showToast(this, I18NKeys.COMING_SOON.getKey(), 600, GameFont.BOLD_22, Color.valueOf("#4b403c"), 2);
                    return;
                }
                // After setEmpty the controller is null and clicks on an active-state button do
                // nothing.
                if (controller == null) return;
                controller.openDialog();
            });
        }

        @Override
        public DynamicTableList getList() {
            return list;
        }

        @Override
        public void setList(DynamicTableList list) {
            this.list = list;
        }

        @Override
        public int getWeight() {
            return weight;
        }

        @Override
        public void setWeight(int weight) {
            this.weight = weight;
        }

        @Override
        public void setRush(QuestRushController controller) {
            this.controller = controller;
        }

        public void setEmpty() {
            this.controller = null;
        }

        @Override
        public OffsetButton getButton() {
            return this;
        }
    }

    /**
     * Shows a rank badge behind the button for ranked rushes and animates it when the tracked
     * rush's rank changes.
     */
    public static class RankModule implements EventListener {

        private final RushRankBadge badge;
        private final Table layer;
        private MainLayoutRushButtonContainer container;
        private QuestRushController controller;

        static {
            Pooling.WIDGET_POOL.addPool(RankModule::new, RankModule.class);
        }

        public RankModule() {
            badge = new RushRankBadge();
            badge.construct("rank-change-arena-rush", 7, 0);
            badge.getSpineActor().setScaleX(0.94f);
            layer = new Table();
            // The layer fills the container and is not touchable, so the badge does not take
            // clicks meant for the button.
            layer.setFillParent(true);
            layer.setTouchable(Touchable.disabled);
            layer.add(badge);
        }

        public void setData(MainLayoutRushButtonContainer container, QuestRushController controller) {
            this.controller = controller;
            this.container = container;

            badge.attachController(controller);
            // Index 0 puts the badge layer before the container's other children; the top padding
            // of 130 is undone in setEmpty.
            container.addActorAt(0, layer);
            container.padTop(130);
            // The cached rank from the save state sets the starting value before the listener is
            // registered for later changes.
            setRank(controller.getSaveState().getRankCache());

            API.get(EventModule.class).registerEventListener(this);
        }

        public void setEmpty() {
            // The null checks let this run on a module that never got data; the listener is
            // removed in every case.
            if(container != null) {
                container.padTop(0);
                container = null;
            }

            if(layer != null) {
                layer.remove();
            }

            if(controller != null) {
                badge.detach(controller);
                controller = null;
            }
            API.get(EventModule.class).removeEventListener(this);
        }

        public void setRank(int rank) {
            badge.setRank(rank);
        }

        public void animateRankChange(int prevRank, int nextRank) {
            badge.animateRankChange(prevRank, nextRank);
        }

        @EventHandler
        public void onRushRankChangedEvent(RushRankChangedEvent event) {
            // Identity comparison: rank changes for other rushes are ignored.
            if (controller != event.getController()) return;

            // The animation runs from the previous to the next rank, then the badge is set to the
            // final rank.
            animateRankChange(event.getPrevRank(), event.getNextRank());
            setRank(event.getNextRank());
        }
    }

    /**
     * Fills the button's front table with either a spine animation or an image, chosen by the
     * isSpine flag of the rush config.
     */
    public static class IconModule {

        private MainLayoutRushButton button;
        private QuestRushController controller;
        private SpineActor spine;
        private Image image;

        static {
            Pooling.WIDGET_POOL.addPool(IconModule::new, IconModule.class);
        }

        private void initImage() {
            image = new Image();
            image.setScaling(Scaling.fit);
        }

        private void initSpine() {
            spine = new SpineActor();
            spine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        }

        public void setData(MainLayoutRushButton button, QuestRushController controller) {
            this.button = button;
            this.controller = controller;

            if (API.get(GameData.class).getRushConfig().getRushParam(controller.getModel().getViewId()).isSpine()) {
                enableSpine();
            } else {
                enableImage();
            }
        }

        /**
         * setEmpty nulls the spine, so a new SpineActor is created each time this reaches
         * initSpine.
         */
        private void enableSpine() {
            setEmpty();
            if(button == null) return;

            QuestRushModel model = controller.getModel();
            // Only lucky spinner rushes provide a button spine
            if (!LuckySpinnerRushModel.class.isAssignableFrom(model.getClass())) return;
            String spinePath = LuckySpinnerRushController.getButtonSpinePath(((LuckySpinnerRushModel) model).getSubType());
            button.getFrontTable().clearChildren();
            // A null path leaves the front table cleared and empty.
            if (spinePath == null) return;

            if (spine == null) {
                initSpine();
            }

            spine.setFromAssetRepository(spinePath);
            spine.playAnimation("animation", true);

            button.getFrontTable().add(spine).grow().padLeft(67).padBottom(-15);
        }

        private void enableImage() {
            setEmpty();
            if(button == null) return;

            button.getFrontTable().clearChildren();
            if (image == null) {
                initImage();
            }

            // For a view id of "arena" this asks Resources for "global/ui-calendar-arena-icon".
            String icon = "global/ui-calendar-" + controller.getModel().getViewId() + "-icon";
            try {
                image.setDrawable(Resources.getDrawable(icon));
            } catch (Exception e) {
                // The fallback is a new Image without the fit scaling set in initImage.
                image = new Image(Resources.getDrawable("ui-white-pixel"));
                log.error("Failed to load rush icon: {}, using default icon.", icon);
            }

            button.getFrontTable().add(image).grow().pad(10);
        }

        /**
         * Upcoming data has no controller, so the choice between spine and image is made from the
         * "viewId" string in the JSON.
         */
        public void setUpcomingData(MainLayoutRushButton button, JsonValue data) {
            this.button = button;

            String viewId = data.getString("viewId", null);
            // Without a view id nothing is drawn and the front table keeps its children.
            if (viewId == null) return;

            if (API.get(GameData.class).getRushConfig().getRushParam(viewId).isSpine()) {
                enableUpcomingSpine(data);
            } else {
                enableUpcomingImage(data);
            }
        }

        private void enableUpcomingSpine(JsonValue data) {
            setEmpty();
            if(button == null) return;

            button.getFrontTable().clearChildren();
            if (spine == null) {
                initSpine();
            }

            // A missing subtype leaves the front table cleared and the new spine unattached.
            String eventSubType = data.getString("eventSubtype", null);
            if (eventSubType == null) return;

            // The identifier string is converted through FlagshipRushController.EventSubtype
            // before the spinner controller resolves the asset path.
            String spinePath = LuckySpinnerRushController.getButtonSpinePath(FlagshipRushController.EventSubtype.fromIdentifier(eventSubType));

            spine.setFromAssetRepository(spinePath);
            // Unlike the active spine, no animation is started and the skeleton is tinted red.
            spine.getSkeleton().getColor().set(Color.RED);

            button.getFrontTable().add(spine).grow().padLeft(67).padBottom(-15);
        }

        private void enableUpcomingImage(JsonValue data) {
            setEmpty();
            if(button == null) return;

            button.getFrontTable().clearChildren();
            if (image == null) {
                initImage();
            }

            String viewId = data.getString("viewId", null);
            if (viewId == null) return;

            String icon = "global/ui-calendar-" + viewId + "-icon";
            try {
                image.setDrawable(Resources.getDrawable(icon));
            } catch (Exception e) {
                image = new Image(Resources.getDrawable("ui-white-pixel"));
                log.error("Failed to load rush icon: {}, using default icon.", icon);
            }
            // The red tint applies to the loaded icon and to the fallback image alike.
            image.getColor().set(Color.RED);

            button.getFrontTable().add(image).grow().pad(10);
        }

        public void setEmpty() {
            // Removes each actor from its parent and drops it, so the next enable call builds
            // fresh actors.
            if(spine != null) {
                spine.remove();
                spine = null;
            }

            if(image != null) {
                image.remove();
                image = null;
            }
        }
    }

    /**
     * Holds a single green progress bar, created once per pooled instance and reattached to the
     * button's front table on each setData.
     */
    public static class ProgressModule implements EventListener {

        private final ProgressBarWithCheckmark progressBarWithCheckmark;
        private QuestRushController controller;

        static {
            Pooling.WIDGET_POOL.addPool(ProgressModule::new, ProgressModule.class);
        }

        public ProgressModule() {
            progressBarWithCheckmark = ProgressBarWithCheckmark.MAKE_GREEN();
        }

        public void setData(MainLayoutRushButton button, QuestRushController controller) {
            this.controller = controller;
            // Called after storing the controller: it detaches the bar and unregisters the
            // listener, so re-registering below cannot add this module twice.
            setEmpty();
            if (controller != null && button != null) {
                UIUtils.wrap(progressBarWithCheckmark, button.getFrontTable()).height(35).bottom().pad(0, 15, 15, 40).growX();
                updateProgressBar(controller);
                API.get(EventModule.class).registerEventListener(this);
            }
        }

        private void updateProgressBar(QuestRushController controller) {
            // Example: progress 9 of 10 shows min(9, 8.0) = 8; 10 of 10 shows full; 3 of 10 shows
            // 3; with 0 of 0 the first branch sets 0 of 0.
            int progress = controller.getCurrentQuestProgress();
            int maxProgress = controller.getCurrentQuestRequiredProgress();
            if (progress >= maxProgress) {
                setProgress(maxProgress, maxProgress);
            } else {
                // Unfinished quests show at most 80% progress
                setProgress((int) Math.min(progress, maxProgress * 0.8f), maxProgress);
            }
        }

        private void setProgress(int progress, int maxProgress) {
            progressBarWithCheckmark.setMaxProgress(maxProgress);
            progressBarWithCheckmark.setCurrentProgress(progress, true);
        }

        /**
         * Leaves the controller set; with the listener removed, no further refreshes arrive until
         * setData registers again.
         */
        public void setEmpty() {
            if(progressBarWithCheckmark != null) {
                progressBarWithCheckmark.remove();
            }

            API.get(EventModule.class).removeEventListener(this);
        }

        @EventHandler
        public void onRushStateUpdatedEvent(QuestRushTrackingValueChangeEvent event) {
            // Refreshes only for the tracked rush's own controller; events for other rushes are
            // skipped.
            if (controller == null) return;
            if(controller == event.getController()) {
                updateProgressBar(controller);
            }
        }
    }
}
