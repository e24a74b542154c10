/*
 * Splash-screen zone chooser: a drop-down button that opens a list of zones, with a wrapped
 * description label underneath. `loadZoneList` builds one clickable row per zone and records each
 * row's model in `rowModelMap`. A click, or a direct `select` call, stores the selection, closes
 * the drop-down, and highlights the chosen row. The highlight shape depends on the row's position
 * in the list. `select` also updates the button text and the description. Names shown to the
 * player are "regionTitle.title" unless an alias in `ZONE_NAME_ALIASES` matches.
 */
package com.dralevia.zombieoutpost.ui.widgets.splash;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.dralevia.engine.realm.ZoneDataModel;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.resources.SplashResourceProvider;
import com.dralevia.zombieoutpost.ui.widgets.DropDownWidget;

import java.util.Locale;

public class ZoneSelectWidget extends Table {

    /**
     * Keys are lower-case "region.short" or "regionTitle.title" strings; lookups lower-case their
     * input with `Locale.ENGLISH` so matching does not depend on the device locale.
     */
    private static final ObjectMap<String, String> ZONE_NAME_ALIASES = new ObjectMap<>();
    static {
        ZONE_NAME_ALIASES.put("eu.ru", "Russia");
        ZONE_NAME_ALIASES.put("eu.en", "Europe");
        ZONE_NAME_ALIASES.put("est.en", "Americas");
        ZONE_NAME_ALIASES.put("apac.gl", "Asia");
    }

    private final ZoneSelectDropDownButton button;
    private final DropDownWidget dropDownWidget;
    private final Table zoneListDropDownTable;
    private Table zoneList;

    private final Label zoneDescriptionLabel;
    private Image borderImage;

    private final SplashResourceProvider resourceProvider;

    /**
     * Links each list row to its zone so click handlers and `select` can find the model for a row.
     */
    private final ObjectMap<ZoneSelectRow, ZoneDataModel> rowModelMap = new ObjectMap<>();
    /**
     * Null until the first `select` call.
     */
    private ZoneDataModel selection;

    public ZoneSelectWidget(SplashResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
        button = new ZoneSelectDropDownButton(resourceProvider);
        zoneListDropDownTable = constructZoneListDropDownTable();
        dropDownWidget = constructDropDownWidget();

        setBackground(resourceProvider.obtainDrawable("ui-white-squircle-35", Color.valueOf("#bcbab7")));

        zoneDescriptionLabel = resourceProvider.makeLabel(null, GameFont.BOLD_24);
        zoneDescriptionLabel.setAlignment(Align.center);
        zoneDescriptionLabel.setWrap(true);
        zoneDescriptionLabel.setColor(Color.valueOf("#8b827a"));

        pad(38, 42, 24, 42).top();
        add(dropDownWidget).size(490, 165);
        row();
        add(zoneDescriptionLabel).spaceTop(34).growX().minHeight(185);
    }

    public ZoneDataModel getSelection() {
        return selection;
    }

    private Table constructZoneListDropDownTable() {
        Table table = new Table();
        table.setBackground(resourceProvider.obtainDrawable("ui-white-squircle-35", Color.valueOf("#f4e7de")));
        // Added as a child actor filling the table, so it is drawn over the rows as a frame.
        borderImage = new Image(resourceProvider.obtainDrawable("ui-white-squircle-border-35", Color.valueOf("#928277")));
        borderImage.setFillParent(true);
        table.addActor(borderImage);

        zoneList = new Table();
        // Gives every zone row a height of 120 and lets it fill the width.
        zoneList.defaults().height(120).grow();
        table.add(zoneList).grow();
        return table;
    }

    private DropDownWidget constructDropDownWidget() {
        // The drop and undrop callbacks keep the button's arrow in step with whether the list is
        // open.
        DropDownWidget dropDownWidget = new DropDownWidget(button, zoneListDropDownTable);
        dropDownWidget.setDropRunnable(button::arrowDown);
        dropDownWidget.setUnDropRunnable(button::arrowUp);
        return dropDownWidget;
    }

    public void loadZoneList(Array<ZoneDataModel> zones) {
        zoneList.clearChildren();
        for(final ZoneDataModel zone : zones) {
            final ZoneSelectRow zoneSelectRow = new ZoneSelectRow(getZoneDisplayName(zone));
            zoneSelectRow.addListener(new ClickListener() {
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    super.touchUp(event, x, y, pointer, button);
                    // Looks the zone up through `rowModelMap` for this row, then runs the same
                    // path as a programmatic selection.
                    select(rowModelMap.get(zoneSelectRow));
                }
            });
            zoneList.add(zoneSelectRow);
            zoneList.row();
            rowModelMap.put(zoneSelectRow, zone);
        }

        // The rows were added after the border, so they would draw on top of it; bringing the
        // border to the front again restores the frame.
        borderImage.toFront();
        // Lets touches pass through the border to the rows beneath it.
        borderImage.setTouchable(Touchable.disabled);
    }

    /**
     * `zone` must not be null, because `getZoneDisplayName` and `getDescription` dereference it
     * below.
     */
    public void select(ZoneDataModel zone) {
        selection = zone;
        dropDownWidget.unDrop();

        for(ObjectMap.Entry<ZoneSelectRow, ZoneDataModel> entry : rowModelMap) {
            ZoneSelectRow row = entry.key;
            // Matches by reference, so only the identical model instance that was passed to
            // `loadZoneList` is highlighted.
            if(entry.value == selection) {
                SnapshotArray<Actor> rows = zoneList.getChildren();
                Actor topRow = rows.first();
                Actor bottomRow = rows.peek();

                // With three rows, the first gets a top-rounded background, the last a
                // bottom-rounded one, and the middle a flat pixel. A single row counts as the top
                // row.
                if(row == topRow) {
                    row.setSelected(Align.top);
                }
                else if(row == bottomRow) {
                    row.setSelected(Align.bottom);
                }
                else {
                    row.setSelected(Align.center);
                }
            }
            else {
                row.setRegular();
            }
        }

        button.setCurrentSelectedText(getZoneDisplayName(zone));

        zoneDescriptionLabel.setText(zone.getDescription());
    }

    private String getZoneDisplayName(ZoneDataModel zone) {
        // For example, region title "EU" and title "Prime" give "EU.Prime"; this is shown unless
        // an alias matches.
        final String displayName = MiscUtils.append(zone.getRegionTitle(), ".", zone.getTitle()).toString();
        final String displayAlias = getZoneDisplayAlias(zone, displayName);
        return displayAlias != null ? displayAlias : displayName;

    }

    private String getZoneDisplayAlias(ZoneDataModel zone, String displayName) {
        // The short form is tried first. Region name "EU" with short name "EN" lowercases to
        // "eu.en" and yields "Europe"; otherwise the full display name is looked up, and null
        // means no alias.
        final String shortZoneName = MiscUtils.append(zone.getRegionName(), ".", zone.getShortName()).toString();
        final String byShortName = ZONE_NAME_ALIASES.get(shortZoneName.toLowerCase(Locale.ENGLISH));

        if(byShortName != null) {
            return byShortName;
        }
        else {
            return ZONE_NAME_ALIASES.get(displayName.toLowerCase(Locale.ENGLISH));
        }
    }

    private class ZoneSelectRow extends Table {
        ZoneSelectRow(String displayName) {
            String text = displayName;
            this.add(resourceProvider.makeLabel(text,
                GameFont.BOLD_28, Color.valueOf("#8b827a"))).grow().padLeft(35);
        }

        /**
         * `row` is an `Align` flag describing the row's position, not an index.
         */
        void setSelected(int row) {
            if(Align.isTop(row)) {
                setBackground(resourceProvider.obtainDrawable("ui-white-squircle-top-35", Color.valueOf("#bebab7")));
            }
            else  if(Align.isBottom(row)) {
                setBackground(resourceProvider.obtainDrawable("ui-white-squircle-bottom-35", Color.valueOf("#bebab7")));
            }
            else {
                setBackground(resourceProvider.obtainDrawable("ui-white-pixel", Color.valueOf("#bebab7")));
            }
        }

        void setRegular() {
            // The cast picks the `Drawable` overload, since a bare null would be ambiguous between
            // the `setBackground` overloads.
            setBackground((Drawable) null);
        }
    }
}
