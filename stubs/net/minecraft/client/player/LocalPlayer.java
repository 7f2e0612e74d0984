// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** The player the client controls; its input comes from the options' key mappings. */
public class LocalPlayer extends AbstractClientPlayer {
    public final Input f_108618_ = new Input();
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, String name) {
        super(level, name);
        this.minecraft = minecraft;
    }

    /**
     * Reads the keys (sneaking and jumping follow them; the forward impulse walks the player along
     * its facing, 0.1 a tick on the ground and 0.02 in the air), then ticks as a player.
     */
    @Override
    public void m_8119_() {
        f_108618_.tick(minecraft.f_91066_);
        m_20260_(f_108618_.f_108573_);
        m_6862_(f_108618_.f_108572_);
        if (f_108618_.f_108567_ != 0) {
            double push = f_108618_.f_108567_ * (m_20096_() ? 0.1 : 0.02), yaw = Math.toRadians(m_146908_());
            m_20256_(m_20184_().m_82520_(-Math.sin(yaw) * push, 0, Math.cos(yaw) * push));
        }
        super.m_8119_();
    }
}
