// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;

// literal text or a translation key with arguments, then its appended siblings; formats are kept
public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }
    public MutableComponent m_130940_(ChatFormatting f) { formats.add(f); return this; }
    public MutableComponent m_130944_(ChatFormatting... fs) { formats.addAll(Arrays.asList(fs)); return this; }
    public List<ChatFormatting> formats() { return formats; }

    public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.siblings.addAll(siblings);
        c.formats.addAll(formats);
        return c;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : translate());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    private String translate() {
        String format = lookup(key);
        if (format == null) return key;
        Matcher m = ARG.matcher(format);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String rep;
            if (m.group(2).equals("%")) rep = "%";
            else {
                // Here a placeholder without a matching argument is left as written while the rest
                // is filled in. Minecraft shows the whole format unfilled in that case, and it
                // supports only %s and %%, failing on other letters that this pattern fills.
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                rep = i >= 0 && i < args.length ? (args[i] instanceof Component c ? c.getString() : String.valueOf(args[i])) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        return m.appendTail(sb).toString();
    }

    // keys name their namespace in one of their parts ("message.dorlelia.x", "itemGroup.dorlelia"),
    // so the en_us.json of each part that is a namespace on the class path is searched
    private static String lookup(String key) {
        for (String ns : key.split("\\.")) {
            String v = LANG.computeIfAbsent(ns, MutableComponent::load).get(key);
            if (v != null) return v;
        }
        return null;
    }

    private static Map<String, String> load(String ns) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
            if (in == null) return map;
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                map.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            // A malformed language file makes the lookup throw. Minecraft logs such a failure and
            // goes on.
            throw new IllegalStateException("Cannot read the language file of " + ns, e);
        }
        return map;
    }
}
