/*
 * Asks the player to confirm using a time skip. It shows the skip length, how much soft currency
 * the skip would produce, and a button priced with a cost taken from the offer. The static show
 * fetches the dialog from DialogManager, fills it through setData and passes it to
 * DialogManager.show. setData relies on the labels, images and single Cost object created in
 * constructContent. It rewrites that Cost in place and refreshes the button, and a click on the
 * button calls the stored handler's confirm.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.shop.ASMSkipPayload;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class TimeSkipConfirmDialog extends ADialog {
    private ILabel widgetTitle;
    private Image image;
    private CostOffsetButton costButton;
    /**
     * Created once with currency HC and count 0 and handed to costButton; setData later overwrites
     * its count and SKU.
     */
    private Cost<ICurrency> cost;
    private Image currencyImage;
    private ILabel scCountLabel;
    private ConfirmDialog.ConfirmHandler handler;


    @Override
    protected void constructContent(Table table) {
        this.setTitle(I18NKeys.USE_A_TIME_SKIP.getKey());

        widgetTitle = Labels.make(FontSize.SIZE_36, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        // Starts with no drawable, and setData sets it back to null, so nothing is drawn above the
        // production panel.
        image = new Image((Drawable)null, Scaling.fit);
        Table titleBackground = new Table();
        titleBackground.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.LIGHT_GRAY.getColor()));

        titleBackground.add(widgetTitle).center().pad(20);

        Table titleTable = new Table();
        titleTable.add(titleBackground).width(900).pad(40);
        titleTable.row();
        titleTable.add(image).grow().pad(20);

        table.add(titleTable);
        // Light gray squircle panel that holds the "you will make" caption above the currency icon
        // and amount.
        Table progressBarStyle = new Table();

        progressBarStyle.setBackground(Squircle.SQUIRCLE_40.getDrawable(ColorLibrary.LIGHT_GRAY.getColor()));

        ILabel youWillMakeLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());
        youWillMakeLabel.setText(I18NKeys.YOU_WILL_MAKE.getKey());

        Table productionTable = new Table();
        currencyImage = new Image((Drawable)null, Scaling.fit);
        scCountLabel = Labels.make(FontSize.SIZE_60, FontType.BOLD, ColorLibrary.OUTER_SPACE.getColor());

        productionTable.add(currencyImage).left();
        // expandX gives the amount the rest of the row, 60 pixels to the right of the icon.
        productionTable.add(scCountLabel).left().expandX().padLeft(60);

        Table productionHolder = new Table();
        progressBarStyle.add(productionHolder).pad(30);
        productionHolder.add(youWillMakeLabel);
        productionHolder.row();
        productionHolder.add(productionTable).pad(50);

        table.row();
        table.add(progressBarStyle).growX().pad(40);

        table.row();
        costButton = new CostOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_50);
        cost = Cost.make(Currency.HC, 0);
        costButton.setCost(cost);
        table.add(costButton).pad(40).padTop(20).width(400).height(250);
        // The click calls confirm on the handler stored by setData.
        costButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handler.confirm();
            }
        });

    }

    /**
     * Data is set before DialogManager.show, so the dialog appears already filled for this offer.
     */
    public static void show(SimpleOfferDescriptionData data, ConfirmDialog.ConfirmHandler handler) {
        TimeSkipConfirmDialog dialog = DialogManager.get(TimeSkipConfirmDialog.class);
        dialog.setData(data, handler);
        DialogManager.show(dialog);
    }

    private void setData(SimpleOfferDescriptionData data, ConfirmDialog.ConfirmHandler handler) {
        this.handler = handler;
        // The offer's first reward must be an ASMSkipPayload; any other type throws
        // ClassCastException here.
        ASMSkipPayload skipPayload = (ASMSkipPayload)data.getRewardPayload().getRewards().first();
        int hours = skipPayload.getHours();
        UIUtils.configureTimeLabelWithHours(widgetTitle, hours);

        // soft currency produced automatically over the skipped time
        BigNumber totalCoinGainBigNumber = BigNumber.pool();
        // Hours are converted to seconds for the formula, so a 4-hour skip asks for 14400 seconds
        // of automatic production. The result is written into the pooled BigNumber.
        API.get(BalanceFormulas.class).getASMLteAutoProduction(hours * 3600, totalCoinGainBigNumber);

        scCountLabel.setText(totalCoinGainBigNumber.getFriendlyString());
        // The friendly string is taken before the BigNumber goes back to the pool, so the number
        // can be freed right after.
        totalCoinGainBigNumber.free();

        currencyImage.setDrawable(Currency.SC.getDrawable());
        // Copies count and SKU onto the Cost object the button was given in constructContent.
        // updateState then makes the button show the new price.
        this.cost.setCount(data.getCost().getCount());
        this.cost.setSku(data.getCost().getSku());
        costButton.updateState();
        image.setDrawable((Drawable)null);
    }
}
