/*
 * Builds a reward tile: a bordered squircle that stacks a hidden blink layer beneath a column
 * holding an icon area on top and a bottom strip showing an x-prefixed count. The constructor
 * fixes all colors and the plus drawable. The two static factories differ only in those palette
 * values and the plus drawable they pass. setCount and setIcon update the tile in place, while
 * setMoreView turns it into a touchable "more" tile that shows the blink layer, the plus icon and
 * a label instead of the count. The tile starts untouchable, so presses reach it only after
 * setMoreView.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class LteRewardWidget extends PressableTable {

    private final Table blinkContainer;
    private final Image bigIcon;
    private final Cell<Image> iconCell;
    private final Label numberLabel;
    private final Drawable plusIcon;
    private final Table bottomContainer;
    private final Color moreSegmentColor;
    private final Table bigIconContainer;

    public Cell<Image> getIconCell() {
        return iconCell;
    }

    public Image getBigIcon() {
        return bigIcon;
    }
    
    /**
     * Private, so tiles come only from the factories. The colors are, in order: outline border,
     * bottom strip, count pill, blink image tint, blink background, and the strip tint used by the
     * "more" view.
     */
    private LteRewardWidget(float iconWidth, float iconHeight, Color outlineColor, Color gradientColor, Color softColor, Color blinkColor, Color blinkBorderColor, Color moreSegmentColor, Drawable plusIcon) {
        Drawable outlineBackground = Squircle.SQUIRCLE_50_BORDER.getDrawable(outlineColor);

        setBackground(outlineBackground);

        this.plusIcon = plusIcon;
        this.moreSegmentColor = moreSegmentColor;

        // The blink layer fills the tile and stays invisible until setMoreView; it is stacked
        // first, so it draws beneath the icon and count column.
        Image blinkImage = new Image(Resources.getDrawable("ui/ui-blink-background", blinkColor));
        blinkContainer = new Table();
        blinkContainer.setBackground(Squircle.SQUIRCLE_40.getDrawable(blinkBorderColor));
        blinkContainer.setFillParent(true);
        blinkContainer.add(blinkImage).grow().padBottom(3f).padRight(2f);
        blinkContainer.setVisible(false);

        bigIcon = new Image();
        bigIcon.setScaling(Scaling.fit);

        bigIconContainer = new Table();
        bigIconContainer.setBackground(Resources.getDrawable("ui/ui-white-squircle-40-top", ColorLibrary.WHITE.getColor()));
        // The cell is kept and exposed so callers can resize the icon area after construction.
        iconCell = bigIconContainer.add(bigIcon).size(iconWidth, iconHeight);

        // The label starts with placeholder text, which setCount overwrites.
        numberLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), "5");
        
        Table numberInnerMostTable = new Table();
        numberInnerMostTable.add(numberLabel);
        
        Table numberInnerTable = new Table();
        numberInnerTable.setBackground(Squircle.SQUIRCLE_20.getDrawable(softColor));
        numberInnerTable.add(numberInnerMostTable).pad(13f, 25f,13f,25f);

        bottomContainer = new Table();
        bottomContainer.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(gradientColor));
        // The count pill has a fixed height of 61 inside the 98 px strip that backTable gives
        // bottomContainer.
        bottomContainer.add(numberInnerTable).height(61f);

        Table backTable = new Table();
        backTable.add(bigIconContainer).grow();
        backTable.row();
        backTable.add(bottomContainer).height(98f).growX();

        // The 10 px pad keeps both layers inside the outline border drawn by the tile background.
        stack(blinkContainer, backTable).grow().pad(10f);

        // Disabled so a plain reward tile does not react to presses; setMoreView enables it.
        this.setTouchable(Touchable.disabled);
    }

    public void setMoreView() {
        blinkContainer.setVisible(true);
        // Dropping the white icon background lets the blink layer behind it show around the plus
        // icon.
        bigIconContainer.setBackground((Drawable) null);
        bigIcon.setDrawable(plusIcon);
        Label moreLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.MORE.getKey());
        moreLabel.setAlignment(Align.center);

        // Clearing removes the count pill, so later setCount calls change numberLabel but nothing
        // shows it; no method here brings the count view back.
        bottomContainer.clearChildren();
        bottomContainer.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(moreSegmentColor));
        bottomContainer.pad(0);
        bottomContainer.add(moreLabel);
        this.setTouchable(Touchable.enabled);
    }

    /**
     * Prefixes the count with x, so 3 shows as "x3".
     */
    public void setCount(int count) {
        numberLabel.setText("x"+count);
    }

    /**
     * Takes preformatted text and adds the same x prefix, for example "1.2K" becomes "x1.2K".
     */
    public void setCount(CharSequence text) {
        numberLabel.setText("x"+text);
    }

    public void setIcon(Drawable rewardDrawable) {
        bigIcon.setDrawable(rewardDrawable);
    }

    public static LteRewardWidget MAKE_ZOMBIEBAR(float iconWidth, float iconHeight) {
        return new LteRewardWidget(iconWidth, iconHeight,
                Color.valueOf("005aa0"), Color.valueOf("43a6f2"), Color.valueOf("4588d0"),
                Color.valueOf("43a6f2"), Color.valueOf("48bafb"),
                Color.valueOf("248ad6"),
                Resources.getDrawable("ui/ui-white-plus"));
    }


    public static LteRewardWidget MAKE_CHRISTMAS(float width, float height) {
        return new LteRewardWidget(width, height,
                Color.valueOf("1e6c4c"), Color.valueOf("288861"), Color.valueOf("1e6c4c"),
                Color.valueOf("6BC7A1"), Color.valueOf("45b98a"),
                Color.valueOf("288861"),
                Resources.getDrawable("ui/ui-plus-green"));
    }
}
