/*
 * Pooled entity that animates a Person through a scene2d Actor. bind seeds the actor from the
 * person's position and scale, then each update copies the actor's position and horizontal scale
 * back onto the person. Unlike ActorGoBinder, it keeps no registry and no rotation.
 */
package com.dralevia.zombieoutpost.game.entities;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.EntitySystem;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.entities.SimpleEntity;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.ui.GameUI;

public class ActorPersonBinder extends SimpleEntity {

	static {
		Pooling.ENTITY_POOL.addPool(ActorPersonBinder::new, ActorPersonBinder.class);
	}

	private Actor actor;
	private Person person;

	public ActorPersonBinder() {
		actor = new Actor();
	}

	public Actor getActor() {
		return actor;
	}

	public static ActorPersonBinder bind (Person person) {
		EntitySystem entitySystem = API.get(EntitySystem.class);

		ActorPersonBinder binder = entitySystem.createEntity(ActorPersonBinder.class);
		binder.set(person);

		return binder;
	}

	public void detach () {
		remove();
	}

	private void set (Person person) {
		this.person = person;
		GameUI.addActorEntityToGame(actor);

		actor.setPosition(person.getX(), person.getY());
		// Person scale is one value, so it is applied to both axes and only scaleX is read back in
		// update.
		actor.setScale(person.getScale(), person.getScale());
		actor.clearActions();
	}

	@Override
	public void remove () {
		super.remove();
		actor.remove();
	}

	@Override
	public void update (float delta) {
		// Runs every frame until detach, so the person follows the actor's actions.
		person.setPosition(actor.getX(), actor.getY());
		person.setScale(actor.getScaleX());
	}
}
