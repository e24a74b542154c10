/*
 * Wraps libGDX ShaderProgram creation with a static cache. getOrCreateShader copies the caller's
 * flags, adds the batch defines, builds the header, and looks up name plus header before
 * compiling; withHeader places the header after any #version line. dispose empties the cache, so
 * later calls compile afresh.
 */
package com.dralevia.engine.render;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Compiles the sprite batch's shaders with the defines they need and keeps each compiled program
 * under its name and defines. The batch's texture unit count (MAX_TEXTURE_UNITS) goes into every
 * shader; UNROLL_TEXTURE_ARRAY is set once a driver cannot index the sampler array. A program that
 * fails to compile is returned for the caller to check and is not kept, so a retry with other
 * defines compiles again.
 */
public final class SpriteShaderCompiler {

    /**
     * Static and mutable: setting it changes the header, and so the cache key, for every later
     * call. Programs already kept stay as they are.
     */
    public static boolean UNROLL_TEXTURE_ARRAY = false;

    /**
     * Keyed by name plus header text. The source strings are not part of the key, so a name must
     * always be used with the same sources.
     */
    private static final ObjectMap<String, ShaderProgram> shaders = new ObjectMap<>();

    private SpriteShaderCompiler() {
    }

    public static ShaderProgram getOrCreateShader(String name, String vertexSource, String fragmentSource, ShaderFlags flags) {
        ShaderFlags allFlags = new ShaderFlags(flags);
        // The unit count is raised to at least 1, so the shader always gets a positive value even
        // if the batch reports 0.
        allFlags.define("MAX_TEXTURE_UNITS", String.valueOf(Math.max(1, PolygonSpriteBatchMultiTextureMULTIBIND.getMaxTextureUnits())));
        if (UNROLL_TEXTURE_ARRAY) {
            allFlags.define("UNROLL_TEXTURE_ARRAY");
        }
        String header = allFlags.toHeader();
        // Example key: "sprite\n#define MAX_TEXTURE_UNITS 8\n".
        String key = name + "\n" + header;

        ShaderProgram cached = shaders.get(key);
        // A cached program is returned without looking at the sources passed in this call.
        if (cached != null) return cached;

        // A program that fails to compile is not cached and is not disposed here, so the caller
        // that receives it owns it.
        ShaderProgram program = new ShaderProgram(withHeader(vertexSource, header), withHeader(fragmentSource, header));
        if (program.isCompiled()) {
            shaders.put(key, program);
        }
        return program;
    }

    /**
     * The defines go after a leading #version line, which GLSL requires first.
     */
    static String withHeader(String source, String header) {
        // Example: "#version 300 es\nvoid main..." becomes "#version 300 es\n" + header + "void
        // main...".
        String trimmed = source.trim();
        if (trimmed.startsWith("#version")) {
            int lineEnd = trimmed.indexOf('\n');
            // A source that is only a #version line gets a newline and then the header.
            if (lineEnd < 0) return trimmed + "\n" + header;
            return trimmed.substring(0, lineEnd + 1) + header + trimmed.substring(lineEnd + 1);
        }
        // Without a #version line the header is prepended to the source as given, untrimmed.
        return header + source;
    }

    /**
     * Disposes every kept program, e.g. when the GL context is lost or the game reloads.
     */
    public static void dispose() {
        // Programs handed out earlier are disposed too, so callers must not keep using them
        // afterwards; clearing the map makes the next request recompile.
        for (ShaderProgram program : shaders.values()) {
            program.dispose();
        }
        shaders.clear();
    }
}
