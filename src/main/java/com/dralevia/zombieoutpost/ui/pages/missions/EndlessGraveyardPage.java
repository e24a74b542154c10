/*
 * Builds and refreshes the Endless Graveyard mission screen. It shows a looping background, a
 * title sign with the level number, the enemy's skin and power, reward previews, and a bottom
 * panel of fight, sweep, claim and RW buttons. Each show() pulls the current level data from
 * EndlessGraveyardSystem and passes it to setData, which fills in the enemy, rewards and button
 * layout in that order. Changes to the graveyard-key currency arrive through the event module and
 * only redo the button layout. Both the reward list and the button layout read static state on
 * EndlessGraveyardSystem: win count, whether all levels are done, and affordability.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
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
import com.dralevia.zombieoutpost.data.game.EndlessGraveyardGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.graveyard.EndlessGraveyardFightNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.graveyard.EndlessGraveyardSweepNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.graveyard.RWEndlessGraveyardNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndlessGraveyardPage extends APage implements EventListener, IMissionModePage {

    private static final Logger log = LoggerFactory.getLogger(EndlessGraveyardPage.class);

    private SpineActor sceneBackgroundActor;

    private SpineActor enemyActor;

    private MissionPageRewardsWidget claimPreviousRewardsWidget;
    private MissionPageRewardsWidget claimCurrentRewardsWidget;
    private ILabel levelLabel;
    private SpineLabelWidget powerWidget;

    private MissionBottomPanel bottomPanel;

    private Table rewardsContainer;
    private Cell<Table> rewardsContainerCell;

    /**
     * Registers for events first, then reads bottomPanel, so initBottomPanel must already have
     * assigned that field before this line runs, or the setOnBack call fails. The back action
     * closes the page and posts a global audio event.
     */
    public EndlessGraveyardPage() {
        API.get(EventModule.class).registerEventListener(this);
        bottomPanel.setOnBack(() -> {
            PageManager.close();
            AudioManager.controller().postGlobalEvent(3619607337L);
        });

    }

    @Override
    protected void constructContent(Table pageContent) {
        // The background loops its idle animation and is added to the page before the content
        // table, so it draws behind everything else.
        sceneBackgroundActor = new SpineActor();
        sceneBackgroundActor.setFromAssetRepository("endless-graveyard");
        sceneBackgroundActor.addAnimation("idle", true);
        sceneBackgroundActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());


        ILabel descLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(),
                I18NKeys.ENDLESS_GRAVEYARD_DESC.getKey());
        descLabel.setWrap(true);
        descLabel.setAlignment(Align.center);

        Table descTable = new Table();
        descTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000060")));
        // The wrapped description is fixed at 1200 wide so the text breaks into lines inside the
        // translucent rounded box.
        descTable.add(descLabel).width(1200).pad(20, 27, 20, 27);


        enemyActor =  new SpineActor();
        enemyActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        enemyActor.setFromAssetRepository("character-workers");
        enemyActor.setSpineScale(290, 0 ,270);


        powerWidget = new SpineLabelWidget.Builder()
                .font(GameFont.STROKED_36)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(108)
                .spineScale(1, 15, 6)
                .labelPad(0, 120, 0, 54)
                .labelAlignment(Align.right)
                .build();

        powerWidget.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000040")));

        claimPreviousRewardsWidget = new MissionPageRewardsWidget(I18NKeys.PREVIOUS_LEVEL.getKey(), "#af8de7");
        claimCurrentRewardsWidget = new MissionPageRewardsWidget(I18NKeys.CURRENT_LEVEL.getKey(), "#ffbb4b");

        rewardsContainer = new Table();
        // Each reward widget gets at least 497 width and 136 spacing, so when both previous and
        // current rewards are shown they sit side by side with a fixed gap.
        rewardsContainer.defaults().expandX().space(136).minWidth(497);

        Table topSegment = constructTopSegment();

        Table content = new Table();
        content.defaults().space(30);
        content.setFillParent(true);
        content.add(topSegment).padTop(160);
        content.row();
        // expandY on the description row takes up the spare height, which pushes the enemy, power
        // and reward rows toward the bottom.
        content.add(descTable).expandY().top().spaceTop(100);
        content.row();
        content.add(enemyActor);
        content.row();
        content.add(powerWidget).padBottom(20).height(105);
        content.row();

        // The cell is kept so updateButtonsLayout can detach the reward row and put it back
        // without rebuilding the table.
        rewardsContainerCell = content.add(rewardsContainer).padBottom(230);


        addActor(sceneBackgroundActor);
        addActor(content);
    }


    /**
     * Clears the animation tracks before the skin switch so no old animation keeps posing the old
     * attachments. setSlotsToSetupPose then makes the new skin's attachments visible before idle
     * starts.
     */
    private void setEnemySkin(String skin) {
        Skeleton skeleton = enemyActor.getSkeleton();
        enemyActor.getState().clearTracks();

        skeleton.setSkin(skin);
        skeleton.setSlotsToSetupPose();
        enemyActor.playAnimation("idle");
    }

    private void setEnemySkin() {
        // The skin depends only on the current level index, so the same level always shows the
        // same enemy look.
        setEnemySkin(MissionEnemies.getSkinForCount(EndlessGraveyardSystem.getCurrentLevel()));
    }

    private Table constructTopSegment() {
        // Both side signs use the same texture, mirrored by the -2 versus 2 x-scale and tilted ±30
        // degrees, so they fan out symmetrically. They are placed with addActor at fixed
        // coordinates rather than in cells, so table layout does not move them.
        Image topSegmentBackground = new Image(Resources.getDrawable("endless-graveyard-sign-1"));
        topSegmentBackground.setScale(-2, 2);
        topSegmentBackground.rotateBy(30);
        topSegmentBackground.setPosition(400, 340);

        Image topSegmentBackground2 = new Image(Resources.getDrawable("endless-graveyard-sign-1"));
        topSegmentBackground2.setScale(2, 2);
        topSegmentBackground2.rotateBy(-30);
        topSegmentBackground2.setPosition(370, 340);

        Image topSegmentTop = new Image(Resources.getDrawable("endless-graveyard-sign"));
        topSegmentTop.setSize(1009, 276);
        topSegmentTop.setPosition(-100, -60);

        ILabel title = Labels.make(GameFont.STROKED_50, I18NKeys.ENDLESS_GRAVEYARD.getKey());
        title.setDynamic(true);

        levelLabel = Labels.make(GameFont.STROKED_36, I18NKeys.LEVEL_N_ORANGE.getKey());

        Table topSegmentTable = new Table();

        // Child order sets draw order: the main sign first, then the two tilted signs over it,
        // then the title and level labels added as cells last, on top.
        topSegmentTable.addActor(topSegmentTop);
        topSegmentTable.addActor(topSegmentBackground);
        topSegmentTable.addActor(topSegmentBackground2);

        topSegmentTable.add(title).height(100).width(800);
        topSegmentTable.row();
        topSegmentTable.add(levelLabel).padTop(-15);

        return topSegmentTable;
    }

    /**
     * Order matters: setZombie and setRewards fill in content, then updateButtonsLayout decides
     * whether the reward row is shown at all and which buttons appear.
     */
    public void setData(EndlessGraveyardGameData.EndlessGraveyardLevelData data) {
        setZombie(data);
        setRewards();

        updateButtonsLayout();
    }

    private void setZombie(EndlessGraveyardGameData.EndlessGraveyardLevelData data) {
        // The stored level is zero-based, so it is shown plus one; current level 0 reads as level
        // 1.
        levelLabel.format(EndlessGraveyardSystem.getCurrentLevel() + 1);

        // The power number is computed from fight data generated from the level data, not read
        // from a stored field.
        setPower(FightBalanceFormulas.calculatePower(data.generateFightData()));

        setEnemySkin();
    }

    public void setPower(long power) {
        powerWidget.setText(FightBalanceFormulas.formatPower(power));
        // The color is set back to white every time, overriding any color applied to the label
        // before.
        powerWidget.setLabelColor(ColorLibrary.WHITE.getColor());
    }

    private void setRewards() {
        // The container is emptied first so repeated calls never stack duplicate widgets.
        rewardsContainer.clearChildren();

        int winCount = EndlessGraveyardSystem.getWinCount();

        // Once every level is cleared, only one widget is shown. It is the current-level widget,
        // styled as current, but it holds the previous reward payload, because that is the reward
        // still to claim.
        if (EndlessGraveyardSystem.allLevelsCompleted()) {
            claimCurrentRewardsWidget.setData(API.get(EndlessGraveyardSystem.class).getPreviousRewardPayload());
            rewardsContainer.add(claimCurrentRewardsWidget).expandY();
            return;
        }

        // With no wins yet (winCount 0) there is nothing earned to claim, so only the
        // current-level reward is shown; with one or more wins both appear, previous on the left.
        if (winCount > 0){
            claimPreviousRewardsWidget.setData(API.get(EndlessGraveyardSystem.class).getPreviousRewardPayload());
            rewardsContainer.add(claimPreviousRewardsWidget).expandY();
        }

        claimCurrentRewardsWidget.setData(API.get(EndlessGraveyardSystem.class).getCurrentRewardPayload());
        rewardsContainer.add(claimCurrentRewardsWidget).expandY();

    }

    @EventHandler
    public void onCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        // Other mission currencies are ignored here; only a graveyard-key change can alter which
        // buttons are affordable.
        if (event.getCurrencyType() != CustomCurrency.GRAVEYARD_KEY) return; // other currency is not interesting

        updateButtonsLayout();
    }

    private void updateButtonsLayout() {
        // clear old actor
        rewardsContainerCell.setActor(null);

        EndlessGraveyardSystem endlessGraveyardSystem = API.get(EndlessGraveyardSystem.class);
        boolean rwInCooldown = EndlessGraveyardSystem.getConfig().getRwCost().isInCooldown();
        // RV mode means the player cannot pay for a fight and the RW offer is not on cooldown. For
        // example, out of keys with RW available shows only the RV button; out of keys with RW on
        // cooldown still goes to the normal layout.
        boolean isRvMode = (!endlessGraveyardSystem.canAffordFight() && !rwInCooldown);

        if (isRvMode) {
            bottomPanel.showRvOnly();
            // The early return also skips the button updateState calls below, which run only for
            // the non-RV layouts.
            return;
        } else {
            rewardsContainerCell.setActor(rewardsContainer);
            if (EndlessGraveyardSystem.allLevelsCompleted()) {
                // When all levels are done, the claim-previous button is the only button and is
                // relabelled as a plain claim.
                bottomPanel.showPrevClaimOnly();
                bottomPanel.getClaimPreviousButton().getAdditionalTextLabel().setText(I18NKeys.CLAIM_CAMEL.getKey());
            } else if (EndlessGraveyardSystem.getWinCount() <= 0) {
                bottomPanel.showFightOnly();
            } else {
                bottomPanel.showPrevAndFight();
                bottomPanel.getClaimPreviousButton().getAdditionalTextLabel().setText(I18NKeys.CLAIM_PREVIOUS.getKey());
            }
        }

        // Buttons refresh their state after the layout choice, so they reflect the cost and
        // currency at this moment.
        bottomPanel.getChallengeButton().updateState();
        bottomPanel.getClaimPreviousButton().updateState();
    }

    @Override
    protected void initBottomPanel() {
        // Assigns both the base-class panel and this class's typed field, so APage and this page
        // refer to the same panel. All three costs come from the graveyard game data, and the
        // counts use the graveyard-key slash formatter.
        super.bottomPanel = bottomPanel = new MissionBottomPanel.Builder()
            .countFormatter(CostOffsetButton.getCurrencySlashFormatter(CustomCurrency.GRAVEYARD_KEY))
            .fightCost(GameData.get().getEndlessGraveyardGameData().getFightCost())
            .sweepCost(GameData.get().getEndlessGraveyardGameData().getSweepCost())
            .rwCost(GameData.get().getEndlessGraveyardGameData().getRwCost())
            .fightOnClick(() -> {
                EndlessGraveyardSystem system = API.get(EndlessGraveyardSystem.class);
                system.performTransactionAndStartFight();
            })
            .sweepOnClick(() -> {
                Cost cost = GameData.get().getEndlessGraveyardGameData().getSweepCost();
                SaveData saveData = API.get(SaveData.class);

                // The reward is claimed only inside the transaction callback. The previous reward
                // payload is read and given the claim-previous button as its source actor before
                // claimPrevious is called.
                saveData.performTransaction(cost, "endless-graveyard", "endless-graveyard-sweep", () -> {
                    // receive reward
                    RewardPayload rewardPayload = API.get(EndlessGraveyardSystem.class).getPreviousRewardPayload();
                    if(rewardPayload != null){
                        rewardPayload.setSourceActor(bottomPanel.getClaimPreviousButton());
                    }

                    API.get(EndlessGraveyardSystem.class).claimPrevious();
                });
            })
            .rwOnClick(() -> {
                Cost rwCost = GameData.get().getEndlessGraveyardGameData().getRwCost();

                ASaveData saveData = API.get(ASaveData.class);
                // The RW transaction passes only the cost and source tag, with no completion
                // callback in this code.
                saveData.performTransaction(rwCost, "endless-graveyard");
            })
            .fightButtonNotificationProvider(EndlessGraveyardFightNotificationProvider.class)
            .sweepButtonNotificationProvider(EndlessGraveyardSweepNotificationProvider.class)
            .rwButtonNotificationProvider(RWEndlessGraveyardNotificationProvider.class)
            .build();
    }

    @Override
    protected void initTopPanel() {
        super.initTopPanel();
        // Swaps in the shared player-info top panel after the base setup and turns off its
        // glossary.
        topPanel = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel();
        topPanelGlossaryEnabled = false;
    }

    @Override
    protected void initCurrencyArray() {
        super.initCurrencyArray();
        // The base currency list is cleared and replaced, so the top panel shows exactly graveyard
        // keys then HC, in that order.
        topPanelCurrencyArray.clear();
        topPanelCurrencyArray.add(CustomCurrency.GRAVEYARD_KEY);
        topPanelCurrencyArray.add(Currency.HC);
    }

    @Override
    public void show() {
        super.show();

        // Data is reloaded on every show, so the level, rewards and buttons match the system's
        // state each time the page opens.
        setData(EndlessGraveyardSystem.getCurrentLevelData());

        AudioManager.controller().postGlobalEvent(3829238302L);
        AudioManager.controller().postGlobalEvent(4026288016L);
    }

    @Override
    public void sizeChanged() {
        super.sizeChanged();
        // The background is rescaled whenever the page size changes, keeping it fitted to the new
        // layout.
        sceneBackgroundActor.setSpineScale(2, 900, 0);
    }
}
