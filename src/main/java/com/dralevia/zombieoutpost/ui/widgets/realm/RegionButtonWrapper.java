/*
 * Shows one region as a button with a collapsible list of zone buttons underneath. setData binds
 * the region model and marks the button as own or regular. expandZones fills the list from the
 * model's zones, keeps a single selected zone and pushes its description into the
 * SelectRealmDialog. packZones empties the list and clears the dialog's servers. Both expand and
 * pack fetch the dialog through DialogManager, so that dialog must be available whenever they run.
 */
package com.dralevia.zombieoutpost.ui.widgets.realm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.realm.RegionDataModel;
import com.dralevia.engine.realm.ZoneDataModel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.account.SelectRealmDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public final class RegionButtonWrapper extends Table {

    private final RegionButton button;
    /**
     * Single-column container holding the pooled zone buttons shown while the region is expanded.
     */
    private final WidgetsContainer<ZoneButton> zonesContainer;
    private RegionDataModel data;
    /**
     * The zone button that is currently highlighted; click handlers deselect it before selecting
     * the new one, so at most one zone looks selected.
     */
    private ZoneButton currentSelectedZone;

    public static final int BUTTON_WIDTH = 300;

    public WidgetsContainer<ZoneButton> getZonesContainer() {
        return zonesContainer;
    }

    public RegionDataModel getData() {
        return data;
    }

    public RegionButtonWrapper() {
        this.button = new RegionButton();
        this.zonesContainer = new WidgetsContainer<>(1);

        zonesContainer.defaults().space(30).height(200).width(300);
        add(button).height(200).width(300);
        row();
        add(zonesContainer);
    }

    public void expandZones() {
        expandZones(null);
    }

    /**
     * Needs setData first and at least one zone. The selected zone is matched by reference against
     * the model's zone objects. With null, the first zone button is chosen, and its description
     * goes to the dialog.
     */
    public void expandZones(ZoneDataModel selected) {
        SelectRealmDialog dialog = DialogManager.get(SelectRealmDialog.class);
        // Returns the previous zone buttons to their pool before new ones are obtained, so
        // repeated expands do not stack rows.
        zonesContainer.freeChildren();
        zonesContainer.padTop(30);

        ZoneButton selectedButton = null;

        for (ZoneDataModel zone : data.getZoneData()) {
            ZoneButton button = Pooling.WIDGET_POOL.obtain(ZoneButton.class);
            // Pooled buttons may keep an earlier selected state, so each one is reset before use.
            button.deselect();
            button.setData(zone);
            button.setOnClick(() -> {
                if(currentSelectedZone != null) {
                    currentSelectedZone.deselect();
                }
                currentSelectedZone = button;
                dialog.setZoneDescription(button.getData().getDescription());
                currentSelectedZone.select();
            });

            zonesContainer.add(button);

            if (button.getData() == selected) {
                selectedButton = button;
            }
        }
        if (selected == null) {
            selectedButton = zonesContainer.getWidgets().first();
        }
        selectedButton.select();
        currentSelectedZone = selectedButton;

        dialog.setZoneDescription(selectedButton.getData().getDescription());

        // This is the region button, not a zone button; selecting it shows the expanded style with
        // the triangle pointing up.
        button.select();
    }

    public void packZones() {
        zonesContainer.freeChildren();
        zonesContainer.padTop(0);
        // Resets the region button to the collapsed look and removes the zone buttons together
        // with the spacing above them.
        button.deselect();
        SelectRealmDialog dialog = DialogManager.get(SelectRealmDialog.class);
        dialog.clearServers();

    }

    public void setData(RegionDataModel data) {
        this.data = data;
        button.setData(data);
        if (data.isOwn()) {
            button.setOwn();
        } else {
            button.setRegular();
        }
    }

    public void setOnClick(Runnable onClick) {
        button.setOnClick(onClick);
    }

    /**
     * The region header button. Its style, text colour and triangle rotation show whether the
     * region is expanded, and an optional corner icon marks regions the player owns.
     */
    public static final class RegionButton extends OffsetButton implements SelectRealmDialog.IPlayerOwnServerIndicator {


        private ILabel nameLabel;
        private Image triangle;
        private final PlayerOwnIndicatorWidget playerOwnIndicatorWidget;

        public RegionButton() {
            build(Style.WHITE_GRAY_35_30);
            playerOwnIndicatorWidget = new PlayerOwnIndicatorWidget(15, 15);

            // deselect needs nameLabel and triangle, which buildInner creates, so this must come
            // after build.
            deselect();
        }

        @Override
        protected void buildInner(Table buttonContent) {
            nameLabel = Labels.make(GameFont.BOLD_32);
            nameLabel.setAlignment(Align.center);
            nameLabel.setEllipsis(true);

            triangle = new Image(Resources.getDrawable("ui-white-triangle-icon"));
            triangle.setSize(triangle.getPrefWidth(), triangle.getPrefHeight());
            // Centre origin lets the 0 and 180 degree rotations flip the triangle in place.
            triangle.setOrigin(Align.center);

            buttonContent.add(nameLabel).width(190);
            buttonContent.row();
            buttonContent.add(triangle).padTop(5).padBottom(-5);

        }

        public void setData(RegionDataModel data) {
            // The region title is read from the first zone, so the model must hold at least one
            // zone.
            nameLabel.setText(data.getZoneData().first().getRegionTitle());
        }

        public void select() {
            setStyle(Style.WHITE_GRAY_35_30);
            nameLabel.setColor(Color.valueOf("#49403d"));
            triangle.setColor(Color.valueOf("#918377"));
            triangle.setRotation(0f);
        }

        public void deselect() {
            setStyle(Style.BLUE_PASTEL_35_30);
            nameLabel.setColor(Color.valueOf("2771ab"));
            triangle.setColor(Color.valueOf("2771ab"));
            triangle.setRotation(180f);
        }

        @Override
        public void setOwn() {
            // Adds the indicator as a direct child so it overlays the button's corner.
            addActor(playerOwnIndicatorWidget);
        }

        @Override
        public void setRegular() {
            // Detaches the indicator; in libGDX, removing an actor that has no parent does
            // nothing.
            playerOwnIndicatorWidget.remove();
        }
    }

}
