/*
 * A full-stage tutorial overlay drawn with the "core/constraint" shader around a window, which
 * also blocks touches outside that window. The window is kept as a centre and padded size for the
 * shader, and as an unpadded rect for hit tests. It is set either once or through a bound actor or
 * rectangle supplier that act re-reads every frame. Fading runs through the alpha of a helper
 * actor that initInStage adds to the stage, so initInStage must run before drawing, enabling or
 * disabling. hit ignores touches until that alpha is 1.
 */
package com.dralevia.engine.ui.widgets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.DisposeNowBecauseWeReloadingEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.render.ShaderFlags;
import com.dralevia.engine.render.ShaderSourceProvider;
import com.dralevia.engine.render.SpriteShaderCompiler;
import com.dralevia.engine.scene2d.CustomActions;
import com.lorbenia.talos.runtime.utils.Supplier;

public class TutorialConstraints extends Table implements EventListener {

	private final Sprite sprite;
	/**
	 * The window centre, sent to the shader as u_pos.
	 */
	private Vector2 position = new Vector2();
	/**
	 * The window size plus pad, with pad added once per axis, sent as u_size.
	 */
	private Vector2 size = new Vector2();
	private ShaderProgram shaderProgram;

    protected Vector2 vec1 = new Vector2();
    protected Vector2 vec2 = new Vector2();
    protected Vector2 tmp = new Vector2();

	/**
	 * Its alpha, driven by fade actions, sets how opaque the overlay is and whether hit is active.
	 */
	private Actor animateActor;

	private Texture maybeBlackTextureWhoKnows;

    /**
     * The unpadded window used by hit, so the padding area still blocks touches.
     */
    private Rectangle rect = new Rectangle();

	private Actor targetActor;
	private float paddingCache;
	private Supplier<Rectangle> areaSupplier;

    /**
     * Added by disableSwipe and removed by enableSwipe. It cancels every touchDown that reaches
     * this table and claims the touch.
     */
    private ClickListener clickStopper = new ClickListener() {
        @Override
        public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
            event.cancel();
            return true;
        }
    };

    /**
     * When true, touches inside the window are absorbed too. disable clears it only after its
     * fade-out finishes.
     */
    private boolean fullLock = false;
    /**
     * Multiplies the drawn alpha only; hit still follows the helper actor's alpha, so an overlay
     * at 0 stays invisible but keeps blocking.
     */
    private float transparency = 1f;

    public TutorialConstraints () {
		API.<EventModule>get(EventModule.class).registerEventListener(this);

		String vertexShader = ShaderSourceProvider.resolveVertex("core/constraint").readString();
		String fragmentShader = ShaderSourceProvider.resolveFragment("core/constraint").readString();

		// This is a global libGDX setting, so setting a uniform that the shader lacks does not
		// throw, for every shader.
		ShaderProgram.pedantic = false;

		shaderProgram = SpriteShaderCompiler.getOrCreateShader("core/constraint", vertexShader, fragmentShader, new ShaderFlags());
		shaderProgram.isCompiled();

		sprite = new Sprite();
		// The overridden hit below never reads this flag.
		setTouchable(Touchable.disabled);

		setVisible(false);

		addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if (rect.contains(x, y)) {
					super.touchDown(event, x, y, pointer, button);
					return true;
				}


				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	@EventHandler
	public void onDispose (DisposeNowBecauseWeReloadingEvent event) {
		Texture texture = maybeBlackTextureWhoKnows;
		if (texture != null) {
			maybeBlackTextureWhoKnows.dispose();
		}
	}

	/**
	 * Each call allocates a new 1×1 texture and a new helper actor. The sprite takes the stage
	 * size at this moment and does not follow later resizes.
	 */
	public void initInStage (final Stage stage) {
		sprite.setSize(stage.getWidth(), stage.getHeight());
		maybeBlackTextureWhoKnows = new Texture(1, 1, Pixmap.Format.RGB888);
		sprite.setTexture(maybeBlackTextureWhoKnows);

		animateActor = new Actor();
		animateActor.getColor().a = 0;

		stage.addActor(animateActor);
	}

	@Override
	public void act (float delta) {
		super.act(delta);

		// The bound actor's bottom-left corner and its unscaled width and height give the window
		// each frame.
		if (targetActor != null) {
			tmp.set(0, 0);
			targetActor.localToStageCoordinates(tmp);

			setRect(tmp.x, tmp.y, tmp.x + targetActor.getWidth(), tmp.y + targetActor.getHeight(), paddingCache);
		}

		if (areaSupplier != null) {
			Rectangle rectangle = areaSupplier.get();
			setRect(rectangle.x, rectangle.y, rectangle.x + rectangle.width, rectangle.y + rectangle.height, paddingCache);
		}
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		// The batch is restarted so the shader swap takes effect and the uniforms are set while
		// this program is bound. Restoring prev flushes the sprite with the constraint shader
		// first.
		batch.end();
		ShaderProgram prev = batch.getShader();
		batch.setShader(shaderProgram);
		batch.begin();

		shaderProgram.setUniformf("u_pos", position.x, position.y);
		shaderProgram.setUniformf("u_size", size.x, size.y);
		shaderProgram.setUniformf("u_radius", 50f);
		// The drawn opacity is the helper actor's alpha times transparency.
		sprite.setColor(1, 1, 1, animateActor.getColor().a * transparency);
		sprite.draw(batch);
		batch.setShader(prev);
		batch.flush();

	}

	public void highlightActor (Actor actor) {
		highlightActor(actor, 100);
	}

	public void highlightActor (Actor actor, float pad) {
		highlightActor(actor, pad, 0, 0);
	}

	/**
	 * The centre and size come from the actor's stage-space corners, so its scale is included.
	 * offsetX shifts the centre, and offsetWidthY widens only the width. Example: an actor at
	 * (100,200) of size 50×30 with pad 100 gives centre (125,215), size (150,130) and rect
	 * (100,200,50,30).
	 */
	public void highlightActor (Actor actor, float pad, float offsetX, float offsetWidthY) {
		// A binding set through setActor or setAreaBinding stays active, and act overwrites this
		// window on the next frame.
		enable(false);

		vec1.set(0, 0);

		actor.localToStageCoordinates(vec1);

		vec2.set(actor.getWidth(), actor.getHeight());
		actor.localToStageCoordinates(vec2);

		setWindow(vec1.x + (vec2.x - vec1.x) / 2f + offsetX, vec1.y + (vec2.y - vec1.y) / 2f, vec2.x - vec1.x + offsetWidthY, vec2.y - vec1.y, pad);
	}

	public void setRect (float startX, float startY, float endX, float endY, float pad) {
		float width = endX - startX;
		float height = endY - startY;
		setWindow(startX + width / 2f, startY + height / 2f, width, height, pad);
	}

	/**
	 * x and y are the centre, and the padding goes into the shader size only, not into rect.
	 */
	public void setWindow (final float x, final float y, final float width, final float height, float pad) {
		position.set(x, y);
		size.set(width + pad, height + pad);
		rect.set(x - width / 2f, y - height / 2f, width, height);
	}

	/**
	 * The rectangle's x and y are also treated as a centre plus offsets. Example: (10,20,40,60)
	 * with no padding gives rect (-10,-10,40,60).
	 */
	public void setWindow (final Rectangle rectangle, float pad, final float paddingX, float paddingY) {
		final float x = rectangle.getX() + paddingX;
		final float y = rectangle.getY() + paddingY;
		final float width = rectangle.getWidth();
		final float height = rectangle.getHeight();

		position.set(x, y);
		size.set(width + pad, height + pad);
		rect.set(x - width / 2f, y - height / 2f, width, height);
	}

	public void removeWindow () {
		position.set(0, 0);
		size.set(0, 0);
        rect.set(0, 0, 0, 0);
	}

	/**
	 * The fade always restarts from alpha 0. Only immediate lets hit work at once; otherwise hit
	 * stays inactive until the fade brings alpha to 1.
	 */
	public void enable (boolean immediate) {
		animateActor.clearActions();
		animateActor.getColor().a = 0;
		setVisible(true);

		if (immediate) {
			animateActor.getColor().a = 1;
		} else {
			animateActor.addAction(CustomActions.fadeIn(0.2f));
		}
	}

	@Override
	public void setVisible (boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Hides at once and drops the actor binding, but leaves fullLock and any area binding as they
	 * are.
	 */
	public void disableNow () {
		animateActor.clearActions();
		animateActor.getColor().a = 0;
		setVisible(false);

		enableSwipe();
		targetActor = null;
	}

	/**
	 * Hit stops as soon as alpha drops below 1. The area supplier is kept, while swipes are
	 * re-enabled immediately.
	 */
	public void disable () {
		targetActor = null;
		animateActor.clearActions();
		animateActor.addAction(Actions.sequence(CustomActions.fadeOut(0.2f), Actions.run(new Runnable() {
			@Override
			public void run () {
				setVisible(false);
				fullLock = false;
			}
		})));

		enableSwipe();
	}

	@Override
	public Actor hit (float x, float y, boolean touchable) {
		// Touches pass through while the overlay is hidden or still fading.
		if (!isVisible() || animateActor.getColor().a != 1) {
            return null;
        }

		// Inside the window, touches reach the actors below unless fullLock is set.
		if(rect.contains(x,y) && !fullLock) {
            return null;
        }

		return this;
	}

	public void setFullLock (boolean fullLock) {
		this.fullLock = fullLock;
	}

	public void enableSwipe () {
		removeListener(clickStopper);
	}

	public void disableSwipe () {
		addListener(clickStopper);
	}

	public void fadeOut () {
		disable();
	}

	/**
	 * A one-off highlight with pad fixed at 100: fade in over 0.2 s, hold for 2 s, fade out over
	 * 0.4 s, then hide. It leaves bindings and fullLock unchanged.
	 */
	public void animateHighlight (float x, float y, float w, float h) {
		setVisible(true);

		animateActor.getColor().a = 0;

		setWindow(x, y, w, h, 100);

		animateActor.clearActions();
		animateActor.addAction(Actions.sequence(CustomActions.fadeIn(0.2f), Actions.delay(2f), CustomActions.fadeOut(0.4f), Actions.run(new Runnable() {
			@Override
			public void run () {
				setVisible(false);
			}
		})));
	}

	public boolean isShown () {
		return isVisible();
	}

	/**
	 * Only binds the window; the overlay is not shown until enable is called. Each bind clears the
	 * other mode.
	 */
	public void setActor (Actor actor, float padding) {
		areaSupplier = null;
		targetActor = actor;
		paddingCache = padding;
	}


	public void setAreaBinding (Supplier<Rectangle> rectangleSupplier, float padding) {
		targetActor = null;
		areaSupplier = rectangleSupplier;
		paddingCache = padding;

	}

	/**
	 * The boolean form sets transparency to exactly 0 or 1.
	 */
	public void setTransparent (boolean val) {
		if(val) {
			transparency = 0f;
		} else {
			transparency = 1f;
		}
	}

	public void setTransparency (float transparency) {
		this.transparency = transparency;
	}
}
