/*
 * A member row drawn with an orange fill and a dark border, registered in the widget pool under
 * its own class so that pooled instances are created through this constructor.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;

public class ClanMemberOwnRowWidget extends ClanStatusMemberWidget {

    static {
        Pooling.WIDGET_POOL.addPool(ClanMemberOwnRowWidget::new, ClanMemberOwnRowWidget.class);
    }

    public ClanMemberOwnRowWidget() {
        set(
                Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#ffbb4b")),
                Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#2c2927"))
        );
    }
}
