/*
 * Shows the tier-coin balance as a coin icon overlapping a bordered pill that holds an abbreviated
 * count. Clicking it opens the source/target dialog for tier coins. The constructor registers the
 * widget as an event listener and reads the balance once. After that the count is re-read from
 * CustomCurrencyBank only when a mission currency event names the tier coin.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class TierCoinWidget extends Table implements EventListener {

    private final Label countLabel;

    public TierCoinWidget() {
        // Registering this instance lets the event module deliver events to the @EventHandler
        // method below.
        API.get(EventModule.class).registerEventListener(this);

        Image coinImage = new Image(Resources.getDrawable("ui-skin-coin-icon"), Scaling.fit);

        countLabel = Labels.make(GameFont.BOLD_24, ColorLibrary.OUTER_SPACE.getColor());
        countLabel.setAlignment(Align.center);

        BorderedTable borderedTable = new BorderedTable(
                Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("f4e7de")),
                Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#534e49"))
        );

        borderedTable.add(countLabel).growX();

        PressableTable coinWidget = new PressableTable();
        coinWidget.add(coinImage).size(97);
        // The negative left pad of 45 slides the 244x70 pill under the 97-pixel coin, so the
        // pill's left edge sits 52 pixels right of the coin's left edge.
        coinWidget.add(borderedTable).size(244, 70).padLeft(-45);

        // take to front
        coinImage.toFront();

        add(coinWidget);

        // Fills the label at construction, since the event only refreshes it on later changes.
        updateAmount();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Calling super keeps ClickListener's own click bookkeeping before the dialog
                // opens.
                super.clicked(event, x, y);
                DialogManager.showSourceTarget(SourceType.TIER_COIN);
            }
        } );
    }

    /**
     * Reads the current tier-coin amount from the bank and shows it in abbreviated form.
     */
    private void updateAmount() {
        int amount = CustomCurrencyBank.getAmount(CustomCurrency.TIER_COIN);
        countLabel.setText(MiscUtils.numberToAbbreviation(amount));
    }

    @EventHandler
    public void onMissionCurrencyChangedEvent(MissionCurrencyChangedEvent event) {
        // Events for other custom currencies are ignored.
        if (event.getCurrencyType() == CustomCurrency.TIER_COIN) {
            updateAmount();
        }
    }


}
