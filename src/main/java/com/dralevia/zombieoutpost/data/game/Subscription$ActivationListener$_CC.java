/*
 * Static no-op counterparts of ActivationListener's two default callbacks, each taking the
 * listener as an explicit argument.
 */
package com.dralevia.zombieoutpost.data.game;

public final /* synthetic */ class Subscription$ActivationListener$_CC {
    public static void $default$onActivation(Subscription.ActivationListener _this) {
    }

    public static void $default$onPurchaseActivation(Subscription.ActivationListener _this) {
    }
}
