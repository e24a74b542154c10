/*
 * Mini manager card: the base constructor lays out the icon above a 96-high bottom strip and
 * creates an ASMManagerProgressbar, and setData fills the icon, type name, progress bar and rarity
 * colours from one manager.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;

public class ASMMiniManagerWidget extends ASMMiniCardWidget<Manager<?>> {

    {
        // This block runs after the base constructor, so every actor already exists; the toFront
        // calls draw the icon, then the bottom strip, then the name ribbon above the border.
        icon.setScaling(Scaling.fit);
        icon.setAlign(Align.bottom);
        icon.toFront();
        bottomView.toFront();
        cardNameOverlay.toFront();
    }

    public ASMMiniManagerWidget () {
    }

    @Override
    protected void constructContent() {
        add(icon).pad(-89, -58, -32, -58).grow();
        row();
        add(bottomView).height(96).growX();
    }

    public void showTypeLabel(boolean visible) {
        // Hides the whole name ribbon, background included, not only its text.
        cardNameOverlay.setVisible(visible);
    }

    @Override
    public void setData(Manager<?> data) {
        icon.setDrawable(data.getData().getIconDrawable());
        cardNameLabel.setText(data.getData().getTypeName());
        progressBar.setData(data);
        setRarityColors(data.getRarity());

    }

    @Override
    protected void initProgressbar() {
        progressBar = new ASMManagerProgressbar();
    }
}
