/*
 * Builds a dialog's content from the XML layout at uix/<scene id>.xml, parsed into a UIXContainer
 * that fills the dialog's content table. constructContent loads it once. On desktop debug builds
 * the file is also watched so that edits rebuild the container, and Space toggles recursive debug
 * lines. The debug toggle and resource provider are held in fields so that every rebuilt container
 * gets them again.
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
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.uix.components.UIXContainer;

public abstract class ASceneUIXDialog extends ADialog {

	protected UIXContainer container;
	protected UIXResourceProvider uixResourceProvider;

	protected FileHandle fileHandle;

	private boolean toggleDebug = false;

	protected String sceneUID;

	public ASceneUIXDialog(boolean modal) {
		super(modal);
	}

	public ASceneUIXDialog() { }

	@Override
	protected void constructContent(Table table) {
		reloadContainer();

		if(BUILD_CONFIG_DATA.isDebugMode() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
			// Must run after reloadContainer, because fileHandle is only set while fetchUIXXML
			// loads the layout.
			setupHotswap();
		}
	}

	public void setUixResourceProvider(UIXResourceProvider uixResourceProvider) {
		// Before the first load there is no container, so the provider is only stored and applied
		// when reloadContainer builds one.
		if(container != null) {
			container.setResourceProvider(uixResourceProvider);
		}
		this.uixResourceProvider = uixResourceProvider;
	}

	protected void setupHotswap() {
		API.get(PlatformUtils.class).DebugFileTracker().watch(fileHandle, this::reloadContainer);
	}

	protected void reloadContainer() {

		// Drops the previous container so a hot reload replaces the layout instead of adding a
		// second copy beside it.
		content.clear();

		container = new UIXContainer();
		if(uixResourceProvider != null) {
			container.setResourceProvider(uixResourceProvider);
		}
		try {
			container.initFromXML(fetchUIXXML());
		} catch (UIXException e) {
			// Layout errors are rethrown unchecked, so a bad XML file fails construction rather
			// than leaving the dialog empty.
			throw new RuntimeException(e);
		}

		content.add(container).grow();

		// Carries the Space-toggled debug state over to the freshly built container.
		resetDebug();

	}

	protected XmlReader.Element fetchUIXXML() {
		// Asks the subclass for its scene id on every load, and the watched fileHandle is the one
		// resolved here.
		this.sceneUID = getSceneUID();
		XmlReader reader = new XmlReader();

		fileHandle = Gdx.files.internal("uix/" + this.sceneUID + ".xml");

		return reader.parse(fileHandle);
	}

	protected abstract String getSceneUID();

	@Override
	public void act(float delta) {
		super.act(delta);

		if(BUILD_CONFIG_DATA.isDebugMode() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if(Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
				toggleDebug = !toggleDebug;
				resetDebug();
			}
		}

	}

	private void resetDebug() {
		if(toggleDebug) {
			container.setDebug(true, true);
		} else {
			container.setDebug(false, true);
		}
	}

	protected void applyData() {

	}


}
