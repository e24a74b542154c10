/*
 * Cosmetic provider that declares no handlers and uses only the inherited just-unlocked set.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.cosmetics;

public class AchievementNotificationProvider extends ACosmeticNotificationProvider {


}
