/*
 * Builds one row of shortcut buttons for the looting page: tacticals, pets, specialization, drones
 * and a locked "soon" placeholder. The four real buttons each open a page or dialog and are
 * registered with NotificationsManager under their provider. The widget listens for specialization
 * events and swaps the specialization icon when they arrive. Appearing happens in two stages: the
 * background first widens from zero horizontal scale, then each child pops in after a staggered
 * delay. The nested FeatureButton can be locked, so a click shows a toast naming the unlock
 * requirement, and later unlocked, which restores its stored click handler.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.lootpage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.drones.DronesNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.SpecializationNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.tacticals.TacticalsNotificationProvider;
import com.dralevia.zombieoutpost.logic.tutorial.FeatureUnlockUtils;
import com.dralevia.zombieoutpost.pets.notification.PetsNotificationProvider;
import com.dralevia.zombieoutpost.pets.ui.pages.main.PetsPage;
import com.dralevia.zombieoutpost.specialization.data.SpecializationData;
import com.dralevia.zombieoutpost.specialization.events.SpecializationBuildResetEvent;
import com.dralevia.zombieoutpost.specialization.events.SpecializationSelectedEvent;
import com.dralevia.zombieoutpost.specialization.logic.SpecializationManager;
import com.dralevia.zombieoutpost.specialization.ui.dialogs.ChooseSpecializationDialog;
import com.dralevia.zombieoutpost.specialization.ui.dialogs.SpecializationDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ITutorialRelated;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.IconTextButton;
import com.dralevia.zombieoutpost.ui.pages.missions.drones.DronesPage;
import com.dralevia.zombieoutpost.ui.pages.missions.tacticals.TacticalsPage;

public class LootingPageFeatureButtonsWidget extends Table implements EventListener, ITutorialRelated {
    private static final float APPEAR_TIME_SCALE = 4f / 3f;
    private static final float BACKGROUND_APPEAR_DURATION = 0.16f;
    private static final float BUTTON_APPEAR_DURATION = 0.29333335f;
    /**
     * Each child starts this much later than the one before, so the fifth and last button added in
     * the constructor starts at 4 × 0.08 = 0.32 s.
     */
    private static final float BUTTON_APPEAR_ITERATION_DELAY = 0.08f;
    /**
     * Buttons grow from nothing, so they are invisible at the start of their pop-in.
     */
    private static final float BUTTON_INITIAL_SCALE = 0f;
    private static final float BUTTON_UNLOCK_PUNCH_DOWN_DURATION = 0.16f;
    /**
     * The unlock punch scales from 1 to 1.12 over 0.09 s, then back to 1 over 0.16 s, for 0.25 s
     * in total.
     */
    private static final float BUTTON_UNLOCK_PUNCH_SCALE = 1.12f;
    private static final float BUTTON_UNLOCK_PUNCH_UP_DURATION = 0.09f;

    private final FeatureButton petsButton;
    private final FeatureButton tacticalsButton;
    private final FeatureButton specializationButton;
    private final FeatureButton droneButton;
    /**
     * Set while an appear runnable is posted, so repeated appear requests before it runs collapse
     * into one animation.
     */
    private boolean appearScheduled;

    public FeatureButton getPetsButton() {
        return petsButton;
    }

    public FeatureButton getTacticalsButton() {
        return tacticalsButton;
    }

    public FeatureButton getSpecializationButton() {
        return specializationButton;
    }

    public FeatureButton getDroneButton() {
        return droneButton;
    }

    public LootingPageFeatureButtonsWidget() {
        // Registration lets the @EventHandler methods below receive specialization events for this
        // instance.
        API.get(EventModule.class).registerEventListener(this);

        setBackground(Squircle.SQUIRCLE_70.getDrawable(Color.valueOf("#d0c3bb")));
        GameFont font = GameFont.STROKED_24;
        float commonHeight = 167;
        float commonWidth = 202;

        petsButton = FeatureButton.make()
                .drawable(Resources.getDrawable("ui-looting-icon-pet"))
                .text(I18NKeys.PETS.getKey())
                .font(font)
                .align(4)
                .build();
        // Uses setOnClick rather than the builder so FeatureButton keeps this handler as the one
        // unlock() restores after lock().
        petsButton.setOnClick(() -> {
            PageManager.show(PetsPage.class);
        });
        NotificationsManager.registerButton(PetsNotificationProvider.class, petsButton);


        tacticalsButton = FeatureButton.make()
                .drawable(Resources.getDrawable("ui-looting-icon-tactical"))
                .text(I18NKeys.TACTICAL.getKey())
                .font(font)
                .align(4)
                .build();
        tacticalsButton.setOnClick(() -> {
            PageManager.show(TacticalsPage.class);
        });
        NotificationsManager.registerButton(TacticalsNotificationProvider.class, tacticalsButton);



        // No drawable is given here; updateSpecializationButton fills in the icon from the current
        // specialization right after registration.
        specializationButton = FeatureButton.make()
                .text(I18NKeys.SPECIALIZATION.getKey())
                .font(font)
                .align(4)
                .build();
        specializationButton.setOnClick(() -> {
            // A player who already has a specialization sees its details, otherwise the dialog for
            // choosing one.
            if (SpecializationManager.hasChosenSpecialization()) {
                DialogManager.show(SpecializationDialog.class);
            } else {
                DialogManager.show(ChooseSpecializationDialog.class);
            }
        });
        NotificationsManager.registerButton(SpecializationNotificationProvider.class, specializationButton);
        updateSpecializationButton();

        droneButton = FeatureButton.make()
                .drawable(Resources.getDrawable("ui-looting-icon-drone"))
                .text(I18NKeys.DRONE.getKey())
                .font(font)
                .align(4)
                .onClick(() -> {
                    PageManager.show(DronesPage.class);
                }).build();
        NotificationsManager.registerButton(DronesNotificationProvider.class, droneButton);

        // A placeholder that is kept in no field, has no click handler and gets no notification
        // registration; it is centered, and its label is pushed 60 px down below the lock icon.
        FeatureButton soonButton = FeatureButton.make()
                .drawable(Resources.getDrawable("ui-lock-icon"))
                .text(I18NKeys.SOON.getKey())
                .font(font)
                .align(Align.center)
                .build();
        soonButton.getLabelCell().padTop(60);

        // Cells go in one row with 55 px between them; the larger specialization cell is raised by
        // its bottom pad. The order of these add calls is also the order of the staggered pop-in,
        // from tacticals first to soon last.
        padBottom(20f).defaults().space(55f);
        add(tacticalsButton).size(commonWidth, commonHeight);
        add(petsButton).size(commonWidth, commonHeight);
        add(specializationButton).size(281f, 211f).padBottom(44f);
        add(droneButton).size(commonWidth, commonHeight);
        add(soonButton).size(commonWidth, commonHeight).padBottom(7f);
    }

    @Override
    public void appear() {
        // When the bottom segment is the parent, it decides when the buttons appear, so this
        // widget does not schedule its own animation.
        Group parent = getParent();
        if (parent instanceof LootingPageBottomSegment) {
            ((LootingPageBottomSegment) parent).appearFeatureButtons();
            return;
        }
        scheduleAppearAnimation();
    }

    void scheduleAppearAnimation() {
        if (appearScheduled) {
            return;
        }
        appearScheduled = true;
        // postRunnable runs the animation on the render thread before the next frame. Clearing the
        // flag inside the runnable allows the next appear request to schedule again.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                appearScheduled = false;
                playAppearAnimation();
            }
        });
    }

    /**
     * Puts the widget into a hidden, unanimated state with every child at full scale. Clearing the
     * flag allows a new schedule, but it does not withdraw a runnable that is already posted.
     */
    void resetAppearAnimationState() {
        clearActions();
        appearScheduled = false;
        setTransform(false);
        setScale(1f);
        setVisible(false);

        final SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            actor.clearActions();
            actor.setVisible(true);
            actor.setScale(1f);
            // Transform is only needed while scaling, and a transformed scene2d Group flushes the
            // batch when it draws, so it is switched off at rest.
            if (actor instanceof Table) {
                ((Table) actor).setTransform(false);
            }
        }
    }

    /**
     * Same reset as resetAppearAnimationState, except the widget ends up visible, with no
     * animation.
     */
    void showImmediately() {
        clearActions();
        appearScheduled = false;
        setTransform(false);
        setScale(1f);
        setVisible(true);

        final SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            actor.clearActions();
            actor.setVisible(true);
            actor.setScale(1f);
            if (actor instanceof Table) {
                ((Table) actor).setTransform(false);
            }
        }
    }

    void playAppearAnimation() {
        // Forces layout first so the widget and its children have real sizes before their origins
        // are centered; the center is computed from the current width and height.
        validate();
        setVisible(true);
        clearActions();
        prepareButtonsForAppear();

        // Transform must be on for the scale to affect drawing. Scaling X from 0 while Y stays at
        // 1 makes the background open sideways from its center over 0.16 s.
        setTransform(true);
        setOrigin(com.badlogic.gdx.utils.Align.center);
        setScaleX(0f);
        setScaleY(1f);

        // The buttons start only after the background has fully expanded, because the run action
        // follows the scale in the sequence.
        addAction(Actions.sequence(
                Actions.scaleTo(1f, 1f, BACKGROUND_APPEAR_DURATION, Interpolation.sineOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        animateButtonsAppear();
                    }
                })
        ));
    }

    /**
     * Hides every child at zero scale so none shows while the background expands. Clearing actions
     * first stops a stagger left over from an earlier appear.
     */
    private void prepareButtonsForAppear() {
        final SnapshotArray<Actor> children = getChildren();
        for (int i = 0; i < children.size; i++) {
            Actor button = children.get(i);
            button.clearActions();
            button.setOrigin(com.badlogic.gdx.utils.Align.center);
            button.setScale(BUTTON_INITIAL_SCALE);
            if (button instanceof Table) {
                ((Table) button).setTransform(true);
            }
            button.setVisible(false);
        }
    }

    /**
     * Child i waits i × 0.08 s: tacticals 0, pets 0.08, specialization 0.16, drone 0.24, soon
     * 0.32. Each then scales from 0 to 1 over about 0.293 s with swingOut overshoot, so the last
     * one settles about 0.61 s after the background finishes.
     */
    private void animateButtonsAppear() {
        final SnapshotArray<Actor> children = getChildren();
        float startDelay = 0f;
        for (int i = 0; i < children.size; i++) {
            Actor button = children.get(i);
            button.addAction(Actions.sequence(
                    Actions.delay(startDelay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Visibility and scale are set again at the moment each child starts,
                            // because prepareButtonsForAppear left it hidden.
                            button.setVisible(true);
                            button.setScale(BUTTON_INITIAL_SCALE);
                            if (button instanceof Table) {
                                ((Table) button).setTransform(true);
                            }
                        }
                    }),
                    Actions.scaleTo(1f, 1f, BUTTON_APPEAR_DURATION, Interpolation.swingOut),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Once the child is back at scale 1, transform is turned off for
                            // cheaper drawing.
                            if (button instanceof Table) {
                                ((Table) button).setTransform(false);
                            }
                        }
                    })
            ));
            startDelay += BUTTON_APPEAR_ITERATION_DELAY;
        }
    }

    private void updateSpecializationButton() {
        specializationButton.setIcon(Resources.getDrawable(getSpecializationIconPath()));
    }

    /**
     * Falls back to the basic mini icon when there is no current specialization data or the data
     * has no type; otherwise the type supplies the path.
     */
    private String getSpecializationIconPath() {
        SpecializationData specializationData = SpecializationManager.getCurrentSpecData();
        if (specializationData == null || specializationData.getType() == null) {
            return "player-specialization-widgets-mini-icon-basic";
        }
        return specializationData.getType().getIconPath();
    }

    /**
     * Both handlers re-read the current specialization, so after a reset the icon becomes whatever
     * getSpecializationIconPath now resolves.
     */
    @EventHandler
    public void onSpecializationSelected(SpecializationSelectedEvent event) {
        updateSpecializationButton();
    }

    @EventHandler
    public void onSpecializationReset(SpecializationBuildResetEvent event) {
        updateSpecializationButton();
    }

    /**
     * An IconTextButton that remembers its normal click handler, so a locked handler can replace
     * it and unlock() can put it back. The text key doubles as the feature title shown in the
     * locked toast.
     */
    public static class FeatureButton extends IconTextButton {
        private final String featureTitleKey;
        /**
         * Set only through the setOnClick override; an onClick passed through the builder goes
         * straight to the IconTextButton constructor.
         */
        private Runnable onUnlockedTouchUp;

        @Override
        public void setOnClick(Runnable onClick) {
            this.onUnlockedTouchUp = onClick;
            super.setOnClick(onClick);
        }

        /**
         * Calls super.setOnClick so the stored unlocked handler survives while the locked click is
         * active.
         */
        private void lock(Runnable onlockedClick) {
            icon.setColor(Color.RED);
            super.setOnClick(onlockedClick);
        }

        public void unlock() {
            icon.setColor(Color.WHITE);
            super.setOnClick(onUnlockedTouchUp);
        }

        /**
         * Cancels any running action and plays the scale punch described by the unlock constants.
         * Transform is on only for the duration of the punch.
         */
        public void animateUnlock() {
            clearActions();
            setTransform(true);
            setOrigin(com.badlogic.gdx.utils.Align.center);
            addAction(Actions.sequence(
                    Actions.scaleTo(BUTTON_UNLOCK_PUNCH_SCALE, BUTTON_UNLOCK_PUNCH_SCALE, BUTTON_UNLOCK_PUNCH_UP_DURATION, Interpolation.sineOut),
                    Actions.scaleTo(1f, 1f, BUTTON_UNLOCK_PUNCH_DOWN_DURATION, Interpolation.swingOut),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            setTransform(false);
                        }
                    })
            ));
        }

        public void lockByGlobalEncounterIndex(int globalEncounterIndex) {
            // The toast text is built once, at lock time, so it stays in the language that was
            // active when the button was locked. The click shows it in gray, anchored to this
            // button.
            final String toastText = formatLockedToastText(FeatureUnlockUtils.buildEncounterUnlockText(globalEncounterIndex));
            lock(() -> ToastSystem.getInstance().showButtonUnlockToast(this, toastText, Color.GRAY));
        }

        public void lockByPlayerLevel(int missionLevel) {
            final String toastText = formatLockedToastText(FeatureUnlockUtils.buildMissionLevelUnlockText(missionLevel));
            lock(new Runnable() {
                @Override
                public void run() {
                    ToastSystem.getInstance().showButtonUnlockToast(FeatureButton.this, toastText, Color.GRAY);
                }
            });
        }

        private String formatLockedToastText(String requirementText) {
            // Translates the title key, then places the title and the requirement text into the
            // FEATURE_UNLOCK_TOAST format.
            final CharSequence featureTitle = API.get(Localization.class).getTranslatedKey(featureTitleKey);
            return API.get(Localization.class)
                    .format(I18NKeys.FEATURE_UNLOCK_TOAST.getKey(), featureTitle, requirementText)
                    .toString();
        }


        public static FeatureButtonBuilder make() {
            return new FeatureButtonBuilder();
        }

        public FeatureButton(Drawable drawable, String text, GameFont font, int align, Runnable onClick) {
            super(drawable, text, font, align, onClick);
            // The text passed in is an i18n key, for example I18NKeys.PETS, and it is kept for
            // later translation in the toast.
            this.featureTitleKey = text;
        }

        /**
         * Fields that are never set stay null, and align stays 0, when build() passes them to the
         * constructor.
         */
        public static class FeatureButtonBuilder {
            private Drawable drawable;
            private String text;
            private GameFont font;
            private int align;
            private Runnable onClick;

            FeatureButtonBuilder() {
            }

            public FeatureButtonBuilder drawable(Drawable drawable) {
                this.drawable = drawable;
                return this;
            }

            public FeatureButtonBuilder text(String text) {
                this.text = text;
                return this;
            }

            public FeatureButtonBuilder font(GameFont font) {
                this.font = font;
                return this;
            }

            public FeatureButtonBuilder align(int align) {
                this.align = align;
                return this;
            }

            public FeatureButtonBuilder onClick(Runnable onClick) {
                this.onClick = onClick;
                return this;
            }

            public FeatureButton build() {
                return new FeatureButton(drawable, text, font, align, onClick);
            }

            @Override
            public String toString() {
                return "LootingPageFeatureButtonsWidget.FeatureButton.FeatureButtonBuilder(drawable=" + drawable + ", text=" + text + ", font=" + font + ", align=" + align + ", onClick=" + onClick + ")";
            }
        }


    }

}
