/*
 * Builds the top bar of the main screen: a background table whose first row holds a swappable
 * inner view beside a burger-or-close control, followed by two optional rows for the awesome
 * progress widget and the level progress bar. The constructor creates every widget once and
 * registers the panel for events. After that, mainShown, pageShown, setAwesomeLayout and
 * setBasicLayout only swap actors in existing cells and change padding. Currency widgets live in
 * one map keyed by currency, and showCurrencies refills the currency row from it in a given order.
 * The isAwesome flag decides which progress row and which currency list are used, and event
 * handlers refresh the progress bar, glossary visibility and the UC icon.
 */
package com.dralevia.zombieoutpost.ui.main;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.aq.LevelProgressEvent;
import com.dralevia.engine.events.list.LTEActivatedEvent;
import com.dralevia.engine.events.list.SupportMessageEvent;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.LevelStartedEvent;
import com.dralevia.zombieoutpost.events.SlotUnlocked;
import com.dralevia.zombieoutpost.events.SlotUpgraded;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.MainGameQuestSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.BurgerNotificationProvider;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceType;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassCurrency;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.MainCurrencyWidget;
import com.dralevia.zombieoutpost.ui.MissionCurrencyWidget;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.EasyIconButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.SettingsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.misc.BurgerPopup;
import com.dralevia.zombieoutpost.ui.widgets.CurrencyGlossaryWidget;
import com.dralevia.zombieoutpost.ui.widgets.CurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMProgressWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.TopBarProgressBar;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassCurrencyWidget;

public class TopPanel extends HorizontalPanel implements EventListener {
    /**
     * Side length of the cell that holds the burger button, applied each time assembleView
     * recreates that cell.
     */
    private final int burgerButtonSize = 95;
    /**
     * Fills the content table and is attached only while the close button is shown; showSettings
     * detaches it again.
     */
    private final Table closeButtonOverlay;
    private final IconButton burgerButton;
    private final BurgerPopup burgerPopup;
    private EasyIconButton closeButton;
    // default view
    private Table currencySegment;
    private CurrencyGlossaryWidget glossaryWidget;
    private Cell<CurrencyGlossaryWidget> glossaryCell;
    /**
     * Tracks glossary visibility so the mission currency handler makes the widget visible only on
     * the first change.
     */
    private boolean showingGlossaryWidget = false;
    /**
     * Recreated by every assembleView call, so it holds no actor until showSettings puts the
     * burger button back.
     */
    private Cell<? extends Table> burgerCell;
    private final Table inner;

    /**
     * Bottom padding used while no progress row is shown; with a progress row it drops to
     * contentPadBottomWithProgress.
     */
    private final int contentDefaultBottomPad = 53;
    private final int contentPadBottomWithProgress = 26;

    /**
     * Filled once by constructCurrencySegment; any currency passed to showCurrencies must have an
     * entry here or the width lookup fails.
     */
    private final ObjectMap<ICurrency, CurrencyWidget> currencyWidgets = new ObjectMap<>();
    /**
     * Left-to-right order of the currency row in basic mode; the awesome list below adds UC after
     * these three.
     */
    private final Array<ICurrency> mainCurrencyArray = new Array<>();
    private final Array<ICurrency> awesomeCurrencyArray = new Array<>();
    private final Table defaultInnerView;
    private Cell<ASMProgressWidget> awesomeProgressWidgetCell;
    private Table currenciesContainer;
    private Cell<TopBarProgressBar> progressBarCell;
    private final TopBarProgressBar progressBar = new TopBarProgressBar();
    private final ASMProgressWidget awesomeProgressWidget = new ASMProgressWidget();
    /**
     * Set only by setAwesomeLayout and setBasicLayout; read by showProgressBar, hideProgressBar
     * and mainShown.
     */
    private boolean isAwesome;

    public TopPanel () {
        mainCurrencyArray.add(Currency.SC, Currency.HC, Currency.RW);
        awesomeCurrencyArray.add(Currency.SC, Currency.HC, Currency.RW, Currency.UC);

        content.setBackground(API.get(Resources.class)
                .obtainDrawable("ui/ui-white-pixel", Color.valueOf("#453e3a")));
        // Returning true from touchDown marks touches on the panel background as handled, so they
        // do not fall through as unhandled input.
        content.setTouchable(Touchable.enabled);
        content.addListener(new ClickListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        burgerPopup = new BurgerPopup();

        closeButton = new EasyIconButton(EasyOffsetButton.Style.CLOSE_BUTTON, "ui/ui-close-icon");
        closeButton.setOnClick(() -> GameUI.get().getMainLayout().closePage());

        // Evaluated at each layout, so the close button follows the current bottom padding: 53
        // gives 28, and 26 gives 1.
        Value padBottomValue = new Value() {
            @Override
            public float get (Actor context) {
                return content.getPadBottom()-25;
            }
        };
        closeButtonOverlay = new Table();
        closeButtonOverlay.setFillParent(true);
        closeButtonOverlay.add(closeButton).size(130, 140).expand().right().bottom().padRight(30).padBottom(padBottomValue);

        // burger logic
        burgerButton = WidgetLibrary.ICON_BUTTON("ui/icons/ui-top-bar-burger");
        burgerButton.setOnClick(() -> showToastPopup());
        GameUI.getDialog(SettingsDialog.class);
        NotificationsManager.registerButton(BurgerNotificationProvider.class, burgerButton);

        burgerButton.setNotificationOnLeft(false);

        // default view
        glossaryWidget = new CurrencyGlossaryWidget();
        // Sets visibility from saved mission data without animation before the widget is placed in
        // a cell.
        showGlossaryWidget(false);
        // Returns the still-empty currency container; showCurrencies fills it later.
        currencySegment = constructCurrencySegment();

        inner = new Table();
        inner.left();

        IPlatformGeneral general = API.get(PlatformUtils.class).Misc();
        boolean hasNotch = general.hasNotch();

        float notchPad = 0;
        // Converts the notch size into world units by unprojecting screen x 1 and x 0; their
        // difference is the world width of one screen unit. For example, a notch of 80 with a
        // ratio of 0.5 gives (int) 40 + 4 = 44, so the top padding becomes 58 + 44 = 102.
        if(hasNotch) {
            int notchSize = general.getNotchSize();

            Vector2 vector = new Vector2();
            vector.set(1, 0);
            Viewport viewPort = GameUI.get().getViewPort();
            float right = viewPort.unproject(vector).x;
            vector.set(0, 0);
            float left = viewPort.unproject(vector).x;

            notchPad = (int) (notchSize * (right - left)) + 4;
        }

        float defaultPadding = 58 + notchPad;

        // Padding order is top, left, bottom, right; growX defaults make every row, including the
        // progress rows, span the full width.
        content.pad(defaultPadding, 31, contentDefaultBottomPad, 31).defaults().growX();

        content.add(inner);
        content.row();

        // Starts empty; the Value adds a 20 gap only while an actor is set, so an empty row adds
        // no vertical space.
        awesomeProgressWidgetCell = content.add().spaceTop(new Value() {
            @Override
            public float get (Actor context) {
                return awesomeProgressWidgetCell.getActor() == null ? 0 : 20;
            }
        });
        content.row();
        // Same rule as the awesome row, with a 40 gap when the bar is present.
        progressBarCell = content.add(progressBar).spaceTop(new Value() {
            @Override
            public float get (Actor context) {
                return progressBarCell.getActor() == null ? 0 : 40;
            }
        });

        // Order matters: initDefaultView needs currencySegment and glossaryWidget, showSettings
        // needs the burger cell that assembleView creates, and showCurrencies needs the container
        // built by constructCurrencySegment.
        defaultInnerView = initDefaultView();

        assembleView(defaultInnerView);

        showSettings();

        showCurrencies(mainCurrencyArray);

        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Clears the row and adds a fresh burger cell, so the burger button disappears until
     * showSettings or showCloseButton picks the control for the right side.
     */
    private void assembleView (Table inner) {
        this.inner.clearChildren();
        this.inner.add(inner).growX();
        this.burgerCell = this.inner.add().size(burgerButtonSize).expandX().right();
    }

    private void hideCloseButton () {
        closeButtonOverlay.remove();
    }

    private void hideSettings () {
        burgerCell.setActor(null);
    }

    /**
     * Default inner view: the currency row, then the glossary widget 48 units to its right in a
     * cell that setAwesomeLayout can empty.
     */
    private Table initDefaultView () {
        Table inner = new Table();
        inner.left();
        inner.add(currencySegment);
        glossaryCell = inner.add(glossaryWidget).padLeft(48);
        return inner;
    }

    /**
     * showCloseButton and showSettings are mutually exclusive, because each one removes the
     * other's control.
     */
    private void showCloseButton () {
        content.addActor(closeButtonOverlay);
        hideSettings();
    }

    private void showSettings () {
        burgerCell.setActor(burgerButton);
        hideCloseButton();
    }

    /**
     * The toast is anchored to the burger button and shows the single popup created in the
     * constructor.
     */
    private void showToastPopup () {
        ToastSystem.getInstance().showToast(burgerButton, burgerPopup);
    }

    /**
     * Creates all seven currency widgets, registers them in currencyWidgets and wires their plus
     * and click actions, but returns an empty container. Calling it again replaces the map entries
     * and currenciesContainer.
     */
    public Table constructCurrencySegment () {
        MainCurrencyWidget coinWidget = new MainCurrencyWidget(Currency.SC);

        MainCurrencyWidget gemWidget = new MainCurrencyWidget(Currency.HC);

        MainCurrencyWidget adTicketWidget = new MainCurrencyWidget(Currency.RW);

        MainCurrencyWidget rareCurrencyWidget = new MainCurrencyWidget(Currency.UC);

        MissionCurrencyWidget blackVoucherWidget = new MissionCurrencyWidget(CustomCurrency.BLACK_VOUCHER, GameFont.BOLD_28);
        blackVoucherWidget.getIcon().setSize(100,100);
        blackVoucherWidget.initPlus();
        blackVoucherWidget.setIconOffset(-10, 15);

        MissionCurrencyWidget powVoucherWidget = new MissionCurrencyWidget(CustomCurrency.FIGHT_VOUCHER, GameFont.BOLD_28);
        powVoucherWidget.initPlus();
        powVoucherWidget.getIcon().setSize(100,100);
        powVoucherWidget.setIconOffset(-10, 15);

        ZombiePassCurrencyWidget zombiePassCapWidget = new ZombiePassCurrencyWidget(ZombiePassCurrency.CAP);

        // These widths matter because showCurrencies reads getWidth to size each cell; UC is
        // narrower at 240.
        coinWidget.setWidth(290);
        gemWidget.setWidth(290);
        adTicketWidget.setWidth(290);
        rareCurrencyWidget.setWidth(240);
        blackVoucherWidget.setWidth(290);
        zombiePassCapWidget.setWidth(290);
        powVoucherWidget.setWidth(290);
        currencyWidgets.put(Currency.SC, coinWidget);
        currencyWidgets.put(Currency.HC, gemWidget);
        currencyWidgets.put(Currency.RW, adTicketWidget);
        currencyWidgets.put(Currency.UC, rareCurrencyWidget);
        currencyWidgets.put(CustomCurrency.FIGHT_VOUCHER, powVoucherWidget);
        currencyWidgets.put(ZombiePassCurrency.CAP, zombiePassCapWidget);
        currencyWidgets.put(CustomCurrency.BLACK_VOUCHER, blackVoucherWidget);

        // The LTE check runs at click time, so the same plus button opens the shop during an LTE
        // and otherwise the source dialog.
        gemWidget.initPlus(() -> {
            if (API.get(SaveData.class).inLTE()) {
                ShopManager.navigateToShopEasy("shopHCWidget2");
            } else {
                GameUI.showSourceTargetDialog(SourceType.HC);
            }
        });

        adTicketWidget.initPlus(() -> {
            if (API.get(SaveData.class).inLTE()) {
                ShopManager.navigateToShopEasy("adTicket90");
            } else {
                GameUI.showSourceTargetDialog(SourceType.AD_TICKETS);
            }
        });

        // UC has no plus button; a click anywhere on the widget opens the shop.
        rareCurrencyWidget.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ShopManager.navigateToShopEasy("shopUCWidget1");
            }
        });

        currenciesContainer = new Table();
        // Places 45 units between adjacent currency widgets.
        currenciesContainer.left().defaults().space(45);
        return currenciesContainer;
    }

    public ASMProgressWidget getAwesomeProgressWidget () {
        return awesomeProgressWidget;
    }

    public IconButton getBurgerButton () {
        return burgerButton;
    }

    public EasyIconButton getCloseButton () {
        return closeButton;
    }

    /**
     * The cast holds because constructCurrencySegment stores a MainCurrencyWidget under SC; HC
     * below follows the same rule.
     */
    public MainCurrencyWidget getCoinWidget () {
        return (MainCurrencyWidget) getCurrencyWidget(Currency.SC);
    }

    public Table getCurrencySegment () {
        return currencySegment;
    }

    public CurrencyWidget getCurrencyWidget (ICurrency currency) {
        return currencyWidgets.get(currency);
    }

    /**
     * Returns the live map, so callers see and affect the same entries the panel uses.
     */
    public ObjectMap<ICurrency, CurrencyWidget> getCurrencyWidgets () {
        return currencyWidgets;
    }

    public MainCurrencyWidget getGemWidget () {
        return (MainCurrencyWidget) getCurrencyWidget(Currency.HC);
    }

    public CurrencyGlossaryWidget getGlossaryWidget () {
        return glossaryWidget;
    }

    public TopBarProgressBar getProgressBar () {
        return progressBar;
    }

    /**
     * The awesome cell is cleared only in awesome mode, because in basic mode showProgressBar
     * leaves it empty.
     */
    public void hideProgressBar () {
        progressBarCell.setActor(null);
        if (isAwesome) {
            awesomeProgressWidgetCell.setActor(null);
        }
        content.padBottom(contentDefaultBottomPad);
    }

    @Override
    public void mainShown () {
        assembleView(defaultInnerView);
        showSettings();
        showProgressBar();
        show();

        if (isAwesome) {
            showCurrencies(awesomeCurrencyArray);
        } else {
            showCurrencies(mainCurrencyArray);
        }

    }

    @EventHandler(priority = EventPriority.LOW)
    public void onLTEActivatedEvent (LTEActivatedEvent event) {
        MainCurrencyWidget currencyWidget = (MainCurrencyWidget) currencyWidgets.get(Currency.UC);
        currencyWidget.setIconDrawable(Currency.UC.getDrawable());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onLevelStartedEvent (LevelStartedEvent event) {
        PlayerData playerData = API.get(SaveData.class).get();
        if (playerData.globalLevel < 1) {
            updateProgressBar();
        } else {
            progressBar.setLevelChanged(true);
            progressBar.setQuestController(API.get(MainGameQuestSystem.class));
        }
    }

    @EventHandler
    public void onMissionCurrencyChanged (MissionCurrencyChangedEvent event) {
        if (!showingGlossaryWidget) {
            glossaryWidget.setVisible(true);
            showingGlossaryWidget = true;
        }
    }

    @EventHandler
    public void onSlotUnlocked (SlotUnlocked event) {
        // Slot changes refresh the bar only while it shows slot progress, so other bar states are
        // left untouched.
        if (progressBar.getState() == TopBarProgressBar.State.SLOT_PROGRESS) {
            updateProgressBar();
        }
    }

    @EventHandler
    public void onSlotUpgraded (SlotUpgraded event) {
        if (progressBar.getState() == TopBarProgressBar.State.SLOT_PROGRESS) {
            updateProgressBar();
        }
    }

    @EventHandler
    public void onSupportMessageEvent (SupportMessageEvent event) {
        // Only logs the count; the panel itself does not change.
        int count = event.getCount();
        System.out.println("SUPPORT: new messages = " + count);
    }

    /**
     * A page without a top panel hides the panel. A custom view table replaces the default view,
     * and the page's currency list is applied only to the default view.
     */
    public void pageShown (AFullScreenPage page) {
        if (page.hasTopPanel) {

            if (page.getCustomTopPanelViewTable() != null) {
                assembleView(page.getCustomTopPanelViewTable());
            } else {
                assembleView(defaultInnerView);

                Array<ICurrency> currencies = page.getTopPanelCurrencyArray();
                showCurrencies(currencies);
            }

            show();

        } else {
            hide();
        }

        // Pages registered with the bottom panel keep the burger button, and all other pages get
        // the close button. The false flag makes contains compare with equals.
        boolean bottomPanelPageOpen = GameUI.get().getMainLayout().getBottomPanel()
                .getBottomPanelPages()
                .contains(page.getClass(), false);

        if (bottomPanelPageOpen) {
            showSettings();
        } else {
            showCloseButton();
        }

        // Full-screen pages never show a progress row; mainShown brings it back.
        hideProgressBar();

        content.pack();
    }

    /**
     * Switches to the awesome background, refreshes the UC icon, shows the four-currency list,
     * removes the glossary from its cell and moves the progress row to the awesome widget.
     */
    public void setAwesomeLayout () {
        isAwesome = true;
        content.setBackground(API.get(Resources.class)
                .obtainDrawable("ui/ui-white-pixel", Color.valueOf("#494150")));
        MainCurrencyWidget currencyWidget = (MainCurrencyWidget) currencyWidgets.get(Currency.UC);
        currencyWidget.setIconDrawable(Currency.UC.getDrawable());
        showCurrencies(awesomeCurrencyArray);
        glossaryCell.setActor(null);
        showProgressBar();
        show();
    }

    /**
     * Reverses setAwesomeLayout and puts the glossary widget back into its cell.
     */
    public void setBasicLayout () {
        isAwesome = false;
        content.setBackground(API.get(Resources.class)
                .obtainDrawable("ui/ui-white-pixel", Color.valueOf("#453e3a")));
        showCurrencies(mainCurrencyArray);
        glossaryCell.setActor(glossaryWidget);
        showProgressBar();
        show();
    }

    /**
     * Rebuilds the row in array order, fixing each cell to the widget's stored width; an empty
     * array leaves the row empty. The widgets are reused, not recreated.
     */
    public void showCurrencies (Array<ICurrency> currencies) {
        currenciesContainer.clearChildren();

        for (ICurrency currency : currencies) {
            CurrencyWidget currencyWidget = currencyWidgets.get(currency);
            float width = currencyWidget.getWidth();
            currenciesContainer.add(currencyWidget).width(width);
        }
    }

    public void showGlossaryWidget (boolean animate) {
        // Visibility depends only on whether the saved mission bank has an unlocked currency;
        // animate adds a bounce when the widget is shown.
        boolean hasUnlockedCurrency = API.get(SaveData.class).get()
                .getMissionsData()
                .getBank()
                .hasUnlockedCurrency();
        if (hasUnlockedCurrency) {
            showingGlossaryWidget = true;
            glossaryWidget.setVisible(true);
            if (animate) {
                MiscUtils.boinkActor(glossaryWidget);
            }
        } else {
            showingGlossaryWidget = false;
            glossaryWidget.setVisible(false);
        }
    }

    /**
     * Exactly one progress row holds an actor, chosen by isAwesome, and the smaller bottom padding
     * makes room for it.
     */
    public void showProgressBar () {
        if (isAwesome) {
            awesomeProgressWidgetCell.setActor(awesomeProgressWidget);
            progressBarCell.setActor(null);
        } else {
            awesomeProgressWidgetCell.setActor(null);
            progressBarCell.setActor(progressBar);
        }
        content.padBottom(contentPadBottomWithProgress);
    }

    public void updateProgressBar () {
        SaveData saveData = API.get(SaveData.class);
        int levelProgressMax = saveData.getLevelProgressMax();
        // Float division gives a fraction, for example 3 of 12 gives 0.25. The bar then shows 25
        // of 100, and the event receives 0.25. A zero maximum does not throw; it yields an
        // infinite or NaN ratio.
        float levelProgress = ((float) saveData.getLevelProgressCurr() / (float) levelProgressMax);

        progressBar.setSpeed(50);
        progressBar.setMaxProgress(100);
        progressBar.setCurrentProgress(levelProgress * 100);

        LevelProgressEvent.fire(levelProgress);
    }
}
