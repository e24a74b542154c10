/*
 * Shows the event leaderboard: a title overlay, a rewards button in the top-right corner, a
 * pedestal for the leading players and a container for the full list. loadFromBackend requests
 * detailed leaderboard data for the current rush id and merges in the local barrier claim state
 * and the previous rank and points. It then pushes one shared LeaderboardData into the container,
 * the rewards dialog and the pedestal. The entry animation runs after finishLoading, and only if
 * the page is still open at that moment.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.OrderedMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.leaderboard.BarrierData;
import com.dralevia.zombieoutpost.data.leaderboard.ILeaderboardPlayerData;
import com.dralevia.zombieoutpost.data.leaderboard.LeaderboardData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.rush.api.RushClient;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.LeaderboardWidgetConstructor;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.Pedestal;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard.ASMLeaderboardContainer;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard.ASMPedestalBackground;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.leaderboard.ASMPedestalWidget;

public class ASMLeaderboardPage extends ASMPage implements EventListener {

    private ASMLeaderboardContainer leaderboardContainer;
    private Pedestal pedestal;
    /**
     * One instance is reused across loads and exposed through the getter; each load refills it
     * through setFrom and the inject calls instead of replacing it.
     */
    private final LeaderboardData leaderboardData = new LeaderboardData();

    public ASMLeaderboardPage () {
        super();
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    public LeaderboardData getLeaderboardData() {
        return leaderboardData;
    }

    @Override
    protected void constructContent (Table parent) {
        setBackground(Resources.getDrawable("ui-white-pixel", ColorLibrary.WHITE.getColor()));

        Table topPanel = constructTitleSegment();
        // The title text is set right after constructTitleSegment creates the label, so that call
        // must come first.
        titleLabel.setText(MiscUtils.keyToUpperCase(I18NKeys.DIALOG_TITLE_LEADERBOARD.getKey()));

        // The title and the rewards button are added as fill-parent actors after the table rows,
        // so they draw over the pedestal without taking layout space.
        Table topPanelOverlay = new Table();
        topPanelOverlay.setFillParent(true);
        topPanelOverlay.add(topPanel).expand().minWidth(704).height(93f).top();

        IconOffsetButton leaderboardButton = new IconOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, "ui-green-box");
        leaderboardButton.setOnClick(() -> DialogManager.show(ASMLeaderboardRewardsDialog.class));

        pedestal = new Pedestal(new LeaderboardWidgetConstructor(ASMPedestalWidget.class), new LeaderboardWidgetConstructor(ASMPedestalBackground.class));

        leaderboardContainer = new ASMLeaderboardContainer();

        Table tempTable = new Table();
        tempTable.setFillParent(true);

        tempTable.add(leaderboardButton).width(175).expand().top().right().padTop(30).padRight(30);

        reloadCoolDown = 30;

        parent.padBottom(47f);
        parent.top();
        parent.add(pedestal).height(800f).growX();
        parent.row();
        parent.add(leaderboardContainer).grow().spaceTop(38f);

        parent.addActor(topPanelOverlay);
        parent.addActor(tempTable);
    }

    @Override
    protected Table constructTitleSegment () {
        // Assigns the inherited titleLabel field, which constructContent then fills with the
        // leaderboard title.
        titleLabel = Labels.make(GameFont.BOLD_40, ColorLibrary.WHITE.getColor());

        titleLabel.setAlignment(Align.center);

        Table segment = new Table();
        segment.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(Color.valueOf("#494150")));
        segment.add(titleLabel).grow().pad(0, 30, 15, 30f);

        return segment;
    }

    public void loadFromBackend() {
        ASMRushController asmRushController = ASMRushController.get();
        RushClient rushClient = API.get(RushClient.class);
        rushClient.getLeaderboardDetailedResponseDataModel(asmRushController.getId(), (model, error) -> {
           // On error the callback returns with no changes, and finishLoading is never reached.
           if (error) {
               return;
           }
            OrderedMap<Integer, BarrierData> barrierData = asmRushController.getRewards().getBarrierData();
            IntSet barrierRewardsToClaim = ASMRushController.get().getSaveState().getBarrierRewardsToClaim();
            // Each barrier is marked claimable exactly when its key is in the saved set of pending
            // claims. For example, with the set {100}, a barrier keyed 100 becomes claimable and
            // one keyed 200 does not.
            for (OrderedMap.Entry<Integer, BarrierData> entry : barrierData) {
                int barrierValue = entry.key;
                BarrierData barrierVal = entry.value;
                barrierVal.setClaimable(barrierRewardsToClaim.contains(barrierValue));
            }
            // The method reference is bound to the saved set fetched here, so LeaderboardData can
            // clear those pending claims through it.
            leaderboardData.injectBarrierData(barrierData, ASMRushController.get().getSaveState().getBarrierRewardsToClaim()::clear);
            leaderboardData.getDetailedResponseData().setFrom(model);

            ASMLteState asmLteState = asmRushController.getSaveState().getState();
            // The last rank and previous points from the save state are passed in alongside the
            // fresh response.
            leaderboardData.injectPreviousData(asmLteState.getLastRank(), asmLteState.getPreviousPoints());

            // The container, the rewards dialog and the pedestal all read from the leaderboardData
            // filled above, so these calls must follow the injections.
            leaderboardContainer.setData(leaderboardData);

            DialogManager.get(ASMLeaderboardRewardsDialog.class).initOwnWidget(leaderboardData.getOwnData());

            IntMap<ILeaderboardPlayerData> playersData = leaderboardData.getPlayersData();
            pedestal.updatePedestalData(playersData);

            finishLoading(() -> {
                // The page may have closed while loading; in that case the animation is skipped.
                if (!PageManager.isOpen(ASMLeaderboardPage.class)) return;
                leaderboardContainer.animate();
            });
        });

    }

    @Override
    public void show () {
        super.show();
    }
}
