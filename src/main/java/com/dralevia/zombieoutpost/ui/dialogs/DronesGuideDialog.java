/*
 * Builds a scrollable guide of drone parts, with one collapsible section for each part type in the
 * config's ordered part map and one row per part inside it. Each row shows the part card, its
 * title and its booster description. updateData walks every section and row and sets an ownership
 * overlay: a level badge in the part's rarity style if the part is owned, otherwise a lock layer.
 * Each time the dialog starts to show, every section is closed and the first one is opened. When
 * the show finishes, the layout is validated and the list is scrolled back to the top.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.drones.DronePartData;
import com.dralevia.zombieoutpost.data.drones.DronePartType;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.DronesManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.DronePartContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.LevelBadgeComponent;

public class DronesGuideDialog extends AUniversalDialog {

    /**
     * Holds the same sections, in the same order, as droneTypeSections; this container is what
     * gets laid out, and the show callbacks open and close its widgets.
     */
    private WidgetsContainer<SectionDropDown> sectionsContainer;
    private Array<SectionDropDown> droneTypeSections;
    private CustomScrollPane scrollPane;

    public DronesGuideDialog () {
        makeTitleFancy();
        // These callbacks read sectionsContainer and scrollPane, so constructContent must have run
        // before the dialog is first shown.
        addOnShowStart(() -> {
            // Closing every section first means only the first one ends up open, whatever the
            // player left expanded last time.
            sectionsContainer.getWidgets().forEach(sectionDropDown -> sectionDropDown.setState(SectionDropDown.State.CLOSED));

            // Guards against an empty part map, where get(0) would fail.
            if (sectionsContainer.getWidgets().size > 0) {
                sectionsContainer.getWidgets().get(0).setState(SectionDropDown.State.OPEN);
            }
        });

        addOnShowComplete(() -> {
            // Forces layout first, so the scroll pane knows its content size before the scroll
            // offset is reset; otherwise the reset could be measured against a stale size.
            content.validate();
            scrollPane.setScrollY(0);
        });

    }

    @Override
    protected void constructContent (Table content) {
        sectionsContainer = new WidgetsContainer<>(1, 40);
        sectionsContainer.defaults().width(1120);

        droneTypeSections = new Array<>();
        // One section for each map entry, in the map's iteration order; the entry value holds the
        // parts listed in that section.
        for (ObjectMap.Entry<DronePartType, Array<DronePartData>> entry : DronesManager.getConfig().getPartOrderedMap()) {
            SectionDropDown sectionDropDown = new SectionDropDown(entry.key, entry.value);
            sectionsContainer.add(sectionDropDown);
            droneTypeSections.add(sectionDropDown);
        }
        scrollPane = WidgetLibrary.SCROLL_PANE(sectionsContainer);
        // The pane's fixed height stays the same whatever is expanded; sections taller than it are
        // reached by scrolling.
        content.add(scrollPane).height(1680).pad(60);
    }

    /**
     * Call this whenever ownership or levels change; rows only read DronesManager here, never on
     * their own.
     */
    public void updateData () {
        for (SectionDropDown droneTypeSection : droneTypeSections) {
            droneTypeSection.updateParts();
        }
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.GUIDE.getKey();
    }

    private static class SectionDropDown extends Table {

        private final Array<SectionDropDownRow> inSectionParts = new Array<>();
        /**
         * Empty cell under the header: opening puts dropdownContent into it and closing clears it,
         * so a closed section is only its header tall.
         */
        private final Cell<WidgetsContainer<SectionDropDownRow>> dropdownCell;
        /**
         * Stays null until the constructor's setState call; onClick ignores a null state.
         */
        private State currentState;

        private WidgetsContainer<SectionDropDownRow> dropdownContent;

        private Image arrowIcon;

        public SectionDropDown (DronePartType droneType, Array<DronePartData> datas) {
            PressableTable header = constructHeaderSegment(droneType);
            header.setClickBoxPad(30);

            // constructContentSegment also fills inSectionParts, so updateParts can reach every
            // row.
            dropdownContent = constructContentSegment(datas);

            defaults().growX();
            add(header).growX().height(90);
            row();
            dropdownCell = add().padLeft(40).padRight(40);
            // Must come after the header and dropdownCell are built, because setState sets the
            // arrow drawable and the cell actor.
            setState(State.CLOSED);
        }

        private PressableTable constructHeaderSegment (DronePartType droneType) {
            ILabel title = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), droneType.getTitle());

            arrowIcon = new Image();
            arrowIcon.setSize(40, 40);

            Table arrowTable = new Table();
            // The arrow sits in its own fill-parent table added as an actor, not as a cell, so it
            // overlays the header at the right edge while the title stays centred.
            arrowTable.setFillParent(true);
            arrowTable.add(arrowIcon).expand().right().padRight(30);

            PressableTable header = new PressableTable();
            header.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#6b5c52")));
            // With the origin at the top and a pressed scale of 1 by 0.92, a press squashes only
            // the height, toward the top edge.
            header.setOrigin(Align.top);
            header.setPressedScale(1f, 0.92f);
            header.setOnClick(() -> onClick());
            header.add(title).padBottom(10);
            header.addActor(arrowTable);

            return header;
        }

        private WidgetsContainer<SectionDropDownRow> constructContentSegment (Array<DronePartData> datas) {
            dropdownContent = new WidgetsContainer<>(1, 30);

            dropdownContent.padTop(28).padBottom(28);
            dropdownContent.defaults().growX().spaceTop(18);

            for (DronePartData data : datas) {
                SectionDropDownRow row = new SectionDropDownRow(data);
                dropdownContent.add(row);

                inSectionParts.add(row);
            }

            return dropdownContent;
        }

        /**
         * Toggles between the two states; a null state changes nothing.
         */
        private void onClick () {
            if (currentState == State.CLOSED) {
                setState(State.OPEN);
            } else if (currentState == State.OPEN) {

                setState(State.CLOSED);
            }
        }

        private void setState (State state) {
            this.currentState = state;

            if(this.currentState == null) return;
            switch (this.currentState) {
                case CLOSED:
                    arrowIcon.setDrawable(Resources.getDrawable("ui-white-arrow-down"));
                    dropdownCell.setActor(null);
                    break;
                case OPEN:
                    arrowIcon.setDrawable(Resources.getDrawable("ui-white-arrow-up"));
                    dropdownCell.setActor(dropdownContent);
                    // Only opening plays the slide-in; closing removes the rows at once.
                    animate();
                    break;
            }
        }

        public void updateParts () {
            for (SectionDropDownRow part : inSectionParts) {
                part.updateState();
            }
        }

        /**
         * Rows are hidden first so that none is drawn in its final place for a frame before the
         * slide starts.
         */
        private void animate () {
            for (SectionDropDownRow child : dropdownContent.getWidgets()) {
                child.setVisible(false);
            }

            // Deferred to a later frame, which gives the table a chance to lay out the rows just
            // placed in the cell before they are shown and slid in.
            Gdx.app.postRunnable(() -> {
                for (SectionDropDownRow child : dropdownContent.getWidgets()) {
                    child.setVisible(true);
                }

                MiscUtils.slideChildrenInFromLeft(dropdownContent, 1000f, 30f, 0.04f, 0.2f);
            });
        }

        private enum State {
            CLOSED,
            OPEN
        }

        private static class SectionDropDownRow extends Table {

            /**
             * A dark overlay that fills the part card, with a lock icon in its top-left corner; it
             * is shown only for parts the player does not own.
             */
            private final Table lockedLayer;
            private final DronePartContainer container;
            private final DronePartData data;

            private final LevelBadgeComponent currentLevelBadgeComponent;

            public SectionDropDownRow (DronePartData data) {
                this.data = data;
                setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));

                container = new DronePartContainer();
                container.setGameData(data);

                Image lockIcon = new Image(Resources.getDrawable("ui-gear-locked-icon"));
                lockedLayer = new Table();
                lockedLayer.setBackground(Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#00000080")));
                lockedLayer.setFillParent(true);
                lockedLayer.add(lockIcon).size(83, 102).expand().left().top();

                currentLevelBadgeComponent = new LevelBadgeComponent();
                // Placeholder badge at level 0 in the COMMON style until updateState supplies the
                // real level and rarity.
                currentLevelBadgeComponent.setData(container.getScaleProvider(), 0, RarityStyle.COMMON);
                container.addActor(currentLevelBadgeComponent);
                // Added after the badge, so the lock layer draws over it.
                container.addActor(lockedLayer);

                ILabel droneTitleLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor(), data.getTitle());

                ILabel descriptionLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#514543"));
                descriptionLabel.setWrap(true);
                // The description is set once here from the part data; updateState changes only
                // the badge and the lock.
                descriptionLabel.setText(data.getBoosterDescription().toString());

                ILabel valueLabel = Labels.make(GameFont.BOLD_24, Color.valueOf("#514543"));

                Table infoTable = new Table();
                infoTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#bdada2")));
                infoTable.add(descriptionLabel).pad(20).width(720);
                infoTable.add(valueLabel).expandX().left();

                Table textColumn = new Table();
                textColumn.add(droneTitleLabel).growX().padLeft(50);
                textColumn.row();
                textColumn.add(infoTable).grow().pad(20);

                add(container).size(245, 252);
                add(textColumn).grow();
            }

            /**
             * Hides both overlays first and then shows exactly one: the badge for an owned part,
             * the lock layer otherwise.
             */
            public void updateState () {
                currentLevelBadgeComponent.setVisible(false);
                lockedLayer.setVisible(false);
                if (DronesManager.ownsItem(data.getId())) {
                    // The level comes from the player's save data for this part id and is drawn in
                    // the style of the part's rarity from DronesManager.
                    int level = DronesManager.getDroneSaveData(data.getId()).getLevel();

                    currentLevelBadgeComponent.setData(container.getScaleProvider(), level, DronesManager.getRarity(data).getStyle());
                    currentLevelBadgeComponent.setVisible(true);
                } else {
                    lockedLayer.setVisible(true);
                }
            }
        }
    }
}
