/*
 * Offset button in the big green style whose front shows a logo on a rounded backing, followed by
 * a bold, right-aligned label read from a localization key. The style's enabled border colour is
 * reused as both the label colour and the backing fill, so the two always match.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class JoinDiscordButton extends OffsetButton {

    private Image discordLogo;

    public JoinDiscordButton () {
        build(Style.GREEN_BIG);
    }

    @Override
    protected void buildInner (Table frontTable) {
        discordLogo = new Image(Resources.getDrawable("ui-discord-logo"));
        discordLogo.setScaling(Scaling.fit);

        Color textColor = Style.GREEN_BIG.getEnabledBorderColor();
        Label label = Labels.make(
                FontSize.SIZE_40,
                FontType.BOLD,
                textColor,
                I18NKeys.JOIN.getKey()
        );
        label.setAlignment(Align.right);

        Table logoContainer = new Table();
        logoContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(textColor));
        // The logo is scaled to fit 78 by 57 inside a backing cell fixed at 100 by 94, which
        // leaves a band of backing colour around it.
        logoContainer.add(discordLogo).size(78, 57).grow();

        frontTable.add(logoContainer).pad(20,36,20,21).size(100, 94);
        frontTable.add(label).padBottom(5).padRight(62);
    }
}
