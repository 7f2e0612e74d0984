package com.dorlelia.client;

import com.dorlelia.Fruits;
import com.dorlelia.GryphonItem;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Side-panel cheat sheet of the current fruit's (or held Gryphon's) moves and their cooldowns.
 * Remaining cooldown ticks are synced by the server and counted down locally using the
 * client's game time.
 */
public class SkillHud implements IGuiOverlay {

    /** Server-reported fruit the local player is in ("" when not a fruit user). */
    public static String fruit = "";
    /** The fruit's alternate form shown while sneaking ("" when there is none). */
    public static String fruit2 = "";
    /** Remaining cooldown ticks per slot, synced by server. */
    public static final int[] remaining = new int[19];
    /** Client game-time at the last sync, for the local countdown. */
    public static long receivedAt = 0L;
    public static boolean visible = true;

    /**
     * Copies at most 19 entries: a shorter array leaves the later slots at their old values and a
     * longer one is cut off. Slots 0-5 hold the fruit's moves, 6-11 the sneaking form's, 12 the
     * nika island-fist flag and 13-18 the Gryphon's.
     */
    public static void sync(String f, String f2, int[] cd) {
        fruit = f;
        fruit2 = f2;
        System.arraycopy(cd, 0, remaining, 0, Math.min(cd.length, remaining.length));
        Minecraft mc = Minecraft.m_91087_();
        // Stamped with the level's game time so render can subtract the ticks elapsed since this
        // sync; 0 when no level is loaded.
        receivedAt = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
    }

    /** Short HUD label for a bound key ("R", "LMB", "G", "F2"). */
    public static String keyLabel(KeyMapping k) {
        // For example, key.keyboard.left.shift becomes LSH, key.keyboard.keypad.1 becomes N1, and
        // key.mouse.4 becomes M4.
        String s = k.m_90865_();
        if (s.equals("key.keyboard.unknown")) return "-";
        if (s.startsWith("key.keyboard.")) {
            s = s.substring("key.keyboard.".length());
            if (s.startsWith("keypad.")) s = "N" + s.substring(7);
            // Dots are removed last, after the left. and right. prefixes have already been
            // matched.
            s = s.replace("left.", "L").replace("right.", "R")
                    .replace("shift", "SH").replace("control", "CT").replace(".", "");
        } else if (s.startsWith("key.mouse.")) {
            s = s.substring("key.mouse.".length());
            s = s.equals("left") ? "LMB" : s.equals("right") ? "RMB" : s.equals("middle") ? "MMB" : "M" + s;
        }
        s = s.toUpperCase(Locale.ROOT);
        // Labels are cut to 4 characters so they fit the key box.
        return s.length() > 4 ? s.substring(0, 4) : s;
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float pt, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        if (!visible || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        boolean gryphon = GryphonItem.holding(mc.f_91074_);
        // Holding a Gryphon shows its skills; otherwise the current fruit's, hidden when there is none.
        if (fruit.isEmpty() && !gryphon) return;
        // Sneaking switches to the alternate form only for fruits that have one, and never while
        // holding a Gryphon.
        boolean shift = !gryphon && !fruit2.isEmpty() && mc.f_91074_.m_6144_();
        FormRender.St fs = FormRender.FORMS.get(mc.f_91074_.m_19879_());
        boolean shanks = gryphon && fs != null && fs.form == 9 && Math.round(fs.size) == 20; // Awakened Shanks
        String shown = gryphon ? (shanks ? "aw_shanks" : "shanks") : (shift ? fruit2 : fruit);
        Fruits.Def def = Fruits.get(shown);
        if (def == null) return;
        // Offset into remaining: 0 for the fruit, 6 for the sneaking form, 13 for the Gryphon.
        int base = gryphon ? 13 : shift ? 6 : 0;
        // Ticks since the last sync, never negative, so a game time behind receivedAt cannot
        // lengthen a cooldown.
        long age = mc.f_91073_ == null ? 0L : Math.max(0L, mc.f_91073_.m_46467_() - receivedAt);

        Font f = mc.f_91062_;
        int rowH = 18, pw = 142;       // row: [key][move name]  plus a thin cooldown bar under it
        int x = w - pw - 6;
        // Centres the six rows vertically and lifts them 8 more for the title; for example, h=240
        // gives y=120-54-8=58.
        int y = h / 2 - (6 * rowH) / 2 - 8;
        int col = def.color();
        String title = shown;
        Component titleC = Component.m_237115_("hud.dorlelia.title_" + title);

        g.m_280509_(x - 2, y - 2, x + pw + 2, y + 11, 0xAA000000);
        g.m_280509_(x - 2, y + 11, x + pw + 2, y + 12, col);
        g.m_280614_(f, titleC, x + 3, y + 1, col, true);
        // The SHIFT tag takes the title's right side, so the awakened indicator is not drawn while
        // sneaking.
        if (shift) {
            g.m_280056_(f, "SHIFT", x + pw - f.m_92895_("SHIFT") - 2, y + 1, 0xFFE6C3FF, true);
        } else if (fs != null && fs.form != 5 && fs.form != 4) {
            // Awakened indicator, gently pulsing.
            Component sk = Component.m_237115_("hud.dorlelia.awakened");
            // Alpha swings between 51 and 255 (0.2 to 1.0 of full) with a period of about 31
            // ticks.
            int pulse = (int) (255f * (0.6f + 0.4f * (float) Math.sin((mc.f_91074_.f_19797_ + pt) * 0.2f)));
            g.m_280614_(f, sk, x + pw - f.m_92852_(sk) - 2, y + 1, (pulse << 24) | (col & 0xFFFFFF), true);
        }
        y += 15;

        for (int i = 0; i < 6; i++) {
            // Assumes every Def has at least six moves and six cooldowns.
            String mv = def.moves()[i];
            // With the nika island-fist flag set, the last slot shows the island fist, always ready.
            boolean islandSlot = i == 5 && title.equals("nika") && remaining[12] == 1;
            // Local countdown: 100 synced ticks seen 40 ticks after the sync leave 60.
            int rem = islandSlot ? 0 : (int) Math.max(0L, remaining[base + i] - age);
            boolean ready = rem <= 0;

            boolean gomuSlot = i == 5; // the last move, accented
            g.m_280509_(x - 2, y - 1, x + pw + 2, y + rowH - 3, gomuSlot ? 0xAA1A0F3A : 0x88000000);

            KeyMapping key = ClientSetup.KEYS[i];
            String ks = keyLabel(key);
            if (shift) ks = "⇧" + ks;
            // The key box is at least 14 pixels wide, otherwise the label plus 3 pixels of padding
            // on each side.
            int kw = Math.max(14, f.m_92895_(ks) + 6);
            g.m_280509_(x, y, x + kw, y + 14, ready ? col : 0xFF555555);
            g.m_280509_(x + 1, y + 1, x + kw - 1, y + 13, ready ? 0xFF202020 : 0xFF2A2A2A);
            g.m_280137_(f, ks, x + kw / 2, y + 3, ready ? col : 0xFF888888);

            Component name = Component.m_237115_("hud.dorlelia." + (islandSlot ? "island_fist" : mv));
            int nx = x + kw + 5;
            g.m_280614_(f, name, nx, y + 3, ready ? (gomuSlot ? 0xFFE6C3FF : 0xFFFFFFFF) : 0xFF8A8A8A, true);

            if (!ready) {
                // thin progress bar under the label + seconds remaining at the right
                int maxW = pw - kw - 6;
                // Fraction of the full cooldown still left, capped at 1 so a synced value above
                // the cooldown cannot overdraw; a zero cooldown gives Infinity and so a full bar.
                float p = Math.min(1f, (float) rem / def.cooldown()[i]);
                g.m_280509_(nx, y + 13, nx + (int) (maxW * p), y + 14, col);
                // Ticks to seconds at 20 ticks per second; 30 ticks shows 1.5.
                String secs = String.format("%.1f", rem / 20.0);
                g.m_280056_(f, secs, x + pw - f.m_92895_(secs) - 2, y + 3, 0xFFFF6B6B, true);
            } else {
                g.m_280056_(f, "✔", x + pw - f.m_92895_("✔") - 2, y + 3, 0xFF6BFF8A, true);
            }
            y += rowH;
        }

        // Without sneaking, hint that sneaking shows the other form.
        if (!gryphon && !fruit2.isEmpty() && !shift) {
            Component hint = Component.m_237110_("hud.dorlelia.shift_for",
                    new Object[]{Component.m_237115_("hud.dorlelia.title_" + fruit2)});
            g.m_280614_(f, hint, x + pw - f.m_92852_(hint), y + 1, 0xFFE6C3FF, true);
            // Pushes the toggle tip one line below the hint.
            y += 10;
        }
        Component tip = Component.m_237110_("hud.dorlelia.hint", new Object[]{keyLabel(ClientSetup.TOGGLE)});
        g.m_280614_(f, tip, x + pw - f.m_92852_(tip), y + 1, 0x99FFFFFF, true);
    }
}
