/*
 * Builds the scavenger scheduling settings: five integer timings and a cooldown-limit flag. Each
 * is taken from an XML attribute when one is given and otherwise from remote config. Both
 * constructors hand loadConfig a loader for the integers, so they differ only in whether XML is
 * consulted.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.data;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.Function;
import com.dralevia.zombieoutpost.game.gamelogic.AScavengerScheduler;

public class AsmScavengerData {

    private final AScavengerScheduler.ScavengerData scavengerData = new AScavengerScheduler.ScavengerData();

    public AScavengerScheduler.ScavengerData getScavengerData () {
        return scavengerData;
    }

    public AsmScavengerData (XmlReader.Element element) {
        // The remote value is passed as the attribute default, so it is fetched for every key even
        // when the attribute exists.
        loadConfig((name) -> element.getIntAttribute(name, getRemoteInt(name)));
        scavengerData.setCooldownFeatureEnabled(element.getBooleanAttribute("feature_asm_scavenger_limit_on", API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_scavenger_limit_on")));
    }

    public AsmScavengerData () {
        loadConfig(this::getRemoteInt);
        scavengerData.setCooldownFeatureEnabled(API.get(PlatformUtils.class).Firebase().getRCBoolean("feature_asm_scavenger_limit_on"));
    }

    /**
     * Each key is requested once, in this order; the loader decides whether the value comes from
     * XML or remote config.
     */
    private void loadConfig (Function<String, Integer> intValueLoader) {
        scavengerData.setCooldownDuration(intValueLoader.apply("asm_scavenger_cooldown_time"));
        scavengerData.setArriveDuration(intValueLoader.apply("asm_scavenger_arrive_delay_seconds"));
        scavengerData.setLeaveDuration(intValueLoader.apply("asm_scavenger_leave_timer_seconds"));
        scavengerData.setCooldownResetDuration(intValueLoader.apply("asm_scavenger_limit_reset_time"));
        scavengerData.setMaxCooldownStep(intValueLoader.apply("asm_scavenger_cooldown_max_step"));
    }

    private int getRemoteInt (String string) {
        return API.get(PlatformUtils.class).Firebase().getRCInt(string);
    }
}
