/*
 * Builds a bordered banner for one fund column: a title label above a fixed 289 by 140 slot that
 * holds either a buy button or a checkmark. The constructor lays out the content and calls the
 * overridable decorateBackground, and subclasses then set the title, cost and colour. A click
 * hands the cost and keys to SaveData.performTransaction, and setClaimed chooses which actor fills
 * the slot.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.banners;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;

public abstract class AFundBannerWidget extends BorderedTable {

    protected final ILabel titleLabel;
    private final Table checkmarkContainer;
    private final JuicyCostButton costOffsetButton;
    private final Container<Table> costContainer;
    protected final Cell<ILabel> titleLabelCell;
    private final Shadow outerShadow;

    protected final FundsManager.FundType fundType;

    /**
     * decorateBackground runs partway through, after fundType is assigned, so overrides may read
     * fundType but nothing a subclass constructor sets, since those lines run only after super
     * returns.
     */
    public AFundBannerWidget(FundsManager.FundType fundType) {
        this.fundType = fundType;
        setPressedScale(1f, 0.97f);
        // With the origin on the top edge, scaling of the banner pivots there instead of at the
        // default bottom-left corner.
        setOrigin(Align.top);

        titleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());

        Image checkIcon = new Image(Resources.getDrawable("ui-funds-harbor-pass-check-icon"), Scaling.fit);
        Table checkIconCimmon = new Table();
        checkIconCimmon.setBackground(Resources.getDrawable("ui-white-circle", Color.valueOf("#00000040")));
        checkIconCimmon.add(checkIcon).grow().pad(25f);

        checkmarkContainer = new Table();
        checkmarkContainer.add(checkIconCimmon).size(140f);


        costOffsetButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_10, GameFont.STROKED_32);
        costOffsetButton.addListener(UIUtils.getTouchdownConsumeListener());


        costContainer = new Container<>();
        // The slot starts empty and holds nothing until setClaimed picks the button or the
        // checkmark.
        costContainer.fill();

        setBackgroundColor(Color.valueOf("#efe0b8"));

        decorateBackground();

        setBorderDrawable(Resources.getDrawable("ui-funds-header-stroke", Color.valueOf("#483c30")));
        bringBorderFront();

        bottom().padBottom(62f).defaults().space(20f);
        titleLabelCell = add(titleLabel).bottom();
        row();
        add(costContainer).width(289f).height(140f);

        outerShadow = new Shadow(this, Resources.getDrawable("ui-funds-header-shadow", Color.valueOf("#00000040")), 67f, 14f);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
    }

    /**
     * Each click fetches SaveData at that moment and passes the captured cost and both keys to
     * performTransaction; the completion callback given here does nothing.
     */
    public void setCost(Cost<ICurrency> cost, String key, String IAPKey) {
        costOffsetButton.setCost(cost);

        costOffsetButton.setOnClick(() -> {
            SaveData saveData = API.get(SaveData.class);
            saveData.performTransaction(cost, key, IAPKey, ()->{ });
        });
    }

    /**
     * Swaps the slot's single actor: true shows the checkmark circle, false the cost button; both
     * were built once in the constructor and are reused.
     */
    public void setClaimed(boolean claimed) {
        if (claimed) {
            costContainer.setActor(checkmarkContainer);
        } else {
            costContainer.setActor(costOffsetButton);
        }
    }

    public void setBackgroundColor(Color accentColor) {
        setBackground(Resources.getDrawable("ui-funds-header", accentColor));
    }

    protected void decorateBackground() {
        Image whitePixel = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#ffffff50")));
        Image down = new Image(Resources.getDrawable("ui-funds-header-down", Color.valueOf("#00000040")));

        Table stripes = new Table();
        stripes.setFillParent(true);


        stripes.add(whitePixel).growX().height(12f).padTop(10f).expandY().top();
        stripes.row();

        stripes.add(down).growX().expandY().bottom();

        addActor(stripes);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The shadow goes first so the background is painted over it.
        outerShadow.drawShadow(batch, parentAlpha, x, y);

        super.drawBackground(batch, parentAlpha, x, y);

    }
}
