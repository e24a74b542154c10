/*
 * Supplies localization bundle paths; the first path becomes the main bundle.
 */
package com.dralevia.engine.localization;

import java.util.List;

public interface LocalizationConfig {
    List<String> getBundlePaths();
}
