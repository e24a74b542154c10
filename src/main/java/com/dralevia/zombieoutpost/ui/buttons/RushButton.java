/*
 * A main-layout button that opens the rush list dialog. It shows a slow-playing animated bell next
 * to its inner content and draws a drop shadow. A justUnlocked flag set from outside makes the
 * next click hide the notification once before the dialog opens.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.rush.ui.RushListDialog;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public class RushButton extends OffsetButton implements IMainLayoutButton {


    /**
     * Set from outside through setJustUnlocked. The click handler clears it after the first click,
     * so the notification is hidden only once.
     */
    private boolean justUnlocked = false;

    private final Shadow shadow = new Shadow(this, 100, 8);

    private DynamicTableList list;
    private int weight;

    @Override
    public DynamicTableList getList () {
        return list;
    }

    @Override
    public void setList (DynamicTableList list) {
        this.list = list;
    }

    @Override
    public int getWeight () {
        return weight;
    }

    @Override
    public void setWeight (int weight) {
        this.weight = weight;
    }


    public RushButton() {
        // The style must be set up by build before the shadow below reads style.getBackgroundPath.
        build(Style.MAIN_UI_WHITE_BLUE);

        shadow.setShadowDrawable(Resources.getDrawable(style.getBackgroundPath(), Color.BLACK));

        setOnClick(new Runnable() {
            @Override
            public void run() {
                // The flag is reset after hiding, so later clicks go straight to the dialog.
                if (justUnlocked) {
                    hideNotification();
                    justUnlocked = false;
                }
                DialogManager.show(RushListDialog.class);
            }
        });
    }

    public void setJustUnlocked(boolean value) {
        justUnlocked = value;
    }

    public Shadow getShadow() {
        return shadow;
    }

    @Override
    protected void buildInner(Table buttonTable) {
        super.buildInner(buttonTable);


        SpineActor bell = new SpineActor();
        bell.setFromAssetRepository("rush-icon-anim");
        bell.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        // The animation is looped and then slowed to half speed by the time scale set below.
        bell.playAnimation("animation", true);
        bell.setSpineScale(0.8f, 0 ,50);

        bell.getState().setTimeScale(0.5f);

        // The bell grows vertically to the button's inner height and sits after the parent's inner
        // content.
        buttonTable.add(bell).growY();
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // Shadow first, so the background covers the overlapping part.
        shadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }
}
