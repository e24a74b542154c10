/*
 * Builds one card for a repeatable offer: a tinted background, a title, a grid of reward icons, a
 * purchase button that gives way to a disabled claimed button, an optional value badge and two
 * animated stars. buildFromItemData drives it. It creates every part from the item data, stacks
 * the parts into the card, fills in text, discount, rewards and badge, and then chooses the button
 * from saved offer use. A finished purchase saves the use with the current time and shows the
 * claimed button. A finished timer whose key matches getTimerKey removes the saved use and brings
 * the purchase button back. The fillRow tag widens the reward grid and adds decoration.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.shop.AShopWidget;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RepeatOfferShopWidget extends AShopWidget {
    protected Table backgroundOverlay;
    protected Table contentSegment;
    protected Table starsOverlay;
    protected Table bottomSegment;
    protected Table bottomShadowWrapper;

    private WidgetsContainer<ARewardWidget> rewardsContainer;
    private final Color styleColor;
    protected JuicyCostButton purchaseButton;
    /**
     * The bottom segment's only cell; claimed state is shown purely by swapping its actor between
     * purchaseButton and claimedButton.
     */
    protected Cell<? extends Table> claimCell;
    protected JuicyTextButton claimedButton;
    protected BorderedTable card;
    protected Table valueBadgeLayer;
    protected Table titleSegment;
    protected ILabel titleLabel;
    protected SaleBadge valueWidget;
    private Shadow shadow;

    public RepeatOfferShopWidget(Color styleColor) {
        this.styleColor = styleColor;
    }

    /**
     * Reads itemData, so it only works once super.buildFromItemData has run. The top band is 143
     * high with an 80-high shape under its left end, pulled up 25 units into it. The bottom band
     * has a matching shape over its right end, pushed down 25 units, and the middle takes the
     * remaining height.
     */
    protected Table constructBackgroundLayer() {
        Image top = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(styleColor));
        Image top35 = new Image(Squircle.SQUIRCLE_35_RIGHT.getDrawable(styleColor));

        Table topTable = new Table();
        topTable.add(top).growX().height(143);
        topTable.row();
        topTable.add(top35).expandX().left().width(120).height(80).padTop(-25);

        Table middle = new Table();
        // Only fillRow cards get the two middle shapes; otherwise the middle is an empty table
        // that just stretches.
        if (itemData.getTags().contains("fillRow")) {
            Image middle35 = new Image(Squircle.SQUIRCLE_35_RIGHT.getDrawable(styleColor));
            Image middleImage = new Image(Squircle.SQUIRCLE_35.getDrawable(styleColor));

            middle.add(middle35).width(90).expand().left().bottom().padBottom(10);
            middle.add(middleImage).width(150).expand().right().top().padTop(70).padRight(150);
        }

        Image bottom35 = new Image(Squircle.SQUIRCLE_35_LEFT.getDrawable(styleColor));
        Image bottom = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(styleColor));

        Table bottomTable = new Table();
        bottomTable.add(bottom35).expandX().right().width(100).height(80).padBottom(-25);
        bottomTable.row();
        bottomTable.add(bottom).growX().height(143);

        Table layer = new Table();
        layer.setFillParent(true);
        layer.pad(1);

        layer.defaults().growX();
        layer.add(topTable);
        layer.row();
        layer.add(middle).growY();
        layer.row();
        layer.add(bottomTable);

        return layer;
    }


    /**
     * The stars are loose actors rather than cells, so the table does not lay them out and their
     * placement comes from the arguments to make.
     */
    private Table constructAnimatedStarsOverlay() {
        AnimatedStarWidget star0 = AnimatedStarWidget.make(0.11f, 0.85f, 70);
        AnimatedStarWidget star1 = AnimatedStarWidget.make(0.16f, 0.75f, 47);

        Table layer = new Table();
        layer.setFillParent(true);
        layer.addActor(star0);
        layer.addActor(star1);

        return layer;
    }

    private Table constructTitleSegment() {
        titleLabel = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor());

        Table segment = new Table();
        segment.add(titleLabel);

        return segment;
    }


    private Table constructContentSegment() {
        // A fillRow card has room for five rewards per row; any other card has room for three.
        int numColumns = itemData.getTags().contains("fillRow") ? 5 : 3;

        rewardsContainer = new WidgetsContainer<>(numColumns);
        rewardsContainer.defaults().size(175).space(10);
        rewardsContainer.reserveCells(false);
        rewardsContainer.pad(17, 20, 17, 20);
        rewardsContainer.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("00000050")));

        Table segment = new Table();

        segment.add(rewardsContainer);

        return segment;
    }

    private Table constructBottomSegment() {
        Table segment = new Table();
        // The cell starts with purchaseButton, so initClaimButton must run before this;
        // initComponentsFromData keeps that order.
        claimCell = segment.add(purchaseButton).minWidth(380).height(180);
        return segment;
    }

    private void initBottomShadow() {
        Image shadowImage = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));

        bottomShadowWrapper = new Table();
        bottomShadowWrapper.setFillParent(true);
        bottomShadowWrapper.add(shadowImage).growX().expandY().bottom();
    }

    private void initValueBadge() {
        valueWidget = new SaleBadge();
        valueBadgeLayer = new Table();
        valueBadgeLayer.setFillParent(true);
        // Taps on the badge area pass through to the card and button beneath it.
        valueBadgeLayer.setTouchable(Touchable.disabled);
        // Negative padding pushes the badge past the card's top-right corner.
        valueBadgeLayer.add(valueWidget).size(175).expand().top().right().padRight(-40).padTop(-12);
    }

    private void initClaimButton() {
        purchaseButton = JuicyCostButton.makeAboveDiscountText(GameFont.BOLD_24, 0);
        purchaseButton.setOnClick(this::startTransaction);

        claimedButton = new JuicyTextButton(true, OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.CLAIMED.getKey());
        claimedButton.disable();
    }


    /**
     * Builds every part anew on each call, replacing those of an earlier build. The claim buttons
     * are created before the bottom segment because its cell takes purchaseButton.
     */
    protected void initComponentsFromData(ShopOffersData.ShopItemData data) {
        card = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                // The shadow is drawn under the card background. The field is set after the card
                // is created, which is fine because drawing only happens later.
                RepeatOfferShopWidget.this.shadow.drawShadow(batch, parentAlpha, x, y);

                super.drawBackground(batch, parentAlpha, x, y);
            }
        };
        card.setPressedScale(1f);
        card.pad(1);
        card.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f4e7de")));
        card.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));

        shadow = new Shadow(card, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 180, 20);

        starsOverlay = constructAnimatedStarsOverlay();
        backgroundOverlay = constructBackgroundLayer();
        initClaimButton();
        titleSegment = constructTitleSegment();
        contentSegment = constructContentSegment();
        bottomSegment = constructBottomSegment();
        initBottomShadow();
        initValueBadge();
    }

    @Override
    public void buildFromItemData(ShopOffersData.ShopItemData shopItemData) {
        super.buildFromItemData(shopItemData);

        initComponentsFromData(shopItemData);

        assembleCardLayout();

        // Removes any card from an earlier build, so a rebuild replaces it rather than adding a
        // second one.
        clear();
        add(card).grow();

        // A tag such as fakePricePercent(40) yields 40, which is handed to the button together
        // with the cost. With no such tag, findAndParseTag returns -1 and the button is left as it
        // is.
        int iapDiscountPercent = findAndParseTag(shopItemData, "fakePricePercent");
        if (iapDiscountPercent != -1) {
            purchaseButton.setIapDiscountPercent(iapDiscountPercent);
            purchaseButton.setCost(shopItemData.getCost());
        }

        titleLabel.setText(shopItemData.getTitle());

        rewardsContainer.freeChildren();

        for (ARewardPayload reward : shopItemData.getPayload().getRewards()) {
            // One reward widget per payload reward, added in payload order.
            rewardsContainer.add(ARewardWidget.make(reward));
        }

        // A tag value(300) shows the badge with 300%; without the tag the badge is hidden.
        int value = findAndParseTag(shopItemData, "value");
        if (value == -1) {
            valueWidget.setVisible(false);
        } else {
            valueWidget.setVisible(true);
            valueWidget.setValue(value);
        }

        // Runs last because it swaps the actor of claimCell, which exists only after the
        // components are built.
        updateView();
    }

    /**
     * The order of adding sets the drawing order. The background and bottom shadow come first so
     * they sit behind the segments, and the badge and stars are added last so they draw on top.
     */
    public void assembleCardLayout() {
        card.addActor(backgroundOverlay);
        card.addActor(bottomShadowWrapper);
        card.add(titleSegment).growX().height(143);
        card.row();
        card.add(contentSegment).grow().spaceTop(77);
        card.row();
        card.add(bottomSegment).growX().padBottom(60).spaceTop(28);
        card.bringBorderFront();
        card.addActor(valueBadgeLayer);
        card.addActor(starsOverlay);

    }


    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        final String key = event.key;
        if (getTimerKey().equals(key)) {
            ShopOffersData.ShopItemData itemData = getItemData();
            final String itemName = itemData.getName();

            API.get(SaveData.class).get().removeShopOfferUse(itemName);

            setUnclaimed();
        }
    }


    // Returns the number in parentheses of the first tag starting with the given prefix, or -1
    private int findAndParseTag(ShopOffersData.ShopItemData itemData, String tag) {
        // Tags are matched by prefix and the first match wins. With tags [fillRow, value(25)] and
        // tag value, entry becomes value(25) and the result is 25.
        String entry = "";

        for (String localTag : itemData.getTags()) {
            if (localTag.startsWith(tag)) {
                entry = localTag;
                break;
            }
        }

        if (entry.isEmpty()) {
            return -1;
        }

        // Only a parenthesised run of digits matches, so value(-5) or value(2.5) give -1; a run
        // too long for an int makes parseInt throw NumberFormatException.
        Pattern pattern = Pattern.compile("\\((\\d+)\\)");
        Matcher matcher = pattern.matcher(entry);

        if (matcher.find()) {
            String s = matcher.group(1);
            return Integer.parseInt(s);
        }

        return -1;
    }

    private void updateView() {
        // Claimed state is looked up by getName, the same key transactionFinished saves under.
        boolean hasUsedOffer = API.get(SaveData.class).get().hasUsedOffer(getName());
        if (hasUsedOffer) {
            setClaimed();
        } else {
            setUnclaimed();
        }
    }

    @Override
    protected void transactionFinished() {
        super.transactionFinished();

        // The use is saved with the platform's current time before the button swap.
        long currentTimeMillis = API.get(PlatformUtils.class).Misc().currentTimeMillis();
        API.get(SaveData.class).get().registerShopOfferUse(getName(), currentTimeMillis);

        setClaimed();
        // Packed after it replaces the purchase button, so it has its preferred size before
        // boinkActor runs on it.
        claimedButton.pack();

        MiscUtils.boinkActor(claimedButton);
    }

    private void setClaimed() {
        claimCell.setActor(claimedButton);
    }


    public void setUnclaimed() {
        claimCell.setActor(purchaseButton);
    }

    protected abstract String getTimerKey();

    /**
     * Inside this class the simple name SaleBadge means this nested type, which hides the
     * package's own SaleBadge class, so valueWidget is always this badge.
     */
    private static class SaleBadge extends Table {

        private final Label valueLabel;

        public SaleBadge() {
            setBackground(Resources.getDrawable("ui/shop/ui-shop-sale-badge"));

            valueLabel = Labels.make(GameFont.STROKED_28, Color.valueOf("#ffad27"));
            ILabel title = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor(),
                    I18NKeys.VALUE.getKey());

            add(valueLabel).padTop(10);
            row();
            add(title);
        }

        public void setValue(int value) {
            // Shows the number with a percent sign: 300 becomes 300%.
            valueLabel.setText(value + "%");
        }
    }
}
