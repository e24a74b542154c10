/*
 * Keeps one toast popup on the root UI table and positions it next to an actor, a world object or
 * a point, with a pointer aimed at the target. The many overloads fill in text, width, colour,
 * click box and pointer side, then all reach showToast(Vector2, Actor, int, Table, Axis,
 * Runnable), which attaches the widget, places it, keeps the bubble on screen and plays a pop-in
 * animation. That call records the shown content, the click-box rectangle, the axis and the shown
 * flag, and hideToast clears them again. updateOnClick uses this state to decide what a tap
 * outside the toast does. Dialog and custom-screen events hide the toast.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.events.CustomScreenOpenedEvent;
import com.dralevia.zombieoutpost.events.DialogClosed;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.DialogShowStarted;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.IToastContent;
import com.dralevia.zombieoutpost.ui.widgets.ToastButtonUnlockContent;
import com.dralevia.zombieoutpost.ui.widgets.ToastTextContent;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class ToastSystem implements EventListener {

	/**
	 * Shared by every button-unlock overload; each call overwrites its text before showing it.
	 */
	private final ToastButtonUnlockContent TOAST_BUTTON_UNLOCK_CONTENT = new ToastButtonUnlockContent();
	/**
	 * Shared by every text overload; setText and setColor run on it before each show.
	 */
	private final ToastTextContent TEXT_CONTENT = new ToastTextContent();
	/**
	 * hideToast puts currentToastWidget back to this widget, so a widget passed to
	 * setCurrentToastWidget stays in use only until the next hide.
	 */
	private final ToastWidget defulatToastWidget = new ToastWidget();
	private ToastWidget currentToastWidget = defulatToastWidget;
	/**
	 * Added to the root UI behind the toast and sized to fill it while a toast is up; hideToast
	 * removes it.
	 */
	private final Table toastBackground;
	/**
	 * Extra sideways shift used only for corner pointer alignments in the main showToast;
	 * hideToast resets it to 0, so it has to be set again before each toast that needs it.
	 */
	private float xOffsetOverride;

	/**
	 * Set this before showing: showToast, hitToast and the bump all use whichever widget is
	 * current at the time of the call.
	 */
	public void setCurrentToastWidget(ToastWidget currentToastWidget) {
		this.currentToastWidget = currentToastWidget;
	}

	public Table getToastBackground() {
		return toastBackground;
	}

	/**
	 * Reused by every reward toast: showRewardToast refills it, and hideToast frees its children.
	 */
	private final WidgetsContainer<ARewardWidget<?>> rewardContainer;
	/**
	 * Actor whose area counts as the toast's target; a tap there bumps the toast instead of hiding
	 * it. Null means no such area.
	 */
	private Actor CLICK_BOX;
	/**
	 * The cached rectangle of CLICK_BOX in root UI coordinates, filled by updateClickBox and
	 * zeroed by hideToast.
	 */
	private float CLICK_BOX_X;
	private float CLICK_BOX_Y;
	private float CLICK_BOX_WIDTH;
	private float CLICK_BOX_HEIGHT;
	/**
	 * Set by the main showToast and cleared by hideToast; while it is false, updateOnClick ignores
	 * taps.
	 */
	private boolean TOAST_SHOWN;
	private Actor shownContent;
	/**
	 * Axis of the last shown toast, so bumpToast moves the widget along the same direction it
	 * popped in.
	 */
	private Axis currentAxis;

	/**
	 * Created on the first getInstance call; dispose drops this reference, so the next getInstance
	 * builds and registers a fresh instance.
	 */
	private static ToastSystem instance;

	public static ToastSystem getInstance() {
		if (instance == null) {
			instance = new ToastSystem();
		}
		return instance;
	}

	public Actor getShownContent() {
		return shownContent;
	}

	public void setXOffsetOverride(float xOffsetOverride) {
		this.xOffsetOverride = xOffsetOverride;
	}

	public enum Axis {
		VERTICAL,
		HORIZONTAL,
	}

	private ToastSystem() {
		toastBackground = new Table();
		toastBackground.setTouchable(null);

		rewardContainer = new WidgetsContainer<>();
		rewardContainer.setTouchable(Touchable.disabled);
		// Layout defaults for the reward grid: 30 padding around it, 10 spacing between cells and
		// 150 size per cell.
		rewardContainer.reserveCells(false).pad(30).defaults().space(10).size(150);

		// Registration lets the @EventHandler methods below receive dialog and screen events.
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	/**
	 * Looks only at whether the reward container has a parent, which it gets when showRewardToast
	 * passes it as toast content.
	 */
	public boolean isRewardToastShown() {
		return rewardContainer.hasParent();
	}

	public static void dispose() {
		instance = null;
	}

	/**
	 * x and y must be in root UI coordinates, the same space as the cached click box and the
	 * widget. A tap on the toast returns false so the widget's own listener can handle it. A tap
	 * in the click box bumps the toast and returns true to consume it. Any other tap hides the
	 * toast and returns false, so the tap still reaches what lies beneath.
	 */
	public boolean updateOnClick(float x, float y) {
		if (!TOAST_SHOWN)  return false;
		if (hitToast(x, y)) return false;

		if (hitClickBox(x, y)) {
			bumpToast();
			return true;
		} else {
			hideToast();
			return  false;
		}
	}

	/**
	 * Edges count as hits. Example: box at (100, 200) with size 50×40 accepts (150, 240) but not
	 * (151, 240).
	 */
	public boolean hitClickBox(float x, float y) {
		if (CLICK_BOX == null)  return false;
		return x >= CLICK_BOX_X && x <= CLICK_BOX_X + CLICK_BOX_WIDTH && y >= CLICK_BOX_Y && y <= CLICK_BOX_Y + CLICK_BOX_HEIGHT;
	}

	/**
	 * Compares against the widget's position and size in the root UI and ignores its scale, so
	 * during the pop-in animation the tested area is larger than what is drawn.
	 */
	public boolean hitToast(float x, float y) {
		return x >= currentToastWidget.getX() && x <= currentToastWidget.getX() + currentToastWidget.getWidth() && y >= currentToastWidget.getY() && y <= currentToastWidget.getY() + currentToastWidget.getHeight();
	}

	/**
	 * Converts the box's local origin to stage coordinates and then into root UI space. Width and
	 * height are the box's own unscaled size. The rectangle is cached only here, so it won't
	 * follow the box if the box moves afterwards.
	 */
	public void updateClickBox() {
		if (CLICK_BOX == null)  return;
		Vector2 position = Pools.obtain(Vector2.class).setZero();
		CLICK_BOX.localToStageCoordinates(position);
		GameUI.get().getRootUI().stageToLocalCoordinates(position);
		CLICK_BOX_X = position.x;
		CLICK_BOX_Y = position.y;
		CLICK_BOX_WIDTH = CLICK_BOX.getWidth();
		CLICK_BOX_HEIGHT = CLICK_BOX.getHeight();
		Pools.free(position);
	}

	/**
	 * The transform's world position is copied, so adding yOffset leaves the object unchanged, and
	 * it is used directly as the toast point. With a bottom pointer the bubble sits above that
	 * point. With no click box, any tap outside the toast hides it.
	 */
	public void showToast(GameObject scrapSourceSystem, CharSequence text, float width, GameFont font, Color color, int yOffset) {
		TEXT_CONTENT.setText(text, width, font);
		TEXT_CONTENT.getCurrentLabel().setColor(color);
		final Vector2 position = scrapSourceSystem.getComponent(TransformComponent.class).worldPosition.cpy();
		position.y += yOffset;
		showToast(position, null, Align.bottom, TEXT_CONTENT, Axis.VERTICAL);
	}

	/**
	 * Same placement as the overload above; onTap runs when the toast itself is clicked.
	 */
	public void showToast(GameObject scrapSourceSystem, CharSequence text, float width, GameFont font, Color color, int yOffset, Runnable onTap) {
		TEXT_CONTENT.setText(text, width, font);
		TEXT_CONTENT.getCurrentLabel().setColor(color);
		final Vector2 position = scrapSourceSystem.getComponent(TransformComponent.class).worldPosition.cpy();
		position.y += yOffset;
		showToast(position, null, Align.bottom, TEXT_CONTENT, Axis.VERTICAL, onTap);
	}

	/**
	 * The point is taken as root UI coordinates, and the bubble sits above it because the pointer
	 * is at the bottom.
	 */
	public void showToast(Vector2 position, CharSequence text, float width, GameFont font, Color color) {
		TEXT_CONTENT.setText(text, width, font);
		TEXT_CONTENT.getCurrentLabel().setColor(color);
		showToast(position, null, Align.bottom, TEXT_CONTENT, Axis.VERTICAL);
	}

	public void showToast(Vector2 position, CharSequence text, float width, GameFont font, Color color, Runnable onTap) {
		TEXT_CONTENT.setText(text, width, font);
		TEXT_CONTENT.getCurrentLabel().setColor(color);
		showToast(position, null, Align.bottom, TEXT_CONTENT, Axis.VERTICAL, onTap);
	}

	/**
	 * Goes through the actor overload with the vertical axis, so the toast goes above or below the
	 * button depending on its height on screen.
	 */
	public void showButtonUnlockToast(Actor location, CharSequence text) {
		TOAST_BUTTON_UNLOCK_CONTENT.setText(text);
		showToast(location, TOAST_BUTTON_UNLOCK_CONTENT, Axis.VERTICAL);
	}

	public void showButtonUnlockToast(Actor location, CharSequence text, Color color) {
		TOAST_BUTTON_UNLOCK_CONTENT.setText(text, color);
		showToast(location, TOAST_BUTTON_UNLOCK_CONTENT, Axis.VERTICAL);
	}

	public void showButtonUnlockToast(Actor location, CharSequence buildingName, CharSequence unlockText) {
		TOAST_BUTTON_UNLOCK_CONTENT.setTitleAndText(buildingName, unlockText);
		showToast(location, TOAST_BUTTON_UNLOCK_CONTENT, Axis.VERTICAL);
	}

	public void showButtonUnlockToast(Actor location, CharSequence text, Runnable onTap) {
		TOAST_BUTTON_UNLOCK_CONTENT.setText(text);
		showToast(location, TOAST_BUTTON_UNLOCK_CONTENT, Axis.VERTICAL, onTap);
	}

	/**
	 * The anchor also serves as the click box, so tapping the anchor again bumps the toast instead
	 * of hiding it.
	 */
	public void showToast(Actor location, CharSequence text, GameFont font) {
		showToast(location, location, text, font);
	}

	public void showToast(Actor location, CharSequence text, GameFont font, Runnable onTap) {
		showToast(location, location, text, font, onTap);
	}

	public void showToast(Actor location, CharSequence text, float width, GameFont font) {
		showToast(location, location, text, width, font, ColorLibrary.OUTER_SPACE.getColor());
	}

	public void showToast(Actor location, CharSequence text, float width, GameFont font, Runnable onTap) {
		showToast(location, location, text, width, font, onTap);
	}

	public void showToast(Actor location, CharSequence text, float width, GameFont font, Color color) {
		showToast(location, location, text, width, font, color, null);
	}

	public void showToast(Actor location, CharSequence text, float width, GameFont font, Color color, Runnable onTap) {
		showToast(location, location, text, width, font, color, onTap);
	}

	public void showToast(Actor location, CharSequence text, float width, GameFont font, Color color, int pointerAlignment) {
		showToast(location, location, text, width, font, color, pointerAlignment, null);
	}

	public void showToast(Actor location, CharSequence text, float width, GameFont font, Color color, int pointerAlignment, Runnable onTap) {
		showToast(location, location, text, width, font, color, pointerAlignment, onTap);
	}

	/**
	 * Uses a default width of 500 and the OUTER_SPACE colour.
	 */
	public void showToast(Actor showAt, Actor box, CharSequence text, GameFont font) {
		showToast(showAt, box, text, 500, font, ColorLibrary.OUTER_SPACE.getColor(), null);
	}

	public void showToast(Actor showAt, Actor box, CharSequence text, GameFont font, Runnable onTap) {
		showToast(showAt, box, text, 500, font, onTap);
	}

	public void showToast(Actor showAt, Actor box, CharSequence text, float width, GameFont font) {
		showToast(showAt, box, text, width, font, ColorLibrary.OUTER_SPACE.getColor(), null);
	}

	public void showToast(Actor showAt, Actor box, CharSequence text, float width, GameFont font, Runnable onTap) {
		showToast(showAt, box, text, width, font, ColorLibrary.OUTER_SPACE.getColor(), onTap);
	}

	/**
	 * Zero pointer offsets and the vertical axis let the main actor overload choose whether the
	 * toast goes above or below.
	 */
	public void showToast(Actor showAt, Actor box, CharSequence text, float width, GameFont font, Color color) {
		TEXT_CONTENT.setText(text, width, font);
		TEXT_CONTENT.getCurrentLabel().setColor(color);
		showToast(showAt, box, TEXT_CONTENT, 0, 0, Axis.VERTICAL, null);
	}

	public void showToast(Actor showAt, Actor box, CharSequence text, float width, GameFont font, Color color, Runnable onTap) {
		TEXT_CONTENT.setText(text, width, font);
		TEXT_CONTENT.getCurrentLabel().setColor(color);
		showToast(showAt, box, TEXT_CONTENT, 0, 0, Axis.VERTICAL, onTap);
	}

	/**
	 * An explicit pointer alignment skips the automatic choice between above and below.
	 */
	public void showToast(Actor showAt, Actor box, CharSequence text, float width, GameFont font, Color color, int pointerAlignment) {
		TEXT_CONTENT.setText(text, width, font);
		TEXT_CONTENT.getCurrentLabel().setColor(color);
		showToast(showAt, box, TEXT_CONTENT, pointerAlignment, null);
	}

	public void showToast(Actor showAt, Actor box, CharSequence text, float width, GameFont font, Color color, int pointerAlignment, Runnable onTap) {
		TEXT_CONTENT.setText(text, width, font);
		TEXT_CONTENT.getCurrentLabel().setColor(color);
		showToast(showAt, box, TEXT_CONTENT, pointerAlignment, onTap);
	}

	public void showToast(Actor location, Table content) {
		showToast(location, location, content, 0, 0, Axis.VERTICAL);
	}

	public void showToast(Actor location, Table content, Runnable onTap) {
		showToast(location, location, content, 0, 0, Axis.VERTICAL, onTap);
	}

	public void showToast(Actor location, Table content, Axis preferredAxis) {
		showToast(location, location, content, 0, 0, preferredAxis);
	}

	public void showToast(Actor location, Table content, Axis preferredAxis, Runnable onTap) {
		showToast(location, location, content, 0, 0, preferredAxis, onTap);
	}

	public void showToast(Actor location, Table content, int pointerAlignment) {
		showToast(location, location, content, pointerAlignment);
	}

	public void showToast(Actor location, Table content, int pointerAlignment, Runnable onTap) {
		showToast(location, location, content, pointerAlignment, onTap);
	}

	/**
	 * Aims at the horizontal centre of location. For a bottom pointer it moves to the top edge, so
	 * the bubble sits above. Otherwise it stays on the bottom edge. Example: location at (100, 50)
	 * with size 80×40 and a bottom pointer gives the point (140, 90).
	 */
	public void showToast(Actor location, Actor box, Table content, int pointerAlignment) {
		final Vector2 position = Pools.obtain(Vector2.class).setZero();
		location.localToStageCoordinates(position);
		GameUI.get().getRootUI().stageToLocalCoordinates(position);

		position.x += location.getWidth() / 2f;
		if (Align.isBottom(pointerAlignment)) {
			position.y += location.getHeight();
		}
		showToast(position, box, pointerAlignment, content, Axis.VERTICAL);
	}

	public void showToast(Actor location, Actor box, Table content, int pointerAlignment, Runnable onTap) {
		final Vector2 position = Pools.obtain(Vector2.class).setZero();
		location.localToStageCoordinates(position);
		GameUI.get().getRootUI().stageToLocalCoordinates(position);

		position.x += location.getWidth() / 2f;
		if (Align.isBottom(pointerAlignment)) {
			position.y += location.getHeight();
		}
		showToast(position, box, pointerAlignment, content, Axis.VERTICAL, onTap);
	}

	public void showToast(Actor location, Table content, int pointerPositionXOffset, int pointerPositionYOffset) {
		showToast(location, location, content, pointerPositionXOffset, pointerPositionYOffset, Axis.VERTICAL);
	}

	public void showToast(Actor location, Table content, int pointerPositionXOffset, int pointerPositionYOffset, Runnable onTap) {
		showToast(location, location, content, pointerPositionXOffset, pointerPositionYOffset, Axis.VERTICAL, onTap);
	}

	public void showToast(Actor location, Actor box, Table content, int pointerPositionXOffset, int pointerPositionYOffset, Axis preferredAxis) {
		showToast(location, box, content, pointerPositionXOffset, pointerPositionYOffset, preferredAxis, null);
	}

	/**
	 * Picks the pointer side from the anchor's screen position. Vertical: if the anchor's bottom
	 * edge plus offset is above 70% of the viewport height, the toast hangs below it with a top
	 * pointer. Otherwise the point moves to the top edge and uses a bottom pointer. Example:
	 * height 1000, y 750 > 700 gives top. Horizontal: in the right half the toast sits to the left
	 * with a right pointer, otherwise to the right of the anchor's right edge with a left pointer.
	 */
	public void showToast(Actor location, Actor box, Table content, int pointerPositionXOffset, int pointerPositionYOffset, Axis preferredAxis, Runnable onTap) {
		// Moves the pointer to the end of the widget's children, so it is drawn over the bubble.
		currentToastWidget.pointerImage.toFront();
		int pointerAlignment;

		Vector2 position = Pools.obtain(Vector2.class).setZero();
		location.localToStageCoordinates(position);
		GameUI.get().getRootUI().stageToLocalCoordinates(position);
		position.x += pointerPositionXOffset;
		position.y += pointerPositionYOffset;

		if (preferredAxis == Axis.VERTICAL) {
			position.x += location.getWidth() / 2f;
			float worldHeight = MiscUtils.uiViewport.getWorldHeight();

			if (position.y > worldHeight * 0.7) {
				pointerAlignment = Align.top;
			} else {
				position.y += location.getHeight();
				pointerAlignment = Align.bottom;
			}
		} else {
			position.y += location.getHeight() / 2f;
			float worldWidth = MiscUtils.uiViewport.getWorldWidth();

			if (position.x > worldWidth * 0.5f) {
				pointerAlignment = Align.right;
			} else {
				position.x += location.getWidth();
				pointerAlignment = Align.left;
			}
		}
		showToast(position, box, pointerAlignment, content, preferredAxis, onTap);
	}

	public void showToast(Actor location, Actor box, Table content) {
		showToast(location, box, content, 0, 0, Axis.VERTICAL);
	}

	public void showToast(Actor location, Actor box, Table content, Runnable onTap) {
		showToast(location, box, content, 0, 0, Axis.VERTICAL, onTap);
	}

	public void showToast(Vector2 position, Actor box, int pointerAlignment, Table content, Axis preferredAxis) {
		showToast(position, box, pointerAlignment, content, preferredAxis, null);
	}

	public void showToast(Vector2 position, Actor box, int pointerAlignment, Table content, Axis preferredAxis, Runnable onTap) {
		// Stops here, before any state changes, when the same content is already shown or the top
		// dialog is still opening.
		if (!canBeShown(content)) {
			return;
		}

		AudioManager.controller().postGlobalEvent(1081563622L);

		currentAxis = preferredAxis;
		TOAST_SHOWN = true;

		shownContent = content;
		currentToastWidget.setContent(content);
		// Packing first makes getWidth and getHeight below match the new content.
		currentToastWidget.pack();

		CLICK_BOX = box;
		// The box must be assigned before updateClickBox, which reads CLICK_BOX.
		updateClickBox();

		// Listeners are cleared in both branches, so a callback from the previous toast never
		// carries over.
		if (onTap != null) {
			currentToastWidget.clearListeners();
			currentToastWidget.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					onTap.run();
				}
			});
		} else {
			currentToastWidget.clearListeners();
		}

		Table rootUi = GameUI.get().getRootUI();
		// The background is added before the widget so the toast is drawn above it. fill-parent
		// stretches it over the whole root.
		rootUi.addActor(toastBackground);
		toastBackground.setFillParent(true);
		rootUi.addActor(currentToastWidget);

		currentToastWidget.setPointerAlignment(pointerAlignment);

		if (preferredAxis == Axis.VERTICAL) {
			// The toast is centred on x. With a top pointer the whole widget goes below the point,
			// with a bottom pointer above it, each spaced by the pointer's clipped height.
			// Example: y 600, height 120, clipped 15, top gives y 465. Alignments that are neither
			// top nor bottom leave Y as it was.
			currentToastWidget.setX(position.x - currentToastWidget.getWidth() / 2f);

			if (Align.isTop(pointerAlignment)) {
				currentToastWidget.setY(position.y - (currentToastWidget.getHeight() + currentToastWidget.getPointerClippedHeight()));
			} else if (Align.isBottom(pointerAlignment)) {
				currentToastWidget.setY(position.y + currentToastWidget.getPointerClippedHeight());
			}
		} else if (preferredAxis == Axis.HORIZONTAL) {
			// The toast is centred on y. Only exact left and right alignments set X, so corner
			// values leave X unchanged here.
			currentToastWidget.setY(position.y - currentToastWidget.getHeight() / 2f);

			if (pointerAlignment == Align.left) {
				currentToastWidget.setX(position.x + currentToastWidget.getPointerClippedWidth());
			} else if (pointerAlignment == Align.right) {
				currentToastWidget.setX(position.x - currentToastWidget.getWidth() - currentToastWidget.getPointerClippedWidth());
			}
		}

		// keep the bubble inside the screen, shifting the pointer back by the same amount
		if (preferredAxis == Axis.VERTICAL) {
			// Measures the bubble in stage coordinates before animateToast scales the widget down,
			// so the bounds are at full size. Example: bubble at x −30 gives an xOffset of 30, so
			// the widget moves right 30 and the pointer is offset −30 to stay on the target.
			final Vector2 bubblePositionOnStage = Pools.obtain(Vector2.class).setZero();
			final float worldWidth = MiscUtils.uiViewport.getWorldWidth();
			final Table bubble = currentToastWidget.bubble;
			bubble.localToStageCoordinates(bubblePositionOnStage);

			float xOffset = 0;
			if (bubblePositionOnStage.x < 0) {
				xOffset = -bubblePositionOnStage.x;
			} else if (bubblePositionOnStage.x + bubble.getWidth() > worldWidth) {
				float right = bubblePositionOnStage.x + bubble.getWidth();
				xOffset = -(right - worldWidth);
			}
			currentToastWidget.setX(currentToastWidget.getX() + xOffset);
			currentToastWidget.setPointerXOffset(-xOffset);
			Pools.free(bubblePositionOnStage);
		} else if (preferredAxis == Axis.HORIZONTAL) {
			// The same clamp applied to the vertical edges for horizontal toasts.
			final Vector2 bubblePositionOnStage = Pools.obtain(Vector2.class).setZero();
			final float worldHeight = MiscUtils.uiViewport.getWorldHeight();
			final Table bubble = currentToastWidget.bubble;
			bubble.localToStageCoordinates(bubblePositionOnStage);

			float yOffset = 0;
			if (bubblePositionOnStage.y < 0) {
				yOffset = -bubblePositionOnStage.y;
			} else if (bubblePositionOnStage.y + bubble.getHeight() > worldHeight) {
				float top = bubblePositionOnStage.y + bubble.getHeight();
				yOffset = -(top - worldHeight);
			}
			currentToastWidget.setY(currentToastWidget.getY() + yOffset);
			currentToastWidget.setPointerYOffset(-yOffset);
			Pools.free(bubblePositionOnStage);
		}

		// Corner alignments get the caller's extra shift. The pointer moves the opposite way, and
		// this setPointerXOffset replaces the value from the clamp step.
		if (pointerAlignment == Align.bottomRight || pointerAlignment == Align.topRight) {
			currentToastWidget.setX(currentToastWidget.getX() + xOffsetOverride);
			currentToastWidget.setPointerXOffset(-xOffsetOverride);
		} else if (pointerAlignment == Align.bottomLeft || pointerAlignment == Align.topLeft) {
			currentToastWidget.setX(currentToastWidget.getX() - xOffsetOverride);
			currentToastWidget.setPointerXOffset(xOffsetOverride);
		}

		// The animation starts after final placement, because its moveBy steps are relative to
		// this position.
		animateToast(preferredAxis, pointerAlignment);

		// The content's show hook runs only after the widget is placed and animating.
		if (content instanceof IToastContent) {
			((IToastContent) content).onShow();
		}
	}

	public void showRewardToast(Actor location, int widgetsPerRow, int pointerPositionYOffset, RewardPayload payload) {
		showRewardToast(location, widgetsPerRow, pointerPositionYOffset, payload, false);
	}

	/**
	 * Empties and refills the shared container, one widget per reward. Touchability is set inside
	 * the loop, so an empty payload leaves the setting from the previous call. childrenOnly lets
	 * taps reach the reward widgets but not the container. The anchor also acts as the click box.
	 */
	public void showRewardToast(Actor location, int widgetsPerRow, int pointerPositionYOffset, RewardPayload payload, boolean clickable) {
		final WidgetsContainer<ARewardWidget<?>> container = getInstance().rewardContainer;
		container.freeChildren();
		container.setWidgetPerRow(widgetsPerRow);
		Array<ARewardPayload> rewards = payload.getRewards();
		for (int i = 0; i < rewards.size; i++) {
			ARewardPayload rewardPayload = rewards.get(i);
			ARewardWidget<?> widget = ARewardWidget.obtain(rewardPayload);
			if (clickable) {
				container.setTouchable(Touchable.childrenOnly);
				widget.setOnClick(() -> UIUtils.getOnRewardClickRunnable(widget, rewardPayload, false).run());
			} else {
				container.setTouchable(Touchable.disabled);
			}
			container.add(widget);
		}
		getInstance().showToast(location, container, 0, pointerPositionYOffset);
	}

	/**
	 * Can be called when nothing is shown: onHide is skipped for null content, and removing an
	 * actor that has no parent does nothing. onHide runs first, while shownContent still refers to
	 * the content.
	 */
	public void hideToast() {
		if (shownContent instanceof IToastContent) {
			((IToastContent) shownContent).onHide();
		}
		xOffsetOverride = 0F;
		rewardContainer.freeChildren();
		toastBackground.remove();
		currentToastWidget.remove();
		currentToastWidget = defulatToastWidget;

		CLICK_BOX = null;
		CLICK_BOX_X = 0F;
		CLICK_BOX_Y = 0F;
		CLICK_BOX_WIDTH = 0F;
		CLICK_BOX_HEIGHT = 0F;

		shownContent = null;
		TOAST_SHOWN = false;
	}

	/**
	 * Identity-style check: the same content object can't be shown twice. All text overloads reuse
	 * TEXT_CONTENT, so while a text toast is up, another text toast is refused here. A toast is
	 * also refused while the top open dialog has not finished showing.
	 */
	private boolean canBeShown(Table content) {
		if (shownContent != null && shownContent.equals(content)) {
			return false;
		}
		final Array<ADialog> openDialogs = DialogManager.getOpenDialogs();
		return !DialogManager.isAnyOpen() || openDialogs.get(openDialogs.size - 1).isShown();
	}

	/**
	 * Any dialog starting or finishing its show, any dialog closing and any custom screen opening
	 * or closing all hide the toast.
	 */
	@EventHandler
	public void onDialogShowStarted(DialogShowStarted event) {
		hideToast();
	}

	@EventHandler
	public void onDialogShowComplete(DialogShowComplete event) {
		hideToast();
	}

	@EventHandler
	public void onDialogClosed(DialogClosed event) {
		hideToast();
	}

	@EventHandler
	public void onCustomScreenOpened(CustomScreenOpenedEvent event) {
		hideToast();
	}

	@EventHandler
	public void onCustomScreenClosed(CustomScreenClosedEvent event) {
		hideToast();
	}

	private void animateToast(Axis axis, int pointerAlignment) {
		animateToast(currentToastWidget, axis, pointerAlignment);
	}

	/**
	 * Transform is turned on so scaling takes effect. The widget starts at 40% size and any
	 * earlier actions are cleared. The origin is set on the pointer side, so the bubble grows out
	 * of its pointer. In parallel over 0.2 s it hops 20 units (up, or right) and back, and it
	 * scales to full size with swingOut. After that, transform is turned off again.
	 */
	public static void animateToast(Group widget, Axis preferredAxis, int pointerAlignment) {
		widget.setTransform(true);
		widget.setScale(0.4f);
		widget.clearActions();

		if (preferredAxis == Axis.VERTICAL) {
			widget.setOrigin(Align.isTop(pointerAlignment) ? Align.top : Align.bottom);
		}
		if (preferredAxis == Axis.HORIZONTAL) {
			widget.setOrigin(Align.isLeft(pointerAlignment) ? Align.left : Align.right);
		}

		if (preferredAxis == Axis.VERTICAL) {
			widget.addAction(Actions.parallel(
					Actions.sequence(Actions.moveBy(0, 20, 0.1f), Actions.moveBy(0, -20, 0.1f)),
					Actions.sequence(Actions.scaleTo(1, 1, 0.2f, Interpolation.swingOut), Actions.run(() -> widget.setTransform(false)))
			));
		} else {
			widget.addAction(Actions.parallel(
					Actions.sequence(Actions.moveBy(20, 0, 0.1f), Actions.moveBy(-20, 0, 0.1f)),
					Actions.sequence(Actions.scaleTo(1, 1, 0.2f, Interpolation.swingOut), Actions.run(() -> widget.setTransform(false)))
			));
		}
	}

	private void bumpToast() {
		bumpToast(currentToastWidget, currentAxis);
	}

	/**
	 * Plays only the 20-unit hop out and back, with no scaling. It doesn't clear actions, so a
	 * bump during the pop-in stacks with it, and each hop's moves cancel out.
	 */
	public static void bumpToast(Group widget, Axis axis) {
		if (axis == Axis.VERTICAL) {
			widget.addAction(Actions.sequence(
					Actions.moveBy(0, 20, 0.1f), Actions.moveBy(0, -20, 0.1f), Actions.run(() -> widget.setTransform(false))
			));
		} else {
			widget.addAction(Actions.sequence(
					Actions.moveBy(20, 0, 0.1f), Actions.moveBy(-20, 0, 0.1f), Actions.run(() -> widget.setTransform(false))
			));
		}
	}
}
