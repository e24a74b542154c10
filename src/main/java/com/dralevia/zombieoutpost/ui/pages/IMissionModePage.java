/*
 * Empty marker interface; it declares no methods and only tags a page type.
 */
package com.dralevia.zombieoutpost.ui.pages;

public interface IMissionModePage {
}
