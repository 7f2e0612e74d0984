// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.renderer.texture;

/** A texture's filtering: blur (linear) and mipmap, and the pair set before the last change. */
public abstract class AbstractTexture {
    protected boolean blur;
    protected boolean f_117952_;
    private boolean lastBlur;
    private boolean lastMipmap;

    private void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.f_117952_ = mipmap;
    }

    public void setBlurMipmap(boolean blur, boolean mipmap) {
        lastBlur = this.blur;
        lastMipmap = this.f_117952_;
        setFilter(blur, mipmap);
    }

    public void restoreLastBlurMipmap() {
        setFilter(lastBlur, lastMipmap);
    }
}
