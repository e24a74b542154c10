/*
 * Base class for short text flyouts shown over a fighter in a mission. NOTIFY picks the subclass
 * and anchor fighter from an action and stat. It creates the entity through the EntitySystem, sets
 * its image from getAssetName and calls start. start places the image on the world's effect layer
 * and plays a punch, rise and shrink sequence that removes the entity when done. The timeScale
 * given to start shortens the phases.
 */
package com.dralevia.zombieoutpost.logic.missions.missiontextnotifiers;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionAction;
import com.dralevia.zombieoutpost.logic.worlds.AMissionWorld;

public abstract class MissionTextNotifierEntity extends SimpleEntity {
	/**
	 * Speed factor for animate; durations are divided by it, so 2 halves them.
	 */
	private float timeScale = 1f;

	protected final Image image;

	public Image getImage() {
		return image;
	}

	public MissionTextNotifierEntity() {
		image = new Image();

		image.setScaling(Scaling.fit);


		// Fit scaling within 500x110 and a centre origin make scaling and rotation pivot around
		// the middle.
		image.setSize(500, 110);

		image.setOrigin(Align.center);
	}

	protected abstract String getAssetName();

	public void start(AMissionWorld missionWorld, float x, float y, float offsetY, float timeScale) {

		this.timeScale = timeScale;

		// Centres the image on x: a 500-wide image starts 250 left of it and is raised by offsetY.
		float xOffset = -image.getWidth() / 2f;
		position.set(x + xOffset, y + offsetY);

		image.setPosition(position.x, position.y);

		missionWorld.getEffectLayer().addActor(image);

		image.setScale(1f, 1f);

		animate();
	}

	/**
	 * Left empty because movement comes from scene2d actions, not per-frame code.
	 */
	@Override
	public void update(float dt) {

	}

	protected void animate() {
		float dur = 0.1f;
		// At timeScale 1 the sequence runs 0.1 + 0.1 + 0.4 + 0.25 = 0.85 s, and the final run then
		// removes the entity. A timeScale of 0 makes the divided durations infinite.
		image.addAction(sequence(
				parallel(
						scaleTo(1.34f, 1.3f, (dur / timeScale), Interpolation.sineIn),
						rotateTo(15f, (dur / timeScale))
				),
				parallel(
						scaleTo(1.1f, 1.1f, dur, Interpolation.sineOut),
						rotateTo(0f, (dur / timeScale))
				),
				sequence(
						moveTo(position.x, position.y + 40, (dur * 4) / timeScale),
						scaleTo(0f, 0f, (dur * 2.5f) / timeScale)
				),
				run(new Runnable() {
					@Override
					public void run () {
						remove();
					}
				})
		));
	}

	@Override
	public void reset() {
		super.reset();

		image.remove();
	}


	/**
	 * PETKILL is checked before stat, so stat is not read for it; otherwise stat picks the class.
	 * Stun, dodge, life steal, crit, poison and pet kill anchor to the target; combo, regen and
	 * any other stat anchor to the source.
	 */
	public static <T extends MissionTextNotifierEntity> T NOTIFY(AMissionWorld missionWorld, MissionAction action, MStat stat, float yOffset, float timeScale) {
		String entityIdName;
		Class<? extends MissionTextNotifierEntity> cls;

		if(action.getAction() == MissionAction.Action.PETKILL) {
			cls = MissionTextNotifierPetKill.class;
			entityIdName = action.getTarget().getName();
		} else {
			if (stat.equals(MStat.STUN)) {
				cls = MissionTextNotifierStun.class;
				entityIdName = action.getTarget().getName();

			} else if (stat.equals(MStat.DODGE)) {
				cls = MissionTextNotifierDodge.class;
				entityIdName = action.getTarget().getName();
			} else if (stat.equals(MStat.COMBO)) {
				cls = MissionTextNotifierCombo.class;
				entityIdName = action.getSource().getName();
			} else if (stat.equals(MStat.LIFE_STEAL)) {
				cls = MissionTextNotifierLifeSteal.class;
				entityIdName = action.getTarget().getName();
			} else if (stat.equals(MStat.REGEN)) {
				cls = MissionTextNotifierRegen.class;
				entityIdName = action.getSource().getName();
			} else if (stat.equals(MStat.CRIT)) {
				cls = MissionTextNotifierCritical.class;
				entityIdName = action.getTarget().getName();
			} else if (stat.equals(MStat.POISON)) {
				cls = MissionTextNotifierPoison.class;
				entityIdName = action.getTarget().getName();
			} else {
				entityIdName = action.getSource().getName();
				cls = MissionTextNotifierEntity.class;
			}
		}

		// Looks up the anchor fighter by name in the world and uses its UI point.
		Vector2 position = missionWorld.getFighters().get(entityIdName).getUIPosition();

		// The new entity's image gets "ui/missionstextflyout/" + asset name + "-en", for example
		// "ui/missionstextflyout/ui-missions-stun-en", and start places it 100 + yOffset above the
		// anchor.
		T entity = API.get(EntitySystem.class).createEntity(cls);

		((MissionTextNotifierEntity) entity).getImage().setDrawable(Resources.getDrawable("ui/missionstextflyout/" + ((MissionTextNotifierEntity) entity).getAssetName() + "-en"));

		((MissionTextNotifierEntity) entity).start(missionWorld, position.x, position.y, 100 + yOffset, timeScale);

		return entity;
	}
}
