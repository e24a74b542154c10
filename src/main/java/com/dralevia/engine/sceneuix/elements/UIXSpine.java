/*
 * Shows a Spine skeleton animation loaded from the src attribute and lets other UI elements follow
 * its bones. Each bind child becomes a Binding that creates its own child elements, records them
 * as sub-actors, and on every act call moves them to its bone's position, optionally copying
 * rotation and slot colour. The sub-actors are added to whichever group this actor joins, so they
 * are its siblings rather than its children. Bindings with an id are also kept by id for get and
 * reportChildren.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXParentElement;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.utils.MiscUtils;

public class UIXSpine extends SpineActor implements UIXParentElement<UIXSpine>{


	/**
	 * Links one named bone, and a slot looked up by the same name, to the elements created from a
	 * bind element's children.
	 */
	private class Binding {

		private Bone bone;
		private Slot slot;
		private String id;

		private Array<UIXElement> payloads = new Array<>();

		private Vector2 offset = new Vector2();

		private boolean isColorBound = false;
		private boolean isRotationBound = false;

		public String getId() {
			return id;
		}

		public Binding(XmlReader.Element element) {
			id = element.getAttribute("id", null);

			String boneString = element.getAttribute("bone");
			// Runs during initFromXML after the skeleton has been set and sceneRef assigned, since
			// both lookups and child creation depend on them.
			bone = getSkeleton().findBone(boneString);
			slot = getSkeleton().findSlot(boneString);

			isRotationBound = element.getBooleanAttribute("rotation", false);

			isColorBound = element.getBooleanAttribute("color", false);


			int childCount = element.getChildCount();

			for(int i = 0; i < childCount; i++) {
				XmlReader.Element xmlElement = element.getChild(i);

				UIXElement element1 = sceneRef.createElement(xmlElement);
				if(element1 != null) {
					payloads.add(element1);
					subActors.add(element1.view());
				}
			}

			String offsetString = element.getAttribute("offset", null);
			if(offsetString != null) {
				// An offset such as "12, -4" gives (12, -4); a value that does not split into
				// exactly two parts leaves the offset at zero.
				String[] split = offsetString.split(",");
				if(split.length == 2) {
					offset.set(Float.parseFloat(split[0].trim()), Float.parseFloat(split[1].trim()));
				}
			}

		}

		public void update() {

			for(int i = 0; i < payloads.size; i++) {
				UIXElement raw = payloads.get(i);

				Actor actor = raw.view();

				if(bone != null) {
					float x = bone.getWorldX();
					float y = bone.getWorldY();

					// The static vector is reused for every payload instead of allocating a new
					// one each frame.
					Vector2 vec = MiscUtils.vec;

					vec.set(x, y);

					Group parent = actor.getParent();
					// The bone's world position is converted into the payload parent's local
					// coordinates before the offset is added, so the offset is measured in that
					// parent's units.
					parent.stageToLocalCoordinates(vec);

					vec.add(offset);

					actor.setPosition(vec.x, vec.y);

					if(isRotationBound) {
						actor.setRotation(bone.getWorldRotationX());
					}

					if(isColorBound) {
						if(slot != null) {
							actor.setColor(slot.getColor());
						}
					}
				}

			}

		}
	}



	private UIXScene sceneRef;

	private Array<Binding> bindings = new Array<>();

	private Array<Actor> subActors = new Array<>();

	private ObjectMap<String, Binding> bindingMap = new ObjectMap<>();

	@Override
	public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {

		this.sceneRef = scene;

		String src = element.getAttribute("src");

		setSkeletonRenderer(scene.getResourceProvider().getSkeletonRenderer());
		setFromData(scene.getResourceProvider().getSkeleton(src));

		adjustUsingBoundingBox = true;

		boolean loop = element.getBooleanAttribute("loop", false);

		if(element.hasAttribute("animation")) {
			playAnimation(element.getAttribute("animation"), loop);
		} else {
			// play first animation
			Array<Animation> animations = getSkeletonData().getAnimations();
			playAnimation(animations.first().getName(), loop);
		}

		float scale = element.getFloatAttribute("scale", 1);

		String offsetString = element.getAttribute("offset", null);
		Vector2 offset = new Vector2();
		if(offsetString != null) {
			String[] split = offsetString.split(",");
			offset.set(Float.parseFloat(split[0].trim()), Float.parseFloat(split[1].trim()));
		}

		setSpineScale(scale, offset.x, offset.y);

		//bind stuff
		Array<XmlReader.Element> childrenByName = element.getChildrenByName("bind");
		for(XmlReader.Element bindingElement : childrenByName) {
			Binding binding = new Binding(bindingElement);
			bindings.add(binding);

			if(binding.getId() != null) {
				bindingMap.put(binding.getId(), binding);
			}
		}

	}

	@Override
	public <P extends UIXElement> P get(String str) {
		// Returns only the first payload of the binding with that id.
		return (P) bindingMap.get(str).payloads.first();
	}

	@Override
	public void reportChildren(ObjectMap<String, UIXElement> elements) {
		for(ObjectMap.Entry<String, Binding> entry : bindingMap) {
			elements.put(entry.key, entry.value.payloads.first());
		}
	}

	@Override
	protected void setParent(Group parent) {
		super.setParent(parent);

		if(parent != null) {

			// Sub-actors are added to the new parent after this actor is attached, so they sit
			// above the skeleton in that group's drawing order.
			for(Actor actor : subActors) {
				parent.addActor(actor);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Bindings update after super.act runs, so payloads take the bone positions as they stand
		// after it.
		for(int i = 0; i < bindings.size; i++) {
			Binding binding = bindings.get(i);
			binding.update();
		}
	}

	@Override
	public UIXSpine view() {
		return this;
	}
}
