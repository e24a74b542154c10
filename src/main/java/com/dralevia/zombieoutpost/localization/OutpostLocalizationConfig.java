/*
 * Gives the localization engine a single bundle path, the combined bundle, held in a fixed list
 * that callers share and cannot change.
 */
package com.dralevia.zombieoutpost.localization;

import com.dralevia.engine.localization.LocalizationConfig;

import java.util.Collections;
import java.util.List;

/**
 * Outpost-specific configuration for the localization engine.
 */
public final class OutpostLocalizationConfig implements LocalizationConfig {

    private static final List<String> BUNDLE_PATHS =
            Collections.singletonList("localization/combined/Combined");

    @Override
    public List<String> getBundlePaths() {
        return BUNDLE_PATHS;
    }
}
