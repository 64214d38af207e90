// Stand-in for the absent map engine: the target a render pass draws into (used as a type).
package io.ralmetra.mapscore.shared.graphics;

public abstract class RenderTargetInterface {
}
