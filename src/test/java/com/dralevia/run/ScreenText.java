package com.dralevia.run;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Stands in for the display: the game's stages as text, each visible actor with its class, its
 * text where it has one, and its bounds in the surface pixels that :tap takes (x, y from the top
 * left).
 */
public final class ScreenText {
	private final StringBuilder out = new StringBuilder();
	private final Set<Stage> stages = Collections.newSetFromMap(new IdentityHashMap<>());

	/** Read on the GL thread, between two frames. */
	public static String onGLThread() {
		CompletableFuture<String> text = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				text.complete(new ScreenText().read());
			} catch (RuntimeException e) {
				text.completeExceptionally(e);
			}
		});
		try {
			return text.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			return "screen: not read (" + e + ")\n";
		}
	}

	/** The texts of the labels in an actor's tree, in order, each as |text|: for a widget on no stage. */
	public static String labels(Actor actor) {
		StringBuilder out = new StringBuilder();
		if (actor instanceof Label) out.append('|').append(((Label) actor).getText()).append('|');
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) out.append(labels(child));
		}
		return out.toString();
	}

	/** The first actor in an actor's tree, itself included, that matches; null if none does. */
	public static Actor find(Actor actor, Predicate<Actor> matches) {
		if (matches.test(actor)) return actor;
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				Actor found = find(child, matches);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The stages in the current screen's fields, then those that take input. */
	private String read() {
		Object screen = Gdx.app.getApplicationListener() instanceof Game
				? ((Game) Gdx.app.getApplicationListener()).getScreen() : null;
		out.append("screen: ").append(screen == null ? "none" : screen.getClass().getName()).append('\n');
		for (Class<?> type = screen == null ? null : screen.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (!Stage.class.isAssignableFrom(field.getType())) continue;
				field.setAccessible(true);
				try {
					stage((Stage) field.get(screen), type.getSimpleName() + "." + field.getName());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		processors(Gdx.input.getInputProcessor());
		return out.toString();
	}

	private void processors(InputProcessor processor) {
		if (processor instanceof Stage) stage((Stage) processor, "taking input");
		if (processor instanceof InputMultiplexer) {
			for (InputProcessor each : ((InputMultiplexer) processor).getProcessors()) processors(each);
		}
	}

	private void stage(Stage stage, String where) {
		if (stage == null || !stages.add(stage)) return;
		out.append("stage ").append(where).append('\n');
		for (Actor actor : stage.getActors()) actor(actor, 1);
	}

	private void actor(Actor actor, int depth) {
		if (!actor.isVisible()) return;
		out.append("  ".repeat(depth)).append(name(actor.getClass()));
		if (actor.getName() != null) out.append(" #").append(actor.getName());
		CharSequence text = actor instanceof Label ? ((Label) actor).getText()
				: actor instanceof TextButton ? ((TextButton) actor).getText()
				: actor instanceof TextField ? ((TextField) actor).getText() : null;
		if (text != null) out.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
		bounds(actor);
		out.append('\n');
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) actor(child, depth + 1);
		}
	}

	/** x, y, width, height in surface pixels: the box around the actor's four corners. */
	private void bounds(Actor actor) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int corner = 0; corner < 4; corner++) {
			Vector2 point = new Vector2(corner % 2 == 0 ? 0 : actor.getWidth(), corner < 2 ? 0 : actor.getHeight());
			actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(point));
			minX = Math.min(minX, point.x);
			maxX = Math.max(maxX, point.x);
			minY = Math.min(minY, point.y);
			maxY = Math.max(maxY, point.y);
		}
		out.append(String.format(" @ %d,%d %dx%d", Math.round(minX), Math.round(minY), Math.round(maxX - minX),
				Math.round(maxY - minY)));
	}

	private static String name(Class<?> type) {
		String name = type.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
