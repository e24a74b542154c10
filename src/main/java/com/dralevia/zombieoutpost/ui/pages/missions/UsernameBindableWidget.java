/*
 * Shows a username label that, once bound, follows a MissionFighter each frame; bindTo stores the
 * fighter and offset, then act reads the fighter's position in the parent's coordinates.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;

public class UsernameBindableWidget extends Table {

    private MissionFighter fighter;
    private ILabel usernameLabel;
    private MissionFighter missionFighter;

    /**
     * Scratch vector reused every frame, so following avoids per-frame allocation.
     */
    private Vector2 tmp = new Vector2();
    private Vector2 offset = new Vector2();


    public UsernameBindableWidget(GameFont font, Color color) {
        usernameLabel = Labels.make(font, color);
        this.add(usernameLabel).grow();
    }

    public void setUsername(String username) {
        usernameLabel.setText(username);
    }

    public void bindTo (MissionFighter fighter, int offX, int offY) {
        this.fighter = fighter;
        offset.set(offX, offY);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Before bindTo, the widget keeps its current position.
        if (fighter != null) {
            Group parent = this.getParent();
            fighter.getUIPosition(tmp, parent);
            // Example: fighter at (100, 50) with offset (0, 40) moves the widget to (100, 90).
            setPosition(tmp.x + offset.x, tmp.y + offset.y);
        }
    }
}
