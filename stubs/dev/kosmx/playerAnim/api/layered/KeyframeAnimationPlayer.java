// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

/** Plays one keyframe animation. */
public class KeyframeAnimationPlayer {
    private final KeyframeAnimation data;

    public KeyframeAnimationPlayer(KeyframeAnimation data) {
        this.data = data;
    }

    public KeyframeAnimation getData() {
        return data;
    }
}
