/*
 * Trade variant of the walkie-talkie dialog, using the same three-row main area: an optional
 * action-required panel, a trackers widget and a claimable-rewards container. Widgets are created
 * once in constructMainContent and refilled on every show() from the trade manager's dialog data.
 * setData starts from an empty view and stops at the first missing piece. When a provider exists,
 * the panel uses the TRADE style, and the button leads to trade mode.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.walkie.talkie.logic.WalkieTalkieModeNavigator;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.WalkieTalkieTradeDialogData;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;
import com.dralevia.zombieoutpost.walkie.talkie.logic.managers.WalkieTalkieTradeManager;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieActionRequiredWidget;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieTradeClaimableRewardsContainer;
import com.dralevia.zombieoutpost.walkie.talkie.ui.widgets.WalkieTalkieTradeTrackersInfoWidget;

public class WalkieTalkieTradeDialog extends AWalkieTalkieDialog {

    private WalkieTalkieActionRequiredWidget actionRequiredWidget;
    /**
     * Swaps between holding the action-required widget and being empty with zero size, so the top
     * row appears only when needed.
     */
    private Container<WalkieTalkieActionRequiredWidget> actionRequiredWidgetContainer;
    private WalkieTalkieTradeTrackersInfoWidget trackersInfoWidget;
    private WalkieTalkieTradeClaimableRewardsContainer claimableRewardsContainer;

    @Override
    protected Table constructMainContent() {
        actionRequiredWidgetContainer = new Container<>();
        actionRequiredWidgetContainer.fill();
        actionRequiredWidget = new WalkieTalkieActionRequiredWidget();
        trackersInfoWidget = new WalkieTalkieTradeTrackersInfoWidget();
        claimableRewardsContainer = new WalkieTalkieTradeClaimableRewardsContainer();

        Table outerTable = new Table();
        // Pads are top 90, left 60, bottom 45, right 60, and all cells grow to the full width.
        outerTable.pad(90, 60, 45, 60).defaults().growX();
        outerTable.add(actionRequiredWidgetContainer);
        outerTable.row();
        outerTable.add(trackersInfoWidget).height(550).spaceTop(35);
        outerTable.row();
        outerTable.add(claimableRewardsContainer).height(300).spaceTop(70);

        // Brought to the front so its overhang is drawn above the trackers widget rather than
        // under it.
        actionRequiredWidgetContainer.toFront();

        return outerTable;
    }

    private void setActionRequiredWidgetView() {
        actionRequiredWidgetContainer.setActor(actionRequiredWidget);
        // The row reserves 400 − 65 = 335, and the 400-tall widget extends 65 below it,
        // overlapping the trackers widget by 30 beyond the 35 spacing.
        actionRequiredWidgetContainer.height(400).padBottom(-65);
    }

    private void setEmptyActionRequiredWidgetView() {
        actionRequiredWidgetContainer.setActor(null);
        // Clears the 400 height and -65 pad from the shown state, so the empty row takes no space.
        actionRequiredWidgetContainer.size(0).pad(0);
    }

    private void setEmpty() {
        setEmptyActionRequiredWidgetView();
        trackersInfoWidget.setEmpty();
    }

    @Override
    protected String getGroupTitleKey() {
        return I18NKeys.TRADE.getKey();
    }

    @Override
    protected String getButtonKey() {
        return I18NKeys.OPEN_TRADE.getKey();
    }

    @Override
    public void show() {
        super.show();
        // Runs after the base show, so the content is rebuilt from current trade data each time
        // the dialog opens.
        setData();
    }

    public void setData() {
        // The empty view is set first and stays if no data, no providers or a null first provider
        // is found.
        setEmpty();

        WalkieTalkieTradeManager tradeManager = API.get(WalkieTalkieTradeManager.class);
        WalkieTalkieTradeDialogData dialogData = tradeManager.getTradeDialogData();

        if (dialogData == null) {
            return;
        }

        trackersInfoWidget.setData();
        claimableRewardsContainer.setData(dialogData.getRewards());

        Array<IActionRequiredDataProvider> actionRequiredDataProviders = dialogData.getActionRequiredDataProviders();
        // With no providers, the trackers and rewards stay filled while the panel stays collapsed.
        if (actionRequiredDataProviders.isEmpty()) {
            return;
        }

        // Only the first provider is shown; any later ones are ignored.
        IActionRequiredDataProvider dataProvider = actionRequiredDataProviders.get(0);
        if (dataProvider == null) {
            return;
        }

        actionRequiredWidget.setData(dataProvider, WalkieTalkieActionRequiredWidget.WalkieTalkieActionRequiredWidgetStyle.TRADE);
        // Shown only after setData succeeds, so the panel never displays without data.
        setActionRequiredWidgetView();
    }

    @Override
    protected void travelCallBack() {
        WalkieTalkieModeNavigator.goToTradeMode();
    }
}
