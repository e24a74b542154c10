/*
 * Fills a manager upgrade widget with either a timed action's interval or a station speed
 * multiplier, showing the current level, a chosen upgrade level and the maximum level side by
 * side. Both setters store the manager data that the click handler later hands to
 * ManagerStatsDialog before showing it, so a setter must run before a click.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.TimeManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.ManagerStatsDialog;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ManagerImproveWidget;

public class ManagerImproveTimeWidget extends ManagerImproveWidget {

    /**
     * Reads managerData at click time, so the dialog receives whatever the last setter stored.
     */
    @Override
    protected void setStateOnClick() {
        setOnClick(() -> {
            DialogManager.get(ManagerStatsDialog.class).setTimeImproveData(managerData);
            DialogManager.show(ManagerStatsDialog.class);
        });
    }

    /**
     * The current value uses the manager's own level and the next value uses managerLevel;
     * durations are seconds formatted by MiscUtils, and the labels are set directly rather than
     * through update.
     */
    public void setForTimedClaimManager(TimeManager<?> manager, int managerLevel) {
        managerData = manager.getData();

        descriptorLabel.setText(I18NKeys.EVERY.getKey());
        descriptorIcon.setIconsOverride(manager.getData().getValueIcon(), Resources.getDrawable("ui-time-icon"));

        int level = manager.getLevel();
        int maxPossibleLevel = manager.getData().getMaxPossibleLevel();

        int baseTime = manager.getData().getActionDuration(level);
        int upgradeTime = manager.getData().getActionDuration(managerLevel);
        int maxTime = manager.getData().getActionDuration(maxPossibleLevel);

        CharSequence basePrettyString = MiscUtils.formatSeconds(baseTime);
        CharSequence upgradePrettyString = MiscUtils.formatSeconds(upgradeTime);
        CharSequence maxPrettyString = MiscUtils.formatSeconds(maxTime);

        currentValueLabel.setText(basePrettyString);
        nextValueLabel.setText(upgradePrettyString);
        maxValueWidget.setData(maxPossibleLevel, maxPrettyString, false);
    }

    public void setForStationProductionSpeed(Manager<?> manager, StationManagerData managerData, int managerLevel) {
        // The field is taken from the manager, while the texts below come from the managerData
        // parameter, which shadows the field in this method.
        this.managerData = manager.getData();

        managerData.setSpeedDescription(descriptorLabel);
        descriptorIcon.setIconsOverride(Resources.getDrawable("ui-lte-icon-speed"), null);

        int maxPossibleLevel = managerData.getMaxPossibleLevel();

        float currentMul = managerData.getSpeedMulByLevel(manager.getLevel());
        float upgradeSpeedMul = managerData.getSpeedMulByLevel(managerLevel);

        // The max multiplier goes through a pooled BigNumber so prettyBigNumber can format it; it
        // is freed only after its text has been built and passed on.
        BigNumber maxSpeedMul = BigNumber.pool();
        maxSpeedMul.set(managerData.getSpeedMulByLevel(maxPossibleLevel));

        String basePrettyString = ASMManagerInfoDialog.getPrettyNumber(currentMul);
        String upgradePrettyString = ASMManagerInfoDialog.getPrettyNumber(upgradeSpeedMul);
        String maxPrettyString = prettyBigNumber(maxSpeedMul);

        update(basePrettyString, upgradePrettyString);
        maxValueWidget.setData(maxPossibleLevel, maxPrettyString);

        maxSpeedMul.free();
    }


}
