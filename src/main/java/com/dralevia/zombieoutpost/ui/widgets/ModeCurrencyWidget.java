/*
 * Shows the amount of one mission custom currency next to its icon, adding a slash and the limit
 * when the currency is limited. The widget registers itself with the event module when built. Each
 * MissionCurrencyChangedEvent reloads the amount from CustomCurrencyBank and rebuilds the content
 * row through setCount.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import lombok.Getter;

public class ModeCurrencyWidget extends Table implements EventListener {

    @Getter
    protected ILabel countLabel;
    @Getter
    protected final Image currencyIcon;
    protected ILabel slashLabel;
    protected ILabel limitLabel;

    protected final Table content;

    /**
     * Fixed for the widget's lifetime. It decides the icon, the bank lookup and whether the limit
     * is shown.
     */
    private final CustomCurrency currency;

    public ModeCurrencyWidget(CustomCurrency currency) {
        this.currency = currency;

        currencyIcon = new Image();
        currencyIcon.setDrawable(currency.getDrawable());

        API.get(EventModule.class).registerEventListener(this);

        countLabel = Labels.make(GameFont.STROKED_32);
        countLabel.setAlignment(Align.center);

        countLabel.setColor(ColorLibrary.WHITE.getColor());
        slashLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), "/");

        limitLabel = Labels.make(GameFont.STROKED_32);


        content = new Table();
        content.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000033")));
        content.add(currencyIcon).size(80);
        content.pad(2f, 9f, 2f, 9f);
        add(content).growX();
        reloadValue();
    }

    /**
     * Rebuilds the cells on every call, because the slash and limit cells exist only for limited
     * currencies. A count of zero gets its own color, but for a limited currency that color is
     * then replaced by a limit-based one, so it only remains for unlimited currencies.
     */
    public void setCount(int currencyCount) {
        content.clearChildren();

        content.add(currencyIcon).size(80);
        content.add(countLabel).spaceLeft(10f).padBottom(8f);
        countLabel.setText(BigNumber.getFriendlyString(currencyCount));
        if (currencyCount == 0) {
            countLabel.setColor(Color.valueOf("#e81b1b"));
        } else {
            countLabel.setColor(ColorLibrary.WHITE.getColor());
        }


        if (CustomCurrency.isLimited(currency)) {
            // Example: with a limit of 10, a count of 12 gets the above-limit color, while 10 or
            // less gets the other color.
            if(currency.getLimit() < currencyCount) {
                countLabel.setColor(Color.valueOf("#7df92b"));
            } else {
                countLabel.setColor(Color.valueOf("#ede0d7"));
            }
            content.add(slashLabel).padBottom(8f);
            content.add(limitLabel).padBottom(8f);

            limitLabel.setText(currency.getLimit());
        }
    }

    @EventHandler
    public void onCurrencyUpdated(MissionCurrencyChangedEvent event) {
        reloadValue();
    }

    public void reloadValue() {
        setCount(CustomCurrencyBank.getAmount(currency));
    }
}
