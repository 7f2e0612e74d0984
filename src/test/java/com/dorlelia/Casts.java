package com.dorlelia;

import example.Session;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * Shared by EveryMoveTest and TaskCounterTest: a player who holds a move set, a move cast by its key,
 * and what the tasks born of that cast did while they stepped, read from the host's events.
 */
final class Casts {
    /** The move keys H J K U B Y, moves 0 to 5. */
    static final int[] KEYS = {GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_J, GLFW.GLFW_KEY_K, GLFW.GLFW_KEY_U, GLFW.GLFW_KEY_B, GLFW.GLFW_KEY_Y};

    /** One thing a cast's task did to an entity (attack, hurt, effect, join), at that task's step t; the damage of a hurt. */
    record Mark(String kind, Entity who, QuakeTasks.Task task, int step, float amount) {}

    /** What one cast left: its marks, the sounds, particles and packets (not the HUD sync) after the key tick, and the ticks it ran. */
    record Result(List<Mark> marks, int fx, int ticks) {}

    /** The tasks that ran before the watched cast; null while no cast is watched. */
    private static Set<QuakeTasks.Task> before;
    private static List<Mark> marks = new ArrayList<>();

    public static class Events {
        @SubscribeEvent public static void attack(LivingAttackEvent e) { note("attack", e.getEntity(), 0); }
        @SubscribeEvent public static void hurt(LivingDamageEvent e) { if (e.getAmount() > 0) note("hurt", e.getEntity(), e.getAmount()); }
        @SubscribeEvent public static void effect(MobEffectEvent.Applicable e) { note("effect", e.getEntity(), 0); }
        @SubscribeEvent public static void join(EntityJoinLevelEvent e) { note("join", e.getEntity(), 0); }
    }

    static { MinecraftForge.EVENT_BUS.register(Events.class); }

    /** Kept when a task started by the watched cast (any task that was not running before it) is stepping. */
    private static void note(String kind, Entity who, float amount) {
        QuakeTasks.Task t = QuakeTasks.CURRENT;
        if (before != null && t != null && !before.contains(t)) marks.add(new Mark(kind, who, t, t.t, amount));
    }

    /**
     * The player holds the set: its fruit or power, eaten or taken (the Gryphon held for shanks) and, for an aw_ set, that
     * form taken by key R, waiting until it has set in and the player stands on the ground again.
     */
    static void give(Session s, String set) {
        String base = set.startsWith("aw_") ? set.substring(3) : set;
        if (base.equals("shanks")) s.hold("gryphon");
        else if (base.equals("mahoraga")) DorleLia.setFruit(s.player, base); // the boss's own set, which no item gives
        else s.eat(ForgeRegistries.ITEMS.getKey(DorleLia.powerItem(base)).toString());
        if (!set.equals(base)) s.press(GLFW.GLFW_KEY_R);
        for (int i = 0; i < 300 && !set.equals(base) && !(base.equals(Transform.active(s.player)) && s.player.m_20096_()); i++) tick(s);
    }

    /** Presses the move's key, then lets the game run until every task the cast started has ended, at most cap ticks. */
    static Result cast(Session s, int id, int cap) {
        before = Collections.newSetFromMap(new IdentityHashMap<>());
        before.addAll(tasks());
        marks = new ArrayList<>();
        try {
            s.press(KEYS[id]);
            tick(s);
            int fx = -s.level.sounds.size() - s.level.particles.size(), packets = SimpleChannel.DELIVERED.size(), n = 0;
            for (; n < cap && !before.containsAll(tasks()); n++) tick(s);
            fx += s.level.sounds.size() + s.level.particles.size() + (int) SimpleChannel.DELIVERED.subList(packets, SimpleChannel.DELIVERED.size())
                    .stream().filter(d -> !(d.message() instanceof Net.Hud)).count();
            return new Result(marks, fx, n);
        } finally {
            before = null;
        }
    }

    /** QuakeTasks' queue: the running and the pending tasks. */
    @SuppressWarnings("unchecked")
    static List<QuakeTasks.Task> tasks() {
        List<QuakeTasks.Task> all = new ArrayList<>();
        try {
            for (String name : new String[]{"TASKS", "PENDING"}) {
                Field f = QuakeTasks.class.getDeclaredField(name);
                f.setAccessible(true);
                all.addAll((List<QuakeTasks.Task>) f.get(null));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return all;
    }

    /** One game tick without drawing a frame: the server, then the client, which sends the pressed keys. */
    static void tick(Session s) { s.server.tick(); s.client.tick(); }
}
