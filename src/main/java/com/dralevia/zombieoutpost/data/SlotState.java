/*
 * Lombok-generated accessors over two integer lists, one of unlocked stations and one of working
 * stations.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.IntArray;
import lombok.Data;

@Data
public class SlotState {
    private IntArray unlockedStations = new IntArray();
    private IntArray workingStations = new IntArray();
}
