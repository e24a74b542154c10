/*
 * Names the kinds of resource a rush download can fetch.
 */
package com.dralevia.zombieoutpost.rush;

public enum RushResourceDownloadType {
	USER_STATE,
	PREVIEW_ASSETS,
	MODEL_DATA,
	MAIN_ASSETS
}
