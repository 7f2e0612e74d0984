/*
 * Runs a server-side cast for move slots 0 to 5: it checks, in order, the power, freeze and seal
 * gates, picks the fruit (the Gryphon item, the second fruit when sneaking, or the main fruit) and
 * its awakened variant, then handles the Ope room and Nika Sun God special cases before the
 * cooldown. On success it stores the new cooldown, scales power, queues the task built by
 * Fruits.create with QuakeTasks.add, and plays the cast effect, animation, shout and hand swing.
 * Cooldowns live in the player's persistent data as absolute game times under keys built by cdKey.
 */
package com.dorlelia;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Move IDs and the server cast pipeline (gates, cooldown, power, FX) for
 * move slots 0-5. Cooldowns are keyed per fruit.
 */
public final class Moves {

    /** Quake move IDs. */
    public static final String[] IDS = Fruits.get("quake").moves();
    /** Ice move IDs. */
    public static final String[] ICE_IDS = Fruits.get("ice").moves();

    /**
     * One key per fruit and slot, so awakened variants with their "aw_" prefix keep separate
     * cooldowns; for example ("ice", 3) gives "dorlelia_cd_ice_3".
     */
    public static String cdKey(String fruit, int id) {
        return "dorlelia_cd_" + fruit + "_" + id;
    }

    public static void use(Player player, int id, float power) {
        // Calls outside a server level return silently.
        if (id < 0 || id > 5 || !(player.m_9236_() instanceof ServerLevel lv)) return;
        // Holding the Gryphon item skips the power and seal checks and casts as "shanks"; the
        // freeze check still applies.
        boolean holding = GryphonItem.holding(player);
        if (!holding && !DorleLia.hasPower(player)) {
            player.m_5661_(Component.m_237115_("message.dorlelia.nopower").m_130940_(ChatFormatting.RED), true);
            return;
        }
        long now = lv.m_46467_();
        if (GojoTasks.frozen(player)) {
            player.m_5661_(Component.m_237115_("message.dorlelia.frozen").m_130940_(ChatFormatting.AQUA), true);
            return;
        }
        if (!holding && player.getPersistentData().m_128454_("dorlelia_sealed_until") > now) {
            player.m_5661_(Component.m_237115_("message.dorlelia.sealed").m_130940_(ChatFormatting.DARK_PURPLE), true);
            return;
        }
        // sneaking casts through the second fruit, if any; the awakened
        // variant applies when the cast fruit is the active transformation
        String base2 = DorleLia.fruit2(player);
        String base = holding ? "shanks" : ((player.m_6144_() && !base2.isEmpty()) ? base2 : DorleLia.fruit(player));
        // Awakened only when the cast fruit is the active transformation and an "aw_" definition
        // exists for it.
        boolean awakened = base.equals(Transform.active(player)) && Fruits.get("aw_" + base) != null;
        String af = awakened ? "aw_" + base : base;
        Fruits.Def def = Fruits.get(af);
        if (def == null) return;
        // Ope room gates: move 0 opens the room, moves 1-4 need it open
        if (af.equals("ope") && id == 0 && OpeTasks.inRoom(player)) {
            player.m_5661_(Component.m_237115_("message.dorlelia.room_open").m_130940_(ChatFormatting.AQUA), true);
            return;
        }
        if (af.equals("ope") && id >= 1 && id <= 4 && !OpeTasks.inRoom(player)) {
            player.m_5661_(Component.m_237115_("message.dorlelia.need_room").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // Nika in Sun God form replaces move 5 with the one-use Island Fist
        if ((af.equals("nika") || af.equals("aw_nika")) && id == 5 && NikaTasks.sunGod(player)) {
            if (!player.getPersistentData().m_128471_("dorlelia_finisher")) {
                player.m_5661_(Component.m_237115_("message.dorlelia.finisher_used").m_130940_(ChatFormatting.GRAY), true);
                return;
            }
            // The flag is cleared before queueing, so the finisher works once until it is set
            // again; this branch never consults or sets a cooldown.
            player.getPersistentData().m_128379_("dorlelia_finisher", false);
            Vec3 fw = player.m_20154_();
            // Looking straight up or down leaves a near-zero horizontal vector, so +Z is used
            // instead.
            if (new Vec3(fw.f_82479_, 0, fw.f_82481_).m_82556_() < 1e-4) fw = new Vec3(0, 0, 1);
            else fw = new Vec3(fw.f_82479_, 0, fw.f_82481_).m_82541_();
            QuakeTasks.add(new NikaTasks.IslandFist(lv, player, fw, power));
            Anim.play(player, "sky_raise_long");
            player.m_5661_(Component.m_237115_("shout.dorlelia.island_fist").m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), true);
            player.m_21011_(InteractionHand.MAIN_HAND, true);
            if (player instanceof ServerPlayer sp0) Net.syncHud(sp0);
            return;
        }
        String key = def.moves()[id], cdKey = cdKey(af, id);
        // A key never written reads as 0, so a first cast is never on cooldown.
        long cd = player.getPersistentData().m_128454_(cdKey);
        // creative bypasses cooldowns
        if (!player.m_150110_().f_35937_ && now < cd) {
            // Remaining ticks divided by 20 are shown as seconds; 50 ticks left shows "2.5".
            player.m_5661_(Component.m_237110_("message.dorlelia.cooldown",
                    Component.m_237115_("hud.dorlelia." + key),
                    String.format("%.1f", (cd - now) / 20.0))
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // a non-awakened cast while a transformation is active recovers faster
        double cdMul = !awakened && !Transform.active(player).isEmpty() ? 0.65 : 1;
        player.getPersistentData().m_128356_(cdKey, now + (long) (def.cooldown()[id] * cdMul));
        if (player instanceof ServerPlayer sp) Net.syncHud(sp);
        // Multipliers stack: 1.15 for the bisento, the transform boost, then 1.30 when awakened;
        // with a boost of 1, power 1 becomes 1.495.
        if (player.m_21205_().m_41720_() instanceof BisentoItem) power *= 1.15F;
        // awakened casts hit 30% harder
        power *= Transform.boost(player);
        if (awakened) power *= 1.30F;
        QuakeTasks.add(Fruits.create(af, id, lv, player, power));
        // Any fruit id ending in "naruto", awakened ones included, uses its own cast effect; the
        // rest use the fruit's colour, with slot 5 flagged.
        if (af.endsWith("naruto")) {
            NarutoTasks.cast(lv, player, id == 5);
        } else {
            Gfx.cast(lv, player, def.color(), id == 5);
        }
        Anim.play(player, Anim.forMove(af, id));
        player.m_5661_(Component.m_237115_("shout.dorlelia." + key)
                .m_130944_(ChatFormatting.WHITE, ChatFormatting.BOLD), true);
        player.m_21011_(InteractionHand.MAIN_HAND, true); // swing the main hand
    }
}
