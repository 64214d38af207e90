#version 300 es
precision mediump float;
precision mediump sampler2DArray;

uniform sampler2DArray u_Texture;
uniform sampler2D u_TourTexture;
uniform vec4 u_TourBounds;
uniform float u_HasTour;
uniform vec4 u_ObjColor;
uniform float u_Alpha;

in vec3 v_TexCoord;
in vec3 v_Model;
in float v_Light;

out vec4 fragColor;

void main() {
    vec4 color = texture(u_Texture, v_TexCoord);
    if (color.a == 0.0) {
        color = u_ObjColor;
    }
    if (u_HasTour > 0.5) {
        vec2 uv = vec2((v_Model.x - u_TourBounds.x) / u_TourBounds.z, (v_Model.z - u_TourBounds.y) / u_TourBounds.w);
        if (all(greaterThanEqual(uv, vec2(0.0))) && all(lessThanEqual(uv, vec2(1.0)))) {
            vec4 tour = texture(u_TourTexture, uv);
            color.rgb = mix(color.rgb, tour.rgb, tour.a);
        }
    }
    fragColor = vec4(color.rgb * v_Light, u_Alpha);
}
