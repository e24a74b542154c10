/*
 * Shows a scrollable list of every league, each card holding a numbered localized title and its
 * Spine scene paused by a time scale of 0. Cards are added in reverse enum order, so the last
 * league sits at the top, and widgets keeps that same on-screen order. On show, a single "you are
 * here" badge is attached to the player's card, whose index is mirrored because the list is
 * reversed. The scroll is reset to the top, then centered on that card 0.3 s later.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class LeaguesDialog extends ADialog {

    /**
     * The scene cell on each card is WIDGET_HEIGHT + 10, that is 670 high.
     */
    private final float WIDGET_HEIGHT = 660;
    /**
     * Cards are stored top to bottom, matching the reversed list.
     */
    private Array<Table> widgets;
    private Table currentWidget;
    private CustomScrollPane scrollPane;

    public LeaguesDialog () {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table contentTable) {
        contentTable.pad(0, 66, 50, 66);

        widgets = new Array<>();

        BorderedTable currentWidgetInner = initCurrentWidget();

        currentWidget = new Table();
        // Filling the parent makes the badge layer match the card it is later added to, with the
        // badge pinned to that card's top-left.
        currentWidget.setFillParent(true);
        currentWidget.add(currentWidgetInner).expand().top().left().padLeft(35).padTop(20);


        Table leagues = new Table();
        leagues.padBottom(100);
        leagues.defaults().spaceTop(106);
        // The values are copied into a new Array before reversing, so the enum order itself is
        // left as it is.
        Array<MissionsManager.Leagues.LeaguesData> reverse = new Array<>(MissionsManager.Leagues.LeaguesData.values());
        reverse.reverse();
        for (MissionsManager.Leagues.LeaguesData league : reverse) {
            Table leagueWidget = makeLeagueWidget(league);
            leagues.add(leagueWidget);
            leagues.row();
            widgets.add(leagueWidget);
        }

        scrollPane = WidgetLibrary.SCROLL_PANE(leagues);
        scrollPane.setScrollSpeed(3.5F);

        contentTable.add(scrollPane).height(1800).padTop(20);
    }

    private Table makeLeagueWidget(MissionsManager.Leagues.LeaguesData league) {
        Table leagueWidget = new Table();

        leagueWidget.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#257095")));
        leagueWidget.pad(5, 10, 10, 10);

        ILabel leagueNameLabel = Labels.make(GameFont.BOLD_36);
        CharSequence translatedKey = API.get(Localization.class).getTranslatedKey(league.getTitle());
        // The number is ordinal + 1, so the first enum constant is shown as "1." followed by its
        // title.
        leagueNameLabel.setText((league.ordinal() + 1) + "." + translatedKey);


        SpineActor spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository(league.getLeagueChangeAnimationName());
        spineActor.playAnimation("scene");
        // A time scale of 0 stops the scene from advancing, so each card stays still.
        spineActor.getState().setTimeScale(0);
        spineActor.setSpineScale(1f, 600, 330);

        leagueWidget.top();
        leagueWidget.add(leagueNameLabel).expandX().padBottom(50).padTop(15);
        leagueWidget.row();
        leagueWidget.add(spineActor).size(1200, WIDGET_HEIGHT+10).spaceTop(20).expandY().bottom();

        return leagueWidget;
    }

    private BorderedTable initCurrentWidget() {
        BorderedTable outerWrapper = new BorderedTable(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#96f094")),
                Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#6b9d55")));
        outerWrapper.padLeft(15).padRight(15);
        ILabel label = Labels.make(GameFont.BOLD_20, ColorLibrary.MAY_GREEN.getColor(), I18NKeys.YOU_ARE_HERE.getKey());

        Image pointImage = new Image(Resources.getDrawable("ui-point"), Scaling.fit);
        pointImage.setColor(ColorLibrary.MAY_GREEN.getColor());

        // height(60) overrides the 32 from size(), so the cell ends up 24 wide and 60 high.
        outerWrapper.add(pointImage).size(24, 32).space(6).height(60);

        outerWrapper.add(label);


        return outerWrapper;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.ARENAS.getKey();
    }


    @Override
    public void show () {
        super.show();
        int leagueIndex = MissionsManager.Leagues.LeaguesData.getLeagueLocationIndex(API.get(ArenaManager.class).getCachedArenaEnterData().getLeague());
        // Mirrors the index to match the reversed list; with 5 cards, league index 0 maps to
        // widgets index 4, the bottom card.
        int index = widgets.size - leagueIndex - 1;
        Table leagueWidget = widgets.get(index);
        // An actor has one parent, so adding the badge here removes it from any card it marked
        // before.
        leagueWidget.addActor(currentWidget);

        // The scroll is reset to the top on each show before the delayed centering.
        scrollPane.setScrollY(0);
        scrollPane.updateVisualScroll();

        // Centering runs 0.3 s after show, as an action on the dialog itself.
        addAction(Actions.sequence(
                Actions.delay(.3f),
                Actions.run(() -> {
                    scrollPane.centerActorY(leagueWidget);
                })
        ));
    }
}
