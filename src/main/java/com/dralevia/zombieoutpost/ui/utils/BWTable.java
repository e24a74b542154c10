package com.dralevia.zombieoutpost.ui.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.GameUI;

/**
 * A Table that can be toggled to render using the BW shader.
 */
public class BWTable extends Table {

    /**
     * Enabled by default, so a new table draws with the BW shader until this is turned off.
     */
    private boolean bwEnabled = true;

    public BWTable() {
        super();
    }

    public boolean isBwEnabled() {
        return bwEnabled;
    }

    public void setBwEnabled(boolean bwEnabled) {
        this.bwEnabled = bwEnabled;
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        if (!bwEnabled) {
            super.draw(batch, parentAlpha);
            return;
        }

        // Store current shader
        ShaderProgram originalShader = batch.getShader();

        // Set BW shader
        batch.setShader(GameUI.get().getBwShader());

        // Draw with BW shader
        super.draw(batch, parentAlpha);

        // Restore original shader
        batch.setShader(originalShader);
    }
}
