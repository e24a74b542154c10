/*
 * Shows a clan announcement panel that can collapse and expand. It is a bordered table with a
 * title row, a white text block holding the announcement, and an edit button that is visible only
 * when the role check grants announcement permission. update() loads the text from ClanData and
 * reapplies the current expansion state without animation. Clicking the panel switches between a
 * three-row view ending in an ellipsis and the full text, but only when the text wraps past three
 * rows. The wrapper cell's height lives in currentAnnouncementWrapperHeight, and
 * invalidateAnnouncementLayout pushes it into the cell and reports to the listener on every
 * change, including every animation frame.
 */
package com.dralevia.zombieoutpost.clans.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.ClansRoleManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.utils.InternationalTextArea;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

import java.util.regex.Pattern;

public class OwnClanAnnouncementContent extends BorderedTable {
    /**
     * Receives the logical expanded flag each time the wrapper height is pushed into its cell, so
     * during an animation it is called once per frame.
     */
    public interface AnnouncementExpansionListener {
        void onAnnouncementExpansionChanged(boolean expanded);
    }

    public static final float WIDTH = 1216f;
    /**
     * Used both as the label width and as the wrap width when measuring, so the measured row count
     * matches what the label renders.
     */
    private static final float TEXT_CONTENT_WIDTH = 1010f;
    private static final float HEIGHT_ANIMATION_DURATION = 0.16f;
    private static final float CONTENT_OPEN_ANIMATION_DURATION = 0.08f;
    private static final float CONTENT_COLLAPSE_SQUASH_DURATION = 0.05f;
    private static final float CONTENT_COLLAPSE_SETTLE_DURATION = 0.07f;
    private static final float TEXT_SWAP_BOINK_MAGNITUDE = 0.22f;
    private static final float TEXT_SWAP_BOINK_DURATION = 0.14f;
    /**
     * Rows shown when collapsed; text counts as expandable only when it measures more rows than
     * this.
     */
    private static final int COLLAPSED_ROW_LIMIT = 3;
    /**
     * Lower bound on the wrapper height in both states, so short text still gets a block of at
     * least this height.
     */
    private static final float TEXT_BLOCK_MIN_HEIGHT = 150f;
    private static final float TEXT_BLOCK_HORIZONTAL_PADDING = 45f;
    private static final float TEXT_BLOCK_VERTICAL_PADDING = 15f;
    /**
     * Mirrors the 10 bottom pad on the wrapper cell so the collapsed footprint includes it.
     */
    private static final float ANNOUNCEMENT_WRAPPER_BOTTOM_PADDING = 10f;
    // Matches color markup tags such as [#rrggbb], [#rrggbbaa], [RED] and [] so they can be stripped before measuring
    private static final Pattern COLOR_TAG = Pattern.compile("\\[(?:#[0-9a-fA-F]{6}(?:[0-9a-fA-F]{2})?|[A-Za-z]+)?]");

    private final Table titleSegment;
    private final IconButton editButton;
    private final InternationalTextArea announcementLabel;
    private final Table announcementWrapper;
    private final Cell<Table> announcementWrapperCell;
    /**
     * Reused for every row measurement, so measuring allocates no new layout.
     */
    private final GlyphLayout announcementMeasurementLayout = new GlyphLayout();

    private boolean expanded;
    /**
     * Tracks how the label is configured right now, which can differ from expanded while a
     * measurement runs or before the expand animation finishes.
     */
    private boolean announcementLabelExpanded;
    private String currentAnnouncement = "";
    /**
     * Height applied to announcementWrapperCell; the height animation interpolates this value, and
     * the cell only sees it through invalidateAnnouncementLayout.
     */
    private float currentAnnouncementWrapperHeight = TEXT_BLOCK_MIN_HEIGHT;
    private AnnouncementExpansionListener expansionListener;

    public OwnClanAnnouncementContent() {
        Image announcementIcon = new Image(Resources.getDrawable("ui-clan-announcement-icon"));

        ILabel titleLabel = Labels.make(
                GameFont.BOLD_28,
                Color.valueOf("#514543"),
                I18NKeys.ANNOUNCEMENT.getKey()
        );

        titleSegment = new Table();
        titleSegment.defaults().space(20f);
        titleSegment.add(titleLabel).padTop(11f).padBottom(11f);
        titleSegment.add(announcementIcon);

        editButton = new IconButton(Resources.getDrawable("ui-character-edit-name-icon"));
        editButton.setClickBoxPad(30);
        editButton.addListener(UIUtils.getTouchdownConsumeListener());
        editButton.setOnClick(ClansManager::showMakeAnnouncementDialog);

        announcementLabel = InternationalTextArea.make(
                GameFont.DYNANMIC_40,
                Color.valueOf("#8d7061")
        );
        announcementLabel.setAlignment(Align.center);
        announcementLabel.setEllipsis(true);
        announcementLabel.setInitialRows(COLLAPSED_ROW_LIMIT);
        // With touch disabled the text is not a hit target, so taps on the text fall through to
        // the panel's own click handler.
        announcementLabel.setTouchable(Touchable.disabled);
        announcementLabel.setWidth(TEXT_CONTENT_WIDTH);

        announcementWrapper = new Table();
        announcementWrapper.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));
        announcementWrapper.pad(
                TEXT_BLOCK_VERTICAL_PADDING,
                TEXT_BLOCK_HORIZONTAL_PADDING,
                TEXT_BLOCK_VERTICAL_PADDING,
                TEXT_BLOCK_HORIZONTAL_PADDING
        );
        announcementWrapper.add(announcementLabel)
                .width(TEXT_CONTENT_WIDTH)
                .growY();

        setPressedScale(1f);
        setOnClick(this::toggleExpanded);

        set(
                Squircle.SQUIRCLE_60_BOTTOM.getDrawable(Color.valueOf("#dccbc1")),
                Squircle.SQUIRCLE_62_BORDER_BOTTOM.getDrawable(Color.valueOf("#2d1d1a"))
        );

        add(titleSegment);
        row();
        // The cell is kept so its height can be changed later without rebuilding the table.
        announcementWrapperCell = add(announcementWrapper)
                .growX()
                .pad(0f, 5f, 10f, 5f)
                .height(currentAnnouncementWrapperHeight);

        UIUtils.wrap(editButton, this)
                .expand()
                .right()
                .bottom()
                .padRight(25f)
                .padBottom(25f);

        // The text is still empty here, so the measured row count is 1 and the label starts at a
        // single row.
        applyLabelState(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void update(ClanData clanData) {
        // A null argument leaves text, button visibility and expansion untouched.
        if (clanData == null) {
            return;
        }

        String announcement = clanData.getAnnouncement();
        currentAnnouncement = announcement == null ? "" : announcement;

        // Removing the actions drops any height animation in progress, so its end() step never
        // runs and cannot later overwrite the height or label state set below.
        clearActions();
        announcementWrapper.clearActions();
        announcementLabel.clearActions();
        announcementLabel.setVisible(true);
        announcementLabel.setText(currentAnnouncement);
        editButton.setVisible(ClansRoleManager.hasSetAnnouncementPermission());

        // Empty text forces collapse; otherwise the old flag is kept, and setExpanded clears it if
        // the new text no longer wraps past three rows.
        if (currentAnnouncement.isEmpty()) {
            setExpanded(false, false);
        } else {
            setExpanded(expanded, false);
        }
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, true);
    }

    /**
     * The request is clamped to what the text allows; when the state would not change, a
     * non-animated call still resyncs the label and height (update relies on this after new text),
     * while an animated call does nothing.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        boolean shouldExpand = expanded && isAnnouncementExpandable();
        if (this.expanded == shouldExpand) {
            if (!animate) {
                clearActions();
                announcementWrapper.clearActions();
                announcementLabel.clearActions();
                announcementLabel.setVisible(true);
                applyLabelState(shouldExpand);
                currentAnnouncementWrapperHeight = getTargetAnnouncementWrapperHeight(shouldExpand);
                invalidateAnnouncementLayout();
            }
            return;
        }

        this.expanded = shouldExpand;
        clearActions();
        announcementWrapper.clearActions();
        announcementLabel.clearActions();

        // The target is measured after the flag changes but before any label switch, using a
        // temporary state swap that is restored afterwards.
        float targetHeight = getTargetAnnouncementWrapperHeight(shouldExpand);
        if (!animate) {
            announcementLabel.setVisible(true);
            applyLabelState(shouldExpand);
            currentAnnouncementWrapperHeight = targetHeight;
            invalidateAnnouncementLayout();
            return;
        }

        // When expanding, the label keeps its ellipsized three rows while the wrapper grows, and
        // it switches to full text with a bounce only in the height animation's completion step;
        // when collapsing, it drops to three rows at once and the wrapper then shrinks.
        if (shouldExpand) {
            announcementLabel.setVisible(true);
            applyLabelState(false);
            animateAnnouncementWrapperHeight(targetHeight, () -> {
                applyLabelState(true);
                MiscUtils.boinkActor(
                        announcementLabel,
                        TEXT_SWAP_BOINK_MAGNITUDE,
                        0f,
                        TEXT_SWAP_BOINK_DURATION,
                        false
                );
            });
        } else {
            announcementLabel.setVisible(true);
            applyLabelState(false);
            animateAnnouncementWrapperHeight(targetHeight, null);
        }

        // Runs on the wrapper at the same time as the height action on the panel, so the scale
        // pulse and the height change overlap.
        animateAnnouncementContent(shouldExpand);
    }

    public void setAnnouncementExpansionListener(AnnouncementExpansionListener expansionListener) {
        this.expansionListener = expansionListener;
    }

    /**
     * Always uses the collapsed height whatever the current state, e.g. a title pref of 50 plus
     * max(150, 3 * 40 + 30) plus 10 gives 210.
     */
    public float getCollapsedFootprintHeight() {
        return titleSegment.getPrefHeight()
                + getCollapsedAnnouncementWrapperHeight()
                + ANNOUNCEMENT_WRAPPER_BOTTOM_PADDING;
    }

    private void toggleExpanded() {
        // Text that fits in three rows ignores clicks, so the panel never flips into an expanded
        // state that looks the same.
        if (!isAnnouncementExpandable()) {
            return;
        }
        setExpanded(!expanded);
    }

    private boolean isAnnouncementExpandable() {
        // For example, text measuring 5 rows is expandable, but text measuring exactly 3 rows is
        // not.
        return !currentAnnouncement.isEmpty() && getMeasuredExpandedRowCount() > COLLAPSED_ROW_LIMIT;
    }

    private void applyLabelState(boolean expandedState) {
        announcementLabelExpanded = expandedState;
        announcementLabel.setEllipsis(!expandedState);
        announcementLabel.setInitialRows(expandedState ? getExpandedRowCount() : getCollapsedRowCount());
        // Invalidating and then laying out at once makes the label's pref height reflect the new
        // row setting right away, which the height measurement reads next.
        announcementLabel.invalidateHierarchy();
        announcementLabel.layout();
    }

    private int getCollapsedRowCount() {
        // Short text is not padded out, so text measuring 2 rows collapses to 2 rows rather than
        // 3.
        return Math.min(COLLAPSED_ROW_LIMIT, getMeasuredExpandedRowCount());
    }

    private int getExpandedRowCount() {
        return getMeasuredExpandedRowCount();
    }

    /**
     * Rows are the wrapped layout height divided by the font line height, rounded up with a
     * minimum of 1; e.g. a height of 130 at a line height of 50 gives ceil(2.6) = 3.
     */
    private int getMeasuredExpandedRowCount() {
        String displayText = getDisplayAnnouncementText();
        if (displayText.isEmpty()) {
            return 1;
        }

        float lineHeight = announcementLabel.getFontStyle().getLineHeight();
        announcementMeasurementLayout.setText(
                announcementLabel.getFontStyle(),
                displayText,
                announcementLabel.getColor(),
                TEXT_CONTENT_WIDTH,
                Align.center,
                true
        );
        return Math.max(1, (int) Math.ceil(announcementMeasurementLayout.height / lineHeight));
    }

    private String getDisplayAnnouncementText() {
        if (currentAnnouncement.isEmpty()) {
            return "";
        }

        String resolvedAnnouncement = currentAnnouncement;
        // Text starting with @ is looked up as a localization key, and the raw text is kept when
        // no translation comes back.
        if (resolvedAnnouncement.startsWith("@")) {
            CharSequence translatedAnnouncement = API.get(Localization.class).getTranslatedKey(resolvedAnnouncement);
            resolvedAnnouncement = translatedAnnouncement == null ? resolvedAnnouncement : translatedAnnouncement.toString();
        }

        // Color markup is stripped so tag characters do not add width and inflate the measured row
        // count.
        return COLOR_TAG.matcher(resolvedAnnouncement).replaceAll("");
    }

    // Temporarily switches the label into the requested state to measure it, then restores the previous state
    private float getTargetAnnouncementWrapperHeight(boolean expandedState) {
        boolean previousExpanded = announcementLabelExpanded;
        if (previousExpanded != expandedState) {
            applyLabelState(expandedState);
        }

        float height = expandedState
                ? getExpandedAnnouncementWrapperHeight()
                : getCollapsedAnnouncementWrapperHeight();
        if (previousExpanded != expandedState) {
            applyLabelState(previousExpanded);
        }
        return height;
    }

    /**
     * The expanded height comes from the label's own pref height after a forced layout, while the
     * collapsed height is computed from rows times line height.
     */
    private float getExpandedAnnouncementWrapperHeight() {
        announcementLabel.invalidateHierarchy();
        announcementLabel.layout();
        return Math.max(
                TEXT_BLOCK_MIN_HEIGHT,
                announcementLabel.getPrefHeight() + TEXT_BLOCK_VERTICAL_PADDING * 2f
        );
    }

    /**
     * For example, 3 rows at a line height of 40 gives 120 + 30 = 150, while at 50 it gives 180,
     * which is above the 150 floor.
     */
    private float getCollapsedAnnouncementWrapperHeight() {
        int collapsedRowCount = getCollapsedRowCount();
        return Math.max(
                TEXT_BLOCK_MIN_HEIGHT,
                collapsedRowCount * announcementLabel.getFontStyle().getLineHeight()
                        + TEXT_BLOCK_VERTICAL_PADDING * 2f
        );
    }

    private void animateAnnouncementWrapperHeight(float targetAnnouncementWrapperHeight, java.lang.Runnable onComplete) {
        // With swingOut the height overshoots the target before settling, and end() then sets it
        // exactly; begin() reads the start height when the action first runs, not when it is
        // created.
        addAction(new TemporalAction(HEIGHT_ANIMATION_DURATION, Interpolation.swingOut) {
            private float startAnnouncementWrapperHeight;

            @Override
            protected void begin() {
                startAnnouncementWrapperHeight = currentAnnouncementWrapperHeight;
                invalidateAnnouncementLayout();
            }

            @Override
            protected void update(float percent) {
                currentAnnouncementWrapperHeight = startAnnouncementWrapperHeight
                        + (targetAnnouncementWrapperHeight - startAnnouncementWrapperHeight) * percent;
                invalidateAnnouncementLayout();
            }

            @Override
            protected void end() {
                currentAnnouncementWrapperHeight = targetAnnouncementWrapperHeight;
                invalidateAnnouncementLayout();
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
    }

    /**
     * With the origin at the top, scaling moves the bottom edge; transform is enabled only for the
     * pulse and turned off afterwards. Opening starts at 90% height, and collapsing dips to 96%
     * before returning to full.
     */
    private void animateAnnouncementContent(boolean expandedState) {
        announcementWrapper.clearActions();
        announcementWrapper.setTransform(true);
        announcementWrapper.setOrigin(Align.top);

        if (expandedState) {
            announcementWrapper.setScale(1f, 0.90f);
            announcementWrapper.addAction(Actions.sequence(
                    Actions.scaleTo(1f, 1f, CONTENT_OPEN_ANIMATION_DURATION, Interpolation.sine),
                    Actions.run(() -> announcementWrapper.setTransform(false))
            ));
            return;
        }

        announcementWrapper.setScale(1f, 1f);
        announcementWrapper.addAction(Actions.sequence(
                Actions.scaleTo(1f, 0.96f, CONTENT_COLLAPSE_SQUASH_DURATION, Interpolation.sine),
                Actions.scaleTo(1f, 1f, CONTENT_COLLAPSE_SETTLE_DURATION, Interpolation.sineOut),
                Actions.run(() -> announcementWrapper.setTransform(false))
        ));
    }

    /**
     * Called on every frame of the height animation, so the listener fires far more often than the
     * expanded flag changes.
     */
    private void invalidateAnnouncementLayout() {
        announcementWrapperCell.height(currentAnnouncementWrapperHeight);
        invalidateHierarchy();
        if (expansionListener != null) {
            expansionListener.onAnnouncementExpansionChanged(expanded);
        }
    }
}
