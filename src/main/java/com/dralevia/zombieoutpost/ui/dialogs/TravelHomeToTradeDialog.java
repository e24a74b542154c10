/*
 * Builds the dialog that lets the player enter the current trade level. It shows that level's
 * card, optional gear boost info and its rewards, with a button that calls
 * GameLogic.travelToCurrentTrade. Unlike TravelDialog, it has no price and no currency listener.
 * Widgets are built once and refilled on every show().
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.pages.MapPage;
import com.dralevia.zombieoutpost.ui.widgets.LevelCardWidget;
import com.dralevia.zombieoutpost.ui.widgets.PeacefulGearBoostInfoWidget;
import com.dralevia.zombieoutpost.ui.widgets.TravelRewardsWidget;

public class TravelHomeToTradeDialog extends ADialog {

    private LevelCardWidget levelCardWidget;

    private TravelRewardsWidget travelRewardsWidget;
    private PeacefulGearBoostInfoWidget gearBoostInfoWidget;
    private Container<PeacefulGearBoostInfoWidget> gearBoostInfoWidgetContainer;

    private IconOffsetButton mapPointer;

    public IconOffsetButton getMapPointer() {
        return mapPointer;
    }

    /**
     * Only the border is set up here; unlike TravelDialog, this dialog registers no event
     * listener.
     */
    public TravelHomeToTradeDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent (Table table) {
        gearBoostInfoWidget = new PeacefulGearBoostInfoWidget();
        gearBoostInfoWidgetContainer = new Container<>();
        gearBoostInfoWidgetContainer.fill();

        travelRewardsWidget = new TravelRewardsWidget();

        // The single card always uses the CURRENT view; no next-level card is shown here.
        levelCardWidget = new LevelCardWidget();
        levelCardWidget.setView(LevelCardWidget.LocationCardView.CURRENT);

        TextOffsetButton goButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_15, GameFont.BOLD_36, I18NKeys.ENTER.getKey());
        goButton.setOffset(30f);
        goButton.setEnabledLabelColor(Color.valueOf("#519f4f"));

        // The method reference runs the travel directly; this click handler does not hide the
        // dialog itself.
        goButton.setOnClick(GameLogic::travelToCurrentTrade);

        table.pad(32f, 60f, 35f, 60f);

        table.add(levelCardWidget).expandX().width(302f);

        table.row();

        // An empty container keeps this row present but contentless when the gear boost info is
        // not attached.
        table.add(gearBoostInfoWidgetContainer).spaceTop(30f).width(948f);

        table.row();
        table.add(travelRewardsWidget).spaceTop(25f).growX();

        table.row();
        table.add(goButton).minWidth(478f).spaceTop(38f).height(192f);
    }

    @Override
    public void show() {
        // Here setData runs after super.show, so the widgets are refilled once the base show logic
        // has run.
        super.show();

        setData();
    }

    /**
     * The card title is the translated current level title, a space and the number from the
     * no-argument getFormattedLevelNumber. The gear boost widget is attached only when the
     * location's fake cost multiplier differs from 1, as in TravelDialog. The rewards come from
     * the current level's reward payload.
     */
    private void setData() {
        Localization localization = API.get(Localization.class);
        GameData gameData = GameData.get();
        LevelData data = gameData.getCurrentLevelData();

        levelCardWidget.setIcon(GameData.getCurrentLevelIcon());

        CharSequence title = localization.getTranslatedKey(GameData.getCurrentLevelTitle());
        String levelNumber = GameData.get().getFormattedLevelNumber();
        levelCardWidget.setIcon(GameData.getCurrentLevelIcon());
        levelCardWidget.setTitle(MiscUtils.append(title, " ", levelNumber));

        gearBoostInfoWidget.setData();

        if(API.get(GameData.class).getCurrentLocation().getFakeCostMul() != 1) {
            gearBoostInfoWidgetContainer.setActor(gearBoostInfoWidget);
        } else {
            gearBoostInfoWidgetContainer.setActor(null);
        }
        travelRewardsWidget.setRewards(data.getRewardPayload());
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.GO_TO_WORK.getKey();
    }

    @Override
    protected void constructOverlay(Table table) {
        // This is the same overlay layout as TravelDialog: the map pointer at top left hides the
        // dialog, then opens the map page, and the close button sits at top right.
        mapPointer = WidgetLibrary.POINTER_BUTTON();

        mapPointer.setOnClick(() -> {
           hide();
           PageManager.show(MapPage.class);
        });

        table.add(mapPointer).expand().top().left().pad(35f).size(130f, 147f);

        table.add(closeButton).expand().top().right().pad(35f);

    }

}
