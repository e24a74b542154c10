/*
 * Shows a badge with an "x" multiplier label above a smaller value caption, placed at the top of
 * the widget with a fixed height. flutter hands the badge to MiscUtils.boinkActor with a callback
 * that sets fluttering. act then stretches the badge cell along a half sine wave over flutterTime
 * seconds, rising up to flutterHeight above its base height before snapping back. setValue and
 * setValueText only change label text.
 */
package com.dralevia.zombieoutpost.ui.widgets.bunkerclub;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import lombok.Getter;

/**
 * x2
 * ===========
 * | value! |
 * |        |
 * ||      ||
 * =========
 *    |  |
 */
public class XValueBannerWidget extends Table {

    private final ILabel xValueLabel;
    private final ILabel valueLabel;
    @Getter
    private Table content;
    private Cell<Table> contentCell;

    /**
     * Peak extra height of the stretch: at flutterTimer 0.25 the sine is 1, so the height is 290 +
     * 200 = 490 with the default constructor.
     */
    private final float flutterHeight = 200;
    private final float flutterTime = 0.5f;
    private float flutterTimer;


    private boolean fluttering;
    private final float initialHeight;

    public XValueBannerWidget() {
        this(FontSize.SIZE_40, FontSize.SIZE_22, 290, 26, false, 0);
    }

    public XValueBannerWidget(FontSize fontSize, FontSize smallerFontSize, int contentHeight, int yOffset, boolean ellipsis, float valueLabelWidth) {
        initialHeight = contentHeight;
        xValueLabel = Labels.make(fontSize, FontType.BOLD, ColorLibrary.WHITE.getColor());
        valueLabel = Labels.make(smallerFontSize, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.VALUE_UPPER_EXCLAIM.getKey());

        if (ellipsis) {
            valueLabel.setEllipsis(true);
        }

        xValueLabel.setAlignment(Align.center);
        valueLabel.setAlignment(Align.center);


        content = new Table();
        content.setBackground(Resources.getDrawable("ui-value-badge"));
        // With the origin at the bottom centre, any scale or rotation applied to the badge pivots
        // around its base.
        content.setOrigin(Align.bottom);
        content.top().padTop(50).defaults().top();
        content.add(xValueLabel);
        content.row();
        if (valueLabelWidth > 0) {
            // padTop(-12) pulls the caption up toward the multiplier; a positive width caps the
            // caption so ellipsis, when enabled, can cut long text.
            content.add(valueLabel).padTop(-12).width(valueLabelWidth).expandX();
        } else {
            content.add(valueLabel).padTop(-12).expandX();
        }

        // Negative top padding lifts the badge by yOffset, and the stored cell is the one act
        // resizes.
        contentCell = add(content).height(initialHeight).expandY().top().padTop(-yOffset);
    }

    public XValueBannerWidget(FontSize fontSize, int contentHeight, int yOffset, boolean ellipsis, int valueLabelWidth) {
        this(fontSize, FontSize.SIZE_22, contentHeight, yOffset, ellipsis, valueLabelWidth);
    }

    public void setValue(int value) {
        xValueLabel.setText("x" + value);
    }

    public void setValueText(String text) {
        this.valueLabel.setText(text);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (fluttering) {
            flutterTimer += delta;

            float height = initialHeight + (float) (Math.sin((flutterTimer / flutterTime) * Math.PI) * flutterHeight);
            contentCell.height(height);

            // Once past flutterTime, the height computed above is overridden in the same call by
            // initialHeight, so no layout uses the slightly negative sine of the overrun.
            if (flutterTimer > flutterTime) {
                flutterTimer = 0;
                fluttering = false;
                contentCell.height(initialHeight);
            }

            // Forces the table to lay out again so the new cell height shows on this frame.
            invalidate();
        }
    }

    public void flutter() {
        // Resetting the timer and height lets a repeat call restart from the base height;
        // fluttering is left as it is until the callback sets it.
        flutterTimer = 0;
        contentCell.height(initialHeight);
        MiscUtils.boinkActor(content, 0.8f, 0.05f, 0.4f, true, () -> fluttering = true);
    }

}
