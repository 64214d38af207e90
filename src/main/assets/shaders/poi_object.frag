precision mediump float;

uniform sampler2D u_Texture;
uniform int u_IsLine;
uniform vec4 u_LineColor;

varying vec2 v_TexCoord;

void main() {
    if (u_IsLine == 1) {
        gl_FragColor = u_LineColor;
    } else {
        gl_FragColor = texture2D(u_Texture, v_TexCoord);
    }
}
