/*
 * Base for full-screen splash dialogs: a dimmed table that fills its parent and centers a dialog
 * table. The constructor builds the pieces in a fixed order: backdrop and tap handling, then the
 * title segment, then content through the abstract constructContent, then a wrapper stacking title
 * above content, and finally the dialog hosting that wrapper. Overrides called from the
 * constructor run before the subclass's own field initializers, so fields a subclass assigns there
 * must have no initializer, or it would overwrite them afterwards. hide removes the whole overlay,
 * and showAnim plays a short fade-and-scale-in on the dialog.
 */
package com.dralevia.zombieoutpost.ui.utils.splash;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.resources.SplashResourceProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class ASplashDialog extends Table {

    protected final SplashResourceProvider resourceProvider;
    private final Table titleSegment;
    private final Table content;
    private final Table contentWrapper;
    protected Table dialog;

    /**
     * Seconds used for both the fade and the scale in showAnim.
     */
    protected float animDuration = 0.08f;

    /**
     * When true, a tap on the dimmed backdrop closes the dialog.
     */
    protected boolean selfHide = false;
    protected Label titleLabel;
    protected Table dialogBorder;

    public ASplashDialog(SplashResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;

        initDialog();

        // title segment
        titleSegment = new Table();
        constructTitleSegment(titleSegment);

        // content
        content = new Table();
        constructContent(content);

        // content wrapper
        contentWrapper = constructContentWrapper();

        // final dialog
        dialog = new Table();
        constructDialog(dialog);
        add(dialog);
    }

    protected void initDialog() {
        // The backdrop is black at about 75% opacity, stretched from a single white pixel
        // drawable.
        setBackground(resourceProvider.obtainDrawable("ui-white-pixel", Color.valueOf("#000000bf")));
        setTouchable(Touchable.enabled);
        setFillParent(true);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only taps that land on the backdrop itself count. The dialog is touchable, so
                // taps inside it target the dialog or its children instead.
                if (event.getTarget() == ASplashDialog.this) {
                    if (selfHide) {
                        ASplashDialog.this.hide();
                    }
                }
            }
        });
    }

    /**
     * This runs before the contentWrapper field is assigned, so it builds from the content and
     * titleSegment fields, which are already set.
     */
    protected Table constructContentWrapper() {
        Table contentMaskHolder = new Table();
        contentMaskHolder.add(content).grow();

        Table contentWrapper = new Table();
        contentWrapper.add(titleSegment).growX();
        contentWrapper.row();
        contentWrapper.add(contentMaskHolder).grow();

        return contentWrapper;
    }

    protected void constructDialog(Table dialog) {
        dialog.setBackground(getDialogBackground());
        dialog.setTouchable(Touchable.enabled);
        dialog.add(contentWrapper).grow();
    }

    protected abstract void constructContent(Table content);

    /**
     * This must be called after the base constructor, because it adds to contentWrapper. The
     * z-order content 0, border 1, title 2 draws the border over the content but under the title.
     */
    protected Table initDialogBorder(Drawable borderDrawable) {
        dialogBorder = new Table();
        dialogBorder.setBackground(borderDrawable);
        dialogBorder.setFillParent(true);
        contentWrapper.addActor(dialogBorder);
        content.setZIndex(0);
        dialogBorder.setZIndex(1);
        if (titleSegment != null) {
            titleSegment.setZIndex(2);
        }

        return dialogBorder;
    }

    protected Table initDialogBorder() {
        return initDialogBorder(resourceProvider.obtainDrawable("ui-white-squircle-border-50", Color.valueOf("#c2b8b0")));
    }

    protected Drawable getDialogBackground() {
        return resourceProvider.obtainDrawable("ui-white-squircle-50", ColorLibrary.WHITE.getColor());
    }

    protected void constructTitleSegment(Table titleHolder) {
        titleLabel = resourceProvider.makeLabel(getDialogTitle(), getTitleFont());
        titleLabel.setColor(getTitleFontColor());

        // The 50-unit pad on all sides gives the title row its height.
        titleHolder.add(titleLabel).pad(50);
    }

    protected String getDialogTitle() {
        return "";
    }

    protected GameFont getTitleFont() {
        return GameFont.BOLD_36;
    }

    protected Color getTitleFontColor() {
        return ColorLibrary.OUTER_SPACE.getColor();
    }

    /**
     * clearActions stops actions queued on the overlay itself.
     */
    public void hide() {
        remove();
        clearActions();
    }

    public void showAnim() {
        // Packing first gives the dialog its real size, so centering the origin makes it scale
        // around its middle instead of a zero-size corner.
        dialog.pack();

        // Transform is needed only while scaling and is turned off again once the scale reaches 1.
        dialog.setTransform(true);
        dialog.setScale(0.9f);
        // The dialog starts at 90% scale and fully transparent, then fades and grows to full size
        // over animDuration.
        dialog.getColor().a = 0f;
        dialog.setOrigin(Align.center);

        dialog.clearActions();
        dialog.addAction(Actions.parallel(
                CustomActions.fadeIn(animDuration),
                Actions.sequence(
                        Actions.scaleTo(1f, 1f, animDuration),
                        Actions.run(() -> {
                            dialog.setTransform(false);
                        })
                )
        ));
    }
}
