/*
 * Holds a tip's scene object, its big-number value starting at zero, and the text binder that
 * shows it, with Lombok accessors.
 */
package com.dralevia.zombieoutpost.game.gamelogic.orders;

import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.zombieoutpost.ui.entities.TextGoBinderEntity;
import com.lorbenia.talos.runtime.scene.GameObject;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TipData {

	private GameObject go;
	private BigNumber value = BigNumber.make(0);
	private TextGoBinderEntity tipText;

}
