// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

// the server's commands: one dispatcher (filled through RegisterCommandsEvent) and typed command lines
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    // the host's own command the mod's rule is set with: /gamerule RULE true|false, for operators;
    // it sets the world's rule and tells the new value
    @SuppressWarnings("unchecked")
    public Commands() {
        ArgumentType<Boolean> bool = w -> switch (w) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new CommandSyntaxException("Invalid boolean, expected 'true' or 'false' but found '" + w + "'");
        };
        dispatcher.register(m_82127_("gamerule").requires(s -> s.m_6761_(2))
                .then(m_82129_("rule", GameRules::booleanRule).then(m_82129_("value", bool).executes(c -> {
                    GameRules.Key<GameRules.BooleanValue> rule = c.getArgument("rule", GameRules.Key.class);
                    boolean value = c.getArgument("value", Boolean.class);
                    c.getSource().m_81372_().m_46469_().m_46170_(rule).m_46246_(value, c.getSource().m_81372_().m_7654_());
                    c.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + rule + " is now set to: " + value), true);
                    return 1;
                }))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    // runs a command line (with or without its leading slash); a bad command is told to the source and gives 0
    public int m_230957_(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}
