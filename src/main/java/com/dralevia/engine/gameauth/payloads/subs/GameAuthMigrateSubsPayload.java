/*
 * Groups the data for one subscription migration request: sku/token entries for Android and for
 * desktop, plus one iOS receipt payload. Each part is set on its own, and parts never set stay
 * null.
 */
package com.dralevia.engine.gameauth.payloads.subs;

public class GameAuthMigrateSubsPayload {

    private GameAuthMigrateSubPayload[] androidSubsToCheck;
    private GameAuthMigrateSubPayload[] desktopSubsToCheck;
    private GameAuthMigrateIOSPayload iosPayload;

    public void setAndroidSubsToCheck(GameAuthMigrateSubPayload[] androidSubsToCheck) {
        this.androidSubsToCheck = androidSubsToCheck;
    }

    public void setDesktopSubsToCheck(GameAuthMigrateSubPayload[] desktopSubsToCheck) {
        this.desktopSubsToCheck = desktopSubsToCheck;
    }

    public void setIosPayload(GameAuthMigrateIOSPayload iosPayload) {
        this.iosPayload = iosPayload;
    }
}
