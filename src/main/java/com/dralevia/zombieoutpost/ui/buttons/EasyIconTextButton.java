/*
 * Abstract offset button whose three static factories return anonymous subclasses that arrange a
 * label and an optional icon in different layouts. The private constructor means only these nested
 * subclasses can extend it, and it stores font, text and drawable before build(style) runs. The
 * base buildInner creates the label, so each subclass calls super.buildInner before adding label
 * to the table. imgCell and labelCell are set by the subclass layouts and exposed so callers can
 * adjust them afterwards.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.localization.GameFont;

public abstract class EasyIconTextButton extends OffsetButton {
    protected final GameFont fontSize;
    protected final String text;
    protected final Drawable drawable;
    protected Cell<Image> imgCell;
    protected ILabel label;
    protected Cell<ILabel> labelCell;

    public Cell<Image> getImgCell() {
        return imgCell;
    }

    public ILabel getLabel() {
        return label;
    }

    public Cell<ILabel> getLabelCell() {
        return labelCell;
    }

    private EasyIconTextButton(Style style, GameFont fontSize, String text, Drawable drawable) {
        this.fontSize = fontSize;
        this.text = text;
        this.drawable = drawable;

        build(style);
    }

    @Override
    protected void buildInner(Table table) {
        super.buildInner(table);
        // Creates the label that every layout adds, so it must run before a subclass adds the
        // label.
        label = Labels.make(fontSize, text);
    }

    /**
     * Text on the left and the icon on the right, with 20px of horizontal padding; both cells
     * expand, which pushes the two apart.
     */
    public static EasyIconTextButton TEXT_ICON_HORIZONTAL(Style style, GameFont fontSize, String text,
                                                          Drawable drawable) {
        return new EasyIconTextButton(style, fontSize, text, drawable){
            @Override
            protected void buildInner(Table table) {
                super.buildInner(table);
                Image img = new Image(drawable, Scaling.fit);
                table.pad(0, 20, 0, 20);
                labelCell = table.add(label).expand().left();
                imgCell = table.add(img).expandX().growY().right();
            }
        };
    }

    /**
     * The icon is followed by the label in plain cells, with no padding or expansion.
     */
    public static EasyIconTextButton ICON_TEXT_HORIZONTAL(Style style, GameFont fontSize, String text,
                                                          Drawable drawable) {
        return new EasyIconTextButton(style, fontSize, text, drawable){
            @Override
            protected void buildInner(Table table) {
                super.buildInner(table);
                imgCell = table.add(new Image(drawable, Scaling.fit));
                labelCell = table.add(label);
            }
        };
    }

    /**
     * Passes a null drawable and adds no image, so imgCell stays null for this layout.
     */
    public static EasyIconTextButton TEXT_ONLY(Style style, GameFont fontSize, String text) {
        return new EasyIconTextButton(style, fontSize, text, null){
            @Override
            protected void buildInner(Table table) {
                super.buildInner(table);
                table.pad(0, 20, 0, 20);
                labelCell = table.add(label).expand().center();
            }
        };
    }

    public void setText(String text) {
        // Changes only the label; the text field keeps the value it was built with.
        label.setText(text);
    }
}
