/*
 * Contract for badge providers: a notification count, a priority with a minimum, and the provider
 * classes it depends on or that depend on it.
 */
package com.dralevia.zombieoutpost.logic.notification.providers;

import com.badlogic.gdx.utils.Array;

public interface INotificationProvider {

    /**
     * The constants are declared in the order ORANGE, RED, PURPLE, so ordinal comparisons follow
     * that order.
     */
    public static enum Priority {
        ORANGE,
        RED,
        PURPLE,
    }

    Priority getPriority();
    Priority getMinPriority();

    void updateNotificationPriority();

    int getNotificationCount();

    void setNotificationCount(int count);



    public abstract void updateNotificationCount();

    public abstract void updateDependencyNotificationCount();

    public abstract Array<Class<? extends INotificationProvider>> getDependencyProviders();

    public abstract Array<Class<? extends INotificationProvider>> getDependentProviders();
}
