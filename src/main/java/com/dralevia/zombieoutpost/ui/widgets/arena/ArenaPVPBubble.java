/*
 * Keeps an arena bubble pinned to a fighter: each frame it asks the fighter for its position in
 * the parent's coordinates and adds a fixed offset.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionFighter;

public class ArenaPVPBubble extends ArenaBubble {
    private MissionFighter fighter;
    /**
     * Scratch vector reused every frame so act allocates nothing.
     */
    private final Vector2 tmp = new Vector2();
    private final Vector2 offset = new Vector2();

    public void bindTo(MissionFighter fighter, int x, int y) {
        this.fighter = fighter;
        this.offset.set(x,y);
    }
    @Override
    public void act(float delta) {
        super.act(delta);
        // Until bindTo is called, the bubble stays wherever it was placed.
        if (fighter != null) {
            Group parent = getParent();
            fighter.getUIPosition(tmp, parent);
            setPosition(tmp.x + offset.x, tmp.y + offset.y);
        }
    }
}
