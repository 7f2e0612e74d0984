package com.dorlelia;

import example.Session;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.simple.SimpleChannel;

/** What the game showed the player in the tests. */
public final class JobSteps {
    private JobSteps() {}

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
}
