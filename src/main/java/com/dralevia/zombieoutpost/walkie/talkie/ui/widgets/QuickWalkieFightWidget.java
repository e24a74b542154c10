/*
 * Shows the player's current fight power as a label beside a power icon. It keeps that label
 * current by recomputing the power whenever a player stats changed event arrives through the
 * engine's event module.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.stat.PlayerStatsChangedEvent;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;

public class QuickWalkieFightWidget extends Table implements EventListener {

    private final SpineLabelWidget powerWidget;

    public QuickWalkieFightWidget() {
        super();

        powerWidget = new SpineLabelWidget.Builder()
                .font(GameFont.STROKED_20)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(30)
                .spineScale(0.6f, 0, -10)
                .labelPad(0, 40, 0, 0)
                .labelAlignment(Align.center)
                .build();
        add(powerWidget).growX();

        // Sets the text once before registering, so the label is filled even if no stats event
        // ever fires.
        updatePower();
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Ignores the event's contents and recomputes power from scratch, so any stat change yields a
     * fresh value.
     */
    @EventHandler
    public void onStatsChanged(PlayerStatsChangedEvent event){
        updatePower();
    }

    private void updatePower() {
        powerWidget.setText(FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower()));
    }
}
