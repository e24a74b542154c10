/*
 * Shows one currency in a dialog: a rarity-framed icon with the currency's title, and below it a
 * scrolling list of "where to use" and "how to get" rows built from URSData item data. setData
 * finds the item's currency identifier among the built-in Currency values first and then in the
 * CustomCurrency cache. It sets the title and rebuilds the scroll content. If no currency is
 * found, the dialog is cleared instead. show opens only when setData left both data and at least
 * one section in place, and hide drops the data, so each opening needs a fresh setData.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.game.CustomCurrencyImpl;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.GoToBadgedSegment;
import com.dralevia.zombieoutpost.ui.widgets.GoToRowWidget;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;

public class CurrencyInfoDialog extends AUniversalDialog {

    public URSData.ItemData getData() {
        return data;
    }

    /**
     * Non-null only while a currency was found for this item; setData, setEmpty paths and hide all
     * reset it to null, and show checks it before opening.
     */
    private URSData.ItemData data;

    private GoToBadgedSegment howToGetSegment;
    private GoToBadgedSegment whereToUseSegment;
    private CurrencyContainer currencyContainer;
    private ILabel currencyTitleLabel;
    /**
     * The currency found for data; it is set back to null at the start of every setData so a
     * failed lookup never keeps the previous one.
     */
    private ICurrency currency;
    private Table scrollPaneContent;

    public CurrencyInfoDialog() {
        makeTitleFancy();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CURRENCY_INFO.getKey();
    }

    @Override
    protected void constructContent(Table table) {
        Table currencySegment = constructCurrencyIconSegment();

        howToGetSegment = new GoToBadgedSegment();
        whereToUseSegment = new GoToBadgedSegment();

        scrollPaneContent = new Table();
        // Top padding is smaller than the others, and the two sections are spaced 69 apart when
        // both are present.
        scrollPaneContent.pad(40f, 60f, 60f, 60f).defaults().space(69f);

        CustomScrollPane pane = WidgetLibrary.SCROLL_PANE(scrollPaneContent);

        table.padTop(29f).padBottom(60f).defaults().space(69f);

        table.add(currencySegment).minWidth(498f).height(415f);
        table.row();
        // maxHeight 1200 caps the pane so long row lists scroll inside it instead of stretching
        // the dialog.
        table.add(pane).growX().maxHeight(1200f).spaceTop(15f);
    }

    private Table constructCurrencyIconSegment() {
        currencyContainer = new CurrencyContainer();

        currencyTitleLabel = Labels.make(GameFont.STROKED_28);

        Table currencyNameSegment = new Table();
        currencyNameSegment.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bdada2")));
        currencyNameSegment.add(currencyTitleLabel);


        Table currencySegment = new Table();
        currencySegment.pad(17f, 27f, 20f, 27f).defaults().space(16f);
        currencySegment.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        currencySegment.add(currencyContainer).size(284f, 291f);
        currencySegment.row();
        currencySegment.add(currencyNameSegment).minWidth(444f);


        return currencySegment;
    }

    /**
     * Null data, an item that is not a currency, or an identifier that matches no known currency
     * all end the same way: content emptied and data left null, so a following show does nothing.
     */
    public void setData(URSData.ItemData data) {
        currency = null;

        if (data == null) {
            this.data = null;

            setEmpty();

            return;
        }

        if (data.isCurrency()) {
            currency = getCurrency(data.getCurrency());
        }

        if (currency == null) {
            this.data = null;

            setEmpty();
            return;
        }

        this.data = data;
        // Built-in Currency values take their titles from UIUtils, while other ICurrency types
        // supply their own.
        if (currency instanceof Currency) {
            currencyTitleLabel.setText(UIUtils.getCurrencyTitle(((Currency) currency)));
        } else {
            currencyTitleLabel.setText(currency.getTitle());
        }
        reconstruct();
    }

    /**
     * Clears first so repeated setData calls do not stack segments. The usage section is added
     * before the acquisition section, so "where to use" sits above "how to get". A null section is
     * skipped entirely, while a section with no methods is still added with only its title.
     */
    private void reconstruct() {
        setEmpty();

        currencyContainer.setData(currency);

        if (data.getUsageSection() != null) {
            Array<URSData.UsageMethod> methodsArray = data.getUsageSection().getMethods();

            whereToUseSegment.setData(data.getUsageSection().getTitle(), I18NKeys.WHERE_TO_USE.getKey());

            for (URSData.UsageMethod method : methodsArray) {
                // Rows come from the shared widget pool rather than being created here.
                GoToRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(GoToRowWidget.class);
                rowWidget.setData(method);
                whereToUseSegment.addRow(rowWidget);
            }

            scrollPaneContent.add(whereToUseSegment).row();
        }

        if (data.getAcquisitionSection() != null) {

            Array<URSData.AcquisitionMethod> methodsArray = data.getAcquisitionSection().getMethods();

            howToGetSegment.setData(data.getAcquisitionSection().getTitle(), I18NKeys.HOW_TO_GET.getKey());

            for (URSData.AcquisitionMethod method : methodsArray) {
                GoToRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(GoToRowWidget.class);
                rowWidget.setData(method);
                howToGetSegment.addRow(rowWidget);
            }

            scrollPaneContent.add(howToGetSegment).row();
        }

    }

    /**
     * Built-in currencies are checked before cached custom ones, so if both share an identifier
     * the built-in one wins. A null identifier matches nothing because equals(null) is false, and
     * any unmatched identifier returns null.
     */
    private ICurrency getCurrency(String currency) {
        for (Currency baseCurrency : Currency.values()) {
            if (baseCurrency.getIdentifier().equals(currency)) {
                return baseCurrency;
            }
        }

        for (ICurrency cachedCurrency : CustomCurrency.getCache()) {
            if (cachedCurrency.getIdentifier().equals(currency)) {
                return cachedCurrency;
            }
        }

        return null;
    }

    /**
     * Empties both segments and detaches them from the scroll content; reconstruct re-adds only
     * the sections the current data has.
     */
    private void setEmpty() {
        howToGetSegment.setEmpty();
        whereToUseSegment.setEmpty();
        scrollPaneContent.clearChildren();
    }

    @Override
    public void show() {
        // Opening is skipped silently when setData found no currency or produced neither section,
        // so a caller must check before assuming the dialog is visible.
        if (data == null) {
            return;
        }
        if (!scrollPaneContent.hasChildren()) {
            return;
        }

        super.show();
    }

    @Override
    public void hide() {
        super.hide();
        // Cleared after the parent hides, so the next show is refused until setData runs again.
        data = null;
    }

    /**
     * Square-ish currency tile. The background is added as a plain actor rather than a cell, so
     * the table's cell layout does not place it. The icon cell is 70% of the container's width and
     * height. For example, at the 284 by 291 size the dialog uses, that gives about 198.8 by
     * 203.7, and the image is scaled to fit inside it keeping its aspect.
     */
    public static class CurrencyContainer extends Table {
        private final RarityBackgroundComponent background;
        private final Image icon;

        public CurrencyContainer() {
            background = new RarityBackgroundComponent();

            icon = new Image();
            icon.setScaling(Scaling.fit);

            addActor(background);
            add(icon).size(Value.percentWidth(0.7f, this), Value.percentHeight(0.7f, this));
        }

        /**
         * The rarity background is chosen by the currency's concrete type, and any other ICurrency
         * gets COMMON.
         */
        public void setData(ICurrency currency) {
            if (currency instanceof CustomCurrency) {
                background.setBackground(((CustomCurrency) currency).getRarity().getStyle());
            } else if (currency instanceof CustomCurrencyImpl) {
                background.setBackground(((CustomCurrencyImpl) currency).getRarity().getStyle());
            } else if (currency instanceof Currency) {
                background.setBackground(GameData.getRarityStyle(((Currency) currency)));
            } else {
                background.setBackground(RarityStyle.COMMON);
            }
            icon.setDrawable(currency.getDrawable());
        }
    }
}
