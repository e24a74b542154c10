/*
 * Shows a pet's combat stats as a grid of clickable title/value rows, each of which pops a toast
 * explaining the stat. initLabels builds the attack and attack-chance widgets plus four per-stat
 * widgets once, and updateFrom stores the pet, rewrites every value and re-adds the widgets to the
 * table, breaking rows every cols cells. showOnlyNonZeroStats and setCols only change a setting
 * and redraw from the stored pet, so they change nothing on screen until a pet has been passed to
 * updateFrom.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MissionGameData;
import com.dralevia.zombieoutpost.data.missions.PetRarityConfigData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;

public class PetStatWidget extends Table implements EventListener {

    /**
     * Holds one widget per secondary stat, keyed by stat; updateFrom and animateStatUpgrade look
     * widgets up here, and the layout follows this map's iteration order, which for an ObjectMap
     * is not the order of the array in initLabels.
     */
    private final ObjectMap<MStat, StatInfoWidget> activeStatsWidgetMap = new ObjectMap<>();

    private StatInfoWidget attackPercentage;
    private StatInfoWidget attackChance;

    private MPetItem pet;
    private boolean showOnlyNonZeroStats;
    /**
     * Number of widgets per row; addInfoWidget starts a new row whenever the child count is a
     * multiple of it.
     */
    private int cols = 2;

    public PetStatWidget(GameFont font) {
        API.get(EventModule.class).registerEventListener(this);
        // Every cell added later inherits these defaults: 40 px spacing to the left and 15 px
        // above between cells, growing horizontally and left-aligned.
        defaults().spaceLeft(40).spaceTop(15).growX().left();
        initLabels(font);
    }

    public void showOnlyNonZeroStats(){
        showOnlyNonZeroStats = true;
        update();
    }

    public void setCols(int cols) {
        this.cols = cols;
        update();
    }

    public void initLabels(GameFont font) {
        Color titleColor = ColorLibrary.GRANITE_GRAY.getColor();
        Color valueColor = ColorLibrary.WHITE.getColor();

        attackPercentage = new StatInfoWidget(I18NKeys.STAT_ATK.getKey(), font, titleColor, valueColor);
        attackPercentage.setOnClick(() -> ToastSystem.getInstance().showToast(attackPercentage, I18NKeys.PET_ATK_INFO.getKey(), 644, GameFont.BOLD_22));
        attackChance = new StatInfoWidget(I18NKeys.STAT_ATKC.getKey(), font, titleColor, valueColor);
        attackChance.setOnClick(() -> ToastSystem.getInstance().showToast(attackChance, I18NKeys.ATK_CHANCE.getKey(), 272, GameFont.BOLD_22));
        MStat []stats = {
                MStat.STUN,
                MStat.DODGE,
                MStat.COMBO,
                MStat.REGEN,
        };

        for (MStat mStat : stats) {
            String title = mStat.getTitle();
            StatInfoWidget statInfoWidget = new StatInfoWidget(title, font, titleColor, valueColor);
            // Shows 0% until updateFrom writes the real value.
            statInfoWidget.setValue("0%");
            // The toast text is built on each click from the translated stat title followed by the
            // translated @CHANCE key, separated by one space.
            statInfoWidget.setOnClick(()-> {
                String chance = (String) API.get(Localization.class).getTranslatedKey("@CHANCE");
                CharSequence stat = API.get(Localization.class).getTranslatedKey(title);
                ToastSystem.getInstance().showToast(statInfoWidget, stat + " " + chance, 272, GameFont.BOLD_22);
            });

            activeStatsWidgetMap.put(mStat, statInfoWidget);
        }

    }

    public void update() {
        updateFrom(pet);
    }

    public void updateFrom(MPetItem pet) {
        this.pet = pet;

        // A null pet is still stored, so later update() calls stop here too, and the table keeps
        // whatever rows it already shows.
        if(pet == null) return;

        // Removes all rows so each call rebuilds the layout from scratch; addInfoWidget's row
        // breaks rely on the child count starting from zero here.
        clearChildren();
        MissionGameData missionGameData = GameData.get().getMissionGameData();
        MRarity petRarity = pet.getRarity();
        // Attack chance is looked up per rarity from the mission config, not read from the pet.
        PetRarityConfigData petRarityConfigData = missionGameData.getPetRarityConfigMap().get(petRarity);
        // Pet attack is rounded to a whole number, e.g. 12.6 shows as 13% and 12.4 as 12%; with
        // showOnlyNonZeroStats, anything under 0.5 rounds to 0 and the row is hidden.
        int rounded = Math.round(pet.getPetAttack());
         attackPercentage.setValue(rounded + "%");
        if (!showOnlyNonZeroStats || rounded != 0)
            addInfoWidget(attackPercentage);
        // The chance is printed as a float, so a value of 25 shows as 25.0%.
        float chance = petRarityConfigData.getChanceToAttack();
        attackChance.setValue(chance + "%");
        if (!showOnlyNonZeroStats || chance != 0)
            addInfoWidget(attackChance);


        ObjectFloatMap<MStat> stats = pet.getTotalStats();

        for (ObjectMap.Entry<MStat, StatInfoWidget> entry : activeStatsWidgetMap) {

            MStat stat = entry.key;
            // Stored values are fractions turned into percentages with two decimals: 0.12345 times
            // 10000 is 1234.5, rounds to 1235, and divided by 100 gives 12.35%. A stat missing
            // from the pet's totals counts as 0.
            float statValue = Math.round(stats.get(stat, 0) * 10000) / 100f;
            StatInfoWidget statWidget = activeStatsWidgetMap.get(stat);
            statWidget.setValue(statValue + "%");
            // The value is written before this skip, so a hidden widget still holds current data.
            if (showOnlyNonZeroStats && statValue == 0) continue;
            addInfoWidget(statWidget);

        }

    }

    private void addInfoWidget(StatInfoWidget statInfoWidget) {
        add(statInfoWidget);
        // getChildren() counts the widgets added since clearChildren, so with cols = 2 the second,
        // fourth and sixth widgets each close a row, and with cols = 3 rows break after the third
        // and sixth.
        if (getChildren().size % cols == 0) {
            row();
        }
    }

    public void animateAtkUpgrade(){
        MiscUtils.boinkActor(attackChance);
    }

    /**
     * Only the four stats put in the map by initLabels have widgets, so stat should be one of
     * them.
     */
    public void animateStatUpgrade(MStat stat){
        MiscUtils.boinkActor(activeStatsWidgetMap.get(stat));
    }

    /**
     * Resets only the displayed text; the stored pet and the widgets currently in the table are
     * left as they are.
     */
    public void setEmptyStats(){
        this.attackChance.setValue(0);
        this.attackPercentage.setValue(0);
        for (StatInfoWidget statInfoWidget : activeStatsWidgetMap.values()) {
            statInfoWidget.setValue("0%");
        }
    }

    public class StatInfoWidget extends PressableTable {
        private final Label statValue;

        /**
         * The title sits in a fixed 200 px cell and is ellipsized when longer; the value cell
         * expands over the rest of the row and right-aligns the number.
         */
        public StatInfoWidget(String title, GameFont font, Color titleColor, Color valueColor) {
            Label statTitle = Labels.make(font, titleColor, title);
            statTitle.setEllipsis(true);
            statValue = Labels.make(font, valueColor, "");

            add(statTitle)
                    .width(200);
            add(statValue)
                    .expandX().right();
        }

        public void setValue(String value) {
            this.statValue.setText(value);
        }

        public void setValue(int value) {
            this.statValue.setText(value);
        }
    }

}
