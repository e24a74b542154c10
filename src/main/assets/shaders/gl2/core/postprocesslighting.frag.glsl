// Scene colour grading: the scene texel is looked up in the 256x16 LUTs (16 slices of 16x16),
// blended from the day LUT to the dusk LUTs and then to the night LUT, lit by the light map, with a
// vignette and a brightness factor.
#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
uniform sampler2D u_lightMap;
uniform sampler2D u_normalLut;
uniform sampler2D u_adjustedLut;
uniform sampler2D u_fromTextureInterp;
uniform sampler2D u_toTextureInterp;
uniform float u_interpAmount;
uniform float u_lutInterpAmount;
uniform float u_vignetteRadius;
uniform float u_vignetteSoftness;
uniform float u_vignetteOpacity;
uniform float u_brightness;
uniform float u_buildingInterp;

vec3 lut(sampler2D table, vec3 c) {
    float blue = clamp(c.b, 0.0, 1.0) * 15.0;
    float slice0 = floor(blue);
    float slice1 = min(slice0 + 1.0, 15.0);
    vec2 inSlice = vec2(clamp(c.r, 0.0, 1.0) * 15.0 + 0.5, clamp(c.g, 0.0, 1.0) * 15.0 + 0.5) / vec2(256.0, 16.0);
    vec3 a = texture2D(table, inSlice + vec2(slice0 * 16.0 / 256.0, 0.0)).rgb;
    vec3 b = texture2D(table, inSlice + vec2(slice1 * 16.0 / 256.0, 0.0)).rgb;
    return mix(a, b, blue - slice0);
}

void main() {
    vec4 scene = texture2D(u_texture, v_texCoords);
    vec3 base = lut(u_normalLut, scene.rgb);
    vec3 dusk = mix(lut(u_adjustedLut, scene.rgb), lut(u_fromTextureInterp, scene.rgb), 0.5);
    vec3 night = lut(u_toTextureInterp, scene.rgb);
    vec3 graded = mix(mix(base, dusk, u_interpAmount), night, u_lutInterpAmount);
    vec3 light = texture2D(u_lightMap, v_texCoords).rgb;
    graded = mix(graded, max(graded, scene.rgb * light), u_buildingInterp);
    float dist = distance(v_texCoords, vec2(0.5));
    float vignette = smoothstep(u_vignetteRadius, u_vignetteRadius - u_vignetteSoftness, dist);
    graded *= mix(1.0, vignette, u_vignetteOpacity);
    gl_FragColor = vec4(graded * u_brightness, scene.a) * v_color;
}
