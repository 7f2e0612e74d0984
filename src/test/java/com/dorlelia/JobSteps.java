package com.dorlelia;

import example.Session;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/** What a player does in the tests, and what the game showed them. */
public final class JobSteps {
    private JobSteps() {}

    /** The mod's item, put in the main hand. */
    public static ItemStack hold(Session s, String id) {
        ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(DorleLia.MODID, id)));
        s.player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** A right click with the main hand. */
    public static void use(Session s) { s.player.useItem(InteractionHand.MAIN_HAND); }

    /** Holds the item and right-clicks it; the game runs until the use is over (eating a fruit, reading a scroll). */
    public static void eat(Session s, String id) {
        hold(s, id);
        use(s);
        for (int t = 0; t == 0 || s.player.m_6117_() && t < 100; t++) s.tick(1);
    }

    /** A key press, sent by the client on its next tick. */
    public static void key(Session s, int glfwKey) {
        s.press(glfwKey);
        s.tick(1);
    }

    /** Did the player see this text, in chat or on the action bar? */
    public static boolean said(Session s, String text) {
        return s.player.messages.stream().anyMatch(m -> m.text().getString().equals(text));
    }

    /** The texts the player was told from message index {@code from} on. */
    public static List<String> said(Session s, int from) {
        return s.player.messages.subList(from, s.player.messages.size()).stream().map(m -> m.text().getString()).toList();
    }

    /** The last action-bar text the player was shown. */
    public static String bar(Session s) {
        List<Player.Message> all = s.player.messages;
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).actionBar()) return all.get(i).text().getString();
        return null;
    }

    /** The messages of this type that reached their handler. */
    public static <T> List<T> sent(Class<T> type) {
        return SimpleChannel.DELIVERED.stream().map(SimpleChannel.Delivery::message).filter(type::isInstance).map(type::cast).toList();
    }

    /** The last message of this type that reached its handler. */
    public static <T> T last(Class<T> type) {
        List<T> all = sent(type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** A zombie standing at the block position, without its own will when ai is false. */
    public static Zombie zombie(Session s, int x, int y, int z, boolean ai) {
        Zombie z0 = EntityType.f_20501_.m_262496_(s.level, new BlockPos(x, y, z), MobSpawnType.COMMAND);
        z0.m_21557_(!ai);
        return z0;
    }
}
