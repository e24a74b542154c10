/*
 * Builds the pet-run lobby page and keeps it in step with PetRunSystem and the save data.
 * constructContent lays out the background, title, description, owned pets, quick-equip button,
 * enemy preview, power label and reward widgets once. On each show, setData fills them for the
 * current level and chooses which bottom-panel buttons appear. The page is registered for events
 * so it can re-choose those buttons when barn keys change. It can also point a finger at the pets
 * button after quick-equip sends a player with no pets to LootingPage. The bottom panel's fight,
 * sweep and rewarded actions are wired in initBottomPanel through PetRunSystem and currency
 * transactions.
 */
package com.dralevia.zombieoutpost.ui.pages.petrun;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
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
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.petrun.PetRunGameData;
import com.dralevia.zombieoutpost.data.petrun.PetRunSaveData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PetRunLoadoutUpdatedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.managers.equip.UniversalQuicEquipStrategies;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.petrun.PetRunFightNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.petrun.PetRunSweepNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.petrun.RWPetRunNotificationProvider;
import com.dralevia.zombieoutpost.logic.petrun.PetRunFightSystem;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBottomPanel;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionPageRewardsWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.OwnedPetsWidget;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PetRunPage extends APage implements EventListener, IMissionModePage {
    private static final Logger log = LoggerFactory.getLogger(PetRunPage.class);
    /**
     * Added to the second boink argument for the quick-equip button, so the button gets 0.6 where
     * ownedPetsWidget gets 0.1.
     */
    private static final float QUICK_EQUIP_HINT_OFFSET = 0.5f;

    private SpineActor sceneBackgroundActor;

    private ILabel levelLabel;

    private Table rewardsContainer;
    /**
     * Kept so updateButtonsLayout can detach the rewards row and put it back without rebuilding
     * the table.
     */
    private Cell<Table> rewardsContainerCell;

    private MissionPageRewardsWidget claimPreviousRewardsWidget;
    private MissionPageRewardsWidget claimCurrentRewardsWidget;

    /**
     * Shadows the superclass field of the same name; initBottomPanel assigns both.
     */
    private MissionBottomPanel bottomPanel;

    private SpineActor enemyActor;
    private OwnedPetsWidget ownedPetsWidget;
    private JuicyTextButton quickEquipButton;

    private SpineLabelWidget powerWidget;

    /**
     * One-shot flag: quick-equip sets it when no pet is owned, and onPageOpenedEvent clears it
     * once LootingPage opens.
     */
    private boolean showPetsButtonFingerOnLootingPageOpen;

    public PetRunPage () {
        // Registration routes MissionCurrencyChangedEvent and PageOpenedEvent to the @EventHandler
        // methods below for the life of the page.
        API.get(EventModule.class).registerEventListener(this);
        // bottomPanel has no field initializer, so it must already be set by initBottomPanel
        // before this line or the call fails.
        bottomPanel.setOnBack(() -> {
            PageManager.close();
            AudioManager.controller().postGlobalEvent(2695022775L);
        });
    }

    @Override
    protected void constructContent(Table parent) {
        sceneBackgroundActor = new SpineActor();
        sceneBackgroundActor.setFromAssetRepository("pet-run");
        sceneBackgroundActor.addAnimation("idle-1", true);
        sceneBackgroundActor.setSpineScale(2.0f, 0.0f, 0.0f);
        sceneBackgroundActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());

        ILabel description = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.PET_RUN_DESC.getKey());
        description.setWrap(true);
        description.setAlignment(Align.center);

        Table descrTable = new Table();
        descrTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000020")));
        descrTable.add(description).width(1200).pad(20, 27, 20, 27);

        enemyActor = new SpineActor();
        enemyActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        enemyActor.setFromAssetRepository("character-pets");
        enemyActor.setSpineScale(280.0f, 30, 170f);

        ownedPetsWidget = new OwnedPetsWidget();

        quickEquipButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20,
                GameFont.STROKED_22,
                I18NKeys.QUICK_EQUIP.getKey());
        // With no pets owned, the button sends the player to LootingPage to get some; otherwise it
        // fills the loadout automatically.
        quickEquipButton.setOnClick(() -> {
            if(!PetsManager.isAnyObtained()){
                showPetsButtonFingerOnLootingPageOpen = true;
                PageManager.show(LootingPage.class);
            }else {
                Array<Pet> topPets = new Array<>();
                // Fills topPets with at most 5 pets from the inventory, chosen by the shared
                // quick-equip strategy.
                UniversalQuicEquipStrategies.pickTopN(PetsManager.getSaveData().getInventory(), 5, topPets);

                PetRunSaveData petRunSaveData = API.get(SaveData.class).get().getPetRunSaveData();
                // The loadout is cleared first so no slot from an earlier loadout survives when
                // fewer than 5 pets are picked.
                petRunSaveData.getLoadout().clear();

                for (int i = 0; i < topPets.size; i++) {
                    Pet pet = topPets.get(i);
                    // Slots are filled from 0 upward in pick order; with 3 pets, only slots 0 to 2
                    // are set.
                    petRunSaveData.getLoadout().putSlot(i, pet.getName());
                }

                // Tells listeners, such as the owned pets display, that the stored loadout
                // changed.
                PetRunLoadoutUpdatedEvent.fire();
            }
        });

        Table footerTable = new Table();
        footerTable.add(ownedPetsWidget);
        footerTable.row();
        footerTable.add(quickEquipButton).expandX().right().minWidth(198).height(120).padTop(20);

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

        powerWidget.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#00000020")));

        claimPreviousRewardsWidget = new MissionPageRewardsWidget(I18NKeys.PREVIOUS_LEVEL.getKey(), "#af8de7");
        claimCurrentRewardsWidget = new MissionPageRewardsWidget(I18NKeys.CURRENT_LEVEL.getKey(), "#ffbb4b");

        rewardsContainer = new Table();
        // Every reward widget gets at least 497 width and 136 spacing, so the previous and current
        // widgets sit side by side.
        rewardsContainer.defaults().expandX().space(136).minWidth(497);

        Table topSegment = constructTopSegment();

        Table mainTable = new Table();
        {
            mainTable.defaults().space(30);
            mainTable.setFillParent(true);

            mainTable.add(topSegment).width(800f).padTop(100);
            mainTable.row();
            mainTable.add(descrTable).padTop(50);
            mainTable.row();
            // expand lets the footer take the remaining vertical space, pushing the enemy, power
            // and rewards rows toward the bottom.
            mainTable.add(footerTable).expand().top().spaceTop(30);
            mainTable.row();
            mainTable.add(enemyActor);

            mainTable.row();
            mainTable.add(powerWidget).height(100);

            mainTable.row();
            // The returned cell is kept so updateButtonsLayout can empty and refill this slot.
            rewardsContainerCell = mainTable.add(rewardsContainer).padBottom(230);
        }

        // The background is added before mainTable so it draws behind all the content.
        addActor(sceneBackgroundActor);
        addActor(mainTable);
    }

    /**
     * Played when fight is pressed with an empty loadout, to draw the eye to the pets widget and
     * the quick-equip button.
     */
    private void animateEmptyLoadoutHint() {
        MiscUtils.boinkActor(ownedPetsWidget, 0.4f, 0.1f, 0.2f, false);
        MiscUtils.boinkActor(quickEquipButton, 0.4f, QUICK_EQUIP_HINT_OFFSET + 0.1f, 0.2f, false);
    }

    private void setEnemySkin(String skin) {
        Skeleton skeleton = enemyActor.getSkeleton();
        // Tracks are cleared before the skin swap so no running animation keeps driving slots
        // during the change.
        enemyActor.getState().clearTracks();

        skeleton.setSkin(skin);
        // Resets slots to the setup pose so the new skin's attachments show instead of those left
        // by the old skin.
        skeleton.setSlotsToSetupPose();
        enemyActor.playAnimation("idle");
    }

    private void setEnemySkin() {

        // The enemy skin follows PetRunSystem's win count with an adjusted difficulty of 0; it
        // does not use the level data passed to setData.
        int difficulty = PetRunSystem.getWinCount();
        int adjustedDifficulty = 0;

        String enemySkin = PetRunFightSystem.getIndexedEnemyString(difficulty, adjustedDifficulty);

        setEnemySkin(enemySkin);
    }

    private Table constructTopSegment() {
        // The sign images are added with addActor, not add, so the table layout ignores them; each
        // is placed by hand at twice its size.
        Image sign1 = new Image(Resources.getDrawable("pet-run-sign-1"));
        sign1.setScale(2);
        sign1.setPosition(10, 70);

        Image sign2 = new Image(Resources.getDrawable("pet-run-sign-1"));
        sign2.setScale(2);
        sign2.setPosition(710, 30);

        Image sign = new Image(Resources.getDrawable("pet-run-sign"));
        sign.setScale(2);
        sign.setPosition(-70, -75);


        ILabel title = Labels.make(GameFont.STROKED_50, I18NKeys.PET_RUN.getKey());
        title.setAlignment(Align.center);
        title.setWrap(true);

        // levelLabel is assigned here, so constructTopSegment must run before setZombie formats
        // it.
        levelLabel = Labels.make(GameFont.STROKED_36, I18NKeys.LEVEL_N_ORANGE.getKey());

        Table segmentTable = new Table();
        segmentTable.addActor(sign);
        segmentTable.addActor(sign1);
        segmentTable.addActor(sign2);
        segmentTable.add(title).width(850).height(140);
        segmentTable.row();
        segmentTable.add(levelLabel).padTop(-15);

        return segmentTable;
    }
    @Override
    protected void initCurrencyArray() {
        super.initCurrencyArray();

        // The default currency list is replaced so the top panel shows only barn keys and HC.
        topPanelCurrencyArray.clear();
        topPanelCurrencyArray.add(CustomCurrency.BARN_KEY);
        topPanelCurrencyArray.add(Currency.HC);
    }

    public void setData(PetRunGameData.PetRunLevelData data) {
        // The order matters: setRewards fills rewardsContainer before updateButtonsLayout decides
        // whether to reattach it.
        setZombie(data);
        setRewards();

        updateButtonsLayout();

        ownedPetsWidget.updateWidgets();
    }


    public void setPower (long power) {
        powerWidget.setText(FightBalanceFormulas.formatPower(power));
        // The colour is set back to white on every call, undoing any earlier colour change on the
        // label.
        powerWidget.setLabelColor(ColorLibrary.WHITE.getColor());
    }

    private void setZombie(PetRunGameData.PetRunLevelData levelData) {
        PetRunSystem prs = API.get(PetRunSystem.class);

        int currentStationIndex = prs.getCurrentStationIndex();
        levelLabel.format(currentStationIndex + 1);

        // The displayed enemy power is computed from the default stats of freshly generated fight
        // data for this level.
        setPower(FightBalanceFormulas.calculatePower(levelData.generateFightData().getDefaultStats()));
        setEnemySkin();
    }

    private void setRewards() {
        // Cleared on every call so repeated shows never stack duplicate widgets.
        rewardsContainer.clearChildren();

        // The previous-level rewards appear only after the first station; at index 0 only the
        // current rewards are shown, and at index 2 both are shown.
        if(API.get(PetRunSystem.class).getCurrentStationIndex() > 0) {
            claimPreviousRewardsWidget.setData(API.get(PetRunSystem.class).getPreviousRewardPayload());
            rewardsContainer.add(claimPreviousRewardsWidget);
        }

        claimCurrentRewardsWidget.setData(API.get(PetRunSystem.class).getCurrentRewardPayload());
        rewardsContainer.add(claimCurrentRewardsWidget);
    }

    @Override
    protected void initBottomPanel () {
        bottomPanel = new MissionBottomPanel.Builder()
                .countFormatter(CostOffsetButton.getCurrencySlashFormatter(CustomCurrency.BARN_KEY))
                .fightCost(GameData.get().getPetRunGameData().getFightCost())
                .sweepCost(GameData.get().getPetRunGameData().getSweepCost())
                .rwCost(GameData.get().getPetRunGameData().getRwCost())
                .fightOnClick(() -> {
                    // An empty or null loadout stops the fight and plays the hint instead of
                    // starting.
                    Array<String> slots =
                            API.get(SaveData.class).get().getPetRunSaveData().getLoadout().getSlots();

                    if (slots == null || slots.isEmpty()) {
                        animateEmptyLoadoutHint();
                        return;
                    }

                    PetRunSystem petRunSystem = API.get(PetRunSystem.class);

                    // PetRunSystem takes the fight cost and starts the fight.
                    petRunSystem.performTransactionAndStartFight();

                })
                .sweepOnClick(() -> {
                    Cost sweepCost = GameData.get().getPetRunGameData().getSweepCost();
                    // Pays the sweep cost, and only inside the success callback does it claim the
                    // previous level's rewards.
                    API.get(SaveData.class).performTransaction(sweepCost, "pet-run", "pet-run-sweep",
                        () -> {
                            RewardPayload previousRewardPayload = API.get(PetRunSystem.class).getPreviousRewardPayload();
                            // Tags the payload with the claim button as its source actor before
                            // the claim; this step is skipped when there is no previous payload.
                            if(previousRewardPayload != null) previousRewardPayload.setSourceActor(bottomPanel.getClaimPreviousButton());
                            API.get(PetRunSystem.class).claimPrevious();
                        });
                })
                .rwOnClick(() -> API.get(ASaveData.class).performTransaction(GameData.get().getPetRunGameData().getRwCost(), "pet_run"))
                .fightButtonNotificationProvider(PetRunFightNotificationProvider.class)
                .sweepButtonNotificationProvider(PetRunSweepNotificationProvider.class)
                .rwButtonNotificationProvider(RWPetRunNotificationProvider.class)
                .build();
        // Also stores the panel in the superclass's own field, which this class's private field
        // hides.
        super.bottomPanel = bottomPanel;
    }

    private void updateButtonsLayout() {
        PetRunSystem petRunSystem = API.get(PetRunSystem.class);

        // The rewards row is detached first; only the rewarded-only branch leaves it detached.
        rewardsContainerCell.setActor(null);

        boolean isInCooldown = PetRunSystem.getConfig().getRwCost().isInCooldown();

        // can't afford a fight and the rewarded option is available
        if(!PetRunSystem.canAffordFight() && !isInCooldown) {
            bottomPanel.showRvOnly();
            return;
        }

        // From here on, a fight is affordable or the rewarded option is on cooldown, so the
        // rewards row returns.
        rewardsContainerCell.setActor(rewardsContainer);

        // all levels completed
        if(PetRunSystem.allLevelsCompleted()) {
            bottomPanel.showPrevClaimOnly();
            bottomPanel.getClaimPreviousButton().getAdditionalTextLabel().setText(I18NKeys.CLAIM_CAMEL.getKey());
        }
        // first level
        else if(petRunSystem.getCurrentStationIndex() == 0) {
            bottomPanel.showFightOnly();
        }
        // not first level
        else {
            bottomPanel.showPrevAndFight();
            bottomPanel.getClaimPreviousButton().getAdditionalTextLabel().setText(I18NKeys.CLAIM_PREVIOUS.getKey());
        }

        // Button states are refreshed only on these paths; the rewarded-only branch returns before
        // reaching them.
        bottomPanel.getChallengeButton().updateState();
        bottomPanel.getClaimPreviousButton().updateState();
    }

    @EventHandler
    public void onCurrencyChangedEvent (MissionCurrencyChangedEvent event) {
        // Only barn-key changes can change fight affordability, so other currencies are ignored.
        if(event.getCurrencyType() != CustomCurrency.BARN_KEY) return;

        updateButtonsLayout();
    }

    @EventHandler
    public void onPageOpenedEvent (PageOpenedEvent event) {
        if(!showPetsButtonFingerOnLootingPageOpen) return;

        // Other pages opening leave the flag set, so the finger still waits for LootingPage.
        if(!event.getAClass().equals(LootingPage.class)) return;

        // The flag is cleared before showing the finger so it appears only once per quick-equip
        // redirect.
        showPetsButtonFingerOnLootingPageOpen = false;

        GameUI.getUIHighlightSystem()
                .showFinger(PageManager.get(LootingPage.class).getFeatureButtons().getPetsButton());
    }

    @Override
    protected void initTopPanel () {
        super.initTopPanel();
        // Replaces the default top panel with the shared player-info panel and turns its glossary
        // off.
        topPanel = GameUI.get().getBaseUILayout().getPlayerInfoTopPanel();
        topPanelGlossaryEnabled = false;
    }

    @Override
    public void show() {
        super.show();
        // The page is refilled with the current level's data every time it is shown, so it picks
        // up wins and claims made elsewhere.
        setData(PetRunSystem.getCurrentLevelData());

        AudioManager.controller().postGlobalEvent(2973088656L);
        AudioManager.controller().postGlobalEvent(2052118314L);
    }

    @Override
    public void sizeChanged() {
        super.sizeChanged();
        // On resize the background is re-scaled with a -300 offset in place of the 0 used at
        // construction.
        sceneBackgroundActor.setSpineScale(2.0f, 0.0f, -300.0f);
    }
}
