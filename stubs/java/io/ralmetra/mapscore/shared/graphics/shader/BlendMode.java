// Stand-in for the absent map engine: how a drawn object is blended.
package io.ralmetra.mapscore.shared.graphics.shader;

public enum BlendMode {
    NORMAL,
    MULTIPLY
}
