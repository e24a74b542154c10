/*
 * Supplies one fixed bundle base path in a fixed-size list from Arrays.asList.
 */
package com.dralevia.engine.localization;

import java.util.Arrays;
import java.util.List;

public class DefaultLocalizationConfig implements LocalizationConfig {
    @Override
    public List<String> getBundlePaths() {
        return Arrays.asList("localization/combined/Combined");
    }
}
