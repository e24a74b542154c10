/*
 * Lists dropped tactical items as 192-unit containers, with a power readout above them. The
 * readout animates from a previously stored power value to the current computed power and then
 * shows the difference. resetScreen reads previousPower to set the starting value and compute that
 * difference, and the value comes from setPreviousPower.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.missions.TacticalItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.widgets.missions.PowerWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.TacticalItemContainer;

public class TacticalDropScreen extends ListScreen<TacticalItemContainer> {

    private PowerWidget powerWidget;
    /**
     * Set in updatePowerWidget and read again when the widget's animation stops, to label the
     * change.
     */
    private float powerDifference;
    private float previousPower;

    {

        // An instance initializer, so the widget exists before any constructor body or resetScreen
        // runs. The override shows the difference label only once the count animation has ended.
        powerWidget = new PowerWidget(GameFont.BOLD_50, 100, 20) {
            @Override
            protected void stopAnimation() {
                super.stopAnimation();
                TacticalDropScreen.this.powerWidget.showDifferenceLabel(TacticalDropScreen.this.powerDifference);
            }
        };
        addActor(powerWidget);
    }

    public void setPreviousPower(float previousPower) {
        this.previousPower = previousPower;
    }

    @Override
    protected void resetScreen() {
        super.resetScreen();
        powerWidget.setVisible(true);
        powerWidget.hideDifferenceLabel();

        updatePowerWidget();
    }

    private void updatePowerWidget() {

        // The readout starts at the old value and animates by the difference.
        powerWidget.setPower(previousPower);
        powerWidget.removeBackground();

        MissionsManager missionsManager = API.get(MissionsManager.class);
        float currentPower = MissionsManager.calculatePower();
        // For example, a previous power of 1200 and a current power of 1350 give a difference of
        // 150, which is both animated and then shown as the label.
        powerDifference = currentPower - previousPower;

        powerWidget.setupAnimation(powerDifference);
    }

    public void setData (Array<TacticalItemData> data) {
        Array<TacticalItemContainer> tacticalItemContainers = new Array<>();
        for (TacticalItemData datum : data) {

            TacticalItemContainer tacticalItemContainer = new TacticalItemContainer();
            tacticalItemContainer.setData(datum);
            // Notification, level label and progress bar are hidden so each container shows only
            // the item.
            tacticalItemContainer.setShowNotification(false);
            tacticalItemContainer.getLevelLabel().setVisible(false);
            tacticalItemContainer.getProgressBar().setVisible(false);

            tacticalItemContainer.setSize(192f, 192f);

            tacticalItemContainers.add(tacticalItemContainer);
        }
        // The same 192 size is passed to the list layout as was set on each container.
        setData(tacticalItemContainers, 192f, 192f, 5, 40);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Centred horizontally and placed above the scroll pane's top edge, raised by its own
        // height plus 200.
        powerWidget.setPosition((getWidth() - powerWidget.getWidth()) / 2f, scrollPane.getY() + scrollPane.getHeight() + powerWidget.getHeight() + 200);
    }
}
