/*
 * Holds a popup class with its minimum level and a GameStartPopupManager priority; Lombok
 * generates the accessors, equality methods and an all-field constructor.
 */
package com.dralevia.zombieoutpost.logic;

import com.dralevia.zombieoutpost.ui.IGameStartPopup;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class GameStartPopupData {
    private Class<? extends IGameStartPopup> className;
    private int minLevel;
    private GameStartPopupManager.PopupPriority priority;
}
