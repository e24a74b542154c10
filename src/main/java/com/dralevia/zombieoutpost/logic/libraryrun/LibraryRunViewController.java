/*
 * Reflects library-run fight events in the view. It refreshes the tactical abilities widget when
 * the fight leaves START, and refreshes the progress widget on every state change and on both
 * outcomes. On victory or defeat it posts an audio event and shows the win or lose screen. When a
 * tactical activates, the base handling runs first and the matching tactical ability widget is
 * then highlighted.
 */
package com.dralevia.zombieoutpost.logic.libraryrun;

import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.logic.libraryrun.event.ILibraryRunFightListener;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.TacticalEffectData;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.livefight.tac.runner.LFBoostLayer;
import com.dralevia.zombieoutpost.logic.livefight.tac.selector.data.TargetSelection;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightViewController;
import com.dralevia.zombieoutpost.logic.worlds.LibraryRunWorld;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.missions.LibraryRunFightPage;
import com.dralevia.zombieoutpost.ui.winlosetable.LibraryRunWinLoseScreen;

public class LibraryRunViewController extends RealtimeFightViewController<LibraryRunWorld, LibraryRunUILayer> implements ILibraryRunFightListener {

    public LibraryRunViewController(LibraryRunWorld world, LibraryRunUILayer uiLayer) {
        super(world, uiLayer);
    }

    @Override
    public void onFightStateChanged(LibraryRunFight.LibraryRunFightState from, LibraryRunFight.LibraryRunFightState to) {
        // START is left when the first wave begins through startWaveFight, or on reset, after
        // start() has loaded the current tacticals.
        if (from == LibraryRunFight.LibraryRunFightState.START) {
            getUiLayer().getTacticalAbilitiesContainer().update();
        }
        refreshProgressWidget();
    }

    @Override
    public void onVictory() {
        // Victory and defeat post the same global audio event.
        AudioManager.controller().postGlobalEvent(3756104227L);
        CustomScreenManager.get(LibraryRunWinLoseScreen.class).setWinView();
        CustomScreenManager.show(LibraryRunWinLoseScreen.class);
        refreshProgressWidget();
    }

    @Override
    public void onDefeat() {
        AudioManager.controller().postGlobalEvent(3756104227L);
        CustomScreenManager.get(LibraryRunWinLoseScreen.class).setLoseView();
        CustomScreenManager.show(LibraryRunWinLoseScreen.class);
        refreshProgressWidget();
    }

    @Override
    public void onTacticalLayerActivated(LFBoostContext context, TargetSelection targetSelection, LFBoostLayer layer, TacticalEffectData data) {
        super.onTacticalLayerActivated(context, targetSelection, layer, data);
        String tacticalName = context.getTacticalName();
        // Activations without a tactical name, whether null or empty, skip the widget highlight.
        if (tacticalName != null && !tacticalName.isEmpty()) {
            uiLayer.getTacticalAbilitiesContainer().boinkItem(tacticalName);
        }
    }

    private void refreshProgressWidget() {
        // Only updates the progress widget while the fight page is open.
        if (!PageManager.isOpen(LibraryRunFightPage.class)) return;
        PageManager.get(LibraryRunFightPage.class).updateProgressWidget(false);
    }
}
