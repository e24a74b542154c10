/*
 * Base for full-screen pages: a table with a solid background that absorbs touches and holds a
 * content table built by subclasses, while the constructor also prepares bottom panel content and
 * a list of currencies for the top panel. show() and hide() set the shown flag and run the page's
 * callbacks, and show() also fires the page-opened event and resets the screen clear color. A
 * loading overlay can take the content's place: setLoadingState swaps it in, subject to a
 * cooldown, act() drives its progress bar and turns a five-second wait into a connection-issue
 * message with a retry button, and finishLoading puts the content back. When the page has no panel
 * of its own, the top and bottom panel getters fall back to the shared main layout.
 */
package com.dralevia.zombieoutpost.ui.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.screens.OutpostGameScreen;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.HierarchicBottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

public abstract class APage extends Table {

    protected Table content;
    /**
     * Never changed in this class; subclasses set it and callers read it through isRenderWorld.
     */
    protected boolean renderWorld = false;

    protected ABottomPanel bottomPanel;
    protected Table bottomPanelContent;
    protected TopPanel topPanel;

    private Runnable onShowStart;
    private Runnable onShowComplete;
    private Runnable onHide;

    protected ProgressBarWithBorder loadingProgressBar;
    protected TextOffsetButton retryButton;
    protected ILabel loadingLabel;
    protected Cell<ILabel> loadingLabelCell;
    protected Table loadingState;
    /**
     * Time in milliseconds of the last accepted setLoadingState call. The initial 0 makes the
     * first call always pass the cooldown check.
     */
    private long lastReloadTime = 0;
    protected Cell<Table> contentCell;
    /**
     * Measured in seconds: setLoadingState compares elapsed seconds against it, and act()
     * multiplies it by 1000 to move lastReloadTime back.
     */
    protected int reloadCoolDown = 30;
    /**
     * Seconds since startLoading, fed straight into the progress bar, whose maximum is also 5.
     */
    protected float loadingTime;
    protected boolean loading;

    protected APage pageToOpenLater;
    private boolean shown;
    private boolean fadeOnShow;

    protected Runnable onBack;

    protected float fadeDuration = 0.45f;

    private boolean topPanelEnabled = true;
    private boolean notchEnabled = true;
    private boolean bottomPanelEnabled = true;

    /**
     * Filled once by initCurrencyArray during initialize.
     */
    protected final Array<ICurrency> topPanelCurrencyArray = new Array<>();

    protected boolean topPanelGlossaryEnabled = true;

    public void setOnShowStart(Runnable onShowStart) {
        this.onShowStart = onShowStart;
    }

    public void setOnShowComplete(Runnable onShowComplete) {
        this.onShowComplete = onShowComplete;
    }

    public void setOnHide(Runnable onHide) {
        this.onHide = onHide;
    }

    public void setOnBack(Runnable onBack) {
        this.onBack = onBack;
    }

    /**
     * Passing false skips initialize, so a subclass can call it later, for example after assigning
     * fields that constructContent reads.
     */
    public APage (boolean initialize) {
        if(initialize) {
            initialize();
        }
    }

    public boolean isRenderWorld() {
        return renderWorld;
    }

    public boolean isShown() {
        return shown;
    }

    public APage getPageToOpenLater () {
        return this.pageToOpenLater;
    }

    public boolean isFadeOnShow() {
        return fadeOnShow;
    }

    public void setFadeOnShow(boolean fadeOnShow) {
        this.fadeOnShow = fadeOnShow;
    }

    public float getFadeDuration() {
        return fadeDuration;
    }

    public boolean isTopPanelEnabled() {
        return topPanelEnabled;
    }

    public boolean isBottomPanelEnabled() {
        return bottomPanelEnabled;
    }

    public Array<ICurrency> getTopPanelCurrencyArray() {
        return topPanelCurrencyArray;
    }

    public boolean isTopPanelGlossaryEnabled() {
        return topPanelGlossaryEnabled;
    }

    public APage() {
        this(true);
    }

    /**
     * The content cell must exist before constructContent fills it, because show() and the loading
     * code later swap actors in that same cell.
     */
    protected void initialize() {
        // default background
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#69605Bff")));
        setTouchable(Touchable.enabled);
        // Being touchable plus having a listener that accepts every touchDown makes the page
        // itself the hit target, so taps on its empty areas stop here.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
        });
        contentCell = add(content = new Table()).grow();
        constructContent(content);
        initBottomPanel();
        initTopPanel();
    }

    public void setTopPanelEnabled(boolean t) {
        topPanelEnabled = t;
        updateNotch();
    }

    public void setBottomPanelEnabled(boolean t) {
        bottomPanelEnabled = t;
        updateBottomInset();
    }

    /**
     * With the bottom panel enabled no padding is added; otherwise the device's bottom safe inset
     * keeps the content clear of it.
     */
    private void updateBottomInset() {
        padBottom(bottomPanelEnabled ? 0f : MiscUtils.getBottomSafeInset());
    }

    public void setNotchEnabled(boolean t) {
        notchEnabled = t;
        updateNotch();
    }
    /**
     * Only acts while the top panel is disabled. Enabling the top panel leaves the top padding as
     * it was.
     */
    private void updateNotch() {
        if(!topPanelEnabled && notchEnabled) {
            padTop(MiscUtils.getTopSafeInset());
        } else if(!topPanelEnabled) {
            padTop(0);
        }
    }

    protected abstract void constructContent(Table content);

    /**
     * Steps run in this order: flag and event, clear color reset followed by the subclass hook,
     * onShowStart run synchronously, onShowComplete deferred through postRunnable, and finally the
     * content put back into its cell.
     */
    public void show() {
        this.shown = true;
        PageOpenedEvent.fire(this.getClass());

        // Use clear color if any
        OutpostGameScreen outpostGameScreen = API.get(OutpostGameScreen.class);
        if (outpostGameScreen != null) {
            outpostGameScreen.resetClearColorToDefault();
            onApplyClearColor(outpostGameScreen);
        }

        // on show call
        if (onShowStart != null) {
            onShowStart.run();
        }

        Gdx.app.postRunnable(() -> {
            // on show complete
            if (onShowComplete != null) {
                onShowComplete.run();
            }
        });

        // Replaces a loading overlay that may still occupy the cell.
        contentCell.setActor(content);
    }

    protected void onApplyClearColor(OutpostGameScreen outpostGameScreen) {
        // noop
    }

    /**
     * onHide fires only once, because it is cleared after running; the show callbacks stay
     * registered.
     */
    public void hide() {
        this.shown = false;

        // on hide call
        if (onHide != null) {
            onHide.run();
            onHide = null;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Reaching 5 seconds while still loading is treated as a failed load.
        if(loading) {
            loadingProgressBar.setCurrentProgress(loadingTime += delta);
            if(loadingTime >= 5f) {

                loading = false;
                // Moves the last reload time back by one cooldown so a retry passes the check
                // right away. Example: accepted at 100000 ms with a cooldown of 30 becomes 70000,
                // so a retry at 106000 gives 36 s, which is more than 30.
                lastReloadTime -= (reloadCoolDown * 1000L);
                loadingLabel.clearActions();
                // Fades the label out, swaps in the connection-issue text and drops the padding
                // meant for the dots, fades it back in, and only then makes the retry button
                // clickable and visible.
                loadingLabel.addAction(Actions.sequence(CustomActions.fadeOut(0.2f, Interpolation.sine),
                        Actions.run(() -> {
                            loadingLabel.setText(I18NKeys.CONNECTION_ISSUE.getKey());
                            loadingLabelCell.padLeft(0);
                        }),
                        CustomActions.fadeIn(0.8f, Interpolation.sine),
                        Actions.run(() -> {
                            retryButton.setTouchable(Touchable.enabled);
                            retryButton.addAction(CustomActions.fadeIn(0.5f, Interpolation.sine));
                        })));
            }
        }
    }

    /**
     * Builds the overlay lazily. A call within reloadCoolDown seconds of the last accepted one is
     * ignored completely, so neither the retry action nor the cell changes. With a cooldown of 30,
     * a call 10 s after the last one does nothing.
     */
    public void setLoadingState(Runnable retryAction) {
        if(loadingState == null) {
            initLoadingState();
        }

        long currentTime = TimeUtils.millis();
        float diff = (currentTime - lastReloadTime) / 1000f;
        if(diff > reloadCoolDown) {
            lastReloadTime = currentTime;
            retryButton.setOnClick(retryAction);
            contentCell.setActor(loadingState);
            startLoading();
        }
    }

    public void resetReloadCoolDown() {
        lastReloadTime = 0;
    }
    /**
     * Resets the timer and bar, restores the loading text and padding, and hides the retry button.
     * The label cycles its format argument through "", ".", "..", "..." every 0.25 s, which makes
     * one full cycle per second.
     */
    protected void startLoading() {
        loading = true;
        loadingTime = 0.0f;
        loadingProgressBar.setCurrentProgress(0.0f, true);
        loadingLabelCell.padLeft(10f);
        loadingLabel.getColor().a = 1.0f;
        loadingLabel.setText(I18NKeys.LOADING.getKey());
        loadingLabel.format("");
        loadingLabel.clearActions();
        loadingLabel.addAction(Actions.forever(Actions.sequence(
                Actions.delay(0.25f),
                Actions.run(() -> loadingLabel.format("")),
                Actions.delay(0.25f),
                Actions.run(() -> loadingLabel.format(".")),
                Actions.delay(0.25f),
                Actions.run(() -> loadingLabel.format("..")),
                Actions.delay(0.25f),
                Actions.run(() -> loadingLabel.format("..."))

        )));
        retryButton.getColor().a = 0.0f;
        retryButton.setTouchable(Touchable.disabled);
    }

    public void finishLoading() {
        finishLoading(null);
    }

    /**
     * Stops the timeout and fills the bar, then after 0.3 s swaps the content back. If the content
     * is partly transparent, it restarts from alpha 0 and fades in over 0.1 s. onFinish runs after
     * the swap.
     */
    protected void finishLoading(Runnable onFinish) {
        loading = false;
        loadingProgressBar.setCurrentProgress(loadingProgressBar.getMaxProgress());
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                contentCell.setActor(content);
                if(content.getColor().a < 1.f) {
                    content.getColor().a = 0.0f;
                    content.addAction(CustomActions.fadeIn(0.1f, Interpolation.sine));
                }
                if (onFinish != null) {
                    onFinish.run();
                }

            }
        }, 0.3f);
    }

    /**
     * The bar's maximum of 5 matches the timeout in act(), so the bar is full when the failure
     * message appears.
     */
    protected void initLoadingState() {
        loadingLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.LOADING.getKey());
        loadingProgressBar = new ProgressBarWithBorder("ui-white-squircle-25", "ui-white-squircle-25", "ui-white-squircle-border-25",
                Color.valueOf("#6b6b6b"),
                ColorLibrary.PICTON_BLUE.getColor(),
                Color.valueOf("#404040"));
        loadingProgressBar.setSpeed(20);
        loadingProgressBar.setMaxProgress(5.0f);

        retryButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36, I18NKeys.RETRY.getKey());
        retryButton.setTextColorAsBackground();

        loadingState = new Table();
        loadingState.setBackground(Resources.getDrawable("ui-white-pixel", ColorLibrary.WHITE.getColor()));
        loadingState.padTop(300f);

        // The minimum width is taken from the loading text at creation, plus 15 so the cell does
        // not resize as the dots change.
        loadingLabelCell = loadingState.add(loadingLabel).minWidth(loadingLabel.getPrefWidth() + 15f);
        loadingState.row();
        loadingState.add(loadingProgressBar).growX().padLeft(170f).padRight(170f).spaceTop(30f);
        loadingState.row();
        loadingState.add(retryButton).minWidth(450f).height(200f).spaceTop(200f);
    }

    protected void initTopPanel() {
        initCurrencyArray();
    }

    /**
     * Returns the page's own panel, or else the shared layout's panel.
     */
    public final TopPanel getTopPanel() {
        TopPanel topPanel = this.topPanel;
        if (topPanel == null) {
            topPanel = GameUI.get().getCurrentMainUILayout().getTopPanel();
        }
        return topPanel;
    }

    protected void initBottomPanel() {
        final Table content = new Table();
        constructBottomPanelContent(content);
        this.bottomPanelContent = content;
    }

    protected void constructBottomPanelContent(Table content) {
        // noop
    }

    protected void initCurrencyArray() {
        topPanelCurrencyArray.add(Currency.SC);
        topPanelCurrencyArray.add(Currency.HC);
        topPanelCurrencyArray.add(Currency.RW);
    }

    /**
     * Without a panel of its own, the page reconfigures the shared hierarchic panel on every call
     * with its own content and back action. The back action defaults to PageManager::close when no
     * onBack is set.
     */
    public ABottomPanel getBottomPanel() {
        ABottomPanel bottomPanel = this.bottomPanel;
        if (bottomPanel == null) {
            bottomPanel = GameUI.get().getCurrentMainUILayout().getHierarchicBottomPanel();
            ((HierarchicBottomPanel) bottomPanel).setContent(bottomPanelContent);

            Runnable backCallback = this.onBack == null ? PageManager::close : this.onBack;
            ((HierarchicBottomPanel) bottomPanel).setOnBack(backCallback);
        }
        return bottomPanel;
    }

    /**
     * Chains onto the current callback, captured at call time, so earlier callbacks run first. A
     * later setOnShowStart replaces the whole chain.
     */
    public void addOnShowStart(Runnable runnable) {
        Runnable existingOnShowStart = this.onShowStart;
        setOnShowStart(() -> {
            if (existingOnShowStart != null) {
                existingOnShowStart.run();
            }
            runnable.run();
        });
    }

    public void addOnShowComplete(Runnable runnable) {
        Runnable existingOnShowComplete = this.onShowComplete;
        setOnShowComplete(() -> {
            if (existingOnShowComplete != null) {
                existingOnShowComplete.run();
            }
            runnable.run();
        });
    }
}
