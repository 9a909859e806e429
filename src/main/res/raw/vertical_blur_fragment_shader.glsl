precision mediump float;

uniform sampler2D u_texture_0;
varying vec4 v_color;
varying vec2 v_textureCoordinates;

// vertical blur: five taps along y on texture unit 0
void main() {
    vec2 d = vec2(0.0, 0.004);
    vec4 sum = texture2D(u_texture_0, v_textureCoordinates) * 0.36;
    sum += texture2D(u_texture_0, v_textureCoordinates - d) * 0.22;
    sum += texture2D(u_texture_0, v_textureCoordinates + d) * 0.22;
    sum += texture2D(u_texture_0, v_textureCoordinates - 2.0 * d) * 0.10;
    sum += texture2D(u_texture_0, v_textureCoordinates + 2.0 * d) * 0.10;
    gl_FragColor = v_color * sum;
}
