/*
 * Defines the mod's network channel, the messages carried on it and the server helpers that send
 * them. init binds each message class to a fixed discriminator with an encoder, decoder and
 * handler, so both sides must register the same table. Server code calls syncHud, shake and impact
 * to push state to one player, and the other message types have public constructors for callers to
 * build and send on CH. UseMove is the one message whose handler acts on the server. Every handler
 * queues its work onto the main thread, and the others run their client effect only on the client
 * dist.
 */
package com.dorlelia;

import com.dorlelia.client.ClientAnim;
import com.dorlelia.client.ClientSetup;
import com.dorlelia.client.FormRender;
import com.dorlelia.client.FxClient;
import com.dorlelia.client.HakiClient;
import com.dorlelia.client.ImpactFrame;
import com.dorlelia.client.SkillHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class Net {
    /**
     * VER::equals serves as both the client and server acceptance test, so a peer that reports any
     * other version string is refused.
     */
    private static final String VER = "7";
    public static final SimpleChannel CH = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("dorlelia", "main"), () -> VER,
            VER::equals, VER::equals);

    public static void init() {
        // Discriminators are given explicitly, so the order of these calls does not matter, but
        // each encoder must write fields in exactly the order its decoder reads them; values
        // written with m_130130_ are read back with m_130242_.
        CH.registerMessage(0, UseMove.class,
                (m, b) -> b.m_130130_(m.move), b -> new UseMove(b.m_130242_()), UseMove::handle);
        CH.registerMessage(2, Hud.class, (p, b) -> {
            // Both fruit names go out with m_130070_ and come back with m_130277_, in the same
            // order, before the cooldown array.
            b.m_130070_(p.fruit);
            b.m_130070_(p.fruit2);
            b.m_130089_(p.cd);
        }, b -> new Hud(b.m_130277_(), b.m_130277_(), b.m_130100_()), Hud::handle);
        CH.registerMessage(3, PlayAnim.class,
                (m, b) -> {
                    b.m_130130_(m.id);
                    b.m_130070_(m.name);
                }, b -> new PlayAnim(b.m_130242_(), b.m_130277_()), PlayAnim::handle);
        CH.registerMessage(4, Form.class, (m, b) -> {
            b.m_130130_(m.id);
            b.m_130130_(m.form);
            b.writeFloat(m.size);
        }, b -> new Form(b.m_130242_(), b.m_130242_(), b.readFloat()), Form::handle);
        CH.registerMessage(5, MeshFxMsg.class,
                MeshFxMsg::write, MeshFxMsg::read, MeshFxMsg::handle);
        CH.registerMessage(6, ShapeMsg.class,
                ShapeMsg::write, ShapeMsg::read, ShapeMsg::handle);
        CH.registerMessage(7, HakiState.class, (m, b) -> {
            b.m_130130_(m.id);
            b.m_130130_(m.flags);
        }, b -> new HakiState(b.m_130242_(), b.m_130242_()), HakiState::handle);
        CH.registerMessage(1, Shake.class, (m, b) -> {
            b.writeFloat(m.strength);
            b.m_130130_(m.ticks);
        }, b -> new Shake(b.readFloat(), b.m_130242_()), Shake::handle);
        CH.registerMessage(8, Impact.class, (m, b) -> {
            // mode travels as a single byte, so only its low 8 bits survive and values above 127
            // come back negative from readByte.
            b.writeByte(m.mode);
            b.m_130130_(m.ticks);
        }, b -> new Impact(b.readByte(), b.m_130242_()), Impact::handle);
    }

    /**
     * Builds the HUD snapshot from the player's two fruit names, the active transform and cooldown
     * end times held in persistent data, then sends it to that player alone.
     */
    public static void syncHud(ServerPlayer p) {
        String a = DorleLia.fruit(p);
        String b = DorleLia.fruit2(p);
        String t = Transform.active(p);
        // An empty transform leaves both names untouched; when it matches both fruits, only the
        // first is swapped because of the else-if.
        if (!t.isEmpty()) {
            if (t.equals(a)) a = Fruits.moveSet(a, true);
            else if (t.equals(b)) b = Fruits.moveSet(b, true);
        }
        // Layout: 0..5 first fruit cooldowns, 6..11 second fruit, 12 finisher flag, 13..18 the
        // other shanks set, giving 19 slots.
        int[] cd = new int[19];
        long now = p.m_9236_().m_46467_();
        for (int i = 0; i < 6; i++) {
            // Stored values are end times, so the remaining ticks are end minus now, floored at
            // zero: an end of 1200 at now 1000 gives 200, and at now 1300 gives 0. An empty fruit
            // name leaves its six slots at 0.
            if (!a.isEmpty()) cd[i] = (int) Math.max(0L, p.getPersistentData().m_128454_(Moves.cdKey(a, i)) - now);
            if (!b.isEmpty()) cd[6 + i] = (int) Math.max(0L, p.getPersistentData().m_128454_(Moves.cdKey(b, i)) - now);
            // When this flag is set, both fruits' slots are forced to zero after they were filled.
            if (p.m_150110_().f_35937_) { cd[i] = 0; cd[6 + i] = 0; }
        }
        // idx 12 = finisher flag; 13..18 = cooldowns of the other shanks move set
        String other = t.equals("shanks") ? "aw_shanks" : "shanks";
        // If the active transform is not "shanks", including when none is active, the "shanks"
        // keys are read; only an active "shanks" switches to "aw_shanks".
        for (int i = 0; i < 6; i++)
            cd[13 + i] = p.m_150110_().f_35937_ ? 0
                    : (int) Math.max(0L, p.getPersistentData().m_128454_(Moves.cdKey(other, i)) - now);
        // The flag is 1 only when NikaTasks.sunGod holds and the boolean "dorlelia_finisher" is
        // true in persistent data.
        cd[12] = (NikaTasks.sunGod(p) && p.getPersistentData().m_128471_("dorlelia_finisher")) ? 1 : 0;
        CH.send(PacketDistributor.PLAYER.with(() -> p), new Hud(a, b, cd));
    }

    public static void shake(ServerPlayer p, float strength, int ticks) {
        CH.send(PacketDistributor.PLAYER.with(() -> p), new Shake(strength, ticks));
    }

    public static void impact(ServerPlayer p, int mode, int ticks) {
        CH.send(PacketDistributor.PLAYER.with(() -> p), new Impact(mode, ticks));
    }

    /** Server -> client: flash the animated impact frame. */
    public static final class Impact {
        final int mode, ticks;
        public Impact(int mode, int ticks) { this.mode = mode; this.ticks = ticks; }
        /**
         * enqueueWork defers the effect to the main thread; setPacketHandled(true) then marks the
         * packet as consumed so it is not treated as unhandled.
         */
        static void handle(Impact m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            // The nested supplier keeps the client-only class from being touched on a dedicated
            // server, where unsafeRunWhenOn skips the body.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ImpactFrame.start(m.mode, m.ticks)));
            ctx.setPacketHandled(true);
        }
    }

    /** Server -> client: player-cast screen-shake. */
    public static final class Shake {
        final float strength; final int ticks;
        public Shake(float strength, int ticks) { this.strength = strength; this.ticks = ticks; }
        static void handle(Shake m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientSetup.shake(m.strength, m.ticks)));
            ctx.setPacketHandled(true);
        }
    }

    /** Server -> client: per-player Haki flags. */
    public static final class HakiState {
        final int id, flags;
        public HakiState(int id, int flags) { this.id = id; this.flags = flags; }
        static void handle(HakiState m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> HakiClient.set(m.id, m.flags)));
            ctx.setPacketHandled(true);
        }
    }

    /** Server -> client: set/clear a temporary form model. */
    public static final class Form {
        final int id, form; final float size;
        public Form(int id, int form, float size) { this.id = id; this.form = form; this.size = size; }
        static void handle(Form m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> FormRender.set(m.id, m.form, m.size)));
            ctx.setPacketHandled(true);
        }
    }

    public static final class Hud {
        final String fruit, fruit2;
        final int[] cd;
        public Hud(String fruit, String fruit2, int[] cd) { this.fruit = fruit; this.fruit2 = fruit2; this.cd = cd; }
        static void handle(Hud m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> SkillHud.sync(m.fruit, m.fruit2, m.cd)));
            ctx.setPacketHandled(true);
        }
    }

    /** Server -> client: play a named player-animator emote (no-op if lib absent). */
    public static final class PlayAnim {
        final int id; final String name;
        public PlayAnim(int id, String name) { this.id = id; this.name = name; }
        static void handle(PlayAnim m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // Besides the loaded check, any Throwable from ClientAnim.play is swallowed, so a
                // failed emote leaves the client running without one.
                if (ModList.get().isLoaded("playeranimator"))
                    try { ClientAnim.play(m.id, m.name); } catch (Throwable ignored) {}
            }));
            ctx.setPacketHandled(true);
        }
    }

    public static final class MeshFxMsg {
        public final int kind, variant, id;
        public final double x, y, z; public final float vx, vy, vz, ax, ay, az, roll, spin, scale, growth, height;
        public final int life, tint;

        public MeshFxMsg(int kind, int variant, int id, Vec3 p, Vec3 v,
            Vec3 a, float roll, float spin, float scale, float growth, float height, int life, int tint) {
            // Position keeps double precision while velocity and the second vector are narrowed to
            // float, matching the wire format in write.
            this(kind, variant, id, p.f_82479_, p.f_82480_, p.f_82481_, (float) v.f_82479_, (float) v.f_82480_,
                    (float) v.f_82481_, (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_, roll, spin, scale, growth, height, life, tint);
        }

        MeshFxMsg(int kind, int variant, int id, double x, double y, double z, float vx, float vy, float vz,
                float ax, float ay, float az, float roll, float spin, float scale, float growth, float height, int life, int tint) {
            this.kind = kind; this.variant = variant; this.id = id; this.x = x; this.y = y; this.z = z;
            this.vx = vx; this.vy = vy; this.vz = vz; this.ax = ax; this.ay = ay; this.az = az;
            this.roll = roll; this.spin = spin; this.scale = scale; this.growth = growth; this.height = height;
            this.life = life; this.tint = tint;
        }

        static void write(MeshFxMsg m, FriendlyByteBuf b) {
            // kind is sent as one byte, so it must lie in -128..127 to arrive unchanged; variant,
            // id and life use m_130130_.
            b.writeByte(m.kind); b.m_130130_(m.variant); b.m_130130_(m.id);
            b.writeDouble(m.x); b.writeDouble(m.y); b.writeDouble(m.z);
            b.writeFloat(m.vx); b.writeFloat(m.vy); b.writeFloat(m.vz);
            b.writeFloat(m.ax); b.writeFloat(m.ay); b.writeFloat(m.az);
            b.writeFloat(m.roll); b.writeFloat(m.spin); b.writeFloat(m.scale); b.writeFloat(m.growth);
            // tint goes out as a full four-byte int, so every bit of a packed colour value
            // survives.
            b.writeFloat(m.height); b.m_130130_(m.life); b.writeInt(m.tint);
        }

        static MeshFxMsg read(FriendlyByteBuf b) {
            return new MeshFxMsg(b.readByte(), b.m_130242_(), b.m_130242_(), b.readDouble(), b.readDouble(), b.readDouble(),
                    b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(),
                    b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.readFloat(), b.m_130242_(), b.readInt());
        }

        static void handle(MeshFxMsg m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FxClient.add(m)));
            ctx.setPacketHandled(true);
        }
    }

    /** Shape parameters; the first three values travel as doubles, the rest as floats. */
    public static final class ShapeMsg {
        public final int id, part, kind, m1, m2, n; public final double[] d;

        public ShapeMsg(int id, int part, int kind, int m1, int m2, int n, double[] d) {
            this.id = id; this.part = part; this.kind = kind; this.m1 = m1; this.m2 = m2; this.n = n; this.d = d;
        }

        static void write(ShapeMsg m, FriendlyByteBuf b) {
            // part is sent shifted up by one and shifted back in read, so a part of -1 travels as
            // 0.
            b.m_130130_(m.id); b.m_130130_(m.part + 1);
            // These four fields are cut to one signed byte each, and read restores them through
            // byte locals, so values outside -128..127 wrap.
            b.writeByte(m.kind); b.writeByte(m.m1); b.writeByte(m.m2); b.writeByte(m.n);
            b.m_130130_(m.d.length);
            // The first three entries keep double precision and later ones lose precision as
            // floats; the same index test in read keeps both sides aligned.
            for (int i = 0; i < m.d.length; i++) if (i < 3) b.writeDouble(m.d[i]); else b.writeFloat((float) m.d[i]);
        }

        static ShapeMsg read(FriendlyByteBuf b) {
            int id = b.m_130242_(), part = b.m_130242_() - 1; byte kind = b.readByte(), m1 = b.readByte(), m2 = b.readByte(), n = b.readByte();
            // The declared count is capped at 256, so a larger count yields only the first 256
            // values and leaves the rest of the payload unread.
            double[] d = new double[Math.min(256, b.m_130242_())];
            for (int i = 0; i < d.length; i++) d[i] = i < 3 ? b.readDouble() : b.readFloat();
            return new ShapeMsg(id, part, kind, m1, m2, n, d);
        }

        static void handle(ShapeMsg m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FxClient.shape(m)));
            ctx.setPacketHandled(true);
        }
    }

    public static final class UseMove {
        final int move;
        public UseMove(int move) { this.move = move; }
        static void handle(UseMove m, Supplier<NetworkEvent.Context> c) {
            NetworkEvent.Context ctx = c.get();
            // The sender is fetched before queuing so the deferred task holds the player it came
            // from; it is null when the packet did not come from a server player.
            ServerPlayer p = ctx.getSender();
            ctx.enqueueWork(() -> {
                // Without a sender there is no player to act on, so the request is dropped.
                if (p == null) return;
                // ids from 10 up are Haki keys, lower ids are moves
                if (m.move >= 10) Haki.key(p, m.move);
                else Moves.use(p, m.move, 1.0f);
            });
            ctx.setPacketHandled(true);
        }
    }
}
