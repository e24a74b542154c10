/*
 * Seeds remote config defaults from a bundled XML file on injection, then loads remote config.
 * Each entry's key and value text become a map entry whose type is guessed from the value. Any
 * read or parse failure keeps whatever defaults were collected up to that point.
 */
package com.dralevia.engine.platform.firebase;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.platform.IFirebase;

import java.util.HashMap;
import java.util.Map;

public abstract class CommonFirebase<T> implements IFirebase<T> {

    @Override
    public void inject (T data) {
        // Defaults are applied before loadRemoteConfig runs, so they exist before remote values
        // are loaded.
        Map<String, Object> stringObjectMap = readRemoteConfigDefaults();
        setRemoteConfigDefaults(stringObjectMap);
        loadRemoteConfig();
    }

    private Map<String, Object> readRemoteConfigDefaults() {
        Map<String, Object> defaults = new HashMap<>();

        try {
            FileHandle fileHandle = Gdx.files.internal("data/remote_config_defaults.xml");

            // A missing file is not an error; remote config then starts with no defaults.
            if (!fileHandle.exists())
                return defaults;
            XmlReader xmlReader = new XmlReader();

            XmlReader.Element rootElement = xmlReader.parse(fileHandle);

            Array<XmlReader.Element> entries = rootElement.getChildrenByName("entry");
            for (XmlReader.Element child : entries) {
                XmlReader.Element keyElement = child.getChildByName("key");
                XmlReader.Element valueElement = child.getChildByName("value");

                // An entry lacking a key or value child throws here, which ends the loop through
                // the outer catch with only the earlier entries kept.
                String key = keyElement.getText();
                String value = valueElement.getText();

                // we should make sure that data types are correct, and while all keys start off as strings
                // we should properly cast based on some patterns
                if (value == null) {
                    // Keys with empty values MUST be set to empty string for default value
                    defaults.put(key, "");
                } else if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                    // Booleans
                    boolean valueAsBool = Boolean.parseBoolean(value);
                    defaults.put(key, valueAsBool);
                } else {
                    // Numbers
                    try {
                        // Any text Float accepts becomes a Float: "3" becomes 3.0f, and "NaN" or
                        // "1e2" parse too, so integers are never stored as Integer.
                        float valueAsNumber = Float.parseFloat(value);
                        defaults.put(key, valueAsNumber);
                    } catch (NumberFormatException e) {
                        defaults.put(key, value);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaults;

    }
}
