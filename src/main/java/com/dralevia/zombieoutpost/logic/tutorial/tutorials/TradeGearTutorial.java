/*
 * Walks the player through equipping a first piece of trade gear and completes at step 1 as soon
 * as any peaceful item equip change arrives while at step 0. Page-open and dialog-shown events
 * place a pointing finger on the next control to use: the gear row on the profit modes page, a
 * gear slot on the trade gear page, and the equip button once the equip dialog has finished
 * showing. Every helper that shows a finger also attaches a one-shot click listener that clears
 * the highlight and then removes itself, so later clicks leave the highlight system alone. All
 * handlers except onEquip stop working once the step is no longer 0.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.PeacefulItemEquipChanged;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.gears.TradeGearEquipDialog;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;
import com.dralevia.zombieoutpost.ui.pages.TradeGearPage;
import com.dralevia.zombieoutpost.ui.widgets.gear.APeacefulGearScrollableList;
import com.dralevia.zombieoutpost.ui.widgets.gear.PeacefulGearTabLists;

public class TradeGearTutorial extends AbstractTutorial {

    /**
     * While true, page-open events are ignored entirely, so navigating to the profit modes or
     * trade gear page shows no finger.
     */
    public boolean scheduleChestopen;

    /**
     * Gear counts as owned when the saved peaceful gear data holds at least one item group; with
     * zero groups the gear-related finger helpers return without highlighting anything.
     */
    private boolean hasTradeGear() {
        return API.get(SaveData.class).get().getPeacefulGearSaveData().getItemGroups().size > 0;
    }

    @Override
    protected String getName() {
        return "trade_gear_tutorial";
    }

    @Override
    protected int getCompleteStep() {
        // Only onEquip sets step 1, so a single equip change is enough to finish this tutorial.
        return 1;
    }

    /**
     * Intentionally empty: progress here is driven only by the event handlers below.
     */
    @Override
    protected void evaluate() {

    }

    private void showArrowOnTradeGearButton() {
        if (!hasTradeGear()) return;

        BottomPanelButton gearsButton = GameUI.get().getTradeUILayout().getBottomPanel().getProfitModesPageButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        Cell gearButtonCell = UIUtils.findCell(gearsButton);
        highlightSystem.showOverlayFinger(gearButtonCell, 90, 100);

        // The listener removes itself after its first click, so a later click on the button cannot
        // disable a highlight that some other tutorial is showing.
        gearsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();

                gearsButton.removeListener(this);
            }
        });
    }

    private void showArrowOnTradeModeWidget() {
        if (!hasTradeGear()) return;
        final ProfitModesPage.PeacefulGearRowWidget peacefulGearRowWidget = PageManager.get(ProfitModesPage.class).getPeacefulGearRowWidget();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();

        Cell widgetCell = UIUtils.findCell(peacefulGearRowWidget);
        highlightSystem.showOverlayFinger(widgetCell, 270, 0);

        peacefulGearRowWidget.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                peacefulGearRowWidget.removeListener(this);
            }
        });
    }

    private void showArrowOnGearItem() {
        if (!hasTradeGear()) return;

        final PeacefulGearTabLists lists = PageManager.get(TradeGearPage.class).getLists();

        // These are the slot containers of the tab currently on screen; if that tab is empty, no
        // finger is shown.
        final Array<APeacefulGearScrollableList.SlotContainer> widgets = lists.getCurrentShownWidgetsContainer().getWidgets();
        if (widgets.notEmpty()) {
            // Prefer the slot that the notification system suggests for this tab, and fall back to
            // the first slot when it returns null.
            APeacefulGearScrollableList.SlotContainer widgetForCurrentTab = lists.getNotificationSuggestionWidgetForCurrentTab();

            if (widgetForCurrentTab == null) {
                widgetForCurrentTab = widgets.first();
            }
            // An effectively-final copy is needed because widgetForCurrentTab is reassigned above,
            // so the anonymous listener below cannot capture it.
            APeacefulGearScrollableList.SlotContainer first = widgetForCurrentTab;

            HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
            Cell widgetCell = UIUtils.findCell(widgetForCurrentTab);
            highlightSystem.showOverlayFinger(widgetCell, 90, 100);

            widgetForCurrentTab.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    highlightSystem.disableHighlight();

                    first.removeListener(this);
                }
            });
        }
    }

    /**
     * Runs only after the dialog's show has completed, so the equip button is already laid out in
     * a cell when findCell is called.
     */
    private void showArrowOnEquipButton() {
        // after equip dialog
        final TradeGearEquipDialog tradeGearEquipDialog = DialogManager.get(TradeGearEquipDialog.class);

        final TextOffsetButton equipButton = tradeGearEquipDialog.getEquipButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        Cell equipCell = UIUtils.findCell(equipButton);
        highlightSystem.showOverlayFinger(equipCell, 90, 100);

        equipButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                highlightSystem.disableHighlight();

                equipButton.removeListener(this);
            }
        });
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        if (scheduleChestopen) return;
        // Once the equip step is done, opening these pages no longer shows a finger.
        if (getStep() != 0) return;

        if (event.getAClass().equals(ProfitModesPage.class)) {
            // Input stays off during the delay so the player cannot act before the finger appears;
            // the task turns it back on just before showing the finger.
            GameUI.get().setStageInputEnabled(false);

            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnTradeModeWidget();
                }
            }, 0.7f);

        } else if (event.getAClass().equals(TradeGearPage.class)) {

            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnGearItem();
                }
            }, 0.2f);
        }
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete complete) {
        if (getStep() != 0) return;

        if (complete.getAClass() == TradeGearEquipDialog.class) {
            // Defers the highlight to the render thread's next runnable pass, after the current
            // event dispatch has finished.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showArrowOnEquipButton();
                }
            });
        }
    }

    @EventHandler
    public void onEquip(PeacefulItemEquipChanged changed) {
        // Only the first equip change seen at step 0 advances the tutorial; later changes do
        // nothing.
        if (getStep() == 0) {
            setStep(1);
        }
    }

}
