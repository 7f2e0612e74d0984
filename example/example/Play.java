package example;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The start: loads the mod as Forge would, then plays what the command line asks, in a player's
 * terms, with a zombie standing five blocks in front of the player. Actions, in order:
 * eat ITEM, use ITEM (hold it and right-click), useon ITEM (right-click it on the ground three blocks
 * ahead), key LETTER, sneak, stand, cmd "/COMMAND", ticks N.
 * Example: eat quake_fruit key H ticks 40
 */
public final class Play {
    public static void main(String[] args) {
        Session s = new Session();
        s.server.op(s.player, 4); // a single-player world with cheats on: its owner may run commands
        Zombie mob = s.zombie(0, 64, 5, false);
        float health = mob.m_21223_(), own = s.player.m_21223_();
        BlockState[] before = blocks(s);
        int seen = 0;
        String hud = "";
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            System.out.println("> " + a + (a.equals("sneak") || a.equals("stand") ? "" : " " + args[i + 1]));
            switch (a) {
                case "eat" -> s.eat(args[++i]);
                case "use" -> { s.hold(args[++i]); s.use(); s.tick(1); }
                case "useon" -> { s.hold(args[++i]); s.useOn(3); s.tick(1); }
                case "key" -> s.key(Character.toUpperCase(args[++i].charAt(0)));
                case "sneak", "stand" -> { s.sneak(a.equals("sneak")); s.tick(1); }
                case "cmd" -> { s.server.execute(s.player, args[++i]); s.tick(1); }
                case "ticks" -> s.tick(Integer.parseInt(args[++i]));
                default -> throw new IllegalArgumentException("unknown action " + a);
            }
            for (; seen < s.player.messages.size(); seen++) {
                Player.Message m = s.player.messages.get(seen);
                System.out.println((m.actionBar() ? "  [action bar] " : "  [chat] ") + m.text().getString());
            }
            String now = String.join(" | ", s.screen());
            if (!now.equals(hud)) System.out.println("  HUD: " + (hud = now));
        }
        System.out.println("zombie health: " + health + " -> " + mob.m_21223_() + (mob.m_213877_() ? " (gone)" : ""));
        System.out.println("player health: " + own + " -> " + s.player.m_21223_() + (s.player.m_6084_() ? "" : " (dead)"));
        BlockState[] after = blocks(s);
        int changed = 0;
        for (int i = 0; i < before.length; i++) if (before[i] != after[i]) changed++;
        System.out.println("blocks changed: " + changed);
        s.close();
    }

    /** The blocks around the player, in a fixed order. */
    private static BlockState[] blocks(Session s) {
        List<BlockState> out = new ArrayList<>();
        for (int x = -64; x < 64; x++)
            for (int y = 40; y < 100; y++)
                for (int z = -64; z < 64; z++) out.add(s.level.m_8055_(new BlockPos(x, y, z)));
        return out.toArray(new BlockState[0]);
    }
}
