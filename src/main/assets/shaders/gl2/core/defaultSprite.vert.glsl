// Vertex shader of the multi-texture sprite batch: position, packed colour, uv, the texture unit
// of the vertex and the batch's per-vertex custom value.
attribute vec4 a_position;
attribute vec4 a_color;
attribute vec2 a_texCoord0;
attribute float texture_index;
attribute float custom_info;

uniform mat4 u_projTrans;

varying vec4 v_color;
varying vec2 v_texCoords;
varying float v_texIndex;
varying float v_customInfo;
varying vec2 v_position;

void main() {
    v_color = a_color;
    v_color.a = v_color.a * (255.0 / 254.0);
    v_texCoords = a_texCoord0;
    v_texIndex = texture_index;
    v_customInfo = custom_info;
    v_position = a_position.xy;
    gl_Position = u_projTrans * a_position;
}
