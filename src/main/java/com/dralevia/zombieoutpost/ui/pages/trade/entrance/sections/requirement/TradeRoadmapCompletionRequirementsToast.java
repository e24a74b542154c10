/*
 * A toast that shows one requirement, upgrading all stations, as an icon, a description, the
 * current and maximum station level, and a progress bar. show makes it visible and then refreshes
 * it, and update can be called again while it is shown. StationsLevelWidget reads the current
 * level from SaveData and the maximum from BalanceFormulas through API, and it sets its colors
 * from TradeLevelManager.hasMaxedStations().
 */
package com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.requirement;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class TradeRoadmapCompletionRequirementsToast extends ToastWidget {

    private final StationsLevelWidget stationsLevelWidget;

    public TradeRoadmapCompletionRequirementsToast() {
        ILabel title = Labels.make(GameFont.STROKED_32, Color.valueOf("#ffbb4b"), I18NKeys.REQUIREMENTS.getKey());

        stationsLevelWidget = new StationsLevelWidget();

        Table content = new Table();
        content.pad(20f, 65f, 40f, 65f).defaults().space(20f);
        content.add(title);
        content.row();
        content.add(stationsLevelWidget).growX();

        setPointerAlignment(Align.bottom);
        setPointerXOffset(0f);
        setContent(content);
    }

    /**
     * Refreshes the counts, colors and bar from the current game state each time it is called.
     */
    public void update() {
        stationsLevelWidget.updateRequirement();
    }

    public void show() {
        setVisible(true);
        update();
    }

    public void hide() {
        setVisible(false);
    }

    /**
     * A row of icon, wrapping description, current count and /max count, placed above a progress
     * bar on a rounded background padded 28.
     */
    public static class StationsLevelWidget extends Table {

        private static final Color COMPLETED_COLOR = Color.valueOf("#8bf24d");
        private static final Color INCOMPLETED_COLOR = Color.valueOf("#f43434");
        private static final Color PROGRESS_INCOMPLETE_FILL_COLOR = Color.valueOf("#ffbb4b");

        private final ILabel titleLabel;
        private final ILabel currentCountLabel;
        private final ILabel maxCountLabel;
        private final Table requirementWrapper;
        private final UniversalProgressBar progressBar;

        public StationsLevelWidget() {
            Image stationIcon = new Image(Resources.getDrawable("ui-trade-sweep-station-icon"), Scaling.fit);

            titleLabel = Labels.make(GameFont.STROKED_24, I18NKeys.UPGRADE_ALL_STATIONS_TASK_DESCRIPTION.getKey());
            titleLabel.setWrap(true);
            titleLabel.setAlignment(Align.center);

            currentCountLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
            maxCountLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());

            requirementWrapper = new Table();
            requirementWrapper.padLeft(18f).padRight(18f);
            requirementWrapper.add(stationIcon).size(95f, 86f);
            // growX gives the wrapping description whatever width the icon and counts leave, so
            // long text breaks into lines rather than widening the row.
            requirementWrapper.add(titleLabel).growX().spaceLeft(16f).spaceRight(10f);
            requirementWrapper.add(currentCountLabel);
            requirementWrapper.add(maxCountLabel);

            // The bar's own label is not updated automatically, because the counts are shown by
            // the separate labels. Its fill starts in the incomplete color, and setCompleted
            // switches it.
            progressBar = new UniversalProgressBar.Builder(
                Squircle.SQUIRCLE_20.getRegionName(),
                PROGRESS_INCOMPLETE_FILL_COLOR
            )
                .background(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.WHITE.getColor())
                .shadow(Squircle.SQUIRCLE_15_BOTTOM_SHADOW.getRegionName(),
                    Color.valueOf("#00000026"))
                .border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(),
                    Color.valueOf("#4a3427"))
                .shine(Squircle.SQUIRCLE_2.getRegionName(),
                    Color.valueOf("#ffffff80"))
                .updateLabelAutomatically(false)
                .build();

            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#dccbc1")));
            pad(28f).defaults().space(20f);
            add(requirementWrapper).growX();
            row();
            add(progressBar).growX();
        }

        /**
         * The two counts come from separate sources, while the completed state comes from
         * hasMaxedStations() rather than from comparing them, so the colors follow that flag. For
         * current 37 and max 40, the labels read 37 and /40 and the bar shows 37 of 40.
         */
        public void updateRequirement() {
            int currentStationLevel = API.get(SaveData.class).getLevelProgressCurr();
            int maxStationLevel = API.get(BalanceFormulas.class).calcProgressMax();

            currentCountLabel.setText(currentStationLevel);
            maxCountLabel.setText(MiscUtils.append("/", maxStationLevel));

            setCompleted(TradeLevelManager.hasMaxedStations());

            // The maximum is set before the current value, so the current value is measured
            // against the updated maximum.
            progressBar.setMaxProgress(maxStationLevel);
            progressBar.setCurrentProgress(currentStationLevel, true);
        }

        /**
         * When completed, the current count, description and bar fill take COMPLETED_COLOR.
         * Otherwise the count turns INCOMPLETED_COLOR, the description returns to white and the
         * bar takes PROGRESS_INCOMPLETE_FILL_COLOR. The /max label stays white in both cases.
         */
        public void setCompleted(boolean completed) {
            if (completed) {
                currentCountLabel.setColor(COMPLETED_COLOR);
                titleLabel.setColor(COMPLETED_COLOR);
                progressBar.setFillColor(COMPLETED_COLOR);
            } else {
                currentCountLabel.setColor(INCOMPLETED_COLOR);
                titleLabel.setColor(ColorLibrary.WHITE.getColor());
                progressBar.setFillColor(PROGRESS_INCOMPLETE_FILL_COLOR);
            }
        }

    }

}
