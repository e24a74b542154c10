/*
 * Builds a starter-pack offer panel as a scene2d Table: a bordered card holding a title, a spine
 * animation, a grid of regular reward widgets and a special-reward section with profit figures,
 * stacked with decoration, star and value-badge layers, plus a cost button below the card. The
 * constructor creates every widget once through the construct helpers, which store the labels and
 * containers in fields. setData then clears them through setEmpty and refills them from the
 * description and presenter data. Because setData dereferences those fields, construction must
 * finish before it runs.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.popup.starterpack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PeacefulGearBalance;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items.StarterPackOfferPresenterData;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarWidget;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StarterPackSegment extends Table {

    private static final Logger log = LoggerFactory.getLogger(StarterPackSegment.class);

    /**
     * Created in the constructor and exposed through getCostButton; setData disables and hides it
     * when the offer has no cost or SKU.
     */
    private JuicyCostButton costButton;
    private ILabel titleLabel;
    private SpineActor spineActor;
    /**
     * Kept so setData can resize the spine's cell to the loaded skeleton's width and height.
     */
    private Cell<SpineActor> spineActorCell;
    private WidgetsContainer<ARewardWidget> rewardsContainer;
    /**
     * Holds one special reward widget at a time; setEmpty returns it to the widget pool before
     * each refill.
     */
    private Container<ARewardWidget> specialRewardContainer;
    private ILabel valueMulLabel;
    private ILabel profitIncreasePercentLabel;
    private ILabel rewardName;
    private ILabel maxLevelProfitPercentLabel;

    /**
     * Supplies the cost and reward list, while presenterData supplies title, spine name, sale
     * value, style colour and discount; if either is null, setData leaves the panel blank.
     */
    private final SimpleOfferDescriptionData descriptionData;
    private final StarterPackOfferPresenterData presenterData;

    public JuicyCostButton getCostButton() {
        return costButton;
    }

    public StarterPackSegment(SimpleOfferDescriptionData descriptionData, StarterPackOfferPresenterData presenterData) {
        this.descriptionData = descriptionData;
        this.presenterData = presenterData;

        // With no presenter data the button is built with a 0 discount.
        float offPercent = presenterData == null ? 0f : presenterData.getOffPercent();
        costButton = JuicyCostButton.makeAboveDiscountText(GameFont.BOLD_24, offPercent);
        costButton.setEnabledDiscountLabelColor(ColorLibrary.MAY_GREEN.getColor());

        BorderedTable content = constructContent();

        // The default spacing applies to the two cells added below, so the card and the button are
        // 35 units apart.
        this.defaults().space(35);

        add(content).size(645, 1225);
        row();
        add(costButton).size(378, 171);
        // Called last because it fills labels and containers that constructContent has just
        // created.
        setData();
    }
    /**
     * Order matters here: children are drawn in the order they were added. The decoration goes in
     * first so it sits behind the rows. The star and shadow layers come after the first three
     * rows, the special segment comes after them, and the value badge comes last so it draws above
     * everything.
     */
    private BorderedTable constructContent () {



        this.titleLabel = Labels.make(GameFont.STROKED_36);
        titleLabel.setAlignment(Align.center);
        titleLabel.setEllipsis(true);

        this.spineActor = new SpineActor();
        this.spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        this.spineActor.setSpineScale(1.05f, 235, 30);

        rewardsContainer = new WidgetsContainer<>(176, 180, 3, 15);

        Table specialRewardSegment = constructSpecialRewardSegment();

        Table decoBackground = constructBackgroundDecorationLayer();
        Table valueBadge = constructValueBadgeLayer();
        Table starOverlay = constructAnimatedStarsOverlay();

        Table bottomShadow = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);

        BorderedTable kit = new BorderedTable();

        kit.pad(40, 40, 190, 40);
        kit.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f4e7de")));
        kit.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#664b2a")));
        kit.setPressedScale(1f);

        kit.addActor(decoBackground);

        // The right padding keeps the title out of the top-right corner, where the value badge is
        // placed.
        kit.add(titleLabel).expandY().top().width(420).padRight(170);
        kit.row();
        // The returned cell is stored so its size can follow the skeleton loaded in setData.
        spineActorCell = kit.add(spineActor);
        kit.row();
        kit.add(rewardsContainer).spaceTop(51);
        kit.row();


        kit.addActor(starOverlay);
        kit.addActor(bottomShadow);
        kit.bringBorderFront();

        kit.add(specialRewardSegment).spaceTop(60f).growX();

        kit.addActor(valueBadge);

        return kit;
    }

    private Table constructBackgroundDecorationLayer () {
        // Without presenter data there is no style colour, so an empty layer is returned and
        // constructContent can still add it.
        if (presenterData == null) return new Table();

        Image topImage = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(presenterData.getStyleColor()));
        Image rightImage = new Image(Squircle.SQUIRCLE_35_RIGHT.getDrawable(presenterData.getStyleColor()));
        Image bottomImage = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(presenterData.getStyleColor()));

        Table decoBackground = new Table();
        // Filling the parent makes the tinted top band, side tab and bottom band span the whole
        // card. expandY on the first two rows pushes them apart.
        decoBackground.setFillParent(true);

        decoBackground.add(topImage).height(135).growX().expandY().top();
        decoBackground.row();
        decoBackground.add(rightImage).size(100, 70).expandY().bottom().padBottom(-15).left();
        decoBackground.row();
        decoBackground.add(bottomImage).height(120).growX();

        return decoBackground;
    }

    private Table constructSpecialRewardSegment () {
        // fill stretches the special reward widget to the 176x181 cell it is given below.
        this.specialRewardContainer = new Container<>();
        specialRewardContainer.fill();


        // This label and profitIncreasePercentLabel show the base profit;
        // constructMaxProfitWrapper builds the max-level figure shown in the third column.
        ILabel profitLabel = Labels.make(GameFont.STROKED_22, I18NKeys.PROFIT.getKey());
        profitLabel.setFitMode(DynamicLabelController.FitMode.BOTH);
        profitLabel.setEllipsis(true);
        this.profitIncreasePercentLabel = Labels.make(GameFont.STROKED_22);

        Table profitTable = new Table();
        profitTable.defaults().space(10f);
        profitTable.add(profitLabel).size(120, 50);
        profitTable.row();
        profitTable.add(profitIncreasePercentLabel);

        Table specialMaxProfitSegment = constructMaxProfitWrapper();

        Table specialNameTable = constructRewardNameBannerOverlay();

        Table specialRewardSegment = new Table();
        // expandX on the defaults spreads the three columns across the segment's width.
        specialRewardSegment.pad(0, 12, 12, 20).defaults().expandX();
        specialRewardSegment.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        // The top padding leaves room for the name banner, which is pulled up into that space by
        // its negative top pad.
        specialRewardSegment.add(specialRewardContainer).size(176, 181).padTop(55);
        specialRewardSegment.add(profitTable).padTop(55);
        specialRewardSegment.add(specialMaxProfitSegment).padTop(10).padBottom(15).growY();

        // Added as an actor rather than a cell, so the banner overlays the segment without taking
        // part in its column layout.
        specialRewardSegment.addActor(specialNameTable);

        return specialRewardSegment;
    }

    private Table constructRewardNameBannerOverlay () {
        rewardName = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        rewardName.setEllipsis(true);

        Table specialNameTable = new Table();
        specialNameTable.setBackground(Resources.getDrawable("ui-dialog-panel-badge-left"));
        specialNameTable.add(rewardName).padBottom(60).padLeft(50).padRight(25);

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        // Negative pads move the banner 43 units past the left edge and 40 above the top edge.
        wrapper.add(specialNameTable).height(125).expand().top().left().padLeft(-43).padTop(-40);

        return wrapper;
    }

    /**
     * Builds a column with a profit caption at the top, a MAX badge next to a LVL caption, then an
     * arrow and the max-level percent at the bottom. expandY spreads the three rows over the
     * height that growY gives this cell.
     */
    private Table constructMaxProfitWrapper () {
        ILabel profitLabel = Labels.make(GameFont.STROKED_22, I18NKeys.PROFIT.getKey());
        profitLabel.setFitMode(DynamicLabelController.FitMode.BOTH);
        profitLabel.setEllipsis(true);

        ILabel maxLabel = Labels.make(GameFont.STROKED_22, I18NKeys.MAX.getKey());
        maxLabel.setFitMode(DynamicLabelController.FitMode.BOTH);
        Table maxLabelTable = new Table();
        maxLabelTable.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#8ceb2f")));
        maxLabelTable.add(maxLabel).pad(0, 5, 10, 5).size(90, 45);

        ILabel lvlLabel = Labels.make(GameFont.STROKED_22, I18NKeys.LVL.getKey());
        lvlLabel.setFitMode(DynamicLabelController.FitMode.BOTH);

        Table maxLevelContainer = new Table();
        maxLevelContainer.add(maxLabelTable);
        maxLevelContainer.add(lvlLabel).size(55, 45);

        Image arrowImage = new Image(Resources.getDrawable("ui-green-arrow-right"));
        arrowImage.setScaling(Scaling.fit);
        // Uses the same green as the MAX badge background.
        maxLevelProfitPercentLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8ceb2f"));
        Table maxLevelProfitWrapper = new Table();
        maxLevelProfitWrapper.add(arrowImage);
        maxLevelProfitWrapper.add(maxLevelProfitPercentLabel).padBottom(10);

        Table wrapper = new Table();
        wrapper.defaults().expandY();
        wrapper.add(profitLabel).top().size(120, 50);
        wrapper.row();
        wrapper.add(maxLevelContainer);
        wrapper.row();
        wrapper.add(maxLevelProfitWrapper).bottom();
        return wrapper;
    }

    private Table constructValueBadgeLayer () {
        valueMulLabel = Labels.make(GameFont.STROKED_32, Color.valueOf("#8ceb2f"));
        ILabel valueLabel = Labels.make(GameFont.STROKED_20, I18NKeys.VALUE.getKey());

        Table valueContainer = new Table();
        valueContainer.setBackground(Resources.getDrawable("ui-hero-pack-badge"));
        valueContainer.add(valueMulLabel);
        valueContainer.row();
        valueContainer.add(valueLabel).padBottom(10);

        Table valueBadge = new Table();
        valueBadge.setFillParent(true);
        // The badge is 215x215, pinned to the top-right corner and pushed 35 units beyond both
        // edges of the card.
        valueBadge.add(valueContainer).size(215, 215).expand().top().right().padTop(-35).padRight(-35);

        return valueBadge;
    }

    private Table constructAnimatedStarsOverlay () {
        AnimatedStarWidget star1 = AnimatedStarWidget.make(0.15f, 0.9f, 68);
        AnimatedStarWidget star2 = AnimatedStarWidget.make(0.17f, 0.85f, 42);

        Table starOverlay = new Table();
        // The stars are added with addActor, so their place comes from the widgets themselves and
        // not from table cells.
        starOverlay.setFillParent(true);
        starOverlay.addActor(star1);
        starOverlay.addActor(star2);
        return starOverlay;
    }

    /**
     * Can be called again to refresh the panel. setEmpty first frees pooled widgets and blanks the
     * texts, so each early return leaves the panel empty rather than stale.
     */
    public void setData () {
        setEmpty();
        if (descriptionData == null) return;
        if (presenterData == null) return;

        titleLabel.setText(presenterData.getTitle());

        // setEmpty hid the spine; it is shown again only when presenter data exists.
        spineActor.setVisible(true);
        spineActor.setFromAssetRepository(presenterData.getSpineName());
        spineActor.playAnimation("animation");
        spineActorCell.size(spineActor.getSkeletonData().getWidth(), spineActor.getSkeletonData().getHeight());

        valueMulLabel.setText(presenterData.getSaleValue());

        final Cost<ICurrency> cost = descriptionData.getCost();
        if (cost == null){
            log.error("starter pack offer has no cost");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        // An empty SKU is treated like a missing one. In both cases no rewards are filled in,
        // because the method returns before the reward loop.
        if (cost.getSku() == null || cost.getSku().isEmpty()){
            log.error("starter pack offer has no sku");
            costButton.disable();
            costButton.setVisible(false);
            return;
        }

        costButton.setCost(cost);

        RewardPayload rewardPayload = descriptionData.getRewardPayload();
        if (rewardPayload == null) return;

        Array<ARewardPayload> rewards = rewardPayload.getRewards();
        if (rewards == null) return;

        // Each reward goes to exactly one place: a special one replaces the content of
        // specialRewardContainer and the others are appended to rewardsContainer. With two special
        // rewards, the later one ends up displayed.
        for (ARewardPayload reward : rewards) {
            ARewardWidget rewardWidget = ARewardWidget.obtain(reward);

            // Applied to both regular and special widgets.
            rewardWidget.setDrawSpecial(false);

            if (reward.isSpecial()){
                specialRewardContainer.setActor(rewardWidget);

                setProfitData(reward);

                // Only this payload type carries a title; other special rewards leave the banner
                // blank as setEmpty left it.
                if (reward instanceof UndecidedItemPayload) {
                    rewardName.setText(((UndecidedItemPayload)reward).getTitle());
                }

            } else {
                rewardsContainer.add(rewardWidget);
            }
        }

    }

    /**
     * Reads the gear balance from the GameData registered with API, using the payload's rarity
     * filter. The base figure is already an int percent, obtained with 0 as the second argument.
     * The max-level figure is multiplied by 100 before formatting, so a returned 0.5 is shown from
     * 50.
     */
    private void setProfitData (ARewardPayload reward) {
        // Any other reward type keeps both profit labels empty.
        if (!(reward instanceof UndecidedItemPayload)) return;

        PeacefulGearBalance pcb = API.get(GameData.class).getPcb();

        PeacefulRarity rarity = ((UndecidedItemPayload) reward).getRarityFilter();

        int profitIncreasePercent = pcb.getItemProfitPercent(rarity, 0);
        profitIncreasePercentLabel.setText(MiscUtils.getPercentBuilder(profitIncreasePercent));

        float profitMaxLevelPercent = pcb.getMaxLevelItemProfit(rarity);
        maxLevelProfitPercentLabel.setText(MiscUtils.getPercentBuilder(profitMaxLevelPercent * 100f));
    }

    /**
     * Undoes the previous setData so rewards do not pile up across refills. The null checks let it
     * run on partly built fields.
     */
    private void setEmpty () {
        if (rewardsContainer != null)
            rewardsContainer.freeChildren();

        if (specialRewardContainer != null) {
            ARewardWidget actor = specialRewardContainer.getActor();
            // The widget is returned to Pooling.WIDGET_POOL and then detached, so the container
            // holds no reference to a pooled widget.
            if (actor != null)
                Pooling.WIDGET_POOL.free(actor);
            specialRewardContainer.setActor(null);
        }

        if (titleLabel != null)
            titleLabel.setText("");
        if (valueMulLabel != null)
            valueMulLabel.setText("");
        if (profitIncreasePercentLabel != null)
            profitIncreasePercentLabel.setText("");

        if (maxLevelProfitPercentLabel != null)
            maxLevelProfitPercentLabel.setText("");

        if (rewardName != null)
            rewardName.setText("");

        if (spineActor != null){
            // Stops any running actions and hides the actor; setData shows it again only when it
            // has presenter data to load.
            spineActor.clearActions();
            spineActor.setVisible(false);
        }
    }

}
