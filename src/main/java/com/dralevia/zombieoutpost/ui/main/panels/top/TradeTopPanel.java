/*
 * Top bar for the trade screen, with a progress bar below the currencies and menu button. When
 * navigation reaches the trade state, it picks the currencies and the bar's mode from the player's
 * global level. At level 0 it shows only SC, and the bar tracks level progress from save data.
 * From level 1 it shows three currencies, and the bar takes its data from the main quest system.
 * Slot upgrade and unlock events refresh the bar, but only while it is in slot-progress mode.
 */
package com.dralevia.zombieoutpost.ui.main.panels.top;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.aq.LevelProgressEvent;
import com.dralevia.engine.events.list.SupportMessageEvent;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.MainGameQuestSystem;
import com.dralevia.zombieoutpost.logic.quests.ITopBarQuestDisplay;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.TopBarProgressBar;

public class TradeTopPanel extends TopPanel implements EventListener {

    private TopBarProgressBar progressBar;
    /**
     * This array stays empty until the first trade navigation, so showMainCurrencies shows nothing
     * before then.
     */
    private final Array<ICurrency> mainCurrencies = new Array<>();

    public TopBarProgressBar getProgressBar() {
        return progressBar;
    }

    public TradeTopPanel() {
        // The content area is 173 + 82 = 255 high.
        super(new Value.Fixed(173 + 82), DEFAULT_WIDGETS_SPACE);

        currenciesContainer.showGlossaryWidget(false);

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        progressBar = new TopBarProgressBar();
    }

    @Override
    protected Table constructContentSegment() {
        Table table = super.constructContentSegment();
        table.row();
        // The bar spans both columns, with 35 above and 45 below.
        table.add(progressBar).colspan(2).growX().spaceTop(35).padBottom(45);
        return table;
    }

    public void showMainCurrencies () {
        currenciesContainer.showCurrencies(mainCurrencies);
    }

    public void updateProgressBar () {
        SaveData saveData = API.get(SaveData.class);
        int levelProgressMax = saveData.getLevelProgressMax();
        int levelProgressCurr = saveData.getLevelProgressCurr();

        // The cast forces float division. For example, 3 of 12 gives 0.25, where integer division
        // would give 0.
        float progressBarValue = (float) levelProgressCurr / levelProgressMax;

        progressBar.setSpeed(50);
        progressBar.setMaxProgress(100);
        // A 100-point scale turns 0.25 into 25 out of 100.
        progressBar.setCurrentProgress(progressBarValue * 100);

        // The fraction from 0 to 1 is also broadcast so other listeners can follow level progress.
        LevelProgressEvent.fire(progressBarValue);
    }

    @EventHandler
    public void onSupportMessageEvent (SupportMessageEvent event) {
        event.getCount();
    }

    /**
     * High priority lets this handler set up the currencies and bar before handlers with lower
     * priority react to the same navigation.
     */
    @EventHandler (priority = EventPriority.HIGH)
    public void onLevelStartedEvent (NavigationCompletedEvent event) {
        Navigation.NavigationState state = event.getState();

        if (state == Navigation.NavigationState.TRADE) {
            mainCurrencies.clear();
            if (API.get(SaveData.class).get().globalLevel == 0) {
                mainCurrencies.add(Currency.SC);
            } else {
                mainCurrencies.add(Currency.SC, Currency.HC, Currency.RW);
            }

            currenciesContainer.showCurrencies(mainCurrencies);

            // Below level 1, the bar shows slot-based level progress and the quest setup is
            // skipped.
            if (API.get(SaveData.class).get().globalLevel < 1) {
                updateProgressBar();
                return;
            }

            progressBar.setLevelChanged(true);
            // From level 1 on, the bar takes its content from the main quest system, which is cast
            // to the top-bar display interface.
            progressBar.setQuestController((ITopBarQuestDisplay) API.get(MainGameQuestSystem.class));
        }
    }

    @EventHandler
    public void onSlotUpgraded (SlotUpgraded upgraded) {
        // The state check keeps slot events from replacing quest progress once the bar has
        // switched modes.
        if (progressBar.getState() == TopBarProgressBar.State.SLOT_PROGRESS) {
            updateProgressBar();
        }
    }

    @EventHandler
    public void onSlotUnlocked (SlotUnlocked unlocked) {
        if (progressBar.getState() == TopBarProgressBar.State.SLOT_PROGRESS) {
            updateProgressBar();
        }
    }
}
