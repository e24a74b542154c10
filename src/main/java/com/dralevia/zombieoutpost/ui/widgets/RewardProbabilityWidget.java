/*
 * Builds a row showing a reward's icon, a count or chance, and a description, filled from shop
 * payloads. Both constructors end in the font-taking one, which creates the two labels and the
 * icon and then calls the overridable constructContent to place them; ChestInfoProbabilityWidget
 * changes the layout only by overriding that method. One setData overload shows an SC amount with
 * the coins text, the other shows either a coin pack's amount or an item with its guaranteed count
 * or percentage chance. The cell getters let callers adjust spacing after construction.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class RewardProbabilityWidget extends Table {
    public ILabel getCountLabel() {
        return countLabel;
    }

    public Image getIcon() {
        return icon;
    }

    public Cell<ILabel> getDescriptionLabelCell() {
        return descriptionLabelCell;
    }

    public Cell<ILabel> getCountLabelCell() {
        return countLabelCell;
    }

    protected final ILabel countLabel;
    protected final Image icon;
    protected final ILabel descriptionLabel;
    protected Cell<ILabel> countLabelCell;
    protected Cell<ILabel> descriptionLabelCell;


    public RewardProbabilityWidget(GameFont countLabelFont, GameFont descriptionLabelFont){
        countLabel = Labels.make(countLabelFont, ColorLibrary.WHITE.getColor());
        countLabel.setAlignment(Align.center);
        icon = new Image();
        icon.setScaling(Scaling.fit);
        descriptionLabel = Labels.make(descriptionLabelFont, Color.valueOf("#49403d"));
        descriptionLabel.setWrap(true);
        // constructContent runs inside the constructor after the final fields are set, so an
        // override can use the labels and icon; a subclass field given an initializer would be
        // reset after this call, which is why the subclass's iconCell has none.
        constructContent();
    }

    public RewardProbabilityWidget(){
        this(GameFont.STROKED_28, GameFont.BOLD_24);
    }

    protected void constructContent(){
        // The icon is added as a plain child outside any cell, so the table neither sizes nor
        // positions it; the 135 left padding keeps the cells clear of the icon, which stays at its
        // own position unless moved.
        padLeft(135);
        countLabelCell = add(countLabel).padBottom(10).spaceLeft(55).width(135);
        descriptionLabelCell = add(descriptionLabel).padBottom(5).spaceLeft(10).growX();
        addActor(icon);
    }

    public void setCount(final CharSequence count){
        countLabel.setText(count);
    }

    public void setDescription(final CharSequence description){
        descriptionLabel.setText(description);
    }

    /**
     * The size must be set here because the icon has no cell to size it.
     */
    public void setIcon(Drawable drawable, int width, int height){
        icon.setDrawable(drawable);
        icon.setSize(width, height);
    }

    public void setData(ScalableSCPayload payload){
        BigNumber number = BigNumber.pool();
        payload.getRealCount(number);
        setIcon(Currency.SC.getDrawable(), 110, 110);
        setCount(number.getFriendlyString(0, true, false).toString());
        setDescription(API.get(Localization.class).getTranslatedKey(I18NKeys.COINS.getKey()));
        number.free();
    }

    public void setData(final UndecidedItemPayload payload){
        // A null filter, or a filter with no entry in the item map, leaves data null.
        PeacefulGearItemData data = payload.getExactItemFilter() == null ? null : GameData.get().getItemMap().get(payload.getExactItemFilter());

        // Coin packs take their amount from the first reward of the item's consume payload; the
        // cast requires that reward to be a ScalableSCPayload, otherwise it throws
        // ClassCastException.
        if(data != null && data.getName().startsWith("coin-pack-item")){
            BigNumber bignum = BigNumber.pool();
            ScalableSCPayload firstSCPayload = (ScalableSCPayload) data.getConsumePayload().getRewards().first();
            firstSCPayload.getRealCount(bignum);
            setIcon(Resources.getDrawable("ui-shop-coin-pack"), 125, 125);
            setCount(bignum.getFriendlyString(0, true, false).toString());
            setDescription(API.get(Localization.class).getTranslatedKey(I18NKeys.COINS.getKey()));
            bignum.free();
        }else {
            // a fixed item count means the item is guaranteed
            float probability = 100;
            // With no fixed items the chance is the per-item probability times the number of extra
            // items: 0.25 and 2 give 0.25 * 100 * 2 = 50, shown as "50%".
            if(payload.getFixedItemCount()<1){
                probability = (payload.getAdditionalItemsProbability() * 100)*payload.getAdditionalItemCount();
            }
            // Caps the sum, so 0.6 and 2 give 120, which is shown as 100%.
            if(probability>100)probability=100;
            // With fixed items, a null exact filter shows the localized "or more" text with the
            // fixed count, and otherwise the plain fixed count. Without, it shows the simplified
            // percentage, such as "50%".
            setCount(payload.getFixedItemCount() > 0 ? payload.getExactItemFilter() == null ? API.get(Localization.class).format(I18NKeys.OR_MORE_COUNT.getKey(), payload.getFixedItemCount()) : String.valueOf(payload.getFixedItemCount()) : MiscUtils.simplifyFloat(probability) + "%");
             // With no item data the icon and description keep whatever they held before.
             if(data != null){
                 setIcon(data.getDrawable(), 126, 117);
                 setDescription(data.getTitle());
             }
        }
    }

    /**
     * Chest info layout: the icon gets its own 125-pixel cell ahead of the count and a 300-wide
     * description, and there is no left padding reserved for a free icon.
     */
    public static class ChestInfoProbabilityWidget extends RewardProbabilityWidget{
        private Cell<Image> iconCell;

        public Cell<Image> getIconCell() {
            return iconCell;
        }

        public ChestInfoProbabilityWidget(GameFont countLabelFont, GameFont descriptionLabelFont){
            super(countLabelFont, descriptionLabelFont);
        }

        public ChestInfoProbabilityWidget(){
            super(GameFont.STROKED_24, GameFont.BOLD_22);
        }

        @Override
        protected void constructContent(){
            iconCell = add(icon).size(125);
            countLabelCell = add(countLabel).padBottom(10).spaceLeft(20);
            descriptionLabelCell = add(descriptionLabel).padTop(2).width(300).spaceLeft(15).growX();
        }
    }
}
