#version 300 es
precision mediump float;

uniform vec4 u_EdgeColor;
uniform float u_Alpha;

in float v_Distance;

out vec4 fragColor;

void main() {
    // Edges fade out with distance so far ridges do not clutter the camera image.
    float fade = clamp(1.0 - v_Distance / 100000.0, 0.2, 1.0);
    fragColor = vec4(u_EdgeColor.rgb, u_EdgeColor.a * u_Alpha * fade);
}
