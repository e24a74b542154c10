/*
 * Turns a shader name into internal file handles for its vertex and fragment source. Each file is
 * looked up separately, so one shader can mix a GL3 vertex file with a GL2 fragment file.
 */
package com.dralevia.engine.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Finds a shader's source files: shaders/gl3/<name>.vert.glsl and .frag.glsl when GL ES 3 is
 * available and the file exists, otherwise the shaders/gl2/ version.
 */
public final class ShaderSourceProvider {

    private static final String GL3 = "shaders/gl3/";
    private static final String GL2 = "shaders/gl2/";

    private ShaderSourceProvider() {
    }

    public static FileHandle resolveVertex(String name) {
        // Example: "sprite" resolves shaders/gl3/sprite.vert.glsl or shaders/gl2/sprite.vert.glsl.
        return resolve(name + ".vert.glsl");
    }

    public static FileHandle resolveFragment(String name) {
        return resolve(name + ".frag.glsl");
    }

    private static FileHandle resolve(String file) {
        // When Gdx.graphics is null, for example before the application has started graphics, the
        // GL3 lookup is skipped.
        if (Gdx.graphics != null && Gdx.graphics.isGL30Available()) {
            FileHandle gl3 = Gdx.files.internal(GL3 + file);
            if (gl3.exists()) return gl3;
        }
        // The GL2 handle is returned without an existence check, so a missing file only shows up
        // when it is read.
        return Gdx.files.internal(GL2 + file);
    }
}
