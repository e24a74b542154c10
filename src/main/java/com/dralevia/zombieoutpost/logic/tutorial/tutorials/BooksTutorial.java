/*
 * Walks the player through the books feature with a chain of one-shot highlight arrows, driven by
 * UI events rather than by evaluate. It starts when the level-complete rewards screen closes at
 * global level 9: an arrow goes on the bottom-panel profit-modes button and the step becomes 1.
 * While the step is 1, opening the profit-modes page, the books page and the book draw dialog each
 * places the next arrow after a short delay with stage input off. Closing the draw dialog points
 * at the enhance-all button. Closing the books enhance screen points at the quick-equip button and
 * sets step 2, the value getCompleteStep returns.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.DrawPurchaseCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.NavigationBottomPanelButton;
import com.dralevia.zombieoutpost.ui.dialogs.missions.books.BookDrawDialog;
import com.dralevia.zombieoutpost.ui.pages.ProfitModesPage;
import com.dralevia.zombieoutpost.ui.pages.trade.books.BooksPage;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;
import com.dralevia.zombieoutpost.ui.screens.enhance.books.BooksEnhanceScreen;

public class BooksTutorial extends AbstractTutorial {

    @Override
    protected String getName() {
        return "books_tutorial";
    }

    @Override
    protected int getCompleteStep() {
        // Step 2 is only reached in onCustomScreenClosedEvent, after the books enhance screen
        // closes.
        return 2;
    }

    @Override
    protected void evaluate() {
        // When evaluate runs at step 1, the profit-modes arrow is shown again. Input is turned off
        // for 0.3 seconds and turned back on inside the task just before the arrow is drawn, so no
        // tap lands during the wait.
        if(getStep() == 1) {
            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task()
            {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnTradeGearButton();
                }
            }, 0.3f);
        }
    }

    /**
     * Points an arrow at the profit-modes button of the base layout's bottom panel. It also hooks
     * a click listener that hides the highlight and removes itself, so only the first click after
     * this call clears the arrow. Each call adds a new listener, and the other showArrowOn methods
     * follow the same pattern for their own widget.
     */
    private void showArrowOnTradeGearButton() {
        NavigationBottomPanelButton profitModesPageButton = GameUI.get().getBaseUILayout().getBottomPanel().getProfitModesPageButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(profitModesPageButton), 90, 100);

        profitModesPageButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                profitModesPageButton.removeListener(this);
            }
        });
    }


    /**
     * Targets the books row of the ProfitModesPage instance held by PageManager, so that page must
     * already exist when this runs; onPageOpen calls it 0.7 seconds after the page opens.
     */
    private void showArrowOnTradeModeWidget() {
        ProfitModesPage.BooksRowWidget booksRowWidget = PageManager.get(ProfitModesPage.class).getBooksRowWidget();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(booksRowWidget), 270, 150);

        booksRowWidget.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                booksRowWidget.removeListener(this);
            }
        });
    }


    /**
     * Targets the get-more button in the books page bottom panel; reached from onPageOpen 0.2
     * seconds after the books page opens.
     */
    private void showArrowOnGetButton() {

        JuicyTextButton getMoreButton = PageManager.get(BooksPage.class).getBottomPanel().getGetMoreButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(getMoreButton), 90, 100);

        getMoreButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                getMoreButton.removeListener(this);
            }
        });
    }

    /**
     * Targets the base draw button of the BookDrawDialog held by DialogManager;
     * onDialogShowComplete calls it half a second after the dialog finishes showing.
     */
    private void showArrowOnDrawButton() {
        DrawPurchaseCostButton baseDrawButton = DialogManager.get(BookDrawDialog.class).getBaseDrawButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(baseDrawButton), 90, 100);

        baseDrawButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                baseDrawButton.removeListener(this);
            }
        });
    }

    /**
     * Targets the quick-equip button of the books page; this is the last arrow and appears when
     * the books enhance screen closes.
     */
    private void showArrowOnEquipButton() {
        JuicyTextButton equipButton = PageManager.get(BooksPage.class).getBottomPanel().getQuickEquipButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(equipButton), 90, 100);

        equipButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                equipButton.removeListener(this);
            }
        });
    }

    /**
     * Targets the enhance-all button of the books page, shown after the draw dialog has closed.
     */
    private void showArrowOnEnhanceButton() {
        JuicyTextButton enhanceAllButton = PageManager.get(BooksPage.class).getBottomPanel().getEnhanceAllButton();
        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        highlightSystem.showArrow(UIUtils.findCell(enhanceAllButton), 90, 100);

        enhanceAllButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                enhanceAllButton.removeListener(this);
            }
        });
    }

    /**
     * Two screens drive steps here. Example: the rewards screen closes with globalLevel 9, so the
     * profit-modes arrow appears and the step becomes 1; at globalLevel 8 or 10 nothing happens.
     * The enhance-screen branch checks no step, so closing that screen sets step 2 whatever the
     * current step is.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCustomScreenClosedEvent (CustomScreenClosedEvent event) {
        if(event.getAClass().equals(LevelCompleteRewardsDropScreen.class)) {
            PlayerData playerData = API.get(SaveData.class).get();
            if(playerData.globalLevel == 9) {

                showArrowOnTradeGearButton();
                setStep(1);
            }
        } else if(event.getAClass().equals(BooksEnhanceScreen.class)) {
            showArrowOnEquipButton();
            setStep(2);
        }
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        // Every branch below fires only at step 1, so once step 2 is reached, page openings show
        // no arrows.
        if(getStep() != 1) return;

        if(event.getAClass().equals(ProfitModesPage.class)) {
            // The profit-modes page waits 0.7 seconds and the books page 0.2 seconds before its
            // arrow. Input stays off until the task re-enables it, right before the arrow is
            // placed.
            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task()
            {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnTradeModeWidget();
                }
            }, 0.7f);
        } else if(event.getAClass().equals(BooksPage.class)) {
            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task()
            {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnGetButton();
                }
            }, 0.2f);
        }
    }

    @EventHandler
    public void onDialogShowComplete(DialogShowComplete complete) {
        if(getStep() != 1) return;

        // Compares Class objects by identity, which for Class gives the same result as equals.
        if(complete.getAClass() == BookDrawDialog.class) {
            GameUI.get().setStageInputEnabled(false);
            Timer.schedule(new Timer.Task()
            {
                @Override
                public void run() {
                    GameUI.get().setStageInputEnabled(true);
                    showArrowOnDrawButton();
                }
            }, 0.5f);
        }
    }
    @EventHandler
    public void onDialogClosed(DialogClosed closed) {
        if(getStep() != 1) return;

        // postRunnable defers the enhance-all arrow to the next frame on the render thread instead
        // of running it inside this event dispatch.
        if(closed.getAClass() == BookDrawDialog.class) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    showArrowOnEnhanceButton();
                }
            });
        }
    }
}
