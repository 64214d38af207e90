// Stand-in for the absent map engine: an object that masks a render pass (used as a type).
package io.ralmetra.mapscore.shared.graphics.objects;

public abstract class MaskingObjectInterface {
}
