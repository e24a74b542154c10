/*
 * Builds a pressable, tooltip-shaped header whose background image sets its size, with a swappable
 * actor drawn over it.
 */
package com.dralevia.zombieoutpost.walkie.talkie.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;

public class WalkieHeaderWidget extends PressableTable {

    private final Container<Actor> overlayActor;

    public WalkieHeaderWidget() {
        super();

        final Image background = new Image(Resources.getDrawable("ui-walkie-tooltip"), Scaling.fit);

        overlayActor = new Container<>();
        overlayActor.size(115);

        // The overlay table fills the header and is added as a plain actor, so it layers over the
        // background without taking a layout cell. The 63 bottom padding lifts the 115-unit slot
        // above the center.
        Table overlayTable = new Table();
        overlayTable.setFillParent(true);
        overlayTable.add(overlayActor).padBottom(63);

        this.add(background);
        this.addActor(overlayTable);
    }

    public void setOverlayActor(Actor overlayActor) {
        this.overlayActor.setActor(overlayActor);
    }
}
