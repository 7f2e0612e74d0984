// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.put(command.getLiteral(), command); }

    // walks the tree word by word: a literal of that name first, else the first argument that parses it;
    // nodes whose requirement fails do not exist for this source
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        List<? extends ArgumentBuilder<S, ?>> options = List.copyOf(roots.values());
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> o : options)
                if (o instanceof LiteralArgumentBuilder<?> l && l.getLiteral().equals(word) && o.getRequirement().test(source)) next = o;
            for (ArgumentBuilder<S, ?> o : options) {
                if (next != null) break;
                if (!(o instanceof RequiredArgumentBuilder<?, ?> r) || !o.getRequirement().test(source)) continue;
                try {
                    args.put(r.getName(), r.getType().parse(word));
                    next = o;
                } catch (CommandSyntaxException e) {
                    if (error == null) error = e;
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
            options = node.getArguments();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
