/*
 * Shows two side-by-side figures for peaceful gear: the player's current gear boost and the boost
 * the current trade level calls for. Each appears as a "+N%" value under a wrapped caption. The
 * constructor builds both column tables and keeps their value labels in fields. setData() then
 * fills them from the gear manager and the trade difficulty, or callers can pass ready-made texts
 * to the two-argument overload. The colour of the current value is recomputed on every fill from
 * the player's total global profit, so it can change even when the texts do not.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.ui.TotalBoostWidget;

public class PeacefulGearBoostInfoWidget extends Table {
    /**
     * Value label of the left column; it is created in constructCurrentSegment and recoloured and
     * refilled on each setData call.
     */
    private ILabel currentGearBoostLabel;
    private ILabel optimalGearBoostLabel;

    public PeacefulGearBoostInfoWidget() {
        this.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#c2b8b0")));

        Table currentSection = constructCurrentSegment();
        Table optimalSection = constructOptimalSegment();

        // These defaults apply to the two cells added next, so each column gets a fixed width of
        // 345 and an equal share of any spare width.
        pad(26f, 76f, 26f, 76f).defaults().expandX().width(345f);

        add(currentSection).growY().left();
        add(optimalSection).growY().right();
    }

    private Table constructCurrentSegment() {
        ILabel topLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#897b76"), I18NKeys.CURRENT_PEACEFUL_GEAR.getKey());
        topLabel.setWrap(true);
        topLabel.setAlignment(Align.center);
        currentGearBoostLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#ffbb4b"));

        Table table = new Table();
        // expandY, together with the top and bottom alignment below, pins the caption to the top
        // of the column and the value to its bottom however tall the row grows.
        table.defaults().expandY();
        table.add(topLabel).growX().top();
        table.row();
        table.add(currentGearBoostLabel).bottom();
        return table;
    }

    private Table constructOptimalSegment() {
        ILabel topLabel = Labels.make(GameFont.BOLD_24, I18NKeys.LEVEL_BOOST_REQUIRED_INFO.getKey());
        topLabel.setWrap(true);
        topLabel.setAlignment(Align.center);
        optimalGearBoostLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#f4e7de"));

        Table table = new Table();
        table.defaults().expandY();
        table.add(topLabel).growX().top();
        table.row();
        table.add(optimalGearBoostLabel).bottom();
        return table;
    }

    public void setData() {
        // The pooled number is handed to the gear manager as the target for its result, and it is
        // freed only after its text has been read.
        BigNumber BN = BigNumber.pool();
        TradeGearManager tradeGearManager = API.get(TradeGearManager.class);
        BigNumber currentGearFactor = tradeGearManager.calculateCurrentValue(BN);

        float difficultyMultiplier = TradeLevelManager.getCurrentTradeDifficultyMultiplier();

        CharSequence currentText = currentGearFactor.getFriendlyString();

        // The multiplier is shown as a percentage above a base of 1: a multiplier of 1.25 gives
        // (1.25 - 1) * 100 = 25, displayed in friendly format as "+25%".
        setData(currentText.toString(), String.valueOf(BigNumber.getFriendlyString((difficultyMultiplier - 1) * 100)));

        BN.free();
    }

    public void setData(CharSequence currentGearBoostText, CharSequence optimalGearBoost) {
        final SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        float totalGlobalProfit = API.get(BalanceFormulas.class).getPlayerTotalGlobalProfit(playerData);

        // The boost state depends only on the player's profit, not on the texts passed in.
        TotalBoostWidget.BoostState boostState = API.get(TradeGearManager.class).getBoostState(totalGlobalProfit);
        currentGearBoostLabel.setColor(TradeGearManager.getColorFromState(boostState));

        currentGearBoostLabel.setText(MiscUtils.append("+", currentGearBoostText, "%"));
        optimalGearBoostLabel.setText(MiscUtils.append("+", optimalGearBoost, "%"));
    }
}
