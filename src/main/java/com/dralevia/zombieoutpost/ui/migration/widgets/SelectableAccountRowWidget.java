/*
 * Wraps an AccountRowWidget with a fill-parent border layer whose tint shows the state: clear when
 * deselected, one color when selected and another after setSelectedNotAllowed. A touch-down
 * listener flips a selected flag and the matching tint on each press, unless setCanSelect(false)
 * was called. The public setSelected, setDeselected and setSelectedNotAllowed change only the tint
 * and leave the flag that the listener toggles unchanged.
 */
package com.dralevia.zombieoutpost.ui.migration.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.migration.AccountDomainModel;

public class SelectableAccountRowWidget extends Table {

    private boolean selected;

    private boolean canSelect = true;
    private final AccountRowWidget accountRowWidget;
    private final Table selectedLayer;


    public AccountRowWidget getAccountRowWidget() {
        return accountRowWidget;
    }

    public SelectableAccountRowWidget() {
        this.accountRowWidget = new AccountRowWidget();

        this.selectedLayer = new Table();
        this.selectedLayer.setFillParent(true);
        // The border is built untinted; the setColor calls below tint it to show the state.
        this.selectedLayer.setBackground(Squircle.SQUIRCLE_60_BORDER.getDrawable());
        // The layer is added to the inner card as an overlay actor, so it draws over the card's
        // content without taking a layout cell.
        this.accountRowWidget.addActor(selectedLayer);

        add(accountRowWidget).grow();

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true still claims the touch, but skipping super means ClickListener
                // does not track this press.
                if (!canSelect) return true;

                if (selected) {
                    selected = false;
                    setDeselected();
                } else {
                    selected = true;
                    setSelected();
                }

                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // Starts with a clear border, matching the initial false flag.
        setDeselected();


    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void setSelected() {
        selectedLayer.setColor(Color.valueOf("#8ceb2f"));
    }

    public void setDeselected() {
        selectedLayer.setColor(Color.CLEAR);
    }

    public void setSelectedNotAllowed() {
        selectedLayer.setColor(Color.valueOf("#ff1a47"));
    }

    public void setData(AccountDomainModel accountDomainModel) {
        accountRowWidget.setData(accountDomainModel);
    }

    /**
     * The handler goes to the inner card and is separate from the toggle listener on this table.
     */
    public void setOnClick(Runnable runnable) {
        accountRowWidget.setOnClick(runnable);
    }
}
