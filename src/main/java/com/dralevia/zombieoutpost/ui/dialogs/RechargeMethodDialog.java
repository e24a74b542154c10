/*
 * Builds a dialog offering two ways to top up: an official webshop button and a platform store
 * button. constructContent creates both buttons and their click handlers, constructTitleSegment
 * and constructOverlay add the title strip, close button and bottom shadow, and
 * constructBottomDecorationLayer supplies tinted shapes drawn behind the content. setData must run
 * after constructContent, because it stores the store callback and sets the store button text for
 * the current platform. Each button fires a TopUpMethodDialogInteractEvent before acting, and both
 * buttons close the dialog; show fires the DIALOG_SHOWN event after the base show.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.Platform;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.events.GoToWebshopEvent;
import com.dralevia.zombieoutpost.events.TopUpMethodDialogInteractEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.WebshopManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class RechargeMethodDialog extends AJuicyDialog {

    private ILabel descriptionLabel;
    private JuicyTextButton officialRechargeButton;
    private JuicyTextButton storeButton;
    private Runnable onStoreClick;

    private Table backgroundDecorationLayer;

    /**
     * Sets the panel fill and border colors, then calls bringBorderFront once the border drawable
     * is in place.
     */
    public RechargeMethodDialog() {
        dialog.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#f3e7de")));
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#262525")));
        dialog.bringBorderFront();
    }

    @Override
    protected void constructContent(Table table) {
        descriptionLabel = Labels.make(FontSize.SIZE_32, FontType.BOLD, I18NKeys.SELECT_RECHARGE_METHOD.getKey());

        officialRechargeButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.STROKED_32, I18NKeys.OFFICIAL_RECHARGE.getKey());
        // If no WebshopManager is registered, no event fires and no navigation happens, but the
        // dialog still hides.
        officialRechargeButton.setOnClick(() -> {
            WebshopManager webshopManager = API.get(WebshopManager.class);
            if (webshopManager != null) {
                TopUpMethodDialogInteractEvent.fire(TopUpMethodDialogInteractEvent.Action.SELECTED_WEBSHOP);
                webshopManager.navigateToStoreFromWidget(GoToWebshopEvent.EntryPoint.TOP_UP_METHOD_DIALOG);
            }
            hide();
        });

        // The button is created without text; its label is set later by setData through
        // getStoreName.
        storeButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32);
        // Without a callback from setData, a click only hides the dialog. The SELECTED_STORE event
        // fires only when a callback exists, just before it runs.
        storeButton.setOnClick(() -> {
            if (onStoreClick != null) {
                TopUpMethodDialogInteractEvent.fire(TopUpMethodDialogInteractEvent.Action.SELECTED_STORE);
                onStoreClick.run();
            }
            hide();
        });

        backgroundDecorationLayer = constructBottomDecorationLayer();

        // content layout
        table.defaults().space(35);
        // The large top and bottom padding keeps the label and buttons inside the area between the
        // title strip and the bottom decoration shapes.
        table.pad(130, 50, 170, 50);

        table.add(descriptionLabel);
        table.row();

        table.add(officialRechargeButton).minWidth(556).height(178);
        table.row();

        table.add(storeButton).minWidth(556).height(178);
        // The decoration layer is added as a plain actor rather than a cell, so it does not take
        // part in the row layout. toBack moves it behind the label and buttons so they draw over
        // it.
        table.addActor(backgroundDecorationLayer);
        backgroundDecorationLayer.toBack();
    }

    @Override
    protected void constructOverlay(Table table) {
        Image bottomShadow = new Image(Squircle.SQUIRCLE_80_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));

        Table shadowTable = new Table();
        shadowTable.setFillParent(true);
        shadowTable.pad(2f);
        // The shadow spans the full width and is pinned to the bottom of a table that fills the
        // overlay, inset by 2 on each side.
        shadowTable.add(bottomShadow).growX().expandY().bottom();

        table.add(closeButton).expand().top().right().pad(26f, 0, 0, 48);

        table.addActor(shadowTable);
    }

    @Override
    protected void constructTitleSegment(Table table) {
        Image background = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#d3c4b9")));
        Image decoration = new Image(Squircle.SQUIRCLE_35_BOTTOM_LEFT.getDrawable(Color.valueOf("#d3c4b9")));

        Table titleTable = new Table();
        titleTable.add(background).growX().height(140).padTop(100);
        titleTable.row();
        // The small corner piece is right-aligned and sized to 26% of the title table's width, so
        // a 1000-wide table gives a 260-wide piece.
        titleTable.add(decoration).expandX().right().width(Value.percentWidth(0.26f, titleTable)).height(65);
        titleTable.setFillParent(true);

        // Assigns the inherited titleLabel and titleLabelCell fields rather than local variables.
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());
        titleLabel.setText(I18NKeys.TOP_UP_METHOD.getKey());

        table.addActor(titleTable);
        titleLabelCell = table.add(titleLabel).padTop(40);
    }

    /**
     * Requires constructContent to have run already, because storeButton is created there. The
     * platform is read again on every call.
     */
    public void setData(Runnable onStoreClick) {
        this.onStoreClick = onStoreClick;
        Platform currentPlatform = API.<PlatformUtils>get(PlatformUtils.class).Misc().getPlatform();
        storeButton.setText(getStoreName(currentPlatform));
    }

    /**
     * Maps a platform to a store-name key. Both null and any platform other than ANDROID or IOS
     * fall back to the desktop store key.
     */
    private String getStoreName(Platform platform) {
        if (platform == null) {
            return I18NKeys.DESKTOP_STORE.getKey();
        }

        switch (platform) {
            case ANDROID:
                return I18NKeys.ANDROID_STORE.getKey();
            case IOS:
                return I18NKeys.IOS_STORE.getKey();
            default:
                return I18NKeys.DESKTOP_STORE.getKey();
        }
    }

    @Override
    public void show() {
        super.show();
        TopUpMethodDialogInteractEvent.fire(TopUpMethodDialogInteractEvent.Action.DIALOG_SHOWN);
    }

    /**
     * Stacks a narrow left-aligned corner piece, 23% of the inner table's width and 45 high, above
     * a full-width 140-high strip. The result is wrapped in a fill-parent table that pins the
     * stack 10 above the bottom edge.
     */
    protected Table constructBottomDecorationLayer() {
        Image bottomRight = new Image(Squircle.SQUIRCLE_35_TOP_RIGHT.getDrawable(Color.valueOf("#d3c4b9")));
        Image bottom = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#d3c4b9")));

        Table bottomDecorationTable = new Table();
        bottomDecorationTable.add(bottomRight).expandX().left().width(Value.percentWidth(0.23f, bottomDecorationTable)).height(45);
        bottomDecorationTable.row();
        bottomDecorationTable.add(bottom).growX().height(140);

        Table decorationLayer = new Table();
        decorationLayer.setFillParent(true);
        decorationLayer.add(bottomDecorationTable).growX().expandY().bottom().padBottom(10);

        return decorationLayer;
    }
}
