/*
 * Shows a dialog that lists ways to raise profit, with one row per source. Each time the dialog
 * starts showing, the hook set in the constructor refills one reused array with info from the
 * books, farm and trade gear managers and passes it to setData. setData releases the previous rows
 * and fills the container with row widgets taken from the shared widget pool. Each row shows an
 * icon, a title, the profit boost as a percentage, and a button that asks the row's navigator to
 * navigate.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.IProfitIncreaseInfoData;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.gear.TradeGearManager;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.BottomPanelGoToButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HowToIncreaseProfitDialog extends ADialog {

    /**
     * Holds the rows. It is created in constructContent and emptied on every setData call, so
     * setData relies on the content segment having been built first.
     */
    private WidgetsContainer<ProfitIncreaseWidget> profitIncreaseWidgetsContainer;

    public HowToIncreaseProfitDialog() {
        dialog.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f3e7de")));

        // The show hook captures this array and reuses it on every show. It is cleared first so
        // entries from earlier shows never pile up.
        Array<IProfitIncreaseInfoData> profitIncreaseInfoData = new Array<>();

        addOnShowStart(() -> {
            profitIncreaseInfoData.clear();

            profitIncreaseInfoData.add(BooksManager.getProfitIncreaseInfoData());
            profitIncreaseInfoData.add(FarmManager.getProfitIncreaseInfoData());
            profitIncreaseInfoData.add(TradeGearManager.getProfitIncreaseInfoData());
            // Exactly three entries go in, in this order, so the rows appear as books, farm, then
            // trade gear.
            setData(profitIncreaseInfoData);
        });
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        titleSegment.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#bdada2")));

        titleLabel = Labels.make(GameFont.STROKED_36, Color.WHITE);
        titleLabel.setText(I18NKeys.HOW_TO_INCREASE_PROFIT.getKey());
        titleLabel.setEllipsis(true);
        // The width is fixed at 800 and ellipsis is on, so a long translated title is cut short
        // with an ellipsis instead of widening the header.
        titleLabelCell = titleSegment.add(titleLabel).width(800).pad(50f);
    }

    @Override
    protected void constructOverlay(Table overlaySegment) {
        overlaySegment.add(closeButton).top().expand().right().padRight(30f).padTop(20f);
    }

    @Override
    protected void constructContent(Table contentSegment) {
        profitIncreaseWidgetsContainer = new WidgetsContainer<>(1100, 220, 1, 40);
        contentSegment.add(profitIncreaseWidgetsContainer).pad(55, 63, 70, 63);
    }

    public void setData(Array<IProfitIncreaseInfoData> data) {
        // This runs before the loop so the rows from the previous call are let go and never mixed
        // with the new ones. An empty array leaves the container with no rows.
        profitIncreaseWidgetsContainer.freeChildren();
        for (IProfitIncreaseInfoData profitIncreaseInfoData : data) {
            ProfitIncreaseWidget profitIncreaseWidget = Pooling.WIDGET_POOL.obtain(ProfitIncreaseWidget.class);
            profitIncreaseWidget.setData(profitIncreaseInfoData);
            profitIncreaseWidgetsContainer.add(profitIncreaseWidget);
        }
    }

    private static class ProfitIncreaseWidget extends Table {
        private final static Logger log = LoggerFactory.getLogger(ProfitIncreaseWidget.class);

        static {
            // Registers a constructor reference as the factory the shared widget pool uses to make
            // rows of this class.
            Pooling.WIDGET_POOL.addPool(ProfitIncreaseWidget::new, ProfitIncreaseWidget.class);
        }

        private final Image icon;
        private final ILabel titleLabel;

        /**
         * Not final because pooled rows are reused. setData replaces it each time, and the go-to
         * button's click handler reads whatever value it holds at click time.
         */
        private ANavigator<?> navigator;
        private final ILabel increasePercentLabel;

        public ProfitIncreaseWidget() {
            setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
            Image bg = new Image(Resources.getDrawable("ui-inbox-reward-item-bg", Color.valueOf("#ffbb4b")));
            Table innerPanel = new Table();
            innerPanel.setFillParent(true);
            innerPanel.add(bg).width(344f).expand().left();

            icon = new Image();
            titleLabel = Labels.make(GameFont.STROKED_32, Color.WHITE);
            titleLabel.setAlignment(Align.left);
            BottomPanelGoToButton goToButton = new BottomPanelGoToButton();

            goToButton.setOnClick(() -> {
                // Reads the field once into a local so the null check and the call see the same
                // value. A row whose data gave no navigator logs an error and the click does
                // nothing.
                ANavigator<?> navigator = this.navigator;
                if (navigator == null) {
                    log.error("Failed to open navigate because navigator was null");
                    return;
                }
                navigator.tryNavigate();
            });

            Image profitIcon = new Image(Resources.getDrawable("ui-profit-icon"));
            increasePercentLabel = Labels.make(GameFont.STROKED_32, Color.WHITE);

            Table profitTable = new Table();
            profitTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#bdada2")));
            profitTable.add(profitIcon).size(80).padLeft(20f);
            profitTable.add(increasePercentLabel).expandX().right().padRight(20f).padBottom(10f);

            Table titleTable = new Table();
            titleTable.add(titleLabel).expandX().left().padBottom(10f);
            titleTable.row();
            titleTable.add(profitTable).size(350f, 90f);

            // Added as a plain actor, not a cell, so the fill-parent panel draws the background
            // strip behind the row without taking a slot in the row's layout.
            addActor(innerPanel);

            add(icon).size(146, 186).padLeft(38);
            add(titleTable).width(350f).expandX().padLeft(130f);
            add(goToButton).size(280, 140).padRight(22);
        }

        public void setData(IProfitIncreaseInfoData profitIncreaseInfoData) {
            icon.setDrawable(profitIncreaseInfoData.getIconDrawable());
            titleLabel.setText(profitIncreaseInfoData.getTitle());
            navigator = profitIncreaseInfoData.getNavigator();
            // Works on a pooled BigNumber built from the multiplier and frees it once the label
            // text is set. For example, a multiplier of 0.25 times 100 gives 25, and the label
            // shows the friendly form of 25 followed by a percent sign.
            BigNumber profitMul = BigNumber.pool(profitIncreaseInfoData.getProfitMul());
            profitMul.multiply(100f);
            increasePercentLabel.setText(MiscUtils.append(profitMul.getFriendlyString(), "%"));
            profitMul.free();
        }
    }
}
