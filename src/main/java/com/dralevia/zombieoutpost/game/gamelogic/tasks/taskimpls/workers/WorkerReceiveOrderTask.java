/*
 * Runs the worker's order-taking step as a timed task. update adds up frame time until a
 * booster-scaled duration passes. It then hands the order to the order system, sets the next task
 * and completes. getProgress gives the fraction of time elapsed for a progress display. Workers
 * named "extra-worker" use a fixed short duration and move on to WORKER_FLEX_ITS_SPEED instead of
 * idling. In onComplete they also throw hearts from the first customer in their slot's collection
 * queue.
 */
package com.dralevia.zombieoutpost.game.gamelogic.tasks.taskimpls.workers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.Customer;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Worker;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.Task;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskVisualProgressIndicator;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.ui.entities.BounceEntity;
import com.dralevia.zombieoutpost.ui.entities.EmojiEntity;
import com.dralevia.zombieoutpost.ui.entities.TextEntity;
import com.dralevia.zombieoutpost.ui.utils.Emojis;

public class WorkerReceiveOrderTask extends Task implements TaskVisualProgressIndicator {

	private float track = 0.0f;
	private float duration;

	private float progress = 0;

	@Override
	public void update(World world, Person person, float delta) {
		Worker worker = ((Worker)person);

		track += delta;
		// Recomputed every frame, so a booster change applies while the task is running: a
		// multiplier of 2 gives 0.5 seconds and 4 gives 0.25.
		duration = 1f / API.get(BoosterManager.class).getMulValue(GameParams.CUSTOMER_ORDER_DELAY_MUL.get());

		if(worker.getCharacterName().equals("extra-worker")) {
			duration = 0.3f;
		}

		// Can exceed 1 on the frame that finishes the task, because track has already passed
		// duration.
		progress = track / duration;

		if(track > duration) {

			world.getOrderSystem().onOrderTaken(worker);
			if(person.getCharacterName().equals("extra-worker")) {
				person.setNextTaskType(TaskType.WORKER_FLEX_ITS_SPEED);
			} else {
				person.setNextTaskType(TaskType.WORKER_IDLE);
			}

			setComplete(world, person, true);


			// Gives regular workers roughly a 30% chance of a reaction emoji, split evenly between
			// LOVE and THUMBS_UP.
			if(MathUtils.random() >= 0.7f && !worker.getCharacterName().equals("extra-worker")) {
				int random = MathUtils.random(0, 1);
				if(random == 0) {

					EmojiEntity.show(person.getGameObject(), Emojis.Emoji.LOVE);
				}

				if(random == 1) {
					EmojiEntity.show(person.getGameObject(), Emojis.Emoji.THUMBS_UP);
				}
			}
		}
	}

	@Override
	public void reset () {
		super.reset();

		track = 0;
		progress = 0;
	}

	@Override
	public float getProgress () {
		return progress;
	}

	@Override
	public boolean isActive () {
		return true;
	}

	@Override
	protected void onComplete (World world, Person person) {
		super.onComplete(world, person);

		// The instant text appears only when the multiplier is 10 or more, since 1/10 = 0.1. The
		// extra worker's fixed 0.3 never qualifies.
		if(duration <= 0.1f) {
			Vector2 pos = person.getPosition();
			TextEntity.make(pos.x, pos.y + 3.5f, I18NKeys.INSTANT_EXCLAIM.getKey(), 100f, 2);
		}

		Worker worker = ((Worker)person);
		if(worker.getCharacterName().equals("extra-worker")) {
			Customer emitActor = (worker.getOrderSlot().getCustomerCollectionQueue().first());

			BounceEntity.throwManyUI(Resources.getDrawable("ui-heart-particle"), emitActor.getX(), emitActor.getY() + 1.5f,
					12, true);
		}

	}
}
