/*
 * A fixed 1340 by 240 artwork banner for subscription panels. It takes its image either from a
 * style or from a drawable directly, and the style constructor delegates to the drawable one. A
 * separator in the shared border colour goes below it and a translucent black one above.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.ASubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

public class SubscriptionArtworkWidget extends Table {

    public SubscriptionArtworkWidget(SubscriptionStyle style) {
        this(style.getArtDrawable());
    }

    public SubscriptionArtworkWidget(Drawable drawable) {
        add(new Image(drawable)).size(1340, 240);
        UIUtils.addBottomSeparator(this, ASubscriptionWidget.BORDER_COLOR);
        // Color.valueOf reads RRGGBBAA, so the alpha byte 0x33 gives black at about 20% opacity.
        UIUtils.addTopSeparator(this, Color.valueOf("#00000033"));
    }

}
