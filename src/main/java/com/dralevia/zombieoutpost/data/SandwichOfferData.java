package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.game.GameData;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
public class SandwichOfferData {
	/**
	 * Progress along the offer chain. Incremented through {@link SandwichOfferData#incrementChainCursor()} until it
	 * reaches the steps count of {@link com.dralevia.zombieoutpost.data.game.SandwichOfferGameData}.
	 * */
	private int chainCursor = 0;

	/**
	 * Index into {@link com.dralevia.zombieoutpost.data.game.SandwichOfferGameData#getRotationSteps()}. Advanced on every
	 * rotation and wrapped back to 1 after the last step.
	 * */
	private int rotationIndex = 0;

	/**
	 * Sandwich identifier, incremented on every rotation.
	 * */
	private int sandwichId = 0;

	/**
	 * Count of fights recorded for this offer. Reset on rotation.
	 * */
	private int fightCount = 0;

	/**
	 * Steps claimed in the current rotation. Once its size equals the GameData steps count the offer is completed.
	 * Cleared on rotation.
	 * */
	private Array<Integer> claimedSteps = new Array<>();

	/**
	 * Determines whether the chain offer is activated.
	 * */
	private boolean activated = false;

	/**
	 * Completion flag which switches on when all steps of the current rotation are claimed.
	 * */
	private boolean completed = false;
	/**
	 * -1 means no payload is chosen. It is set together with isChosen.
	 */
	private int chosenPayloadIndex = -1;
	private boolean isChosen;

	public void rotate() {
		claimedSteps.clear();
		sandwichId++;
		completed = false;
		isChosen = false;
		fightCount = 0;
		chainCursor = 0;
		chosenPayloadIndex = -1;

		rotationIndex++;
		// Wraps to 1, not 0, so index 0 is used only before the first rotation. With 4 rotation
		// steps the sequence is 0, 1, 2, 3, 1, 2, 3, ….
		if (rotationIndex > GameData.get().getSandwichOfferGameData().getRotationSteps().size - 1) {
			rotationIndex = 1;
		}
	}

	public void claim(int step) {
		claimedSteps.add(step);
		// Duplicate steps are counted too. Completion is set only when the size equals the steps
		// count exactly.
		if (claimedSteps.size == GameData.get().getSandwichOfferGameData().getStepsCount()) {
			completed = true;
		}
	}

	public void incrementFightCount() {
		fightCount++;
	}

	public void incrementChainCursor() {
		// Caps the cursor at the steps count; further calls do nothing.
		if (chainCursor == GameData.get().getSandwichOfferGameData().getStepsCount()) return;
		chainCursor++;
	}

	public void chooseSelectable(int index) {
		this.chosenPayloadIndex = index;
		isChosen = true;
	}

}
