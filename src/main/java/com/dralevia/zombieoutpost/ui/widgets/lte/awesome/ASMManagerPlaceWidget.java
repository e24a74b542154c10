/*
 * Places a tappable slot box at a station manager's on-screen position, updated every frame from
 * its game-world tile. Unlike the other station widgets, it adds no vertical lift above the tile.
 * A tap opens the manager info dialog if automation has been bought. Otherwise it passes the
 * manager to the automate dialog and shows that dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMAutomateManagerDialog;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;

public class ASMManagerPlaceWidget extends Table {

    private StationManager manager;

    private Vector2 worldPos = new Vector2();
    /**
     * Scratch vector for the conversion, so worldPos keeps game coordinates between frames.
     */
    private Vector2 tmp = new Vector2();

    public ASMManagerPlaceWidget(StationManager manager) {
        this.manager = manager;
        build();
    }

    private void build() {
        final Table boxTable = new Table();
        boxTable.setBackground(Resources.getDrawable("ui-slot-unlock-rect"));
        add(boxTable).size(100);

        boxTable.setTouchable(Touchable.enabled);
        boxTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // A null manager makes the tap do nothing.
                if(manager != null) {
                    if(manager.isAutomationPurchased()) {
                        DialogManager.get(ASMManagerInfoDialog.class).show(manager);
                    } else {
                        DialogManager.get(ASMAutomateManagerDialog.class).setManager(manager);
                        DialogManager.show(ASMAutomateManagerDialog.class);
                    }
                }
            }
        });
    }

    private void updatePosition() {
        tmp.set(worldPos);

        MiscUtils.gameToUI(tmp);

        // Position is recomputed in act every frame, so the box follows the tile as the view
        // changes.
        setPosition(tmp.x, tmp.y + getPrefHeight() / 2);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        updatePosition();
    }

    public void setWorldPosition(Vector2 tilePos) {
        worldPos.set(tilePos);
    }
}
