/*
 * View model holding one package-visible rush container reference, which nothing here assigns.
 */
package com.dralevia.zombieoutpost.rush;

import com.dralevia.zombieoutpost.ui.uix.components.UIXContainer;

public class RushViewModel {

    UIXContainer rushContainer;

}
