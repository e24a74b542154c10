/*
 * Builds a shop pack offer card from offer data. initComponentsFromItemData creates the card, its
 * shadow, the star layer, the cost button and the title, content, icon, decoration, art and
 * sale-badge tables. buildFromItemData then runs assembleCardLayout, which relies on those
 * components already existing, and adds the card to this widget, growing horizontally. Subclasses
 * supply the header icon, the colors, the stars and the three decoration tables through abstract
 * hooks. The content segment splits the rewards into special and remaining lists, and
 * hasSpecialRewards and hasRemainingRewards read those lists afterwards.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopOfferWidget;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public abstract class AShopPackOfferWidget extends AShopOfferWidget {

	protected BorderedTable card;

	/**
	 * Cell holding the card in this widget, set in buildFromItemData after the card is assembled;
	 * the other cells below are set by assembleCardLayout.
	 */
	protected Cell<BorderedTable> cardCell;

	protected JuicyCostButton costButton;
	protected Cell<JuicyCostButton> costButtonCell;

	protected Table contentSegment;
	protected Cell<Table> contentSegmentCell;

	protected Table titleSegment;
	protected Cell<Table> titleSegmentCell;

	/**
	 * Both lists are filled by constructContentSegment, which clears them first, so a rebuild does
	 * not accumulate rewards; together they split the payload by isSpecial.
	 */
	protected final Array<ARewardPayload> specialRewards = new Array<>();
	protected final Array<ARewardPayload> remainingRewards = new Array<>();

	protected WidgetsContainer<ARewardWidget<?>> specialRewardsContainer;

	/**
	 * Preferred width of the title label, recorded while the title segment is built.
	 */
	protected float titlePrefWidth;

	/**
	 * These tables, like the stars layer, go onto the card with addActor rather than as table
	 * cells, so the card's cell layout does not place them.
	 */
	private Table iconLayer;
	private Table backgroundDecorationLayer;
	private Table artOverlay;
	private Table valueBadgeLayer;
	private Table bottomShadowLayer;

	private Shadow shadow;
	private AnimatedStarsLayer starsLayer;


	@Override
	public void buildFromItemData(ShopOffersData.OfferItemData itemData) {
		super.buildFromItemData(itemData);

		assembleCardLayout();
		// Runs after the base setup so the card and every segment already exist.
		cardCell = add(card).growX();
	}

	@Override
	protected void initComponentsFromItemData(ShopOffersData.OfferItemData itemData) {
		super.initComponentsFromItemData(itemData);

		// Metadata XML is read only for the optional sale badge.
		XmlReader.Element origXmlElement = itemData.getMetaXml();
		// The override reads the shadow field, which is assigned a few lines below; drawing
		// happens later, so the field is set by then.
		card = new BorderedTable() {
			@Override
			protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
				// shadow is drawn beneath the card background
				shadow.drawShadow(batch, parentAlpha, x, y);
				super.drawBackground(batch, parentAlpha, x, y);
			}
		};

		starsLayer = new AnimatedStarsLayer();
		initAnimatedStarsLayer(starsLayer);

		int shadowPadding = 20;

		// The shadow follows the card and uses the same squircle shape in black.
		shadow = new Shadow(card, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 90 * 2, shadowPadding);

		costButton = new JuicyCostButton();
		costButton.addListener(UIUtils.getTouchdownConsumeListener());
		costButton.setCost(itemData.getCost());
		// A press on the cost button starts the purchase through the base class's
		// startTransaction.
		costButton.setOnClick(this::startTransaction);

		titleSegment = constructTitleSegment();
		// Builds the content segment, which fills the special and remaining reward lists that
		// assembleCardLayout later checks.
		contentSegment = constructContentSegment();
		iconLayer = constructIconLayer();
		backgroundDecorationLayer = constructBackgroundDecorationLayer();
		artOverlay = constructArtOverlay();
		// Null when the metadata has no saleValue child; assembleCardLayout skips a null badge,
		// and also a null art overlay.
		valueBadgeLayer = constructValueBadgeLayer(origXmlElement);
		bottomShadowLayer = WidgetLibrary.BOTTOM_SHADOW_LAYER(Squircle.SQUIRCLE_80_BOTTOM_SHADOW);
	}

	protected void assembleCardLayout() {

		final float COST_BUTTON_W = 377;
		final float COST_BUTTON_H = 170;

		// Clearing first lets the layout be reassembled without duplicating children.
		card.clearChildren();
		card.setBackground(Squircle.SQUIRCLE_80.getDrawable(getBackgroundColor()));
		card.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
		card.setPressedScale(0.98f);
		// The order of addActor and add calls sets the drawing order: decoration and bottom shadow
		// lowest, then the art overlay, the three segments and the button, with badge, icon and
		// stars last and drawn on top.
		card.addActor(backgroundDecorationLayer);
		card.addActor(bottomShadowLayer);
		card.bringBorderFront();
		if(artOverlay != null) card.addActor(artOverlay);
		titleSegmentCell = card.add(titleSegment).growX();
		card.row();
		contentSegmentCell = card.add(contentSegment).expandY();
		card.row();
		// The cost button has a fixed size of 377 by 170 and sits at the right of its row.
		costButtonCell = card.add(costButton).width(COST_BUTTON_W).height(COST_BUTTON_H).expandX().right();
		if(valueBadgeLayer != null) card.addActor(valueBadgeLayer);
		card.addActor(iconLayer);
		card.addActor(starsLayer);


		// With special rewards the content is right-aligned; with only regular rewards it is
		// centered.
		if(hasSpecialRewards()) contentSegmentCell.right();
		else contentSegmentCell.center();
	}

	protected abstract Drawable getHeaderIcon();

	protected abstract Color getStyleColor();

	protected abstract Color getBackgroundColor();

	protected abstract void initAnimatedStarsLayer(AnimatedStarsLayer animatedStarsLayer);

	private Table constructValueBadgeLayer(XmlReader.Element xmlElement) {
		if(!xmlElement.hasChild("saleValue")) return null;

		SaleBadge saleBadge = new SaleBadge();
		saleBadge.setData(xmlElement.getChildByName("saleValue").getText());

		Table layerTable = new Table();
		layerTable.setFillParent(true);

		// Badge is pinned top-right; the negative right pad pushes it past the card's right edge.
		layerTable.add(saleBadge).expand().top().right().padTop(40).padRight(-17);

		return layerTable;
	}

	protected abstract Table constructTitleDecorationLayout();

	protected abstract Table constructContentDecorationLayout();

	protected abstract Table constructBottomDecorationLayout();

	/**
	 * Stacks the three subclass decoration tables, with the content one taking all remaining
	 * height.
	 */
	protected Table constructBackgroundDecorationLayer() {
		Table titleDCL = constructTitleDecorationLayout();
		Table contentDCL = constructContentDecorationLayout();
		Table bottomDCL = constructBottomDecorationLayout();

		Table layerTable = new Table();
		layerTable.setFillParent(true);
		layerTable.pad(1f);

		layerTable.add(titleDCL).growX();
		layerTable.row();
		layerTable.add(contentDCL).grow();
		layerTable.row();
		layerTable.add(bottomDCL).growX();

		// Raising the title decoration makes it draw over the content and bottom decorations where
		// they overlap.
		titleDCL.toFront();

		return layerTable;
	}

	protected Table constructTitleSegment() {
		ILabel titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
		titleLabel.setText(itemData.getTitle());

		Table titleTable = new Table();
		titleTable.add(titleLabel).expandX().left().padLeft(220);

		// Records the label's preferred width right after its text is set.
		this.titlePrefWidth = titleLabel.getPrefWidth();

		return titleTable;
	}

	protected Table constructContentSegment() {
		Table contentTable = new Table();

		Array<ARewardPayload> rewardPayloads = itemData.getPayload().getRewards();

		specialRewards.clear();
		remainingRewards.clear();

		for(ARewardPayload rewardPayload : rewardPayloads) {
			if(rewardPayload.isSpecial()) specialRewards.add(rewardPayload);
			else  remainingRewards.add(rewardPayload);
		}

		boolean hasSpecialReward = hasSpecialRewards();

		specialRewardsContainer = WidgetsContainer.makeHorizontal();
		specialRewardsContainer.reserveCells(false);
		specialRewardsContainer.defaults().size(175).space(12);

		for(ARewardPayload specialRewardPayload : specialRewards) {
			ARewardWidget<?> specialRewardWidget = ARewardWidget.make(specialRewardPayload);
			specialRewardWidget.makeTouchdownConsumable();

			specialRewardsContainer.add(specialRewardWidget);
		}

		// Worked cases: with a special reward and 10 remaining, the value is 10 / 2 = 5 (9 gives 4
		// by integer division); with 4 or fewer remaining it is 4; otherwise it stays 3, including
		// 5 to 7 remaining alongside a special reward.
		int remainingRewardRows = 3;
		if(hasSpecialReward && remainingRewards.size > 7) remainingRewardRows = remainingRewards.size / 2;
		else if(remainingRewards.size <= 4) remainingRewardRows = 4;

		boolean hasRemainingRewards = hasRemainingRewards();

		WidgetsContainer<ARewardWidget<?>> remainingRewardsContainer = new WidgetsContainer<>(remainingRewardRows);
		remainingRewardsContainer.reserveCells(false);
		remainingRewardsContainer.defaults().size(175).space(12);

		for(ARewardPayload remainingRewardPayload : remainingRewards) {
			ARewardWidget<?> remainingRewardWidget = ARewardWidget.make(remainingRewardPayload);
			remainingRewardWidget.makeTouchdownConsumable();

			remainingRewardsContainer.add(remainingRewardWidget);
		}

		Image plusIcon = new Image(Resources.getDrawable("ui/shop/ui-shop-payload-plus-icon-blue"), Scaling.fit);

		// Counts every payload reward, special ones included: one special plus three remaining
		// gives 4, so the backdrop moves to the remaining container.
		boolean remainingRewardsFirst = rewardPayloads.size <= 4;

		// with few rewards the background goes on the remaining rewards container only
		Table backgroundLayout = contentTable;
		if(remainingRewardsFirst) backgroundLayout = remainingRewardsContainer;

		// The special rewards come first and the plus icon appears only when both groups exist.
		// The remaining rewards come last.
		if(hasSpecialReward) contentTable.add(specialRewardsContainer).padLeft(35).padTop(80).padBottom(20);
		if(hasSpecialReward && hasRemainingRewards) contentTable.add(plusIcon).spaceLeft(60);
		if(hasRemainingRewards) contentTable.add(remainingRewardsContainer).spaceLeft(20);

		// Padding and the translucent backdrop go on whichever table was chosen above.
		backgroundLayout.pad(17, 20, 17, 20);
		backgroundLayout.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("00000050")));

		return contentTable;
	}

	private Table constructIconLayer() {
		Image icon = new Image(getHeaderIcon(), Scaling.fit);

		Table layerTable = new Table();
		layerTable.setFillParent(true);
		// The icon is pinned top-left, and the negative top pad lifts it above the card's top
		// edge.
		layerTable.add(icon).expand().top().left().padTop(-25).padLeft(43);

		return layerTable;
	}

	/**
	 * The default has no art overlay; subclasses override this to add one.
	 */
	protected Table constructArtOverlay() {
		return null;
	}

	/**
	 * Both checks read the lists filled by constructContentSegment and return false before it has
	 * run.
	 */
	protected boolean hasSpecialRewards() {
		return !specialRewards.isEmpty();
	}

	protected boolean hasRemainingRewards() {
		return !remainingRewards.isEmpty();
	}

}
