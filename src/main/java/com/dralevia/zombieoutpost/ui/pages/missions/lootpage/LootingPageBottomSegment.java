/*
 * Builds the looting page's bottom panel: a rounded white table with a faint dot pattern behind
 * its content, a feature-buttons row on top, and below it a row holding the gear slots widget, a
 * column of separator pills and two icon buttons. It registers itself for events on construction,
 * and when gear, skins, the current loadout or its title change it re-reads the current loadout
 * from save data, pushes it into the slots widget and name label, and bounces the slots when the
 * loadout index has changed. The feature-buttons row is collapsed by prepareFeatureButtonsAppear
 * or hideFeatureButtons and then grown by appearFeatureButtons, which animates the row height and
 * the gap above the gears and starts the buttons' own animation when it ends.
 * showFeatureButtonsImmediately jumps straight to the expanded layout.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.lootpage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.data.missions.save.ItemLoadoutSaveData;
import com.dralevia.zombieoutpost.events.missions.MilitaryGearSkinEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearEquippedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearLoadoutChangedEvent;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearLoadoutTitleChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.loot.SkinManager;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.managers.MilitaryGearManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.loadout.MilitaryGearLoadoutChangeDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.MilitaryGearItemEquipDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinSetsGlossaryDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.StatsDetailedInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.MilitaryGearsLoadoutWidget;
import com.dralevia.zombieoutpost.ui.widgets.loadout.display.MilitaryGearsLoadoutWidgetConfig;

public class LootingPageBottomSegment extends Table implements EventListener {
    private static final float FEATURE_BUTTONS_APPEAR_TIME_SCALE = 2;
    private static final float GEARS_TOP_SPACE_VISIBLE = 85;
    private static final float FEATURE_BUTTONS_VISIBLE_HEIGHT = 138;
    private static final float FEATURE_BUTTONS_COLLAPSED_HEIGHT = 95;
    /**
     * Length in seconds of the expand action that grows the feature row from its collapsed height
     * to 138 and moves the gears gap to 85.
     */
    private static final float FEATURE_BUTTONS_EXPAND_DURATION = 0.36f;
    private static final float GEARS_TOP_SPACE_COLLAPSED = 0;
    /**
     * During expansion the gap above the gears first rises to 85 + 18 = 103, then eases back down
     * to 85.
     */
    private static final float GEARS_TOP_SPACE_OVERSHOOT = 18;
    /**
     * For the first 18% of the action's progress the gears gap stays at its start value, so it
     * begins moving after the row height has started growing.
     */
    private static final float GEARS_TOP_SPACE_DELAY_PERCENT = 0.18f;
    /**
     * Share of the post-delay phase spent rising to the overshoot; the remaining 28% settles back
     * to 85.
     */
    private static final float GEARS_TOP_SPACE_OVERSHOOT_PHASE_PERCENT = 0.72f;

    /**
     * Order in which slots bounce when the loadout changes; a slot missing from the widget's map
     * is skipped and adds no delay.
     */
    private static final MilitarySlot[] DISPLAY_ORDER = {
            MilitarySlot.MELEE,
            MilitarySlot.WEAPON,
            MilitarySlot.HEAD,
            MilitarySlot.BODY,
            MilitarySlot.GLOVES,
            MilitarySlot.SHOES,
            MilitarySlot.NECK,
            MilitarySlot.WRIST,
            MilitarySlot.PANTS,
            MilitarySlot.BELT,
    };

    /**
     * Assigned in constructChangeLoadoutLayer during construction; shows the current loadout's
     * title, or blank when there is none.
     */
    private ILabel loadoutNameLabel;
    /**
     * Index of the loadout last shown; -1 means none yet, so the first refresh after construction
     * or after a null loadout does not animate.
     */
    private int lastLoadoutIndex = -1;

    private final MilitaryGearsLoadoutWidget gearsLoadoutWidget;
    private final Table loadoutChangeWidget;

    public MilitaryGearsLoadoutWidget getGearsLoadoutWidget() {
        return gearsLoadoutWidget;
    }

    private final LootingPageFeatureButtonsWidget featureButtonsWidget;

    public LootingPageFeatureButtonsWidget getFeatureButtonsWidget() {
        return featureButtonsWidget;
    }

    private final Table setStatsButtonsSegment;

    public Table getSetStatsButtonsSegment() {
        return setStatsButtonsSegment;
    }

    public Table getLoadoutChangeWidget() {
        return loadoutChangeWidget;
    }


    public LootingPageBottomSegment() {
        // Registered so the @EventHandler methods below receive gear, skin and loadout events.
        API.<EventModule>get(EventModule.class).registerEventListener(this);

        gearsLoadoutWidget = new MilitaryGearsLoadoutWidget(new MilitaryGearsLoadoutWidgetConfig(
                189, 194,
                20, 34, 20,
                34,
                25, 27, 19, 22,
                0, 0, 0, 0
        ), data -> {
            // The tapped slot's data is handed to the equip dialog before it is shown.
            DialogManager.get(MilitaryGearItemEquipDialog.class).setData(data);
            DialogManager.show(MilitaryGearItemEquipDialog.class);
        });

        // The change-loadout layer fills the gears widget as a child actor rather than a layout
        // cell, so it overlays the slots instead of taking space.
        loadoutChangeWidget = constructChangeLoadoutLayer();
        gearsLoadoutWidget.addActor(loadoutChangeWidget);

        featureButtonsWidget = new LootingPageFeatureButtonsWidget();

        setStatsButtonsSegment = constructSetStatButtonsSegment();
        Table separator = constructSeparator();
        Table gearsRow = new Table();
        // Gap of 38 between the slots widget, the separator and the button column.
        gearsRow.defaults().space(38);

        // widget containing all gear slots
        gearsRow.add(gearsLoadoutWidget);
        // decorative separator(s)
        gearsRow.add(separator);
        // buttons (skin sets, stats info)
        gearsRow.add(setStatsButtonsSegment);

        setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(ColorLibrary.WHITE.getColor()));

        // Added as a plain actor, so it draws behind the rows without taking a layout cell.
        addDotsBackgroundPattern();

        padTop(40).padBottom(150);

        // The row starts at full visible height, so the panel is expanded until
        // prepareFeatureButtonsAppear collapses it.
        featureButtonsCell = add(featureButtonsWidget).growX().padLeft(48).padRight(48).height(FEATURE_BUTTONS_VISIBLE_HEIGHT);
        row();
        // This cell's spaceTop is the gap animated by appearFeatureButtons; the gears row grows
        // into the remaining space.
        gearsWrapperCell = add(gearsRow).grow().spaceTop(GEARS_TOP_SPACE_VISIBLE).padLeft(19).padRight(19);
    }

    /**
     * Kept so the feature row height and the gears gap can be changed after construction; both are
     * assigned in the constructor.
     */
    private final Cell<LootingPageFeatureButtonsWidget> featureButtonsCell;
    private final Cell<Table> gearsWrapperCell;

    /**
     * clearActions cancels a running expand action before its end() can restore the visible height
     * and start the buttons' animation; it removes every action on this table, not only that one.
     */
    public void prepareFeatureButtonsAppear() {
        clearActions();
        featureButtonsWidget.resetAppearAnimationState();
        featureButtonsCell.height(FEATURE_BUTTONS_COLLAPSED_HEIGHT);
        gearsWrapperCell.spaceTop(GEARS_TOP_SPACE_COLLAPSED);
        invalidateFeatureButtonsLayout();
    }

    public void hideFeatureButtons() {
        prepareFeatureButtonsAppear();
    }

    public void showFeatureButtonsImmediately() {
        clearActions();
        featureButtonsCell.height(FEATURE_BUTTONS_VISIBLE_HEIGHT);
        gearsWrapperCell.spaceTop(GEARS_TOP_SPACE_VISIBLE);
        featureButtonsWidget.showImmediately();
        invalidateFeatureButtonsLayout();
    }

    /**
     * Starts from the current height and gap, so calling it mid-animation or after a collapse
     * continues from wherever the layout is.
     */
    public void appearFeatureButtons() {
        clearActions();

        // Cell.height sets min, pref and max height together, so the min height is the last height
        // applied.
        float startHeight = featureButtonsCell.getMinHeight();
        float startGearsTopSpace = gearsWrapperCell.getSpaceTop();

        TemporalAction action = new TemporalAction(FEATURE_BUTTONS_EXPAND_DURATION, Interpolation.sineOut) {
            @Override
            protected void update(float percent) {
                // The percent received has already been shaped by sineOut, and the apply call
                // shapes it once more for the height.
                featureButtonsCell.height(Interpolation.sineOut.apply(startHeight, FEATURE_BUTTONS_VISIBLE_HEIGHT, percent));
                gearsWrapperCell.spaceTop(calculateAnimatedGearsTopSpace(startGearsTopSpace, percent));
                invalidateFeatureButtonsLayout();
            }

            @Override
            protected void end() {
                featureButtonsCell.height(FEATURE_BUTTONS_VISIBLE_HEIGHT);
                gearsWrapperCell.spaceTop(GEARS_TOP_SPACE_VISIBLE);
                invalidateFeatureButtonsLayout();
                featureButtonsWidget.scheduleAppearAnimation();
            }
        };
        addAction(action);
    }

    /**
     * Re-lays out this table and its Table parent so a changed cell height or spacing takes effect
     * on the next layout pass.
     */
    private void invalidateFeatureButtonsLayout() {
        invalidateHierarchy();
        if (getParent() instanceof Table) {
            ((Table) getParent()).invalidateHierarchy();
        }
    }

    /**
     * Example with start 0: percent 0.18 gives phase 0 and returns 0; percent 0.59 gives phase
     * 0.41 / 0.82 = 0.5, below 0.72, so sineOut from 0 to 103 at 0.5 / 0.72 ≈ 0.69 gives about 91;
     * percent 1 gives phase 1 and sineIn from 103 to 85 at 1 returns 85.
     */
    private float calculateAnimatedGearsTopSpace(float startSpace, float percent) {
        float phasePercent = Math.max(0, percent - GEARS_TOP_SPACE_DELAY_PERCENT) / (1f - GEARS_TOP_SPACE_DELAY_PERCENT);
        if (phasePercent <= 0) {
            return startSpace;
        }
        if (phasePercent < GEARS_TOP_SPACE_OVERSHOOT_PHASE_PERCENT) {
            return Interpolation.sineOut.apply(
                    startSpace,
                    GEARS_TOP_SPACE_VISIBLE + GEARS_TOP_SPACE_OVERSHOOT,
                    phasePercent / GEARS_TOP_SPACE_OVERSHOOT_PHASE_PERCENT
            );
        }
        return Interpolation.sineIn.apply(
                GEARS_TOP_SPACE_VISIBLE + GEARS_TOP_SPACE_OVERSHOOT,
                GEARS_TOP_SPACE_VISIBLE,
                (phasePercent - GEARS_TOP_SPACE_OVERSHOOT_PHASE_PERCENT) / (1f - GEARS_TOP_SPACE_OVERSHOOT_PHASE_PERCENT)
        );
    }

    private void addDotsBackgroundPattern() {
        Resources resources = API.get(Resources.class);
        TextureRegion pattern = new TextureRegion(resources.getRegion("ui-tactical-gear-pattern-dots"));
        // Black with alpha 0x10, roughly 6% opacity.
        Color color = Color.valueOf("#00000010");
        PatternWidget patternWidget = new PatternWidget(pattern);
        patternWidget.orientation(PatternWidget.Orientation.HORIZONTAL);
        patternWidget.patternScale(2);
        patternWidget.patternColor(color);

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        wrapper.add(patternWidget).fillX().expand().bottom();
        addActor(wrapper);
        // Moved to the first child position so it draws under the rows; it spans the full width
        // and sits at the bottom.
        wrapper.toBack();
    }

    /**
     * Five 56-high pills stacked vertically, 28 apart.
     */
    private Table constructSeparator() {
        Table separator = new Table();
        separator.defaults().height(56).space(28);
        for (int i = 0; i < 5; i++) {
            separator.add(new Image(Squircle.SQUIRCLE_6.getDrawable(Color.valueOf("#dccbc1"))));
            separator.row();
        }

        return separator;
    }

    private Table constructSetStatButtonsSegment() {
        PressableTable button1 = new PressableTable();
        button1.setBackground(Resources.getDrawable("ui-looting-skinsets-icon"));
        button1.setOnClick(() -> {
            // With an equipped skin set the glossary opens scrolled to it; otherwise it opens at
            // its default position.
            if (SkinManager.getEquippedSkinSet() != null) {
                DialogManager.get(SkinSetsGlossaryDialog.class).showAndScroll(SkinManager.getEquippedSkinSet());
            } else {
                DialogManager.show(SkinSetsGlossaryDialog.class);
            }
        });
        PressableTable button2 = new PressableTable();
        button2.setBackground(Resources.getDrawable("ui-looting-stats-info-icon"));
        button2.setOnClick(() -> {
            // The stats are obtained from current fight data and handed back through free once the
            // dialog has received the final and raw maps.
            FighterStats fighterStats = FightBalanceFormulas.obtainStatsFromFightData();
            ObjectFloatMap<MStat> finalStats = fighterStats.getFinalStats();
            ObjectFloatMap<MStat> rawStats = fighterStats.getRawStats();
            DialogManager.show(StatsDetailedInfoDialog.class).setData(finalStats, rawStats);
            FightBalanceFormulas.free(fighterStats);
        });

        Table wrapper = new Table();
        // Both buttons are 128 by 133 with 83 between them vertically.
        wrapper.defaults().size(128, 133).space(83);
        wrapper.add(button1);
        wrapper.row();
        wrapper.add(button2);

        return wrapper;
    }

    /**
     * Also assigns loadoutNameLabel as a side effect, which is why refreshGears checks it for
     * null.
     */
    private Table constructChangeLoadoutLayer() {
        loadoutNameLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#796861"));

        JuicyIconButton changeButton = new JuicyIconButton(OffsetButton.Style.BLUE_JUICY_30_6, "ui-change-set-icon");
        changeButton.getShadow().setShadowHeight(65);

        Table buttonLayer = new Table();
        buttonLayer.setFillParent(true);
        buttonLayer.add(changeButton).size(80).expandX().right();

        PressableTable container = new PressableTable();
        // A pressed scale of 1 keeps the container from shrinking on press.
        container.setPressedScale(1f);
        container.setBackground(
                Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#d0c3bb")));
        container.add(loadoutNameLabel);
        container.addActor(buttonLayer);
        container.setOnClick(() -> {
            // The dialog is shown first and then given the full list of loadouts.
            DialogManager.show(MilitaryGearLoadoutChangeDialog.class);
            DialogManager.get(MilitaryGearLoadoutChangeDialog.class).setData(MilitaryGearManager.getLoadouts());
        });

        Table loadoutChangeLayer = new Table();
        loadoutChangeLayer.setFillParent(true);
        // Width is held between 400 and 450, pinned top right, and the negative top pad lifts it
        // 60 above the slots widget's top edge.
        loadoutChangeLayer.add(container).minWidth(400).maxWidth(450).expand().top().right().padTop(-60);

        return loadoutChangeLayer;
    }

    /**
     * Skin changes redraw the whole loadout, and only while the looting page is open.
     */
    @EventHandler
    public void onGearEquipped(MilitaryGearSkinEquippedEvent event) {
        if (!PageManager.isOpen(LootingPage.class)) {
            // no work if looting page not open
            return;
        }
        refreshGears();
    }

    @EventHandler
    public void onGearEquipped(MilitaryGearEquippedEvent event) {
        if (!PageManager.isOpen(LootingPage.class)) {
            // no work if looting page not open
            return;
        }

        // The loadout is read once and reused, and the slot widget is looked up before
        // refreshGears applies the new data, then bounced afterwards.
        ItemLoadoutSaveData<MilitaryGear> currentLoadout = getCurrentLoadout();
        MilitarySlot slot = event.getSlot();
        MilitaryGearsLoadoutWidget.MilitaryGearSlotWidget cell = findEquippedGearCell(slot);

        refreshGears(currentLoadout);

        // Null when the slot has no widget in the slots map; the refresh still happens.
        if (cell != null) {
            cell.animateEquip();
        }
    }

    /**
     * Unlike the equip handlers, loadout and title changes refresh whether or not the looting page
     * is open.
     */
    @EventHandler
    public void onLoadoutChanged(MilitaryGearLoadoutChangedEvent event) {
        refreshGears();
    }

    @EventHandler
    public void onLoadoutChanged(MilitaryGearLoadoutTitleChangedEvent event) {
        refreshGears();
    }

    /**
     * Reads the current loadout from save data and refreshes the slots, the label and the change
     * animation from it.
     */
    public void refreshGears() {
        ItemLoadoutSaveData<MilitaryGear> currentLoadout = getCurrentLoadout();
        refreshGears(currentLoadout);
    }

    private void refreshGears(ItemLoadoutSaveData<MilitaryGear> data) {
        // The supplier always returns the loadout captured by this call, which may be null; a null
        // loadout blanks the label and resets lastLoadoutIndex.
        gearsLoadoutWidget.setData(() -> data);

        if (loadoutNameLabel != null) {
            loadoutNameLabel.setText(data != null ? data.getTitle() : "");
        }

        if (shouldAnimateOnLoadoutChange(data)) {
            animateLoadoutChange();
        }
    }

    private ItemLoadoutSaveData<MilitaryGear> getCurrentLoadout() {
        return API.get(SaveData.class).get().getMissionsData().getMilitaryGearSaveData().getCurrentLoadout();
    }

    private MilitaryGearsLoadoutWidget.MilitaryGearSlotWidget findEquippedGearCell(MilitarySlot slot) {
        return gearsLoadoutWidget.getSlotWidgetMap().get(slot);
    }

    /**
     * Posted to run on the next frame, after this refresh; each present slot's delay grows by
     * 0.05, so with all ten present melee starts at 0 and belt at 0.45.
     */
    private void animateLoadoutChange() {
        // deferred to the next frame; slots bounce one after another in display order
        Gdx.app.postRunnable(() -> {
            float time = 0f;
            for (MilitarySlot slot : DISPLAY_ORDER) {
                MilitaryGearsLoadoutWidget.MilitaryGearSlotWidget cell =
                        gearsLoadoutWidget.getSlotWidgetMap().get(slot);
                if (cell != null) {
                    MiscUtils.boinkActor(cell, 0.2f, time, 0.15F, false);
                    time += 0.05f;
                }
            }
        });
    }

    /**
     * Example: with lastLoadoutIndex -1, index 2 stores 2 and returns false; index 2 again returns
     * false, as after a title change; then index 0 returns true and stores 0.
     */
    private boolean shouldAnimateOnLoadoutChange(ItemLoadoutSaveData<MilitaryGear> data) {
        if (data == null) {
            lastLoadoutIndex = -1;
            return false;
        }

        int currentIndex = data.getIndex();
        boolean shouldAnimate = lastLoadoutIndex != -1 && lastLoadoutIndex != currentIndex;
        lastLoadoutIndex = currentIndex;
        return shouldAnimate;
    }
}
