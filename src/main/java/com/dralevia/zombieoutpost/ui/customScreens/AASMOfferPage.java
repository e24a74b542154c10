/*
 * Base page for ASM offer screens. It fills the background with a flat color and plays a looping
 * spine animation chosen by the current rush map name, at 0.8 speed. The animation sits in a
 * fill-parent wrapper, so subclasses that call super.constructContent lay out their own cells in
 * mainContent independently of it.
 */
package com.dralevia.zombieoutpost.ui.customScreens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.main.APage;

public abstract class AASMOfferPage extends APage {


    @Override
    protected void constructContent(Table mainContent) {
        mainContent.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#625370")));

        SpineActor spine = new SpineActor();
        spine.setFromAssetRepository("asm-event-sale", ASMRushController.get().getModel().getMapName());
        spine.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spine.addAnimation("animation", true);
        spine.getState().setTimeScale(0.8f);
        // The skeleton's height feeds the scale call: a height of 1000 gives 1000 * 0.5 + 264 =
        // 764.
        float height = spine.getSkeletonData().getHeight();
        spine.setSpineScale(1f, 0f, height * 0.5f + 264);

        Table spineWrapper = new Table();
        spineWrapper.setFillParent(true);
        spineWrapper.add(spine).growY();

        // Added as a loose actor rather than a cell, so it takes no space in mainContent's table
        // layout.
        mainContent.addActor(spineWrapper);
    }

}
