/*
 * Shows a total value as a colored label above a three-part meter (slow, normal, good), with an
 * arrow that slides to where the total falls relative to a base value. update sets the label text
 * at once. It then posts the arrow move and the color choice to the next frame through
 * postRunnable, and that posted code reads the parts' current widths. Subclasses supply the value
 * formatting. setArrangement picks rounded ends and the outer background for a left, right or
 * centered placement.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;

public abstract class ATotalProfitWidget extends Table {

    /**
     * Taken off the bad and good parts' widths, so the arrow's x stops 55 short of their right
     * edges.
     */
    private static final float OFFSET = 55f;

    public enum Arrangement {
        LEFT,
        RIGHT,
        CENTER

    }
    private static final Color BAD_BACKGROUND_COLOR = Color.valueOf("#ea5e5e");
    private static final Color GOOD_BACKGROUND_COLOR = Color.valueOf("#88dd65");
    public Table badPart;
    public Table goodPart;
    public Table normalPart;

    /**
     * The arrow is added to the bar with addActor, so its position is set by hand instead of by
     * the table layout.
     */
    public final Image barArrowImage = new Image(Resources.getDrawable("ui-profit-meter-arrow"), Scaling.fit);

    public final Table barSegment;
    public final ILabel boostLabel;

    public final Cell<ILabel> boostLabelCell;
    public ATotalProfitWidget() {
        barArrowImage.setSize(44, 48);

        barSegment = constructLowerPart();

        this.setArrangement(Arrangement.CENTER);

        this.boostLabel = Labels.make(GameFont.STROKED_40);
        this.boostLabel.setAlignment(Align.center);

        boostLabelCell = add(this.boostLabel).grow();
        row();
        add(barSegment).growX();
    }

    private Table constructLowerPart() {
        // Assemble bar
        ILabel weakLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#ba4646"), I18NKeys.SLOW.getKey());
        weakLabel.setEllipsis(true);
        weakLabel.setAlignment(Align.center);

        badPart = new Table();
        badPart.add(weakLabel);

        normalPart = new Table();
        normalPart.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#ffbb4b")));

        ILabel strongLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#5e8b4a"), I18NKeys.GOOD.getKey());
        strongLabel.setEllipsis(true);
        strongLabel.setAlignment(Align.center);

        goodPart = new Table();
        goodPart.add(strongLabel);

        Table profitBar = new Table();
        // Bad and good parts are a fixed 191 wide, and the normal part takes the remaining width;
        // all three are 45 high.
        profitBar.defaults().height(45);
        profitBar.add(badPart).width(191);
        profitBar.add(normalPart).growX();
        profitBar.add(goodPart).width(191);


        profitBar.addActor(barArrowImage);


        return profitBar;
    }

    public void update(BigNumber total, float baseProfit) {
        String totalString = formatValue(total);
        // The float copy is used only for positioning; the label text comes from the subclass's
        // formatValue.
        float profitCPM = total.toNativeFloat();

        boostLabel.setText(totalString);

        Gdx.app.postRunnable(() -> {
            float profitPosition = updateIndicatorPosition(profitCPM, baseProfit);

            boostLabel.setColor(TradeGearManager.getColorFromState(calculateBoostLabelState(profitPosition)));
        });
    }

    public abstract BigNumber calculateCurrentValue(BigNumber baseProfit);

    public abstract String formatValue(BigNumber baseProfit);

    /**
     * Maps the value onto the bar in three bands. Example with base 100 and widths 191, 300, 191:
     * caps are 10, 80 and 250. A value of 175 gives 491 + 136 × 0.5 = 559. A value of 45 gives 136
     * × 0.5 = 68. A value of 90 gives 136 + 300 × 0.5 = 286.
     */
    public float updateIndicatorPosition(float profitCPM, float baseValue) {
        float lowWidth =   badPart.getWidth();
        float midWidth =   normalPart.getWidth();
        float highWidth = goodPart.getWidth();

        float lowCap = baseValue * .8f;
        float highCap = baseValue * 2.5f;
        float minCap = baseValue * .1f;

        // Values below a tenth of the base or above 2.5 times the base are pinned to those caps,
        // so normalize stays within 0 to 1.
        profitCPM = MathUtils.clamp(profitCPM, minCap, highCap);

        // Align.center puts the arrow's center at 0.9 of its own height.
        barArrowImage.setY(barArrowImage.getHeight() * .9f, Align.center);

        float profitPosition = 0;
        if(profitCPM >= baseValue) {
            profitPosition = (lowWidth + midWidth) +  (highWidth - OFFSET) * normalize(baseValue, highCap, profitCPM);
        } else if(profitCPM <= lowCap) {
            profitPosition = (lowWidth - OFFSET) * normalize(minCap, lowCap, profitCPM);
        } else {
            profitPosition = (lowWidth - OFFSET)+ midWidth * normalize(lowCap, baseValue, profitCPM);
        }

        setIndicatorPosition(profitPosition);

        return profitPosition;
    }

    private void setIndicatorPosition(float profitPosition) {
        // Slides over one second to the new x, keeping the current y.
        barArrowImage.addAction(Actions.moveTo(profitPosition, barArrowImage.getY(), 1f));
    }

    public void showBarSegment(boolean isAsmState) {
        barSegment.setVisible(isAsmState);
        // Hiding the bar adds 25 of top padding above the label; showing it removes that padding.
        if(!isAsmState) {
            boostLabelCell.padTop(25);
        } else {
            boostLabelCell.padTop(0);
        }
    }

    /**
     * Returns how far value lies from low to high as a fraction. When the range is zero it returns
     * 0; for example, a base of 0 collapses every cap to 0, and the arrow lands at the start of
     * the good part.
     */
    private float normalize(float low, float high,  float value) {
        float range = high - low;
        float val = value - low;

        if(range == 0) return 0;

        return val/range;
    }

    public TotalBoostWidget.BoostState calculateBoostLabelState(float profitPosition) {
        // In the ASM navigation state the label always gets NONE, whatever the position.
        if(API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
            return TotalBoostWidget.BoostState.NONE;
        }

        // At or below the bad width counts as BAD, and at or past the bad width plus the normal
        // width counts as GOOD; anything between is MID.
        if(profitPosition <= badPart.getWidth()) {
            return TotalBoostWidget.BoostState.BAD;
        } else if(profitPosition - badPart.getWidth() >= normalPart.getWidth()) {
            return TotalBoostWidget.BoostState.GOOD;
        } else {
            return TotalBoostWidget.BoostState.MID;
        }
    }

    public void setArrangement(Arrangement arrangement) {
        switch (arrangement) {
            case LEFT:
                badPart.setBackground(Resources.getDrawable("ui-half-squircle-left", BAD_BACKGROUND_COLOR));
                goodPart.setBackground(Resources.getDrawable("ui-white-pixel", GOOD_BACKGROUND_COLOR));

                this.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#a19891")));

                // LEFT pads the bad part's top by 30; RIGHT does the same to the good part; CENTER
                // adds no padding.
                badPart.padTop(30);
                break;
            case RIGHT:
                badPart.setBackground(Resources.getDrawable("ui-white-pixel", BAD_BACKGROUND_COLOR));
                goodPart.setBackground(Resources.getDrawable("ui-half-squircle-right", GOOD_BACKGROUND_COLOR));

                this.setBackground(Squircle.SQUIRCLE_35_RIGHT.getDrawable(Color.valueOf("#a19891")));

                goodPart.padTop(30);
                break;
            case CENTER:
                badPart.setBackground(Resources.getDrawable("ui-half-squircle-left", BAD_BACKGROUND_COLOR));
                goodPart.setBackground(Resources.getDrawable("ui-half-squircle-right", GOOD_BACKGROUND_COLOR));

                this.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a19891")));
                break;
        }

    }
}
