/*
 * Shows a tappable automation icon that floats above a station manager in the game world. Each
 * frame, act moves the widget to the station's on-screen spot. The icon is visible only while the
 * station is unlocked and automation is not yet bought. It is drawn in colour only when the
 * manager can afford auto-claim. Tapping it passes the manager to the automate dialog, then shows
 * the dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMAutomateManagerDialog;

public class ASMManagerAutomateWidget extends Table {

    private StationManager manager;
    private Image iconImage;

    private Vector2 worldPos = new Vector2();
    /**
     * Scratch vector, so the screen conversion never overwrites worldPos.
     */
    private Vector2 tmp = new Vector2();

    public ASMManagerAutomateWidget(StationManager manager) {

        this.manager = manager;
        build();
    }

    private void build() {
        add(iconImage = new Image(API.get(Resources.class).obtainDrawable("ui-asm-automate-icon"), Scaling.fit)).size(120);

        iconImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                if(manager != null) {
                    // The dialog gets the manager before show is called, so it opens with this
                    // station's data.
                    DialogManager.get(ASMAutomateManagerDialog.class).setManager(manager);
                    DialogManager.show(ASMAutomateManagerDialog.class);
                }
            }
        });
    }

    private void updatePosition() {
        tmp.set(worldPos);
        // Lifts the anchor 1.7 game units above the tile before conversion; gameToUI then converts
        // tmp in place.
        tmp.y += 1.7f;

        MiscUtils.gameToUI(tmp);

        // Half the preferred height is added to the y position.
        setPosition(tmp.x, tmp.y + getPrefHeight() / 2);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        updatePosition();

        setVisible(!manager.isAutomationPurchased() && !manager.isLocked());

        // Checked every frame, so the icon turns gray or back as soon as affordability changes.
        if(manager.canAffordAutoClaim()) {
            iconImage.setDrawable(API.get(Resources.class).obtainDrawable("ui-asm-automate-icon"));
        } else {
            iconImage.setDrawable(API.get(Resources.class).obtainDrawable("ui-asm-automate-icon-gray"));
        }
    }

    /**
     * Copies the coordinates, so the caller may reuse its vector afterwards.
     */
    public void setWorldPosition(Vector2 tilePos) {
        worldPos.set(tilePos);
    }
}
