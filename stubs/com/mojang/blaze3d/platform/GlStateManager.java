// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        ONE, ZERO, SRC_ALPHA, ONE_MINUS_DST_COLOR;
    }
    public enum DestFactor {
        ONE, ZERO, ONE_MINUS_SRC_ALPHA;
    }
}
