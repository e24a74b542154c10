/*
 * Shows the total profit multiplier as a percentage and moves an arrow along a three-part bar
 * coloured for slow, common and good states. update() reads the profit multiplier from
 * BoosterManager into a reused BigNumber, asks TradeGearManager for a readiness ratio and writes
 * the percent text. It then posts the arrow move and label recolouring to run on the rendering
 * thread before the next frame. The arrow position comes from the current widths of the three bar
 * parts, so it depends on the widget having been laid out.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class JuicyTotalProfitStateWidget extends Table {
    public static final String BAD_BACK_COLOR = "#eb4329";
    public static final String COMMON_BACK_COLOR = "#fcb238";
    public static final String GOOD_BACK_COLOR = "#60d726";
    /**
     * Horizontal inset in bar-local units: the arrow's x at the lowest ratio, also subtracted from
     * the bad and good part widths in the position formula.
     */
    private static final float OFFSET = 55f;
    public Table badPart;
    public Table commonPart;
    public Table goodPart;
    private final BigNumber totalProfit;
    public final Image barArrowImage;
    public final ILabel boostLabel;
    public final Table barSegment;

    public JuicyTotalProfitStateWidget() {
        setBackground(Squircle.SQUIRCLE_70.getDrawable(Color.valueOf("#6b5c52")));

        totalProfit = new BigNumber();

        // Created before the segments because constructBarSegment and constructBoostSegment place
        // these actors into their tables.
        barArrowImage = new Image(Resources.getDrawable("ui-red-arrow"));
        barArrowImage.setScaling(Scaling.fit);
        barArrowImage.setSize(74, 49);

        boostLabel = Labels.make(GameFont.STROKED_40);
        boostLabel.setAlignment(Align.center);

        Table boostSegment = constructBoostSegment();

        barSegment = constructBarSegment();

        add(boostSegment).grow();
        row();
        add(barSegment).height(100).growX();
    }

    private BorderedTable constructBarSegment () {
        Image progressBackImage = new Image(Squircle.SQUIRCLE_4.getDrawable(Color.valueOf("#ffffff80")));

        Table divider0 = new Table();
        divider0.setFillParent(true);
        divider0.add(progressBackImage).height(10).growX().pad(20, 45, 0, 45).expand().top();

        ILabel badStateLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.SLOW.getKey());
        badStateLabel.setEllipsis(true);


        ILabel commonStateLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.COMMON.getKey());
        commonStateLabel.setEllipsis(true);

        ILabel goodStateLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.GOOD.getKey());
        goodStateLabel.setEllipsis(true);


        goodPart = new Table();
        goodPart.setBackground(Squircle.SQUIRCLE_35_RIGHT.getDrawable(Color.valueOf(GOOD_BACK_COLOR)));
        goodPart.add(goodStateLabel);

        commonPart = new Table();
        commonPart.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf(COMMON_BACK_COLOR)));
        commonPart.add(commonStateLabel);

        badPart = new Table();
        badPart.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf(BAD_BACK_COLOR)));
        badPart.add(badStateLabel);

        Image divider1 = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#3b2521")));
        Image divider2 = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#3b2521")));

        BorderedTable table = new BorderedTable();
        table.setPressedScale(1);
        table.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("3b2521")));
        table.setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("3b2521")));
        table.pad(10);
        table.add(badPart).grow();
        table.add(divider1).width(10).growY();
        table.add(commonPart).grow();
        table.add(divider2).width(10).growY();
        table.add(goodPart).grow();

        // Overlay actors are children of the bar table, so the arrow's coordinates are local to
        // it; the toFront calls put the dividers above the coloured parts and the arrow above
        // everything.
        table.addActor(divider0);
        table.addActor(barArrowImage);
        divider1.toFront();
        divider2.toFront();
        barArrowImage.toFront();

        return table;
    }

    private Table constructBoostSegment () {
        Image profitIcon = new Image(Resources.getDrawable("ui-profit-icon"));
        profitIcon.setScaling(Scaling.fit);

        Table table = new Table();
        table.add(profitIcon).size(105, 103);
        table.add(boostLabel);
        return table;
    }

    private float updateIndicatorPosition (float value) {
        float badWidth = badPart.getWidth();
        float commonWidth = commonPart.getWidth();
        float goodWidth = goodPart.getWidth();

        // Ratios are clamped to 0.1..2, so anything at or below 0.1 leaves the arrow at OFFSET.
        value = MathUtils.clamp(value, 0.1f, 2f);

        // Set before the move so the action reads the new y; centring on the bar's height puts the
        // arrow's middle on the bar's top edge.
        barArrowImage.setY(barSegment.getHeight(), Align.center);
        float positionX = OFFSET;

        if(value > 0.1f) {
            // The low range 0.1..0.25 maps across the bad part: with badWidth 200, a ratio of
            // 0.175 gives 55 + 145 * 0.5 = 127.5.
            if(value <= 0.25f) {
                float ratioX = normalize(0.1f, 0.25f, value);
                positionX = OFFSET + (badWidth - OFFSET) * ratioX;
            } else {
                // Higher ratios spread 0.25..2 over the common part plus the good part less
                // OFFSET: with every part 200 wide, 1.125 gives 200 + 345 * 0.5 = 372.5, and 2
                // gives 545.
                float ratioX = normalize(0.25f, 2f, value);
                positionX = badWidth + commonWidth * ratioX + (goodWidth - OFFSET) * ratioX;
            }
        }
        setIndicatorPosition(positionX);
        return positionX;
    }

    private void setIndicatorPosition (float value) {
        barArrowImage.addAction(Actions.moveTo(value, barArrowImage.getY(), 1));
    }

    private void update (BigNumber bigValue) {
        float floatValue = bigValue.toNativeFloat();

        TradeGearManager apiInstance = API.get(TradeGearManager.class);
        // The readiness ratio is computed from the raw float multiplier, while the label shows the
        // multiplier times 100, so 1.5 becomes 150 percent.
        float readinessRatio = apiInstance.getTradeProfitReadinessRatio(floatValue);

        BigNumber boostValue = BigNumber.pool(floatValue);
        boostValue.multiply(100);

        boostLabel.setText(MiscUtils.append(boostValue.getFriendlyString(4, true, true), "%"));

        // The pooled number goes back to its pool once the text is built and must not be used
        // after this.
        boostValue.free();

        // Positioning and colouring are deferred, so the bar part widths are read when the
        // runnable executes rather than during this call.
        Gdx.app.postRunnable(() -> {
            updateIndicatorPosition(readinessRatio);

            Color boostColor = TradeGearManager.getColorFromState(apiInstance.getBoostStateForReadinessRatio(readinessRatio));
            boostLabel.setColor(boostColor);
        });


    }

    public void update () {
        BoosterManager boosterManager = API.get(BoosterManager.class);
        boosterManager.getMulBNValue(GameParams.PROFIT_MUL.get(), totalProfit);
        update(totalProfit);
    }

    private float normalize (float min, float max, float x) {
        float delta = max - min;
        float value = x - min;
        // Guards against division by zero when min equals max; the result is not clamped, but the
        // caller's clamped inputs keep it within 0..1.
        if(delta == 0) {
            return 0;
        } else {
            return value / delta;
        }
    }
}
