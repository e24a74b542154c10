/*
 * Deprecated claim button that shows a claim label beside an icon, which is a ticket when the
 * player has ad tickets and an ad icon otherwise. The constructor builds the button and then
 * registers for events. Each TicketsCountUpdatedEvent re-runs updateState, which swaps the actor
 * held in the icon cell.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.TicketsCountUpdatedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;

@Deprecated
public class AdClaimButton extends OffsetButton implements EventListener {


    private Image icon;
    private ILabel label;

    private Cell<Image> iconCell;
    private Cell<ILabel> labelCell;

    private Image ticketIcon;

    /**
     * Assigned before build is called, and buildInner reads it for the label font.
     */
    private final GameFont font;

    public ILabel getLabel() {
        return label;
    }

    public Cell<Image> getIconCell() {
        return iconCell;
    }

    public Cell<ILabel> getLabelCell() {
        return labelCell;
    }

    public AdClaimButton(GameFont font, Style offsetButtonStyle) {
        this.font = font;
        build(offsetButtonStyle);
        API.get(EventModule.class).registerEventListener(this);
    }

    public AdClaimButton() {
        this(GameFont.BOLD_40, Style.YELLOW_PASTEL_35_30);
    }

    @Override
    protected void buildInner(Table table) {
        // Both icons are created up front, so updateState only swaps which one the cell holds.
        ticketIcon = new Image(Currency.RW.getDrawable());
        icon = new Image(Resources.getDrawable("ui-ads-icon"));

        ticketIcon.setScaling(Scaling.fit);
        icon.setScaling(Scaling.fit);

        label = Labels.make(font, I18NKeys.MISSION_PAGE_CLAIM.getKey());
        label.setAlignment(Align.left);

        // The icon cell keeps a fixed 80-unit size whichever image it holds.
        iconCell = table.add(icon).size(80).pad(20).padRight(40).padLeft(40);
        labelCell = table.add(label).padBottom(5).padRight(40);

        updateState();
    }

    @EventHandler
    public void onAdTicketsChanged(TicketsCountUpdatedEvent event) {
        updateState();
    }

    /**
     * Any positive adTickets count shows the ticket icon; zero or less shows the ad icon.
     */
    public void updateState() {

        PlayerData playerData = API.get(SaveData.class).get();
        if(playerData.adTickets > 0) {
            iconCell.setActor(ticketIcon);
        } else {
            iconCell.setActor(icon);
        }
    }


}
