/*
 * Locked placeholder slot for the bottom panel: a dark squircle holding a lock icon and a "locked"
 * label. A static block registers a no-argument factory with the widget pool under this class. The
 * slot is touchable and carries a touch-down listener from UIUtils.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.UIUtils;

public class BottomPanelEmptySlot extends Table {

    private final ILabel lockedLabel;

    static {
        Pooling.WIDGET_POOL.addPool(BottomPanelEmptySlot::new, BottomPanelEmptySlot.class);
    }

    public BottomPanelEmptySlot() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#373331")));
        // Touchable is enabled so the listener added at the end of the constructor receives
        // touches.
        setTouchable(Touchable.enabled);



        Image img = new Image(Resources.getDrawable("ui-bottom-panel-button-slot-locked-icon", Color.valueOf("#373331")), Scaling.fit);


        lockedLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#373331"), I18NKeys.LOCKED.getKey());
        lockedLabel.setAlignment(Align.center);
        lockedLabel.setEllipsis(true);

        Table holder = new Table();
        holder.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#453e3a")));
        holder.bottom().padBottom(2);
        holder.add(img);
        holder.row();
        // The label is 80% of the holder's width, and ellipsis shortens text that does not fit.
        holder.add(lockedLabel).width(Value.percentWidth(.8f, holder));


        // The 23-unit top padding leaves the outer background showing above the inner holder.
        add(holder).grow().padTop(23).padLeft(8).padRight(8);

        addListener(UIUtils.getTouchdownConsumeListener());
    }

    /**
     * Hides only the label; the lock icon stays visible.
     */
    public void setLabelVisible(boolean visible) {
        lockedLabel.setVisible(visible);
    }
}
