/*
 * Supplies text, icon, availability and priority for one walkie-talkie action prompt.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required;

public interface IActionRequiredDataProvider {

    String getDescription();

    String getIconPath();

    boolean isAvailable();

    int getPriority();
}
