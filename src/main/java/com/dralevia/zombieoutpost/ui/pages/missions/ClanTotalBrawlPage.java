/*
 * Shows a clan total brawl fight by placing the brawl system's UI layer, its HUD and a clan fight
 * title over the page, with the top and bottom panels hidden. Each frame the fight and world
 * advance by the frame delta times the system's time scale, while the page's own UI uses the raw
 * delta. Showing and hiding post the same pair of global audio events that the arena fight page
 * uses.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.guild.ClanFightUILayer;
import com.dralevia.zombieoutpost.logic.guild.ClanTotalBrawlSystem;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;

public class ClanTotalBrawlPage extends APage implements IMissionModePage {

    public ClanTotalBrawlPage() {
        this.setBottomPanelEnabled(false);
        this.setTopPanelEnabled(false);
    }

    @Override
    protected void constructContent(Table contentTable) {
        setFadeOnShow(true);

        ClanFightUILayer uiLayer = API.get(ClanTotalBrawlSystem.class).getViewController().getUiLayer();
        ILabel clanFightTitle = Labels.make(GameFont.STROKED_50, I18NKeys.CLAN_FIGHT.getKey());
        Table titleTable = new Table();
        titleTable.setFillParent(true);
        titleTable.add(clanFightTitle).expand().top().padTop(100f);
        Table uiHudLayer = uiLayer.getHudLayer();
        // The UI layer is attached to the page itself, while the HUD and title go into the content
        // table, which is then raised above it.
        this.addActor(uiLayer);
        contentTable.addActor(uiHudLayer);
        contentTable.addActor(titleTable);
        contentTable.toFront();
    }

    @Override
    public void act(float delta) {
        ClanTotalBrawlSystem clanTotalBrawlSystem = API.get(ClanTotalBrawlSystem.class);
        // Fight and world share one scale, unlike the arena page. A scale of 0 gives both a delta
        // of 0 and freezes them, while a scale of 2 with delta 0.016 advances both by 0.032.
        float scale = API.get(ClanTotalBrawlSystem.class).getTimeScale();
        float deltaPause = delta * scale;
        clanTotalBrawlSystem.getFight().update(deltaPause);
        clanTotalBrawlSystem.getWorld().update(deltaPause);
        // The raw delta keeps page animations running even while the fight is paused.
        super.act(delta);
    }

    @Override
    public void show() {
        super.show();
        AudioManager.controller().postGlobalEvent(2833803249L);
    }

    @Override
    public void hide() {
        super.hide();
        AudioManager.controller().postGlobalEvent(2007203414L);
    }
}
