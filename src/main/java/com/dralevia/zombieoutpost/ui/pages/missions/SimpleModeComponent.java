/*
 * A mode widget that adds a translucent rounded bar holding a right-aligned count label, with an
 * icon floating over the bar's left end.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.modes.ModeComponent;

public class SimpleModeComponent extends ModeComponent {

    private final ILabel countLabel;

    public SimpleModeComponent(String title, Color color, Drawable icon) {
        super(title, color);

        countLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#f4e7de"));
        countLabel.setAlignment(Align.right);

        Image image = new Image(icon, Scaling.fit);
        image.setSize(60, 60);
        image.setY(-4);

        Table bg = new Table();
        bg.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#00000033")));
        bg.add(countLabel).growX().padBottom(10f).padLeft(44f).padRight(24f);

        content.add(bg).height(52f).padLeft(20f).growX();

        // The icon is added with addActor rather than add, so Table layout ignores it: it keeps x
        // 0, y -4 and its 60 by 60 size over the bar. The label's 44 left padding keeps the count
        // clear of it.
        content.addActor(image);
    }

    public void setCount(int count) {
        countLabel.setText(count);
    }

    public void setCount(String text) {
        countLabel.setText(text);
    }
}
