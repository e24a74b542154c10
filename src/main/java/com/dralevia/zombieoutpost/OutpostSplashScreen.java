/*
 * A loading screen that puts a scene2d stage on top of the engine's Splash: it loads its own
 * assets a step at a time, then builds an animated Spine backdrop, a version and UID header, a
 * progress bar and per-provider loading messages. updateSplashAssetLoading polls the resource
 * provider until it reports done, then onSplashAssetsLoaded builds the UI and the dialogs.
 * renderLoading refreshes that UI each frame. Server events can arrive before the dialogs exist,
 * so maintenance text and zone lists wait in pending fields or a dialog queue, and
 * onSplashAssetsLoaded replays them.
 */
package com.dralevia.zombieoutpost;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Queue;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.esotericsoftware.spine.CustomSkeletonRenderer;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.auth.DataVersionIssueEvent;
import com.dralevia.engine.events.auth.FirstTimeAuthEvent;
import com.dralevia.engine.events.auth.GameAccountIdObtainedEvent;
import com.dralevia.engine.events.net.ServerMaintenanceEvent;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.realm.ZoneDataModel;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;
import com.dralevia.engine.resources.remote.RemoteResourceDownloader;
import com.dralevia.engine.screens.Splash;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.resources.SplashResourceProvider;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.migration.AccountMigrationScreen;
import com.dralevia.zombieoutpost.ui.utils.splash.ASplashDialog;
import com.dralevia.zombieoutpost.ui.utils.splash.SplashChooseZoneDialog;
import com.dralevia.zombieoutpost.ui.utils.splash.SplashMaintenanceDialog;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.ProgressBarWithBorder;

import java.util.Iterator;

public class OutpostSplashScreen extends Splash {

    /**
     * Created only in initMainSpineActor during onSplashAssetsLoaded; renderLoading re-centres it
     * every frame.
     */
    private SpineActor spineActor;

    private Stage stage;

    private ProgressBarWithBorder progressBar;

    private Table rootUI;

    private UidWidget uidWidget;

    private Label loadingProgressLabel;

    private SplashResourceProvider resourceProvider;

    /**
     * Reused each frame to gather loading messages, so building the label text allocates no new
     * string buffer.
     */
    private final CharArray stringBuilder;

    /**
     * Holds only the latest request code, because addRequestLog clears it before appending.
     */
    private final CharArray requestDebugSB;

    /**
     * Null keeps the UID widget hidden; renderLoading shows the widget and copies this value into
     * it once it is set.
     */
    private String userId;

    private SplashMaintenanceDialog maintenanceDialog;

    /**
     * Added to rootUI last, so dialogs draw above the Spine actor and the layout.
     */
    private Table dialogContainer;
    private SplashChooseZoneDialog chooseZoneDialog;

    /**
     * Created lazily by showOrQueueDialog for dialogs asked for while the resource provider is
     * still loading; drained in onSplashAssetsLoaded.
     */
    private Queue<ASplashDialog> dialogQueue;
    /**
     * Zone list that arrived before chooseZoneDialog existed; onSplashAssetsLoaded loads it into
     * the dialog.
     */
    private Array<ZoneDataModel> pendingZones;
    /**
     * Set when a maintenance dialog was asked for before maintenanceDialog existed; the two
     * strings below hold its title and text.
     */
    private boolean maintenancePending;
    private String pendingMaintenanceTitle;
    private String pendingMaintenanceText;

    public SplashResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * initStage runs first because the stage is built on the inherited batch. queueResourceLoad
     * only queues the assets; they are loaded later by updateSplashAssetLoading.
     */
    public OutpostSplashScreen() {
        initStage();

        resourceProvider = new SplashResourceProvider();
        resourceProvider.queueResourceLoad();

        stringBuilder = new CharArray();
        requestDebugSB = new CharArray();
    }

    private void initStage() {
        // Width over height of the screen, e.g. 1080x1920 gives 0.5625; getViewport uses it to
        // pick the world size.
        final float ratio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        final ExtendViewport viewport = getViewport(ratio);
        stage = new Stage(viewport, batch);

        dialogContainer = new Table();
        dialogContainer.setFillParent(true);

        rootUI = new Table();
        rootUI.setFillParent(true);
        // Lets rootUI take touches so its children, including dialogs, receive input.
        rootUI.setTouchable(Touchable.enabled);
        stage.addActor(rootUI);
    }

    @Override
    public void show() {
        super.show();

        // The cast requires the app's input processor to be an InputMultiplexer; the stage is
        // added on show and removed on hide so it only gets input while this screen is visible.
        InputMultiplexer inputMultiplexer = (InputMultiplexer) Gdx.input.getInputProcessor();
        inputMultiplexer.addProcessor(stage);
    }

    @Override
    public void hide() {
        super.hide();

        InputMultiplexer inputMultiplexer = (InputMultiplexer) Gdx.input.getInputProcessor();
        inputMultiplexer.removeProcessor(stage);
    }

    private ExtendViewport getViewport(float ratio) {
        float expectedWidth;
        float expectedHeight;

        // 1440/2560 = 0.5625. A narrower screen, e.g. ratio 0.45, takes the first branch: width
        // 1440 and height 0.45*1440 = 648. Ratio 0.5625 gives 1440x2560, and a 16:9 landscape
        // ratio of about 1.78 gives about 4551x2560.
        float minimumRatio = (1440f / 2560f);
        OrthographicCamera camera = new OrthographicCamera();

        if (ratio < minimumRatio) {
            expectedWidth = 1440f;
            expectedHeight = ratio * expectedWidth;
        } else {
            expectedHeight = 2560f;
            expectedWidth = ratio * expectedHeight;
        }

        return new ExtendViewport(expectedWidth, expectedHeight, camera);
    }

    @Override
    protected void onSplashAssetsLoaded() {
        super.onSplashAssetsLoaded();
        initMainSpineActor(resourceProvider.getSkeleton("splash-screen"));
        Table root = buildLayout();

        // Add order sets draw order: Spine backdrop behind, layout above it, dialog container on
        // top.
        rootUI.addActor(spineActor);
        rootUI.addActor(root);
        rootUI.addActor(dialogContainer);

        maintenanceDialog = new SplashMaintenanceDialog(resourceProvider);
        chooseZoneDialog = new SplashChooseZoneDialog(resourceProvider);
        // Replays maintenance and zone requests saved before the dialogs were built.
        if (maintenancePending) {
            showMaintenanceDialog(pendingMaintenanceTitle, pendingMaintenanceText);
        }
        if (pendingZones != null) {
            chooseZoneDialog.loadZones(pendingZones);
            showOrQueueDialog(chooseZoneDialog);
        }

        // removeLast takes the most recently queued dialog first, so the earliest queued is added
        // last and draws on top.
        if (dialogQueue != null) {
            while (!dialogQueue.isEmpty()) {
                ASplashDialog dialog = dialogQueue.removeLast();
                showDialog(dialog);
            }
        }
    }

    private void initMainSpineActor(Skeleton skeleton) {
        spineActor = new SpineActor();
        CustomSkeletonRenderer renderer = new CustomSkeletonRenderer();
        // Premultiplied alpha must match how the splash atlas textures were packed, or edges blend
        // wrongly.
        renderer.setPremultipliedAlpha(true);
        spineActor.setSkeletonRenderer(renderer);
        spineActor.setFromData(skeleton);
        // Each layer loops on its own track (0, 1, 3, 4, 5), so the layers play at the same time.
        spineActor.playAnimation(0, "animation", true);
        spineActor.playAnimation(1, "clouds", true);
        spineActor.playAnimation(3, "clouds2", true);
        spineActor.playAnimation(4, "road", true);
        spineActor.playAnimation(5, "trees", true);

        float baseAspectWidth = 1440f;
        float baseAspectHeight = 1980f;

        float w = stage.getWidth();
        float h = stage.getHeight();

        float sX = w / baseAspectWidth;
        float sY = h / baseAspectHeight;

        // The larger scale makes the 1440x1980 design cover the stage on both axes. A 1440x2560
        // stage gives sX = 1 and sY of about 1.293, so the scale is 1.293 and the sides overflow.
        float sceneRatio = Math.max(sX, sY);

        float spineXOffset = 0;
        // Shifts the skeleton down by half its scaled height, so it sits vertically centred on the
        // actor position that renderLoading sets to the stage centre.
        float spineYOffset = -spineActor.getSkeletonData().getHeight() * sceneRatio * 0.5f;

        spineActor.setSpineScale(sceneRatio, spineXOffset, spineYOffset);
    }

    private Table buildLayout() {
        Table root = new Table();
        // The top pad adds the device's top safe inset so the header clears notches and status
        // bars.
        float topPad = MiscUtils.getTopSafeInset() + 15;
        float sideEdgePad = 25;
        float bottomPad = 135;
        root.top().pad(topPad, sideEdgePad, bottomPad, sideEdgePad).setFillParent(true);

        Table loadingSegment = constructLoadingSegment();

        uidWidget = new UidWidget();
        uidWidget.setVisible(false);

        IconButton cearCacheButton = new IconButton(resourceProvider.obtainDrawable("ui-clean-resources-icon"));
        cearCacheButton.setOnClick(() -> {
            RemoteResourceDownloader.deleteAllDownloadedStuff();
            EngineGameAdapter eventListener = (EngineGameAdapter) Gdx.app.getApplicationListener();
            eventListener.setToSplashLanguageChanged();
        });

        Label versionLabel = resourceProvider.makeLabel(getBuildNumberString(), GameFont.STROKED_22);

        Table topSegment = new Table();
        topSegment.add(versionLabel).expandX().left();
        topSegment.add(uidWidget).expandX().right();

        root.add(topSegment).growX();

        root.row();
        // expandY with bottom() pushes the loading segment to the bottom of the screen, above the
        // 135 bottom pad.
        root.add(loadingSegment).expandY().bottom();

        return root;
    }

    /**
     * Adds the migration screen as the last child of rootUI, so it covers the layout and any
     * dialog container already added.
     */
    public void showAccountMigrationScreen() {
        AccountMigrationScreen accountMigrationScreen = new AccountMigrationScreen();
        accountMigrationScreen.setFillParent(true);
        accountMigrationScreen.setData();
        rootUI.addActor(accountMigrationScreen);
    }

    private Table constructLoadingSegment() {
        progressBar = initProgressBar();
        // A maximum of 1 means the progress given in renderLoading is a fraction from 0 to 1.
        progressBar.setMaxProgress(1);

        Label loadingLabel = resourceProvider.makeLabel("Loading...", GameFont.STROKED_40);
        loadingProgressLabel = resourceProvider.makeLabel(null, GameFont.STROKED_22);
        loadingProgressLabel.setWrap(true);
        loadingProgressLabel.setAlignment(Align.top);

        Table loadingSegment = new Table();
        loadingSegment.add(loadingLabel);
        loadingSegment.row();
        // Sizes are taken from the stage width at build time, e.g. on a 1440-wide stage the bar is
        // about 1066 wide and the message label 720.
        loadingSegment.add(progressBar).expandX().width(stage.getWidth() * 0.74f).height(70).spaceTop(15);
        loadingSegment.row();
        loadingSegment.add(loadingProgressLabel).width(stage.getWidth() * 0.5f).spaceTop(20).height(200);
        return loadingSegment;
    }

    private ProgressBarWithBorder initProgressBar() {
        TextureRegion progressTexture = resourceProvider.getRegion("ui-white-squircle-35");
        Drawable progressDrawable = resourceProvider.obtainDrawable("ui-white-squircle-35");
        Drawable borderDrawable = resourceProvider.obtainDrawable("ui-white-squircle-border-35", Color.valueOf("#423a39"));

        // The cast requires the region to come from a texture atlas; the same squircle is passed
        // both as a region and as a drawable.
        return new ProgressBarWithBorder(progressDrawable, (TextureAtlas.AtlasRegion) progressTexture, borderDrawable,
                Color.valueOf("#07bcf9"));
    }

    @Override
    protected void updateSplashAssetLoading() {
        super.updateSplashAssetLoading();

        // Once the splash assets are ready the provider is not polled again, so
        // onSplashAssetsLoaded runs only once.
        if (splashAssetsReady) {
            return;
        }

        // Advances loading by one step with a budget of 16 per call; finishLoading and UI building
        // happen only on the call where it reports done.
        boolean loaded = resourceProvider.updateLoading(16);
        if (loaded) {
            resourceProvider.finishLoading();
            onSplashAssetsLoaded();
        }

    }

    @Override
    protected void renderLoading(float delta) {
        super.renderLoading(delta);

        // Re-centred every frame so the backdrop follows stage size changes after resize.
        spineActor.setPosition(stage.getWidth() * 0.5f, stage.getHeight() * 0.5f);
        stage.act();
        stage.draw();

        // The bar is hidden until the base splash allows resource loading; after that it shows the
        // combined progress fraction.
        if (resourcesCanLoad) {
            progressBar.setVisible(true);
            float totalLoadingProgressPercent = getTotalLoadingProgressPercent();
            progressBar.setCurrentProgress(totalLoadingProgressPercent);
        } else {
            progressBar.setVisible(false);
        }

        // Lists one line for each provider still below full progress that has a message. When no
        // providers are registered the label keeps its last text.
        if (progressProvider.getLoadingProviders().notEmpty()) {
            stringBuilder.setLength(0);

            Iterator iterator = progressProvider.getLoadingProviders().iterator();
            while (iterator.hasNext()) {
                ObjectMap.Entry entry = (ObjectMap.Entry) iterator.next();
                ILoadingProvider loadingProvider = (ILoadingProvider) entry.value;
                float progress = loadingProvider.getProgress();
                if (progress < 1) {
                    String loadingMessage = loadingProvider.getLoadingMessage();
                    if (loadingMessage != null) {
                        stringBuilder.append(loadingMessage).append("\n");
                    }
                }
            }

            loadingProgressLabel.setText(stringBuilder);
        }

        // Polled every frame, so a user id set by the event handler shows up on the next render.
        if (userId != null) {
            uidWidget.setVisible(true);
            uidWidget.uidLabel.setText(userId);
        } else {
            uidWidget.setVisible(false);
        }
    }

    @Override
    public void addRequestLog(String requestCode) {
        super.addRequestLog(requestCode);

        requestDebugSB.setLength(0);
        requestDebugSB.append(requestCode).append("\n");
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // Keeps the stage viewport in step with the window; the world size chosen in getViewport
        // is kept and only extended.
        stage.getViewport().update(width, height);
    }

    /**
     * Header widget showing the account id with a copy button. It reads resourceProvider, so it is
     * built only after the splash assets load.
     */
    private class UidWidget extends Table {

        Label uidLabel;

        UidWidget() {
            IconButton copyButton = new IconButton(resourceProvider.obtainDrawable("ui-splash-copy-icon"));
            // Widens the button's hit area beyond its 70-pixel icon so the small copy icon is easy
            // to tap.
            copyButton.setClickBoxPad(165);
            copyButton.setOnClick(() -> {
                Gdx.app.getClipboard().setContents(uidLabel.getText().toString());
            });

            Label uidPrefix = resourceProvider.makeLabel("UID:", GameFont.STROKED_22);
            uidLabel = resourceProvider.makeLabel(null, GameFont.STROKED_22);
            // The fixed width of 325 together with ellipsis cuts long ids instead of stretching
            // the header.
            uidLabel.setEllipsis(true);

            add(uidPrefix);
            add(uidLabel).width(325f).spaceLeft(10);
            add(copyButton).spaceLeft(10).size(70);
        }
    }

    private String getBuildNumberString() {
        // Uses a shared builder, cleared first; toString copies the text out, so later reuse of
        // the builder does not change the returned label text.
        CharArray builder = MiscUtils.builder;
        builder.setLength(0);
        String version = BUILD_CONFIG_DATA.getVersion();

        builder.append("v");
        builder.append(version);

        // Suffixes stack, so a beta debug build reads as v, the version, then _beta_debug.
        if (BUILD_CONFIG_DATA.isBeta()) {
            builder.append("_beta");
        }

        if (BUILD_CONFIG_DATA.isDebugMode()) {
            builder.append("_debug");
        }

        return builder.toString();
    }

    /**
     * Adds the dialog to the top layer and starts its show animation. Calling it again with the
     * same dialog moves that actor rather than making a second one.
     */
    public <T extends ASplashDialog> void showDialog(T dialog) {
        dialogContainer.addActor(dialog);

        dialog.showAnim();
    }

    @EventHandler
    public void onGameAccountIdObtained(GameAccountIdObtainedEvent event) {
        setUserId(event.getGameAccountId());
    }

    @EventHandler
    public void onMaintenance(ServerMaintenanceEvent event) {
        // The maintenance text comes from remote config; the null title keeps whatever title the
        // dialog already has.
        RemoteConfigApiClient remoteConfigApiClient = API.get(RemoteConfigApiClient.class);
        String maintenanceText = remoteConfigApiClient.getMaintenanceText();
        showMaintenanceDialog(null, maintenanceText);
    }

    @EventHandler
    public void onFirstTimeJoin(FirstTimeAuthEvent event) {
        RealmClient realmClient = API.get(RealmClient.class);
        // On error nothing is shown. On success the work is posted to the render thread, where the
        // scene2d actors may be changed.
        realmClient.getZoneListOrderedByLocation((model, error) -> {
            if (!error) {
                Gdx.app.postRunnable(() -> {
                    Array<ZoneDataModel> zones = model.getZones();
                    // The zone list can come back before the splash assets built the dialog.
                    if (chooseZoneDialog == null) {
                        pendingZones = zones;
                        return;
                    }
                    chooseZoneDialog.loadZones(zones);
                    showOrQueueDialog(chooseZoneDialog);
                });
            }
        });
    }

    @EventHandler
    public void onDataVersionIssue(DataVersionIssueEvent event) {
        // Posted to the render thread because the handler may run elsewhere, and the dialog
        // mutates stage actors.
        Gdx.app.postRunnable(() -> showMaintenanceDialog("Update Required", "You have played on a more recent version. Please upgrade your game to latest version before playing"));
    }

    /**
     * Sets the text, and the title unless it is null, then shows the maintenance dialog. Before the
     * splash assets built the dialog, both are kept until they did; a null title keeps the earlier
     * one, as the dialog does.
     */
    private void showMaintenanceDialog(String title, String text) {
        if (maintenanceDialog == null) {
            if (title != null) {
                pendingMaintenanceTitle = title;
            }
            pendingMaintenanceText = text;
            // Flag read by onSplashAssetsLoaded to replay the saved title and text once the dialog
            // exists.
            maintenancePending = true;
            return;
        }
        if (title != null) {
            maintenanceDialog.setMaintenanceTitle(title);
        }
        maintenanceDialog.setMaintenanceText(text);
        showOrQueueDialog(maintenanceDialog);
    }

    /**
     * Shows the dialog at once when the resource provider is loaded; otherwise the dialog waits in
     * dialogQueue until onSplashAssetsLoaded drains it.
     */
    private void showOrQueueDialog(ASplashDialog dialog) {
        if (resourceProvider.isLoaded()) {
            showDialog(dialog);
        } else {
            if (dialogQueue == null) {
                dialogQueue = new Queue<>();
            }

            dialogQueue.addLast(dialog);
        }
    }

    @Override
    public void dispose() {
        // The resource provider is disposed before the stage whose actors use its textures;
        // nothing here draws after dispose.
        super.dispose();
        resourceProvider.dispose();
        stage.dispose();
    }

}
