/*
 * Renders a chest offer as a shop card, with a title above the chest icon, an info button in the
 * top-right corner and a stacked squircle background. When presenter data arrives, the inner
 * height is set and the title/icon layout is rebuilt. When description data arrives, the title and
 * icon are filled from the presenter data. The cost button, the info button and the icon all open
 * ShopChestInfoDialog through onInfoButtonClick, and the dialog is handed startTransaction as its
 * purchase callback. startTransaction sets each chest reward's auto-open flag from the current
 * navigation state before the base purchase runs. The layout methods add actors created in
 * initComponentsFromPresenter, so those actors must exist when the layout is assembled.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.shop.ShopChestInfoDialog;

import java.util.Iterator;

public class ShopChestWidget extends ASimpleShopWidget {

    /**
     * Cell references are reassigned every time assembleInnerLayout rebuilds the inner table, so
     * they point at the current layout only.
     */
    protected Cell<ILabel> titleLabelCell;
    protected ILabel titleLabel;

    protected Cell<Image> iconCell;
    protected Image icon;

    /**
     * The button's size, top-right placement and 35 padding live on this cell inside the wrapper.
     */
    protected Cell<PressableTable> infoButtonCell;
    protected Table infoButtonWrapper;
    protected PressableTable infoButton;

    /**
     * Added to the card after the info button wrapper, so it draws on top of the card's other
     * children.
     */
    private AnimatedStarsLayer starsLayer;

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        super.onPresenterDataSet(presenterData);
        // Small items get a 500-high inner area, and all others get 650. Null presenter data falls
        // into the 650 branch.
        if (presenterData != null && presenterData.isSmall()) {
            innerCell.height(500);
        } else {
            innerCell.height(650);
        }
        // The layout is rebuilt after the height is set, so the title and icon cells are re-added
        // for the new size.
        assembleInnerLayout();
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData offerDescriptionData) {
        super.onDescriptionDataSet(offerDescriptionData);
        // Both setters return early when presenterData is null. setIcon also keeps the previous
        // drawable when the icon path is null or empty.
        setTitle();
        setIcon();
    }

    @Override
    protected void initComponentsFromPresenter(SimpleShopItemPresenterData presenterData) {
        super.initComponentsFromPresenter(presenterData);
        starsLayer = new AnimatedStarsLayer();
        initAnimatedStarsLayer(starsLayer);

        titleLabel = getTitleLabel();
        titleLabel.setAlignment(Align.center);
        titleLabel.setEllipsis(true);

        // The cost button opens the info dialog instead of buying directly. A purchase starts only
        // through the dialog's callback.
        costButton.setOnClick(this::onInfoButtonClick);
        infoButton = WidgetLibrary.BLUE_INFO_BUTTON();
        // Enlarges the touch area well beyond the 60-unit visual size.
        infoButton.setClickBoxPad(130, 110);
        infoButton.setOnClick(this::onInfoButtonClick);

        infoButtonWrapper = new Table();
        // Filling the parent lets expand().right().top() pin the button to the top-right corner of
        // the card it is added to.
        infoButtonWrapper.setFillParent(true);
        infoButtonCell = infoButtonWrapper.add(infoButton).size(60).expand().right().top().pad(35);

        icon = new Image();
        // Scaled to the cell's width and aligned to the bottom, so the chest sits on the lower
        // edge of its cell.
        icon.setScaling(Scaling.fillX);
        icon.setAlign(Align.bottom);

        // Tapping the chest image behaves like pressing the info button.
        icon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                onInfoButtonClick();
            }
        });
    }

    /**
     * Called once with the freshly created layer. Subclasses can override it to place different
     * stars.
     */
    protected void initAnimatedStarsLayer(AnimatedStarsLayer starsLayer) {
        starsLayer.addStar(0.74f, 0.62f, 70);
        starsLayer.addStar(0.8f, 0.68f, 47, false);
    }

    @Override
    protected Table initBackgroundDecorationLayer() {
        Image squircle1 = new Image(Squircle.SQUIRCLE_60_TOP.getDrawable(Color.valueOf("#d5c4b9")));
        Image squircle2 = new Image(Squircle.SQUIRCLE_35_BOTTOM_LEFT.getDrawable(Color.valueOf("#d5c4b9")));

        Table body = new Table();
        body.add(squircle1).growX().height(100);
        body.row();
        body.add(squircle2).expandX().right().width(Value.percentWidth(0.26f, body)).height(45);

        Image squircle3 = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#aea094")));
        Image squircle4 = new Image(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#aea094")));

        Table shaftLayer = new Table();
        // percentWidth is measured against shaftLayer itself, so this piece spans 68% of the shaft
        // row's width.
        shaftLayer.add(squircle3).width(Value.percentWidth(0.68f, shaftLayer));
        shaftLayer.row();
        // The negative pads make the small piece overlap the piece above by 15 and stick out 4 to
        // the right.
        shaftLayer.add(squircle4).right().width(Value.percentWidth(0.15f, shaftLayer)).padRight(-4).padTop(-15);

        Image squircle5 = new Image(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));
        Table shadowLayer = new Table();
        // The shadow covers the whole bottom table, inset by 2, with its squircle pinned to the
        // bottom edge.
        shadowLayer.setFillParent(true);
        shadowLayer.pad(2);
        shadowLayer.add(squircle5).growX().expandY().bottom();

        Image squircle6 = new Image(Squircle.SQUIRCLE_35_TOP_RIGHT.getDrawable(Color.valueOf("#d5c4b9")));
        Image squircle7 = new Image(Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#d5c4b9")));

        Table bottom = new Table();
        bottom.add(squircle6).expandX().left().width(Value.percentWidth(0.26f, bottom)).height(45);
        bottom.row();
        bottom.add(squircle7).growX().height(140);
        bottom.addActor(shadowLayer);

        Table decorationLayer = new Table();
        decorationLayer.setFillParent(true);
        decorationLayer.pad(1f);
        decorationLayer.add(body).growX();
        decorationLayer.row();
        // expand() gives the shaft row all the spare height, and bottom() with padBottom(35) keeps
        // it 35 above the base row.
        decorationLayer.add(shaftLayer).growX().expand().bottom().padBottom(35);
        decorationLayer.row();
        decorationLayer.add(bottom).growX();

        return decorationLayer;
    }


    @Override
    public void startTransaction() {
        // The state is read once, and the same flag is applied to every chest reward.
        Navigation navigation = API.get(Navigation.class);
        Navigation.NavigationState state = navigation.getState();
        // chests bought outside the home screen are opened right away
        Iterator<ARewardPayload> iterator = payload.getRewards().iterator();
        while (iterator.hasNext()) {
            ARewardPayload next = iterator.next();
            // Only ChestPayload rewards are changed; any other rewards in the payload are left
            // untouched.
            if(next instanceof ChestPayload) {
                ((ChestPayload) next).setAutoOpen(state != Navigation.NavigationState.HOME);
            }
        }
        // The base transaction runs after the flags are set, so the rewards it grants carry them.
        super.startTransaction();
    }

    @Override
    protected void assembleInnerLayout() {
        // Clearing first lets this run on every presenter update without stacking duplicate cells.
        inner.clearChildren();

        inner.padBottom(27);

        // The fixed 350 width, combined with the ellipsis set at init, truncates long titles
        // instead of widening the card.
        titleLabelCell = inner.add(titleLabel).width(350);
        inner.row();
        // The icon is 60% of the inner width and is pushed to the bottom by expand().bottom().
        iconCell = inner.add(icon).expand().bottom().width(Value.percentWidth(0.6f, inner));
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        card.pad(10, 10, 45, 10);
        // Actors added after bringBorderFront end up above the border, and the stars are added
        // last, so they are topmost.
        card.bringBorderFront();
        card.addActor(infoButtonWrapper);
        card.addActor(starsLayer);
    }


    protected void setIcon() {
        if(presenterData == null) {
            return;
        }
        String iconPath = presenterData.getIcon();
        if(iconPath != null && !iconPath.isEmpty()) {
            icon.setDrawable(Resources.getDrawable(iconPath));
        }
    }

    protected void setTitle() {
        if (titleLabel == null || presenterData == null) {
            return;
        }

        titleLabel.setText(presenterData.getTitle());
    }

    protected void onInfoButtonClick() {
        // With any other description type, all three click sources do nothing.
        if (!(descriptionData instanceof SimpleOfferDescriptionData)) {
            return;
        }

        ShopChestInfoDialog shopChestInfoDialog = DialogManager.show(ShopChestInfoDialog.class);
        // startTransaction is passed as the callback, so a purchase made from the dialog still
        // goes through the chest auto-open step.
        shopChestInfoDialog.setData(((SimpleOfferDescriptionData) descriptionData), this::startTransaction);
    }

    /**
     * A protected factory, so subclasses can swap in a different font or color for the title.
     */
    protected ILabel getTitleLabel() {
        return Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
    }

}
