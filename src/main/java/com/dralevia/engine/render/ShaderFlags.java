/*
 * Collects named defines in insertion order and renders them as a GLSL header. The copy
 * constructor lets a caller's set be extended without changing it, and define returns this so
 * calls can be chained.
 */
package com.dralevia.engine.render;

import com.badlogic.gdx.utils.OrderedMap;

/**
 * Preprocessor defines a shader is compiled with. SpriteShaderCompiler adds the batch's own
 * (texture unit count, unrolled sampler array) to a copy of the caller's flags.
 */
public class ShaderFlags {

    /**
     * Insertion-ordered, so the same defines added in the same order always give identical header
     * text; SpriteShaderCompiler relies on that text in its cache key.
     */
    private final OrderedMap<String, String> defines = new OrderedMap<>();

    public ShaderFlags() {
    }

    public ShaderFlags(ShaderFlags other) {
        defines.putAll(other.defines);
    }

    public ShaderFlags define(String name) {
        // An empty value makes a bare define with no value after the name.
        return define(name, "");
    }

    public ShaderFlags define(String name, String value) {
        // Putting a name again keeps its first position in OrderedMap and replaces the value.
        defines.put(name, value);
        return this;
    }

    /**
     * One "#define NAME VALUE" line per define, in the order they were added.
     */
    public String toHeader() {
        StringBuilder header = new StringBuilder();
        for (String name : defines.keys()) {
            header.append("#define ").append(name);
            String value = defines.get(name);
            // Example: define("A").define("B", "2") gives "#define A\n#define B 2\n".
            if (!value.isEmpty()) header.append(' ').append(value);
            header.append('\n');
        }
        return header.toString();
    }
}
