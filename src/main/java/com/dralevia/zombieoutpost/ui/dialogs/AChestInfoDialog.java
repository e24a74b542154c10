/*
 * Abstract universal dialog whose subclasses receive their chest through setData.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.dralevia.zombieoutpost.data.ChestData;

public abstract class AChestInfoDialog extends AUniversalDialog {
    public abstract void setData (ChestData data);
}
