/*
 * An entity steered from the server through the nested Head handle. On the server it only counts
 * idle ticks and removes itself once more than 40 pass without a poke; on the client it smooths
 * the synced mouth value and keeps a trail of head positions about one body length long. Size,
 * mouth and variant travel from server to client as synced values, with defaults set at
 * registration. Head.move has to be called each tick to keep the entity alive; it pokes, sets the
 * mouth and heading, then moves the entity.
 */
package com.dorlelia;

import java.util.ArrayDeque;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An ornamental sky dragon steered from the server; on the client it records a body trail
 *  behind the head and eases its mouth open and shut. Self-despawns 40 ticks after it stops being poked. */
public class SkyDragon extends Entity {
    /**
     * Size and mouth are floats and variant is an int; their defaults are set in the
     * data-definition method below.
     */
    static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(SkyDragon.class, EntityDataSerializers.f_135029_);
    static final EntityDataAccessor<Float> MOUTH = SynchedEntityData.m_135353_(SkyDragon.class, EntityDataSerializers.f_135029_);
    static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(SkyDragon.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks since the last poke; the server branch is the only code that counts it.
     */
    int idle = 0;
    /**
     * Previous and current smoothed mouth values, interpolated by mouth(pt).
     */
    float mouthO = 0, mouthNow = 0;
    /** recent positions (newest first) */
    public final ArrayDeque<Vec3> trail = new ArrayDeque<>();

    public SkyDragon(EntityType<? extends SkyDragon> t, Level level) {
        super(t, level);
        this.f_19794_ = true; this.f_19811_ = true;
        this.m_20242_(true);
    }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(SIZE, 3.6f);
        f_19804_.m_135372_(MOUTH, 0f);
        f_19804_.m_135372_(VARIANT, 0);
    }

    public float size() { return f_19804_.m_135370_(SIZE); }
    public void setSize(float s) { f_19804_.m_135381_(SIZE, s); }
    public void setMouth(float m) { f_19804_.m_135381_(MOUTH, m); }
    public int variant() { return f_19804_.m_135370_(VARIANT); }
    public void setVariant(int v) { f_19804_.m_135381_(VARIANT, v); }
    /**
     * A partial tick of 0 yields the previous value and 1 yields the current one.
     */
    public float mouth(float pt) { return mouthO + (mouthNow - mouthO) * pt; }
    public void poke() { idle = 0; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            // The counter first exceeds 40 on the 41st tick without a poke, and the entity then
            // removes itself.
            if (++idle > 40) m_146870_();
            return;
        }
        mouthO = mouthNow;
        // Closes 35% of the remaining gap each tick; a target of 1 from 0 gives 0.35, then 0.5775.
        mouthNow += (f_19804_.m_135370_(MOUTH) - mouthNow) * 0.35f;
        // body trail: record where the head was every ~0.6 blocks of travel
        Vec3 here = m_20182_();
        // Compares squared distance with 0.36, so a point is added only after moving more than 0.6
        // blocks.
        if (trail.isEmpty() || trail.peekFirst().m_82557_(here) > 0.6 * 0.6) trail.addFirst(here);
        // At the default size of 3.6 this is about 110.9 blocks.
        double want = 22.0f * size() * 1.4; // keep roughly one body-length of trail
        double d = 0; Vec3 last = null; int n = 0;
        // Sums segment lengths from newest to oldest; n stops just past want, and the trim keeps
        // one extra point beyond that.
        for (Vec3 p : trail) { if (last != null) d += last.m_82554_(p); last = p; n++; if (d > want) break; }
        while (trail.size() > n + 1) trail.pollLast();
    }

    /**
     * Accepts any squared distance under 640².
     */
    @Override public boolean m_6783_(double dist) { return dist < 640.0 * 640.0; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    /** Server-side handle that spawns and steers a dragon entity, keeping it alive by poking it. */
    public static final class Head {
        final SkyDragon dragon;
        Vec3 pos;
        public Head(ServerLevel level, Vec3 at, float size, int variant) {
            // If creation returns null, Head still tracks pos, but move and remove do nothing to
            // an entity.
            dragon = Bosses.SKY_DRAGON.get().m_20615_(level);
            pos = at;
            if (dragon != null) {
                dragon.setSize(size);
                dragon.setVariant(variant);
                dragon.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
                level.m_7967_(dragon);
            }
        }
        public Vec3 pos() { return pos; }
        public void move(Vec3 to, Vec3 velocity, float mouth) {
            // An explicit velocity takes precedence; otherwise the heading comes from the
            // displacement since the last position.
            Vec3 d = velocity != null ? velocity : to.m_82546_(pos);
            // pos is updated even when the dragon is gone, so pos() keeps following the path.
            pos = to;
            if (dragon == null || dragon.m_213877_()) return;
            dragon.poke();
            dragon.setMouth(mouth);
            // Skips a near-zero direction so the last heading is kept.
            if (d.m_82556_() > 1.0e-6) {
                Vec3 dir = d.m_82541_();
                // Yaw is atan2(-x, z): moving along +z gives 0 and along +x gives -90. The pitch
                // input is clamped to [-1, 1] so rounding can't push asin out of range.
                dragon.m_146922_((float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_)));
                dragon.m_146926_((float) Math.toDegrees(-Math.asin(Math.max(-1, Math.min(1, dir.f_82480_)))));
            }
            dragon.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        }
        /**
         * Removes the dragon only if it is still present.
         */
        public void remove() { if (dragon != null && !dragon.m_213877_()) dragon.m_146870_(); }
    }
}
