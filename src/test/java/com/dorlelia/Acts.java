package com.dorlelia;

import example.Session;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

/** A player's steps shared by the rule tests: eat a fruit, press a key, read what came back. */
final class Acts {
    private Acts() {}

    /** Holds the fruit, right-clicks and keeps eating until the host finishes the use. */
    static void eat(Session s, String fruit) {
        s.player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(DorleLia.MODID, fruit + "_fruit"))));
        s.player.useItem(InteractionHand.MAIN_HAND);
        for (int t = 0; t < 200 && s.player.m_6117_(); t++) s.tick(1);
    }

    /** A key press, sent through the channel on the client's next tick. */
    static void key(Session s, int glfwKey) { s.press(glfwKey); s.tick(1); }

    /** The texts the player was told from message index {@code from} on. */
    static List<String> said(Session s, int from) {
        return s.player.messages.subList(from, s.player.messages.size()).stream().map(m -> m.text().getString()).toList();
    }

    /** The last action-bar text the player was shown. */
    static String bar(Session s) {
        List<Player.Message> all = s.player.messages;
        for (int i = all.size() - 1; i >= 0; i--) if (all.get(i).actionBar()) return all.get(i).text().getString();
        return null;
    }

    /** The last message of this type that reached its handler. */
    static <T> T last(Class<T> type) {
        for (int i = SimpleChannel.DELIVERED.size() - 1; i >= 0; i--)
            if (type.isInstance(SimpleChannel.DELIVERED.get(i).message())) return type.cast(SimpleChannel.DELIVERED.get(i).message());
        return null;
    }
}
