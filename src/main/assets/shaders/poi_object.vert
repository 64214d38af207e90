// POI label billboard and its pole. Labels are placed on the billboard plane (u_BbRight, u_BbUp)
// at u_AdjPoiOrigin; the pole (u_IsLine = 1) runs from the POI up to the label.
uniform mat4 u_ModelView;
uniform mat4 u_ModelViewProjection;
uniform vec3 u_PoiOrigin;
uniform vec3 u_AdjPoiOrigin;
uniform vec3 u_BbRight;
uniform vec3 u_BbUp;
uniform int u_IsLine;
uniform float u_LineWidth;

attribute vec3 a_Position;
attribute vec2 a_TexCoord;

varying vec2 v_TexCoord;

void main() {
    vec3 position;
    if (u_IsLine == 1) {
        vec3 along = u_AdjPoiOrigin - u_PoiOrigin;
        float halfWidth = 0.5 * u_LineWidth * length(along);
        position = u_PoiOrigin + along * a_Position.y + normalize(u_BbRight) * a_Position.x * halfWidth;
    } else {
        position = u_AdjPoiOrigin + u_BbRight * a_Position.x + u_BbUp * a_Position.y;
    }
    v_TexCoord = a_TexCoord;
    gl_Position = u_ModelViewProjection * vec4(position, 1.0);
}
