#version 300 es
// Terrain edge pass (AR): back faces drawn in the edge colour, pushed out by u_EdgeWidth.
uniform mat4 u_ModelView;
uniform mat4 u_ModelViewProjection;
uniform vec3 u_CamPosSeaLevel;
uniform float u_EdgeWidth;

in vec3 a_Position;
in vec3 a_TexCoord;

out float v_Distance;

void main() {
    v_Distance = length(a_Position - u_CamPosSeaLevel);
    vec4 position = u_ModelViewProjection * vec4(a_Position, 1.0);
    position.y += u_EdgeWidth * 0.001 * position.w;
    gl_Position = position;
}
