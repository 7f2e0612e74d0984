/*
 * Draws client-side transformation visuals for living entities, keyed by entity id. set stores a
 * St record per entity. On each client tick end, tick eases that record's yaw, pitch, roll and
 * wing phase toward the entity's movement, and for form 2 it keeps a trail of head positions. pre
 * cancels the normal model for forms 1 to 3 and draws replacement geometry instead, while forms 5
 * and 6 re-render the model once with a squash or a tint. post draws wings for form 4 and cloaks
 * for forms 7 to 9 on top of the normal model. Pass arrays and cloak models are built on first use
 * and then reused.
 */
package com.dorlelia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

/**
 * Client rendering of transformations: replaces or decorates the entity model
 * with dedicated geometry. Form state per entity arrives via {@link #set}.
 */
public final class FormRender {

  private FormRender() {}

  /** Full-bright packed light. */
  static final int FULL = 0xF000F0;

  static final MeshBuf MB = new MeshBuf();

  /**
   * Builds a location in the dorlelia namespace under textures/entity/form/; for example "halo"
   * becomes textures/entity/form/halo.png.
   */
  static ResourceLocation tex(String name) {
    return new ResourceLocation("dorlelia", "textures/entity/form/" + name + ".png");
  }

  public static final ResourceLocation FEATHER = tex("phoenix_feather");
  public static final ResourceLocation FIRE = tex("phoenix_fire");
  public static final ResourceLocation TAIL = tex("phoenix_tail");
  public static final ResourceLocation SCALES = tex("dragon_scales");
  public static final ResourceLocation HORN = tex("dragon_horn");
  public static final ResourceLocation MANE = tex("dragon_mane");
  public static final ResourceLocation EYE = tex("dragon_eye");
  public static final ResourceLocation GOLD = tex("buddha_gold");
  public static final ResourceLocation AURA = tex("buddha_aura");
  public static final ResourceLocation HALO = tex("halo");

  /**
   * All three arrays are filled in the same passes() call, so checking phoenixPasses for null is
   * enough to tell whether they exist.
   */
  static MeshBuf.Pass[] phoenixPasses;
  static MeshBuf.Pass[] dragonPasses;
  static MeshBuf.Pass[] haloPasses;

  /**
   * Only the first call builds anything. The paths that flush phoenix, dragon or halo passes call
   * this first, because nothing else fills these arrays.
   */
  static void passes() {
    if (phoenixPasses != null) return;
    phoenixPasses = new MeshBuf.Pass[] {
        MeshBuf.Pass.plain(4, RenderType.m_110458_(HORN)),
        MeshBuf.Pass.plain(1, RenderType.m_234338_(FIRE)),
        MeshBuf.Pass.plain(0, RenderType.m_234338_(FEATHER)),
        MeshBuf.Pass.plain(2, RenderType.m_234338_(TAIL)),
        MeshBuf.Pass.glow(6, RenderType.m_110488_(EYE), 1f),
        MeshBuf.Pass.glow(1, RenderType.m_110488_(FIRE), 0.35f),
        MeshBuf.Pass.glow(0, RenderType.m_110488_(FEATHER), 0.30f),
        MeshBuf.Pass.glow(2, RenderType.m_110488_(TAIL), 0.35f)
    };
    // Besides the shared HORN and EYE textures, the dragon uses hydra scales and a poison texture
    // created inline instead of held in constants.
    dragonPasses = new MeshBuf.Pass[] {
        MeshBuf.Pass.plain(3, RenderType.m_110458_(SCALES)),
        MeshBuf.Pass.plain(30, RenderType.m_110458_(tex("hydra_scales"))),
        MeshBuf.Pass.plain(31, RenderType.m_234338_(
            new ResourceLocation("dorlelia", "textures/fx/poison.png"))),
        MeshBuf.Pass.plain(4, RenderType.m_110458_(HORN)),
        MeshBuf.Pass.plain(5, RenderType.m_234338_(MANE)),
        MeshBuf.Pass.glow(6, RenderType.m_110488_(EYE), 1f),
        MeshBuf.Pass.glow(5, RenderType.m_110488_(MANE), 0.30f)
    };
    haloPasses = new MeshBuf.Pass[] {
        MeshBuf.Pass.glow(9, RenderType.m_110488_(HALO), 1f)
    };
  }

  /** Client-side form state per entity. */
  static final class St {
    /**
     * Form code; set removes the state instead of storing 0. Forms 1 to 3 are drawn in pre, 5 and
     * 6 are re-rendered, and 4, 7, 8 and 9 are decorated in post.
     */
    int form;
    /**
     * Scales the phoenix pose and the dragon geometry and trail spacing; for form 9 its rounded
     * value picks the AWAKE row and the extra effects.
     */
    float size;
    /**
     * Each O field holds the value from before the latest tick update, and the render code passes
     * both values together with the partial tick.
     */
    float yaw, yawO, pitch, pitchO, roll, rollO;
    /**
     * phase grows by flap on every tick, and flap eases toward a target that depends on the
     * movement, so the wingbeat rate changes smoothly. It starts at 0.25.
     */
    float phase, phaseO, flap = 0.25f;
    /**
     * Stays false until the first tick that finds the entity; at that point yaw snaps to its
     * target instead of easing in from 0.
     */
    boolean init;
    /** Ticks the entity could not be found in the level. */
    int miss;
    /**
     * Newest point first. Only form 2 fills it, and set clears it whenever the form changes.
     */
    final ArrayDeque<Vec3> trail = new ArrayDeque<>();
  }

  /**
   * Keyed by the id that set receives, which state() looks up with m_19879_. tick prunes entries
   * and the render events read them.
   */
  static final Map<Integer, St> FORMS = new HashMap<>();

  /** Applies a form update for an entity; form 0 removes its state. */
  public static void set(int id, int form, float size) {
    if (form == 0) {
      FORMS.remove(id);
      return;
    }
    // An existing state keeps its angles and init flag. Only the trail resets on a form change, so
    // a new dragon does not inherit points from an earlier form.
    St st = FORMS.computeIfAbsent(id, i -> new St());
    if (st.form != form) st.trail.clear();
    st.form = form;
    st.size = size;
    // A fresh update counts as a sighting, which restarts the miss counter used by tick.
    st.miss = 0;
  }

  static St state(Entity e) {
    // Returns null when no update has arrived for this id, or when the entry was removed by set or
    // tick.
    return FORMS.get(e.m_19879_());
  }

  /**
   * Shared by pre and post, so only the first drawing failure of either kind is logged.
   */
  static boolean warned;

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent event) {
    // Runs once per tick, in the END phase only.
    if (event.phase != TickEvent.Phase.END) return;
    Minecraft mc = Minecraft.m_91087_();
    // Without a level every entry is dropped, so no state is left over once a new level loads.
    if (mc.f_91073_ == null) {
      FORMS.clear();
      return;
    }
    // While m_91104_ is true nothing advances; angles freeze and misses are not counted.
    if (mc.m_91104_()) return;
    // An explicit iterator is used so entries can be removed during the loop.
    Iterator<Map.Entry<Integer, St>> it = FORMS.entrySet().iterator();
    while (it.hasNext()) {
      var en = it.next();
      St st = en.getValue();
      Entity e = mc.f_91073_.m_6815_(en.getKey());
      // A non-living or absent entity only counts a miss. The entry is removed on the 101st
      // consecutive miss, and set or a later sighting resets the count.
      if (!(e instanceof LivingEntity living)) {
        if (++st.miss > 100) it.remove();
        continue;
      }
      st.miss = 0;
      // v is each current coordinate minus the matching f_1985x_ field; spd is the horizontal
      // length of v, using x and z only.
      Vec3 v = new Vec3(
          living.m_20185_() - living.f_19854_, living.m_20186_() - living.f_19855_,
          living.m_20189_() - living.f_19856_);
      double spd = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
      // Above 0.06 the yaw follows the movement direction: atan2(-x, z) gives 0 for motion along
      // +z and 90 for motion along -x. Below that, f_20883_ is used.
      float targetYaw = spd > 0.06
          ? (float) Math.toDegrees(Math.atan2(-v.f_82479_, v.f_82481_))
          : living.f_20883_;
      // Pitch is atan2(vy, max(spd, 0.05)), clamped to ±55. For vy 0.1 and spd 0.1 it is 45. A
      // pure climb of 0.2 gives about 76, clamped to 55. The 0.05 floor keeps the divisor away
      // from zero.
      float targetPitch = spd > 0.06 || Math.abs(v.f_82480_) > 0.1
          ? Mth.m_14036_((float) Math.toDegrees(Math.atan2(v.f_82480_, Math.max(spd, 0.05))),
              -55f, 55f)
          : 0f;
      if (!st.init) {
        st.yaw = st.yawO = targetYaw;
        st.init = true;
      }
      // The previous values must be copied before the updates below; otherwise both values handed
      // to the renderer would be the new ones.
      st.yawO = st.yaw;
      st.pitchO = st.pitch;
      st.rollO = st.roll;
      st.phaseO = st.phase;
      // Yaw closes 35% of the remaining difference per tick. From 0 toward 100 it goes to 35, then
      // to 57.75.
      float yawDiff = Mth.m_14177_(targetYaw - st.yaw);
      st.yaw += yawDiff * 0.35f;
      st.pitch += (targetPitch - st.pitch) * 0.30f;
      // Banking in curves: rolling into the turn, easing back upright.
      st.roll += (Mth.m_14036_(yawDiff * 2.5f, -40f, 40f) - st.roll) * 0.2f;
      // Checked in order: falling faster than 0.45 gives 0.07, slow horizontal motion gives 0.33,
      // rising above 0.3 gives 0.32, and anything else 0.22. A fast fall therefore wins over low
      // speed.
      float target = v.f_82480_ < -0.45 ? 0.07f : spd < 0.1 ? 0.33f : v.f_82480_ > 0.3 ? 0.32f : 0.22f;
      st.flap += (target - st.flap) * 0.2f;
      st.phase += st.flap;
      // Only the dragon form records a trail.
      if (st.form == 2) {
        float ent = scaleOf(living);
        double sc = st.size * ent;
        // Head point taken 0.9 above the position, scaled by the entity's size ratio.
        Vec3 head = living.m_20182_().m_82520_(0, 0.9 * ent, 0);
        // A point is added only once it is far enough from the newest one. At sc 1 the squared
        // threshold is 0.05, so points sit about 0.22 apart; larger forms space them wider.
        if (st.trail.isEmpty() || st.trail.peekFirst().m_82557_(head) > 0.04 * sc * sc + 0.01) {
          st.trail.addFirst(head);
        }
        // only enough points to cover the actual spine distance
        double need = 22.0 * sc * 1.4;
        double len = 0;
        Vec3 last = null;
        int keep = 0;
        // Walks from the newest point, summing segment lengths. keep counts points up to and
        // including the one where the length first passes need.
        for (Vec3 p : st.trail) {
          if (last != null) len += last.m_82554_(p);
          last = p;
          keep++;
          if (len > need) break;
        }
        while (st.trail.size() > keep + 1) st.trail.pollLast();
      }
    }
  }

  /**
   * Priority HIGH makes this handler run before normal-priority listeners of the same event.
   */
  @SubscribeEvent(priority = EventPriority.HIGH)
  public static void pre(RenderLivingEvent.Pre<?, ?> event) {
    LivingEntity entity = event.getEntity();
    St st = state(entity);
    // With no state, or with a form decorated in post, the normal model renders unchanged.
    if (st == null || st.form == 4
        || st.form == 7
        || st.form == 8
        || st.form == 9) return;
    if (st.form == 5 || st.form == 6) {
      rerender(event, entity, st);
      return;
    }
    // Cancelled before drawing so the normal model is skipped; the catch below and the default
    // branch undo this.
    event.setCanceled(true);
    passes();
    float partial = event.getPartialTick();
    PoseStack poses = event.getPoseStack();
    try {
      // Any form code not handled above, such as 10, reaches default, which restores the normal
      // model.
      switch (st.form) {
        case 1 -> phoenix(entity, st, poses, event.getMultiBufferSource(), partial);
        case 2 -> dragonForm(entity, st, poses, event.getMultiBufferSource(), partial);
        case 3 -> buddha(entity, poses, event.getMultiBufferSource(), partial);
        default -> event.setCanceled(false);
      }
    } catch (Throwable t) {
      event.setCanceled(false);
      if (!warned) {
        warned = true;
        LoggerFactory.getLogger("dorlelia").warn("Could not draw a transformation", t);
      }
    }
  }

  @SubscribeEvent
  public static void post(RenderLivingEvent.Post<?, ?> event) {
    LivingEntity entity = event.getEntity();
    St st = state(entity);
    if (st == null) return;
    if (st.form == 7 || st.form == 8
        || st.form == 9) {
      try {
        if (st.form == 9) {
          // grade 26 wears the cosmic cloak texture
          var c = AWAKE[Math.max(0, Math.min(AWAKE.length - 1, Math.round(st.size)))];
          // Grade 26 swaps in the COSMIC texture. Form 9 always passes kind 0, so it never gets
          // the tail.
          cloak(event, entity, c[0], c[1], 0, Math.round(st.size) == 26 ? COSMIC : CLOAK);
          if (Math.round(st.size) == 21) curseBlades(event, entity);
          if (Math.round(st.size) == 23) crystalShards(event, entity);
          if (AwakenDeco.has(Math.round(st.size))) deco(event, entity, Math.round(st.size));
        } else {
          // No palette is given, so cloak picks fixed colours: form 8 becomes kind 2 (red) and
          // form 7 kind 1 (orange). Both kinds draw tails.
          cloak(event, entity, null, null, st.form == 8 ? 2 : 1);
        }
      } catch (Throwable t) {
        if (!warned) {
          warned = true;
          LoggerFactory.getLogger("dorlelia").warn("Could not draw the chakra cloak", t);
        }
      }
      return;
    }
    // Form 4 adds wings over the normal model, which pre left uncancelled.
    if (st.form != 4) return;
    passes();
    float partial = event.getPartialTick();
    PoseStack poses = event.getPoseStack();
    poses.m_85836_();
    poses.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_)));
    // Raised 1.1 when m_6047_ is true and 1.32 otherwise, and moved 0.22 back. After the 0.36
    // scale, the next offset is measured in scaled units.
    poses.m_85837_(0, entity.m_6047_() ? 1.1 : 1.32, -0.22);
    poses.m_85841_(0.36f, 0.36f, 0.36f);
    poses.m_85837_(0, -0.28, -0.35);
    float age = entity.f_19797_ + partial;
    // Wing phase comes from the same phase and phaseO fields that tick advances, and the colour is
    // white at alpha 0.82.
    PhoenixGeo.wings(MB.geo(), age, Mth.m_14179_(partial, st.phaseO, st.phase),
        age * 0.04f, Geo.argb(0.82f, 0xFFFFFF));
    MB.flush(poses, event.getMultiBufferSource(), FULL, phoenixPasses);
    poses.m_85849_();
  }

  /** Hides the first-person hands in the phoenix and dragon forms. */
  @SubscribeEvent
  public static void hands(RenderHandEvent event) {
    Minecraft mc = Minecraft.m_91087_();
    // No local player means there are no hands to hide.
    if (mc.f_91074_ == null) return;
    St st = state(mc.f_91074_);
    if (st == null) return;
    // Only phoenix and dragon hide the hands; other forms keep them.
    if (st.form == 1 || st.form == 2) {
      event.setCanceled(true);
    }
  }

  static void phoenix(LivingEntity entity, St st, PoseStack poses, MultiBufferSource buffers, float partial) {
    // Oriented by the smoothed yaw, pitch and roll in St rather than by the entity's own rotation,
    // so the bird faces and banks along its movement.
    poses.m_85836_();
    poses.m_85837_(0, 0.95, 0);
    poses.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partial, st.yawO, st.yaw)));
    poses.m_252781_(Axis.f_252529_.m_252977_(-Mth.m_14179_(partial, st.pitchO, st.pitch)));
    poses.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partial, st.rollO, st.roll)));
    poses.m_85841_(st.size, st.size, st.size);
    PhoenixGeo.build(MB.geo(), entity.f_19797_ + partial, Mth.m_14179_(partial, st.phaseO, st.phase));
    MB.flush(poses, buffers, FULL, phoenixPasses);
    poses.m_85849_();
  }

  /** Ratio of the current entity size to its normal size. */
  static float scaleOf(LivingEntity e) {
    // Example: a normal width of 0.6 and a current width of 1.2 give 2. A normal width of 0.01 or
    // less gives 1, and the result never drops below 0.05.
    float normal = e.m_6095_().m_20680_().f_20377_;
    return normal > 0.01f ? Math.max(0.05f, e.m_20205_() / normal) : 1f;
  }

  /** Builds the dragon spine from the recorded position trail. */
  static void dragonForm(LivingEntity entity, St st, PoseStack poses, MultiBufferSource buffers, float partial) {
    // Spine points are made relative to the position from m_20318_(partial) and divided by the
    // size ratio. A head recorded 1.8 up at ratio 2 therefore maps back to 0.9, matching the fixed
    // first point.
    Vec3 origin = entity.m_20318_(partial);
    float scale = scaleOf(entity);
    List<Vector3f> spine = new ArrayList<>();
    spine.add(new Vector3f(0, 0.9f, 0));
    for (Vec3 p : st.trail) {
      spine.add(new Vector3f((float) ((p.f_82479_ - origin.f_82479_) / scale),
          (float) ((p.f_82480_ - origin.f_82480_) / scale),
          (float) ((p.f_82481_ - origin.f_82481_) / scale)));
    }
    // Until enough trail has been collected the body extends straight behind.
    if (spine.size() < 3) {
      Vec3 back = Vec3.m_82498_(0, entity.f_20883_).m_82490_(-2);
      spine.add(new Vector3f((float) back.f_82479_, 0.9f, (float) back.f_82481_));
    }
    // The live dragon uses pose phase 0 and no tint.
    drawDragon(poses, buffers, spine.toArray(new Vector3f[0]), st.size,
        entity.f_19797_ + partial, 0f, null);
  }

  /** Draws a dragon along the given spine points. */
  static void drawDragon(PoseStack poses, MultiBufferSource buffers, Vector3f[] spine,
                         float size, float age, float posePhase, Vector3f tint) {
    // Defaults the variant to 0.
    drawDragon(poses, buffers, spine, size, age, posePhase, tint, 0);
  }

  static void drawDragon(PoseStack poses, MultiBufferSource buffers, Vector3f[] spine,
                         float size, float age, float posePhase, Vector3f tint, int variant) {
    // Calls passes() itself, so callers of drawDragon need not do so.
    passes();
    DragonGeo.build(MB.geo(), spine, size, age, posePhase, tint, variant);
    MB.flush(poses, buffers, FULL, dragonPasses);
  }

  /** Re-renders the normal model once, either squashed (toon) or darkly tinted. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  static void rerender(RenderLivingEvent.Pre<?, ?> event, LivingEntity entity, St st) {
    // If the renderer call below raises this event again, the flag makes that nested event return
    // at once, so the model draws instead of recursing.
    if (again) return;
    // Cancelling the outer event stops the model from being drawn a second time, untransformed.
    event.setCanceled(true);
    float partialTick = event.getPartialTick();
    PoseStack pose = event.getPoseStack();
    MultiBufferSource buffers = event.getMultiBufferSource();
    pose.m_85836_();
    again = true;
    try {
      // Form 6 deforms the pose. Form 5 darkens the colours: a white channel of 255 becomes 38, 17
      // and 61.
      if (st.form == 6) {
        toon(pose, entity, partialTick);
      } else {
        buffers = new Tint(buffers, 0.15f, 0.07f, 0.24f);
      }
      ((LivingEntityRenderer) event.getRenderer()).m_7392_(entity,
          Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()), partialTick,
          pose, buffers, event.getPackedLight());
    } finally {
      again = false;
      pose.m_85849_();
    }
  }

  static boolean again;

  /** Cartoon physics: squash & stretch, sway. */
  static void toon(PoseStack poses, LivingEntity entity, float partialTick) {
    float age = entity.f_19797_ + partialTick;
    // vy is the current y minus f_19855_.
    float vy = (float) (entity.m_20186_() - entity.f_19855_);
    // Base squash is 1 + 0.9·vy, clamped to 0.72..1.45; vy 0.3 gives 1.27. A ±8% wobble is added,
    // cut to 30% when m_20096_ is false.
    float squash = Mth.m_14036_(1f + vy * 0.9f, 0.72f, 1.45f)
        * (1f + 0.08f * Mth.m_14031_(age * 0.45f) * (entity.m_20096_() ? 1f : 0.3f));
    // 1/sqrt(squash) on both x and z keeps the volume constant. At 1.27, stretch is about 0.887,
    // and 0.887² × 1.27 ≈ 1.
    float stretch = 1f / Mth.m_14116_(squash);
    // Sways up to ±4 degrees, reduced to 40% when m_20096_ is false.
    poses.m_252781_(Axis.f_252403_.m_252977_(
        4f * Mth.m_14031_(age * 0.23f) * (entity.m_20096_() ? 1f : 0.4f)));
    poses.m_85841_(stretch, squash, stretch);
  }

  static MeshBuf.Pass[] cloudPasses;

  /** Draws the cloud scarf. */
  static void scarf(PoseStack poses, MultiBufferSource buffers, float age) {
    // Single pass, created on the first call and reused.
    if (cloudPasses == null) {
      cloudPasses = new MeshBuf.Pass[] {MeshBuf.Pass.plain(25,
          RenderType.m_110458_(new ResourceLocation("dorlelia", "textures/fx/white.png")))};
    }
    FormGeo.scarf(MB.geo(), age);
    MB.flush(poses, buffers, FULL, cloudPasses);
  }

  /** Colour overlay: re-render the model with tinted vertex colours. */
  static final class Tint implements MultiBufferSource {
    final MultiBufferSource in;
    final float r, g, b;

    Tint(MultiBufferSource in, float r, float g, float b) {
      this.in = in;
      this.r = r;
      this.g = g;
      this.b = b;
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
      // Render types whose toString starts with "RenderType[text" keep their original consumer.
      VertexConsumer v = in.m_6299_(type);
      // Render types whose name starts with "text" pass through untinted.
      return type.toString().startsWith("RenderType[text") ? v : new TintVC(v, r, g, b);
    }
  }

  /**
   * Forwards every call unchanged except colours, which are multiplied by r, g and b. Chained
   * methods return this, not d, so later colour calls in the chain still pass through the tint.
   */
  static final class TintVC implements VertexConsumer {
    final VertexConsumer d;
    final float r, g, b;

    TintVC(VertexConsumer d, float r, float g, float b) {
      this.d = d;
      this.r = r;
      this.g = g;
      this.b = b;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
      d.m_5483_(x, y, z);
      return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
      // Each channel is multiplied and then truncated to an int. Alpha is left unchanged.
      d.m_6122_((int) (red * r), (int) (green * g), (int) (blue * b), alpha);
      return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
      d.m_7421_(u, v);
      return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
      d.m_7122_(u, v);
      return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
      d.m_7120_(u, v);
      return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
      d.m_5601_(x, y, z);
      return this;
    }

    @Override
    public void m_5752_() {
      d.m_5752_();
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
      // Same tint as the chained colour call, for the int form of this colour method.
      d.m_7404_((int) (red * r), (int) (green * g), (int) (blue * b), alpha);
    }

    @Override
    public void m_141991_() {
      d.m_141991_();
    }

    // whole vertex in one call: tint the colour, pass the rest through
    @Override
    public void m_5954_(float x, float y, float z, float red, float green,
                        float blue, float a, float u, float v, int overlay,
                        int light, float nx, float ny, float nz) {
      d.m_5954_(x, y, z, red * r, green * g, blue * b, a, u, v, overlay, light,
          nx, ny, nz);
    }
  }


  public static final ResourceLocation CLOAK = tex("chakra_cloak");
  /** Cosmic cloak texture, worn by awakening grade 26. */
  public static final ResourceLocation COSMIC = new ResourceLocation("dorlelia",
      "textures/fx/cosmic_cloak.png");

  /** Cloak palette per awakening grade: inner shell / outer shell colour. */
  static final float[][][] AWAKE = {
      {{0.85f, 0.95f, 1f}, {0.3f, 0.5f, 0.7f}},
      {{0.6f, 0.9f, 1f}, {0.2f, 0.5f, 0.9f}},
      {{1f, 0.45f, 0.1f}, {0.6f, 0.1f, 0f}},
      {{0.7f, 0.9f, 1f}, {0.3f, 0.5f, 1f}},
      {{0.6f, 0.3f, 0.95f}, {0.25f, 0.02f, 0.4f}},
      {{1f, 0.6f, 0.15f}, {0.7f, 0.2f, 0f}},
      {{1f, 1f, 1f}, {0.8f, 0.8f, 0.7f}},
      {{0.6f, 0.45f, 1f}, {0.25f, 0.1f, 0.6f}},
      {{1f, 0.45f, 0.75f}, {0.6f, 0.1f, 0.35f}},
      {{0.45f, 0.9f, 1f}, {0.1f, 0.4f, 0.6f}},
      {{1f, 0.95f, 0.5f}, {0.7f, 0.6f, 0.1f}},
      {{0.95f, 0.8f, 0.5f}, {0.5f, 0.35f, 0.15f}},
      {{0.85f, 0.7f, 1f}, {0.4f, 0.25f, 0.6f}},
      {{0.4f, 0.75f, 1f}, {0.1f, 0.3f, 0.8f}},
      {{1f, 0.85f, 0.4f}, {0.6f, 0.4f, 0.05f}},
      {{0.4f, 1f, 0.75f}, {0.05f, 0.5f, 0.35f}},
      {{0.75f, 0.3f, 1f}, {0.3f, 0.05f, 0.45f}},
      {{1f, 0.5f, 0.7f}, {0.6f, 0.2f, 0.3f}},
      {{1f, 0.95f, 0.85f}, {0.6f, 0.55f, 0.45f}},
      {{0.5f, 0.25f, 0.8f}, {0.15f, 0f, 0.25f}},
      {{1f, 0.12f, 0.18f}, {0.22f, 0f, 0.02f}},
      {{0.75f, 0.04f, 0.08f}, {0.1f, 0f, 0f}},
      {{0.62f, 0.9f, 1f}, {0.12f, 0.38f, 0.95f}},
      {{0.92f, 0.85f, 1f}, {0.6f, 0.4f, 1f}},
      {{1f, 0.85f, 0.3f}, {0.3f, 0.75f, 0.35f}},
      {{0.9f, 0.9f, 0.85f}, {0.35f, 0.35f, 0.32f}},
      {{0.75f, 0.65f, 1f}, {0.35f, 0.25f, 0.85f}}
  };

  static MeshBuf.Pass[] cursePasses;

  /** Four cleaver blades circling the entity. */
  static void curseBlades(RenderLivingEvent.Post<?, ?> event, LivingEntity entity) {
    // Built once, on the first grade-21 draw.
    if (cursePasses == null) {
      ResourceLocation W = new ResourceLocation("dorlelia", "textures/fx/white.png");
      ResourceLocation WIND = new ResourceLocation("dorlelia", "textures/fx/wind.png");
      ResourceLocation EN = new ResourceLocation("dorlelia", "textures/fx/energy.png");
      cursePasses = new MeshBuf.Pass[] {
          MeshBuf.Pass.plain(25, RenderType.m_110458_(W)),
          MeshBuf.Pass.plain(26, RenderType.m_234338_(EN)),
          MeshBuf.Pass.plain(34, RenderType.m_234338_(W)),
          MeshBuf.Pass.plain(18, RenderType.m_234338_(WIND)),
          MeshBuf.Pass.glow(34, RenderType.m_110488_(W), 0.4f)};
    }
    float age = entity.f_19797_ + event.getPartialTick();
    float h = entity.m_20206_();
    Geo g = MB.geo();
    // Four blades 90 degrees apart circle at radius 1.1, bobbing ±0.15 around half height. At a
    // height of 1.8, up has length 0.81 and the width argument is 0.198.
    for (int i = 0; i < 4; i++) {
      double a = age * 0.06 + i * Math.PI / 2;
      Vector3f p = new Vector3f((float) Math.cos(a) * 1.1f,
          h * 0.5f + (float) Math.sin(age * 0.1 + i) * 0.15f,
          (float) Math.sin(a) * 1.1f);
      Vector3f side = new Vector3f((float) -Math.sin(a), 0, (float) Math.cos(a));
      // The blade axis leans a quarter of the tangent away from vertical and is then rescaled to
      // 0.45 of the height.
      Vector3f up = new Vector3f(side).mul(0.25f).add(0, 1, 0).normalize().mul(h * 0.45f);
      g.push().translate(p);
      // Offsetting the time by i·7 keeps the blades out of step with each other.
      CurseGeo.cleaver(g, up, h * 0.11f, new Vector3f((float) Math.cos(a), 0, (float) Math.sin(a)), age + i * 7);
      g.pop();
    }
    // All four blades are built first and flushed together in one call.
    MB.flush(event.getPoseStack(), event.getMultiBufferSource(), FULL, cursePasses);
  }

  static MeshBuf.Pass[] crystalPasses;

  /** A ring of six crystal columns circling the entity at staggered heights. */
  static void crystalShards(RenderLivingEvent.Post<?, ?> event, LivingEntity e) {
    if (crystalPasses == null) {
      ResourceLocation R = new ResourceLocation("dorlelia", "textures/fx/crystal.png");
      ResourceLocation W = new ResourceLocation("dorlelia", "textures/fx/white.png");
      ResourceLocation S = new ResourceLocation("dorlelia", "textures/fx/sparkle.png");
      crystalPasses = new MeshBuf.Pass[] {
          MeshBuf.Pass.plain(41, RenderType.m_234338_(R)),
          MeshBuf.Pass.plain(34, RenderType.m_234338_(W)),
          MeshBuf.Pass.plain(42, RenderType.m_234338_(S)),
          MeshBuf.Pass.glow(42, RenderType.m_110488_(S), 1f),
          MeshBuf.Pass.glow(41, RenderType.m_110488_(R), 0.3f)};
    }
    float age = e.f_19797_ + event.getPartialTick();
    float h = e.m_20206_();
    Geo g = MB.geo();
    // Six columns 60 degrees apart at radius 1.05. Heights cycle through 0.35, 0.47 and 0.59 of
    // the entity height, bobbing ±0.12.
    for (int i = 0; i < 6; i++) {
      double a = age * 0.05 + i * Math.PI / 3;
      float r = 1.05f;
      Vector3f base = new Vector3f((float) Math.cos(a) * r,
          h * (0.35f + 0.12f * (i % 3)) + (float) Math.sin(age * 0.08 + i) * 0.12f,
          (float) Math.sin(a) * r);
      // Each column leans outward by 0.15 along its own radial direction.
      Vector3f up = new Vector3f(0.15f * (float) Math.cos(a), 1f, 0.15f * (float) Math.sin(a));
      // The argument 0.55 + i·0.06 differs per column, from 0.55 to 0.85.
      CrystalGeo.column(g, base, up, h * 0.24f, h * 0.045f, 6, 0.35f,
          0.55f + i * 0.06f, 0.85f, age, i * 13);
    }
    MB.flush(event.getPoseStack(), event.getMultiBufferSource(), FULL, crystalPasses);
  }

  /** Extra decoration drawn by AwakenDeco for some awakening grades. */
  static void deco(RenderLivingEvent.Post<?, ?> event, LivingEntity entity, int will) {
    // setup runs first because the flush below uses FxClient.passes.
    FxClient.setup();
    float partial = event.getPartialTick();
    float age = entity.f_19797_ + partial;
    AwakenDeco.draw(MB.geo(), will, age, entity.m_20206_(), entity.m_20205_(),
        Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_));
    MB.flush(event.getPoseStack(), event.getMultiBufferSource(), FULL, FxClient.passes);
  }

  static PlayerModel<LivingEntity> cloakIn, cloakOut;
  static MeshBuf.Pass[] tailPasses;

  /**
   * Chakra cloak: two inflated copies of the player model, posed like the
   * entity's own model and drawn with a scrolling texture.
   */
  static void cloak(RenderLivingEvent.Post<?, ?> event, LivingEntity entity, float[] inCol, float[] outCol, int kind) {
    cloak(event, entity, inCol, outCol, kind, CLOAK);
  }

  static void cloak(RenderLivingEvent.Post<?, ?> event, LivingEntity entity, float[] inCol, float[] outCol, int kind, ResourceLocation tex) {
    // g is 1 only for kind 2, which selects the red tail and the red cloak.
    int g = kind == 2 ? 1 : 0;
    // Both shells are created once, inflated by 0.42 and 0.95 on a 64×64 layout, and shared by
    // every entity.
    if (cloakIn == null) {
      cloakIn = new PlayerModel<>(LayerDefinition.m_171565_(
          PlayerModel.m_170825_(new CubeDeformation(0.42F), false), 64, 64).m_171564_(), false);
      cloakOut = new PlayerModel<>(LayerDefinition.m_171565_(
          PlayerModel.m_170825_(new CubeDeformation(0.95F), false), 64, 64).m_171564_(), false);
    }
    float partial = event.getPartialTick();
    PoseStack pose = event.getPoseStack();
    MultiBufferSource buffers = event.getMultiBufferSource();
    EntityModel<?> srcModel = event.getRenderer().m_7200_();
    float bodyYaw = Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
    float age = entity.f_19797_ + partial;
    // boss renderers get a larger cloak
    float scale = event.getRenderer() instanceof BossRenderer ? 1.2f : 0.9375f;
    // tail: OUTSIDE of the scaled PoseStack, it has its own coordinates
    if (kind > 0) {
      if (tailPasses == null) {
        ResourceLocation FIRE = new ResourceLocation("dorlelia", "textures/fx/fire.png");
        ResourceLocation W = new ResourceLocation("dorlelia", "textures/fx/white.png");
        tailPasses = new MeshBuf.Pass[] {
            MeshBuf.Pass.plain(21, RenderType.m_234338_(FIRE)),
            MeshBuf.Pass.plain(34, RenderType.m_234338_(W)),
            MeshBuf.Pass.glow(21, RenderType.m_110488_(FIRE), 0.5f),
            MeshBuf.Pass.glow(34, RenderType.m_110488_(W), 0.45f)};
      }
      pose.m_85836_();
      pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
      if (entity.m_6047_()) pose.m_85837_(0, -0.2, 0); // lowered while crouching
      // tails scale with the cloak, relative to the player size
      FormGeo.tails(MB.geo(), age, g != 0 ? Geo.argb(1f, 0xFF7058) : Geo.argb(1f, 0xFFFFFF),
          g != 0 ? Geo.argb(1f, 0xFF2A10) : Geo.argb(1f, 0xFFB040), scale / 0.9375f);
      MB.flush(pose, buffers, FULL, tailPasses);
      pose.m_85849_();
    }

    pose.m_85836_();
    // Uses the same rotate, mirror and shift as buddha, scaled by the cloak size.
    pose.m_252781_(Axis.f_252436_.m_252977_(180 - bodyYaw));
    pose.m_85841_(-scale, -scale, scale);
    pose.m_252880_(0.0F, -1.501F, 0.0F);
    for (PlayerModel<LivingEntity> layer : List.of(cloakIn, cloakOut)) {
      // Copies part poses from a humanoid source model. Any other model leaves the previous pose
      // on the shared layers.
      if (srcModel instanceof HumanoidModel<?> srcHm) {
        layer.f_102808_.m_104315_(srcHm.f_102808_);
        layer.f_102809_.m_104315_(srcHm.f_102809_);
        layer.f_102810_.m_104315_(srcHm.f_102810_);
        layer.f_102811_.m_104315_(srcHm.f_102811_);
        layer.f_102812_.m_104315_(srcHm.f_102812_);
        layer.f_102813_.m_104315_(srcHm.f_102813_);
        layer.f_102814_.m_104315_(srcHm.f_102814_);
      }
      // The five f_1033xx_ parts copy from the layer's own just-posed parts, so they move with
      // them.
      layer.f_103378_.m_104315_(layer.f_102810_);
      layer.f_103374_.m_104315_(layer.f_102812_);
      layer.f_103375_.m_104315_(layer.f_102811_);
      layer.f_103376_.m_104315_(layer.f_102814_);
      layer.f_103377_.m_104315_(layer.f_102813_);
    }
    // w drives the scrolling. At age 100, w is 1.2, so the inner shell is offset (0.36, -1.2) and
    // the outer (-0.24, -1.92).
    float w = age * 0.012f;
    // A palette means form 9; otherwise g picks red (form 8) or orange (form 7).
    if (inCol != null) {
      cloakIn.m_7695_(pose, buffers.m_6299_(RenderType.m_110436_(tex, w * 0.3f, -w)),
          0xF000F0, OverlayTexture.f_118083_, inCol[0], inCol[1], inCol[2], 1.0F);
      cloakOut.m_7695_(pose, buffers.m_6299_(RenderType.m_110436_(tex, -w * 0.2f, -w * 1.6f)),
          0xF000F0, OverlayTexture.f_118083_, outCol[0], outCol[1], outCol[2], 1.0F);
    } else if (g != 0) {
      cloakIn.m_7695_(pose, buffers.m_6299_(RenderType.m_110436_(CLOAK, w * 0.3f, -w)),
          0xF000F0, OverlayTexture.f_118083_, 1f, 0.3f, 0.12f, 1f);
      cloakOut.m_7695_(pose, buffers.m_6299_(RenderType.m_110436_(CLOAK, -w * 0.2f, -w * 1.6f)),
          0xF000F0, OverlayTexture.f_118083_, 0.6f, 0.1f, 0.04f, 1f);
    } else {
      // orange cloak, inner and outer shell scrolling in different directions
      cloakIn.m_7695_(pose, buffers.m_6299_(RenderType.m_110436_(CLOAK, w * 0.3f, -w)),
          0xF000F0, OverlayTexture.f_118083_, 1f, 0.72f, 0.22f, 1f);
      cloakOut.m_7695_(pose, buffers.m_6299_(RenderType.m_110436_(CLOAK, -w * 0.2f, -w * 1.6f)),
          0xF000F0, OverlayTexture.f_118083_, 0.55f, 0.32f, 0.06f, 1f);
    }
    pose.m_85849_();

  }

  static PlayerModel<LivingEntity> gold, aura;

  /**
   * Golden body inside a scrolling aura shell, with a halo behind the head
   * and a mandorla behind the body.
   */
  static void buddha(LivingEntity entity, PoseStack pose, MultiBufferSource buffers, float partial) {
    // gold comes from the baked layer f_171162_, and aura from a definition inflated by 0.7; both
    // are built once.
    if (gold == null) {
      gold = new PlayerModel<>(Minecraft.m_91087_().m_167973_()
          .m_171103_(ModelLayers.f_171162_), false);
      aura = new PlayerModel<>(LayerDefinition.m_171565_(
          PlayerModel.m_170825_(new CubeDeformation(0.7F), false), 64, 64).m_171564_(), false);
    }
    float bodyYaw = Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
    // Head yaw is made relative to the body and passed through m_14177_ before being used for
    // animation.
    float headYaw = Mth.m_14177_(Mth.m_14189_(partial, entity.f_20886_, entity.f_20885_) - bodyYaw);
    float headPitch = Mth.m_14179_(partial, entity.f_19860_, entity.m_146909_());
    float age = entity.f_19797_ + partial;
    // Walk speed is capped at 1.
    float walkSpeed = Math.min(1f, entity.f_267362_.m_267711_(partial));
    float walkPos = entity.f_267362_.m_267590_(partial);

    pose.m_85836_();
    pose.m_252781_(Axis.f_252436_.m_252977_(180 - bodyYaw));
    pose.m_85841_(-0.9375F, -0.9375F, 0.9375F);
    pose.m_252880_(0.0F, -1.501F, 0.0F);
    // Both models receive identical inputs, so the aura shell follows the gold body exactly.
    for (PlayerModel<LivingEntity> model : List.of(gold, aura)) {
      model.f_102608_ = entity.m_21324_(partial);
      model.f_102609_ = false;
      model.f_102610_ = false;
      model.f_102817_ = entity.m_6047_();
      model.m_6839_(entity, walkPos, walkSpeed, partial);
      model.m_6973_(entity, walkPos, walkSpeed, age, headYaw, headPitch);
    }
    gold.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(GOLD)), 0xF000F0,
        OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
    // The shift wraps to 0 every 125 ticks, since 1 / 0.008 = 125.
    float shift = age * 0.008f % 1f;
    aura.m_7695_(pose, buffers.m_6299_(RenderType.m_110436_(AURA, shift, shift)),
        0xF000F0, OverlayTexture.f_118083_, 0.6f, 0.5f, 0.3f, 1f);
    // halo attached to the head, mandorla attached to the body
    passes();
    pose.m_85836_();
    // The halo is placed in the head part's frame and the mandorla in the body part's frame, so
    // each follows its part. Each has its own bracket, and the final pop closes the outer one.
    gold.f_102808_.m_104299_(pose);
    pose.m_85837_(0, -0.28, 0.34);
    BuddhaGeo.halo(MB.geo(), age, 0.55f);
    MB.flush(pose, buffers, FULL, haloPasses);
    pose.m_85849_();
    pose.m_85836_();
    gold.f_102810_.m_104299_(pose);
    pose.m_85837_(0, 0.3, 0.55);
    BuddhaGeo.mandorla(MB.geo(), age, 1.45f);
    MB.flush(pose, buffers, FULL, haloPasses);
    pose.m_85849_();
    pose.m_85849_();
  }
}
