/*
 * Empty marker interface, which the ASM station unlock provider implements.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.awesome;

public interface IASMLteNotificationProvider {
}
