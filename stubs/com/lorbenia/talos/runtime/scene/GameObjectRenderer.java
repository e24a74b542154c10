package com.lorbenia.talos.runtime.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.lorbenia.talos.runtime.scene.components.AComponent;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.RendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.render.ComponentRenderer;
import com.lorbenia.talos.runtime.scene.render.RenderState;

import java.util.Comparator;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): updates a GameObject tree
 * (world transforms, then each component's renderer) and draws it through a libGDX batch, object by
 * object in sorting-layer order, then by ordering in layer, then tree order. Subclasses supply the
 * renderers of Spine, particle and sprite components.
 */
public abstract class GameObjectRenderer implements Disposable {
	private static Texture brokenTexture;

	private final ComponentRenderer<SpineRendererComponent> spineRenderer;
	private final ComponentRenderer<ParticleComponent<?>> particleRenderer;
	private final ComponentRenderer<SpriteRendererComponent> spriteRenderer;
	private final Array<GameObject> roots = new Array<>();
	private Camera camera;
	private boolean skipUpdates;

	private final Comparator<GameObject> drawOrder = new Comparator<GameObject>() {
		@Override
		public int compare (GameObject a, GameObject b) {
			RendererComponent first = a.getComponentAssignableFrom(RendererComponent.class);
			RendererComponent second = b.getComponentAssignableFrom(RendererComponent.class);
			int layerA = first.getSortingLayer() == null ? 0 : first.getSortingLayer().getIndex();
			int layerB = second.getSortingLayer() == null ? 0 : second.getSortingLayer().getIndex();
			if (layerA != layerB) return Integer.compare(layerA, layerB);
			return Float.compare(first.orderingInLayer, second.orderingInLayer);
		}
	};

	/**
	 * The create methods run here, before any subclass constructor body.
	 */
	public GameObjectRenderer () {
		spineRenderer = createSpineRenderer();
		particleRenderer = createParticleRenderer();
		spriteRenderer = createSpriteRenderer();
	}

	protected abstract ComponentRenderer<SpineRendererComponent> createSpineRenderer ();

	protected abstract ComponentRenderer<ParticleComponent<?>> createParticleRenderer ();

	protected abstract ComponentRenderer<SpriteRendererComponent> createSpriteRenderer ();

	/**
	 * While set, component renderers hold their animations and effects still.
	 */
	public boolean isSkipUpdates () {
		return skipUpdates;
	}

	/**
	 * Composes the world transforms under root (onto root's parent, if it has one), then advances
	 * the components of every active object.
	 */
	public void update (GameObject root, float delta) {
		GameObject parent = root.getParent();
		updateObject(root, parent == null ? null : parent.getTransformComponent(), delta);
		root.hierarchyDirty = false;
	}

	private void updateObject (GameObject gameObject, TransformComponent parentTransform, float delta) {
		TransformComponent transform = gameObject.getTransformComponent();
		if (transform != null) {
			transform.updateWorld(parentTransform);
			parentTransform = transform;
		}
		if (gameObject.active) {
			Array<AComponent> components = gameObject.getComponents();
			for (int i = 0; i < components.size; i++) {
				AComponent component = components.get(i);
				if (component instanceof RendererComponent) {
					((RendererComponent)component).finalColor.set(((RendererComponent)component).color);
				}
				if (component instanceof SpineRendererComponent) {
					if (((SpineRendererComponent)component).skeleton != null) spineRenderer.update(gameObject, (SpineRendererComponent)component, delta);
				} else if (component instanceof ParticleComponent) {
					particleRenderer.update(gameObject, (ParticleComponent<?>)component, delta);
				} else if (component instanceof SpriteRendererComponent) {
					spriteRenderer.update(gameObject, (SpriteRendererComponent)component, delta);
				}
			}
		}
		Array<GameObject> children = gameObject.getGameObjects();
		for (int i = 0; i < children.size; i++) {
			updateObject(children.get(i), parentTransform, delta);
		}
	}

	/**
	 * Collects into entityList, in tree order, the active, visible objects with a visible renderer;
	 * a renderer that hides its children hides their subtree.
	 */
	protected void fillRenderableEntities (Array<GameObject> children, Array<GameObject> entityList) {
		for (int i = 0; i < children.size; i++) {
			GameObject child = children.get(i);
			if (!child.active || !child.isEditorVisible()) continue;
			boolean dive = true;
			RendererComponent renderer = child.getComponentAssignableFrom(RendererComponent.class);
			if (renderer != null) {
				dive = renderer.childrenVisible;
				if (renderer.visible) entityList.add(child);
			}
			if (dive) fillRenderableEntities(child.getGameObjects(), entityList);
		}
	}

	/**
	 * Draws root and everything under it; the batch must have begun.
	 */
	public void buildRenderStateAndRender (PolygonBatch batch, Camera camera, RenderState renderState, GameObject root) {
		this.camera = camera;
		renderState.list.clear();
		roots.clear();
		roots.add(root);
		fillRenderableEntities(roots, renderState.list);
		renderState.list.sort(drawOrder);
		for (int i = 0; i < renderState.list.size; i++) {
			GameObject gameObject = renderState.list.get(i);
			renderObject(batch, gameObject);
		}
	}

	/**
	 * Draws the visible renderer components of one object (not its children).
	 */
	public void renderObject (Batch batch, GameObject gameObject) {
		Array<AComponent> components = gameObject.getComponents();
		for (int i = 0; i < components.size; i++) {
			AComponent component = components.get(i);
			if (!(component instanceof RendererComponent) || !((RendererComponent)component).visible) continue;
			if (component instanceof SpineRendererComponent) {
				spineRenderer.render(batch, camera, gameObject, (SpineRendererComponent)component);
			} else if (component instanceof ParticleComponent) {
				particleRenderer.render(batch, camera, gameObject, (ParticleComponent<?>)component);
			} else if (component instanceof SpriteRendererComponent) {
				spriteRenderer.render(batch, camera, gameObject, (SpriteRendererComponent)component);
			}
		}
	}

	/**
	 * Draws a magenta square of one world unit (times the world scale) where a component whose
	 * asset could not be loaded stands.
	 */
	public static void renderBrokenComponent (Batch batch, GameObject gameObject, TransformComponent transform) {
		if (brokenTexture == null) {
			Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.MAGENTA);
			pixmap.fill();
			brokenTexture = new Texture(pixmap);
			pixmap.dispose();
		}
		float width = transform.worldScale.x;
		float height = transform.worldScale.y;
		batch.draw(brokenTexture, transform.worldPosition.x - width / 2f, transform.worldPosition.y - height / 2f, width, height);
	}

	@Override
	public void dispose () {
		roots.clear();
		camera = null;
	}
}
