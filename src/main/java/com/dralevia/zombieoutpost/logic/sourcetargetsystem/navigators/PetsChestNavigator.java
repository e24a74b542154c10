/*
 * Runs the pets page navigation from PetsPageNavigator first, then opens PetsChestDialog.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem.navigators;

import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.missions.pets.PetsChestDialog;

public class PetsChestNavigator extends PetsPageNavigator {
    @Override
    public void navigate() {
        super.navigate();
        GameUI.showDialog(PetsChestDialog.class);
    }
}
