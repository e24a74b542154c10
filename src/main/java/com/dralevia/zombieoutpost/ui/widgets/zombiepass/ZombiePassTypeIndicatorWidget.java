/*
 * Shows a pass ticket above a condition slot. setLocked fills that slot with a purchase button
 * when locked, or with a checkmark when unlocked, and passes the same state on to the ticket.
 * Subclasses supply the ticket and set up the purchase button. Both buttons are built once and
 * swapped in the same cell, not rebuilt each time.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;

public abstract class ZombiePassTypeIndicatorWidget extends Table {
    /**
     * This runs during field initialisation, before any subclass constructor body, so an override
     * cannot rely on the subclass's own fields being assigned yet.
     */
    private final ZombiePassTicket zombiePassTicket = initZombiePassTicket();
    private final EasyCostButton purchaseButton = new EasyCostButton(EasyOffsetButton.Style.GREEN_40_35_7_13, GameFont.BOLD_28);
    private final Table purchaseWrapper = new Table();
    private final Cell<?> conditionCell;


    public EasyCostButton getPurchaseButton() {
        return purchaseButton;
    }

    private final Table checkmarkTable;

    public ZombiePassTypeIndicatorWidget() {
        purchaseWrapper.add(purchaseButton).minWidth(250).height(110);

        Image checkmark = new Image(Resources.getDrawable("ui/ui-daily-bonus-mark"), Scaling.fit);
        checkmarkTable = new Table();
        checkmarkTable.add(checkmark).left();

        padTop(30).padBottom(30);

        add(zombiePassTicket).height(155);

        row();

        // The slot starts empty and shows nothing until setLocked is first called; its height of
        // 110 matches the purchase button's cell height.
        conditionCell = add().growX().spaceTop(20).height(110);

        // This is called last in the constructor, after the button is wrapped, so a subclass can
        // configure the button's cost and listeners.
        initPurchaseButton();
    }

    public void setLocked(boolean state) {
        if (state) {
            // setActor replaces whatever the slot held, so repeated calls switch between the
            // button and the checkmark without stacking them.
            conditionCell.setActor(purchaseWrapper);
        } else {
            conditionCell.setActor(checkmarkTable);
        }

        zombiePassTicket.setLocked(state);
    }

    protected abstract ZombiePassTicket initZombiePassTicket();

    protected abstract void initPurchaseButton();
}
