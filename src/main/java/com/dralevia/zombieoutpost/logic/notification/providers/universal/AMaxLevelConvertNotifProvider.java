/*
 * Shows a single badge, with a count of 0 or 1, when the subclass's convertor reports that any
 * max-level item can be converted; it does not count how many could be.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.universal;

import com.dralevia.zombieoutpost.logic.missions.managers.convert.AMaxLevelItemConvertor;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasQuantity;
import com.dralevia.zombieoutpost.logic.missions.managers.sorter.HasRarity;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;

public abstract class AMaxLevelConvertNotifProvider<I extends HasRarity & HasQuantity, C extends AMaxLevelItemConvertor<I, ?>>
        extends ANotificationProvider {

    protected abstract C getConvertor();

    @Override
    public void updateNotificationCount() {
        notificationCount = 0;
        C convertor = getConvertor();

        boolean canConvert = convertor.canConvertAny();

        if (canConvert) {
            notificationCount++;
        }
    }
}
