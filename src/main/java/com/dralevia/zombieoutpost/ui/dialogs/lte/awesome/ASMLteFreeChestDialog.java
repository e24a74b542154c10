/*
 * Points the inherited free chest info dialog at the chest from ShopManager.getAsmLteFreeChest,
 * and builds its SKU as the app package name with ".asm.lte.free.chest" appended.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte.awesome;

import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.dialogs.shop.FreeChestInfoDialog;

public class ASMLteFreeChestDialog extends FreeChestInfoDialog {

    @Override
    protected ShopManager.FreeChest getFreeChest() {
        return API.get(ShopManager.class).getAsmLteFreeChest();
    }

    @Override
    protected String getRWSku() {
        return EngineGlobal.getPackageName() + ".asm.lte.free.chest";
    }
}
