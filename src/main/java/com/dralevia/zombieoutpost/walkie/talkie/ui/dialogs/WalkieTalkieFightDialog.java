/*
 * Fight variant of the walkie-talkie dialog, whose main area stacks an optional action-required
 * panel, a trackers widget and a claimable-rewards container. The widgets are created once in
 * constructMainContent. Each show() refills them from the fight manager's dialog data. setData
 * resets to an empty view first, then fills as far as the data allows, showing at most the first
 * action-required provider.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.walkie.talkie.logic.WalkieTalkieModeNavigator;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.WalkieTalkieFightDialogData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.managers.WalkieTalkieFightManager;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieActionRequiredWidget;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieFightClaimableRewardsContainer;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieFightTrackersInfoWidget;

public class WalkieTalkieFightDialog extends AWalkieTalkieDialog {

    private WalkieTalkieActionRequiredWidget actionRequiredWidget;
    private WalkieTalkieFightTrackersInfoWidget trackersInfoWidget;
    private WalkieTalkieFightClaimableRewardsContainer claimableRewardsContainer;
    /**
     * Holds the action-required widget when there is one. Otherwise it holds nothing and has zero
     * size, so its row takes no space.
     */
    private Container<WalkieTalkieActionRequiredWidget> actionRequiredWidgetContainer;

    @Override
    protected AUniversalDialog.Style getFancyTitleStyle() {
        return AUniversalDialog.Style.RED;
    }

    @Override
    protected String getButtonKey() {
        return I18NKeys.OPEN_FIGHT.getKey();
    }

    @Override
    protected Table constructMainContent() {
        actionRequiredWidgetContainer = new Container<>();
        actionRequiredWidgetContainer.fill();
        actionRequiredWidget = new WalkieTalkieActionRequiredWidget();

        trackersInfoWidget = new WalkieTalkieFightTrackersInfoWidget();

        claimableRewardsContainer = new WalkieTalkieFightClaimableRewardsContainer();

        Table outerTable = new Table();
        // Pads are top 90, left 60, bottom 45, right 60, and every cell stretches to the full
        // width.
        outerTable.pad(90, 60, 45, 60).defaults().growX();
        outerTable.add(actionRequiredWidgetContainer);
        outerTable.row();
        outerTable.add(trackersInfoWidget).height(550).spaceTop(35);
        outerTable.row();
        outerTable.add(claimableRewardsContainer).height(300).spaceTop(70);

        // The container is added first, so it would be drawn first. Moving it to the front draws
        // it over the trackers widget it overlaps.
        actionRequiredWidgetContainer.toFront();

        return outerTable;
    }

    @Override
    protected String getGroupTitleKey() {
        return I18NKeys.FIGHT.getKey();
    }

    @Override
    public void show() {
        super.show();
        // Data is reloaded after the base show, so each opening reflects the fight manager's
        // current state.
        setData();
    }

    private void setActionRequiredWidgetView() {
        actionRequiredWidgetContainer.setActor(actionRequiredWidget);
        // With padBottom(-65) the row reserves 335 (400 − 65), but the widget stays 400 tall and
        // hangs 65 below its cell. That is past the 35 spacing and 30 into the trackers widget.
        actionRequiredWidgetContainer.height(400).padBottom(-65);
    }

    private void setEmptyActionRequiredWidgetView() {
        actionRequiredWidgetContainer.setActor(null);
        // Size and pad are zeroed to undo the 400 height and -65 pad set when the panel is shown,
        // collapsing the row.
        actionRequiredWidgetContainer.size(0).pad(0);
    }

    private void setEmpty() {
        setEmptyActionRequiredWidgetView();
        trackersInfoWidget.setEmpty();
    }

    public void setData() {
        // Resetting first keeps a panel from an earlier show from lingering when one of the checks
        // below ends early.
        setEmpty();

        WalkieTalkieFightManager fightManager = API.get(WalkieTalkieFightManager.class);
        WalkieTalkieFightDialogData dialogData = fightManager.getFightDialogData();

        if (dialogData == null) {
            return;
        }

        // The trackers widget takes no argument and is filled only once dialog data exists.
        trackersInfoWidget.setData();
        claimableRewardsContainer.setData(dialogData.getRewards());

        Array<IActionRequiredDataProvider> actionRequiredDataProviders = dialogData.getActionRequiredDataProviders();
        if (actionRequiredDataProviders.isEmpty()) {
            return;
        }

        // Only the first provider is used; a null first entry leaves the panel hidden.
        IActionRequiredDataProvider dataProvider = actionRequiredDataProviders.get(0);
        if (dataProvider == null) {
            return;
        }

        actionRequiredWidget.setData(dataProvider, WalkieTalkieActionRequiredWidget.WalkieTalkieActionRequiredWidgetStyle.FIGHT);
        // The widget is filled before the container shows it, so it never appears with stale
        // content.
        setActionRequiredWidgetView();
    }

    @Override
    protected void travelCallBack() {
        WalkieTalkieModeNavigator.goToLootMode();
    }
}
