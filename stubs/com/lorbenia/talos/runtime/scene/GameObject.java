package com.lorbenia.talos.runtime.scene;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.lorbenia.talos.runtime.scene.components.AComponent;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.vfx.serialization.BaseVFXProjectData;

import java.util.UUID;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): a node of the scene graph with
 * a name, child objects and components. Read from JSON: {"name", "uuid", "active", "talosIdentifier"
 * (the project whose assets the components use; children inherit it), "components": [...],
 * "children": [...]}.
 */
public class GameObject implements Json.Serializable {
	private static final String COMPONENT_PACKAGE = "com.lorbenia.talos.runtime.scene.components.";

	public UUID uuid = UUID.randomUUID();
	public boolean active = true;
	/**
	 * Set by callers when they changed the tree under a top object, so the runtime knows to look at
	 * it again; {@link #gameObjectDirty()} sets it on the top object.
	 */
	public boolean hierarchyDirty;

	private String name = "";
	private boolean editorVisible = true;
	private String talosIdentifier;
	private GameObject parent;
	private final Array<GameObject> children = new Array<>();
	private final Array<AComponent> components = new Array<>();

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}

	public String getTalosIdentifier () {
		return talosIdentifier;
	}

	public boolean isEditorVisible () {
		return editorVisible;
	}

	public void setEditorVisible (boolean editorVisible) {
		this.editorVisible = editorVisible;
	}

	public GameObject getParent () {
		return parent;
	}

	/**
	 * The highest ancestor below stopAt (the root of the tree for null).
	 */
	public GameObject getTopParent (GameObject stopAt) {
		GameObject current = this;
		while (current.parent != null && current.parent != stopAt) {
			current = current.parent;
		}
		return current;
	}

	public void gameObjectDirty () {
		getTopParent(null).hierarchyDirty = true;
	}

	public Array<GameObject> getGameObjects () {
		return children;
	}

	/**
	 * Moves the object here from any former parent.
	 */
	public void addGameObject (GameObject gameObject) {
		if (gameObject.parent != null) gameObject.parent.removeObject(gameObject);
		gameObject.parent = this;
		children.add(gameObject);
	}

	public void removeObject (GameObject gameObject) {
		if (children.removeValue(gameObject, true)) {
			gameObject.parent = null;
		}
	}

	/**
	 * Detaches every child and hands them to removed.
	 */
	public void clearChildren (Array<GameObject> removed) {
		for (int i = 0; i < children.size; i++) {
			GameObject child = children.get(i);
			child.parent = null;
			removed.add(child);
		}
		children.clear();
	}

	public GameObject getChildByName (String name, boolean recursive) {
		for (int i = 0; i < children.size; i++) {
			GameObject child = children.get(i);
			if (name.equals(child.name)) return child;
		}
		if (recursive) {
			for (int i = 0; i < children.size; i++) {
				GameObject child = children.get(i);
				GameObject found = child.getChildByName(name, true);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Adds every descendant holding a component of the given class to out.
	 */
	public void getChildrenByComponent (Class<? extends AComponent> type, Array<GameObject> out) {
		for (int i = 0; i < children.size; i++) {
			GameObject child = children.get(i);
			if (child.hasComponent(type)) out.add(child);
			child.getChildrenByComponent(type, out);
		}
	}

	public void addComponent (AComponent component) {
		component.setGameObject(this);
		components.add(component);
	}

	public void removeComponent (AComponent component) {
		if (components.removeValue(component, true)) component.setGameObject(null);
	}

	public Array<AComponent> getComponents () {
		return components;
	}

	/**
	 * The component of exactly this class, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AComponent> T getComponent (Class<T> type) {
		for (int i = 0; i < components.size; i++) {
			AComponent component = components.get(i);
			if (component.getClass() == type) return (T)component;
		}
		return null;
	}

	public boolean hasComponent (Class<? extends AComponent> type) {
		return getComponent(type) != null;
	}

	/**
	 * The first component of this class or a subclass, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T extends AComponent> T getComponentAssignableFrom (Class<T> type) {
		for (int i = 0; i < components.size; i++) {
			AComponent component = components.get(i);
			if (type.isInstance(component)) return (T)component;
		}
		return null;
	}

	public boolean hasComponentType (Class<? extends AComponent> type) {
		return getComponentAssignableFrom(type) != null;
	}

	public TransformComponent getTransformComponent () {
		return getComponent(TransformComponent.class);
	}

	public SpineRendererComponent getSpineComponent () {
		return getComponent(SpineRendererComponent.class);
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseVFXProjectData> ParticleComponent<T> getParticleComponent () {
		return getComponent(ParticleComponent.class);
	}

	/**
	 * Re-expresses the child's last world transform in the space of parent, so the child keeps its
	 * place in the world under its new parent.
	 */
	public static void projectInParentSpace (GameObject parent, GameObject child) {
		TransformComponent childTransform = child.getTransformComponent();
		TransformComponent parentTransform = parent.getTransformComponent();
		if (childTransform == null || parentTransform == null) return;
		Vector2 local = TransformComponent.worldToLocal(parent, new Vector2(childTransform.worldPosition));
		childTransform.position.set(local);
		childTransform.rotation = childTransform.worldRotation - parentTransform.worldRotation;
		childTransform.scale.set(childTransform.worldScale.x / parentTransform.worldScale.x, childTransform.worldScale.y / parentTransform.worldScale.y);
	}

	@Override
	public void write (Json json) {
		json.writeValue("name", name);
		json.writeValue("uuid", uuid.toString());
		json.writeValue("active", active);
		if (talosIdentifier != null) json.writeValue("talosIdentifier", talosIdentifier);
		json.writeArrayStart("components");
		for (int i = 0; i < components.size; i++) json.writeValue(components.get(i), null);
		json.writeArrayEnd();
		json.writeArrayStart("children");
		for (int i = 0; i < children.size; i++) json.writeValue(children.get(i), null);
		json.writeArrayEnd();
	}

	@Override
	public void read (Json json, JsonValue jsonValue) {
		name = jsonValue.getString("name", "");
		String uuidString = jsonValue.getString("uuid", null);
		if (uuidString != null) uuid = UUID.fromString(uuidString);
		active = jsonValue.getBoolean("active", true);
		talosIdentifier = jsonValue.getString("talosIdentifier", talosIdentifier);

		JsonValue componentValues = jsonValue.get("components");
		if (componentValues != null) {
			for (JsonValue componentValue : componentValues) {
				AComponent component = newComponent(componentValue.getString("type"));
				component.setGameObject(this);
				component.read(json, componentValue);
				components.add(component);
			}
		}
		// Every object has a transform, even when its JSON lists none.
		if (getTransformComponent() == null) addComponent(new TransformComponent());

		JsonValue childValues = jsonValue.get("children");
		if (childValues != null) {
			for (JsonValue childValue : childValues) {
				GameObject child = new GameObject();
				child.talosIdentifier = talosIdentifier;
				child.read(json, childValue);
				addGameObject(child);
			}
		}
	}

	private static AComponent newComponent (String type) {
		try {
			return (AComponent)ClassReflection.newInstance(ClassReflection.forName(COMPONENT_PACKAGE + type));
		} catch (ReflectionException e) {
			throw new GdxRuntimeException("Unknown component type " + type, e);
		}
	}

	@Override
	public String toString () {
		return name;
	}
}
