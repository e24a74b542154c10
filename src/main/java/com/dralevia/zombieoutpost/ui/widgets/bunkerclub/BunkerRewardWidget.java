/*
 * Builds a reward tile: an outer bordered squircle holds a padded inner squircle with the fitted
 * icon above a fixed-height count row. The icon comes either as a Drawable or as a resource key
 * that the second constructor resolves and passes to the first. The icon and its cell are exposed
 * so callers can change the image or its layout after construction.
 */
package com.dralevia.zombieoutpost.ui.widgets.bunkerclub;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import lombok.Getter;

public class BunkerRewardWidget extends ABunkerClubWidget {

    private final Image icon;

    @Getter
    private Cell<Image> iconCell;

    public Image getIcon() {
        return icon;

    }

    public BunkerRewardWidget(Drawable icon, int count) {
        setBackground(Squircle.SQUIRCLE_50_BORDER.getDrawable(ColorLibrary.USAFA_BLUE.getColor()));

        this.icon = new Image(icon, Scaling.fit);
        // The text is set here directly rather than through setCount, with the same "x" plus count
        // form.
        this.countLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor(), "x" + count);
        countLabel.setAlignment(Align.center);

        Table wrapperTable = new Table();
        wrapperTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.PICTON_BLUE.getColor()));
        wrapperTable.pad(14);
        // The returned cell is kept in iconCell so its padding or size can be changed later
        // through the getter.
        iconCell = wrapperTable.add(this.icon).grow().pad(15);
        wrapperTable.row();
        wrapperTable.add(countLabel).height(75).growX();
        add(wrapperTable).grow().pad(10);
    }

    public BunkerRewardWidget(String iconKey, int count) {
        this(Resources.getDrawable(iconKey), count);
    }
}
