/*
 * Shows a rescue mission screen for one LevelPerkData. It displays the enemy's name, HP bar and
 * fighter stats, the next fight bonus skill from RescueSystem and the characters to rescue, plus a
 * button that starts the rescue fight. constructContent builds the widgets once, and setData
 * stores the perk data and refreshes all three sections from it. The RESCUE button and the
 * bonus-skill event handler both reuse that stored data. When a bonus skill is applied while the
 * page is shown, the handler re-runs setData and replays a pop-in animation on the bonus skill
 * widget, and two public methods switch the rescue text and back button between a customer variant
 * and a basic variant.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.RescueEnemyFightData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.FighterBonusSkillData;
import com.dralevia.zombieoutpost.events.RescueBonusSkillAppliedEvent;
import com.dralevia.zombieoutpost.game.gamelogic.RescueSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.HierarchicBottomPanel;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;
import com.dralevia.zombieoutpost.ui.widgets.fight.FightBonusSkillWidget;
import com.dralevia.zombieoutpost.ui.widgets.fight.FighterInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.fight.RescueCharactersContainer;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RescuePage extends APage implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(RescuePage.class);
    public RescuePage() {
        super();
        // The tinted skull image sits in a table that fills its parent; its fixed 1000 size with a
        // -400 top pad pulls it upward from the table's centre.
        Image bg = new Image(Resources.getDrawable("ui-rescue-bg-skull", Color.valueOf("#ffffff10")), Scaling.fit);
        Table table = new Table();
        table.setFillParent(true);
        float dim = 1000;
        table.add(bg).size(dim, dim).padTop(-400);

        ZombieHeadMovingBackground zombies = new ZombieHeadMovingBackground(ZombieHeadMovingBackground.Style.builder()
                .backgroundColor(Color.valueOf("#252424"))
                .textureTint(Color.valueOf("#232221"))
                .build());
        // The moving backdrop is sent behind the other content actors, and the skull table is
        // nested inside it so the skull draws over the backdrop but under the page widgets.
        content.addActor(zombies);
        zombies.toBack();
        zombies.addActor(table);
        // Back action order: close this page, post a global audio event, then open the upgrade
        // dialog.
        setOnBack(() -> {
            PageManager.close();
            AudioManager.controller().postGlobalEvent(2701801667L);
            DialogManager.show(UpgradeDialog.class);
        });


        // Registering in the constructor lets the bonus-skill handler below receive events for the
        // page's whole lifetime; the handler itself ignores events while the page is hidden.
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Last perk data given to setData; null until a non-null value arrives, then read by the
     * RESCUE button and by the bonus-skill handler.
     */
    private LevelPerkData currentPerkData;

    private FightBonusSkillWidget fightBonusSkillWidget;
    private CharacterFightInfoWidget fightInfoWidget;
    private RescueCharactersContainer rescueCharactersContainer;

    @Override
    protected void constructContent(Table table) {
        Table titleSegment = constructTitleSegment();
        fightInfoWidget = new CharacterFightInfoWidget();
        fightBonusSkillWidget = new FightBonusSkillWidget();
        rescueCharactersContainer = new RescueCharactersContainer();
        rescueCharactersContainer.showFence(true);

        rescueCharactersContainer.setBackground(Squircle.SQUIRCLE_90.getDrawable(Color.valueOf("#434141")));

        // The rows stack as title, enemy info (which takes spare vertical space), bonus skill,
        // then a characters container fixed at 560 high.
        table.padTop(150).padBottom(30);

        table.add(titleSegment);
        table.row();
        table.add(fightInfoWidget).growX().expandY().padLeft(62).padRight(62);
        table.row();
        table.add(fightBonusSkillWidget).expandX();
        table.row();
        table.add(rescueCharactersContainer).growX().height(560).padLeft(55).padRight(55).spaceTop(50);
    }

    @Override
    protected void initTopPanel() {
        super.initTopPanel();
        // After the base setup, topPanel is replaced with the shared top panel from the main UI
        // layout.
        topPanel = GameUI.get().getBaseUILayout().getTopPanel();
    }

    @Override
    protected void initCurrencyArray() {
        // Currencies shown in the top panel, in this order.
        topPanelCurrencyArray.add(Currency.HC);
        topPanelCurrencyArray.add(Currency.RW);
    }

    @Override
    public void show() {
        super.show();
        AudioManager.controller().postGlobalEvent(526784692L);
    }


    /**
     * Null input is ignored and leaves the previous data and widgets as they were; the bonus skill
     * section reads RescueSystem's next modifier rather than anything from perkData.
     */
    public void setData(LevelPerkData perkData) {
        if(perkData == null) return;
        currentPerkData = perkData;
        updateEnemy();
        updateCharacters();
        updateFightModifierWidget();
    }

    private void updateCharacters() {
        RescueSystem rescueSystem = API.get(RescueSystem.class);
        rescueCharactersContainer.setData(rescueSystem.getRescueCharacterNames(currentPerkData));
    }

    private void updateEnemy() {
        fightInfoWidget.setData(currentPerkData.getRescueEnemyFightData());

    }

    private void updateFightModifierWidget() {
        RescueSystem rescueSystem = API.get(RescueSystem.class);
        FighterBonusSkillData nextFightModifier = rescueSystem.getNextFightModifier();

        // With no upcoming modifier the widget is only hidden and keeps its old data; it is made
        // visible again before new data is set.
        if(nextFightModifier == null){
            fightBonusSkillWidget.setVisible(false);
            return;
        }else{
            fightBonusSkillWidget.setVisible(true);
        }


        fightBonusSkillWidget.setData(nextFightModifier);
    }

    private Table constructTitleSegment() {
        ILabel title = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), I18NKeys.RESCUE_MISSION.getKey());
        Table t = new Table();
        t.setBackground(Resources.getDrawable("ui-header-panel"));
        t.add(title).growX().pad(20, 60, 0, 60);
        return t;
    }

    @Override
    protected void constructBottomPanelContent(Table table) {
        super.constructBottomPanelContent(table);
        JuicyTextButton juicyTextButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_28, I18NKeys.RESCUE.getKey());
        juicyTextButton.setOnClick(() -> {
            RescueSystem rescueSystem = API.get(RescueSystem.class);
            // Starts the fight with whatever perk data setData last stored.
            rescueSystem.startRescueFight(currentPerkData);
        });
        table.add(juicyTextButton).minWidth(497).height(185).expand();
    }

    @EventHandler
    public void onRescueFightModifierApplied(RescueBonusSkillAppliedEvent event){
        if(!isShown()) return;

        // Zero alpha and zero scale make the pop-in start from nothing; if currentPerkData is
        // null, nothing restores them and the widget stays invisible.
        resetFightBonusSkillAnimationState();

        if(currentPerkData != null){
            setData(currentPerkData);
            // Queued with postRunnable so the animation starts on a later frame, after setData has
            // refreshed the widget's contents.
            Gdx.app.postRunnable(this::boinkBonusSkillWidget);
        }
    }

    private void resetFightBonusSkillAnimationState() {
        fightBonusSkillWidget.clearActions();
        fightBonusSkillWidget.getColor().a = 0;
        fightBonusSkillWidget.setScale(0);
        // Scene2d applies a group's scale when drawing only with transform on;
        // boinkBonusSkillWidget switches it off again at the end.
        fightBonusSkillWidget.setTransform(true);
    }

    private void boinkBonusSkillWidget() {
        // A centre origin makes the widget grow from its middle. Timeline: a 0.25 s delay, then
        // 0.72 s of scaling from 0 to 1 with elasticOut overshoot, with alpha fading in over the
        // first 0.2 s of that span, about 0.97 s in total.
        fightBonusSkillWidget.setOrigin(Align.center);
        float scaleDurationForScale = 0.72f;

        ParallelAction parallelAction = Actions.parallel(
                Actions.scaleTo(1f, 1f, scaleDurationForScale, Interpolation.elasticOut),
                CustomActions.fadeIn(0.2f)
        );

        fightBonusSkillWidget.addAction(Actions.sequence(
                Actions.delay(0.25f),
                parallelAction,
                Actions.run(() -> {
                    // Once at full scale, transform is turned off again.
                    fightBonusSkillWidget.setTransform(false);
                })
        ));

    }

    /**
     * Customer variant shows the fight-zombies text and hides the back button; the cast requires
     * the bottom panel to be a HierarchicBottomPanel, otherwise it throws ClassCastException.
     */
    public void setCustomerRescueView() {
        rescueCharactersContainer.setRescueText(I18NKeys.RESCUE_FIGHT_ZOMBIES.getKey());
        ((HierarchicBottomPanel) getBottomPanel()).getBackButton().setVisible(false);

    }

    /**
     * Basic variant shows the prisoners info text and brings the back button back.
     */
    public void setBasicRescueView() {
        rescueCharactersContainer.setRescueText(I18NKeys.RESCUE_PRISONERS_INFO.getKey());
        ((HierarchicBottomPanel) getBottomPanel()).getBackButton().setVisible(true);
    }

    /**
     * Stacks the enemy name, a 610-wide HP bar and a fighter info widget; all three are filled
     * from one RescueEnemyFightData in setData.
     */
    private static class CharacterFightInfoWidget extends Table {

        private final ILabel enemyNameLabel;
        private final FighterInfoWidget fighterInfoWidget;

        private final UniversalProgressBar enemyHpBar;

        public CharacterFightInfoWidget(){
            enemyNameLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
            // maxProgress 1 means progress is given as a fraction, and with automatic label
            // updates off, updateProgressBar writes the label text itself.
            enemyHpBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_25.getRegionName(), ColorLibrary.RED_LIGHT.getColor())
                    .background(Squircle.SQUIRCLE_25.getRegionName(), ColorLibrary.WHITE.getColor())
                    .border(Squircle.SQUIRCLE_25_BORDER.getRegionName(), Color.valueOf("#231f1e"))
                    .label(Labels.make(GameFont.STROKED_18, ColorLibrary.WHITE.getColor()))
                    .labelAlignment(Align.center)
                    .labelPad(0, 0, 8, 0)
                    .shine("ui-white-pixel", Color.valueOf("#FFFFFF33"))
                    .maxProgress(1)
                    .updateLabelAutomatically(false)
                    .build();
            fighterInfoWidget = new FighterInfoWidget();

            add(enemyNameLabel);
            row();
            add(enemyHpBar).width(610);
            row();
            add(fighterInfoWidget).growX().spaceTop(42);
        }

        /**
         * Each step reads the same data; updateProgressBar and setFighterInfoWidgetData each call
         * generateFightData on their own.
         */
        void setData(RescueEnemyFightData data){
            setFighterInfoWidgetData(data);
            updateProgressBar(data);
            updateEnemyName(data.getTitle());
        }

        void updateEnemyName(String title){
            // The title is treated as a key and upper-cased through MiscUtils before display.
            enemyNameLabel.setText(MiscUtils.keyToUpperCase(title));
        }

        /**
         * Fill is the bonus-applied HP divided by the HP computed from the generated fight data.
         * Example: computed HP 2000 and bonus-applied HP 500 give 0.25, and the label reads the
         * translated HP title, a space, then 500 abbreviated. A missing HP entry counts as 0,
         * which gives an empty bar.
         */
        void updateProgressBar(RescueEnemyFightData data){
            IFightData fd = data.generateFightData();

            float fullHpAmount = FightBalanceFormulas.obtainStatsFromFightData(fd).getValue(MStat.HP);
            float hpBonus = data.getBonusSkillAppliedStats().get(MStat.HP, 0f);
            enemyHpBar.setCurrentProgress(hpBonus/fullHpAmount);

            Localization localization = API.get(Localization.class);
            CharSequence name = localization.getTranslatedKey(MStat.HP.getTitle());

            // hpBonus is truncated to an int before abbreviation, so 499.9 is shown as 499.
            enemyHpBar.getLabel().setText(MiscUtils.append(name, " ", MiscUtils.numberToAbbreviation((int)hpBonus)));
        }

        void setFighterInfoWidgetData(RescueEnemyFightData data){
            IFightData fd = data.generateFightData();
            fighterInfoWidget.setData(fd);
            // The widget first gets the generated fight data, then the bonus-applied stats through
            // a separate call.
            fighterInfoWidget.setStats(data.getBonusSkillAppliedStats());
        }
    }

}
