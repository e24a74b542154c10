package com.dralevia.zombieoutpost.ui.main.panels.bottom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;

/**
 * Base for the bottom panels: a content area that grows, over a strip exactly as tall as the
 * bottom safe inset. The constructor calls the overridable hooks, so they run before any subclass
 * field initializers. A field set inside a hook must have no initializer, or the initializer would
 * overwrite it.
 */
public abstract class ABottomPanel extends Table {

    /**
     * Bottom safe inset of the bottom panel's content
     */
    protected final float bottomSafeInset;

    /**
     * A {@link Table} that fills this {@link ABottomPanel} and holds its
     * background layers.
     */
    protected Table backgroundLayerWrapper;

    /**
     * A {@link Table} that is located at the bottom of this {@link
     * ABottomPanel} and covers the bottom safe inset.
     */
    protected Table insetSegment;

    /**
     * A {@link Table} that is located above the bottom safe inset
     */
    protected final Table content;

    public ABottomPanel() {
        bottomSafeInset = MiscUtils.getBottomSafeInset();

        // Added before the content and inset rows, so the background layers are the first children
        // and draw beneath the content.
        initBackground();

        // A Table starts as childrenOnly. Making it touchable and claiming touch-down makes taps
        // on empty parts of the panel land here instead of reaching actors underneath.
        setTouchable(Touchable.enabled);
        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                return true;
            }
        });

        insetSegment = constructInsetSegment();
        content = new Table();

        constructContent(content);

        add(content)
                .grow();
        row();
        add(insetSegment)
                .growX()
                .height(bottomSafeInset);

        // Moved to the very back so background layers that reach into the inset paint over its
        // opaque fill.
        insetSegment.toBack();
    }

    /**
     * Can be overridden for customization of the background.
     */
    protected void initBackground() {
        setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#373331")));

        Image topSeparator = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#453e3a")));
        backgroundLayerWrapper = new Table();
        backgroundLayerWrapper.setFillParent(true);
        // The 185-tall separator is pinned to the top. Whatever height is left below it shows the
        // plain panel background.
        backgroundLayerWrapper
                .add(topSeparator)
                .growX()
                .height(185)
                .expandY()
                .top();
        addActor(backgroundLayerWrapper);
    }

    /**
     * Creates the {@link #insetSegment table}, adds a background to it, and
     * a top separator if needed.
     *
     * @return the reference to the created {@link #insetSegment table}
     */
    protected Table constructInsetSegment() {
        Table segment = new Table();

        segment.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#373331")));

        // When false, the segment is just the flat background colour.
        if (!shouldShowInsetSeparator()) {
            return segment;
        }

        Image topLowerIndent = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#2f2b2a")));
        Image topDarkSeparator = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("1a1817")));

        Table separator = new Table();
        // Fills the segment and stacks the 6-tall dark line above the 10-tall indent at its top
        // edge.
        separator.setFillParent(true);
        separator
                .top()
                .defaults()
                .growX();
        separator.add(topDarkSeparator)
                .height(6);
        separator.row();
        separator.add(topLowerIndent)
                .height(10);

        segment.addActor(separator);

        return segment;
    }

    /**
     * Runs from ABottomPanel's constructor, before this subclass's own fields are initialized.
     */
    protected abstract void constructContent(Table content);

    protected boolean shouldShowInsetSeparator() {
        // Can be overridden to show a large table for bottom inset with
        // separator lines.

        return false;
    }
}
