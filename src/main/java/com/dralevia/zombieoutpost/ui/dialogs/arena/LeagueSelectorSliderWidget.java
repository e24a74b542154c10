/*
 * Builds a league picker that shows one league at a time, with its localized title and up to three
 * stars, plus left and right arrows that step the selection. Every change goes through
 * setCurrentIndex. It clamps the index, refreshes the label and stars, hides an arrow at either
 * end and passes the new index to each registered listener. A listener registered during
 * construction draws a border around the panel when the selected index equals the player's league
 * from ArenaManager. The constructor shows index 0 but does not notify, so that border appears
 * only after setCurrentIndex or setCurrentLeague.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.Consumer;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class LeagueSelectorSliderWidget extends Table {

    /**
     * The three star images are created once; update() only toggles their visibility.
     */
    private final Array<Image> cachedStars;
    /**
     * Listeners are called in registration order with the selected index.
     */
    private final Array<Consumer<Integer>> onLeagueSelected = new Array<>();
    private ILabel leagueLabel;
    private int selectedIndex;
    private IconButton leftArrow;
    private IconButton rightArrow;

    public void addOnLeagueSelected(Consumer<Integer> onLeagueSelected) {
        this.onLeagueSelected.add(onLeagueSelected);
    }

    public LeagueSelectorSliderWidget() {
        this.cachedStars = new Array<>(3);

        Table table = constructInnerContent();
        // Must run before the arrows are placed in arrowTable and before updateArrowVisibility
        // reads them.
        initArrows();

    Table arrowTable = new Table();
        // Filling the parent lets the arrow row overlay the panel, with each arrow pushed 170 in
        // from its edge.
        arrowTable.setFillParent(true);
        arrowTable.add(leftArrow).expand().left().padLeft(170f);
        arrowTable.add(rightArrow).expand().right().padRight(170f);
        addActor(arrowTable);


        add(table).minWidth(750f).height(108);

        // With selectedIndex still 0, the left arrow is hidden at this point.
        update();
updateArrowVisibility();
    }

    private Table constructInnerContent () {
        leagueLabel = Labels.make(GameFont.BOLD_32, Color.valueOf("#5c5650"));

        leagueLabel.setAlignment(Align.center);



        Table starsTable = new Table();
        starsTable.defaults().space(8);

        for (int i = 0; i < 3; i++) {
            Image starImage = new Image(Resources.getDrawable("ui-item-star"));
            starImage.setScaling(Scaling.fit);
            this.cachedStars.add(starImage);

            starsTable.add(starImage).size(40, 40);
        }

        BorderedTable starWrapper = new BorderedTable(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#cbc8c5")), null);

        // Compares the selected index with the raw league value from ArenaManager to decide
        // whether to show the border.
        addOnLeagueSelected(league -> {
            if(league == getCurrentLeague()) {
                starWrapper.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#878785")));
            } else {
                starWrapper.setBorderDrawable(null);
            }
        });


        starWrapper.defaults().space(40);

        starWrapper.add(leagueLabel).padLeft(40);
        starWrapper.add(starsTable).expandX().left();
        return starWrapper;
    }

    private void initArrows () {
        leftArrow = new IconButton(Resources.getDrawable("ui-arena-rewards-arrow-2"));
        leftArrow.setClickBoxPad(99);
        leftArrow.setOnClick(() -> {
            setCurrentIndex(selectedIndex-1);
        });

        rightArrow = new IconButton(Resources.getDrawable("ui-arena-rewards-arrow-1"));
        rightArrow.setClickBoxPad(99);
        rightArrow.setOnClick(() -> {
            setCurrentIndex(selectedIndex+1);
        });
    }

    public void update() {
        // Star i is visible only when i < starsCount; for example, a count of 2 shows stars 0 and
        // 1 and hides star 2.
        int starsCount = MissionsManager.Leagues.LeaguesData.getStarsCount(selectedIndex);
        MissionsManager.Leagues.LeaguesData leagueLocation = MissionsManager.Leagues.LeaguesData.getLeagueLocation(selectedIndex);
        CharSequence translatedKey = API.get(Localization.class).getTranslatedKey(leagueLocation.getTitle());
        this.leagueLabel.setText(translatedKey);

        for (int i = 0; i < cachedStars.size; i++) {
            this.cachedStars.get(i).setVisible(i < starsCount);
        }
    }

    public void setCurrentIndex(int index) {
        // Clamped to 0 through the maximum index, so pressing left at 0 gives -1, which clamps
        // back to 0 and still notifies listeners.
        this.selectedIndex = MathUtils.clamp(index, 0, MissionsManager.Leagues.LeaguesData.getMaxLeaguesIndex());
        update();
        updateArrowVisibility();
        notifyChange();
    }

    private void updateArrowVisibility() {
        leftArrow.setVisible(selectedIndex > 0);
        // The right arrow hides once the selection reaches the maximum index.
        rightArrow.setVisible(selectedIndex < MissionsManager.Leagues.LeaguesData.getMaxLeaguesIndex());
    }

    /**
     * Jumps to the player's league from ArenaManager, which also updates the arrows and runs the
     * listeners.
     */
    public void setCurrentLeague () {
        int currentLeague = getCurrentLeague();
        setCurrentIndex(currentLeague);
    }

    private static int getCurrentLeague() {
        return API.get(ArenaManager.class).getCachedArenaEnterData().getLeague();
    }

    private void notifyChange () {
        if(onLeagueSelected != null) {
            if(this.onLeagueSelected.size > 0) {
                for (Consumer<Integer> integerConsumer : onLeagueSelected) {
                    integerConsumer.accept(selectedIndex);
                }
            }
        }
    }
}
