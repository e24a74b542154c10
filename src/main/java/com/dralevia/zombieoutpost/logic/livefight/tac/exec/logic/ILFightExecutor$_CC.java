/*
 * Static no-op bodies for the interface's default reset and revertEffect, each taking the executor
 * as an explicit argument.
 */
package com.dralevia.zombieoutpost.logic.livefight.tac.exec.logic;

public final class ILFightExecutor$_CC {
    public static void $default$reset(ILFightExecutor _this) {
    }

    public static void $default$revertEffect(ILFightExecutor _this) {
    }
}
