/*
 * Scrollable dialog listing up to ten team composition loadouts, each with move up, move down and
 * edit controls, above an auto-assign and a confirm button. Each button only forwards to a
 * callback set from outside, and each callback is null-checked so clicks on an unwired dialog do
 * nothing. setData copies the caller's Data into the dialog's own pooled copy and binds each
 * visible widget to its index. hide first asks the clan team composition controller whether
 * closing may go ahead, and hideWithoutDirtyConfirmation skips that check for one call.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

import java.util.function.IntConsumer;

public class ClanTeamCompositionLoadoutDialog extends AUniversalDialog implements IDataContainer<ClanTeamCompositionLoadoutDialog.Data> {
    /**
     * The dialog's own copy, so the widgets never hold the caller's loadout objects.
     */
    private final Data data = new Data();

    /**
     * Null until constructContent runs, which setEmpty checks for.
     */
    private WidgetsContainer<ClanTeamCompositionLoadoutDisplayWidget> loadoutsContainer;

    private Runnable onAutoAssign;
    private Runnable onConfirm;
    private IntConsumer onBringUp;
    private IntConsumer onBringDown;
    private IntConsumer onEdit;
    /**
     * One-shot flag set by hideWithoutDirtyConfirmation and cleared by the next hide that goes
     * through.
     */
    private boolean bypassDirtyCloseConfirmation;

    public void setOnAutoAssign (Runnable onAutoAssign) {
        this.onAutoAssign = onAutoAssign;
    }

    public void setOnConfirm (Runnable onConfirm) {
        this.onConfirm = onConfirm;
    }

    public void setOnBringUp (IntConsumer onBringUp) {
        this.onBringUp = onBringUp;
    }

    public void setOnBringDown (IntConsumer onBringDown) {
        this.onBringDown = onBringDown;
    }

    public void setOnEdit (IntConsumer onEdit) {
        this.onEdit = onEdit;
    }

    @Override
    protected void constructContent (Table content) {
        // Exactly ten loadout widgets are created up front; setData only shows as many as there
        // are loadouts, so at most ten can appear.
        loadoutsContainer = new WidgetsContainer<>(1);
        loadoutsContainer.defaults().growX().space(32);
        loadoutsContainer.pad(16, 22, 16, 22);

        for (int i = 0; i < 10; i++) {
            ClanTeamCompositionLoadoutDisplayWidget loadoutDisplayWidget = new ClanTeamCompositionLoadoutDisplayWidget();
            loadoutDisplayWidget.setTitle(i);
            loadoutsContainer.add(loadoutDisplayWidget);
        }

        JuicyTextButton autoAssignButton = new JuicyTextButton(
                OffsetButton.Style.BLUE_JUICY_55_20,
                GameFont.STROKED_28,
                I18NKeys.AUTO_ASSIGN.getKey()
        );
        autoAssignButton.setOnClick(() -> {
            if (onAutoAssign != null) {
                onAutoAssign.run();
            }
        });

        JuicyTextButton confirmButton = new JuicyTextButton(
                OffsetButton.Style.YELLOW_JUICY_55_20,
                GameFont.STROKED_28,
                I18NKeys.CONFIRM.getKey()
        );
        confirmButton.setOnClick(() -> {
            if (onConfirm != null) {
                onConfirm.run();
            }
        });

        Table bottomButtons = new Table();
        bottomButtons.setBackground(Squircle.SQUIRCLE_90_BOTTOM.getDrawable(Color.valueOf("#c9b9ad")));
        bottomButtons.defaults().size(460, 208).space(69);
        bottomButtons.add(autoAssignButton);
        bottomButtons.add(confirmButton);

        content.add(WidgetLibrary.SCROLL_PANE(loadoutsContainer)).width(1264).height(1500).pad(26, 28, 45, 28);
        content.row();
        content.add(bottomButtons).growX().height(331);
    }

    /**
     * Clears and re-shows every widget, copies the data, then binds the first count widgets and
     * hides the rest. With 3 loadouts, widget 0 gets its up button disabled, widget 2 its down
     * button disabled, widget 1 both enabled, and widgets 3 to 9 are hidden.
     */
    @Override
    public void setData (Data data) {
        setEmpty();

        if (data == null) return;

        this.data.setFrom(data);

        Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadoutsData = this.data.getLoadouts();
        Array<ClanTeamCompositionLoadoutDisplayWidget> widgets = loadoutsContainer.getWidgets();

        // Loadouts beyond the ten widgets are not shown.
        int count = Math.min(loadoutsData.size, widgets.size);
        for (int i = 0; i < count; i++) {
            ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData = loadoutsData.get(i);
            ClanTeamCompositionLoadoutDisplayWidget widget = widgets.get(i);
            widget.setData(loadoutData);
            widget.setTitle(i);
            widget.setVisible(true);

            // A per-iteration copy of i, needed because the lambdas below must capture a final
            // value.
            int loadoutIndex = i;
            widget.setOnBringUp(() -> {
                if (onBringUp != null) {
                    onBringUp.accept(loadoutIndex);
                }
            });

            widget.setOnBringDown(() -> {
                if (onBringDown != null) {
                    onBringDown.accept(loadoutIndex);
                }
            });

            widget.setOnEdit(() -> {
                if (onEdit != null) {
                    onEdit.accept(loadoutIndex);
                }
            });

            if (i == 0) {
                widget.getUpButton().disable();
            } else {
                widget.getUpButton().enable();
            }

            if (i == count - 1) {
                widget.getDownButton().disable();
            } else {
                widget.getDownButton().enable();
            }
        }

        // Unused widgets are hidden rather than removed, so the same ten are reused on every
        // setData.
        for (int i = count; i < widgets.size; i++) {
            widgets.get(i).setVisible(false);
        }
    }

    @Override
    protected String getDialogTitle () {
        return I18NKeys.CLAN_TEAM_COMPOSITIONS.getKey();
    }

    /**
     * Makes every widget visible again so setData can hide just the unused ones, and returns the
     * copied loadouts to the pool.
     */
    @Override
    public void setEmpty () {
        if (loadoutsContainer != null) {
            for (ClanTeamCompositionLoadoutDisplayWidget widget : loadoutsContainer.getWidgets()) {
                widget.setEmpty();
                widget.setVisible(true);
            }
        }
        data.reset();
    }

    /**
     * Unless bypassed, a controller answering true keeps the dialog open; the controller then
     * closes it later through hideWithoutDirtyConfirmation if the user discards or saves.
     */
    @Override
    public void hide () {
        if (!bypassDirtyCloseConfirmation) {
            ClansManager clansManager = ClansManager.get();
            ClanTeamCompositionController controller = clansManager.getClanTeamCompositionController();
            if (controller != null && controller.onCloseRequested()) {
                return;
            }
        }

        // The flag is cleared before super.hide so the next ordinary close asks the controller
        // again.
        bypassDirtyCloseConfirmation = false;
        setEmpty();
        super.hide();
    }

    public void hideWithoutDirtyConfirmation () {
        bypassDirtyCloseConfirmation = true;
        hide();
    }

    /**
     * Holds an ordered list of pooled loadout entries that this Data owns and returns to the pool.
     */
    public static class Data implements Pool.Poolable {
        static {
            Pooling.DATA_POOL.addPool(Data::new, Data.class);
        }

        private final Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts = new Array<>();

        public Array<ClanTeamCompositionLoadoutDisplayWidget.Data> getLoadouts () {
            return loadouts;
        }

        /**
         * Deep copy into pooled objects after freeing the current ones; the self check stops it
         * from freeing its own entries and then copying an empty list. Null source entries are
         * skipped, so later loadouts move up: [A, null, B] becomes [A, B].
         */
        public void setFrom (Data data) {
            if (data == this) return;
            if (data == null) {
                reset();
                return;
            }

            freePooledLoadouts();

            for (int i = 0; i < data.loadouts.size; i++) {
                ClanTeamCompositionLoadoutDisplayWidget.Data sourceLoadout = data.loadouts.get(i);
                if (sourceLoadout == null) continue;

                ClanTeamCompositionLoadoutDisplayWidget.Data copy = Pooling.DATA_POOL.obtain(ClanTeamCompositionLoadoutDisplayWidget.Data.class);
                copy.setFrom(sourceLoadout);
                loadouts.add(copy);
            }
        }

        @Override
        public void reset () {
            freePooledLoadouts();
        }

        /**
         * Entries go back to the pool before the array is cleared, so the list never keeps
         * references to freed objects.
         */
        private void freePooledLoadouts () {
            for (int i = 0; i < loadouts.size; i++) {
                ClanTeamCompositionLoadoutDisplayWidget.Data loadout = loadouts.get(i);
                if (loadout != null) {
                    Pooling.DATA_POOL.free(loadout);
                }
            }
            loadouts.clear();
        }
    }
}
