// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.damagesource;

// a kind of damage, named by the id its death messages use
public class DamageType {
    private final String msgId;

    public DamageType(String msgId) { this.msgId = msgId; }

    public String m_269470_() { return msgId; }
}
