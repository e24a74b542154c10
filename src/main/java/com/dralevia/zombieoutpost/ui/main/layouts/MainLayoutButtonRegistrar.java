/*
 * Contract for placing a button into a numbered list with a weight.
 */
package com.dralevia.zombieoutpost.ui.main.layouts;

import com.dralevia.zombieoutpost.ui.buttons.IMainLayoutButton;

public interface MainLayoutButtonRegistrar {
    void registerButton(IMainLayoutButton button, int listId, int weight);
}
