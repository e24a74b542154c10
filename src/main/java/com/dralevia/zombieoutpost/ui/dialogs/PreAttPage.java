/*
 * A full-screen page shown before the native consent prompt, with a banner, a panel of two ad
 * images, and a character with a speech toast. It also has a continue button and a disclaimer.
 * Continue asks PreAttDialogManager to show the consent once and records that in
 * nativeConsentShown. The page registers with EventModule at construction. When an
 * ALSDKinitializedEvent arrives after consent was requested, it removes itself from
 * CustomScreenManager. show positions and animates the toast on the next frame and fades the
 * continue button in after a delay.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.al.ALSDKinitializedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.PreAttDialogManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.customScreens.ACustomScreen;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

public class PreAttPage extends ACustomScreen implements EventListener {

    /**
     * Set on the first continue tap and never reset; it both blocks repeat taps and decides
     * whether the SDK init event closes the page.
     */
    private boolean nativeConsentShown = false;
    private JuicyTextButton continueButton;
    private ToastWidget toastWidget;

    public PreAttPage () {
        // The page is touchable and claims every touch-down, so taps on empty areas land on this
        // screen instead of what lies behind it.
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        // The background is created before the layout rows; toBack keeps it beneath them.
        setupBackground();
        Table infoLayer = constructInfoSegment();

        JuicyBanner infoSection = new JuicyBanner(I18NKeys.IMPROVE_ADS.getKey());
        infoSection.forceDisplay();

        continueButton = new JuicyTextButton(OffsetButton.Style.DARK_BLUE_JUICY_55_20, GameFont.STROKED_32, I18NKeys.CONTINUE.getKey());

        continueButton.setOnClick(() -> {
            // Repeated taps are ignored, so the consent is requested only once per page.
            if (nativeConsentShown) return;
            nativeConsentShown = true;

            API.get(PreAttDialogManager.class).showConsent();
        });

        ILabel disclaimer = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.ATT_PAGE_DESC.getKey());
        disclaimer.setAlignment(Align.center);
        disclaimer.setWrap(true);

        // The banner is sized to its own preferred size rather than stretched to the column.
        add(infoSection).size(Value.prefWidth, Value.prefHeight);
        row();
        add(infoLayer).width(1160).height(1090).spaceTop(240);
        row();
        add(continueButton).minWidth(480).height(170).spaceTop(77);
        row();
        add(disclaimer).width(950).spaceTop(62);

        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onALSDkInit (ALSDKinitializedEvent event) {
        if (nativeConsentShown) {
            CustomScreenManager.remove(this);
        }
    }

    private void setupBackground () {
        ZombieHeadMovingBackground bg = new ZombieHeadMovingBackground();
        // Shifts the moving background up by the bottom panel's preferred height.
        bg.setOffsetY(GameUI.get().getBaseUILayout().getBottomPanel().getPrefHeight());
        addActor(bg);
        bg.toBack();
    }

    /**
     * Builds layered content: the ad panel is laid out at the bottom, and a fill-parent table is
     * drawn over it. That overlay holds the character at top right plus a second fill-parent table
     * placing the toast at bottom left. Actors added later are drawn on top, so the character and
     * toast cover the ads.
     */
    private Table constructInfoSegment () {
        ILabel toastText = Labels.make(GameFont.STROKED_24, Color.WHITE, I18NKeys.PRE_ATT_DIALOG_INFO.getKey());
        toastText.setWrap(true);
        toastText.setAlignment(Align.topLeft);

        toastWidget = new ToastWidget();
        toastWidget.getBubble().pad(40, 20, 40, 20);
        toastWidget.getBubble().add(toastText).width(450).growY();

        Table toastTable = new Table();
        toastTable.setFillParent(true);
        toastTable.add(toastWidget).width(530).padLeft(85).padBottom(115).expand().bottom().left();


        Image character = new Image(Resources.getDrawable("ui-ad-personalization-char"), Scaling.fit);

        Table charTable = new Table();
        // The negative top pad lets the character overhang the top of its cell by 36.
        charTable.add(character).size(560, 435).padTop(-36).expand().top().right();

        charTable.addActor(toastTable);

        Table backgroundTable = new Table();
        backgroundTable.setFillParent(true);
        backgroundTable.add(charTable).expand().fillX().top();

        // The same widget shows both ads, differing only in background image.
        ShittyAd adNormal = new ShittyAd("ui-ad-personalization-image-1");
        ShittyAd shittyAd = new ShittyAd("ui-ad-personalization-image-2");

        Table adTable = new Table();
        adTable.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        adTable.pad(49, 66, 25, 66);
        // Both ad cells share a fixed 494 by 656 size with 40 between them.
        adTable.defaults().space(40).size(494, 656);
        adTable.add(adNormal);
        adTable.add(shittyAd);

        Table infoLayer = new Table();
        infoLayer.add(adTable).growX().expandY().bottom();
        infoLayer.addActor(backgroundTable);
        return infoLayer;
    }

    @Override
    public void show () {
        super.show();

        // The toast stays hidden until the deferred code runs, so it never appears before its
        // pointer is placed.
        toastWidget.setVisible(false);
        // Deferred to the next frame so the toast has been laid out and getHeight is real. For
        // example, a height of 300 gives a pointer offset of -150 + 70 = -80.
        Gdx.app.postRunnable(() -> {
            toastWidget.setPointerYOffset(-toastWidget.getHeight() * 0.5f + 70f);
            toastWidget.setPointerAlignment(Align.right);
            toastWidget.setVisible(true);
            ToastSystem.animateToast(toastWidget, ToastSystem.Axis.VERTICAL, Align.right);
        });

        // Clearing actions lets a repeated show restart the fade. The button starts fully
        // transparent with no shadow; after 2 seconds it fades in over 0.5 seconds, and the shadow
        // is turned back on as the fade begins.
        continueButton.clearActions();
        continueButton.setShouldDrawShadow(false);
        continueButton.getColor().a = 0;
        continueButton.addAction(Actions.sequence(
                Actions.delay(2f),
                Actions.parallel(
                        Actions.fadeIn(.5f),
                        Actions.run(() -> continueButton.setShouldDrawShadow(true))
                )
        ));
    }

    /**
     * A background image with an x icon in its top-right corner; the negative pads push the icon
     * 29 beyond that corner.
     */
    private static class ShittyAd extends Table {
        public ShittyAd (String backgroundName) {
            Image xIcon = new Image(Resources.getDrawable("ui-ad-personalization-x"), Scaling.fit);

            this.setBackground(Resources.getDrawable(backgroundName));
            add(xIcon).expand().top().right().padTop(-29).padRight(-29);
        }
    }


}
