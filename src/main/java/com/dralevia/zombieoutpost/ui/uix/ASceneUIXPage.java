/*
 * Builds a page from an XML layout whose file handle and resource provider are fixed at
 * construction, parsed into a UIXContainer that fills the page's content table. constructContent
 * loads it. On desktop debug builds the file is watched so that saving it rebuilds the container,
 * and Space toggles recursive debug lines that are reapplied after each rebuild.
 */
package com.dralevia.zombieoutpost.ui.uix;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXResourceProvider;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.uix.components.UIXContainer;

public abstract class ASceneUIXPage extends APage {

	protected UIXContainer container;
	protected FileHandle fileHandle;
	protected UIXResourceProvider uixResourceProvider;

	public UIXContainer getContainer() {
		return container;
	}

	private boolean toggleDebug = false;

	public ASceneUIXPage(FileHandle fileHandle, UIXResourceProvider uixResourceProvider) {
		// Passes false to APage.
		super(false);
		this.fileHandle = fileHandle;
		this.uixResourceProvider = uixResourceProvider;

	}

	@Override
	protected void constructContent(Table table) {
		// Runs on every content build; setupHotswap can use fileHandle at once because the
		// constructor already set it.
		reloadContainer();

		if(BUILD_CONFIG_DATA.isDebugMode() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
			setupHotswap();
		}
	}

	protected void setupHotswap() {
		API.get(PlatformUtils.class).DebugFileTracker().watch(fileHandle, this::reloadContainer);
	}


	protected void reloadContainer() {

		// Clears first so a reload swaps the old container out rather than stacking a second one.
		content.clear();

		container = new UIXContainer();
		// Unlike the dialog variant, the provider is passed even when it is null.
		container.setResourceProvider(uixResourceProvider);
		try {
			container.initFromXML(fetchUIXXML());
		} catch (UIXException e) {
			// A parse or layout failure surfaces as an unchecked exception from content
			// construction.
			throw new RuntimeException(e);
		}

		content.add(container).grow();

		resetDebug();

	}

	protected XmlReader.Element fetchUIXXML() {
		XmlReader reader = new XmlReader();

		return reader.parse(fileHandle);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if(BUILD_CONFIG_DATA.isDebugMode() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if(Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
				// Flips the flag and pushes it to the current container at once; reloads read the
				// same flag.
				toggleDebug = !toggleDebug;
				resetDebug();
			}
		}

	}

	private void resetDebug() {
		container.setDebug(toggleDebug, true);
	}
}
