/*
 * Marks a type that can supply an extra content widget.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem;

import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;

public interface Inline {
    ExtraContentWidget getExtraContent();
}
