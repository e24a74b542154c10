/*
 * Wraps a JuicyPowerWidget that fills this table and keeps it in step with player power. A stat
 * change recomputes power with FightBalanceFormulas and sets it. Equipping gear instead passes the
 * event's power difference to the widget's animation setup.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.lootpage;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.missions.militarygear.MilitaryGearEquippedEvent;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.stat.PlayerStatsChangedEvent;
import com.dralevia.zombieoutpost.ui.widgets.missions.JuicyPowerWidget;

public class LootingPagePowerWidget extends Table implements EventListener {

    private final JuicyPowerWidget juicyPowerWidget;

    public LootingPagePowerWidget() {
        juicyPowerWidget = new JuicyPowerWidget();
        add(juicyPowerWidget).grow();
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * The constructor does not call this, so the first value comes from an outside call or a
     * stat-change event.
     */
    public void refreshPower() {
        long power = FightBalanceFormulas.calculatePower();
        juicyPowerWidget.setPower(power);
    }

    @EventHandler
    public void onGearEquipped(MilitaryGearEquippedEvent event) {
        juicyPowerWidget.setupAnimation(event.getPowerDifference());
    }

    @EventHandler
    public void onStatChanged(PlayerStatsChangedEvent event) {
        refreshPower();
    }


}
