/*
 * Main-layout button for the flagship rush, built from a UIX layout file supplied by the
 * controller's resource provider and driven by the nested Presenter. The constructor wires
 * drawables, the skeleton renderer and skeletons into the UIX loader, then packs the container and
 * sizes the button with extra space above it. It also attaches a notification badge. setStatus
 * rebuilds the layout and decides whether a tap opens the rush dialog. The Presenter refreshes its
 * countdown once a second from act, updates labels on setController, setStatus and skin events,
 * and swaps the description for a coming-soon label while the rush is upcoming.
 */
package com.dralevia.zombieoutpost.rush.roadmap;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.CustomSkeletonRenderer;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.UIXResourceProvider;
import com.dralevia.engine.sceneuix.elements.UIXLabel;
import com.dralevia.engine.sceneuix.elements.UIXSpine;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.SkinGetEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.ARushModel;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;
import com.dralevia.zombieoutpost.ui.uix.UIXContainerWrapper;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlagshipRushButton extends PressableTable implements IMainLayoutButton {

    /**
     * Blank space reserved above the UIX container: it is added to the button height and used as
     * top padding in setStatus.
     */
    private static final int TOP_OFFSET = 240;

    private static final Logger log = LoggerFactory.getLogger(FlagshipRushButton.class);
    private final FlagshipRushController controller;
    private final UIXContainerWrapper<FlagshipRushModel, Presenter> containerWrapper;
    private DynamicTableList list;
    private int weight;

    private NotificationWidget.Wrapper notificationWrapper;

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

    public FlagshipRushButton(FlagshipRushController controller) {
        // Enlarges the tap area beyond the drawn bounds and shifts it.
        setClickBoxPad(780, 120);
        setClickBoxOffset(40, -70);

        this.controller = controller;

        FileHandle buttonUIXHandle = controller.getResourceProvider().getButtonUIXHandle();

        // Resolves what the UIX file references: drawables from the shared Resources, the renderer
        // from GameUI, and skeletons by id from the rush resource provider's skeleton map.
        UIXResourceProvider resourceProvider = new UIXResourceProvider() {
            @Override
            public Drawable getDrawable(String id, Color tintColor) {
                return API.get(Resources.class).obtainDrawable(id, tintColor);
            }

            @Override
            public CustomSkeletonRenderer getSkeletonRenderer() {
                return GameUI.get().getSkeletonRenderer();
            }

            @Override
            public Skeleton getSkeleton(String id) {
                return controller.getResourceProvider().getSkeletonMap().get(id);
            }

        };

        // After each reload, the new presenter is given the controller and the container again.
        // setController then attaches the reward icon and fills every label.
        containerWrapper = new UIXContainerWrapper<>(buttonUIXHandle, resourceProvider, FlagshipRushButton.Presenter::new) {
            @Override
            protected void reloadContainer() {
                super.reloadContainer();
                this.presenter.setController(controller);
                this.presenter.setUIXContainer(FlagshipRushButton.this.containerWrapper);
            }
        };
        containerWrapper.getContainer().pack();

        // For example, a container 300 tall gives a button 540 tall, with the container at the
        // bottom once setStatus pads it by 240.
        setSize(containerWrapper.getWidth(), containerWrapper.getHeight() + TOP_OFFSET);

        setTouchable(Touchable.enabled);

        initNotification();
    }

    /**
     * Clears children first so repeated calls leave exactly one container. While the rush is
     * upcoming a tap does nothing; otherwise it opens the controller's dialog.
     */
    public void setStatus(ARushModel.Status status) {
        clearChildren();
        add(containerWrapper).grow().padTop(TOP_OFFSET);
        containerWrapper.getPresenter().updateFlagshipDescriptionLabel();

        if (status == ARushModel.Status.UPCOMING) {
            setOnClick(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            setOnClick(this.controller::openDialog);
        }
    }

    /**
     * Places a red-priority badge at the top-left of the content table. Any exception, such as the
     * layout lacking that table, is logged with the model's view id and not rethrown, so
     * construction continues.
     */
    private void initNotification() {
        try {
            notificationWrapper = new NotificationWidget.Wrapper();
            notificationWrapper.setNotificationAlignment(Align.topLeft);
            notificationWrapper.addNotificationWidget(INotificationProvider.Priority.RED);
            UIXTable contentTable = containerWrapper.getContainer().get("content", UIXTable.class);
            contentTable.addActor(notificationWrapper);
        } catch (Exception e) {
            String identifier = "unknown";
            if (controller != null && controller.getModel() != null) {
                identifier = controller.getModel().getViewId();
            }
            log.error("failed to initialize or attach notification widget, most probably " + identifier + " button UIX is not uploaded", e);
        }
    }

    public void showNotificationWidget(boolean visible) {
        notificationWrapper.getNotificationWidget().setVisible(visible);
    }

    /**
     * Registers itself for events when created, which lets onSkinDropped refresh the counter.
     */
    public static class Presenter extends UIXContainerWrapper.IUIXContainerPresenter<UIXTable, FlagshipRushModel> implements EventListener {

        private FlagshipRushController controller;
        /**
         * Starts at 1, so the first act with any positive delta triggers slowAct.
         */
        private float secondCounter = 1;
        private Table flagshipDescriptionWrapper;

        public Presenter() {
            API.get(EventModule.class).registerEventListener(this);
        }

        @Override
        public void act(float delta) {
            // Whole seconds are subtracted and the fraction is kept, so at most one slowAct runs
            // per frame. From 0.9, a delta of 0.3 gives 1.2, slowAct runs and 0.2 carries over.
            // From 0.2, a delta of 2.5 gives 2.7, with one call and 0.7 left.
            secondCounter += delta;
            if (secondCounter > 1) {
                secondCounter -= (int) secondCounter;
                slowAct();
            }
        }

        /**
         * The controller must be set before initMainReward and update, because their helpers
         * return early while it is null.
         */
        public void setController(FlagshipRushController controller) {
            this.controller = controller;

            initMainReward();

            update();
        }

        public void update() {
            updateEventEndTimer();
            updateCollectedItemsCount();
            updatePowerLabel();
            updateFlagshipDescriptionLabel();
        }

        /**
         * Before the rush starts, the timer label counts down to its start; afterwards it counts
         * down to its end.
         */
        private void slowAct() {
            if (controller.getModel().getStatus() == ARushModel.Status.UPCOMING) {
                updateEventTimerStart();
            } else {
                updateEventEndTimer();
            }
        }

        /**
         * Each helper below returns quietly when the controller is not set or the layout has no
         * view with that id, so a layout may leave any of them out.
         */
        private void updatePowerLabel() {
            if (controller == null) return;
            UIXLabel powerLabel = get("power-label", UIXLabel.class);
            if (powerLabel == null) return;

            powerLabel.format("#dfdcd5", MiscUtils.append(controller.getTotalPowerBoostRoundPercentText(), "%"));
        }

        private void updateEventEndTimer() {
            if (controller == null) return;
            UIXLabel endTimerLabel = get("roadmap-end-timer", UIXLabel.class);
            if (endTimerLabel == null) return;

            // Labels without a key get the formatted time directly. Keyed labels format it into
            // their text and fall back to the plain time if formatting throws.
            if (endTimerLabel.getKey() == null) {
                endTimerLabel.setText(MiscUtils.formatSeconds(controller.getTimeInSecondsLeftTillEventEnd()));
            } else {
                try {
                    endTimerLabel.format(MiscUtils.formatSeconds(controller.getTimeInSecondsLeftTillEventEnd()));
                } catch (Exception e) {
                    endTimerLabel.setText(MiscUtils.formatSeconds(controller.getTimeInSecondsLeftTillEventEnd()));
                }
            }
        }

        private void updateEventTimerStart() {
            if (controller == null) return;
            UIXLabel endTimerLabel = get("roadmap-end-timer", UIXLabel.class);
            if (endTimerLabel == null) return;

            // Writes into the same label id as the end timer, so the layout has one timer slot
            // shared by both states.
            endTimerLabel.setText(MiscUtils.formatSeconds(controller.getTimeInSecondsLeftTillEventStart()));
        }

        private void updateCollectedItemsCount() {
            if (controller == null) return;
            UIXLabel collectedItemsCounter = get("collected-items-counter-label", UIXLabel.class);
            if (collectedItemsCounter == null) return;

            int currentCollectedSkinParts = controller.getCurrentCollectedSkinParts();
            int maxCollectedSkinParts = controller.getMaxCollectedSkinParts();

            // The colour depends on whether current equals max: 5 of 5 uses the first colour, 3 of
            // 5 the second.
            collectedItemsCounter.format(currentCollectedSkinParts == maxCollectedSkinParts ? "#dfdcd5"
                    : "#c64041", currentCollectedSkinParts, maxCollectedSkinParts);
        }

        /**
         * Attaches the featured reward's icon, sized 120 by 120, to a bone of the item spine, or
         * does nothing when no featured reward is set. Runs on each setController, which means
         * after each reload.
         */
        private void initMainReward() {
            if (controller == null) return;
            UIXSpine itemSpine = findView("item-spine", UIXSpine.class);
            if (itemSpine == null) return;

            ARewardPayload featuredReward = controller.getResourceProvider().getData().getFeaturedReward();
            if (featuredReward == null) {
                return;
            }
            Image icon = new Image(featuredReward.getIcon());
            icon.setSize(120, 120);
            itemSpine.attachActorToBone("ui-roadmap-universal-widget-reward", icon);
        }

        /**
         * While the rush is upcoming, hides the description and counter and shows a coming-soon
         * label that is created once and reused. Otherwise it shows both again and detaches that
         * label.
         */
        public void updateFlagshipDescriptionLabel() {
            if (controller == null) return;
            UIXLabel descriptionLabel = get("flagship-description-label", UIXLabel.class);
            if (descriptionLabel == null) return;
            UIXLabel collectedItemsCounter = get("collected-items-counter-label", UIXLabel.class);

            if (controller.getModel().getStatus() == ARushModel.Status.UPCOMING) {
                if (collectedItemsCounter != null) {
                    collectedItemsCounter.setVisible(false);
                }
                descriptionLabel.setVisible(false);
                if (flagshipDescriptionWrapper == null) {
                    ILabel comingSoonLabel = Labels.make(GameFont.BOLD_32, ColorLibrary.WHITE.getColor(), I18NKeys.COMING_SOON.getKey());
                    flagshipDescriptionWrapper = new Table();
                    flagshipDescriptionWrapper.setFillParent(true);
                    flagshipDescriptionWrapper.add(comingSoonLabel).padBottom(18f);
                }
                // addActor detaches the wrapper from any previous parent, so repeated calls don't
                // stack copies.
                descriptionLabel.getParent().addActor(flagshipDescriptionWrapper);
            } else {
                if (collectedItemsCounter != null) {
                    collectedItemsCounter.setVisible(true);
                }
                descriptionLabel.setVisible(true);
                if (flagshipDescriptionWrapper != null) {
                    flagshipDescriptionWrapper.remove();
                }
            }
        }

        @EventHandler
        public void onSkinDropped(SkinGetEvent event) {
            if (controller == null) return;
            updateCollectedItemsCount();
        }
    }
}
