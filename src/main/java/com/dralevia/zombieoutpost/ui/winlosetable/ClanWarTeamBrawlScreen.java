/*
 * Shows a result overlay after a clan war team brawl fight: a dark see-through background, an
 * animated win or lose banner, the two players' result widgets on either side of a versus icon,
 * and an okay button. The constructor builds this layout once, with the widgets kept as fields.
 * setData later fills those widgets with a fight result, so the same instance can show several
 * results in turn. Rank point changes are switched off on both result widgets. Pressing okay
 * closes the current page and hides the overlay.
 */
package com.dralevia.zombieoutpost.ui.winlosetable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.arena.response.ArenaFightResponseData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shim.fightsim.ArenaFightResult;
import com.dralevia.zombieoutpost.logic.shim.fightsim.FightSimResult;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaPlayerResultWidget;
import com.dralevia.zombieoutpost.ui.widgets.fight.WinLoseAnimatedWidget;

public class ClanWarTeamBrawlScreen extends ACustomScreen{

    /**
     * Vertical gaps in layout units: one between the banner and the result row, one between the
     * result row and the buttons. The bottom padding lifts the whole block off the lower edge.
     */
    private static final float PLAYER_RESULT_TOP_SPACE = 400F;
    private static final float ACTIONS_TOP_SPACE = 200F;
    private static final float CONTENT_BOTTOM_PADDING = 600F;

    /**
     * Created with the screen so the constructor can place them and setData can update them in
     * place without rebuilding the layout.
     */
    private final WinLoseAnimatedWidget winLoseAnimatedWidget = new WinLoseAnimatedWidget();
    private final ArenaPlayerResultWidget ownResultWidget = new ArenaPlayerResultWidget();
    private final ArenaPlayerResultWidget opponentResultWidget = new ArenaPlayerResultWidget();

    public ClanWarTeamBrawlScreen() {
        // Set before any data arrives, so every later setData call shows points without their rank
        // change.
        ownResultWidget.setShowRankPointChange(false);
        opponentResultWidget.setShowRankPointChange(false);

        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#000000bf")));

        padBottom(CONTENT_BOTTOM_PADDING);

        // expandY gives this first row all the spare height and bottom pins the banner to the
        // row's lower edge. The banner therefore sits just above the result row, and the content
        // stays grouped toward the bottom.
        add(winLoseAnimatedWidget).expandY().bottom();
        row();
        add(constructResultSegment()).spaceTop(PLAYER_RESULT_TOP_SPACE);
        row();
        add(constructActionSegment()).spaceTop(ACTIONS_TOP_SPACE).growX();
    }

    public void setData(ArenaFightResult arenaFightResult) {
        // A null result changes nothing, so the widgets keep whatever the previous call set.
        if (arenaFightResult == null) {
            return;
        }

        // Any fight result other than WIN plays the lose animation.
        if(arenaFightResult.getFightResult() == FightSimResult.FightResult.WIN) {
            winLoseAnimatedWidget.playWinAnimation();
        }
        else {
            winLoseAnimatedWidget.playLoseAnimation();
        }

        // When the arena data is missing, every point value falls back to zero; for example, null
        // data shows 0 points with a change of 0 for both players.
        ArenaFightResponseData arenaFightData = arenaFightResult.getArenaFightData();
        int ownPoints = arenaFightData == null ? 0 : arenaFightData.getOwnPoints();
        int ownPointsDelta = arenaFightData == null ? 0 : arenaFightData.getOwnPointsChange();
        int opponentPoints = arenaFightData == null ? 0 : arenaFightData.getOpponentPoints();
        int opponentPointsDelta = arenaFightData == null ? 0 : arenaFightData.getOpponentPointsChange();

        ownResultWidget.setData(arenaFightResult.getOwnData(), ownPoints, ownPointsDelta);
        opponentResultWidget.setData(arenaFightResult.getOpponentData(), opponentPoints, opponentPointsDelta);
    }

    private Table constructResultSegment() {
        Image vsIcon = new Image(Resources.getDrawable("ui-arena-vs-icon"), Scaling.fit);
        Table resultSegment = new Table();
        // uniform gives both player cells the same size, which keeps the versus icon centred
        // between them.
        resultSegment.add(ownResultWidget).uniform();
        // Scaling.fit keeps the icon's aspect ratio inside the fixed 128 height.
        resultSegment.add(vsIcon).height(128).spaceLeft(66).spaceRight(66);
        resultSegment.add(opponentResultWidget).uniform();
        return resultSegment;
    }

    private Table constructActionSegment() {
        JuicyTextButton okayButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_30,
                GameFont.STROKED_32, I18NKeys.OKAY.getKey());
        // Closes the current page first, then hides this overlay.
        okayButton.setOnClick(() -> {
            PageManager.close();
            hide();
        });

        Table actionSegment = new Table();
        actionSegment.add(okayButton).width(420F).height(200F);
        return actionSegment;
    }
}
