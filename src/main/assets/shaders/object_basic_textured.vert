#version 300 es
// Terrain fill pass: the third texture coordinate is the layer of the partition's array texture.
uniform mat4 u_ModelView;
uniform mat4 u_ModelViewProjection;
uniform vec3 u_CamPosSeaLevel;
uniform vec3 u_LightDirModel;

in vec3 a_Position;
in vec3 a_Normal;
in vec3 a_TexCoord;

out vec3 v_TexCoord;
out vec3 v_Model;
out float v_Light;

void main() {
    v_TexCoord = a_TexCoord;
    v_Model = a_Position;
    vec3 normal = length(a_Normal) > 0.0 ? normalize(a_Normal) : vec3(0.0, 1.0, 0.0);
    v_Light = 0.4 + 0.6 * max(dot(normal, -normalize(u_LightDirModel)), 0.0);
    gl_Position = u_ModelViewProjection * vec4(a_Position, 1.0);
}
