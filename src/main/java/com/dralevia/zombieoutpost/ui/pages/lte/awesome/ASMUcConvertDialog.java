/*
 * Shows a dialog that turns the UC left over from the last ASM event into gems, and lets the
 * player claim them. Each show() calls refreshData, which reads the stored event and purchased UC
 * amounts from SaveData and fills the UC card, the gem card and the claim button text. The gem
 * amount comes from getUCRefundInGems. Clicking claim recomputes that amount, credits the gems,
 * zeroes both stored UC values, saves, plays a fly-out animation toward the top-panel gem widget
 * and hides the dialog. The cards and button are built in constructContent, so refreshData only
 * works after construction.
 */
package com.dralevia.zombieoutpost.ui.pages.lte.awesome;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLocationLte;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.MainCurrencyWidget;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.ImageEntity;
import com.dralevia.zombieoutpost.ui.widgets.ShineBackgroundTable;

public class ASMUcConvertDialog extends ADialog {

    /**
     * Pricing ratio used by getUCRefundInGems: BASE_UC_AMOUNT UC (scaled by the balance adjust)
     * convert into BASE_UC_PRICE gems, before the remote multiplier.
     */
    private static final int BASE_UC_PRICE = 570;
    private static final int BASE_UC_AMOUNT = 1500;
    private ConvertItemCard ucCard;
    private ConvertItemCard gemCard;

    private EasyTextButton claimButton;

    public ASMUcConvertDialog() {
        initDialogBorder();
        wrapTitle(1000);
    }

    @Override
    protected void constructContent(Table table) {
        ILabel infoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.EXTRA_CURRENCY_INFO.getKey());
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);

        hideCloseButton();
        // The close button is hidden and selfHide is turned off, and this class itself calls
        // hide() only from onConvertClicked.
        selfHide = false;

        ucCard = new ConvertItemCard();
        gemCard = new ConvertItemCard();
        // The gem card's icon and title are set once here, while the UC card's are set in
        // refreshData on every show because hide() clears them.
        gemCard.setIcon(Currency.HC.getDrawable());
        gemCard.setTitle(I18NKeys.GEMS.getKey());

        Image arrowImg = new Image(Resources.getDrawable("ui/icons/ui-gear-arrow-icon"), Scaling.fit);

        Table convertGroup = new Table();
        convertGroup.defaults().spaceLeft(21);
        convertGroup.add(ucCard).size(360, 500);
        convertGroup.add(arrowImg).size(105, 98);
        convertGroup.add(gemCard).size(360, 500);

        // The button text is a localized key that refreshData fills with the gem count through
        // format.
        claimButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_32, I18NKeys.CLAIM_N_GEMS.getKey());
        claimButton.setTextColorAsBackground();
        claimButton.setOnClick(this::onConvertClicked);

        table.pad(35, 88, 44, 88);
        table.add(infoLabel).width(900);
        table.row();
        table.add(convertGroup).spaceTop(35);
        table.row();
        table.add(claimButton).spaceTop(60).height(200).minWidth(460);
    }

    private void refreshData() {
        ucCard.setIcon(Resources.getDrawable("asm/ui-asm-uc"));
        ucCard.setTitle("@UPGRADE_CURRENCY_NAME");

        int eventUC = API.get(SaveData.class).get().getLastASMEventUC();
        int purchasedUC = API.get(SaveData.class).get().getLastASMPurchasedUC();

        // Only the smaller of the two values counts, e.g. 2000 event UC and 1200 purchased UC
        // display 1200, matching the eligible amount in getUCRefundInGems.
        int ucAmount = Math.min(eventUC, purchasedUC);
        ucCard.setAmount(ucAmount);

        int newGemAmount = getUCRefundInGems();

        gemCard.setAmount(newGemAmount);
        claimButton.getLabel().format(newGemAmount);
    }

    private void onConvertClicked() {
        // Recomputed here instead of reusing the displayed value, so the grant reflects the save
        // and remote-config values at click time.
        int newGemAmount = getUCRefundInGems();

        SaveData saveData = API.get(SaveData.class);
        saveData.addHC("post-asm-uc-conversion", "reward", newGemAmount);
        // Both stored values are reset after the gems are added, so the next refreshData shows 0
        // UC.
        saveData.get().setLastASMEventUC(0);
        saveData.get().setLastASMPurchasedUC(0);
        saveData.save();

        MainCurrencyWidget gemWidget = GameUI.get().getMainLayout().getTopPanel().getGemWidget();

        // The animation is capped at 15 particles, while a smaller grant such as 3 gems flies 3.
        FlyOutSystem.execute(FlyOutSystem.make()
                .entityGenerator(() -> ImageEntity.make(Currency.HC.getDrawable(), 50))
                .sourceActor(claimButton)
                .targetActor(gemWidget)
                .count(Math.min(15, newGemAmount)));

        hide();
    }

    public int getUCRefundInGems() {
        int eventUC = API.get(SaveData.class).get().getLastASMEventUC();
        int purchasedUC = API.get(SaveData.class).get().getLastASMPurchasedUC();

        float ucAdjust = ASMLocationLte.get().getBalance().getUCAdjust();
        // clamp the adjust to [1, 1.5]
        if (ucAdjust > 1.5f) ucAdjust = 1.5f;
        else if (ucAdjust < 1f) ucAdjust = 1;

        float baseUCAmount = BASE_UC_AMOUNT * ucAdjust;

        int eligibleUCAmount = Math.min(eventUC, purchasedUC);
        // Worked example: adjust 1.2 gives a base of 1800, and 900 eligible UC gives 570 / 1800 *
        // 900 = 285 gems before the multiplier.
        float att = (float) BASE_UC_PRICE / baseUCAmount * (float) eligibleUCAmount;
        // A remote-config double that scales the result, e.g. 2.0 turns 285 into 570.
        double mul = API.get(PlatformUtils.class).Firebase().getRCDouble("asm_uc_convert_mul");
        att *= (float) mul;

        // The value is truncated to an int and then raised to at least 1, so zero eligible UC
        // still yields 1 gem.
        return Math.max(1, (int)att);
    }

    @Override
    public void show() {
        super.show();

        // This runs after super.show() so the base dialog is shown before the cards are filled.
        refreshData();
    }

    @Override
    public void hide() {
        super.hide();

        // This resets the UC card so stale data is not kept between showings, and refreshData
        // restores it on the next show.
        ucCard.setTitle("UC");
        ucCard.setIcon(null);
    }

    /**
     * A rounded card that stacks a title, an icon and an amount vertically, and is placed at
     * 360x500 in constructContent.
     */
    private static class ConvertItemCard extends Table {

        private final Image icon;
        private final ILabel titleLabel;
        private final ILabel countLabel;

        public ConvertItemCard() {
            icon = new Image();
            icon.setScaling(Scaling.fit);

            titleLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#49403d"));
            countLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"));

            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
            pad(36, 0, 38, 0);
            add(titleLabel);
            row();
            // The icon is fixed at 230 tall and takes the card's spare vertical space, which
            // pushes the count label to the bottom padding.
            add(icon).height(230).expandY();
            row();
            add(countLabel);
        }

        private void setIcon(Drawable drawable) {
            icon.setDrawable(drawable);
        }

        private void setAmount(int amount) {
            countLabel.setText(amount);
        }

        private void setTitle(String title) {
            titleLabel.setText(title);
        }

    }

    @Override
    protected void initTitleSegment() {
        ShineBackgroundTable backgroundTable = new ShineBackgroundTable();

        backgroundTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#f3ab33")));
        backgroundTable.setAlpha(0.2f);
        backgroundTable.setOffset(30f, 0f);
        backgroundTable.setWidth(500);

        // The base dialog reads the titleSegment field, so it is assigned here rather than
        // returned.
        titleSegment = backgroundTable;
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.GEM_BONUS.getKey());
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        titleLabel.setText(getDialogTitle());

        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);

        // The cell is kept in the inherited titleLabelCell field, next to titleLabel, for the base
        // dialog to use.
        titleLabelCell = titleSegment.add(titleLabel).growX().pad(50);
    }

}
