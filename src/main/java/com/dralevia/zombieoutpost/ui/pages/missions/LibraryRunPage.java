/*
 * Builds the library-run entry screen: a Spine background scene, an enemy Spine actor pinned each
 * frame to the scene's "zombie-slot" bone, a power readout, reward widgets and a mission bottom
 * panel with fight, sweep and rw buttons. show pulls the current level data and fills everything
 * through setData, which sets the zombie, then the rewards, then the button layout. Library-key
 * currency events re-run only the button layout. A caller can set the transition flag before
 * showing, so the background plays its transition once and swaps the enemy skin when the animation
 * fires its "zombie-switch" event.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.libraryrun.LibraryRunGameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.libraryrun.LibraryRunFightNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.libraryrun.LibraryRunSweepNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.libraryrun.RWLibraryRunNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;

public class LibraryRunPage extends APage implements EventListener, IMissionModePage {

    /**
     * When the background animation fires an event with this name, the enemy skin is switched to
     * the current level's skin.
     */
    private static final String TRANSITION_EVENT_NAME = "zombie-switch";

    /**
     * Both widgets are created once and re-added to rewardsContainer on every setRewards call.
     */
    private MissionPageRewardsWidget claimPreviousRewardsWidget, claimCurrentRewardsWidget;
    private Table rewardsContainer;
    /**
     * The cell is kept so updateButtonsLayout can detach and reattach the rewards container
     * without rebuilding the table.
     */
    private Cell<Table> rewardsContainerCell;
    private ILabel levelLabel;
    private SpineActor sceneBackgroundActor;
    /**
     * This bone is looked up once in constructContent and read each frame in act to place the
     * enemy.
     */
    private Bone zombiePositionBone;
    private SpineActor enemyActor;
    private SpineLabelWidget powerWidget;

    private MissionBottomPanel bottomPanel;

    /**
     * This is a one-shot flag that show consumes and then clears.
     */
    private boolean showTransition = false;


    public  LibraryRunPage () {
        // Registering here lets onCurrencyChangedEvent receive MissionCurrencyChangedEvent.
        API.get(EventModule.class).registerEventListener(this);

        // The field has no initializer, so initBottomPanel must already have assigned bottomPanel
        // before this line runs.
        bottomPanel.setOnBack(() -> {
            PageManager.close();
            // audio event posted when leaving the library screen
            AudioManager.controller().postGlobalEvent(4001632899L);
        });
    }

    public void setShowTransition (boolean showTransition) {
        this.showTransition = showTransition;
    }

    @Override
    protected void constructContent (Table contentCont) {
        // SPINE ANIMATIONS
        sceneBackgroundActor = new SpineActor();
        sceneBackgroundActor.setFromAssetRepository("library-quest-entrance");
        sceneBackgroundActor.addAnimation("idle-1", true);
        sceneBackgroundActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        // The listener stays on the background's animation state and reacts only to events whose
        // name matches TRANSITION_EVENT_NAME.
        sceneBackgroundActor.getState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void event (AnimationState.TrackEntry entry, Event event) {
                super.event(entry, event);
                if (LibraryRunPage.TRANSITION_EVENT_NAME.equals(event.getData().getName())) {
                    onTransitionSwitchEvent();
                }
            }
        });

        Skeleton sceneSkeleton = sceneBackgroundActor.getSkeleton();
        zombiePositionBone = sceneSkeleton.findBone("zombie-slot");
        // END SPINE //

        ILabel descriptionLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.LIBRARY_RUN_DESC.getKey());
        descriptionLabel.setWrap(true);
        descriptionLabel.setAlignment(Align.center);

        Table descriptionCont = new Table();
        descriptionCont.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000020")));
        descriptionCont.add(descriptionLabel).width(1200).pad(20, 27, 20, 27);

        // SPINE ENEMY
        enemyActor = new SpineActor();
        enemyActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        enemyActor.setFromAssetRepository("character-workers");
        enemyActor.setHeight(300);
        enemyActor.setSpineScale(290f, 0f, -170f);
        // END SPINE

        powerWidget = new SpineLabelWidget.Builder().font(GameFont.STROKED_36)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(108).spineScale(1, 15, 6).labelPad(0, 120, 0,54).labelAlignment(Align.right)
                .build();
        powerWidget.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000040")));

        claimPreviousRewardsWidget = new MissionPageRewardsWidget(I18NKeys.PREVIOUS_LEVEL.getKey(), "#af8de7");
        claimCurrentRewardsWidget = new MissionPageRewardsWidget(I18NKeys.CURRENT_LEVEL.getKey(), "#ffbb4b");

        rewardsContainer = new Table();
        // Each reward widget gets at least 497 units of width, with 136 units between widgets.
        rewardsContainer.defaults().expandX().space(136).minWidth(497);

        Table topTableCont = constructTopSegment();

        Table mainTableCont = new Table();
        mainTableCont.defaults().space(30);
        mainTableCont.setFillParent(true);
        mainTableCont.add(topTableCont);
        mainTableCont.row();
        mainTableCont.add(descriptionCont).expandY().top().spaceTop(50);
        mainTableCont.row();
        mainTableCont.add(powerWidget).height(100);
        mainTableCont.row();
        // The returned cell is stored so the rewards container can later be swapped out of this
        // slot.
        rewardsContainerCell = mainTableCont.add(rewardsContainer).padBottom(230);

        // The background is added first and the enemy last, so the enemy draws over both the
        // background and the UI table.
        addActor(sceneBackgroundActor);
        addActor(mainTableCont);
        addActor(enemyActor);
    }

    /**
     * This is called from the animation listener, so the enemy changes on the transition's switch
     * frame and not when the animation starts.
     */
    private void onTransitionSwitchEvent () {
        setEnemySkin();
    }

    private void setEnemySkin (String skinName) {
        Skeleton enemySkeleton = enemyActor.getSkeleton();
        // Tracks are cleared and slots reset to the setup pose so nothing from the old skin's
        // running animation remains before idle restarts.
        enemyActor.getState().clearTracks();
        enemySkeleton.setSkin(skinName);
        enemySkeleton.setSlotsToSetupPose();
        enemyActor.playAnimation("idle");
    }

    private void setEnemySkin () {
        // The skin is chosen from MissionEnemies by the current level index.
        setEnemySkin(MissionEnemies.getSkinForCount(LibraryRunSystem.getCurrentLevel()));
    }

    private Table constructTopSegment () {
        ILabel title = Labels.make(GameFont.STROKED_50, I18NKeys.LIBRARY_QUEST.getKey());
        levelLabel = Labels.make(GameFont.STROKED_36, I18NKeys.LEVEL_N_ORANGE.getKey());

        Image rubberImage = new Image(Resources.getDrawable("library-sign-1"));
        Image signImage = new Image(Resources.getDrawable("library-sign"));

        Table rubberCont = new Table();
        rubberCont.setFillParent(true);
        // The negative pads push the small image past the cell edges, toward the bottom-left of
        // the sign.
        rubberCont.add(rubberImage).size(51, 45).expand().bottom().padBottom(-30).padLeft(-80);

        Table signCont = new Table();
        signCont.setFillParent(true);
        signCont.add(signImage).size(767, 390).padTop(80);
        signCont.addActor(rubberCont);

        Table topTableCont = new Table();
        // The sign is added as a free actor rather than a cell, so it sits behind the title and
        // level label and takes no part in the table layout.
        topTableCont.addActor(signCont);
        topTableCont.add(title).padTop(70);
        topTableCont.row();
        topTableCont.add(levelLabel).padBottom(20);

        return topTableCont;
    }

    /**
     * The order matters: the rewards must be filled before updateButtonsLayout decides whether the
     * container is shown at all.
     */
    private void setData (LibraryRunGameData.LibraryRunLevelData data) {
        setZombie(data);
        setRewards();
        updateButtonsLayout();
    }

    private void setZombie (LibraryRunGameData.LibraryRunLevelData data) {
        levelLabel.format(LibraryRunSystem.getCurrentLevel() + 1);

        // Power comes from fight data generated for this level and is shown in formatted form by
        // setPower.
        long power = FightBalanceFormulas.calculatePower(data.generateFightData());
        setPower(power);

        setEnemySkin();
    }

    public void setPower (long power) {
        powerWidget.setText(FightBalanceFormulas.formatPower(power));
        // The label colour is set back to white on every update.
        powerWidget.setLabelColor(ColorLibrary.WHITE.getColor());
    }

    /**
     * With all levels completed, only one widget is shown, filled with the previous payload.
     * Otherwise a previous widget is added when winCount > 0, and the current widget always
     * follows. For example, winCount 2 gives two widgets and winCount 0 gives one.
     */
    private void setRewards () {
        rewardsContainer.clearChildren();
        int winCount = LibraryRunSystem.getWinCount();
        if (LibraryRunSystem.allLevelsCompleted()) {
            claimCurrentRewardsWidget.setData(API.get(LibraryRunSystem.class).getPreviousRewardPayload());
            rewardsContainer.add(claimCurrentRewardsWidget).expandY();
            return;
        }
        if (winCount > 0) {
            claimPreviousRewardsWidget.setData(API.get(LibraryRunSystem.class).getPreviousRewardPayload());
            rewardsContainer.add(claimPreviousRewardsWidget).expandY();
        }
        claimCurrentRewardsWidget.setData(API.get(LibraryRunSystem.class).getCurrentRewardPayload());
        rewardsContainer.add(claimCurrentRewardsWidget).expandY();
    }

    @EventHandler
    public void onCurrencyChangedEvent (MissionCurrencyChangedEvent event) {
        // Changes to any other currency leave the layout untouched.
        if (event.getCurrencyType() != CustomCurrency.LIBRARY_KEY) return;

        updateButtonsLayout();
    }

    private void updateButtonsLayout () {
        // The container is detached first and stays detached on the early-return path.
        rewardsContainerCell.setActor(null);
        LibraryRunSystem librarySystem = (API.get(LibraryRunSystem.class));
        boolean inCooldown = LibraryRunSystem.getConfig().getRwCost().isInCooldown();
        // When the fight can't be afforded and the rw cost isn't in cooldown, only the rw option
        // is shown and the rewards are hidden.
        if (!librarySystem.canAffordFight() && !inCooldown) {
            bottomPanel.showRvOnly();
            return;
        }

        rewardsContainerCell.setActor(rewardsContainer);

        // The remaining cases are: all levels done gives the claim button only; no wins gives
        // fight only; otherwise claim-previous and fight appear together.
        if (LibraryRunSystem.allLevelsCompleted()) {
            bottomPanel.showPrevClaimOnly();
            bottomPanel.getClaimPreviousButton().getAdditionalTextLabel().setText(I18NKeys.CLAIM_CAMEL.getKey());
        } else {
            if (LibraryRunSystem.getWinCount() == 0) {
                bottomPanel.showFightOnly();
            } else {
                bottomPanel.showPrevAndFight();
                bottomPanel.getClaimPreviousButton().getAdditionalTextLabel().setText(I18NKeys.CLAIM_PREVIOUS.getKey());
            }
        }

        // Button states are refreshed after the layout choice, whichever branch ran.
        bottomPanel.getChallengeButton().updateState();
        bottomPanel.getClaimPreviousButton().updateState();
    }

    @Override
    protected void initBottomPanel () {
        // Both the superclass field and this class's typed field are assigned, so APage and this
        // page refer to the same panel.
        super.bottomPanel = this.bottomPanel = new MissionBottomPanel.Builder()
                .countFormatter(CostOffsetButton.getCurrencySlashFormatter(CustomCurrency.LIBRARY_KEY))
                .fightCost(GameData.get().getLibraryRunGameData().getFightCost())
                .sweepCost(GameData.get().getLibraryRunGameData().getSweepCost())
                .rwCost(GameData.get().getLibraryRunGameData().getRwCost())
                .fightOnClick(() -> {
                    API.get(LibraryRunSystem.class).performTransactionAndStartFight();
                })
                .sweepOnClick(() -> {
                    Cost sweepCost = GameData.get().getLibraryRunGameData().getSweepCost();
                    // The lambda given as the last argument tags the previous payload with the
                    // claim button as its source actor, when a payload exists, and then claims it.
                    API.get(SaveData.class).performTransaction(sweepCost, "library-run", "library-run-sweep", () -> {
                        RewardPayload rewardPayload = API.get(LibraryRunSystem.class).getPreviousRewardPayload();
                        if (rewardPayload != null) {
                            rewardPayload.setSourceActor(bottomPanel.getClaimPreviousButton());
                        }
                        API.get(LibraryRunSystem.class).claimPrevious();
                    });
                })
                .rwOnClick(() -> {
                    // The rw click only performs the transaction; no follow-up is attached here.
                    API.get(ASaveData.class).performTransaction(GameData.get().getLibraryRunGameData().getRwCost(), "library-run");
                })
                .fightButtonNotificationProvider(LibraryRunFightNotificationProvider.class)
                .sweepButtonNotificationProvider(LibraryRunSweepNotificationProvider.class)
                .rwButtonNotificationProvider(RWLibraryRunNotificationProvider.class)
                .build();
    }

    @Override
    protected void initTopPanel () {
        super.initTopPanel();
        // The top panel is replaced with the shared player-info panel from the base UI layout.
        super.topPanel = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel();
        super.topPanelGlossaryEnabled = false;
    }

    private void playBackgroundTransitionAnimation () {
        // The enemy starts with the previous level's skin, clamped at 0, so levels 0 and 1 both
        // use count 0. For example, at level 3 the skin for 2 stays until the "zombie-switch"
        // event swaps it.
        setEnemySkin(MissionEnemies.getSkinForCount(Math.max(0,  LibraryRunSystem.getCurrentLevel() - 1)));
        sceneBackgroundActor.getState().clearTracks();
        sceneBackgroundActor.getSkeleton().setSlotsToSetupPose();
        // The transition plays once, and the looping "idle" is queued after it.
        sceneBackgroundActor.addAnimation("transition", false);
        sceneBackgroundActor.addAnimation("idle", true);
    }

    @Override
    protected void initCurrencyArray () {
        super.initCurrencyArray();
        // The inherited currency list is cleared, so the top panel shows only the library key and
        // HC, in that order.
        topPanelCurrencyArray.clear();
        topPanelCurrencyArray.add(CustomCurrency.LIBRARY_KEY);
        topPanelCurrencyArray.add(Currency.HC);
    }

    @Override
    public void act (float delta) {
        super.act(delta);

        // This runs after super.act has acted the children for this frame, and places the enemy 25
        // units below the bone's world position.
        enemyActor.setPosition(zombiePositionBone.getWorldX(), zombiePositionBone.getWorldY() - 25);
    }

    @Override
    public void show () {
        super.show();
        // The level data is reloaded on every show, not only on construction.
        setData(LibraryRunSystem.getCurrentLevelData());
        if (showTransition) {
            playBackgroundTransitionAnimation();
            // The flag is cleared so the transition plays only once per request.
            showTransition = false;
        }

        // audio events posted when the library screen opens
        AudioManager.controller().postGlobalEvent(2993301108L);
        AudioManager.controller().postGlobalEvent(3756104227L);
    }

    @Override
    public void hide () {
        super.hide();
    }

    @Override
    public void sizeChanged () {
        super.sizeChanged();
        // The offsets follow the page size on every resize; for example, a 1000×2000 page gives
        // 480 and -160.
        sceneBackgroundActor.setSpineScale(2, getWidth() * 0.48f, getHeight() * -1 * 0.08f);
    }
}
