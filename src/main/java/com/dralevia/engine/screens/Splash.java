/*
 * Shows a fading logo, then drives resource loading while summing progress from named, weighted
 * loading providers. The constructor registers the screen for events, seeds the provider map and
 * registers it with Resources. show swaps in a live Compatibility provider and starts the logo
 * fade. Main loading is allowed only after the version compatibility event arrives, and render
 * calls the loading hooks only once the logo display and the splash assets have both finished.
 * Subclasses fill in updateSplashAssetLoading and renderLoading.
 */
package com.dralevia.engine.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.net.VersionCompatibilityCheckedEvent;
import com.dralevia.engine.render.PolygonSpriteBatchMultiTextureMULTIBIND;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;

public class Splash implements Screen, EventListener {

	private String compatProviderMessage = "Compatibility check";
	private float compatProviderProgress = 0f;

	protected boolean resourcesCanLoad;
	protected boolean splashAssetsReady = false;
	private boolean logoShowFinished = false;

	protected final Stage logoStage;
	protected final PolygonSpriteBatchMultiTextureMULTIBIND batch;

	private Table logoWrapper;
	private Texture splashLogoTexture;
	protected ProgressProvider progressProvider;

	public ProgressProvider getProgressProvider () {
		return progressProvider;
	}

	public void setProgressProvider (ProgressProvider progressProvider) {
		this.progressProvider = progressProvider;
	}

	public Splash () {

		API.get(EventModule.class).registerEventListener(this);
		batch = new PolygonSpriteBatchMultiTextureMULTIBIND(5000);
		OrthographicCamera camera = new OrthographicCamera();
		ScalingViewport viewport = new ScalingViewport(Scaling.stretch, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), camera);
		logoStage = new Stage(viewport, batch);

		progressProvider = new ProgressProvider();

		// Each seeded entry reports zero progress and only adds its weight until an entry of the
		// same name replaces it, since ObjectMap.put overwrites existing keys; the seeded weights
		// sum to 2.5.
		getProgressProvider().addLoadingProvider("Resources", new DummyProvider(0.8f));

		getProgressProvider().addLoadingProvider("UniversalAccount", new DummyProvider(0.3f));
		getProgressProvider().addLoadingProvider("Compatibility", new DummyProvider(0.1f));
		getProgressProvider().addLoadingProvider("Flow", new DummyProvider(0.1f));

		getProgressProvider().addLoadingProvider("LocationGlobal", new DummyProvider(0.3f));
		getProgressProvider().addLoadingProvider("Location", new DummyProvider(0.3f));
		getProgressProvider().addLoadingProvider("FightGlobal", new DummyProvider(0.3f));
		getProgressProvider().addLoadingProvider("FightLocation", new DummyProvider(0.3f));

		getProgressProvider().addLoadingProvider("ASM", new DummyProvider(0.3f));


		Resources resources = API.get(Resources.class);

		resources.registerAdditionalProvider(progressProvider);

	}



	@Override
	public void show () {

		// The seeded weight is read before the entry is replaced so the live provider keeps it; on
		// a later show the lookup returns the live provider's own, equal weight.
		final float compatibilityWeight = getProgressProvider().getLoadingProviders().get("Compatibility").getWeight();

		// Reads the two fields on every call, so the compatibility event handler updates progress
		// without registering anything again.
		ILoadingProvider compatibilityProvider = new ILoadingProvider() {
			@Override
			public float getWeight() {
				return compatibilityWeight;
			}

			@Override
			public float getProgress() {
				return compatProviderProgress;
			}

			@Override
			public String getLoadingMessage() {
				return compatProviderMessage;
			}
		};
		progressProvider.addLoadingProvider("Compatibility", compatibilityProvider);

		if (logoWrapper == null) {
			logoWrapper = initLogo();
		}

		// If skipInitialLogo ran first, the logo is never added and render waits only on the
		// splash assets.
		if (!logoShowFinished) {
			logoWrapper.clearActions();
			// Alpha starts at zero so the fade begins invisible; a 0.2s fade plus a 0.8s hold,
			// then logoShowFinished runs.
			logoWrapper.getColor().a = 0;
			logoWrapper.addAction(
				Actions.sequence(CustomActions.fadeIn(0.2f), Actions.delay(0.8f), Actions.run(this::logoShowFinished))
			);
			logoStage.addActor(logoWrapper);
		}
	}

	@EventHandler
	public void onVersionCompatibilityChecked (VersionCompatibilityCheckedEvent event) {
		compatProviderProgress = 1.0f;
		compatProviderMessage = "Compatibility check done";
		// Loading is started here, but updateMainLoading only advances it once resourcesCanLoad is
		// true.
		API.get(Resources.class).startLoad();
		resourcesCanLoad = true;
	}

	public void skipInitialLogo() {
		logoShowFinished = true;
	}

	/**
	 * Whichever of this and logoShowFinished runs second clears the logo, so it stays visible
	 * until both the assets and the logo display are done.
	 */
	protected void onSplashAssetsLoaded() {
		splashAssetsReady = true;
		if (logoShowFinished) {
			logoStage.clear();
		}
	}

	protected void logoShowFinished() {
		logoShowFinished = true;
		if (splashAssetsReady) {
			logoStage.clear();
		}
	}

	protected void updateSplashAssetLoading() {

	}

	protected void updateMainLoading () {
		if (resourcesCanLoad) {
			API.get(Resources.class).updateLoading();
		}
	}

	@Override
	public void render (float delta) {

		ScreenUtils.clear(0f, 0f, 0f, 1f);

		logoStage.act();
		logoStage.draw();

		updateSplashAssetLoading();

		// Until both the logo display and the splash assets are done, only the logo stage and
		// splash asset loading are updated.
		if (!logoShowFinished) {
			return;
		}

		if (!splashAssetsReady) {
			return;
		}

		updateMainLoading();

		renderLoading(delta);
	}

	protected void renderLoading (float delta) {

	}


	/**
	 * Weighted mean of every provider's progress. With the seeded weights and only Compatibility
	 * done, this is 0.1 × 1 / 2.5 = 0.04. With no providers it returns 0.
	 */
	protected float getTotalLoadingProgressPercent () {
		float progress = 0f;
		float totalWeight = 0f;
		if (progressProvider.getLoadingProviders().size > 0) {
			for (ObjectMap.Entry<String, ILoadingProvider> entry : progressProvider.getLoadingProviders()) {
				totalWeight += entry.value.getWeight();
				progress += entry.value.getProgress() * entry.value.getWeight();
			}
			progress /= totalWeight;
		}
		return progress;
	}

	private Table initLogo () {
		Table container = new Table();
		container.setFillParent(true);

		splashLogoTexture = new Texture(Gdx.files.internal("splash/logos-android.png"));
		Image image = new Image(splashLogoTexture);
		// Fit scaling keeps the logo's aspect ratio inside a table that fills the stage.
		image.setScaling(Scaling.fit);
		container.add(image).grow();
		return container;
	}

	@Override
	public void resize (int width, int height) {
		logoStage.getViewport().update(width, height);
	}

	@Override
	public void pause () {

	}

	@Override
	public void resume () {

	}

	@Override
	public void hide () {
		logoStage.clear();

	}

	@Override
	public void dispose () {
		API.get(EventModule.class).removeEventListener(this);
		batch.dispose(false);
		logoStage.dispose();
		// The texture is still null if show never ran.
		if (splashLogoTexture != null) {
			splashLogoTexture.dispose();
		}
	}

	public void addRequestLog (String logLine) {
	}

	/**
	 * Because it takes a Runnable, this overloads Object.finalize rather than overriding it; the
	 * runnable runs later on the application's render thread.
	 */
	public void finalize (Runnable runnable) {
		Gdx.app.postRunnable(runnable);
	}

	public static class ProgressProvider {
		/**
		 * Keyed by provider name; adding under an existing name replaces the earlier provider.
		 */
		ObjectMap<String, ILoadingProvider> loadingProviders = new ObjectMap<>();

		public ObjectMap<String, ILoadingProvider> getLoadingProviders () {
			return loadingProviders;
		}

		public void addLoadingProvider (String name, ILoadingProvider loadingProvider) {
			loadingProviders.put(name, loadingProvider);
		}
	}

	public interface ILoadingProvider {
		float getWeight ();

		float getProgress ();

		String getLoadingMessage ();
	}

	/**
	 * Fixed weight, always zero progress and no message.
	 */
	private static class DummyProvider implements ILoadingProvider {
		private final float weight;

		public DummyProvider (float weight) {
			this.weight = weight;
		}

		@Override
		public float getWeight () {
			return weight;
		}

		@Override
		public float getProgress () {
			return 0f;
		}

		@Override
		public String getLoadingMessage () {
			return null;
		}
	}

}
