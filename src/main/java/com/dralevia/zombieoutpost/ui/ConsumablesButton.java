/*
 * Shows the consumables button, which opens ConsumablesDialog when clicked and tints itself yellow
 * while a temporary perk other than "rw-profit-booster" is active, or white otherwise. The tint is
 * recomputed on every BoosterMultipliersUpdated event and on init().
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.BoosterMultipliersUpdated;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ConsumablesDialog;

public class ConsumablesButton extends OffsetButton implements EventListener {

    /**
     * True when at least one current temporary perk key differs from "rw-profit-booster"; rebuilt
     * from scratch on each check.
     */
    private boolean hasAtLeastOneActiveBooster;

    public ConsumablesButton () {
        build();
        API.get(EventModule.class).registerEventListener(this);
        setOnClick(() -> DialogManager.show(ConsumablesDialog.class));
    }

    @Override
    protected void buildInner (Table contentTable) {
        setBackground(Resources.getDrawable("ui-consumables-icon"));
    }

    @EventHandler
    public void onBoosterMultipliersUpdated (BoosterMultipliersUpdated event) {
        checkActiveBooster();
    }

    private void checkActiveBooster () {
        // Reset first so that when the last qualifying booster ends, the tint returns to white.
        hasAtLeastOneActiveBooster = false;
        PerkManager perkManager = API.get(PerkManager.class);
        // Example: keys {"rw-profit-booster"} leave the flag false (white); keys
        // {"rw-profit-booster", "x"} set it at "x" and stop the loop, since one match is enough
        // (yellow).
        for (String perkName : perkManager.getCurrentTemporaryPerks().keys()) {
            if (!perkName.equals("rw-profit-booster")) {
                hasAtLeastOneActiveBooster = true;
                break;
            }
        }

        if (hasAtLeastOneActiveBooster) {
            setColor(Color.valueOf("#fff700"));
        } else {
            setColor(Color.WHITE);
        }
    }

    /**
     * Runs the same check without waiting for an event, so perks already active before any update
     * are reflected.
     */
    public void init () {
        checkActiveBooster();
    }
}
