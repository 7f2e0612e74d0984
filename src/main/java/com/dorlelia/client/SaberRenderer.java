package com.dorlelia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.slf4j.LoggerFactory;

/**
 * Zeichnet den Saber in jedem Transform-Modus (Hand, Item-Frame, GUI-Slot): aus
 * der Mesh-Datei, sonst aus Code-Geometrie ({@link SaberGeo}). Die Klinge
 * leuchtet, wenn ein Träger in Form 9 bei Größe 20 genau diesen Stack hält.
 */
public final class SaberRenderer extends BlockEntityWithoutLevelRenderer {

  private static SaberRenderer INSTANCE;

  public static SaberRenderer get() {
    if (INSTANCE == null) INSTANCE = new SaberRenderer();
    return INSTANCE;
  }

  private final MeshBuf mb = new MeshBuf();
  private MeshBuf.Pass[] passes;

  private SaberMesh mesh;
  private boolean meshTried;

  private SaberRenderer() {
    super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
  }

  /** Loads the mesh once from the resources ({@code models/saber/gryphon.mesh}); null if missing or unreadable. */
  private SaberMesh mesh() {
    if (!meshTried) {
      // Set before loading so a failed read is not retried every frame. mesh then stays null and
      // the code fallback is used from then on.
      meshTried = true;
      try {
        Optional<Resource> res = Minecraft.m_91087_()
            .m_91098_().m_213713_(new ResourceLocation(
                "dorlelia", "models/saber/gryphon.mesh"));
        if (res.isPresent())
          try (InputStream in = res.get().m_215507_()) {
              mesh = SaberMesh.read(in);
            }
      } catch (Exception e) {
        LoggerFactory.getLogger("dorlelia")
            .warn("Could not load the saber model; using the built-in one", e);
      }
    }
    return mesh;
  }

  /** Kanonische Textur-Kurzform. */
  static ResourceLocation fx(String name) {
    return new ResourceLocation("dorlelia", "textures/fx/" + name + ".png");
  }

  @Override
  public void m_108829_(ItemStack stack, ItemDisplayContext ctx, PoseStack ms,
      MultiBufferSource buffers, int light, int overlay) {
    try {
      if (passes == null) {
        ResourceLocation white = fx("white");
        passes = new MeshBuf.Pass[] {
          MeshBuf.Pass.plain(25, RenderType.m_110458_(white)),            // body, baked vertex colours
          MeshBuf.Pass.plain(22, RenderType.m_110458_(fx("gold"))),       // gold parts
          MeshBuf.Pass.plain(26, RenderType.m_234338_(fx("energy"))),     // gems
          MeshBuf.Pass.plain(34, RenderType.m_234338_(white)),            // translucent glow
          MeshBuf.Pass.plain(18, RenderType.m_234338_(fx("wind"))),       // scrolling wind glow
          MeshBuf.Pass.plain(27, RenderType.m_234338_(fx("bolt"))),       // bolts
          MeshBuf.Pass.plain(29, RenderType.m_234338_(fx("bolt_dark"))),  // dark bolts
          MeshBuf.Pass.glow(22, RenderType.m_110488_(fx("gold")), .12F),  // gold sheen
          MeshBuf.Pass.glow(34, RenderType.m_110488_(white), .40F),       // emissive glow
        };
      }

      Minecraft mc = Minecraft.m_91087_();
      // Time in ticks is 0 plus the fractional part while mc.f_91074_ is null.
      float time = (mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_) + mc.m_91296_();
      // Lit: only in hand views, when a holder in form 9 at size 20 carries this very stack.
      boolean inHand = ctx != ItemDisplayContext.GUI && ctx != ItemDisplayContext.GROUND
          && ctx != ItemDisplayContext.FIXED;
      boolean wielded = false;
      // gryphonSaberInHand dereferences mc.f_91073_, so it is only called when that is non-null.
      if (inHand && mc.f_91073_ != null)
        wielded = gryphonSaberInHand(stack);
      boolean shifted = wielded;

      Geo g = mb.geo();
      // Gemeinsame Griff-Rotation: diagonal, 45° um Z; gilt für Mesh und Fallback.
      g.push().translate(0.06F, 0.06F, 0F).rotZ(-(float)Math.PI / 4F);
      // Größe je Ansicht, skaliert um den Griff (0, 0.157, 0.5).
      float longScale = switch (ctx) {
        case GUI -> 1F; case GROUND, FIXED -> 1.25F; case HEAD -> 1.25F;
        default -> 1.5F; };
      // Scales about the grip point (0, 0.157, 0.5) so the grip stays in place. The sizes are GUI
      // 1, ground, fixed and head 1.25, and everything else 1.5.
      if (longScale != 1F) g.translate(0F, 0.157F, 0.5F).scale(longScale).translate(0F, -0.157F, -0.5F);
      SaberMesh sm = mesh();
      // GUI-Icon: Klinge oberhalb der ersten Rippe in X verdoppelt.
      float flameScale = ctx == ItemDisplayContext.GUI ? 2F : 1F;
      if (sm != null)
        SaberGeo.buildModel(g, sm, shifted, time, flameScale);
      else
        SaberGeo.build(g, shifted, time);
      g.pop();

      mb.flush(ms, buffers, light, passes);

    } catch (Throwable e) {
      LoggerFactory.getLogger("dorlelia").warn("Could not draw the saber", e);
    }
  }

  /**
   * Hält ein lebendes Wesen in Form 9 bei Größe 20 dieses {@link ItemStack} in
   * der Haupt- oder Nebenhand?
   */
  private static boolean gryphonSaberInHand(ItemStack stack) {
    Minecraft mc = Minecraft.m_91087_();
    for (Map.Entry<Integer, FormRender.St> e : FormRender.FORMS.entrySet()) {
      FormRender.St st = e.getValue();
      // Math.round means sizes from 19.5 up to just under 20.5 count as 20.
      if (st.form == 9 && Math.round(st.size) == 20
          && mc.f_91073_.m_6815_(e.getKey()) instanceof LivingEntity holder
          && (holder.m_21205_() == stack || holder.m_21206_() == stack))
        return true;
    }
    return false;
  }
}
