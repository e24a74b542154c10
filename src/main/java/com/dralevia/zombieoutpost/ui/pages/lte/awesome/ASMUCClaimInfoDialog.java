/*
 * Lists the UC reward for every claim level, one row per level, in a fixed 700 by 1000 table.
 * constructContent creates the rows once, one for each level from 0 to the balance's max level,
 * and labels them 1-based. show(IntArray) then fills each row's reward from the array by index, so
 * the array must hold at least as many entries as there are rows.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class ASMUCClaimInfoDialog extends ADialog {

    /**
     * Rows are stored in level order, so their indices match those of the array passed to show.
     */
    private Array<LevelRewardRow> widgets;

    public ASMUCClaimInfoDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table mainTable) {
        hideCloseButton();

        Table table = new Table();

        widgets = new Array<>();

        // The row count is read from the balance once, when the content is constructed.
        for (int i = 0; i < ASMRushController.get().getBalance().getRwUcMaxLevel() + 1; i++) {
            LevelRewardRow widget = new LevelRewardRow();
            widgets.add(widget);

            // Rows display 1-based levels while the array index stays zero-based.
            widget.setLevel(i + 1);

            table.add(widget).pad(10, 20, 20, 20).growX();
            table.row();
        }

        mainTable.add(table).size(700, 1000).pad(30);
    }

    @Override
    protected String getDialogTitle() {
        return "@UPGRADE_CURRENCY_NAME";

    }

    public void show(IntArray array) {
        super.show();

        titleLabel.setText("@UPGRADE_CURRENCY_NAME");

        for (int i = 0; i < widgets.size; i++) {
            // Entry i is the reward for level i, so the caller's array must be at least
            // widgets.size long or get will fail.
            int value = array.get(i);

            widgets.get(i).refresh(value);
        }
    }

    private static class LevelRewardRow extends Table {

        private final ILabel levelLabel;
        private final Image icon;
        private final ILabel rewardLabel;

        public LevelRewardRow() {

            setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.GRAY.getColor()));

            levelLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), I18NKeys.LEVEL_N.getKey());
            levelLabel.setAlignment(Align.left);

            add(levelLabel).padLeft(20).growX();

            icon = new Image(Currency.UC.getDrawable(), Scaling.fit);
            add(icon).size(100).pad(20, 0, 20, 0);

            rewardLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
            rewardLabel.setAlignment(Align.left);

            add(rewardLabel).padRight(20).padLeft(5);
        }

        public void setLevel(int level) {
            levelLabel.format(level);
        }

        public void refresh(int amount) {
            // The icon drawable is set again on each refresh as well as in the constructor.
            icon.setDrawable(Currency.UC.getDrawable());
            rewardLabel.setText(amount);
        }
    }
}
