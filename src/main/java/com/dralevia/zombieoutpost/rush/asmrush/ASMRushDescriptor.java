/*
 * Carries an event's ASMLteBalance; the package-private field can be set directly only from this
 * package.
 */
package com.dralevia.zombieoutpost.rush.asmrush;

import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;

public class ASMRushDescriptor {
    ASMLteBalance asmLteBalance;

    public ASMLteBalance getAsmLteBalance() {
        return asmLteBalance;
    }
}
