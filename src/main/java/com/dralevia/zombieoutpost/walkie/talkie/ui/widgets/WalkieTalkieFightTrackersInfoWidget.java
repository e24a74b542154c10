/*
 * Shows a live fight status panel: a location and level label at the top, three tracker widgets at
 * the bottom, and an equipped character walking over a scrolling road behind them. setData fills
 * the trackers and label from the walkie talkie fight manager and the live fight save, then sets
 * the character's gear and walking animation. act calls updateTrackers on the manager and rewrites
 * the trackers and label every frame, so the panel stays current while it acts.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.walkie.talkie.logic.managers.WalkieTalkieFightManager;
import com.dralevia.zombieoutpost.walkie.talkie.ui.RoadMovingBackground;

public class WalkieTalkieFightTrackersInfoWidget extends Table {

    private WalkieTalkieTrackerWidget distanceTrackerWidget;
    private WalkieTalkieTrackerWidget damageTrackerWidget;
    private WalkieTalkieTrackerWidget killsTrackerWidget;
    private ILabel locationLabel;
    private CharacterEquippedWidget characterEquippedWidget;

    public WalkieTalkieFightTrackersInfoWidget() {
        super();

        final Table labelTable = constructLocationLabelWrapper();

        final Table trackersTable = constructTrackersSegment();

        final Table characterTable = constructCharacterWidgetSegment();

        // The character layer is added with addActor before the cell children, so it fills the
        // panel and is drawn behind the label and trackers.
        addActor(characterTable);

        // defaults().expand() lets both rows share the spare height, with the label pinned to the
        // top and the trackers to the bottom.
        pad(30, 50, 27, 50).defaults().expand();
        add(labelTable).height(82).top();
        row();
        add(trackersTable).bottom();
    }

    private Table constructCharacterWidgetSegment() {
        characterEquippedWidget = new CharacterEquippedWidget("character");
        characterEquippedWidget.setUiSize(300, 285);

        Table backgroundTable = constructBackgroundSegment();
        Table table = new Table();
        table.setFillParent(true);
        table.addActor(backgroundTable);
        // The negative bottom padding pushes the character 220 units below where it would
        // otherwise be centered.
        table.add(characterEquippedWidget).padBottom(-220);

        return table;
    }

    private Table constructBackgroundSegment() {
        // Regions and widths are listed in matching order, eight each, so entry i of one array
        // lines up with entry i of the other; road-2 sits at positions 1 and 5, both with width
        // 235.
        RoadMovingBackground backgroundImage = new RoadMovingBackground().movementSpeed(750f).segmentHeight(60f).segmentSpace(200f);

        Array<TextureRegion> roadRegionArray = new Array<>();
        roadRegionArray.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        roadRegionArray.add(API.get(Resources.class).getRegion("ui-walkie-road-2"));
        roadRegionArray.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        roadRegionArray.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        roadRegionArray.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        roadRegionArray.add(API.get(Resources.class).getRegion("ui-walkie-road-2"));
        roadRegionArray.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        roadRegionArray.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));

        Array<Float> widthArray = new Array<>();
        widthArray.add(200f);
        widthArray.add(235f);
        widthArray.add(235f);
        widthArray.add(235f);
        widthArray.add(200f);
        widthArray.add(235f);
        widthArray.add(235f);
        widthArray.add(235f);

        backgroundImage.setRoadRegionsAndWidths(roadRegionArray, widthArray);
        backgroundImage.setTouchable(null);

        Table backgroundTable = new Table();
        backgroundTable.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        backgroundTable.setFillParent(true);
        backgroundTable.add(backgroundImage).grow();

        return backgroundTable;
    }

    private Table constructTrackersSegment() {
        // The three trackers are obtained from the engine's widget pool; setMainData fills their
        // content later.
        distanceTrackerWidget = Pooling.WIDGET_POOL.obtain(WalkieTalkieTrackerWidget.class);
        damageTrackerWidget = Pooling.WIDGET_POOL.obtain(WalkieTalkieTrackerWidget.class);
        killsTrackerWidget = Pooling.WIDGET_POOL.obtain(WalkieTalkieTrackerWidget.class);

        Table table = new Table();
        table.defaults().size(340, 83).space(35);
        // Layout order is distance, kills, damage, which differs from the order of the fields.
        table.add(distanceTrackerWidget);
        table.add(killsTrackerWidget);
        table.add(damageTrackerWidget);

        return table;
    }

    private Table constructLocationLabelWrapper() {
        // The label starts with a format key; setMainData fills its placeholders with the location
        // title and two 1-based numbers.
        locationLabel = Labels.make(GameFont.STROKED_28, I18NKeys.ALLIES_ON_LOC_LVL_FIGHT.getKey());
        locationLabel.setAlignment(Align.center);

        Table labelWrapper = new Table();
        labelWrapper.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#4a3427b3")));
        labelWrapper.add(locationLabel).pad(15, 55, 15, 55);
        return labelWrapper;
    }

    private void updateCharacterWidget() {
        characterEquippedWidget.updateWithMilitaryData();
        characterEquippedWidget.setAnimation("real-time/walkie-talkie-adventure");
    }

    /**
     * Call after construction to fill the panel once; act repeats only the tracker and label part
     * each frame.
     */
    public void setData() {
        setMainData();
        updateCharacterWidget();
    }

    private void setMainData() {
        WalkieTalkieFightManager walkieTalkieFightManager = API.get(WalkieTalkieFightManager.class);
        distanceTrackerWidget.setData(walkieTalkieFightManager.getDistancePassedTracker());
        damageTrackerWidget.setData(walkieTalkieFightManager.getDamageTracker());
        killsTrackerWidget.setData(walkieTalkieFightManager.getKillsTracker());

        // The location title key is translated first, so format receives display text.
        CharSequence currentLocationTitle = API.get(Localization.class).getTranslatedKey(LiveFightSystem.getCurrentLocationMeta().getTitle());
        int level = LiveFightSystem.getSave().getEncounter();
        int segment = LiveFightSystem.getSave().getLevel();

        // Both save values are shifted to 1-based, level first: a save level of 0 and an encounter
        // of 2 appear as 1 and 3.
        locationLabel.format(currentLocationTitle, segment + 1, level + 1);
    }

    /**
     * Only the three trackers are cleared and the label and character keep their last values; if
     * the widget is acting, the next frame's setMainData refills the trackers.
     */
    public void setEmpty() {
        distanceTrackerWidget.setData(null);
        damageTrackerWidget.setData(null);
        killsTrackerWidget.setData(null);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The manager updates its trackers before setMainData reads them, so each frame shows the
        // values from that frame's update.
        API.get(WalkieTalkieFightManager.class).updateTrackers();

        setMainData();
    }
}
