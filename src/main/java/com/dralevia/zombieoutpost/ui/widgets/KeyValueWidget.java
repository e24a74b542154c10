/*
 * A one-row widget pairing a left-hand part with a white, right-aligned value label that starts at
 * "0" and grows to fill the rest of the row. Two constructors build the left part from a
 * translation key shown in grey with a trailing colon, one of them at a fixed width with ellipsis;
 * the third uses an icon of a given square size. setValue only replaces the value text.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

@Deprecated
public class KeyValueWidget extends Table {

    private final ILabel statLabel;

    public KeyValueWidget( String name ) {
        super();
        Localization localization = API.get(Localization.class);
        // name is a translation key resolved through the Localization service obtained from API.
        CharSequence key = localization.getTranslatedKey(name);

        ILabel statNameLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.IRONSIDE_GRAY.getColor(), key + ":");
        statLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), "0");
        statNameLabel.setAlignment(Align.left);
        statLabel.setAlignment(Align.right);
        add(statNameLabel);
        // growX takes the leftover width so the right-aligned value sits flush with the row's
        // right edge.
        add(statLabel).growX();
    }

    public KeyValueWidget (String name, float width) {
        super();
        Localization localization = API.get(Localization.class);
        CharSequence key = localization.getTranslatedKey(name);

        ILabel statNameLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.IRONSIDE_GRAY.getColor(), key + ":");
        statLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), "0");
        // With a fixed name width, ellipsis shortens long names instead of letting them push the
        // value aside.
        statNameLabel.setEllipsis(true);
        statNameLabel.setAlignment(Align.left);
        statLabel.setAlignment(Align.right);
        add(statNameLabel).width(width);
        add(statLabel).growX();
    }

    public KeyValueWidget(Drawable skin, int size) {
        super();
        Image icon = new Image(skin);
        statLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), "0");
        statLabel.setAlignment(Align.right);
        // The icon occupies a square cell of the given size.
        add(icon).size(size);
        add(statLabel).growX();
    }

    public void setValue(String value) {
        statLabel.setText(value);
    }
}
