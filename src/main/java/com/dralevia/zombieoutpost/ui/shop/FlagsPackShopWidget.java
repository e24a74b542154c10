/*
 * Builds a flag pack offer whose content splits the rewards into flags and everything else,
 * showing each group as a grid joined by a plus icon when both groups exist. Smart payloads are
 * resolved at build time. A refund note is laid over the card once the card layout is assembled.
 * When a flag is unlocked, the widget clears itself and rebuilds from the same item data, which
 * re-runs the resolution and the split.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.missions.FlagUnlockedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.shop.FlagPayload;
import com.dralevia.zombieoutpost.logic.shop.SmartPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class FlagsPackShopWidget extends ABigShopPackOfferWidget {

    /**
     * Built in initComponentsFromItemData and added to the card in assembleCardLayout, so it must
     * exist before that step.
     */
    private Table refundLabelLayer;

    @Override
    protected Table constructContentSegment () {

        final Array<ARewardPayload> rawPayloads = itemData.getPayload().getRewards();

        final Array<FlagPayload> flags = new Array<>();
        final Array<ARewardPayload> others = new Array<>();

        // A smart payload whose eligible choice is a flag contributes that chosen FlagPayload.
        // Every other payload goes to others unchanged, including a smart payload whose choice is
        // anything else or null.
        for (ARewardPayload payload : rawPayloads) {
            if(payload instanceof SmartPayload) {
                final SmartPayload smartPayload = (SmartPayload) payload;

                final ARewardPayload choice = smartPayload.chooseEligible();
                if(choice instanceof FlagPayload) {
                    flags.add((FlagPayload) choice);
                    continue;
                }
            }
            others.add(payload);
        }

        final Image plus = new Image(Resources.getDrawable("ui/shop/ui-shop-payload-plus-icon-blue"));

        // The container is sized by integer division of the flag count, so 5 flags and 4 flags
        // both pass 2.
        final WidgetsContainer<ARewardWidget> flagsWrapper = new WidgetsContainer<>(flags.size / 2);
        flagsWrapper.reserveCells(false);
        flagsWrapper.defaults().size(175).space(12);

        final Table flagsLayout = new Table();
        flagsLayout.defaults().space(15);
        flagsLayout.add(flagsWrapper);

        for(int i = 0; i< flags.size; i++) {
            final FlagPayload flag = flags.get(i);
            final ARewardWidget widget = ARewardWidget.make(flag);
            // The last item of an odd count sits beside the container instead of in it. With 5
            // flags, i = 4 gives (4 + 1) % 2 == 1, so the fifth flag goes next to the container
            // holding the first four. With 4 flags, all of them go into the container.
            if(i == flags.size - 1 && ( i + 1 ) % 2 == 1) {
                flagsLayout.add(widget).size(175);
            }
            else {
                flagsWrapper.add(widget);
            }
        }

        final WidgetsContainer<ARewardWidget> payloadsWrapper = new WidgetsContainer<>(others.size / 2);
        payloadsWrapper.reserveCells(false);
        payloadsWrapper.defaults().size(175).space(12);

        final Table payloadsLayout = new Table();
        payloadsLayout.defaults().space(15);
        payloadsLayout.add(payloadsWrapper);

        for (int i = 0; i < others.size; i++) {
            final ARewardPayload payload = others.get(i);
            final ARewardWidget widget = ARewardWidget.make(payload);
            // Same odd-count rule as for the flags.
            if(i == others.size - 1 && ( i + 1 ) % 2 == 1) {
                payloadsLayout.add(widget).size(175);
            }
            else {
                payloadsWrapper.add(widget);
            }
        }

        final boolean hasFlags = !flags.isEmpty();
        final boolean hasOthers = !others.isEmpty();

        final Table layout = new Table();
        layout.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("00000066")));
        layout.pad(13, 27, 13, 27);

        // If both groups are empty, the segment is only its padded background.
        if(hasFlags) {
            layout.add(flagsLayout);
        }
        if(hasFlags && hasOthers) {
            layout.add(plus).spaceLeft(10);
        }
        if(hasOthers) {
            layout.add(payloadsLayout).spaceLeft(20);
        }

        return layout;
    }

    @Override
    protected Table constructContentDecorationLayout () {

        final Image background = new Image(Squircle.SQUIRCLE_50_RIGHT.getDrawable(Color.valueOf("#6b6463")));
        background.setWidth(720);
        background.setY(-20);

        final Image decoration = new Image(Squircle.SQUIRCLE_25_RIGHT.getDrawable(Color.valueOf("#6b6463")));
        decoration.setPosition(0, 170);
        decoration.setWidth(100);

        final Table layout = new Table();
        // The background is added after the decoration, so it draws on top of it. Its setY(-20)
        // drops it 20 units below the layout's origin.
        layout.addActor(decoration);
        layout.addActor(background);
        return layout;
    }

    @Override
    protected void initComponentsFromItemData (ShopOffersData.OfferItemData itemData) {
        super.initComponentsFromItemData(itemData);
        // Built after the base initialisation; assembleCardLayout adds it to the card later.
        refundLabelLayer = constructRefundLabelLayer();
    }

    @Override
    protected void assembleCardLayout () {
        super.assembleCardLayout();

        // Added after the base assembly so the refund note draws above the rest of the card.
        card.addActor(refundLabelLayer);
    }

    @Override
    public void initAnimatedStarsLayer (AnimatedStarsLayer layer) {
        layer.addStar(0.12f, 0.8f, 70);
        layer.addStar(0.1f, 0.75f, 5);
        layer.addStar(0.6f, 0.2f, 70);
    }

    @Override
    protected Color getStyleColor () {
        return Color.valueOf("#6b6463");
    }

    @Override
    protected Color getBackgroundColor () {
        return Color.valueOf("#bdb3a8");
    }

    @Override
    protected Drawable getHeaderIcon () {
        return Resources.getDrawable("ui/shop/ui-chapter-offers-icon-flag");
    }

    private Table constructRefundLabelLayer() {
        final Label label = Labels.make(FontSize.SIZE_22, FontType.BOLD, ColorLibrary.WHITE.getColor(), I18NKeys.FLAG_REFUND_TEXT.getKey());
        label.setWrap(true);

        final Table layout = new Table();
        layout.setFillParent(true);
        // The label wraps at a fixed width of 700 and is anchored bottom-left, 120 units up and 30
        // units in.
        layout.add(label).expandY().left().bottom().growX().width(700).padBottom(120).padLeft(30);
        return layout;
    }

    @EventHandler
    public void onFlagUnlockedEvent(FlagUnlockedEvent event) {
        // Clearing first removes the old children, so the rebuild does not stack a second copy.
        // Rebuilding re-runs chooseEligible, so the flag/other split reflects the current eligible
        // choices.
        clear();
        buildFromItemData(itemData);
    }
}
