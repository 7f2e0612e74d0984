// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

// anything that lives in a level: position, motion, rotation, box, fire, frost, tags and its Forge data
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private final EntityDimensions dimensions;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;
    private boolean onGround;
    public boolean f_19862_;
    public boolean f_19864_;
    public float f_19789_;
    public int f_19797_;
    public int f_19802_;
    public boolean f_19794_;
    public boolean f_19811_;
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean noGravity, invulnerable, shiftKeyDown;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private Entity vehicle;
    private RemovalReason removalReason;
    // while set, items the entity drops are collected here instead of entering the level
    protected Collection<ItemEntity> captureDrops;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.bb = dimensions.m_20393_(0, 0, 0);
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }

    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public DamageSources m_269291_() { return level.m_269111_(); }

    public Component m_5446_() { return customName != null ? customName : type.m_20676_(); }
    public void m_6593_(Component name) { customName = name; }
    public boolean m_8077_() { return customName != null; }

    // ---- position, box and motion
    public Vec3 m_20182_() { return position; }
    public double m_20185_() { return position.f_82479_; }
    public double m_20186_() { return position.f_82480_; }
    public double m_20189_() { return position.f_82481_; }
    public int m_146903_() { return Mth.m_14107_(position.f_82479_); }
    public int m_146907_() { return Mth.m_14107_(position.f_82481_); }
    public BlockPos m_20183_() { return BlockPos.m_274446_(position); }
    public AABB m_20191_() { return bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }
    public Vec3 m_146892_() { return position.m_82520_(0, m_20192_(), 0); }

    public Vec3 m_20318_(float partial) {
        return new Vec3(Mth.m_14139_(partial, f_19854_, m_20185_()), Mth.m_14139_(partial, f_19855_, m_20186_()),
                Mth.m_14139_(partial, f_19856_, m_20189_()));
    }

    public void m_6034_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = dimensions.m_20393_(x, y, z);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20256_(m_20184_().m_82520_(x, y, z)); }

    public double m_20275_(double x, double y, double z) { return position.m_82531_(x, y, z); }
    public double m_20238_(Vec3 v) { return position.m_82557_(v); }
    public double m_20280_(Entity e) { return position.m_82557_(e.position); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // ---- rotation and view
    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public float m_146909_() { return xRot; }
    /**
     * Pitch is clamped to -90..90 on every set, so 120 becomes 90; vanilla's setter stores any
     * finite value and clamps only when the entity is turned.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    public void m_5616_(float yHeadRot) {}
    public Vec3 m_20154_() { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(Mth.m_14179_(partial, f_19860_, xRot), Mth.m_14179_(partial, f_19859_, yRot)); }

    // turns to face the point, from the eyes or the feet
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : position;
        Vec3 d = target.m_82546_(from);
        double flat = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, flat)));
        m_146922_((float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0F);
        m_5616_(yRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    // ---- state flags
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public boolean m_6047_() { return m_6144_(); }
    public boolean m_6087_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_6783_(double distSqr) {
        double d = (dimensions.f_20377_ * 2 + dimensions.f_20378_) / 3.0 * 64.0;
        return distSqr < d * d;
    }

    /**
     * Only the fluid in the block at the feet is tested; vanilla tracks water touching any part of
     * the box, updated during the tick.
     */
    public boolean m_20069_() { return level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_); }
    public boolean m_204029_(TagKey<Fluid> fluid) { return level.m_6425_(BlockPos.m_274446_(m_146892_())).m_205070_(fluid); }

    // the eyes are inside a solid block
    public boolean m_5830_() {
        return !f_19794_ && solid(BlockPos.m_274446_(m_146892_()));
    }

    /**
     * Any block that is not air and holds no fluid counts as solid, torches and flowers included;
     * vanilla checks collision and suffocation shapes instead.
     */
    boolean solid(BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        return !s.m_60795_() && s.m_60819_().m_76178_();
    }

    // ---- fire and frost
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }
    public boolean m_6060_() { return !type.m_20672_() && remainingFireTicks > 0; }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }
    public int m_146891_() { return 140; }

    // ---- tags and data
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // no capability providers are attached to entities in the stand-in
    public <T> LazyOptional<T> getCapability(Capability<T> capability) { return LazyOptional.empty(); }

    // ---- riding
    public boolean m_20159_() { return vehicle != null; }

    // ---- removal
    public enum RemovalReason { KILLED, DISCARDED }

    public void m_142687_(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public boolean m_213877_() { return removalReason != null; }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean m_142391_() { return !m_213877_() && !m_20159_() && type.m_20584_(); }

    // ---- damage
    public boolean m_6673_(DamageSource source) {
        // Vanilla also makes fire-immune types immune to fire damage, lets a creative player's
        // damage through invulnerability and spares types immune to fall damage; this stub checks
        // only removal and the bypass tag.
        return m_213877_() || invulnerable && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        f_19864_ = true;
        return false;
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    // drops the stack where the entity stands (into the captured drops while dying)
    public ItemEntity m_19983_(ItemStack stack) {
        // Vanilla also gives the new item its default pickup delay; here it can be picked up at
        // once.
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        if (captureDrops != null) captureDrops.add(item);
        else level.m_7967_(item);
        return item;
    }

    // ---- players seeing the entity (a hook for subclasses)
    public void m_6452_(ServerPlayer player) {}
    public void m_6457_(ServerPlayer player) {}

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, position, level instanceof ServerLevel sl ? sl : null, 0);
    }

    // ---- ticking
    public void m_8119_() {
        // Vanilla's base entity tick runs only the base tick, and subclasses move themselves; here
        // every entity also gets the block-stopping movement, gravity and drag of move().
        m_6075_();
        move();
    }

    protected void m_6075_() {
        f_19854_ = m_20185_();
        f_19855_ = m_20186_();
        f_19856_ = m_20189_();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (m_20069_()) {
            remainingFireTicks = 0;
            f_19789_ = 0;
        }
        if (remainingFireTicks > 0) {
            if (type.m_20672_()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                if (remainingFireTicks % 20 == 0 && !level.f_46443_) m_6469_(m_269291_().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        if (m_20186_() < level.m_141937_() - 64) onBelowWorld();
    }

    // 64 blocks below the bottom of the level: a plain entity is gone
    protected void onBelowWorld() { m_146870_(); }

    // the pull downward per tick
    protected double gravity(Vec3 v) { return noGravity ? 0 : 0.04; }

    // moves by the velocity, stopping on solid blocks, then applies gravity and drag
    private void move() {
        Vec3 v = deltaMovement;
        if (f_19794_) {
            m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        } else {
            double x = m_20185_() + v.f_82479_, y = m_20186_() + v.f_82480_, z = m_20189_() + v.f_82481_;
            f_19862_ = (v.f_82479_ != 0 || v.f_82481_ != 0) && solid(BlockPos.m_274561_(x, m_20186_() + 0.5, z));
            if (f_19862_) {
                x = m_20185_();
                z = m_20189_();
                v = new Vec3(0, v.f_82480_, 0);
            }
            // Landing snaps the feet to the top of the block: falling to y = 63.7 into a solid
            // block at 63 sets y to 64 and zeroes vertical speed; vanilla collides with block
            // shapes, so a slab stops it halfway.
            boolean landed = v.f_82480_ <= 0 && solid(BlockPos.m_274561_(x, y, z));
            if (landed) {
                y = Math.floor(y) + 1;
                v = new Vec3(v.f_82479_, 0, v.f_82481_);
                if (f_19789_ > 0) m_142535_(f_19789_, 1.0F, m_269291_().fall());
                f_19789_ = 0;
            } else if (v.f_82480_ < 0) {
                f_19789_ -= (float) v.f_82480_;
            }
            onGround = landed;
            m_6034_(x, y, z);
        }
        double f = onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(v.f_82479_ * f, (v.f_82480_ - gravity(v)) * 0.98, v.f_82481_ * f);
    }

    // ---- saving: the position, Forge's persistent data, then the entity's own data
    public CompoundTag m_20240_(CompoundTag tag) {
        // Position is stored as separate X, Y and Z doubles, with no motion, rotation or UUID;
        // vanilla writes a Pos list and those fields, so the two formats do not read each other.
        tag.m_128347_("X", m_20185_());
        tag.m_128347_("Y", m_20186_());
        tag.m_128347_("Z", m_20189_());
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + type + "'/" + id + ", x=" + m_20185_() + ", y=" + m_20186_() + ", z=" + m_20189_() + "]";
    }
}
