/*
 * Shop card selling an ASM time skip worth a set number of hours. The card shows the hour count,
 * the item icon and the coins the skip would yield under automated production. A tap on the card
 * rather than on the cost button checks that production is automated and positive. It then opens a
 * confirm dialog that either buys the skip or sends an unaffordable hard-currency cost to the
 * game's failure flow. The card registers for events when it is constructed, so each opening of
 * the ASM shop page recomputes the yield and enables or disables the card.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.BalanceFormulas;
import com.dralevia.zombieoutpost.logic.shop.ASMSkipPayload;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.ConfirmDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.TimeSkipConfirmDialog;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMShopPage;

public class ASMLteTimeSkipShopWidget extends ASimpleShopWidget implements EventListener {


    private Image coinsImage;

    private Image image;

    protected ILabel titleLabel;
    private Table generatedOutcomeSegment;
    private ILabel scCountLabel;
    private Table infoButtonWrapper;
    protected PressableTable infoButton;

    public ASMLteTimeSkipShopWidget() {
        // Registration lets onPageOpen receive PageOpenedEvent; without it onPageOpen never runs.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void initComponentsFromItemData(final ShopOffersData.ShopItemData itemData) {
        super.initComponentsFromItemData(itemData);

        // The cost button's own handler is cleared, so purchases go through the card click
        // listener and the confirm dialog below.
        this.costButton.setOnClick(null);

        image = new Image(Resources.getDrawable(itemData.getIconName()), Scaling.fit);
        coinsImage = new Image(Resources.getDrawable("ui/ui-coin-icon"), Scaling.fit);

        scCountLabel = Labels.make(GameFont.STROKED_24);
        scCountLabel.setColor(ColorLibrary.WHITE.getColor());

        ASMSkipPayload rewardPayload = (ASMSkipPayload) itemData.getPayload().getRewards().first();
        // The hours come from the first reward, which must be an ASMSkipPayload; they drive both
        // the title text and the yield computed on click.
        final int hours = rewardPayload.getHours();

        titleLabel = Labels.make(GameFont.STROKED_32);
        titleLabel.setColor(Color.valueOf("f4e7de"));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);
        UIUtils.configureTimeLabelWithHours(titleLabel, hours);

        infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        infoButton.setClickBoxPad(130, 110);

        addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                BigNumber number = BigNumber.pool();
                // Hours are converted to seconds for the formula, so a 4-hour skip asks for 4 x
                // 3600 = 14400 seconds of production.
                API.get(BalanceFormulas.class).getASMLteAutoProduction(hours*3600, number);
                // When the rush balance is not automated, or the computed yield is zero or
                // negative, an info dialog is shown instead of the purchase.
                if(!ASMRushController.get().getBalance().isProductionAutomated(ASMRushController.get()) || number.compareTo(BigNumber.ZERO) <= 0) {
                    InfoDialog.show(I18NKeys.USE_A_TIME_SKIP.getKey(), I18NKeys.NO_MANAGER_AUTOMATION_TIME_SKIP.getKey(), I18NKeys.OKAY.getKey());
                    return;
                }

                showTimeSkipDialog();
            }
        });


        generatedOutcomeSegment = new Table();
        generatedOutcomeSegment.add(coinsImage).size(57);
        generatedOutcomeSegment.add(scCountLabel);

        infoButtonWrapper = new Table();
        infoButtonWrapper.setFillParent(true);
        // The fill-parent wrapper pins the 60-unit info button to the card's top-right corner with
        // 15 units of padding, apart from the inner layout.
        infoButtonWrapper.add(infoButton).size(60).expand().right().top().pad(15);

    }

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData itemData) {
        super.buildFromItemData(itemData);

        // Added after the card is built, so it is the last child and draws on top of the card
        // contents.
        addActor(infoButtonWrapper);
    }

    @Override
    protected void assembleInnerLayout () {
        super.assembleInnerLayout();

        // Defaults set after super apply to the three rows added here, so each row expands and
        // shares the spare height.
        inner.defaults().expand();
        inner.add(titleLabel).growX(); inner.row();

        // Bottom alignment on the image and top alignment on the yield row pull the two together
        // across their expanded cells.
        inner.add(image).size(165).bottom(); inner.row();

        inner.add(generatedOutcomeSegment).top().padTop(10);
    }

    @Override
    protected void assembleCardLayout () {
        super.assembleCardLayout();

        card.pad(10, 15, 34, 15);
    }


    private void showTimeSkipDialog () {
        TimeSkipConfirmDialog.show(getItemData(), new ConfirmDialog.ConfirmHandlerAdapter() {
            @Override
            public void confirm () {
                // Affordability is checked at confirm time, not when the dialog opens; on success
                // the page and all dialogs are closed before the transaction starts.
                if (costButton.canAfford()) {
                    PageManager.close();
                    DialogManager.closeAll();
                    startTransaction();
                } else if (cost.getCurrency() == Currency.HC) {
                    API.get(GameLogic.class).onHCTransactionFailed(cost, new Runnable() {
                        @Override
                        public void run () {
                            showTimeSkipDialog();
                        }
                    });
                }
            }
        });
    }

    public void setData (ASMSkipPayload asmSkipPayload) {
        int hours = asmSkipPayload.getHours();

        BigNumber number = BigNumber.pool();
        API.get(BalanceFormulas.class).getASMLteAutoProduction(hours*3600, number);

        // A zero or negative yield tints the card red and disables the button; otherwise the card
        // is restored, and the button state depends on affordability.
        if(number.compareTo(BigNumber.ZERO) <= 0) {
            visuallyDisable();
        } else {
            visuallyEnable();
        }
        scCountLabel.setText(number.getFriendlyString());

        // The pooled number is freed only after its text has gone into the label.
        number.free();
    }

    private void visuallyDisable () {
        inner.setColor(Color.RED);
        coinsImage.setColor(Color.RED);
        image.setColor(Color.RED);
        costButton.disable();
    }

    private void visuallyEnable () {
        inner.setColor(Color.WHITE);
        coinsImage.setColor(Color.WHITE);
        image.setColor(Color.WHITE);
        // Unaffordable and disabled are separate button states; the cost is checked against
        // SaveData each time the card is re-enabled.
        if(API.get(SaveData.class).canAfford(getCost())) {
            costButton.enable();
        } else {
            costButton.setUnaffordable();
        }
    }

    @EventHandler
    public void onPageOpen(PageOpenedEvent event) {
        // Only openings of the ASM shop page refresh the yield, so the count is recomputed from
        // current production each time that page appears.
        if (!event.getAClass().equals(ASMShopPage.class))  return;
        ASMSkipPayload rewardPayload = (ASMSkipPayload) getItemData().getPayload().getRewards().first();
        setData(rewardPayload);
    }
}
