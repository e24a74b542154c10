/*
 * Builds the main travel button as a column: a fixed-height offset button on top and, below it, a
 * max slots widget that can be attached and detached, with the column height recomputed each time.
 * The outer table forwards label, state, highlight and notification calls to the inner Button.
 * That Button switches between a normal look, which shows the formatted level number, and a travel
 * look with a green style and a car icon. While travelling and allowed, it loops a pale highlight
 * flash. Its click opens the trade roadmap in the trade state or triggers the ASM open button in
 * the ASM state.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DynamicTableList;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import lombok.Getter;
import lombok.Setter;

public class TravelButton extends Table implements IMainLayoutButton, INotificationContainer {

    public static final float DEFAULT_WIDTH = 230f;
    public static final float MAIN_BUTTON_HEIGHT = 156f;
    public static final float SPACE = 16f;

    @Getter
    @Setter
    private DynamicTableList list;
    @Getter
    @Setter
    private int weight;

    private final Button button = new Button();
    private final Cell<MaxSlotsWidget> maxSlotsCell;
    private final MaxSlotsWidget maxSlotsWidget = new MaxSlotsWidget();

    public MaxSlotsWidget getMaxSlotsWidget() {
        return maxSlotsWidget;
    }


    public TravelButton() {
        // The widget is set to its preferred size up front, and its preferred height also feeds
        // the attached column height.
        maxSlotsWidget.setSize(maxSlotsWidget.getPrefWidth(), maxSlotsWidget.getPrefHeight());
        maxSlotsWidget.setTouchable(Touchable.enabled);

        add(button).growX().height(MAIN_BUTTON_HEIGHT);
        row();

        // An empty cell is reserved so the max slots widget can be swapped in and out without
        // rebuilding the rows.
        maxSlotsCell = add().growX().padLeft(2).padRight(2);
        attachMaxSlotsWidget();

        // Starts attached; with a preferred widget height of 60, for example, the column is 60 +
        // 156 + 16 = 232 tall.
        setSize(DEFAULT_WIDTH, getHeightForAttachmentState(true));
        updateHeightByAttachment(true);
    }

    public void setAllowHighlight(boolean allowHighlight) {
        button.setAllowHighlight(allowHighlight);
    }

    public void setTravelState() {
        button.setTravelState();
    }

    public void setNormalState() {
        button.setNormalState();
    }

    public void updateLabel(String text) {
        button.updateLabel(text);
    }

    public void updateLabel() {
        button.updateLabel();
    }

    public Image getIcon() {
        return button.getIcon();
    }

    public void attachMaxSlotsWidget() {
        // Attaching a widget that is already in the cell does nothing; the spacing of SPACE
        // separates the widget from the button only while it is attached.
        if (maxSlotsCell.getActor() == maxSlotsWidget) return;

        maxSlotsWidget.setTouchable(Touchable.enabled);
        maxSlotsCell.setActor(maxSlotsWidget).space(SPACE);
        updateHeightByAttachment(true);
    }

    public void detachMaxSlotsWidget() {
        // Detaching an empty cell does nothing; otherwise the widget is made untouchable and the
        // spacing removed, so the column shrinks back to MAIN_BUTTON_HEIGHT.
        if (maxSlotsCell.getActor() == null) return;

        maxSlotsWidget.setTouchable(Touchable.disabled);
        maxSlotsCell.setActor(null)
                .space(0f);

        updateHeightByAttachment(false);
    }

    public float getHeightForAttachmentState(boolean isAttached) {
        if (!isAttached) {
            return MAIN_BUTTON_HEIGHT;
        }
        return maxSlotsWidget.getPrefHeight() + MAIN_BUTTON_HEIGHT + SPACE;
    }

    private void updateHeightByAttachment(boolean isAttached) {
        setHeight(getHeightForAttachmentState(isAttached));
        // Invalidating the hierarchy makes parent layouts pick up the new height.
        invalidateHierarchy();
    }

    @Override
    public void addNotificationWidget(NotificationWidget widget) {
        button.addNotificationWidget(widget);
    }

    public static class Button extends OffsetButton {
        private final Image icon = new Image(Resources.getDrawable("ui-trade-map-icon"), Scaling.fit);
        private final Table highlightTable = new Table();
        private final Table normalContent = new Table();
        private final Table travelContent = new Table();
        private final Container<Table> modeContentContainer = new Container<>();
        private final Image carIcon = new Image(Resources.getDrawable("ui-travel-car-icon"), Scaling.fit);
        private final ILabel locationLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        /**
         * Set once the travel transition has started, so later setTravelState calls do not replay
         * it.
         */
        private boolean isTravelState;
        private boolean allowHighlight;
        /**
         * True while a highlight loop is running, so setTravelState does not start a second loop.
         */
        private boolean highlighting;
        private final Shadow shadow;

        public void setAllowHighlight(boolean allowHighlight) {
            this.allowHighlight = allowHighlight;
        }

        public Image getIcon() {
            return icon;
        }

        public Button() {
            build(Style.MAIN_UI_WHITE_BLUE);

            shadow = new Shadow(this, 100, 8);
            shadow.setShadowDrawable(Resources.getDrawable(getStyle().getBackgroundPath(), Color.BLACK));

            // The click target depends on the navigation state at click time; any state other than
            // trade or ASM does nothing.
            setOnClick(() -> {
                Navigation.NavigationState state = API.get(Navigation.class).getState();

                if (state == Navigation.NavigationState.TRADE) {
                    PageManager.show(TradeRoadmapPage.class);
                } else if (state == Navigation.NavigationState.ASM) {
                    GameUI.get().getBaseUILayout().getAsmLteOpenButton().triggerClick();
                }
            });
        }

        @Override
        protected void buildInner(Table table) {
            // The highlight fills the button and is added as a plain child rather than as a cell,
            // so it overlays the content without affecting layout.
            highlightTable.setFillParent(true);
            highlightTable.setVisible(false);

            highlightTable.setBackground(
                    Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("ffffb9"))
            );

            normalContent.add(locationLabel).padRight(40);

            travelContent.add(carIcon).size(120).padLeft(-20).padRight(20);

            // The container shows one content table at a time, and state changes swap its actor.
            modeContentContainer.setActor(normalContent);

            table.padLeft(30);
            table.defaults().space(20);

            table.add(icon).size(66, 91);
            table.add(modeContentContainer);


            table.addActor(highlightTable);

            // The label is filled right away so the normal content shows the current level number.
            updateLabel();
        }

        public void setTravelState() {
            // When the button is already travelling, a call only restarts the highlight, and only
            // if highlighting is allowed and no loop is running.
            if (isTravelState) {
                if (allowHighlight) {
                    if (!highlighting) {
                        highlight();
                    }
                }
                return;
            }

            isTravelState = true;
            // After a near-instant fade-out, a run action swaps the style, shadow and content and
            // posts the sound event. The button then fades back in over 0.2 seconds before the
            // highlight loop starts.
            this.addAction(Actions.sequence(
                    CustomActions.fadeOut(0.01f),
                    Actions.run(() -> {
                        setStyle(Style.MAIN_UI_GREEN_GREEN);
                        shadow.setShadowDrawable(Resources.getDrawable(getStyle().getBackgroundPath(), Color.BLACK));
                        long eventID = 3559176940L;
                        AudioManager.controller().postGlobalEvent(eventID);
                        modeContentContainer.setActor(travelContent);
                    }),
                    CustomActions.fadeIn(0.2f),
                    Actions.run(() -> highlight())
            ));
        }

        public void setNormalState() {
            allowHighlight = false;
            highlighting = false;
            // Clearing actions stops a pending travel transition and the highlight loop, so
            // neither can reapply the travel look after this reset.
            this.clearActions();
            highlightTable.clearActions();
            highlightTable.setVisible(false);

            isTravelState = false;
            setStyle(Style.MAIN_UI_WHITE_BLUE);
            shadow.setShadowDrawable(Resources.getDrawable(getStyle().getBackgroundPath(), Color.BLACK));
            modeContentContainer.setActor(normalContent);
            updateLabel();
        }

        public void updateLabel(String text) {
            locationLabel.setText(text);
        }

        public void updateLabel() {
            updateLabel(GameData.get().getFormattedLevelNumber());
        }

        private void highlight() {
            // Turning highlighting off ends the loop at the next cycle: the running cycle
            // finishes, then this check clears the highlighting flag and stops.
            if (!allowHighlight) {
                highlighting = false;
                return;
            }
            highlighting = true;

            highlightTable.setVisible(true);
            // Alpha starts at zero so each cycle fades in from invisible.
            highlightTable.getColor().a = 0f;


            // One cycle lasts 0.9 seconds (0.5 fading in, 0.4 fading out) and then calls highlight
            // again, repeating while allowHighlight stays true.
            highlightTable.addAction(Actions.sequence(
                    CustomActions.fadeIn(0.5f, Interpolation.pow2),
                    CustomActions.fadeOut(0.4f, Interpolation.pow2),
                    Actions.run(() -> {
                        highlightTable.setVisible(false);
                        highlight();
                    })
            ));
        }

        @Override
        protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
            // The shadow is drawn first so it appears beneath the button frame.
            shadow.drawShadow(batch, parentAlpha, x, y);
            super.drawBackground(batch, parentAlpha, x, y);
        }

    }

}
