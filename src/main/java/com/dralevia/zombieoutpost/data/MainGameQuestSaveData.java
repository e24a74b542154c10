/*
 * Save record of the current main quest's name and its progress; Lombok generates the accessors.
 */
package com.dralevia.zombieoutpost.data;

import lombok.Data;

@Data
public class MainGameQuestSaveData {

	private String currentQuestName;
	private int progress;

}
