/*
 * Builds the walkie-talkie trade info panel: a location banner on top, a row of three tracker
 * widgets at the bottom, and a road scene behind them. The road layer, character container and
 * both background variants are created once in the constructor and swapped through containers, so
 * updates never rebuild the tree. setData reads the three trackers from WalkieTalkieTradeManager.
 * It then uses two TradeLevelManager checks to pick either the located view, with the character on
 * a fixed road, or the moving road with no character. setEmpty blanks the trackers and hides every
 * layer.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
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
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.CharacterEquippedWidget;
import com.dralevia.zombieoutpost.walkie.talkie.logic.managers.WalkieTalkieTradeManager;
import com.dralevia.zombieoutpost.walkie.talkie.ui.RoadMovingBackground;

public class WalkieTalkieTradeTrackersInfoWidget extends Table {

    private WalkieTalkieTrackerWidget rescuesTracker;
    private WalkieTalkieTrackerWidget coinsTrackerWidget;
    private WalkieTalkieTrackerWidget stationUnlockTrackerWidget;

    private Table noLevelBackground;
    private Table levelBackground;
    private Container<Table> backgroundContainer;
    /**
     * Holds the character spine widget in the located view and nothing otherwise.
     */
    private Container<Actor> spineContainer;

    private final Table locationLabelWrapper;
    private ILabel locationLabel;

    private CharacterEquippedWidget characterEquippedWidget;

    public WalkieTalkieTradeTrackersInfoWidget() {
        // Built first because it also assigns locationLabel, which updateLocationSegment later
        // formats.
        locationLabelWrapper = constructLocationLabelWrapper();

        Table segment = constructTrackersSegment();
        Table locationSegment = constructLocationSegment();

        // Added with addActor before any cell, so the fill-parent road scene is drawn beneath the
        // banner and the tracker row and takes no part in the layout.
        addActor(locationSegment);
        // The expand default applies to both cells added below, which pushes the banner to the top
        // and the tracker row to the bottom.
        pad(30f, 50f, 27f, 50f).defaults().expand();

        add(locationLabelWrapper).height(82).top();
        row();
        add(segment).bottom();
    }

    private Table constructLocationSegment() {
        spineContainer = new Container<>();
        spineContainer.fill();

        backgroundContainer = new Container<>();
        backgroundContainer.setFillParent(true);
        backgroundContainer.fill();

        // Created once and reused; updateLocationSegment refreshes its gear and animation each
        // time the located view is chosen.
        characterEquippedWidget = new CharacterEquippedWidget("character");
        characterEquippedWidget.setSpineScale(1);

        noLevelBackground = constructNoLevelBackgroundSegment();
        // Both backgrounds are kept in fields so updateLocationSegment can switch between them by
        // reference.
        levelBackground = constructLevelBackgroundSegment();

        Table table = new Table();
        table.setFillParent(true);
        table.addActor(backgroundContainer);
        // The negative bottom padding lets the character spine reach 220 units below its cell.
        table.add(spineContainer).padBottom(-220);
        return table;
    }

    private Table constructLevelBackgroundSegment() {
        Image image = new Image(Resources.getDrawable("ui-walkie-road-3"));
        Image image1 = new Image(Resources.getDrawable("ui-walkie-road-2"));
        Image image2 = new Image(Resources.getDrawable("ui-walkie-road-1"));
        Image image3 = new Image(Resources.getDrawable("ui-walkie-road-1"));
        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        table.setFillParent(true);
        // expandX with a spacing of 50 spreads the four pieces across the width, with the first
        // held left and the last held right.
        table.defaults().expandX().space(50);
        table.add(image).size(200, 60).left();
        table.add(image1).size(235, 60);
        table.add(image2).size(235, 60);
        table.add(image3).size(235, 60).right();
        return table;
    }

    private Table constructNoLevelBackgroundSegment() {
        // Used when the location checks fail; the chained setters configure the scrolling before
        // the road pieces are supplied.
        RoadMovingBackground background = new RoadMovingBackground()
                .movementSpeed(1200)
                .segmentHeight(60)
                .segmentSpace(200);

        Array<TextureRegion> regions = new Array<>();
        regions.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        regions.add(API.get(Resources.class).getRegion("ui-walkie-road-2"));
        regions.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        regions.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        regions.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        regions.add(API.get(Resources.class).getRegion("ui-walkie-road-2"));
        regions.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));
        regions.add(API.get(Resources.class).getRegion("ui-walkie-road-1"));

        // Built with the same count as regions, eight entries, and both arrays are handed over
        // together in the call below.
        Array<Float> segmentWidths = new Array<>();
        segmentWidths.add(200f);
        segmentWidths.add(235f);
        segmentWidths.add(235f);
        segmentWidths.add(235f);
        segmentWidths.add(200f);
        segmentWidths.add(235f);
        segmentWidths.add(235f);
        segmentWidths.add(235f);

        background.setRoadRegionsAndWidths(regions, segmentWidths);
        background.setTouchable(null);

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        table.setFillParent(true);
        table.add(background).grow();

        return table;
    }

    private Table constructTrackersSegment() {
        // The three trackers come from the shared widget pool, which works because
        // WalkieTalkieTrackerWidget registers its own factory in its static block.
        coinsTrackerWidget = Pooling.WIDGET_POOL.obtain(WalkieTalkieTrackerWidget.class);
        rescuesTracker = Pooling.WIDGET_POOL.obtain(WalkieTalkieTrackerWidget.class);
        stationUnlockTrackerWidget = Pooling.WIDGET_POOL.obtain(WalkieTalkieTrackerWidget.class);

        Table table = new Table();
        // These defaults give each pooled tracker a 340 by 83 cell with 35 units between them.
        table.defaults().size(340, 83).space(35);
        table.add(coinsTrackerWidget);
        table.add(rescuesTracker);
        table.add(stationUnlockTrackerWidget);
        return table;
    }

    private Table constructLocationLabelWrapper() {
        // The label starts from a localization key and gets its arguments later through format in
        // updateLocationSegment.
        locationLabel = Labels.make(GameFont.STROKED_28, I18NKeys.ALLIES_ON_LOC_LVL.getKey());
        locationLabel.setAlignment(Align.center);

        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#4a3427b3")));
        table.add(locationLabel).pad(15, 55, 15, 55);

        return table;
    }

    private void updateLocationSegment() {
        // Both checks must hold; if either fails, the panel falls back to the no-location view.
        boolean hasLevel = TradeLevelManager.hasEnoughProfitForLevel() && TradeLevelManager.hasEnoughAdventureLevelToTravel();
        if (hasLevel) {
            CharSequence name = API.get(Localization.class).getTranslatedKey(TradeLevelManager.getCurrentLocation().getTitle());
            int locationLevel = TradeLevelManager.getCurrentLevelIndex();

            // The level index is zero-based, so an index of 2 is shown as level 3 next to the
            // translated location title.
            locationLabel.format(name, locationLevel + 1);

            locationLabelWrapper.setVisible(true);

            // Gear is refreshed before the animation is set and the widget is placed, so the
            // character shows its current trade gear when it appears.
            characterEquippedWidget.updateForTradeGear();
            characterEquippedWidget.setAnimation("real-time/walkie-talkie-trade");

            spineContainer.setActor(characterEquippedWidget);
            backgroundContainer.setActor(levelBackground);
        } else {
            locationLabelWrapper.setVisible(false);

            spineContainer.setActor(null);

            // The moving road takes the place of the hidden banner and the absent character.
            backgroundContainer.setActor(noLevelBackground);
        }
    }

    public void setData() {
        WalkieTalkieTradeManager manager = API.get(WalkieTalkieTradeManager.class);

        coinsTrackerWidget.setData(manager.getCoinsEarnedTracker());

        rescuesTracker.setData(manager.getRescuesTracker());

        stationUnlockTrackerWidget.setData(manager.getStationsUnlockedTracker());

        // Runs after the trackers, so the location view reflects TradeLevelManager's state at the
        // same moment.
        updateLocationSegment();
    }

    public void setEmpty() {
        // Passing null makes each tracker clear its icon and text.
        coinsTrackerWidget.setData(null);

        rescuesTracker.setData(null);

        stationUnlockTrackerWidget.setData(null);

        locationLabelWrapper.setVisible(false);

        spineContainer.setActor(null);

        // Unlike the no-location branch of updateLocationSegment, no background is left in place
        // here, so the road scene disappears entirely.
        backgroundContainer.setActor(null);
    }


}
