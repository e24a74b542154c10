/*
 * A pressable, pooled row that presents one military-gear skin group: its icon, title, power
 * boost, a track of unlocked against total skins, and one line for each passive or active stat.
 * setData first clears the row through setEmpty, then fills it from the group data and ends with
 * reEvaluate. reEvaluate refreshes only the track and the equipped highlight. It also runs on
 * every skin-equipped event, because the constructor registers the row with the event module.
 * Pressing the row opens the group preview dialog with the current data.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinGroupPreviewDialog;
import com.dralevia.zombieoutpost.ui.widgets.arena.NameSpineCountWidget;

public class SkinSetRowWidget extends PressableTable implements EventListener {

    static {
        // Gives Pooling.WIDGET_POOL a factory, so rows can be obtained from the pool instead of
        // built by hand.
        Pooling.WIDGET_POOL.addPool(SkinSetRowWidget::new, SkinSetRowWidget.class);
    }

    private final SkinsTrackContainer trackContainer;
    /**
     * Highlight overlay that is visible only while this row's group is the equipped skin set.
     */
    private final LayerWidget equippedLayer;

    private Image skinGroupIcon;
    private ILabel nameLabel;
    private WidgetsContainer<SkinStatRowWidget> skinsStatsContainer;
    private MilitaryGearSkinGroupData data;
    private NameSpineCountWidget powerWidget;

    /**
     * One "stat: value" line. It is pooled, so setData can obtain one for each stat and
     * freeChildren can release them.
     */
    public static class SkinStatRowWidget extends Table {

        static {
            Pooling.WIDGET_POOL.addPool(SkinStatRowWidget::new, SkinStatRowWidget.class);
        }
        private final ILabel statLabel;

        private final ILabel valueLabel;

        public SkinStatRowWidget() {
            statLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor());
            statLabel.setAlignment(Align.left);
            statLabel.setDynamic(true);

            valueLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#8ceb2f"));
            valueLabel.setAlignment(Align.left);
            valueLabel.setDynamic(true);

            defaults().height(30);
            add(statLabel).minWidth(220f);
            add(valueLabel).expand().left().width(105f);
        }

        /**
         * The translated title is looked up on every call and gets a trailing colon;
         * MissionsManager.formatStatValue formats the value, with true as its third argument.
         */
        public void setData(MStat stat, float value) {
            Localization localization = API.get(Localization.class);
            String string = localization.getTranslatedKey(stat.getTitle()).toString();
            statLabel.setText( string + ":");
            valueLabel.setText(MissionsManager.formatStatValue(stat, value, true));
        }
    }

    public SkinSetRowWidget() {
        setPressedScale(0.95f);
        setOnClick(() -> {
            // A row cleared by setEmpty has no data, so a press does nothing.
            if(data == null) return;
            // The data is handed over before show, so the dialog already holds this group when it
            // appears.
            DialogManager.get(SkinGroupPreviewDialog.class).setData(data);
            DialogManager.show(SkinGroupPreviewDialog.class);
        });

        // Uses the builder defaults: 31 by 31 icons with 6 units of space between them.
        trackContainer = new SkinsTrackContainer.Builder().build();

        // constructContent assigns the icon, name, stats and power fields that setData and
        // setEmpty use later.
        Table constructContent = constructContent();
        equippedLayer = new LayerWidget(Resources.getDrawable("ui-skinset-selected", Color.valueOf("#61bc09")), 20);
        // The layer is added before the content cell's actor, so it is drawn behind the content.
        addActor(equippedLayer);
        add(constructContent).grow();

        // Registration is what lets onMilitaryGearSkinEquippedEvent refresh the highlight whenever
        // a skin is equipped.
        API.get(EventModule.class).registerEventListener(this);
    }

    private Table constructContent() {
        Table leftSegment = constructLeftSegment();
        Table statsSegment = constructStatsSegment();

        Table table = new Table();
        table.pad(0, 0, 24, 25);
        table.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        table.add(leftSegment).grow();
        table.add(statsSegment).grow().spaceLeft(35);
        return table;
    }

    private Table constructLeftSegment() {
        skinGroupIcon = new Image();
        skinGroupIcon.setScaling(Scaling.fit);
        Table skinGroupIconTable = new Table();
        // The icon table fills the left segment as a free actor. Its negative pads let the icon
        // spill 85 above, 65 left and 50 right of the segment, and the bottom pad of 20 lifts it.
        skinGroupIconTable.setFillParent(true);
        skinGroupIconTable.add(skinGroupIcon)
                .grow()
                .pad(-85, -65, 20, -50);

        Table table = new Table();
        table.add(trackContainer).padLeft(25).padRight(25).expand().bottom();
        // Added after the track, so the icon is drawn over it.
        table.addActor(skinGroupIconTable);
        return table;
    }

    private Table constructStatsSegment() {
        nameLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("f4e7de"));
        nameLabel.setEllipsis(true);

        skinsStatsContainer = new WidgetsContainer<>(2);
        skinsStatsContainer.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#bdada2")));
        skinsStatsContainer.pad(15, 30, 15, 30);
        skinsStatsContainer.defaults().minWidth(325).spaceLeft(30).expand().left();

        powerWidget = new NameSpineCountWidget.Builder()
                .font(GameFont.STROKED_28)
                .labelColor(Color.valueOf("#8ceb2f"))
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .loop(false)
                .build()
                .addSpine(80, 0.8f, 20, 0)
                .addCountLabel();


        Table powerLabelTable = new Table();
        powerLabelTable.setBackground(Resources.getDrawable("ui-dialog-panel-badge-right"));
        powerLabelTable.add(powerWidget).expand().padLeft(40).padTop(-12).padBottom(35);

        Table table = new Table();
        table.add(nameLabel).padBottom(10).width(485);
        // The right pad of -70 pushes the power badge 70 units past the right edge of the stats
        // segment.
        table.add(powerLabelTable).width(351).padRight(-70).padTop(10).expandX().right();
        table.row();
        table.add(skinsStatsContainer).colspan(2).height(165).growX();
        return table;
    }

    /**
     * Does nothing when there is no data.
     */
    public void reEvaluate() {
        if(data == null) return;

        int unlockedCount = data.getUnlockedCount();
        // For example, 2 unlocked out of 5 skins gives 2 unlocked icons and 3 locked ones.
        int maxCount = data.getSkins().size;
        trackContainer.setData(unlockedCount, maxCount);
        // Reference equality: the highlight shows only when SkinManager returns this same group
        // object.
        equippedLayer.setVisible(SkinManager.getEquippedSkinSet() == data);
    }

    public void setData(MilitaryGearSkinGroupData data) {
        // Clearing first releases the stat lines of any previous group before new ones are added,
        // and leaves the row empty when data is null.
        setEmpty();

        if(data == null) return;

        this.data = data;

        ObjectFloatMap<MStat> stats = data.getPassiveStats();
        ObjectFloatMap<MStat> activeStats = data.getActiveStats();

        // Walking MStat.cache instead of the maps keeps the stat lines in the cache's order.
        for (MStat stat : MStat.cache) {
            // -1 marks a missing entry, so a stat whose stored value is exactly -1 is treated as
            // absent.
            float i = stats.get(stat, -1f);
            if(i != -1f) {
                SkinStatRowWidget skinStatRowWidget = Pooling.WIDGET_POOL.obtain(SkinStatRowWidget.class);
                skinStatRowWidget.setData(stat, i);
                skinsStatsContainer.add(skinStatRowWidget);
            }

            // A stat found in both maps gets two lines, with the passive one first.
            i = activeStats.get(stat, -1f);
            if(i != -1f) {
                SkinStatRowWidget skinStatRowWidget = Pooling.WIDGET_POOL.obtain(SkinStatRowWidget.class);
                skinStatRowWidget.setData(stat, i);
                skinsStatsContainer.add(skinStatRowWidget);
            }
        }

        skinGroupIcon.setDrawable(data.getIcon());
        nameLabel.setText(data.getTitle());

        // Puts "+" in front of the abbreviated friendly string of the power boost percent.
        String friendlyStringAbbreviated = MiscUtils.append("+", BigNumber.getFriendlyString(data.getPowerBoostPercent(), 3, true, true)).toString();
        powerWidget.setCount(friendlyStringAbbreviated);

        // Runs last, so the track and the highlight read the data just stored.
        reEvaluate();
    }

    /**
     * Also called by setData. The skin track is left unchanged here, because only reEvaluate
     * updates it.
     */
    public void setEmpty() {
        equippedLayer.setVisible(false);
        data = null;
        skinsStatsContainer.freeChildren();
        skinGroupIcon.setDrawable(null);
        nameLabel.setText("");
        powerWidget.setCount(0);
    }

    @EventHandler
    public void onMilitaryGearSkinEquippedEvent(MilitaryGearSkinEquippedEvent event) {
        reEvaluate();
    }
}
