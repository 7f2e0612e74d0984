// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

// who runs a command, where, with which permission level; the messages it is sent are recorded
public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final boolean silent;
    private final List<Component> successes;
    private final List<Component> failures;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permission) {
        this(entity, position, level, permission, false, new ArrayList<>(), new ArrayList<>());
    }

    private CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, int permission, boolean silent,
                               List<Component> successes, List<Component> failures) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.silent = silent;
        this.successes = successes;
        this.failures = failures;
    }

    public Entity m_81373_() { return entity; }
    public Vec3 m_81371_() { return position; }
    public ServerLevel m_81372_() { return level; }
    public boolean m_6761_(int level) { return permission >= level; }

    public CommandSourceStack m_81325_(int permission) {
        return new CommandSourceStack(entity, position, level, permission, silent, successes, failures);
    }

    public CommandSourceStack m_81324_() { return new CommandSourceStack(entity, position, level, permission, true, successes, failures); }

    /**
     * The broadcastToAdmins flag is ignored; the game also relays such a message to other
     * operators and the server log when it is set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { if (!silent) tell(message.get(), successes); }
    public void m_81352_(Component message) { if (!silent) tell(message, failures); }

    // a player running the command reads the answer in its chat
    private void tell(Component message, List<Component> to) {
        to.add(message);
        if (entity instanceof Player p) p.m_5661_(message, false);
    }
    public List<Component> successes() { return successes; }
    public List<Component> failures() { return failures; }
}
