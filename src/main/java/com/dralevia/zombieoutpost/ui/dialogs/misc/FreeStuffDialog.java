/*
 * Shows one claim row per currency key in FreeCurrencyClaimSystem's data inside a scroll pane,
 * with a claim-all button beneath. constructContent keeps each row's table cell in widgetCellMap,
 * so refresh can collapse rows for currencies that are not available and restore them later
 * without rebuilding the table. Claim all claims every claimable row, then hides the dialog, saves
 * and refreshes. The button is registered with NotificationsManager, and its badge is shown or
 * hidden together with its enabled state.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.freestuff.FreeStuffClaimAllNotificationProvider;
import com.dralevia.zombieoutpost.logic.offers.FreeCurrencyClaimSystem;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.cost.CurrencyFreeClaimWidget;

public class FreeStuffDialog extends ADialog {

    private Array<CurrencyFreeClaimWidget> freeClaimWidgetArray;
    /**
     * Lets refresh empty or refill a row's cell in place; each widget keeps its own cell for the
     * dialog's lifetime.
     */
    private ObjectMap<CurrencyFreeClaimWidget, Cell<CurrencyFreeClaimWidget>> widgetCellMap;
    private TextOffsetButton claimAllButton;

    public FreeStuffDialog() {
        initDialogBorder();
    }

    private void claimAllButtonPressed() {
        // Rows are checked one by one with canClaim, so rows that cannot be claimed are skipped
        // rather than failing.
        for (CurrencyFreeClaimWidget freeClaimWidget : freeClaimWidgetArray) {
            if(API.get(FreeCurrencyClaimSystem.class).canClaim(freeClaimWidget.getType())) {
                freeClaimWidget.claim(false, false);
            }
        }

        hide();

        // Saving happens once, after the loop.
        API.get(SaveData.class).save();

        // Updates the rows and the button even though the dialog is already hidden.
        refresh();
    }

    private boolean isAvailable(CustomCurrency type) {
        return API.get(FreeCurrencyClaimSystem.class).isAvailable(type);
    }

    @Override
    protected void constructContent(Table mainContentTable) {
        widgetCellMap = new ObjectMap<>();
        freeClaimWidgetArray = new Array<>();

        Table temp = new Table();

        // The overrides keep the notification badge in step with the button. They check for null
        // because the button may have no notificationWidget.
        claimAllButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_36, I18NKeys.CLAIM_ALL.getKey()) {
            @Override
            public void disable() {
                super.disable();

                if(notificationWidget != null) {
                    notificationWidget.setVisible(false);
                }
            }

            @Override
            public void enable() {
                super.enable();

                if(notificationWidget != null) {
                    notificationWidget.setVisible(true);
                }
            }
        };
        claimAllButton.setTextColorAsBackground();

        claimAllButton.setOnClick(()->{
            claimAllButtonPressed();
            // Updating the notification state after claiming lets the badge reflect how many
            // claims remain.
            NotificationsManager.updateNotificationState(FreeStuffClaimAllNotificationProvider.class);
        });
        NotificationsManager.registerButton(FreeStuffClaimAllNotificationProvider.class, claimAllButton);

        mainContentTable.pad(10, 50, 0, 50);

        // ObjectMap keys come in hash order, so the rows follow that order rather than any sorted
        // one.
        for (CustomCurrency currency : API.get(FreeCurrencyClaimSystem.class).getData().keys()) {
            CurrencyFreeClaimWidget freeClaimWidget = new CurrencyFreeClaimWidget(currency);
            freeClaimWidgetArray.add(freeClaimWidget);
            // This padding matches what refresh restores when a currency becomes available again.
            Cell<CurrencyFreeClaimWidget> cell = temp.add(freeClaimWidget).growX().pad(10).padLeft(30).padRight(30);
            temp.row();
            widgetCellMap.put(freeClaimWidget, cell);
        }

        CustomScrollPane scrollPane = new CustomScrollPane(temp);
        mainContentTable.add(scrollPane).maxHeight(1100).width(1250);
        mainContentTable.row();
        mainContentTable.add(claimAllButton).minWidth(455).height(195).padTop(52).padBottom(60);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.FREE_STUFF_CAPS.getKey();
    }

    public void reEvaluateClaimAllButton() {
        // For example, 0 claimables disables the button and hides its badge, while 1 or more
        // enables it and shows the badge.
        if(API.get(FreeCurrencyClaimSystem.class).getClaimAblesAmount() >= 1) {
            claimAllButton.enable();
        }
        else {
            claimAllButton.disable();
        }
    }

    public void refresh() {
        for (CurrencyFreeClaimWidget freeClaimWidget : freeClaimWidgetArray) {
            if(isAvailable(freeClaimWidget.getType())) {
                widgetCellMap.get(freeClaimWidget).setActor(freeClaimWidget);
                widgetCellMap.get(freeClaimWidget).pad(10).padLeft(30).padRight(30);
            }
            else {
                // A null actor with zero padding collapses the row so it leaves no gap. The widget
                // stays in the array, so a later refresh can put it back.
                widgetCellMap.get(freeClaimWidget).setActor(null);
                widgetCellMap.get(freeClaimWidget).pad(0).padLeft(0).padRight(0);
            }
            // Each widget refreshes whether or not its row is currently shown.
            freeClaimWidget.refresh();
        }
        reEvaluateClaimAllButton();
    }

    @Override
    public void show() {
        super.show();
        // Refreshing on every show makes availability and the button state current each time the
        // dialog opens.
        refresh();
    }
}
