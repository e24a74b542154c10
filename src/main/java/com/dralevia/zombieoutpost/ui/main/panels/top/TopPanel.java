/*
 * The base top bar with two rows: a strip the height of the device's top safe inset, then a
 * content row. By default the content row holds the currency list and a menu button that opens a
 * popup. Subclasses change it through two hooks that the constructor calls in a fixed order.
 * initComponents builds the widgets, then constructContentSegment places them, and assemble adds
 * both rows. Because these hooks run inside the superclass constructor, subclass fields with
 * initializers are not yet set while they run.
 */
package com.dralevia.zombieoutpost.ui.main.panels.top;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.BurgerNotificationProvider;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.misc.BurgerPopup;
import com.dralevia.zombieoutpost.ui.widgets.funds.CurrenciesContainer;

public class TopPanel extends Table {

    public static final int OFFSET_FROM_WALLS = 30;
    public static final int CURRENCIES_TOP_OFFSET = 40;
    public static final int DEFAULT_WIDGETS_SPACE = 20;
    /**
     * The height is a Value, not a number, so it can be passed to the layout, and it always
     * returns 153 whatever the actor.
     */
    public static final Value DEFAULT_TOP_PANEL_HEIGHT = new Value() {
        @Override
        public float get(Actor actor) {
            return 153;
        }
    };

    /**
     * The inset is read once when the panel is created, and it is used both for the inset row and
     * for the preferred height.
     */
    protected final float topSafeInset = MiscUtils.getTopSafeInset();

    protected final int widgetSpace;

    protected final Value topPanelHeight;

    protected final CurrenciesContainer currenciesContainer;

    protected IconButton burgerButton;
    private final BurgerPopup burgerPopup;


    protected Table insetSegment;
    protected Table contentSegment;

    public CurrenciesContainer getCurrenciesContainer() {
        return currenciesContainer;
    }

    public TopPanel(Value topPanelHeight, int widgetSpace) {
        this.widgetSpace = widgetSpace;
        this.topPanelHeight = topPanelHeight;

        setTouchable(Touchable.enabled);
        // Returning true claims every touch-down on the panel, so presses on empty parts of the
        // bar count as handled.
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });

        // The container is created before initComponents so subclass overrides can configure it
        // there.
        currenciesContainer = new CurrenciesContainer(widgetSpace);

        burgerPopup = new BurgerPopup();

        // Components must exist before constructContentSegment adds them. Otherwise burgerButton
        // would still be null when it is placed in the table.
        initComponents();
        insetSegment = new InsetSegment();
        contentSegment = constructContentSegment();

        assemble();
    }

    public TopPanel() {
        this(DEFAULT_TOP_PANEL_HEIGHT, DEFAULT_WIDGETS_SPACE);
    }

    @Override
    public float getPrefHeight() {
        // For example, the default 153 plus a 44 inset gives a preferred height of 197.
        return topPanelHeight.get() + topSafeInset;
    }

    protected void reassemble () {
        // reset() drops all cells and children but keeps the already built segments, which
        // assemble then adds again.
        reset();
        assemble();
    }
    protected void assemble() {
        defaults().growX();
        add(insetSegment).height(topSafeInset);
        row();
        add(contentSegment).height(topPanelHeight);
    }

    protected Table constructContentSegment() {
        Table table = new Table();
        table.setBackground(API.get(Resources.class).obtainDrawable("ui-white-pixel", Color.valueOf("#453e3a")));
        table.top();

        table.padLeft(OFFSET_FROM_WALLS).padRight(OFFSET_FROM_WALLS);
        // The currencies take all spare width and sit 40 below the top. The 95-size button
        // follows, spaced from them by widgetSpace.
        table.add(currenciesContainer).growX().expandY().padTop(CURRENCIES_TOP_OFFSET).top();
        table.add(burgerButton).size(95).spaceLeft(widgetSpace).padTop(0);
        return table;
    }

    protected void initComponents() {
        initBurgerButton();
    }

    protected void initBurgerButton() {
        burgerButton = WidgetLibrary.ICON_BUTTON("ui-top-bar-burger");
        burgerButton.setOnClick(this::showToastPopup);
        // Registration links the button to the burger notification provider.
        NotificationsManager.registerButton(BurgerNotificationProvider.class, burgerButton);
    }

    private void showToastPopup () {
        ToastSystem toastSystem = ToastSystem.getInstance();
        // The same popup instance is reused on every click and anchored to the button.
        toastSystem.showToast(burgerButton, burgerPopup);
    }

}
