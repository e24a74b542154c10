/*
 * A dialog whose whole content is a UIXContainer built from the XML layout at uix/<sceneUID>.xml,
 * with the scene ID supplied by subclasses. constructContent loads the layout once. On desktop
 * debug builds it also watches the file and rebuilds the container whenever the file changes, and
 * Space toggles debug outlines. A resource provider can be set before or after the container
 * exists. Each rebuilt container gets the stored provider.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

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
import com.dralevia.zombieoutpost.ui.uixscene.UIXContainer;

public abstract class ASceneUIXDialog extends ADialog {

    protected UIXContainer container;

    protected FileHandle fileHandle;

    protected String sceneUID;
    protected UIXResourceProvider uixResourceProvider;

    private boolean toggleDebug = false;

    @Override
    protected void constructContent(Table content) {
        reloadContainer();

        if (BUILD_CONFIG_DATA.isDebugMode() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
            setupHotswap();
        }
    }

    public void setUixResourceProvider(UIXResourceProvider uixResourceProvider) {
        // Applied at once to an existing container and also stored, so every container built later
        // by reloadContainer gets it too.
        if(container != null) {
            container.setResourceProvider(uixResourceProvider);
        }

        this.uixResourceProvider = uixResourceProvider;
    }

    protected void setupHotswap() {
        // fileHandle is only assigned by fetchUIXXML, which is why constructContent calls
        // reloadContainer before setupHotswap.
        API.get(PlatformUtils.class).DebugFileTracker().watch(fileHandle, new Runnable() {
            @Override
            public void run() {
                reloadContainer();
            }
        });
    }


    protected void reloadContainer() {
        // Each reload throws away the old container and builds a fresh one, so nothing from the
        // previous layout stays in the content table.
        content.clear();

        container = new UIXContainer();

        if(uixResourceProvider != null) {
            container.setResourceProvider(uixResourceProvider);
        }

        XmlReader.Element xml = fetchUIXXML();

        try {
            container.initFromXML(xml);
        } catch (UIXException e) {
            throw new RuntimeException(e);
        }

        content.add(container).grow();

        // Reapplies the current debug toggle to the new container, so debug outlines survive a hot
        // reload.
        resetDebug();
    }

    protected void applyData() {

    }


    protected XmlReader.Element fetchUIXXML(){
        // Besides parsing, this stores sceneUID and fileHandle as side effects that setupHotswap
        // depends on.
        sceneUID = getSceneUID();
        XmlReader xmlReader  = new XmlReader();
        fileHandle = Gdx.files.internal("uix/" + sceneUID + ".xml");
        return xmlReader.parse(fileHandle);
    }

    protected abstract String getSceneUID();

    @Override
    public void act(float delta) {
        super.act(delta);

        if (BUILD_CONFIG_DATA.isDebugMode() && Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // isKeyJustPressed fires once per press, so holding Space flips the toggle only once.
            if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
                toggleDebug = !toggleDebug;
                resetDebug();
            }
        }
    }

    private void resetDebug() {
        if (toggleDebug) {
            // The second argument applies the debug setting to all child actors as well.
            container.setDebug(true, true);
        } else {
            container.setDebug(false, true);
        }
    }
}
