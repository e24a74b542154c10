/*
 * Builds and owns the game's root scene2d layer stack and switches which main layout and world
 * overlay are visible. The constructor sets up rendering helpers, two root touch listeners and two
 * UI shaders, and init() must then run once to build the layers before any layout switch, since
 * the layout cell is created there. The three world overlays (trade, home, farm) each pair a low
 * layer with an upper layer under one parent, and the set*UI methods keep at most one parent
 * visible while swapping the layout in the main cell. A full-screen black image drawn on top
 * drives every fade, and fadeInFadeOut blocks stage input while it runs. Event handlers answer
 * failure and request events with info dialogs, and static helpers reach the single instance
 * through the API registry.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.CustomSkeletonRenderer;
import com.dralevia.engine.CodeNavigator;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.FrameByFrameTool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.InboxClaimFailedEvent;
import com.dralevia.engine.events.RequestEmailEvent;
import com.dralevia.engine.events.YoomoneyDelayEvent;
import com.dralevia.engine.events.list.GameUIReadyEvent;
import com.dralevia.engine.events.list.billing.ProductProvisionCritFailureEvent;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.event.GameAuthErrorEvent;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.ParticleActor;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.platform.auth.SignInError;
import com.dralevia.engine.render.ShaderFlags;
import com.dralevia.engine.render.ShaderSourceProvider;
import com.dralevia.engine.render.SpriteShaderCompiler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.ui.UI;
import com.dralevia.engine.ui.tutorial.ArrowActor;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.events.GameUIClickedEvent;
import com.dralevia.zombieoutpost.farm.ui.FarmUILayout;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.UnlockSuggestionsManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.types.SourceTypeSourceIdProvider;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.SetEmailDialog;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.main.layouts.ASMUILayout;
import com.dralevia.zombieoutpost.ui.main.layouts.AUILayout;
import com.dralevia.zombieoutpost.ui.main.layouts.BaseUILayout;
import com.dralevia.zombieoutpost.ui.main.layouts.TradeUILayout;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ABottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.HierarchicBottomPanel;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.funds.CurrenciesContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameUI extends UI implements Disposable {

    private static final Logger log = LoggerFactory.getLogger(GameUI.class);
    /**
     * Initialised in init() and updated from act() only once init has run.
     */
    private final StationSuggestionArrowSystem stationSuggestionArrowSystem = new StationSuggestionArrowSystem();
    private TradeUILayout tradeUILayout;
    private ASMUILayout asmUILayout;

    /**
     * Each overlay group is a parent holding a low layer and an upper layer, and hiding the parent
     * hides both.
     */
    private Table tradeOverlay;
    private Table tradeOverlayParent;
    private Table tradeLowOverlay;

    private Table homeOverlay;
    private Table homeOverlayParent;
    private Table homeLowOverlay;

    private Table farmOverlay;
    private Table farmOverlayParent;
    private Table farmLowOverlay;

    /**
     * Sits above the main layout container but below the effect, dialog and tutorial layers.
     */
    private Table postOverlayLayer;

    private TopPanel defaultTopPanel;
    private HierarchicBottomPanel defaultBottomPanel;
    private BaseUILayout baseUILayout;
    private FarmUILayout farmUILayout;


    /**
     * Null until the first setCurrentMainUILayout call, and compared by reference in the is*Layout
     * checks.
     */
    private AUILayout currentMainUILayout;
    /**
     * The single growing cell of the main UI container; replacing its actor is how the visible
     * layout changes, and it stays null until init() runs.
     */
    private Cell<? extends AUILayout> mainUILayoutCell;

    /**
     * Topmost effects layer, above dialogs; bgUiEffectsContainer below is drawn under the dialog
     * container.
     */
    private Table uiEffectsContainer;
    private Table bgUiEffectsContainer;
    private ArrowActor arrowActor;
    private Table tutorialTopContainer;
    /**
     * Both shaders are created once in the constructor and handed out through getters.
     */
    private final ShaderProgram bwShader;
    private final ShaderProgram uiShader;
    private Table dialogOverScreenContainer;

    public TopPanel getDefaultTopPanel() {
        return defaultTopPanel;
    }

    public HierarchicBottomPanel  getDefaultBottomPanel() {
        return defaultBottomPanel;
    }


    public ShaderProgram getUiShader() {
        return uiShader;
    }

    public ShaderProgram getBwShader() {
        return bwShader;
    }

    public TradeUILayout getTradeUILayout() {
        return tradeUILayout;
    }

    public ASMUILayout getAsmUILayout() {
        return asmUILayout;
    }

    public BaseUILayout getBaseUILayout() {
        return baseUILayout;
    }

    public FarmUILayout getFarmUILayout() {
        return farmUILayout;
    }

    public Table getTradeOverlayParent() {
        return tradeOverlayParent;
    }

    public Table getTradeLowOverlay() {
        return tradeLowOverlay;
    }

    public Table getTradeOverlay() {
        return tradeOverlay;
    }

    public Table getHomeOverlayParent() {
        return homeOverlayParent;
    }

    public Table getHomeLowOverlay() {
        return homeLowOverlay;
    }

    public Table getHomeOverlay() {
        return homeOverlay;
    }

    public Table getFarmOverlayParent() {
        return farmOverlayParent;
    }

    public Table getFarmLowOverlay() {
        return farmLowOverlay;
    }

    public Table getFarmOverlay() {
        return farmOverlay;
    }

    public Table getTutorialTopContainer() {
        return tutorialTopContainer;
    }

    public Table getUiEffectsContainer() {
        return uiEffectsContainer;
    }

    public CustomSkeletonRenderer getSkeletonRenderer() {
        return skeletonRenderer;
    }

    public Table getPostOverlayLayer() {
        return postOverlayLayer;
    }

    public Table getDialogOverScreenContainer() {
        return dialogOverScreenContainer;
    }

    /**
     * Set to null by dispose(), after which getSkeletonRenderer returns null.
     */
    private CustomSkeletonRenderer skeletonRenderer;
    /**
     * Created lazily by getUIHighlightSystem on its first call.
     */
    private HighlightSystem highlightSystem;

    /**
     * Last actor added to the root, so it covers everything; its alpha is 0 at rest and it is not
     * touchable, so it never takes input.
     */
    protected Image blackLayer;
    /**
     * True only while a fadeInFadeOut has disabled input and has not yet reached its mid-point run
     * step.
     */
    private boolean fadeInputBlocked;
    private Label newLocLabel;

    /**
     * Clearing the actions also drops fadeInFadeOut's pending step that re-enables input, so input
     * is re-enabled here whenever that fade had blocked it.
     */
    private void clearFadeActions() {
        blackLayer.clearActions();
        if (fadeInputBlocked) {
            fadeInputBlocked = false;
            setStageInputEnabled(true);
        }
    }

    public GameUI(Viewport viewport, Batch batch) {
        super(viewport, batch);

        skeletonRenderer = new CustomSkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(true);

        // The batch is cast to PolygonBatch, so a GameUI must be built with a PolygonBatch or this
        // cast throws.
        ParticleActor.configure(viewport.getCamera(), (PolygonBatch) batch);

        // A capture listener on the root sees each touch before any child actor does.
        getRootUI().addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false before resources load leaves the touch to go on to the children
                // unchanged.
                if (!resourcesLoaded) {
                    return false;
                }
                // The lookup can yield null, so an interaction is recorded only when the manager
                // is registered.
                UnlockSuggestionsManager unlockSuggestionsManager = API.get(UnlockSuggestionsManager.class);
                if (unlockSuggestionsManager != null) {
                    unlockSuggestionsManager.markInteraction();
                }
                // A touch consumed by a toast cancels touch focus, stops the event and returns true,
                // so neither the children nor the root click listener below receive it.
                if(ToastSystem.getInstance().updateOnClick(x,y)) {
                    Stage stage = getRootUI().getStage();
                    if(stage != null) {
                        stage.cancelTouchFocus();
                        event.stop();
                        return true;
                    }
                }
                // Otherwise it falls through to InputListener's default, which returns false and
                // does not claim the touch.
                return super.touchDown(event, x, y, pointer, button);
            }
        });


        // This bubbling listener runs after the children, so it can tell whether any of them
        // handled the touch.
        getRootUI().addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!resourcesLoaded) {
                    return false;
                }

                UnlockSuggestionsManager unlockSuggestionsManager = API.get(UnlockSuggestionsManager.class);
                if (unlockSuggestionsManager != null) {
                    unlockSuggestionsManager.markInteraction();
                }

                // A touch no child handled counts as a tap on empty space: it hides all trade
                // popups, fires the clicked event and returns false, so ClickListener does not
                // track it; handled touches go to ClickListener's normal tracking.
                if (!event.isHandled()) {
                    TradePopupManager.hideAll();
                    GameUIClickedEvent.quickFire();
                    return false;
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        // Both shaders share the default sprite vertex source and differ only in the fragment
        // source; the first argument is the cache name passed to getOrCreateShader.
        bwShader = SpriteShaderCompiler.getOrCreateShader(
                "core/uiBwShader",
                ShaderSourceProvider.resolveVertex("core/defaultSprite").readString(),
                ShaderSourceProvider.resolveFragment("core/uibw").readString(),
                new ShaderFlags());

        uiShader = SpriteShaderCompiler.getOrCreateShader(
                "core/uiShader",
                ShaderSourceProvider.resolveVertex("core/defaultSprite").readString(),
                ShaderSourceProvider.resolveFragment("core/ui").readString(),
                new ShaderFlags());

        // In debug mode a CodeNavigator is attached to the stage, with the listed widget types
        // excluded.
        if (EngineGlobal.isDebugMode()) {
            final CodeNavigator codeNavigator = new CodeNavigator(stage);

            codeNavigator.exclude(ILabel.class, SpineActor.class, WidgetsContainer.class, BorderedTable.class,
                    ScrollPane.class, CustomScrollPane.class, PressableTable.class);
        }
    }

    public StationSuggestionArrowSystem getStationSuggestionArrowSystem() {
        return stationSuggestionArrowSystem;
    }

    private boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs once, since the flag makes later calls no-ops. It builds every container, gives the
     * page, dialog and custom screen managers their containers, and attaches everything to the
     * root. The ready event fires last, so its handlers find the full tree in place.
     */
    public void init() {
        if(initialized)return;
        initialized = true;
        // The overlay parents must exist here because they are added to the root further down.
        createGameOverlayStructure();
        createHomeOverlayStructure();
        createFarmOverlayStructure();
        createPostOverlayLayer();

        defaultTopPanel = new TopPanel();
        defaultBottomPanel =  new HierarchicBottomPanel();

        tradeUILayout = new TradeUILayout();
        asmUILayout = new ASMUILayout();
        baseUILayout = new BaseUILayout();
        farmUILayout = new FarmUILayout();

        Table mainUiContainer = new Table();
        mainUiContainer.setFillParent(true);


        // An empty cell that grows to fill the container; setCurrentMainUILayout later puts the
        // active layout into it.
        mainUILayoutCell = mainUiContainer.add().grow();

        PageManager pageManager = API.get(PageManager.class);
        pageManager.init();


        Table dialogContainer = new Table();
        dialogContainer.setFillParent(true);
        dialogOverScreenContainer = new Table();
        dialogOverScreenContainer.setFillParent(true);
        DialogManager dialogManager = API.get(DialogManager.class);
        // The dialog manager gets two containers: the regular one sits below the custom screen
        // container and the over-screen one above it.
        dialogManager.init(dialogContainer, dialogOverScreenContainer);


        Table customScreenContainer = new Table();
        customScreenContainer.setFillParent(true);
        // Starts hidden, with touch enabled so that it can catch input once it is shown.
        customScreenContainer.setVisible(false);
        customScreenContainer.setTouchable(Touchable.enabled);
        CustomScreenManager customScreenManager = API.get(CustomScreenManager.class);
        customScreenManager.init(customScreenContainer);

        uiEffectsContainer = new Table();
        uiEffectsContainer.setFillParent(true);


        bgUiEffectsContainer = new Table();
        bgUiEffectsContainer.setFillParent(true);

        tutorialTopContainer = new Table();
        tutorialTopContainer.setFillParent(true);

        arrowActor = new ArrowActor(Resources.getDrawable("ui-arrow"));
        arrowActor.setSize(300f, 300f);

        // A white pixel drawable tinted black, stretched over the screen and fully transparent
        // until a fade raises its alpha.
        blackLayer = new Image(Resources.getDrawable("ui-white-pixel", Color.BLACK));
        blackLayer.setFillParent(true);
        blackLayer.getColor().a = 0f;
        blackLayer.setTouchable(Touchable.disabled);

        newLocLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, Color.WHITE, I18NKeys.NEW_LOCATION.getKey());

        stationSuggestionArrowSystem.init();

        // Draw order follows the order of addActor calls: each later child is drawn above the
        // earlier ones and gets first pick of hits. The world overlays sit at the bottom, then the
        // main layout, post overlay, background effects, dialogs, custom screens, over-screen
        // dialogs, effects and tutorial, with the black fade layer on top.
        Table rootUI = getRootUI();
        rootUI.addActor(tradeOverlayParent);
        rootUI.addActor(homeOverlayParent);
        rootUI.addActor(farmOverlayParent);


        rootUI.addActor(mainUiContainer);
        rootUI.addActor(postOverlayLayer);
        rootUI.addActor(bgUiEffectsContainer);
        rootUI.addActor(dialogContainer);
        rootUI.addActor(customScreenContainer);
        rootUI.addActor(dialogOverScreenContainer);
        rootUI.addActor(uiEffectsContainer);
        rootUI.addActor(tutorialTopContainer);
        rootUI.addActor(blackLayer);

        EventModule quickEvents = API.get(EventModule.class);
        quickEvents.quickFire(GameUIReadyEvent.class);
    }

    @Override
    public void act() {
        // In debug mode a frame with no frame-by-frame step skips act entirely, which freezes
        // actions and the arrow system.
        if (EngineGlobal.isDebugMode() && !FrameByFrameTool.shouldStep()) return;
        super.act();
        // Before init() the arrow system has not been initialised, so only the base act runs.
        if (!initialized) return;
        stationSuggestionArrowSystem.update();

        if (EngineGlobal.isDebugMode()) {
            Gdx.input.isKeyJustPressed(Input.Keys.T);
        }
    }


    /**
     * These static adders use the registered instance's containers, so they need init() to have
     * run first.
     */
    public static void addActorEntityToUI(Actor actorEntity) {
        GameUI gameUI = GameUI.get();
        gameUI.uiEffectsContainer.addActor(actorEntity);
    }

    public static void addToBgEffectLayer(Actor line) {
        GameUI gameUI = GameUI.get();
        gameUI.bgUiEffectsContainer.addActor(line);
    }

    /**
     * Game-world actors go into the trade low layer, beneath the trade upper layer, and vanish
     * whenever the trade overlay is disabled.
     */
    public static void addActorEntityToGame(Actor actorEntity) {
        GameUI gameUI = GameUI.get();
        gameUI.tradeLowOverlay.addActor(actorEntity);
    }

    public void closeEverything() {
        DialogManager.closeAll();
        CustomScreenManager.closeAll();
        PageManager.closeAll();
    }

    public boolean isTradeLayout() {
        return currentMainUILayout == tradeUILayout;
    }

    public boolean isBaseLayout() {
        return currentMainUILayout == baseUILayout;
    }

    public boolean isFarmLayout() {
        return currentMainUILayout == farmUILayout;
    }

    /**
     * Only the trade and ASM layouts can report true, and only when the layout, its main layout
     * and its main view are all shown; any other layout, or none, gives false.
     */
    public boolean isStationUpgradeFeedbackVisible() {
        if (currentMainUILayout == tradeUILayout) {
            return tradeUILayout.isVisible() && tradeUILayout.getMainLayout().isVisible() && tradeUILayout.isMainShown();
        } else if (currentMainUILayout == asmUILayout) {
            return asmUILayout.isVisible() && asmUILayout.getMainLayout().isVisible() && asmUILayout.isMainShown();
        }

        return false;
    }

    /**
     * The highlight system is built on first request and reused after that.
     */
    public static HighlightSystem getUIHighlightSystem() {
        GameUI gameUI = GameUI.get();
        if (gameUI.highlightSystem == null) {
            gameUI.highlightSystem = new HighlightSystem();
        }
        return gameUI.highlightSystem;
    }

    /**
     * The low layer is added before the upper one, so it is drawn beneath it; the home and farm
     * builders below use the same order.
     */
    private void createGameOverlayStructure() {
        tradeOverlayParent = new Table();
        tradeOverlayParent.setFillParent(true);


        tradeLowOverlay = new Table();
        tradeLowOverlay.setFillParent(true);
        tradeOverlayParent.addActor(tradeLowOverlay);

        tradeOverlay = new Table();
        tradeOverlay.setFillParent(true);
        tradeOverlayParent.addActor(tradeOverlay);
    }

    private void createHomeOverlayStructure() {
        homeOverlayParent = new Table();
        homeOverlayParent.setFillParent(true);


        homeLowOverlay = new Table();
        homeLowOverlay.setFillParent(true);
        homeOverlayParent.addActor(homeLowOverlay);

        homeOverlay = new Table();
        homeOverlay.setFillParent(true);
        homeOverlayParent.addActor(homeOverlay);
    }

    private void createFarmOverlayStructure() {
        farmOverlayParent = new Table();
        farmOverlayParent.setFillParent(true);

        farmLowOverlay = new Table();
        farmLowOverlay.setFillParent(true);
        farmOverlayParent.addActor(farmLowOverlay);

        farmOverlay = new Table();
        farmOverlay.setFillParent(true);
        farmOverlayParent.addActor(farmOverlay);
    }

    private void createPostOverlayLayer() {
        postOverlayLayer = new Table();
        postOverlayLayer.setFillParent(true);
    }

    public void disableTradeOverlay() {
        tradeOverlayParent.setVisible(false);
    }

    public void enableTradeOverlay() {
        tradeOverlayParent.setVisible(true);
    }

    public void disableHomeOverlay() {
        homeOverlayParent.setVisible(false);
    }

    public void enableHomeOverlay() {
        homeOverlayParent.setVisible(true);
    }

    public void disableFarmOverlay() {
        farmOverlayParent.setVisible(false);
    }

    public void enableFarmOverlay() {
        farmOverlayParent.setVisible(true);
    }

    /**
     * Blocks input, resets the black layer to transparent and fades it in over time seconds. At
     * full black it runs the runnable, unblocks input, then fades back out over the same time.
     * With time 0.5 the runnable runs after about 0.5 s and the screen is clear after about 1.0 s.
     */
    public void fadeInFadeOut(float time, final Runnable runnable) {
        setStageInputEnabled(false);
        fadeInputBlocked = true;
        blackLayer.getColor().a = 0f;
        blackLayer.clearActions();
        blackLayer.addAction(Actions.sequence(CustomActions.fadeIn(time), Actions.run(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                fadeInputBlocked = false;
                setStageInputEnabled(true);
            }
        }), CustomActions.fadeOut(time)));
    }

    public void fadeToNormal() {
        fadeToNormal(0.2f);
    }


    /**
     * Jumps straight to full black and then fades out. Any running fade is cancelled first, so an
     * interrupted fadeInFadeOut never runs its runnable, though its input block is still lifted.
     */
    public void fadeToNormal(float time) {
        blackLayer.getColor().a = 1f;
        clearFadeActions();
        blackLayer.addAction(CustomActions.fadeOut(time));
    }

    /**
     * The task is optional; when given, it runs after the fade-out finishes.
     */
    public void fadeToNormal(float time, Runnable task) {
        blackLayer.getColor().a = 1f;
        clearFadeActions();
        SequenceAction sequence = Actions.sequence(CustomActions.fadeOut(time));
        if(task != null)sequence.addAction(Actions.run(task));
        blackLayer.addAction(sequence);
    }

    /**
     * Fades in from whatever alpha the layer has now, without blocking input, and leaves the
     * screen black until a fadeToNormal call.
     */
    public void fadeToBlack(float time, Runnable task) {
        clearFadeActions();
        blackLayer.addAction(Actions.sequence(CustomActions.fadeIn(time), Actions.run(task)));
    }

    public void fadeToBlack(Runnable task) {
        fadeToBlack(0.2f, task);
    }

    /**
     * These handlers each show an info dialog; the first four use literal English text, and only
     * the Yoomoney handler passes localization keys.
     */
    @EventHandler
    public void onCritProvisionFailure(ProductProvisionCritFailureEvent event) {
        DialogManager.show(InfoDialog.class).setInfo("Provision failure",
                "Sorry! Please try again, or contact support if the issue persists");
    }

    @EventHandler
    public void onInboxClaimFailEvent(InboxClaimFailedEvent event) {
        DialogManager.show(InfoDialog.class).setInfo("Claim failed",
                "Sorry! Try again later");
    }

    @EventHandler
    public void onSignInError(SignInError event) {
        DialogManager.show(InfoDialog.class).setInfo("Sign in error", event.getMessage());
    }

    @EventHandler
    public void onGameAuthError(GameAuthErrorEvent event) {
         // Only two error codes lead to a dialog, and any other code is ignored. The restart
         // button casts the application listener to EngineGameAdapter.
         if(event.getErrorCode() == GameAuthErrorCodes.REQUIRES_RESTART){
             InfoDialog.show("Game Auth", "Save game updated, needs to restart", "Restart", new Runnable() {
                 @Override
                 public void run() {
                     ((EngineGameAdapter)Gdx.app.getApplicationListener()).setToSplashLanguageChanged();
                 }
             });
         }else if(event.getErrorCode() == GameAuthErrorCodes.DISPLAYABLE_ERROR){
             InfoDialog.show("Error", event.getMessage());
         }
    }
    @EventHandler
    public void onEmailRequested(RequestEmailEvent event) {
        DialogManager.get(SetEmailDialog.class).show();
    }

    @EventHandler
    public void onYoomoneyDelay(YoomoneyDelayEvent event) {
        InfoDialog.show(I18NKeys.YOOMONEY_TITLE.getKey(), I18NKeys.YOOMONEY_DELAY_TEXT.getKey(), I18NKeys.OKAY.getKey());
    }

    /**
     * False when the root is not on a stage; otherwise true whenever some actor holds keyboard
     * focus.
     */
    public boolean isKeyboardFocused() {
        final Stage stage = getRootUI().getStage();
        if (stage == null) {
            return false;
        }
        return stage.getKeyboardFocus() != null;
    }

    private void disableAllOverlays() {
        disableFarmOverlay();
        disableHomeOverlay();
        disableTradeOverlay();
    }

    /**
     * Hides all three world overlays and then shows only the one that matches the layout;
     * setBaseUI and setFarmUI follow the same pattern.
     */
    public void setTradeUI() {
        disableAllOverlays();
        enableTradeOverlay();
        setCurrentMainUILayout(tradeUILayout);
    }

    public void setBaseUI() {
        disableAllOverlays();
        enableHomeOverlay();

        setCurrentMainUILayout(baseUILayout);
    }

    public void setFarmUI() {
        disableAllOverlays();
        enableFarmOverlay();

        setCurrentMainUILayout(farmUILayout);
    }

    /**
     * Leaves the overlays as they are, so whichever world overlay was visible stays visible under
     * the ASM layout.
     */
    public void setAsmUI() {
        setCurrentMainUILayout(asmUILayout);
    }

    /**
     * Before disabling, touch focus is cancelled so that widgets in the middle of a press get a
     * cancel instead of waiting for a touch-up that never comes. Every call is logged.
     */
    public void setStageInputEnabled(boolean value) {
        if (value) {
            getRootUI().setTouchable(Touchable.enabled);
        } else {
            getRootUI().getStage().cancelTouchFocus();
            getRootUI().setTouchable(Touchable.disabled);
        }
        log.info("Stage input enabled: {}", value);
    }

    /**
     * Dialogs, custom screens and pages are closed on every call, even when the argument is null
     * or already current. A real change deselects the old layout, puts the new one into the cell
     * and selects it.
     */
    public void setCurrentMainUILayout(AUILayout mainLayout) {

        closeEverything();


        if (mainLayout == null) return;

        if (currentMainUILayout == mainLayout) {
            return;
        }

        if (currentMainUILayout != null) {
            currentMainUILayout.deselect();
        }

        currentMainUILayout = mainLayout;
        mainUILayoutCell.setActor(currentMainUILayout);
        currentMainUILayout.select();
    }

    public static GameUI get() {
        return API.get(GameUI.class);
    }

    public static <T extends ADialog> T showDialog(Class<T> dialogClass) {
        return DialogManager.show(dialogClass);
    }

    public static <T extends ADialog> T getDialog(Class<T> dialogClass) {
        return DialogManager.get(dialogClass);
    }

    public static <T extends APage> T createOrGetPage(Class<T> pageClass) {
        return PageManager.get(pageClass);
    }

    public static <T extends APage> T showPage(Class<T> pageClass) {
        return PageManager.show(pageClass);
    }

    public static <T extends APage> boolean pageExists(Class<T> pageClass) {
        return PageManager.pageExists(pageClass);
    }

    public static void showSourceTargetDialog(SourceTypeSourceIdProvider sourceType) {
        DialogManager.showSourceTarget(sourceType);
    }

    public void hideDialogs() {
        DialogManager.closeAll();
    }

    public static AUILayout getCurrentMainUILayout() {
        return GameUI.get().currentMainUILayout;
    }

    public static ABottomPanel getCurrentBottomPanel() {
        return getCurrentMainUILayout().getBottomPanel();
    }

    /**
     * An open page's top panel wins; otherwise the current layout's panel is used, so a layout
     * must already be selected.
     */
    public static TopPanel getCurrentTopPanel() {
        APage currentPage = PageManager.getCurrentPage();
        if (currentPage != null) {
            return currentPage.getTopPanel();
        } else {
            return getCurrentMainUILayout().getTopPanel();
        }
    }

    public static CurrenciesContainer getCurrentCurrencyContainer() {
        return getCurrentTopPanel().getCurrenciesContainer();
    }

    /**
     * Currency flyouts go to the dialog manager's currency container when the topmost visible
     * dialog shows top-panel currencies, and otherwise to the current top panel. The widget for
     * the given currency is returned from whichever container is chosen.
     */
    public static Table getCurrencyFlyoutDestination(ICurrency currency) {
        DialogManager dialogManager = API.get(DialogManager.class);
        ADialog topDialog = DialogManager.getLastVisibleDialog();

        CurrenciesContainer destinationCurrencyContainer;
        if (topDialog != null && topDialog.getTopPanelCurrencyArray().notEmpty()) {
            destinationCurrencyContainer = dialogManager.getCurrenciesContainer();
        } else {
            destinationCurrencyContainer = getCurrentCurrencyContainer();
        }
        return destinationCurrencyContainer.getCurrencyWidget(currency);
    }


    /**
     * Disposes the base UI first, then the static particle and currency widget resources, and
     * finally drops the skeleton renderer reference.
     */
    @Override
    public void dispose() {
        super.dispose();
        ParticleActor.dispose();
        ACurrencyWidget.dispose();

        skeletonRenderer = null;
    }
}
