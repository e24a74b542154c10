/*
 * Declares one no-argument appear method for implementing classes to define.
 */
package com.dralevia.zombieoutpost.ui;

public interface ITutorialRelated {

    void appear();

}
