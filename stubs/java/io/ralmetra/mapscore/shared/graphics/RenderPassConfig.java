// Stand-in for the absent map engine: the index and masking of a render pass.
package io.ralmetra.mapscore.shared.graphics;

public final class RenderPassConfig {
    private final int renderPassIndex;
    private final boolean isPassMasked;
    private final RenderTargetInterface renderTarget;

    public RenderPassConfig(int renderPassIndex, boolean isPassMasked, RenderTargetInterface renderTarget) {
        this.renderPassIndex = renderPassIndex;
        this.isPassMasked = isPassMasked;
        this.renderTarget = renderTarget;
    }

    public int getRenderPassIndex() { return renderPassIndex; }
    public boolean getIsPassMasked() { return isPassMasked; }
    public RenderTargetInterface getRenderTarget() { return renderTarget; }
}
