/*
 * Shows the arena season ranking: a countdown to the season end, a scrolling list of ranked
 * players, and a pinned copy of the player's own entry below the list. On show, setData fills
 * reusable row widgets from the arena manager's last data. The pinned copy is then added, or
 * rechecked against the list. While the list scrolls, act keeps the pin present only while the
 * player's own row in the list is out of view. Adding the pin shrinks the scroll pane cell by the
 * pin's height plus pad, and removing it grows the cell back, so the two calls must stay paired.
 */
package com.dralevia.zombieoutpost.ui.dialogs.arena;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.ArenaData;
import com.dralevia.zombieoutpost.data.arena.ArenaPlayerData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class ArenaTopPlayersDialog extends ADialog {

    private Table playersContainer;
    private CustomScrollPane playersScrollPane;

    private Json json = new Json();
    private final float BOTTOM_PAD = 30f;

    /**
     * Row in the list whose user id matches the player's own. It stays null when setData finds no
     * such row, and hide resets it, so the next show pins the copy without checking visibility.
     */
    private LeaderBoardPlayerWidget ownWidget;
    private Table ownWidgetWrapper;
    private Cell<Table> ownWidgetCell;
    private Cell<CustomScrollPane> scrollPaneCell;

    /**
     * Rows keyed by places 1 to 50. They are reused across shows, so setData overwrites their
     * content instead of building new widgets.
     */
    private IntMap<LeaderBoardPlayerWidget> widgets;
    /**
     * Own entry built from local save data rather than from the server rows. It is shown pinned at
     * the bottom while the real row is off screen.
     */
    private LeaderBoardPlayerWidget ownWidgetCopy;

    private boolean inTop = false;

    private final float WIDGET_WIDTH = 1170f;
    private final float WIDGET_HEIGHT = 180f;
    private final float SCROLLPANE_HEIGHT = 1697f;
    private final float ADDITIONAL_WIDGET_PAD = 25f;
    private Label timerLabel;

    public ArenaTopPlayersDialog() {

    }

    @Override
    protected void constructContent(Table wrapper) {
        Table timerSegment = constructTimerSegment();
        playersScrollPane = constructPlayersScrollPane();

        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#639ecc")));

        // create widgets for all possible places in top
        widgets = new IntMap<>();
        // Places outside 1..50 get no widget, so setData drops them from the list.
        for (int i = 1; i <= 50; i++) {
            widgets.put(i, new LeaderBoardPlayerWidget());
        }

        wrapper.add(timerSegment).expandX().padTop(30f);
        wrapper.row();
        // The cell is kept so show, addOwnWidget and removeOwnWidget can change the pane height
        // later.
        scrollPaneCell = wrapper.add(playersScrollPane).height(SCROLLPANE_HEIGHT).growX().padBottom(50f).padTop(30f);
        wrapper.row();
        // Empty cell that holds the pinned wrapper only while the own row is not visible in the
        // pane.
        ownWidgetCell = wrapper.add().growX();

       // Built once, after the row widgets exist. It reads the arena manager's last data at
       // construction time.
       ownWidgetWrapper =  createOwnWidgetWrapper();
    }

    private Table constructTimerSegment() {
        Table root = new Table();

        ILabel timerPreLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#b56b22"), I18NKeys.SEASON_ENDS_IN.getKey());
        timerLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#b56b22"));

        root.add(timerPreLabel);
        root.add(timerLabel);

        return root;
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }


    private CustomScrollPane constructPlayersScrollPane() {
        playersContainer = new Table();

        playersContainer.pad(25f).top();
        playersContainer.defaults().spaceTop(15f).top().size(WIDGET_WIDTH, WIDGET_HEIGHT);

        return new CustomScrollPane(playersContainer);
    }

    @Override
    public void show() {
        // Each show resets the pane cell to full height plus one pad before the pin logic below
        // adjusts it by the pin's size.
        scrollPaneCell.height(SCROLLPANE_HEIGHT + ADDITIONAL_WIDGET_PAD);
        setData();
        super.show();
        // A null ownWidget means no list row matched the player's id, so the pin is needed.
        // Otherwise the visibility of that row decides.
        if (ownWidget == null) {
            addOwnWidget();
        } else {
            reEvaluateOwnWidget();
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Runs after super.hide and restores the pane height. Clearing ownWidget makes the next
        // show start again from addOwnWidget.
        removeOwnWidget();
        ownWidget = null;

    }



    /**
     * With no arena data, the method returns before clearing, so the rows from the last fill stay
     * in place.
     */
    private void setData() {
        ArenaManager arenaManager = API.get(ArenaManager.class);
        ArenaData lastData = arenaManager.getLastData();
        if (lastData == null) {
            return;
        }
        playersContainer.clearChildren();

        JsonValue ownData = lastData.getOwnData();
        String userId = ownData.getString("userId");
        int rank = ownData.getInt("rank");

        // Refreshes the pinned copy with the current rank and the save data, because the copy is
        // built only once.
        if (ownWidgetCopy != null) {
            MissionGlobalPlayerData missionGlobalPlayerData =
                    API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
            ownWidgetCopy.setPlayer(missionGlobalPlayerData, rank);
            ownWidgetCopy.setOwnView();
        }

        IntMap<ArenaPlayerData> topPlayers = lastData.getTopPlayers();
        // IntMap keys have no order, so they are sorted to list rows by place. For example, keys
        // {3, 1, 2} become 1, 2, 3.
        IntArray keys = topPlayers.keys().toArray();
        keys.sort();
        for (int i = 0; i < keys.size; i++) {
            int place = keys.get(i);
            ArenaPlayerData data = topPlayers.get(place);

            // A null default means places without a prebuilt widget are skipped instead of
            // failing.
            LeaderBoardPlayerWidget widget = widgets.get(place, null);
            if (widget != null) {
                widget.setPlayer(data, place);
                // The own row is found by user id, not by rank.
                if (data.getGeneralData().getUserId().equals(userId)) {
                    widget.setOwnView();
                    ownWidget = widget;
                }
                playersContainer.add(widget);
                playersContainer.row();
            }
        }

        // A rank of 0 counts as outside the top, as does anything above 50.
        if(rank > 0 && rank <= 50) {
            inTop = true;
        }
    }

    private Table createOwnWidgetWrapper() {
        ArenaManager arenaManager = API.get(ArenaManager.class);
        ArenaData lastData = arenaManager.getLastData();
        JsonValue ownData = lastData.getOwnData();
        int rank = ownData.getInt("rank");

        MissionGlobalPlayerData missionGlobalPlayerData =
                API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();
        ownWidgetCopy = new LeaderBoardPlayerWidget();
        ownWidgetCopy.setPlayer(missionGlobalPlayerData, rank);
        ownWidgetCopy.setOwnView();

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        // The copy sits at the bottom of the dialog with a 40 pad and is 15 taller than a list
        // row.
        wrapper.add(ownWidgetCopy).expand().bottom().padBottom(40f).size(WIDGET_WIDTH, WIDGET_HEIGHT + 15f);

        return wrapper;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.RANKING.getKey();
    }


    @Override
    protected void initCloseButton() {
        closeButton = WidgetLibrary.CLOSE_BUTTON_SMALL();
        // Calls the overridden hide, so closing also removes the pin and restores the pane height.
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                hide();
            }
        });
    }

    private void addOwnWidget() {
        // The pin takes 180 height plus a 25 top pad, and the pane loses the same 205 from its
        // current actor height, so the total layout height stays the same.
        ownWidgetCell.setActor(ownWidgetWrapper).height(WIDGET_HEIGHT).growX().padTop(ADDITIONAL_WIDGET_PAD);
        scrollPaneCell.height(scrollPaneCell.getActorHeight() - WIDGET_HEIGHT - ADDITIONAL_WIDGET_PAD);
    }

    private void removeOwnWidget() {
        // Clearing the actor also zeroes the cell's height and pad, so the empty cell takes no
        // space.
        ownWidgetCell.setActor(null).height(0).padTop(0);
        scrollPaneCell.height(scrollPaneCell.getActorHeight() + WIDGET_HEIGHT + ADDITIONAL_WIDGET_PAD);
    }

    /**
     * The getActor checks stop add or remove from running twice, which would move the pane height
     * by another 205 each time.
     */
    private void reEvaluateOwnWidget() {


        boolean actorVisible = playersScrollPane.checkActorVisible(ownWidget);
        if (actorVisible) {
            if (ownWidgetCell.getActor() != null) {
                removeOwnWidget();
            }
        } else if (ownWidgetCell.getActor() == null) {
            addOwnWidget();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Visibility is rechecked only while the pane is scrolling, and only when the own row
        // exists in the list.
        if (playersScrollPane.isScrolling() && ownWidget != null) {
            reEvaluateOwnWidget();
        }

        PlatformUtils platformUtils = API.get(PlatformUtils.class);
        ArenaManager arenaManager = API.get(ArenaManager.class);

        long remainingMillis = (arenaManager.getSeasonEndTimestamp() - platformUtils.Misc().currentTimeMillis());
        // The cast truncates toward zero. For example, 90500 ms gives 90 seconds.
        int seconds = (int) (remainingMillis / 1000f);

        timerLabel.setText(MiscUtils.formatSeconds(seconds));
    }
}
