// Progress bar fill coloured by gradient stops along x: u_stopPos[i] (0..1 of the fill from u_fillX
// over u_fillW) with u_stopColor[i], of which the first u_stopCount count; the texel's alpha shapes it.
#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;
varying float v_texIndex;
varying float v_customInfo;
varying vec2 v_position;

uniform sampler2D u_textures[MAX_TEXTURE_UNITS];

// Samples the batch texture unit the vertex names; the loop form indexes with a constant-index
// expression, the unrolled form serves drivers that reject even that.
vec4 sampleUnit(float unit, vec2 uv) {
    vec4 c = vec4(0.0);
#ifdef UNROLL_TEXTURE_ARRAY
    if (unit < 0.5) c = texture2D(u_textures[0], uv);
#if MAX_TEXTURE_UNITS > 1
    else if (unit < 1.5) c = texture2D(u_textures[1], uv);
#endif
#if MAX_TEXTURE_UNITS > 2
    else if (unit < 2.5) c = texture2D(u_textures[2], uv);
#endif
#if MAX_TEXTURE_UNITS > 3
    else if (unit < 3.5) c = texture2D(u_textures[3], uv);
#endif
#if MAX_TEXTURE_UNITS > 4
    else if (unit < 4.5) c = texture2D(u_textures[4], uv);
#endif
#if MAX_TEXTURE_UNITS > 5
    else if (unit < 5.5) c = texture2D(u_textures[5], uv);
#endif
#if MAX_TEXTURE_UNITS > 6
    else if (unit < 6.5) c = texture2D(u_textures[6], uv);
#endif
#if MAX_TEXTURE_UNITS > 7
    else if (unit < 7.5) c = texture2D(u_textures[7], uv);
#endif
#if MAX_TEXTURE_UNITS > 8
    else if (unit < 8.5) c = texture2D(u_textures[8], uv);
#endif
#if MAX_TEXTURE_UNITS > 9
    else if (unit < 9.5) c = texture2D(u_textures[9], uv);
#endif
#if MAX_TEXTURE_UNITS > 10
    else if (unit < 10.5) c = texture2D(u_textures[10], uv);
#endif
#if MAX_TEXTURE_UNITS > 11
    else if (unit < 11.5) c = texture2D(u_textures[11], uv);
#endif
#if MAX_TEXTURE_UNITS > 12
    else if (unit < 12.5) c = texture2D(u_textures[12], uv);
#endif
#if MAX_TEXTURE_UNITS > 13
    else if (unit < 13.5) c = texture2D(u_textures[13], uv);
#endif
#if MAX_TEXTURE_UNITS > 14
    else if (unit < 14.5) c = texture2D(u_textures[14], uv);
#endif
#if MAX_TEXTURE_UNITS > 15
    else c = texture2D(u_textures[15], uv);
#endif
#else
    for (int i = 0; i < MAX_TEXTURE_UNITS; i++) {
        if (abs(float(i) - unit) < 0.5) c = texture2D(u_textures[i], uv);
    }
#endif
    return c;
}

#define MAX_STOPS 16
uniform float u_fillX;
uniform float u_fillW;
uniform int u_stopCount;
uniform float u_stopPos[MAX_STOPS];
uniform vec4 u_stopColor[MAX_STOPS];

void main() {
    float t = clamp((v_position.x - u_fillX) / u_fillW, 0.0, 1.0);
    vec4 colour = u_stopColor[0];
    for (int i = 1; i < MAX_STOPS; i++) {
        if (i >= u_stopCount) break;
        float from = u_stopPos[i - 1];
        float to = u_stopPos[i];
        if (t >= from) {
            float span = max(to - from, 0.0001);
            colour = mix(u_stopColor[i - 1], u_stopColor[i], clamp((t - from) / span, 0.0, 1.0));
        }
    }
    vec4 texel = sampleUnit(v_texIndex, v_texCoords);
    float alpha = texel.a * colour.a * v_color.a;
    gl_FragColor = vec4(colour.rgb * alpha, alpha);
}
