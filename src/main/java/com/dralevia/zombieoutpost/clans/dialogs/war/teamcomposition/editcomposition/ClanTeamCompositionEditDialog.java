/*
 * Dialog for editing one team: a lockable loadout card, a dashed divider, a scrollable list of
 * clan member rows, and auto-assign and confirm buttons. It holds no team logic. Each button, row
 * and slot action is forwarded to a caller-set callback, and member actions pass the row's user
 * id. setData clears the dialog, deep-copies the given Data into the dialog's own instance, gives
 * its loadout part to the card and builds one pooled row widget per non-null member row. Hiding
 * the dialog runs setEmpty, which clears the rows, the card and the copied data.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.editcomposition;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

import java.util.function.Consumer;

public class ClanTeamCompositionEditDialog extends AUniversalDialog implements IDataContainer<ClanTeamCompositionEditDialog.Data> {
    /**
     * Dialog-owned copy that setData fills and setEmpty resets; row widgets and the card are built
     * from it.
     */
    private final Data data = new Data();

    private ClanTeamCompositionLockAbleLoadoutDisplayWidget currentLoadout;

    private WidgetsContainer<ClanTeamMemberRowWidget> clanMemberRowWidgets;

    private Runnable onAutoAssign;
    private Runnable onConfirm;
    private Consumer<String> onAssign;
    private Consumer<String> onRemove;
    private Consumer<String> onSlotRemove;
    private Consumer<Boolean> onLockToggle;

    /**
     * Unlike the display widget's callbacks, these survive setEmpty and hide, so setting them once
     * per dialog is enough.
     */
    public void setOnAutoAssign(Runnable onAutoAssign) {
        this.onAutoAssign = onAutoAssign;
    }

    public void setOnConfirm(Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setOnAssign(Consumer<String> onAssign) {
        this.onAssign = onAssign;
    }

    public void setOnRemove(Consumer<String> onRemove) {
        this.onRemove = onRemove;
    }

    public void setOnSlotRemove(Consumer<String> onSlotRemove) {
        this.onSlotRemove = onSlotRemove;
    }

    public void setOnLockToggle(Consumer<Boolean> onLockToggle) {
        this.onLockToggle = onLockToggle;
    }

    @Override
    protected void constructContent(Table mainTable) {
        currentLoadout = new ClanTeamCompositionLockAbleLoadoutDisplayWidget();

        // Twelve 77x10 bars spaced 30 apart form a dashed divider between the card and the member
        // list.
        Table powerSeparator = new Table();
        powerSeparator.defaults().space(30f);
        for (int i = 0; i < 12; i++) {
            Image bar = new Image(Squircle.SQUIRCLE_10.getDrawable(Color.valueOf("#dccbc1")));
            powerSeparator.add(bar).size(77f, 10f);
        }


        clanMemberRowWidgets = new WidgetsContainer<>(1228, 280, 1, 34);
        clanMemberRowWidgets.padTop(20f);

        CustomScrollPane clanMemberScrollPane = new CustomScrollPane(clanMemberRowWidgets);

        JuicyTextButton autoAssignButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20, GameFont.STROKED_32, I18NKeys.AUTO_ASSIGN.getKey());
        autoAssignButton.setOnClick(() -> {
            if (onAutoAssign != null) {
                onAutoAssign.run();
            }
        });
        JuicyTextButton confirmButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_20, GameFont.STROKED_32, I18NKeys.CONFIRM.getKey());
        // hide runs after the callback, so the callback fires before setEmpty clears the rows and
        // data.
        confirmButton.setOnClick(() -> {
            if (onConfirm != null) {
                onConfirm.run();
            }

            hide();
        });


        // Forwards slot removal and lock toggling from the card. The null check happens at event
        // time, so these setters can be called after construction.
        currentLoadout.setOnSlotRemove(clanId -> {
            if (onSlotRemove != null) {
                onSlotRemove.accept(clanId);
            }
        });
        currentLoadout.setOnLockToggle(isLocked -> {
            if (onLockToggle != null) {
                onLockToggle.accept(isLocked);
            }
        });

        Table bottomButtons = new Table();
        bottomButtons.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        bottomButtons.defaults().size(460f, 208f).space(69f);
        bottomButtons.add(autoAssignButton);
        bottomButtons.add(confirmButton);

        // Vertical layout: the 1224x352 card with 48 padding, the divider, the scroll pane fixed
        // at 1000 high, then the bottom buttons at 331 high. Each row() starts a new line.
        mainTable.add(currentLoadout).size(1224f, 352f).pad(48f, 48f, 48f, 48f);
        mainTable.row();
        mainTable.add(powerSeparator).growX().pad(0f, 10f, 0f, 10f);
        mainTable.row();
        mainTable.add(clanMemberScrollPane).growX().pad(28f, 48f, 48f, 48f).height(1000f);
        mainTable.row();
        mainTable.add(bottomButtons).growX().height(331f);
    }

    @Override
    public void setData(Data data) {
        // Clearing first frees the old rows and data, so repeated setData calls never stack rows.
        setEmpty();

        if (data == null) return;

        this.data.setFrom(data);

        currentLoadout.setData(this.data.getLoadoutData());

        Array<ClanTeamMemberRowWidget.Data> rows = this.data.getClanMemberRowsData();
        for (int i = 0; i < rows.size; i++) {
            ClanTeamMemberRowWidget.Data rowData = rows.get(i);
            if (rowData == null) continue;

            // Read once into a local, so each row's lambdas capture their own user's id rather
            // than reading rowData later.
            String userId = rowData.getUserId();
            ClanTeamMemberRowWidget rowWidget = Pooling.WIDGET_POOL.obtain(ClanTeamMemberRowWidget.class);
            rowWidget.setData(rowData);
            rowWidget.setOnAssign(() -> {
                if (onAssign != null) {
                    onAssign.accept(userId);
                }
            });
            rowWidget.setOnRemove(() -> {
                if (onRemove != null) {
                    onRemove.accept(userId);
                }
            });
            clanMemberRowWidgets.add(rowWidget);
        }
    }

    @Override
    public void setEmpty() {
        // Widgets are cleared first, then data.reset frees the row data copies they were built
        // from.
        clanMemberRowWidgets.freeChildren();
        currentLoadout.setEmpty();
        data.reset();
    }

    @Override
    public void hide() {
        // Emptying before hiding releases pooled rows and data whenever the dialog closes,
        // including through confirm.
        setEmpty();
        super.hide();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.CLAN_TEAM_COMPOSITIONS.getKey();
    }


    /**
     * loadoutData is final and copied into rather than replaced, so its getter always returns the
     * same object; member rows are pooled copies owned here.
     */
    public static class Data {
        private final ClanTeamCompositionLockAbleLoadoutDisplayWidget.Data loadoutData = new ClanTeamCompositionLockAbleLoadoutDisplayWidget.Data();
        private final Array<ClanTeamMemberRowWidget.Data> clanMemberRowsData = new Array<>();

        public ClanTeamCompositionLockAbleLoadoutDisplayWidget.Data getLoadoutData() {
            return loadoutData;
        }

        public Array<ClanTeamMemberRowWidget.Data> getClanMemberRowsData() {
            return clanMemberRowsData;
        }

        /**
         * A self-copy returns early, because reset would free the rows about to be read. Otherwise
         * old content is freed first, and null leaves it empty. Null rows are skipped, so 4 rows
         * with one null yield 3 copies at shifted indices.
         */
        public void setFrom(Data other) {
            if (other == this) return;

            reset();

            if (other == null) return;

            loadoutData.setFrom(other.loadoutData);
            for (int i = 0; i < other.clanMemberRowsData.size; i++) {
                ClanTeamMemberRowWidget.Data row = other.clanMemberRowsData.get(i);
                if (row == null) continue;

                ClanTeamMemberRowWidget.Data copy = Pooling.DATA_POOL.obtain(ClanTeamMemberRowWidget.Data.class);
                copy.setFrom(row);
                clanMemberRowsData.add(copy);
            }
        }

        /**
         * Frees each non-null row to DATA_POOL and clears the list so no row can be freed twice.
         */
        public void reset() {
            loadoutData.reset();
            for (int i = 0; i < clanMemberRowsData.size; i++) {
                ClanTeamMemberRowWidget.Data row = clanMemberRowsData.get(i);
                if (row != null) {
                    Pooling.DATA_POOL.free(row);
                }
            }
            clanMemberRowsData.clear();
        }
    }

}
