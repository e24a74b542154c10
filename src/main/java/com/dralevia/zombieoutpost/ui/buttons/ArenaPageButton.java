/*
 * Bottom-panel button with the arena icon that toggles the arena page. A click while ArenaPage is
 * open closes the current page. Otherwise it creates or reuses the ArenaPage instance, starts its
 * load with a backend refresh, and shows the page class given to the constructor.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.main.AFullScreenPage;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;

public class ArenaPageButton extends BottomPanelButton {
    public ArenaPageButton(Class<? extends AFullScreenPage> pageClass) {
        super("ui/ui-arena-icon", () -> {

            if (GameUI.isPageOpen(ArenaPage.class)) {
                GameUI.get().getMainLayout().closePage();
            } else {

                Class<ArenaPage> arenaPageClass = ArenaPage.class;
                ArenaPage page = GameUI.createOrGetPage(arenaPageClass);
                GameUI.startPageLoad(arenaPageClass, () -> {
                    // The arena manager refreshes without the flag set, and the page's
                    // finishLoading is passed as its completion callback.
                    API.get(ArenaManager.class).updateFromBackend(false, page::finishLoading);
                });
                GameUI.showPage(pageClass);

            }

        });
    }
}
