/*
 * Animates a batch of actor entities flying from a source point to a target point, with callbacks
 * for each item and for the whole batch. Callers obtain a pooled FlyOutData from make, fill it in,
 * and pass it to execute or executeNonLinearAnimation. execute bursts each entity out and then
 * eases it to the target. executeNonLinearAnimation arcs each entity up, drops it, and then flies
 * it in. Each entity carries its whole timeline as one scene2d action sequence, so timing follows
 * the actors' stage updates. When the batch ends, onFinish removes every entity and frees the data
 * back to the pool.
 */
package com.dralevia.zombieoutpost.ui.entities;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.audio.AudioManager;

public class FlyOutSystem {

	/**
	 * Created lazily by getInstance; dispose only clears the reference, so the next getInstance
	 * builds a new one.
	 */
	private static FlyOutSystem instance;

	/**
	 * Seconds for the rise and drop phases of executeNonLinearAnimation; the rise time also sets
	 * the fade-in length (0.25 * 0.6 = 0.15 s).
	 */
	private static final float NON_LINEAR_TIME_TO_PEAK = 0.25f;
	private static final float NON_LINEAR_TIME_TO_TARGET = 0.5f;
	private static final float NON_LINEAR_TIME_TO_DROP = 0.4f;

	private FlyOutSystem() {

	}

	public static FlyOutSystem getInstance() {
		if(instance == null) {
			instance = new FlyOutSystem();
		}
		return instance;
	}

	/**
	 * Shared scratch vectors. Their x and y are copied into actions as floats when the actions are
	 * built, so reusing them on the next loop pass does not move entities that are already set up.
	 */
	protected static Vector2 tmp = new Vector2();
	protected static Vector2 tmp2 = new Vector2();
	protected static Vector2 tmp3 = new Vector2();

	/**
	 * The returned data goes back to the pool in onFinish once the batch completes, so it must not
	 * be used after that.
	 */
	public static FlyOutData make() {
		return Pools.obtain(FlyOutData.class);
	}

	public static void dispose() {
		instance = null;
	}

	public static void execute(FlyOutData data) {
		FlyOutSystem flyOutSystem = FlyOutSystem.getInstance();

		Array<SimpleActorEntity<?>> entities = data.getEntities();
		entities.clear();
		// Held in a one-element array so the completion lambdas can increment it. The batch ends
		// when the count reaches getCount, whichever entity lands last.
		final int[] completedCount = {0};

	// With a count of zero no action is built, so no callback runs and the data is not returned to
	// the pool.
	for(int i = 0; i < data.getCount(); i++) {
			SimpleActorEntity entity = data.getEntityGenerator().generate();
			tmp.set(data.getSourceX(), data.getSourceY());
			// The start point is the source plus its offset, jittered by an inclusive random
			// -30..30 on each axis.
			entity.setPosition(tmp.x + MathUtils.random(-30, 30) + data.getSourceOffsetX(), tmp.y + MathUtils.random(-30, 30) + data.getSourceOffsetY());
			entities.add(entity);
			tmp3.set(data.getTargetX() + data.getTargetOffsetX(), data.getTargetY() + data.getTargetOffsetY());
			// The burst point is the unoffset source plus a random value in ±getRandomOffset on
			// each axis; the source offsets are not applied here.
			tmp2.set(tmp).add(MathUtils.random(-data.getRandomOffset(), data.getRandomOffset()), MathUtils.random(-data.getRandomOffset(), data.getRandomOffset()));

			// Duration scales with the distance from the burst point to the target at 3000 units
			// per second. For example, 1500 units with a multiplier of 1 gives 0.5 s.
			float duration = (tmp3.dst(tmp2) / 3000f) * data.getDurationMul();

			// Each entity starts invisible, and the fade-in in the sequence below brings alpha
			// back up; clearing the actions first keeps earlier timelines on the actor from
			// running alongside.
			entity.getActor().getColor().a = 0;
			entity.getActor().clearActions();
			entity.getActor().setOrigin(Align.center);

			entity.getActor().setSize(data.getWidth(), data.getHeight());

			// A Group applies scale to its children only with transform enabled, so the scale
			// pulses would not show without this.
			if(entity.getActor() instanceof Group) {
				((Group) entity.getActor()).setTransform(true);
			}

			long audioID = data.getAudioID();

			boolean lastItem = i == (data.getCount() - 1);
			boolean isOnFlyOutStartFirstItem = i == 0;

			// Stagger of 0.05 s per index: index 4 starts after 0.2 s.
			float delay = i/2f * 0.1f;
			MoveToAction moveToAction = Actions.moveTo(tmp3.x, tmp3.y, duration, Interpolation.pow3Out);
			// The move runs alongside a scale pulse to the target scale over 70% of the duration
			// and back to 1 over the last 30%. Optional callback and fade actions are added to
			// this parallel below.
			ParallelAction finalFlyInAction = Actions.parallel(
					moveToAction,
					Actions.sequence(
							Actions.scaleTo(data.getTargetScaleX(), data.getTargetScaleY(), duration*0.7f, Interpolation.sineOut),
							Actions.scaleTo(1, 1, duration*0.3f, Interpolation.sineIn)
					)
			);

			if (data.getOnBeforeIndividualComplete() != null && data.getBeforeIndividualCompleteLeadSeconds() > 0f) {
				// Fires the lead time before the move ends, clamped to the range 0..duration. With
				// duration 0.5 and lead 0.2 it fires at 0.3 s; a lead of 0.8 fires at 0 s.
				float timeIndividual = Math.max(0f, duration - Math.min(duration, data.getBeforeIndividualCompleteLeadSeconds()));
				finalFlyInAction.addAction(Actions.sequence(
						Actions.delay(timeIndividual),
						Actions.run(data.getOnBeforeIndividualComplete())
				));
			}

			// Only the last index gets this callback. That item starts last, but durations differ
			// by distance, so it is not always the last to land.
			if (lastItem && data.getOnBeforeComplete() != null && data.getBeforeCompleteLeadSeconds() > 0f) {
				float time = Math.max(0f, duration - Math.min(duration, data.getBeforeCompleteLeadSeconds()));
				finalFlyInAction.addAction(Actions.sequence(
						Actions.delay(time),
						Actions.run(data.getOnBeforeComplete())
				));
			}

			// The fade-out starts together with the fly-in, not after it.
			if (data.getFadeOutDuration() > 0) {
				finalFlyInAction.addAction(CustomActions.fadeOut(data.getFadeOutDuration()));
			}

			// Order: wait the stagger, then a 0.2 s burst that plays the sound, fades in and moves
			// to the burst point. The two scaleTo(1,1) steps only hold scale at 1. Then the fly-in
			// runs, then the completion step.
			entity.getActor().addAction(Actions.sequence(
					Actions.delay(delay),
					Actions.parallel(
							Actions.run(() -> {
								AudioManager.controller().postGlobalEvent(audioID);
							}),
							CustomActions.fadeIn(0.2f),
							Actions.sequence(
									Actions.scaleTo(1f, 1f, 0.1f, Interpolation.linear),
									Actions.scaleTo(1f, 1f, 0.1f, Interpolation.linear)
							),
							Actions.moveTo(tmp2.x, tmp2.y, 0.2f)
					),
					finalFlyInAction,
					Actions.run(() -> {
						if (data.getOnIndividualComplete() != null) {
							data.getOnIndividualComplete().run();
						}
						// Completion of the final entity to land ends the batch. onFinish removes
						// every entity in the list.
						if (++completedCount[0] == data.getCount()) {
							if (data.getOnTotalComplete() != null) {
								data.getOnTotalComplete().run();
							}
							flyOutSystem.onFinish(data, entities);
						}
					})
			));

			// onStart is attached to the first entity as its own action, so its delay counts from
			// this call and not from the stagger.
			if (isOnFlyOutStartFirstItem) {
				Runnable onStart = data.getOnStart();
				if (onStart != null) {
					entity.getActor().addAction(
							Actions.sequence(
									Actions.delay(data.getOnStartRunnableDelay()),
									Actions.run(onStart)));
				}
			}

		}

	}

	/**
	 * Uses fixed timings for every entity. It waits 0.013 s per index, fades in with the sound,
	 * rises to a peak in 0.25 s and falls in 0.4 s. It then flies to the target in 0.62 s with a
	 * pulse to 1.2 scale, fading out from 58% of that flight. It uses a local list, not
	 * data.getEntities.
	 */
	public static void executeNonLinearAnimation(FlyOutData data) {
		FlyOutSystem flyOutSystem = FlyOutSystem.getInstance();

		Array<SimpleActorEntity<?>> entities = new Array<>();

		for (int i = 0; i < data.getCount(); i++) {
			boolean lastItem = i == (data.getCount() - 1);
			SimpleActorEntity entity = data.getEntityGenerator().generate();

			Actor actor = entity.getActor();
			actor.setSize(data.getWidth(), data.getHeight());

			Vector2 pointA = Pools.obtain(Vector2.class).set(data.getSourceX() + MathUtils.random(-30, 30), data.getSourceY() + MathUtils.random(-30, 30));
			entity.setPosition(pointA.x, pointA.y);
			entities.add(entity);
			// The peak sits roughly 60..120 units above the start point, with ±20 sideways drift.
			Vector2 pointB = Pools.obtain(Vector2.class).set(pointA.x + MathUtils.random(-20, 20), pointA.y + 80f + MathUtils.random(-20, 40)); // midpoint
			// The drop point is 90 units below the peak, jittered -20..15 vertically and ±140
			// sideways.
			Vector2 pointC = Pools.obtain(Vector2.class).set(pointB.x + MathUtils.random(-140, 140), pointB.y - 90f + MathUtils.random(-20, 15)); // actualFlyInPoint
			// The target offsets are not applied in this path.
			Vector2 pointD = Pools.obtain(Vector2.class).set(data.getTargetX(), data.getTargetY());

			entity.getActor().getColor().a = 0;
			entity.getActor().clearActions();
			entity.getActor().setOrigin(Align.center);


			// Optional callbacks become Actions.delay(0f) when absent, so the parallel always has
			// five members. Lead times are clamped into 0..0.62 like in execute.
			entity.getActor().addAction(
				Actions.sequence(
						Actions.delay(i * 0.013f),
						Actions.parallel(
								Actions.run(() -> {
									AudioManager.controller().postGlobalEvent(data.getAudioID());
								}),
								CustomActions.fadeIn(NON_LINEAR_TIME_TO_PEAK * 0.6f)
						),
						Actions.moveTo(pointB.x, pointB.y, NON_LINEAR_TIME_TO_PEAK, Interpolation.sine), // sin approaching peak
						Actions.moveTo(pointC.x, pointC.y, NON_LINEAR_TIME_TO_DROP, Interpolation.fastSlow), // gravity aka fall
						Actions.parallel(
								Actions.moveTo(pointD.x, pointD.y, 0.62f, Interpolation.pow3Out),
								Actions.sequence(
										Actions.scaleTo(1.2f, 1.2f, 0.62f*0.7f, Interpolation.sineOut),
										Actions.scaleTo(1, 1, 0.62f*0.3f, Interpolation.sineIn)
								),
								Actions.sequence(
										Actions.delay(0.62f * 0.58f),
										CustomActions.fadeOut(0.62f * 0.42f)
								),
								(data.getOnBeforeComplete() != null && data.getBeforeCompleteLeadSeconds() > 0f) && lastItem
										? Actions.sequence(
										Actions.delay(Math.max(0f, 0.62f - Math.min(0.62f, data.getBeforeCompleteLeadSeconds()))),
										Actions.run(data.getOnBeforeComplete())
										) : Actions.delay(0f),
								(data.getOnBeforeIndividualComplete() != null && data.getBeforeIndividualCompleteLeadSeconds() > 0f)
										? Actions.sequence(
										Actions.delay(Math.max(0f, 0.62f - Math.min(0.62f, data.getBeforeIndividualCompleteLeadSeconds()))),
										Actions.run(data.getOnBeforeIndividualComplete())
										) : Actions.delay(0f)
						),
						Actions.run(() -> {
							if (data.getOnIndividualComplete() != null) {
								data.getOnIndividualComplete().run();
							}
							// All durations are fixed and the start delay grows with the index, so
							// the last index is also the last to land and can end the batch.
							if (lastItem) {
								if (data.getOnTotalComplete() != null) {
									data.getOnTotalComplete().run();
								}
								flyOutSystem.onFinish(data, entities);
							}
						})
				)
			);
		}
	}

	/**
	 * Removes each entity, empties the list and returns the data to the pool. Both execute paths
	 * call this only once per batch.
	 */
	private void onFinish(FlyOutData data, Array<SimpleActorEntity<?>> entities) {
		for (SimpleActorEntity<?> entity : entities) {
			entity.remove();
		}

		entities.clear();

		Pools.free(data);
	}
}
