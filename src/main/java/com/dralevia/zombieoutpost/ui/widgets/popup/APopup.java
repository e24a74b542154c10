/*
 * Base popup actor that lets subclasses build their content, pops it up with its pointer just
 * above a given UI point, and can keep it pinned to a world position. show records the show time,
 * marks the popup shown, registers it for events and adds it to the post-overlay layer. It then
 * clamps the popup horizontally, moves the pointer to match and starts a fade and scale-in
 * animation. remove and hide detach it and defer its event unregistering; hide ignores calls made
 * within 0.1 s of showing.
 */
package com.dralevia.zombieoutpost.ui.widgets.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.TableWithPointer;

public abstract class APopup extends TableWithPointer implements EventListener {

	protected boolean isWorldBound;
	private boolean shown;

	private long shownTime = 0;

	public boolean isShown () {
		return shown;
	}

	public APopup () {
		setTouchable(Touchable.enabled);
		// build runs inside this superclass constructor, so subclass fields it sets must not have
		// initializers, because those run after this constructor returns and would overwrite them.
		this.build();

		// An otherwise empty ClickListener still accepts touch-down, so touches landing on the
		// popup are claimed by it.
		this.addListener(new ClickListener());

		// Sizing here gives show a valid getWidth for centring and clamping.
		pack();
	}

	protected abstract void build ();

	@Override
	public void act (float delta) {
		super.act(delta);

		// boundPos stays in game coordinates and is re-projected into UI space every frame, so the
		// popup follows its world point as the view moves.
		if (bound) {
			tmp.set(boundPos);
			MiscUtils.gameToUI(tmp);
			setPosition(tmp.x, tmp.y);
		}
	}

	private Vector2 boundPos = new Vector2();
	private Vector2 tmp = new Vector2();

	private boolean bound = false;

	public void bindToWorld () {
		bound = true;

		// Converts the popup's local origin to screen and then game coordinates, so it must run
		// after setPosition, as show does.
		boundPos.setZero();
		localToScreenCoordinates(boundPos);
		MiscUtils.screenToGame(boundPos);
	}

	@Override
	public boolean remove () {
		bound = false;
		API.get(EventModule.class).deferredDisable(this);
		return super.remove();
	}

	public void forceHide () {
		remove();
		shown = false;
	}

	protected void hide () {
		if (shown) {
			// Example: a hide 50 ms after show gives 0.05 s, which is not above 0.1, so the call
			// is dropped rather than delayed.
			if ((API.get(PlatformUtils.class).Misc().currentTimeMillis() - shownTime) / 1000f > 0.1f) {
				remove();
				shown = false; // flag the popup as disabled
			}

		}
	}

	public void show (float x, float y) {
		int _x = (int)x;
		int _y = (int)y;

		float popupOverlap = 20;

		// Raises the popup 20 units above the requested point.
		_y += popupOverlap;

		shownTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();

		shown = true;
		API.get(EventModule.class).registerEventListener(this);

		GameUI.get().getPostOverlayLayer().addActor(this);

		float offset = 30;


		// Example with overlay width 1000 (limit 970) and popup width 400: x = 100 gives x1 =
		// -100, so the pointer offset is -130 and x1 becomes 30; x = 900 gives x1 = 700, past 970,
		// so x1 becomes 570 and the offset is 130.
		float x1 = _x - getWidth() / 2;

		float width = GameUI.get().getGameOverlay().getWidth() - offset;

		// keep the popup inside the overlay and shift the pointer accordingly
		if (x1 < offset) {
			pointerXOffset = x1 - offset;
			x1 = offset;
		} else if (x1 + getWidth() > width) {
			x1 = width - getWidth();
			pointerXOffset = _x - getWidth() / 2f - x1;
		} else {
			pointerXOffset = 0;
		}

		setPosition(x1, _y);


		if (isWorldBound) {
			bindToWorld();
		}

		// Transform is needed for the scale to apply, and the bottom origin makes the popup grow
		// out of its pointer; clearActions drops any animation left from an earlier show.
		getColor().a = 0; // set alpha to 0
		setScale(0f); // start from scale 0
		setTransform(true);
		setOrigin(Align.bottom);
		clearActions();

		addAction(Actions.fadeIn(0.15f)); // fade in

		SequenceAction sequenceAction = new SequenceAction();

		sequenceAction.addAction(Actions.scaleTo(1, 1, 0.2f, Interpolation.swingOut));

		// Transform is switched off again only once the scale-in has reached 1.
		sequenceAction.addAction(Actions.run(new Runnable() { // and set transform to false
			@Override
			public void run () {
				APopup.this.setTransform(false);
			}
		}));

		addAction(sequenceAction);
	}


}
