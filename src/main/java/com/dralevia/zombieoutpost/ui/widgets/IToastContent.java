/*
 * Two hooks for toast content: one on show, one on hide.
 */
package com.dralevia.zombieoutpost.ui.widgets;

public interface IToastContent {

	void onShow ();
	void onHide ();

}
