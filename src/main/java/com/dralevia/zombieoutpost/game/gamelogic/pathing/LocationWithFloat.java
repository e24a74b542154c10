/*
 * Grid location that also keeps the exact world position behind it; the cell coordinates are
 * floors of the world values, so (2.7, -0.3) maps to cell (2, -1).
 */
package com.dralevia.zombieoutpost.game.gamelogic.pathing;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import lombok.Getter;

public class LocationWithFloat extends GridLocation {

    @Getter
    private float worldX;
    @Getter
    private float worldY;

    public LocationWithFloat(float worldX, float worldY) {
        super(MathUtils.floor(worldX), MathUtils.floor(worldY));
        this.worldX = worldX;
        this.worldY = worldY;
    }

    public LocationWithFloat(Vector2 vector) {
        this(vector.x, vector.y);
    }

    /**
     * Applies the constructor's floor rule again, so one instance can be moved without allocating
     * a new one.
     */
    public void setFromWorld(float worldX, float worldY) {
        this.x = MathUtils.floor(worldX);
        this.y = MathUtils.floor(worldY);
        this.worldX = worldX;
        this.worldY = worldY;
    }
}
