/*
 * Base notification counter whose total is its own count plus the counts of the providers it
 * depends on. setNotificationCount only stores a target and asks NotificationsManager for an
 * update, and updateNotificationCount copies that target into the live count.
 * updateDependencyNotificationCount looks up each dependency class through NotificationsManager,
 * sums the counts, and keeps the highest priority among dependencies with a non-zero count.
 * getPriority returns the higher of that priority and minPriority.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.utils.Array;

public abstract class ANotificationProvider implements INotificationProvider {


    protected int notificationCount;
    /**
     * Staged value written by setNotificationCount. It becomes live only when
     * updateNotificationCount runs.
     */
    protected int targetNotificationCount;

    /**
     * Dependency classes whose counts are added into this provider's total.
     */
    protected final Array<Class<? extends INotificationProvider>> dependencyProviders = new Array<>();
    protected final Array<Class<? extends INotificationProvider>> dependentProviders = new Array<>();

    protected int dependencyNotificationCount = 0;

    protected Priority minPriority = Priority.ORANGE;

    protected Priority dependencyPriority = Priority.ORANGE;

    @Override
    public Array<Class<? extends INotificationProvider>> getDependencyProviders() {
        return dependencyProviders;
    }

    @Override
    public Array<Class<? extends INotificationProvider>> getDependentProviders() {
        return dependentProviders;
    }

    @Override
    public Priority getMinPriority() {
        return minPriority;
    }

    @Override
    public void updateNotificationCount() {
        notificationCount = targetNotificationCount;
    }

    @Override
    public void updateDependencyNotificationCount() {
        // Reset on every call so that repeated updates do not pile up.
        dependencyNotificationCount = 0;
        dependencyPriority = Priority.ORANGE;
        for (Class<? extends INotificationProvider> dependencyProvider : getDependencyProviders()) {
            INotificationProvider notification = NotificationsManager.getNotification(dependencyProvider);
            if (shouldIncludeDependency(notification)) {
                int dependencyNotificationCount = notification.getNotificationCount();
                this.dependencyNotificationCount += dependencyNotificationCount;
                Priority dependencyPriority = notification.getPriority();
                // Dependencies with a count of zero never raise the priority.
                if (dependencyNotificationCount != 0 && dependencyPriority.compareTo(this.dependencyPriority) > 0) {
                    this.dependencyPriority = dependencyPriority;
                }
            }
        }
    }

    @Override
    public int getNotificationCount() {
        // For example, an own count of 2 plus dependency counts of 1 and 2 gives 5.
        return dependencyNotificationCount + notificationCount;
    }

    @Override
    public void setNotificationCount(int notificationCount) {
        targetNotificationCount = notificationCount;
        NotificationsManager.updateNotificationState(this);
    }

    @Override
    public Priority getPriority() {
        Priority myPriority = getMinPriority();
        // On a tie the dependency priority is returned, which has the same value.
        if(myPriority.compareTo(dependencyPriority) <= 0) {
            return dependencyPriority;
        }

        return myPriority;
    }

    /**
     * Returning false leaves a dependency out of both the summed count and the priority.
     */
    protected boolean shouldIncludeDependency(INotificationProvider provider) {
        // Subclasses can exclude a dependency from the aggregated count
        return true;
    }

    @Override
    public void updateNotificationPriority() {

    }
}
