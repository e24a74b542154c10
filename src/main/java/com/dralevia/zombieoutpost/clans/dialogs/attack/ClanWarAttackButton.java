/*
 * A cost button that shows an attack priced at one war ticket. Whether the player can afford it
 * comes only from a flag set through setAttackAvailable, not from any balance. A click while the
 * flag is false runs the onUnavailable callback instead of the normal click handling.
 */
package com.dralevia.zombieoutpost.clans.dialogs.attack;

import com.dralevia.engine.data.Cost;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class ClanWarAttackButton extends JuicyCostButton {

    private Runnable onUnavailable;
    private boolean attackAvailable;

    public ClanWarAttackButton() {
        super(new JuicyCostButton.Builder()
                .style(OffsetButton.Style.BLUE_JUICY_55_20)
                .font(GameFont.STROKED_22)
                .additionalFont(GameFont.STROKED_28)
                .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                .text(I18NKeys.ATTACK.getKey()));

        // The displayed cost is one war ticket.
        setCost(Cost.make(CustomCurrency.WAR_TICKET, 1));
    }

    public void setOnUnavailable(Runnable onUnavailable) {
        this.onUnavailable = onUnavailable;
    }

    @Override
    public boolean canAfford() {
        // Affordability depends only on the stored flag, so the button state follows whatever the
        // caller last set.
        return attackAvailable;
    }

    @Override
    protected void triggerClicked() {
        // When no attack is available, the optional callback runs and the method returns before
        // the parent's click handling.
        if (!attackAvailable) {
            if (onUnavailable != null) onUnavailable.run();
            return;
        }
        super.triggerClicked();
    }

    public void setAttackAvailable(boolean attackAvailable) {
        this.attackAvailable = attackAvailable;
        // updateState runs after the flag is stored, so anything it reads through canAfford sees
        // the new value.
        updateState();
    }
}
