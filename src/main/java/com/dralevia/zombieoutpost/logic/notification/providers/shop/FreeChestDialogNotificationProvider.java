/*
 * Keeps the free chest counting and event handling unchanged, under its own class.
 */
package com.dralevia.zombieoutpost.logic.notification.providers.shop;

public class FreeChestDialogNotificationProvider extends FreeChestNotificationProvider {

}
