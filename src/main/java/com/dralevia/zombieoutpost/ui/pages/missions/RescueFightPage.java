/*
 * Runs the rescue mission fight scene on top of the shared fight-page base, then shows either a
 * win panel with the rescued characters or a lose panel with leave, loot and voucher-skip choices.
 * setFightData must be called before each fight: it stores the level perk data that the win view
 * and the voucher skip reuse later, loads the location scene, feeds the world and shows or hides
 * the bonus-skill icon for the next fight modifier. During playback, playAction checks each action
 * against that modifier and pulses the icon when the action matches the modifier's stat. The lose
 * buttons are rebuilt on every loss from the saved loss count and the voucher balance.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.FighterBonusSkillData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.game.gamelogic.RescueSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MFighter;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionAction;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimInput;
import com.dralevia.zombieoutpost.logic.shim.fightsim.RescueFightResult;
import com.dralevia.zombieoutpost.logic.worlds.RescueFightWorld;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.EasyIconTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.fight.RescueCharactersContainer;
import com.dralevia.zombieoutpost.ui.widgets.fight.RescueVoucherSkipView;

public class RescueFightPage extends AFightScenePage<RescueFightWorld, RescueFightResult> {
    /**
     * Character scale for the win container, indexed by the number of rescued characters and
     * clamped into range: 0 gives 2, 1 gives 1.5, 2 gives 1.2, and 3 or more give 1.
     */
    private static final float[] SPINE_SCALES_FOR_AMOUNT = new float[]{2f, 1.5f, 1.2f, 1f};

    private TextOffsetButton leaveButton;
    private EasyIconTextButton lootButton;
    private RescueVoucherSkipView skipWithVoucherView;
    private Table topButtonTable, bottomButtonTable, bonusSkillWrapper;
    private PressableTable bonusSkillButton;
    /**
     * Set by setFightData and read again by showWinView and the voucher skip callback, so both act
     * on the same rescue level.
     */
    private LevelPerkData levelPerkData;
    private RescueCharactersContainer rescueCharactersContainer;
    /**
     * Modifier for the current fight, or null when there is none; null hides the bonus icon and
     * stops playAction from pulsing it.
     */
    private FighterBonusSkillData fightModifier;
    /**
     * Built once in the constructor, which also assigns bonusSkillButton and bonusSkillWrapper;
     * showSkillBonus and the pulse rely on those fields being set.
     */
    private final Table fightBonusSkillOverlay;

    public RescueFightPage() {
        super();
        world = new RescueFightWorld();
        fightBonusSkillOverlay = constructBonusSkillOverlaySegment();
    }

    @Override
    protected void onFightSetupFinished(RescueFightResult rescueFightResult) {
        super.onFightSetupFinished(rescueFightResult);
        // The overlay is added to overlayTable after each fight setup; its visibility was already
        // decided by showSkillBonus in setFightData.
        overlayTable.addActor(fightBonusSkillOverlay);
    }

    /**
     * Steps run in this order: state is reset and the location scene loaded before setupWorld
     * receives the input, rescue characters are added to the world only after setup, and the
     * modifier is fetched last so the icon reflects the coming fight.
     */
    public void setFightData(LevelPerkData levelPerkData, FightSimInput input, RescueFightResult fightResult) {
        this.levelPerkData = levelPerkData;

        resetState();

        loadCurrentLocationScene();

        setupWorld(input, fightResult);
        RescueSystem rescueSystem = API.get(RescueSystem.class);
        Array<String> rescueCharacters = rescueSystem.getRescueCharacterNames(levelPerkData);

        ((RescueFightWorld)world).addRescueCharacters(rescueCharacters);

        fightModifier = rescueSystem.getNextFightModifier();
        showSkillBonus(fightModifier);
    }

    /**
     * A null modifier only hides the overlay; otherwise the click handler is replaced on each call
     * so the toast shows the current modifier's description, 300 wide in bold 24 white.
     */
    private void showSkillBonus(FighterBonusSkillData data) {
        if(data == null) {
            fightBonusSkillOverlay.setVisible(false);
        }
        else {
            bonusSkillButton.setOnClick(() -> ToastSystem.getInstance().showToast(bonusSkillButton, data.getDescription(), 300f, GameFont.BOLD_24, Color.WHITE));
            fightBonusSkillOverlay.setVisible(true);
        }
    }

    /**
     * The base class plays the action first; the pulse check below is skipped when there is no
     * modifier, when the modifier targets the enemy, or when its stat is not a MISC_STAT. Only the
     * first stat modifier's stat is checked.
     */
    @Override
    protected void playAction(MissionAction action, Runnable onFinish) {
        super.playAction(action, onFinish);

        if (fightModifier == null || fightModifier.getTarget() == FighterBonusSkillData.ModifierTarget.ENEMY) {
            return;
        }

        MStat targetStat = fightModifier.getFighterStatModifiers().first().getStat();
        if (targetStat.getStatType() != MStat.StatType.MISC_STAT) {
            return;
        }

        // The main character is the first fighter on the left side of the fight input; an identity
        // comparison decides whether this action came from it.
        MFighter mainCharacter = currentFightInput.getLeft().first();
        MFighter actionSource = action.getSource();
        boolean targetIsMainCharacter = actionSource == mainCharacter;
        MissionAction.Action tacticType = action.getAction();

        if (shouldBoink(tacticType, targetStat, targetIsMainCharacter)) {
            boinkFightBonusSkillWidget();
        }
    }

    /**
     * Matches an action against the modifier stat and against who performed it. DODGE pulses only
     * when the source is not the main character, while STUN, REGEN, LIFE_STEAL, CRITICAL and
     * APPLY_POISON pulse only when it is; for example a CRITICAL by the main character with
     * modifier stat CRIT returns true, but the same action with stat DODGE returns false. Any
     * other action returns false.
     */
    private boolean shouldBoink(MissionAction.Action actionName, MStat targetStat, boolean targetIsMainCharacter) {
        boolean returnValue;
        switch (actionName) {
            case DODGE:
                returnValue = targetStat == MStat.DODGE && !targetIsMainCharacter;
                break;
            case STUN:
                returnValue = targetStat == MStat.STUN && targetIsMainCharacter;
                break;
            case REGEN:
                returnValue = targetStat == MStat.REGEN && targetIsMainCharacter;
                break;
            case LIFE_STEAL:
                returnValue = targetStat == MStat.LIFE_STEAL && targetIsMainCharacter;
                break;
            case CRITICAL:
                returnValue = targetStat == MStat.CRIT && targetIsMainCharacter;
                break;
            case APPLY_POISON:
                returnValue = targetStat == MStat.POISON && targetIsMainCharacter;
                break;
            default:
                returnValue = false;
                break;
        }

        return returnValue;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Pressing T also triggers the pulse, once per key press, whatever the modifier.
        if (Gdx.input.isKeyJustPressed(Input.Keys.T)) {
            boinkFightBonusSkillWidget();
        }
    }

    /**
     * Clearing actions first cancels a running pulse, so repeated triggers restart from scale 1
     * instead of stacking.
     */
    private void boinkFightBonusSkillWidget() {
        bonusSkillWrapper.clearActions();

        // A Table only renders scale while transform is on, so it is enabled here and switched off
        // again when the pulse sequence ends; the centre origin makes the icon grow in place.
        bonusSkillWrapper.setTransform(true);
        bonusSkillWrapper.setScale(1f);
        bonusSkillWrapper.setOrigin(Align.center);
        ParallelAction action = MiscUtils.getBoinkAction(2.2f, 0f, false, Interpolation.swingOut);
        bonusSkillWrapper.addAction(Actions.sequence(action, Actions.run(() -> {
            bonusSkillWrapper.setTransform(false);
        })));
    }

    /**
     * Loads the world scene named after the current location in game data.
     */
    public void loadCurrentLocationScene() {
        String currentSceneName = GameData.get().getCurrentLocationData().getName();
        world.loadScene(currentSceneName);
    }

    /**
     * The congratulation label sits in a fill-parent table added as a child of the characters
     * container, so it overlays the top of the container above the characters. The container and
     * the OK button are stacked in winTable, and OK closes all pages.
     */
    @Override
    protected void constructWinTable(Table winTable) {
        super.constructWinTable(winTable);

        ILabel congratsLabel0 = Labels.make(GameFont.BOLD_28, I18NKeys.RESCUE_FINISHED_CONGRATS.getKey());
        congratsLabel0.setAlignment(Align.center);
        congratsLabel0.setWrap(true);

        Table bg = new Table();
        bg.setFillParent(true);
        bg.add(congratsLabel0)
                .expand()
                .growX()
                .top()
                .padTop(15f)
                .padLeft(20f)
                .padRight(20f);

        rescueCharactersContainer = new RescueCharactersContainer() {
            @Override
            protected float getScaleForAmount(int size) {
                return RescueFightPage.SPINE_SCALES_FOR_AMOUNT[MathUtils.clamp(size, 0, RescueFightPage.SPINE_SCALES_FOR_AMOUNT.length - 1)];
            }
        };
        // Semi-transparent black squircle behind the rescued characters.
        rescueCharactersContainer.setBackground(Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("#00000080")));
        rescueCharactersContainer.addActor(bg);

        TextOffsetButton confirmButton = new TextOffsetButton(OffsetButton.Style.ORANGE_BIG, GameFont.BOLD_40, I18NKeys.OK.getKey());
        confirmButton.setOnClick(PageManager::closeAll);

        // bottom aligner
        Table b = new Table();
        b.add(rescueCharactersContainer)
                .expandY()
                .bottom();

        winTable.add(rescueCharactersContainer)
                .spaceTop(29f)
                .padLeft(53f)
                .padRight(53f)
                .height(513f)
                .growX();

        winTable.row();

        winTable.add(confirmButton)
                .minWidth(481f)
                .height(203f)
                .spaceTop(60f);
    }

    /**
     * Puts a centred failure message in the upper half and the button area in the lower half; both
     * cells use expandY, so the message sits at the bottom of its half and the buttons at the top
     * of theirs. The button tables stay empty here and are filled by rebuildLoseButtonsTable on
     * each loss.
     */
    @Override
    protected void constructLoseTable(Table loseTable) {
        super.constructLoseTable(loseTable);

        loseTable.padLeft(131f);
        loseTable.padRight(131f);

        leaveButton = new TextOffsetButton(OffsetButton.Style.BLUE_BIG, GameFont.BOLD_36, I18NKeys.LEAVE.getKey());
        // Closes all pages through a 0.45 second fade transition.
        leaveButton.setOnClick(() -> GameUI.get().fadeInFadeOut(0.45f, PageManager::closeAll));

        lootButton = EasyIconTextButton.ICON_TEXT_HORIZONTAL(OffsetButton.Style.ORANGE_BIG, GameFont.BOLD_36, I18NKeys.LOOT.getKey(), Resources.getDrawable("ui/ui-mission-icon"));
        lootButton.getImgCell().padTop(30f).padBottom(33f);
        lootButton.getLabelCell().padBottom(12).spaceLeft(16f).padRight(15f);
        lootButton.setOnClick(this::onLootPressed);

        topButtonTable = new Table();
        // Top row cells get a fixed 526 by 204 size; bottom cells get only the width, which the
        // voucher view overrides with 700.
        topButtonTable.defaults().expandX().width(526f).height(204f);

        bottomButtonTable = new Table();
        bottomButtonTable.defaults().expandX().width(526f);

        Table buttonsTable = new Table();
        buttonsTable.add(topButtonTable).grow();
        buttonsTable.row();
        buttonsTable.add(bottomButtonTable).grow().spaceTop(125f);

        ILabel failureMessageLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor(), I18NKeys.BECOME_STRONGER_INFO.getKey());
        failureMessageLabel.setAlignment(Align.center);
        failureMessageLabel.setWrap(true);
        loseTable.add(failureMessageLabel).width(870).expandY().bottom();
        loseTable.row();

        loseTable.add(buttonsTable).growX().expandY().top().spaceTop(133f);
    }

    /**
     * Character names are fetched again from the stored level perk data, so the container shows
     * the same rescue the fight was set up for.
     */
    @Override
    public void showWinView() {
        super.showWinView();
        RescueSystem rescueSystem = API.get(RescueSystem.class);
        Array<String> rescueCharacterNames = rescueSystem.getRescueCharacterNames(levelPerkData);
        rescueCharactersContainer.setData(rescueCharacterNames);
    }

    /**
     * Places the perk icon as a 200 by 200 button near the bottom-left of a fill-parent overlay;
     * the pulse scales the wrapper table, keeping it apart from the button's own pressed scale of
     * 0.97.
     */
    private Table constructBonusSkillOverlaySegment() {
        Table overlay = new Table();
        overlay.setFillParent(true);

        Image skillIcon = new Image(Resources.getDrawable("ui/ui-rescue-perk-icon"));
        skillIcon.setScaling(Scaling.fit);

        bonusSkillButton = new PressableTable();
        bonusSkillButton.setPressedScale(0.97f);
        bonusSkillButton.add(skillIcon).grow();

        bonusSkillWrapper = new Table();
        bonusSkillWrapper.add(bonusSkillButton).grow();

        overlay.add(bonusSkillWrapper).expand().bottom().left().size(200f, 200f).padBottom(200f).padLeft(48f);
        return overlay;
    }

    @Override
    public void showLoseView() {
        super.showLoseView();

        rebuildLoseButtonsTable();
    }

    /**
     * Both tables are cleared first so repeated losses do not add duplicate buttons. With exactly
     * one saved loss only the loot button shows; any other count puts leave on the right and loot
     * on the left of the top row.
     */
    private void rebuildLoseButtonsTable() {
        topButtonTable.clearChildren();
        bottomButtonTable.clearChildren();

        SaveData saveData = API.get(SaveData.class);
        if(saveData.get().getRescuePlayerData().getLosses() == 1) {
            // only loot button
            topButtonTable.add(lootButton);
        }
        else {
            topButtonTable.add(leaveButton).right();
            topButtonTable.add(lootButton).left().spaceLeft(96f);
        }

        RescueSystem rescueSystem = API.get(RescueSystem.class);
        boolean rescueSkipEnabled = rescueSystem.isRescueSkipEnabled();
        // The voucher skip row appears only when rescue skip is enabled and at least one voucher
        // is held.
        if(rescueSkipEnabled && CustomCurrencyBank.getAmount(CustomCurrency.RESCUE_SKIP_VOUCHER) > 0) {
            Table skipWithVoucherView = getSkipWithVoucherView();
            bottomButtonTable.add(skipWithVoucherView).width(700f);
        }
    }

    /**
     * Created lazily once and reused across losses, while the cost button state is refreshed on
     * every call. The skip callback does nothing without level perk data; otherwise it closes all
     * pages and reports a win for that level.
     */
    private Table getSkipWithVoucherView() {
        if (skipWithVoucherView == null) {
            skipWithVoucherView = new RescueVoucherSkipView(() -> {
                if(levelPerkData == null) {
                    return;
                }

                PageManager.closeAll();
                API.get(RescueSystem.class).onWin(levelPerkData);
            });
        }

        skipWithVoucherView.getSkipCostButton().updateState();

        return skipWithVoucherView;
    }

    private void onLootPressed() {
        // Travels to the home world and shows the looting page from the travel callback.
        GameLogic.travelToHomeWorld(() -> PageManager.show(LootingPage.class), false);
    }

    @Override
    protected void onFightFinished(RescueFightResult rescueFightResult) {
        super.onFightFinished(rescueFightResult);
        // Posted after the base class has handled the result.
        AudioManager.controller().postGlobalEvent(3137897282L);
    }

    @Override
    public void hide() {
        super.hide();
        AudioManager.controller().postGlobalEvent(2701801667L);
    }
}
