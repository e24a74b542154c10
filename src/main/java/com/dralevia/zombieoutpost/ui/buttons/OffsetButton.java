/*
 * Draws a scene2d button as a raised face over a colored base, sinks the face on touch, raises it
 * on release, and runs the click callback when the rise ends rather than at the touch. One
 * ClickListener only sets flags (pressing, shouldRelease, releasing, clicked), and act() drives a
 * timer through the press phase and then the release phase, moving padding between this table's
 * top and the face cell's bottom before it calls triggerClicked. The nested Style holds region
 * names, enabled and disabled colors and an offset; it is built through a Builder and kept in a
 * name registry, and setStyle and the visual enable/disable methods take their drawables from it.
 * A button must be built, by the Style constructor or build(), before any method that touches
 * frontTable or frontCell. It can also hold a notification badge, a wider touch area, a loading
 * animation overlay and a registration with ButtonIDSystem.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.audio.AudioController;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.buttonid.ButtonIDSystem;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.ConfirmDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

import java.util.Locale;

/**
 * Layout has three levels: this table holds backgroundTable, which holds frontTable in frontCell.
 * The base and the face share a width, and the face is shorter by exactly offset, so a strip of
 * base color shows under the face at rest and is covered as the face sinks.
 */
public class OffsetButton extends Table implements INotificationContainer {

    /**
     * Depth of the raised face in layout units. At rest frontCell has this much bottom pad. During
     * a press it moves into this table's top pad, so the two pads always add up to offset. It is
     * set from the style by setStyle, or directly by setOffset.
     */
    protected float offset;

    /**
     * Length in seconds of each of the two phases. The release starts one frame after the press
     * ends, so a full tap animates for a little more than twice this, about 0.1 s with the
     * default.
     */
    protected float pressDuration = 0.05f;
    /**
     * Read only when the release phase ends, or when the confirm dialog is accepted, so a value
     * replaced mid-animation is the one that runs. Null means a finished click does nothing.
     */
    protected Runnable onClick;
    /**
     * Run at once inside touchDown, before the press phase starts. It is not run for touches that
     * touchDown rejects, such as a second pointer or a touch during an animation.
     */
    protected Runnable onTouchDown;

    /**
     * When true, triggerClicked shows a ConfirmDialog with the two texts below and runs onClick
     * only from its confirm callback. Set by addConfirmDialog and never cleared in this class.
     */
    protected boolean needsConfirmation = false;
    protected String confirmDialogHeaderText;
    protected String confirmDialogBodyText;

    /**
     * Carries the base color, because setBackground is redirected here. It grows to fill this
     * table minus its top pad, so it shrinks from the top during a press while the face keeps its
     * height.
     */
    protected Table backgroundTable = new Table();
    /**
     * The visible face, created by constructFrontTable inside build(); null until build() runs.
     */
    protected BorderedTable frontTable;

    public BorderedTable getFrontTable() {
        return frontTable;
    }

    /**
     * Seconds spent in the current phase. It is reset to 0 at the end of each phase, so the
     * release phase counts from zero and a new press starts from zero.
     */
    protected float timer;

    /**
     * pressing and releasing are the two animation phases, and isAnimating is true while either is
     * set. shouldRelease records a touchUp that came during the press phase, so act can start the
     * release once the press phase ends. clicked holds a completed click until the release phase
     * ends.
     */
    protected boolean pressing;
    protected boolean releasing;
    protected boolean shouldRelease;
    protected boolean clicked;

    /**
     * Cell of frontTable inside backgroundTable. Its bottom pad is the part of offset the face has
     * not yet sunk through: offset at rest, 0 when fully pressed.
     */
    protected Cell<BorderedTable> frontCell;

    /**
     * When non-null, each triggered click that has an onClick is reported to ButtonIDSystem under
     * this id before onClick runs.
     */
    private String buttonIdentifier;

    /**
     * The ClickListener added by initListeners. Calling initListeners again would add another
     * listener and point this field at the newer one.
     */
    private ClickListener listener;

    /**
     * Fill-parent holder for the loading animation, created by setLoadingMode and detached by
     * removeLoadingMode.
     */
    private Table loadingSpineWrapper;

    /**
     * Optional touchable child sized to the button plus padding. The face ignores touches, so hits
     * on this box reach the button's ClickListener, which widens or shifts the area that accepts a
     * tap.
     */
    private Table clickBox;
    /**
     * Extra width and height of the click box. Half of each reaches past either side, so the box
     * stays centred until clickBoxOffset is added.
     */
    private float clickBoxPadX;
    private float clickBoxPadY;

    /**
     * Shift applied to the click box after centring, in the button's local coordinates.
     */
    private float clickBoxOffsetX;
    private float clickBoxOffsetY;

    /**
     * Reused vector, set to the button size at each accepted touchDown.
     */
    private final Vector2 size = new Vector2();

    /**
     * Logical enabled flag. enable() and disable() also change touchability and colors, while
     * setEnabled changes only this flag.
     */
    protected boolean enabled = true;
    /**
     * Whether the enabled or the disabled style colors are showing. setVisuallyEnabled can make
     * this differ from enabled.
     */
    protected boolean visuallyEnabled = true;

    /**
     * When true, act() still runs actions through super.act but skips the release hand-off, the
     * animation and the deferred click, so flags set by the listener wait until it is false again.
     */
    protected boolean actLogicSkip = false;

    /**
     * Holds the badge. The notification methods move it between frontTable and this button, and
     * the front table built here adds it again after clearChildren.
     */
    protected final NotificationWidget.Wrapper notificationWidgetWrapper = new NotificationWidget.Wrapper();
    /**
     * The badge in the wrapper, null until one is added.
     */
    protected NotificationWidget notificationWidget;
    /**
     * Current look. While it is null, the visual enable and disable methods only toggle the badge.
     */
    protected Style style;

    /**
     * Leaves the button unbuilt: frontTable and frontCell stay null and no listener exists until
     * build() or build(Style) is called.
     */
    public OffsetButton() {

    }

    /**
     * Builds the layout and the listener, then applies the style, so the button is ready to use.
     */
    public OffsetButton(Style style) {
        build(style);
    }

    public Runnable getOnClick() {
        return onClick;
    }

    /**
     * The value set here is read when the release phase ends, so changing it while an animation
     * runs still takes effect for that click.
     */
    public void setOnClick(Runnable onClick) {
        this.onClick = onClick;
    }

    public void setOnTouchDown(Runnable onTouchDown) {
        this.onTouchDown = onTouchDown;
    }

    /**
     * Takes effect on the next act() frame, even for a phase already running, because act divides
     * the current timer by it every frame.
     */
    public void setPressDuration(float pressDuration) {
        this.pressDuration = pressDuration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes only the flag. Touchability and colors stay as they are, so the button keeps taking
     * touches and clicks; enable() and disable() change all three.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisuallyEnabled() {
        return visuallyEnabled;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * The order matters: setStyle writes frontTable and frontCell, which exist only after build().
     */
    public void build(Style style) {
        build();

        setStyle(style);
    }

    /**
     * Creates the face and nests it in backgroundTable, both growing to fill their parent. It then
     * lets subclasses fill the face through buildInner, and installs the touch listener last.
     */
    public void build() {
        frontTable = constructFrontTable();
        add(backgroundTable).grow();
        // The cell is kept so act and setStyle can change its bottom pad. That pad stays 0 until
        // setStyle or setOffset writes offset.
        frontCell = backgroundTable.add(frontTable).grow();
        buildInner(frontTable);

        initListeners();
    }

    /**
     * Subclasses can override this to supply another face. The default face keeps the notification
     * wrapper attached after clearChildren and drawn above the border.
     */
    protected BorderedTable constructFrontTable() {
        BorderedTable table = new BorderedTable() {
            @Override
            public void clearChildren() {
                // Put the badge wrapper back after clearing, so rebuilding the face's content does
                // not drop the notification.
                super.clearChildren();
                addActor(notificationWidgetWrapper);
            }

            @Override
            public void bringBorderFront() {
                // bringBorderFront lifts the border above the content. The wrapper is then lifted
                // above the border so the badge is not hidden by it.
                super.bringBorderFront();
                notificationWidgetWrapper.toFront();
            }
        };
        // The face and all its children ignore touches, so a hit inside the face goes to this
        // button and its ClickListener.
        table.setTouchable(Touchable.disabled);
        return table;
    }

    /**
     * Installs the single ClickListener that drives the animation flags, and makes the button
     * touchable so the listener receives hits.
     */
    protected void initListeners() {
        addListener(listener = new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer starts a press. Returning false also means this touch
                // gets no touchUp from this listener.
                if (pointer != 0) return false;
                // A touch during either phase is dropped, not queued, so a running animation is
                // never restarted halfway.
                if (isAnimating()) return false;

                size.set(getWidth(), getHeight());

                // act() starts the press phase on its next frame. timer is already 0 here, because
                // each phase resets it when it ends and a touch during an animation was refused
                // above.
                pressing = true;
                if (onTouchDown != null) {
                    onTouchDown.run();
                }

                // button press sound event
                API.get(AudioController.class).postGlobalEvent(3211542796L);

                // Returning ClickListener's own result lets it track this touch, so touchUp and
                // clicked are delivered to this listener later.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // ClickListener calls clicked() from inside super.touchUp when the touch ends over
                // the button, so clicked is already set before the release flags below are chosen.
                super.touchUp(event, x, y, pointer, button);

                // If the press phase is still running, the release is deferred and act starts it
                // once pressing clears; otherwise the release starts now. With pressDuration 0.05,
                // a tap lifted after 0.02 s sets shouldRelease, the face finishes sinking at 0.05
                // s, and it rises over the next 0.05 s.
                if (pressing) {
                    shouldRelease = true;
                } else {
                    releasing = true;
                }
                // button release sound event
                API.get(AudioController.class).postGlobalEvent(620194183L);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // This only records the click. onClick runs from act when the release phase ends,
                // so no click is acted on while the face is moving.
                clicked = true;
            }
        });

        // The button itself must be touchable for its listener to receive hits. enable() and
        // disable() switch this later.
        setTouchable(Touchable.enabled);
    }

    /**
     * touchDown uses this to refuse new presses while the face is moving in either direction.
     */
    protected boolean isAnimating() {
        return pressing || releasing;
    }

    /**
     * Runs the two-phase animation. The top pad of this table and the bottom pad of frontCell
     * always add up to offset, so the base shrinks from the top by the same amount the face sinks,
     * and the face keeps its height throughout.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (actLogicSkip) return;

        // Hands a deferred touchUp to the release phase once the press phase is over. This happens
        // on the frame after pressing clears, because pressing is cleared further down in the
        // frame before.
        if (!pressing && shouldRelease) {
            releasing = true;
            shouldRelease = false;
        }

        if (!isAnimating()) return;

        timer += delta;

        if (pressing) {
            // sineIn moves finalOffset from offset down to 0 over pressDuration, clamped to the
            // range 0 to offset. With offset 22, pressDuration 0.05 and timer 0.025, the fraction
            // is 0.5, sineIn gives about 0.293 and finalOffset is about 15.56, so the top pad is
            // about 6.44 and the face's bottom pad about 15.56.
            float finalOffset = MathUtils.clamp(Interpolation.sineIn.apply(offset, 0, timer / pressDuration), 0, offset);
            padTop(offset - finalOffset);
            frontCell.padBottom(finalOffset);

            // Ends the press with the face fully down (bottom pad 0). The top pad keeps the value
            // computed just above, and timer resets so the release phase counts from 0.
            if (timer >= pressDuration) {
                frontCell.padBottom(0);
                pressing = false;
                timer = 0;
            }
        } else if (releasing) {
            // sineOut moves finalOffset from 0 up to offset. With offset 22 and timer 0.025 of
            // 0.05, sineOut(0.5) = sin(π/4) ≈ 0.707, so finalOffset is about 15.56 and the top pad
            // about 6.44, rising faster at the start than the press sank.
            float finalOffset = MathUtils.clamp(Interpolation.sineOut.apply(0, offset, timer / pressDuration), 0, offset);
            padTop(offset - finalOffset);
            frontCell.padBottom(finalOffset);

            // Snaps to the exact rest layout (top pad 0, bottom pad offset), so a last frame that
            // overshoots or falls short leaves no drift for the next press.
            if (timer >= pressDuration) {
                padTop(0);
                frontCell.padBottom(offset);
                releasing = false;
                timer = 0;

                // The click fires only after the face has come back up. The flag is cleared before
                // triggerClicked runs, so each recorded click fires once.
                if (clicked) {
                    clicked = false;
                    triggerClicked();
                }
            }
        }

        // Pad changes only show after the next layout, so every animating frame invalidates this
        // table.
        invalidate();
    }

    /**
     * With no onClick nothing happens, not even the ButtonIDSystem report. With confirmation on,
     * both the report and onClick wait for the dialog's confirm; without it they run at once,
     * report first.
     */
    protected void triggerClicked() {
        if (onClick == null) return;
        if (needsConfirmation) {
            ConfirmDialog.show(confirmDialogHeaderText, confirmDialogBodyText, new ConfirmDialog.ConfirmHandlerAdapter() {
                @Override
                public void confirm() {
                    // buttonIdentifier is read when confirm runs, not when the dialog opened, so
                    // an identifier removed in between means the press is not reported.
                    if (buttonIdentifier != null) {
                        API.get(ButtonIDSystem.class).onButtonPressed(buttonIdentifier, OffsetButton.this);
                    }
                    onClick.run();
                }
            });
        } else {
            if (buttonIdentifier != null) {
                API.get(ButtonIDSystem.class).onButtonPressed(buttonIdentifier, this);
            }
            onClick.run();
        }
    }

    /**
     * Reads the logical flag only, which setEnabled can change without changing touchability.
     */
    public boolean isDisabled() {
        return !enabled;
    }

    /**
     * Restores the flag, input and enabled colors together. removeLoadingMode relies on this to
     * undo loading mode.
     */
    public void enable() {
        enabled = true;
        setTouchable(Touchable.enabled);
        visuallyEnable();
    }

    /**
     * An untouchable group passes no hits to any child, so the click box stops working too. An
     * animation already running still finishes, and a click already recorded still fires at the
     * end of it.
     */
    public void disable() {
        enabled = false;
        setTouchable(Touchable.disabled);
        visuallyDisable();
    }

    /**
     * The face gets the enabled background color, while the border and the base get the enabled
     * border color. The badge is shown. Without a style, only the badge changes.
     */
    public void visuallyEnable() {
        visuallyEnabled = true;
        if (style != null) {
            frontTable.setBorderDrawable(style.getBorderDrawable(true));
            frontTable.setBackground(style.getInnerBackground(true));
            setBackground(style.getOuterBackground(true));
        }
        notificationWidgetWrapper.setVisible(true);
    }

    /**
     * Uses the same drawables as visuallyEnable but with the style's disabled colors, which the
     * Style constructor fills with fallbacks when the style gives none. The badge is hidden.
     */
    public void visuallyDisable() {
        visuallyEnabled = false;
        if (style != null) {
            frontTable.setBorderDrawable(style.getBorderDrawable(false));
            frontTable.setBackground(style.getInnerBackground(false));
            setBackground(style.getOuterBackground(false));
        }
        notificationWidgetWrapper.setVisible(false);
    }

    public void setVisuallyEnabled(boolean enabled) {
        if (enabled) {
            visuallyEnable();
        } else {
            visuallyDisable();
        }
    }

    /**
     * Sets the look from the logical flag again, replacing any look chosen through
     * setVisuallyEnabled.
     */
    protected void updateVisually() {
        if (enabled) {
            visuallyEnable();
        } else {
            visuallyDisable();
        }
    }

    /**
     * Applies enabled colors whatever the enabled flag is, so a disabled button shows enabled
     * colors until its look is set again. It also resets offset to the style's value and puts all
     * of it in frontCell's bottom pad. It needs build() to have run, and a null style throws.
     */
    public void setStyle(Style style) {
        this.style = style;

        // A style with no background region clears both the face and the base backgrounds.
        if (style.getBackgroundPath() == null) {
            frontTable.setBackground((Drawable) null);
            setBackground((Drawable) null);
        } else {
            // The base uses the border color and the face the background color, the same pair that
            // getOuterBackground(true) and getInnerBackground(true) return.
            setBackground(style.getBackgroundDrawable(style.getEnabledBorderColor()));
            frontTable.setBackground(style.getBackgroundDrawable(style.getEnabledBackgroundColor()));
        }

        if (style.getBorderPath() == null) {
            frontTable.setBorderDrawable(null);
        } else {
            // A style with no border region gets no border drawable, handled in the branch above.
            frontTable.setBorderDrawable(style.getBorderDrawable(style.getEnabledBorderColor()));
        }

        this.offset = style.getOffset();
        frontCell.padBottom(offset);
    }

    /**
     * Overrides the style's offset for this button only; a later setStyle brings the style's value
     * back. Called during an animation, it changes the depth the phases move toward. The look is
     * then set again from the enabled flag.
     */
    public void setOffset(float offset) {
        this.offset = offset;
        frontCell.padBottom(offset);
        updateVisually();
    }

    /**
     * After this, every click shows the dialog before onClick. The texts are kept as given and
     * passed to ConfirmDialog.show at click time.
     */
    public void addConfirmDialog(String confirmDialogHeaderText, String confirmDialogBodyText) {
        this.needsConfirmation = true;
        this.confirmDialogHeaderText = confirmDialogHeaderText;
        this.confirmDialogBodyText = confirmDialogBodyText;
    }


    /**
     * Keeps the click box sized and centred on the new bounds. A button without a click box has
     * nothing to update.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        if (clickBox != null) {
            updateClickBox();
        }
    }

    /**
     * Disables input, hides the face and lays a "loading-dot" Spine animation over the button in a
     * fill-parent table. The base stays visible in disabled colors because disable() set them.
     */
    public void setLoadingMode() {
        disable();
        frontTable.setVisible(false);
        SpineActor actor = new SpineActor();
        actor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        actor.setFromAssetRepository("loading-dot");

        actor.playAnimation("animation");
        // Scale 0.22, with a vertical value taken from half the face height minus offset. The face
        // height is read at call time, and it is 0 before the first layout.
        actor.setSpineScale(0.22f, 0, frontTable.getHeight() / 2f - offset);

        loadingSpineWrapper = new Table();
        loadingSpineWrapper.setFillParent(true);

        loadingSpineWrapper.add(actor).growY();
        addActor(loadingSpineWrapper);
    }

    /**
     * Undoes setLoadingMode. enable() leaves the button touchable and in enabled colors even if it
     * was disabled before loading mode began.
     */
    public void removeLoadingMode() {
        enable();
        removeActor(loadingSpineWrapper);
        frontTable.setVisible(true);
    }

    /**
     * Calling it again does nothing. The box starts at size 0 until a pad or offset setter calls
     * updateClickBox.
     */
    public void initClickBox() {
        if (clickBox != null) return;

        addActor(clickBox = new Table());
        clickBox.setTouchable(Touchable.enabled);
    }

    public void setClickBoxPad(float pad) {
        setClickBoxPad(pad, pad);
    }

    /**
     * Creates the box on first use, so callers need not call initClickBox first. The box is then
     * resized from the current width and height.
     */
    public void setClickBoxPad(float clickBoxPadX, float clickBoxPadY) {
        if (clickBox == null) {
            initClickBox();
        }
        this.clickBoxPadX = clickBoxPadX;
        this.clickBoxPadY = clickBoxPadY;

        updateClickBox();
    }

    public void setClickBoxOffset(float offset) {
        setClickBoxOffset(offset, offset);
    }

    /**
     * Like the pad setters, this creates the box if needed and applies the change at once.
     */
    public void setClickBoxOffset(float clickBoxOffsetX, float clickBoxOffsetY) {
        if (clickBox == null) {
            initClickBox();
        }
        this.clickBoxOffsetX = clickBoxOffsetX;
        this.clickBoxOffsetY = clickBoxOffsetY;

        updateClickBox();
    }

    /**
     * A 200×80 button with pad (40, 20) and offset (0, 5) gives a 240×100 box at (-20, -5). It
     * reaches 20 past each side, 5 below and 15 above. It is not redone when the pad moves during
     * a press, because the button's own size does not change then.
     */
    protected void updateClickBox() {
        float finalWidth = clickBoxPadX + getWidth();
        float finalHeight = clickBoxPadY + getHeight();

        clickBox.setSize(finalWidth, finalHeight);
        float finalX = -clickBoxPadX / 2f + clickBoxOffsetX;
        float finalY = -clickBoxPadY / 2f + clickBoxOffsetY;

        clickBox.setPosition(finalX, finalY);
    }

    /**
     * Table.clearChildren removes every child, so the click box is added back to keep the wider
     * hit area. Other children, backgroundTable among them, stay removed.
     */
    @Override
    public void clearChildren() {
        super.clearChildren();

        if (clickBox != null) {
            addActor(clickBox);
        }
    }

    /**
     * Redirected so that backgrounds paint only the base table, which shrinks from the top during
     * a press. This table's own background is never set through this method.
     */
    @Override
    public void setBackground(Drawable drawable) {
        backgroundTable.setBackground(drawable);
    }

    /**
     * The notification setters below pass their values to the wrapper, which keeps them across
     * badge changes.
     */
    public void setNotificationAlignment(int alignment) {
        notificationWidgetWrapper.setNotificationAlignment(alignment);
    }

    public void setNotificationOffset(float offset) {
        setNotificationOffset(offset, offset);
    }

    public void setNotificationOffset(float offsetX, float offsetY) {
        setNotificationOffsetX(offsetX);
        setNotificationOffsetY(offsetY);
    }

    public void setNotificationOffsetX(float offsetX) {
        notificationWidgetWrapper.setNotificationOffsetX(offsetX);
    }

    public void setNotificationOffsetY(float offsetY) {
        notificationWidgetWrapper.setNotificationOffsetY(offsetY);
    }

    public NotificationWidget getNotificationWidget() {
        return notificationWidgetWrapper.getNotificationWidget();
    }

    /**
     * Puts a given badge in the wrapper and attaches the wrapper to the face, so the badge sinks
     * with the face during a press.
     */
    @Override
    public void addNotificationWidget(NotificationWidget widget) {
        notificationWidgetWrapper.addNotificationWidget(widget);
        notificationWidget = widget;
        frontTable.addActor(notificationWidgetWrapper);
    }

    /**
     * The default priority for a new badge is RED.
     */
    public void addNotificationWidget() {
        addNotificationWidget(INotificationProvider.Priority.RED);
    }

    /**
     * Creates a badge of the given priority in the wrapper and keeps a reference to it, without
     * changing which actor holds the wrapper.
     */
    public void addNotificationWidget(INotificationProvider.Priority priority) {
        this.notificationWidgetWrapper.addNotificationWidget(priority);
        notificationWidget = notificationWidgetWrapper.getNotificationWidget();
    }

    /**
     * Creates a RED badge first when none exists, then sets the requested priority on it.
     */
    public void setNotificationPriority(INotificationProvider.Priority priority) {
        if (getNotificationWidget() == null) {
            addNotificationWidget();
        }

        notificationWidgetWrapper.setPriority(priority);
    }

    /**
     * Picks showNotification or hideNotification from the flag.
     */
    public void showNotification(boolean show) {
        if (show) {
            showNotification();
        } else {
            hideNotification();
        }
    }

    /**
     * Creates a default badge if none exists, then attaches the wrapper to the button itself. In
     * scene2d, addActor first detaches the wrapper from any earlier parent such as frontTable, so
     * from then on the badge does not sink with the face.
     */
    public void showNotification() {
        if (getNotificationWidget() == null) {
            addNotificationWidget();
        }
        addActor(notificationWidgetWrapper);
    }

    /**
     * Detaches the wrapper from whichever parent holds it but keeps the badge inside it, so
     * showNotification brings back the same badge.
     */
    public void hideNotification() {
        notificationWidgetWrapper.remove();
    }

    /**
     * Clears the id first, so a pending confirm dialog for this button runs onClick without
     * reporting.
     */
    public void removeButtonIdentifierAndUnRegister() {
        this.buttonIdentifier = null;
        API.get(ButtonIDSystem.class).removeRegisteredButton(this);
    }

    /**
     * Stores the id for triggerClicked and registers this button with ButtonIDSystem under it. An
     * earlier id held here is overwritten locally.
     */
    public void setButtonIdentifierAndRegister(String buttonIdentifier) {
        this.buttonIdentifier = buttonIdentifier;
        API.get(ButtonIDSystem.class).registerButton(buttonIdentifier, this);
    }

    /**
     * Hook for subclasses to fill the face. build() calls it once with the face, after the face is
     * in its cell and before the listener is installed. The default adds nothing.
     */
    protected void buildInner(Table table) {

    }

    /**
     * Final set of region names, enabled and disabled colors, and press offset. Instances come
     * only from fromSpec, and each constant below is also registered by name for byName.
     */
    public static final class Style {
        /**
         * Declared before the constants so it exists when their initializers call register. Static
         * fields initialize in textual order, so moving it below them would make register throw a
         * NullPointerException.
         */
        private static final ObjectMap<String, Style> REGISTRY = new ObjectMap<>();

        /**
         * The colors come from ColorLibrary while the class initializes. The constant is
         * registered under its own name, so byName(" yellow big ") finds it.
         */
        public static final Style YELLOW_BIG = register("YELLOW_BIG", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(ColorLibrary.YELLOW_BTN_BG.getColor(), ColorLibrary.YELLOW_BTN_FG.getColor())
                .offset(22f)
                .build());

        /**
         * In enabled(...) the first color paints the face and the second paints the border and
         * base. No disabled() call means the constructor's fallback colors are used when disabled.
         */
        public static final Style BLUE_BIG = register("BLUE_BIG", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#59a4f0"), Color.valueOf("#4589d1"))
                .offset(22f)
                .build());
        public static final Style BLUE_SQUARE_SMALL = register("BLUE_SQUARE_SMALL", builder()
                .paths(Squircle.SQUIRCLE_25, Squircle.SQUIRCLE_25_BORDER)
                .enabled(Color.valueOf("#59a4f0"), Color.valueOf("#4589d1"))
                .offset(30f)
                .build());
        public static final Style BLUE_SQUARE = register("BLUE_SQUARE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#59a4f0"), Color.valueOf("#4589d1"))
                .offset(30f)
                .build());
        public static final Style BLUE_HUGE = register("BLUE_HUGE", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#59a4f0"), Color.valueOf("#4589d1"))
                .offset(35f)
                .build());
        public static final Style BLUE_SQUARE_SMALL_BOLD = register("BLUE_SQUARE_SMALL_BOLD", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#59a4f0"), Color.valueOf("#1b6197"))
                .offset(12f)
                .build());
        public static final Style BLUE_SQUARE_SMALL_BOLD_25 = register("BLUE_SQUARE_SMALL_BOLD_25", builder()
                .paths(Squircle.SQUIRCLE_25, Squircle.SQUIRCLE_25_BORDER)
                .enabled(Color.valueOf("#59a4f0"), Color.valueOf("#1b6197"))
                .offset(8f)
                .build());

        public static final Style BLUE_INFO_BUTTON = register("BLUE_INFO_BUTTON", builder()
                .paths(Squircle.SQUIRCLE_20, Squircle.SQUIRCLE_20_BORDER)
                .enabled(Color.valueOf("#59a4f0"), Color.valueOf("#1b6197"))
                .offset(12f)
                .build());

        public static final Style BLUE_40_35_7_13 = register("BLUE_40_35_7_13", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#59a4f0"), Color.valueOf("#4589d1"))
                .offset(13f)
                .build());

        public static final Style RED = register("RED", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#d95454"), Color.valueOf("#b34140"))
                .offset(25f)
                .build());
        public static final Style RED_HUGE = register("RED_HUGE", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#d95454"), Color.valueOf("#b34140"))
                .offset(35f)
                .build());
        public static final Style RED_SQUARE = register("RED_SQUARE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#d95454"), Color.valueOf("#b34140"))
                .offset(30f)
                .build());
        public static final Style RED_BLAND = register("RED_BLAND", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#c85e59"), Color.valueOf("#ab3b36"))
                .offset(30f)
                .build());
        public static final Style RED_35_25_8_22 = register("RED_35_25_8_22", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#d95454"), Color.valueOf("#b34140"))
                .offset(22f)
                .build());
        public static final Style RED_BRIGHTER = register("RED_BRIGHTER", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#d85554"), Color.valueOf("#ba2f2f"))
                .offset(22f)
                .build());
        public static final Style RED_VERY_BRIGHT = register("RED_VERY_BRIGHT", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#fe3f3f"), Color.valueOf("#ba2f2f"))
                .offset(22f)
                .build());

        public static final Style BLUE_VERY_BRIGHT = register("BLUE_VERY_BRIGHT", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#59a4f0"), Color.valueOf("#2f6eba"))
                .offset(22f)
                .build());
        public static final Style CLOSE_BUTTON = register("CLOSE_BUTTON", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#fe3f3f"), Color.valueOf("#ba2f2f"))
                .offset(20f)
                .build());

        public static final Style CLOSE_BUTTON_SMALL = register("CLOSE_BUTTON_SMALL", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#fe3f40"), Color.valueOf("#732827"))
                .offset(20f)
                .build());

        public static final Style GREEN_BIG = register("GREEN_BIG", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#7ed97b"), Color.valueOf("#519f4f"))
                .offset(22f)
                .build());
        /**
         * The largest offset among these constants: at rest the face sits 50 units above the
         * bottom of the base and sinks all 50 on a press.
         */
        public static final Style GREEN_HUGE = register("GREEN_HUGE", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#7ed97b"), Color.valueOf("#519f4f"))
                .offset(50f)
                .build());
        public static final Style GREEN_PASTEL = register("GREEN_PASTEL", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#9bd781"), Color.valueOf("#6b9d55"))
                .offset(22f)
                .build());
        public static final Style GREEN_MID = register("GREEN_MID", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#7ed97b"), Color.valueOf("#519f4f"))
                .offset(35f)
                .build());

        public static final Style GREEN_SMALL = register("GREEN_SMALL", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#7ed97b"), Color.valueOf("#519f4f"))
                .offset(25f)
                .build());
        public static final Style GREEN_30 = register("GREEN_30", builder()
                .paths(Squircle.SQUIRCLE_30, Squircle.SQUIRCLE_30_BORDER)
                .enabled(Color.valueOf("#7ed97b"), Color.valueOf("#519f4f"))
                .offset(13f)
                .build());

        public static final Style GREEN_30_PASTEL = register("GREEN_30_PASTEL", builder()
                .paths(Squircle.SQUIRCLE_30, Squircle.SQUIRCLE_30_BORDER)
                .enabled(Color.valueOf("#9bd781"), Color.valueOf("#519f4f"))
                .offset(13f)
                .build());

        /**
         * The disabled colors equal the enabled ones, so disable() blocks input without changing
         * the look.
         */
        public static final Style GREEN_30_PASTEL_NON_DISABLE = register("GREEN_30_PASTEL_NON_DISABLE", builder()
                .paths(Squircle.SQUIRCLE_30, Squircle.SQUIRCLE_30_BORDER)
                .enabled(Color.valueOf("#9bd781"), Color.valueOf("#519f4f"))
                .disabled(Color.valueOf("#9bd781"), Color.valueOf("#519f4f"))
                .offset(13f)
                .build());
        public static final Style GREEN_TINY = register("GREEN_TINY", builder()
                .paths(Squircle.SQUIRCLE_25, Squircle.SQUIRCLE_25_BORDER)
                .enabled(Color.valueOf("#7ed97b"), Color.valueOf("#519f4f"))
                .offset(16f)
                .build());
        public static final Style GREEN_SUPER_TINY = register("GREEN_SUPER_TINY", builder()
                .paths(Squircle.SQUIRCLE_25, Squircle.SQUIRCLE_25_BORDER)
                .enabled(Color.valueOf("#7ed97b"), Color.valueOf("#519f4f"))
                .offset(10f)
                .build());

        public static final Style GREEN_40_35_7_13 = register("GREEN_40_35_7_13", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#7ed97b"), Color.valueOf("#519f4f"))
                .offset(13f)
                .build());
        public static final Style ORANGE_BIG = register("ORANGE_BIG", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#f7a92e"), Color.valueOf("#ca6a1c"))
                .offset(22f)
                .build());

        public static final Style ORANGE_SMALL = register("ORANGE_SMALL", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f0ab38"), Color.valueOf("#c36d25"))
                .offset(22f)
                .build());


        /**
         * Both colors come from ColorLibrary rather than hex values.
         */
        public static final Style ORANGE_PASTEL_35_30 = register("ORANGE_PASTEL_35_30", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(ColorLibrary.YELLOW_INFO_FG.getColor(), ColorLibrary.CHOCOLATE.getColor())
                .offset(30f)
                .build());

        public static final Style YELLOW_SQUARE_SMALL = register("YELLOW_SQUARE_SMALL", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#e5ad4b"), Color.valueOf("#bb7d2b"))
                .offset(22f)
                .build());

        public static final Style YELLOW_BRIGHT = register("YELLOW_BRIGHT", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#f8a92f"), Color.valueOf("#ca6a1b"))
                .offset(22f)
                .build());
        public static final Style YELLOW_BRIGHT_SMALL = register("YELLOW_BRIGHT_SMALL", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f8a92f"), Color.valueOf("#ca6a1b"))
                .offset(20f)
                .build());

        public static final Style MISSIONS_BLUE = register("MISSIONS_BLUE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#43a6f2"), Color.valueOf("#2e8bd3"))
                .offset(20f)
                .build());
        public static final Style MAIN_UI_WHITE_BLUE = register("MAIN_UI_WHITE_BLUE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#346097"))
                .offset(17f)
                .build());


        public static final Style MAIN_UI_BLUE_BLUE = register("MAIN_UI_BLUE_BLUE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#63a8f8"), Color.valueOf("#346097"))
                .offset(20f)
                .build());

        public static final Style MAIN_UI_WHITE_ORANGE = register("MAIN_UI_WHITE_ORANGE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#a63f20"))
                .offset(20f)
                .build());
        public static final Style MAIN_UI_WHITE_DARK_ORANGE = register("MAIN_UI_WHITE_DARK_ORANGE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#9e5f24"))
                .offset(20f)
                .build());
        public static final Style MAIN_UI_LTE = register("MAIN_UI_LTE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#7040a2"))
                .offset(20f)
                .build());


        public static final Style MAIN_UI_RED_BTN = register("MAIN_UI_RED_BTN", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f86463"), Color.valueOf("#973634"))
                .offset(20f)
                .build());


        /**
         * The same region is used for background and border, each tinted with its own color. The
         * offset of 3 gives a very shallow press.
         */
        public static final Style QUEST_BUTTON = register("QUEST_BUTTON", builder()
                .paths(Squircle.SQUIRCLE_40_BTM, Squircle.SQUIRCLE_40_BTM)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#453e3a"))
                .offset(3f)
                .build());

        public static final Style QUEST_BUTTON_DARK = register("QUEST_BUTTON_DARK", builder()
                .paths(Squircle.SQUIRCLE_40_BTM, Squircle.SQUIRCLE_40_BTM)
                .enabled(Color.valueOf("#453e3a"), Color.valueOf("#453e3a"))
                .offset(3f)
                .build());
        public static final Style QUEST_BUTTON_GREEN = register("QUEST_BUTTON_GREEN", builder()
                .paths(Squircle.SQUIRCLE_40_BTM, Squircle.SQUIRCLE_40_BTM)
                .enabled(Color.valueOf("#91d573"), Color.valueOf("#453e3a"))
                .offset(3f)
                .build());


        public static final Style RUSH_EVENT_ORANGE_GRAY = register("RUSH_EVENT_ORANGE_GRAY", builder()
                .paths(Squircle.SQUIRCLE_25, Squircle.SQUIRCLE_25_BORDER)
                .enabled(Color.valueOf("#d47024"), Color.valueOf("#644f49"))
                .offset(17f)
                .build());

        public static final Style RUSH_EVENT_GRAY_BROWN = register("RUSH_EVENT_GRAY_BROWN", builder()
                .paths(Squircle.SQUIRCLE_25, Squircle.SQUIRCLE_25_BORDER)
                .enabled(Color.valueOf("#a48e6a"), Color.valueOf("#644f49"))
                .offset(17f)
                .build());

        public static final Style MAIN_UI_GREEN_GREEN = register("MAIN_UI_GREEN_GREEN", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#91d573"), Color.valueOf("#54802e"))
                .offset(20f)
                .build());

        /**
         * Sets its own disabled colors, so visuallyDisable switches to this second pair instead of
         * the constructor's fallbacks.
         */
        public static final Style SELECT_LANGUAGE = register("SELECT_LANGUAGE", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .disabled(Color.valueOf("#59a4f0"), Color.valueOf("#4589d1"))
                .offset(34f)
                .build());
        public static final Style REFRESH_BUTTON = register("REFRESH_BUTTON", builder()
                .paths(Squircle.SQUIRCLE_25, Squircle.SQUIRCLE_25_BORDER)
                .enabled(Color.valueOf("#7ab58e"), Color.valueOf("#568667"))
                .offset(10f)
                .build());

        public static final Style ARENA_GREEN = register("ARENA_GREEN", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#7ab58e"), Color.valueOf("#568667"))
                .offset(18f)
                .build());

        public static final Style BLUE_WHITE_SMALL = register("BLUE_WHITE_SMALL", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.WHITE, Color.valueOf("#346097"))
                .offset(25f)
                .build());
        public static final Style MISSION_BUTTON = register("MISSION_BUTTON", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#ddb56d"), Color.valueOf("#99825a"))
                .offset(24f)
                .build());


        public static final Style GREEN_PASTEL_35_30 = register("GREEN_PASTEL_35_30", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#9bd781"), Color.valueOf("#6b9d55"))
                .offset(30f)
                .build());
        public static final Style GREEN_PASTEL_30_30 = register("GREEN_PASTEL_30_30", builder()
                .paths(Squircle.SQUIRCLE_30, Squircle.SQUIRCLE_30_BORDER)
                .enabled(Color.valueOf("#9bd781"), Color.valueOf("#6b9d55"))
                .offset(10f)
                .build());

        public static final Style GREEN_PASTEL_35_30_NON_DISABLE = register("GREEN_PASTEL_35_30_NON_DISABLE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#9bd781"), Color.valueOf("#6b9d55"))
                .disabled(Color.valueOf("#9bd781"), Color.valueOf("#6b9d55"))
                .offset(30f)
                .build());
        public static final Style GREEN_PASTEL_35_15 = register("GREEN_PASTEL_35_15", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#9bd781"), Color.valueOf("#6b9d55"))
                .offset(15f)
                .build());

        public static final Style BLUE_PASTEL_35_30 = register("BLUE_PASTEL_35_30", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#43a6f2"), Color.valueOf("#2e8bd3"))
                .offset(30f)
                .build());
        public static final Style YELLOW_PASTEL_35_30 = register("YELLOW_PASTEL_35_30", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#ddb46d"), Color.valueOf("#99825a"))
                .offset(30f)
                .build());

        public static final Style YELLOW_PASTEL_35_20 = register("YELLOW_PASTEL_35_20", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#ddb46d"), Color.valueOf("#99825a"))
                .offset(20f)
                .build());

        public static final Style RED_PASTEL_35_30 = register("RED_PASTEL_35_30", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#d95454"), Color.valueOf("#b34140"))
                .offset(39f)
                .build());

        public static final Style RED_PASTEL_35_15 = register("RED_PASTEL_35_15", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#d95454"), Color.valueOf("#b34140"))
                .offset(15f)
                .build());

        public static final Style WHITE_GRAY_40_20 = register("WHITE_GRAY_40_20", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(20f)
                .build());
        public static final Style WHITE_GRAY_35_20 = register("WHITE_GRAY_35_20", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(20f)
                .build());
        public static final Style WHITE_GRAY_35_30 = register("WHITE_GRAY_35_30", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(30f)
                .build());
        public static final Style WHITE_GRAY_35_5 = register("WHITE_GRAY_35_5", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(5f)
                .build());
        public static final Style WHITE_GRAY_30_9 = register("WHITE_GRAY_30_9", builder()
                .paths(Squircle.SQUIRCLE_30, Squircle.SQUIRCLE_30_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(9f)
                .build());

        public static final Style WHITE_GRAY_JUICY_50_20 = register("WHITE_GRAY_JUICY_50_20", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(20f)
                .build());

        public static final Style WHITE_GRAY_JUICY_60_20 = register("WHITE_GRAY_JUICY_60_20", builder()
                .paths(Squircle.SQUIRCLE_60, Squircle.SQUIRCLE_60_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(20f)
                .build());

        public static final Style YELLOW_35_20 = register("YELLOW_35_20", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f25"))
                .offset(20f)
                .build());
        public static final Style YELLOW_40_20 = register("YELLOW_40_20", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f25"))
                .offset(20f)
                .build());
        public static final Style YELLOW_35_20_NON_DISABLE = register("YELLOW_35_20_NON_DISABLE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f25"))
                .disabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f25"))
                .offset(20f)
                .build());

        public static final Style YELLOW_50_28 = register("YELLOW_50_28", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f25"))
                .offset(28f)
                .build());

        /**
         * The disabled() call overrides the constructor's fallback colors with this pair.
         */
        public static final Style YELLOW_JUICY_55_30 = register("YELLOW_JUICY_55_30", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f25"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(30f)
                .build());

        public static final Style PURPLE_50_28 = register("PURPLE_50_28", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#af8de7"), Color.valueOf("#68508e"))
                .offset(28f)
                .build());
        public static final Style PURPLE_35_20_NON_DISABLE = register("PURPLE_35_20_NON_DISABLE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#af8de7"), Color.valueOf("#68508e"))
                .disabled(Color.valueOf("#af8de7"), Color.valueOf("#68508e"))
                .offset(28f)
                .build());


        public static final Style BLUE_50_28 = register("BLUE_50_28", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#5aa4f0"), Color.valueOf("#4589d1"))
                .offset(28f)
                .build());


        public static final Style BLUE_JUICY_55_20 = register("BLUE_JUICY_55_20", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#2db3f2"), Color.valueOf("#1f66a3"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());

        public static final Style BLUE_JUICY_50_20 = register("BLUE_JUICY_50_20", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#2db3f2"), Color.valueOf("#1f66a3"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        public static final Style BLUE_JUICY_60_20 = register("BLUE_JUICY_60_20", builder()
                .paths(Squircle.SQUIRCLE_60, Squircle.SQUIRCLE_60_BORDER)
                .enabled(Color.valueOf("#2db3f2"), Color.valueOf("#1f66a3"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        public static final Style BLUE_DARK_BLUE_55_30 = register("BLUE_DARK_BLUE_55_30", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#43a6f2"), Color.valueOf("#114c7a"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(30f)
                .build());
        public static final Style DARK_BLUE_JUICY_55_20 = register("DARK_BLUE_JUICY_55_20", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#43a6f2"), Color.valueOf("#114c7a"))
                .disabled(Color.valueOf("#adadad"), Color.valueOf("#505050"))
                .offset(20f)
                .build());
        public static final Style BLUE_JUICY_55_30 = register("BLUE_JUICY_55_30", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#2db3f2"), Color.valueOf("#1f66a3"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(30f)
                .build());

        public static final Style BLUE_JUICY_40_20 = register("BLUE_JUICY_40_20", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#2db3f2"), Color.valueOf("#1f66a3"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        /**
         * An offset of 6 gives a small press depth compared with most constants here.
         */
        public static final Style BLUE_JUICY_30_6 = register("BLUE_JUICY_30_6", builder()
                .paths(Squircle.SQUIRCLE_30, Squircle.SQUIRCLE_30_BORDER)
                .enabled(Color.valueOf("#2db3f2"), Color.valueOf("#1f66a3"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(6f)
                .build());
        public static final Style DARK_BLUE_JUICY_35_6 = register("DARK_BLUE_JUICY_35_6", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#43a6f2"), Color.valueOf("#1f66a3"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(6f)
                .build());

        public static final Style RED_JUICY_30_6 = register("RED_JUICY_30_6", builder()
                .paths(Squircle.SQUIRCLE_30, Squircle.SQUIRCLE_30_BORDER)
                .enabled(Color.valueOf("#ff4b4b"), Color.valueOf("#a42019"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(6f)
                .build());

        public static final Style RED_JUICY_40_20 = register("RED_JUICY_40_20", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#ff4b4b"), Color.valueOf("#a42019"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        public static final Style RED_JUICY_50_20 = register("RED_JUICY_50_20", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#ff4b4b"), Color.valueOf("#a42019"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        public static final Style RED_JUICY_55_20 = register("RED_JUICY_55_20", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#ff4b4b"), Color.valueOf("#a42019"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        public static final Style RED_JUICY_55_30 = register("RED_JUICY_55_30", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#ff4b4b"), Color.valueOf("#a42019"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(30f)
                .build());


        public static final Style BRIGHT_RED_JUICY_30_18 = register("BRIGHT_RED_JUICY_30_18", builder()
                .paths(Squircle.SQUIRCLE_30, Squircle.SQUIRCLE_30_BORDER)
                .enabled(Color.valueOf("#fe3f3f"), Color.valueOf("#ba2f2f"))
                .disabled(Color.valueOf("#adadad"), Color.valueOf("#505050"))
                .offset(18f)
                .build());


        public static final Style PURPLE_JUICY_50_20 = register("PURPLE_JUICY_50_20", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#af8de7"), Color.valueOf("#68508e"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());

        public static final Style PURPLE_JUICY_55_20 = register("PURPLE_JUICY_55_20", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#af8de7"), Color.valueOf("#68508e"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());


        public static final Style GREEN_JUICY_50_10 = register("GREEN_JUICY_50_10", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#86d87d"), Color.valueOf("#2d7a3e"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(10f)
                .build());

        public static final Style GREEN_JUICY_50_20 = register("GREEN_JUICY_50_20", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#86d87d"), Color.valueOf("#2d7a3e"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        public static final Style GREEN_JUICY_55_20 = register("GREEN_JUICY_55_20", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#86d87d"), Color.valueOf("#2d7a3e"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        public static final Style GREEN_JUICY_60_20 = register("GREEN_JUICY_60_20", builder()
                .paths(Squircle.SQUIRCLE_60, Squircle.SQUIRCLE_60_BORDER)
                .enabled(Color.valueOf("#86d87d"), Color.valueOf("#2d7a3e"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        public static final Style GREEN_JUICY_55_30 = register("GREEN_JUICY_55_30", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#86d87d"), Color.valueOf("#2d7a3e"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(30f)
                .build());
        public static final Style GREEN_JUICY_40_20 = register("GREEN_JUICY_40_20", builder()
                .paths(Squircle.SQUIRCLE_40, Squircle.SQUIRCLE_40_BORDER)
                .enabled(Color.valueOf("#86d87d"), Color.valueOf("#2d7a3e"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());

        public static final Style YELLOW_JUICY_30_6 = register("YELLOW_JUICY_30_6", builder()
                .paths(Squircle.SQUIRCLE_30, Squircle.SQUIRCLE_30_BORDER)
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f24"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(6f)
                .build());
        public static final Style YELLOW_JUICY_35_6 = register("YELLOW_JUICY_35_6", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f24"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(6f)
                .build());
        public static final Style YELLOW_JUICY_50_20 = register("YELLOW_JUICY_50_20", builder()
                .paths(Squircle.SQUIRCLE_50, Squircle.SQUIRCLE_50_BORDER)
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f24"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());
        public static final Style YELLOW_JUICY_55_20 = register("YELLOW_JUICY_55_20", builder()
                .paths(Squircle.SQUIRCLE_55, Squircle.SQUIRCLE_55_BORDER)
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f24"))
                .disabled(Color.valueOf("#aaaaaa"), Color.valueOf("#5f5f5f"))
                .offset(20f)
                .build());

        public static final Style HIDDEN_STASH = register("HIDDEN_STASH", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#43a6f2"), Color.valueOf("#2e8bd3"))
                .disabled(Color.valueOf("#9bd781"), Color.valueOf("#6b9d55"))
                .offset(20f)
                .build());

        /**
         * Passes region names directly instead of Squircle values; each name is looked up through
         * Resources.getDrawable with the tint.
         */
        public static final Style BACK_BUTTON = register("BACK_BUTTON", builder()
                .paths("ui-back-button-base", "ui-back-button-stroke")
                .enabled(Color.valueOf("#ffbb4b"), Color.valueOf("#9e5f25"))
                .offset(30f)
                .build());

        /**
         * The left and right arrow styles differ only in their region names.
         */
        public static final Style CHEST_PAGE_ARROW_LEFT = register("CHEST_PAGE_ARROW_LEFT", builder()
                .paths("ui-chests-arrow-left-base", "ui-chests-arrow-left-stroke")
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(20f)
                .build());
        public static final Style CHEST_PAGE_ARROW_RIGHT = register("CHEST_PAGE_ARROW_RIGHT", builder()
                .paths("ui-chests-arrow-right-base", "ui-chests-arrow-right-stroke")
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(20f)
                .build());
        public static final Style TRADING_PASS_WORKER_BUTTON_INACTIVE = register("TRADING_PASS_WORKER_BUTTON_INACTIVE", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#d8cfc1"), Color.valueOf("#918377"))
                .offset(15f)
                .build());
        public static final Style TRADING_PASS_WORKER_BUTTON_UNASSIGNED = register("TRADING_PASS_WORKER_BUTTON_UNASSIGNED", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#cd3922"), Color.valueOf("#871a0a"))
                .offset(15f)
                .build());

        /**
         * Every field matches TRADING_PASS_WORKER_BUTTON_UNASSIGNED; only the registry key
         * differs.
         */
        public static final Style TRADING_PASS_WORKER_BUTTON_ASSIGNED = register("TRADING_PASS_WORKER_BUTTON_ASSIGNED", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#cd3922"), Color.valueOf("#871a0a"))
                .offset(15f)
                .build());


        /**
         * Every field matches GREEN_PASTEL_35_15, registered under another key.
         */
        @Deprecated
        public static final Style GREEN_PASTEL_35_25_8_15 = register("GREEN_PASTEL_35_25_8_15", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#9bd781"), Color.valueOf("#6b9d55"))
                .offset(15f)
                .build());

        /**
         * Every field matches GREEN_PASTEL_35_30, registered under another key.
         */
        @Deprecated
        public static final Style GREEN_PASTEL_35_25_8_30 = register("GREEN_PASTEL_35_25_8_30", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#9bd781"), Color.valueOf("#6b9d55"))
                .offset(30f)
                .build());

        /**
         * Every field matches WHITE_GRAY_35_30 and MAIN_UI_WHITE_GRAY, registered under another
         * key.
         */
        @Deprecated
        public static final Style WHITE_GRAY_35_25_8_30 = register("WHITE_GRAY_35_25_8_30", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(30f)
                .build());

        public static final Style MAIN_UI_WHITE_GRAY = register("MAIN_UI_WHITE_GRAY", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#f4e6de"), Color.valueOf("#918377"))
                .offset(30f)
                .build());

        /**
         * Every field matches BLUE_PASTEL_35_30, registered under another key.
         */
        @Deprecated
        public static final Style BLUE_PASTEL_35_25_8_30 = register("BLUE_PASTEL_35_25_8_30", builder()
                .paths(Squircle.SQUIRCLE_35, Squircle.SQUIRCLE_35_BORDER)
                .enabled(Color.valueOf("#43a6f2"), Color.valueOf("#2e8bd3"))
                .offset(30f)
                .build());

        /**
         * Region names can be null. The drawable getters then return null, and setStyle clears the
         * matching background or border.
         */
        private final String backgroundPath;
        private final String borderPath;
        /**
         * validateSpec requires both enabled colors. The background color tints the face; the
         * border color tints the border and the base.
         */
        private final Color enabledBackgroundColor;
        private final Color enabledBorderColor;
        /**
         * Never null: the constructor puts in fixed fallback colors when the spec left them unset.
         */
        private final Color disabledBorderColor;
        private final Color disabledBackgroundColor;
        /**
         * Press depth that setStyle copies into the button's offset.
         */
        private final float offset;

        public String getBackgroundPath() {
            return backgroundPath;
        }

        public String getBorderPath() {
            return borderPath;
        }

        public Color getEnabledBorderColor() {
            return enabledBorderColor;
        }

        public Color getEnabledBackgroundColor() {
            return enabledBackgroundColor;
        }

        public Color getDisabledBorderColor() {
            return disabledBorderColor;
        }

        public Color getDisabledBackgroundColor() {
            return disabledBackgroundColor;
        }

        public float getOffset() {
            return offset;
        }

        /**
         * Copies the spec's values, so later changes to a Builder do not reach a built Style.
         * Color objects are shared references, not cloned.
         */
        private Style(StyleSpec spec) {
            this.backgroundPath = spec.backgroundPath;
            this.borderPath = spec.borderPath;
            this.enabledBackgroundColor = spec.enabledBackgroundColor;
            this.enabledBorderColor = spec.enabledBorderColor;
            this.disabledBorderColor = spec.disabledBorderColor != null ? spec.disabledBorderColor : Color.valueOf("#7D7D7D");
            this.disabledBackgroundColor = spec.disabledBackgroundColor != null ? spec.disabledBackgroundColor : Color.valueOf("#BABABA");
            this.offset = spec.offset;
        }

        /**
         * Three drawables for the enabled or disabled state: inner for the face, outer for the
         * base, and the border. Outer and border share the border color.
         */
        public Drawable getInnerBackground(boolean enabled) {
            return getBackgroundDrawable(enabled ? enabledBackgroundColor : disabledBackgroundColor);
        }

        public Drawable getOuterBackground(boolean enabled) {
            return getBackgroundDrawable(enabled ? enabledBorderColor : disabledBorderColor);
        }

        public Drawable getBorderDrawable(boolean enabled) {
            return getBorderDrawable(enabled ? enabledBorderColor : disabledBorderColor);
        }

        /**
         * Returns null when the style has no background region. setBackground treats null as no
         * background.
         */
        public Drawable getBackgroundDrawable(Color color) {
            if (backgroundPath == null) {
                return null;
            }
            return Resources.getDrawable(backgroundPath, color);
        }

        public Drawable getBorderDrawable(Color color) {
            if (borderPath == null) {
                return null;
            }
            return Resources.getDrawable(borderPath, color);
        }

        /**
         * The lookup is forgiving: " blue-big " and "blue big" both become BLUE_BIG. A null or
         * unknown name throws IllegalArgumentException instead of returning null.
         */
        public static Style byName(String name) {
            if (name == null) {
                throw new IllegalArgumentException("Style name must not be null");
            }
            String normalized = normalizeName(name);
            Style style = REGISTRY.get(normalized);
            if (style == null) {
                throw new IllegalArgumentException("Unknown OffsetButton.Style: " + name);
            }
            return style;
        }

        /**
         * ObjectMap.put replaces an existing value, so a name registered twice keeps the later
         * style. The style is returned so a constant can be declared and registered in one
         * expression.
         */
        private static Style register(String name, Style style) {
            String key = normalizeName(name);
            REGISTRY.put(key, style);
            return style;
        }

        /**
         * Locale.ENGLISH keeps uppercasing the same on every device locale, so a Turkish locale,
         * for example, cannot change how "i" maps.
         */
        private static String normalizeName(String name) {
            return name.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ENGLISH);
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Mutable holder of the fields a Style is built from. Builder extends it, so the builder
         * itself is the spec handed to fromSpec.
         */
        public static class StyleSpec {
            protected String backgroundPath;
            protected String borderPath;
            protected Color enabledBorderColor;
            protected Color enabledBackgroundColor;
            protected Color disabledBorderColor;
            protected Color disabledBackgroundColor;
            protected float offset;

            protected StyleSpec() {
            }

            /**
             * Copies each field from another spec; the Colors are shared, not cloned.
             */
            protected StyleSpec(StyleSpec spec) {
                this.backgroundPath = spec.backgroundPath;
                this.borderPath = spec.borderPath;
                this.enabledBorderColor = spec.enabledBorderColor;
                this.enabledBackgroundColor = spec.enabledBackgroundColor;
                this.disabledBorderColor = spec.disabledBorderColor;
                this.disabledBackgroundColor = spec.disabledBackgroundColor;
                this.offset = spec.offset;
            }
        }

        /**
         * Each setter returns this for chaining. build() validates and creates a new Style, and
         * because Style copies the fields, the builder can be changed and built again afterwards.
         */
        public static class Builder extends StyleSpec {
            /**
             * A null Squircle gives a null path, which later yields no drawable.
             */
            public Builder paths(Squircle backgroundSquircle, Squircle borderSquircle) {
                this.backgroundPath = backgroundSquircle != null ? backgroundSquircle.getRegionName() : null;
                this.borderPath = borderSquircle != null ? borderSquircle.getRegionName() : null;
                return this;
            }

            public Builder paths(String backgroundPath, String borderPath) {
                this.backgroundPath = backgroundPath;
                this.borderPath = borderPath;
                return this;
            }

            public Builder enabled(Color backgroundColor, Color borderColor) {
                this.enabledBackgroundColor = backgroundColor;
                this.enabledBorderColor = borderColor;
                return this;
            }

            /**
             * Optional. Unset disabled colors get fallbacks in the Style constructor.
             */
            public Builder disabled(Color backgroundColor, Color borderColor) {
                this.disabledBackgroundColor = backgroundColor;
                this.disabledBorderColor = borderColor;
                return this;
            }

            /**
             * Optional. An unset offset stays 0, so the face has no raised depth and pressing does
             * not move it.
             */
            public Builder offset(float offset) {
                this.offset = offset;
                return this;
            }

            public Style build() {
                return Style.fromSpec(this);
            }
        }

        /**
         * Public way to build from any spec; the spec is checked before construction.
         */
        public static Style fromSpec(StyleSpec spec) {
            validateSpec(spec);
            return new Style(spec);
        }

        /**
         * Only the enabled colors are required. Paths, disabled colors and offset may be left
         * unset.
         */
        private static void validateSpec(StyleSpec spec) {
            if (spec.enabledBackgroundColor == null || spec.enabledBorderColor == null) {
                throw new IllegalStateException("Enabled colors must be provided");
            }
        }
    }
}
