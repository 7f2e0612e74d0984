package com.dorlelia.client;

import java.util.Random;

import org.joml.Vector3f;

/**
 * Builds the Gryphon saber from code — the live-geometry fallback for
 * {@link SaberRenderer} when the model file can't be read. Everything is built
 * in the handle's own frame (the pommel near the origin, the blade pointing up
 * the +Y axis, the flat of the blade facing Z), into a {@link Geo} the caller then
 * transforms.
 */
public final class SaberGeo {

  /** Blade length in blocks — bottom of the handle to the tip. */
  public static final float LEN = 1.24F;

  private SaberGeo() {}

  /**
   * Builds the saber; {@code lit} darkens the metal and adds the blade light,
   * {@code time} (ticks) animates it.
   */
  public static void build(Geo g, boolean lit, float time) {
    // Stance colours: dark metal when lit, pale steel otherwise.
    final int metalLight = lit ? Geo.argb(1F, 0x15080A) : Geo.argb(1F, 0xD6DCE6);
    final int metalDark = lit ? Geo.argb(1F, 0x0A0405) : Geo.argb(1F, 0x9CA4B0);
    final int energy = lit ? Geo.argb(1F, 0x2A0A0E) : Geo.argb(1F, 0x8A94A2);
    final int tipFire = lit ? 0xFF6070 : 0xFFFFFF;

    // === Blade ===
    // Parameter t: 0 = base of the blade, 1 = tip. The width narrows slightly up to
    // t = 0.82, then tapers to the point; the blade curves slightly toward -X.
    int n = 22;
    Vector3f[] spine = new Vector3f[n];
    Vector3f[] leftRib = new Vector3f[n];
    Vector3f[] rightRib = new Vector3f[n];
    Vector3f[] offs = new Vector3f[n];
    // Blade ribs run from y 0.30, just above the guard at y 0.29, up to LEN. Rib k sits at t =
    // k/21, so rib 21 is exactly the tip.
    float tTip = 0.30F, tRoot = LEN;
    for (int k = 0; k < n; k++) {
      float t = (float) k / (n - 1);
      float y = tTip + (tRoot - tTip) * t;
      float cz = -0.045F * t * t;                        // slight curve toward -X
      float hx;
      if (t < 0.82F) {
        hx = 0.074F - 0.012F * t;                        // near-constant width
      } else {
        float s = (t - 0.82F) / 0.18F;
        hx = 0.064F * (1F - s);                          // taper to the point
      }
      float zFlat = cz - 0.028F;                         // x of the back edge
      float back = zFlat;
      float front = zFlat + Math.max(0.002F, hx);        // x of the cutting edge
      if (t > 0.82F) {
        // Past t = 0.82 the back edge is pulled toward the edge as the width shrinks. The 0.002
        // floor keeps the front edge from meeting the back edge.
        back = Math.min(cz - 0.028F + (0.064F - Math.max(0.002F, hx)) * 0.9F, front - 0.002F);
      }
      leftRib[k] = Geo.v(back, y, 0.5);                  // back edge
      rightRib[k] = Geo.v(front, y, 0.5);                // cutting edge
      spine[k] = Geo.v((back + front) / 2F, y, 0.5);
      offs[k] = Geo.v((front - back) / 2F, 0, 0);        // half-width
    }

    // The two broad sides, offset in Z from the spine, plus dark edge quads
    // closing the back.
    for (int z = -1; z <= 1; z += 2) {
      Vector3f[] side = new Vector3f[n];
      for (int k = 0; k < n; k++) {
        // thickest where the half-width is 0.035
        float bx = 0.0075F * (1F - 0.6F * Math.abs(offs[k].x - 0.035F) / 0.035F);
        side[k] = new Vector3f(spine[k]).add(0, 0, z * bx);
      }
      // The first argument is the pass id that SaberRenderer registers: 25 body, 22 gold, 26 gems,
      // 34 glow, 18 wind.
      g.ribbon(25, side, offs, 0, 1, 0, 1, metalLight);
    }
    // edge quads along the back (-X) side
    for (int k = 0; k < n - 1; k++) {
      Vector3f atA = Geo.v(leftRib[k].x, leftRib[k].y, 0.5 - 0.0075F);
      Vector3f atB = Geo.v(leftRib[k].x, leftRib[k].y, 0.5 + 0.0075F);
      Vector3f atC = Geo.v(leftRib[k+1].x, leftRib[k+1].y, 0.5 + 0.0075F);
      Vector3f atD = Geo.v(leftRib[k+1].x, leftRib[k+1].y, 0.5 - 0.0075F);
      g.quad(25, atA, atB, atC, atD, 0, 0, 1, 1, metalDark, true);
    }
    // energy groove along each flat
    {
      int en = 14;
      for (int z = -1; z <= 1; z += 2) {
        Vector3f[] groove = new Vector3f[en], grooveOffs = new Vector3f[en];
        for (int k = 0; k < en; k++) {
          // Maps 14 groove points onto ribs 0..15: (22 * 0.72 - 1) / 13 is about 1.14, and k = 13
          // rounds 14.84 up to 15. The groove therefore covers roughly the lower 72% of the blade.
          int gi = Math.round(k * (n * 0.72F - 1) / (en - 1));
          groove[k] = new Vector3f(leftRib[gi]).lerp(rightRib[gi], 0.32F)
              .add(0, 0, z * (0.0075F + 0.0012F));
          // Groove half-width rises from 0 to 0.006 and is back to 0 by k/13 = 0.87. Points 12 and
          // 13 have zero width.
          grooveOffs[k] = Geo.v(0.006 * Math.sin(Math.PI * Math.min(1.0, (double) k / (en-1) * 1.15)), 0, 0);
        }
        g.ribbon(25, groove, grooveOffs, 0, 1, 0, 1, energy);
      }
    }
    // thin emissive line along the +X cutting edge
    {
      float[] rowOffs = new float[n];
      for (int k = 0; k < n; k++) rowOffs[k] = 0.0035F;
      g.crossRibbon(34, rightRib, rowOffs, Geo.v(0, 0, 1), 0, 1, 0, 1,
          Geo.argb(lit ? 0.95F : 0.55F, tipFire));
    }
    // Blade light (only when lit): a pulsing outer glow and a scrolling wind glow.
    if (lit) {
      float offL = time * 0.08F;
      g.ribbon(34, spine, ShapeGeo.scaleAll(offs, 1.45F), 0, 1, 0, 1,
          Geo.argb(0.32F + 0.10F * (float) Math.sin(time * 0.5), 0xFF1E2E));
      // The U range shifts by 0.08 per tick, which scrolls the wind texture along the blade.
      g.ribbon(18, spine, ShapeGeo.scaleAll(offs, 1.8F), offL, offL + 1F, 0, 1,
          Geo.argb(0.6F, 0xFF2030));
      // Crackles off the edge, re-rolled every two ticks — dark + red.
      Random cr = new Random((long) (time / 2.0F) * 977L);
      for (int c = 0; c < 2; c++) {
        // nextInt(16) gives a start rib in 2..17, which keeps bolts off the first two ribs and the
        // last four.
        int from = 2 + cr.nextInt(n - 6);
        Vector3f start = rightRib[from];
        Vector3f end = new Vector3f(start).add(0.06F + cr.nextFloat() * 0.08F,
            (cr.nextFloat() - 0.3F) * 0.15F, (cr.nextFloat() - 0.5F) * 0.08F);
        FxDraw.bolt(g, start, end, 0.006F, cr.nextLong(),
            cr.nextBoolean() ? 0xFF0A0004 : 0xFFE0303A, 1);
      }
    }

    // === Handle ===
    int ivory = Geo.argb(1F, 0xFFFFFF);

    // gold guard above the grip: a flat centre piece, curled wings on both sides
    // and short drooping quillons below them
    g.push().translate(0F, 0.29F, 0.5F);
    g.ellipsoid(22, Geo.v(0, 0, 0), .062F, .020F, .032F, 8, 14, 0, 0, 1, 1, ivory);
    g.ellipsoid(22, Geo.v(0, .02, 0), .030F, .012F, .022F, 6, 10, 0, 0, 1, 1, ivory);
    for (int s = -1; s <= 1; s += 2) {
      g.tube(22, new Vector3f[] { Geo.v(s * .05, 0, 0), Geo.v(s * .11, .012, 0), Geo.v(s * .16, .045, 0),
          Geo.v(s * .175, .09, 0), Geo.v(s * .155, .118, 0), Geo.v(s * .132, .105, 0) },
          new float[] { .016F, .013F, .011F, .009F, .008F, .007F }, 8, 2, 0, Geo.v(0, 0, 1), ivory);
      g.ellipsoid(22, Geo.v(s * .13, .1, 0), .013F, .013F, .013F, 5, 8, 0, 0, 1, 1, ivory);
      g.tube(22, new Vector3f[] { Geo.v(s * .05, -.004, 0), Geo.v(s * .09, -.03, 0), Geo.v(s * .095, -.055, 0) },
          new float[] { .011F, .008F, .005F }, 6, 2, 0, Geo.v(0, 0, 1), ivory);
    }
    // a gem on each face of the guard, with a pulsing halo
    for (int s = -1; s <= 1; s += 2) {
      g.ellipsoid(26, Geo.v(0, 0, s * .03), .018F, .018F, .009F, 6, 10, 0, 0, 1, 1, Geo.argb(1F, 0xFF2A3A));
      g.ellipsoid(34, Geo.v(0, 0, s * .032), .026F, .026F, .012F, 6, 10, 0, 0, 1, 1,
          Geo.argb(.35F + .15F * (float) Math.sin(time * 0.15), 0xFF3040));
    }
    g.pop();

    int metal = Geo.argb(1F, 0x4A1212);
    // grip shaft
    g.tube(25, new Vector3f[] { Geo.v(0, 0.045, .5), Geo.v(0, 0.16, .5), Geo.v(0, 0.27, .5) },
        new float[] { 0.021F, 0.024F, 0.021F }, 10, 1, 0, Geo.v(0, 0, 1), metal);
    // spiral wrap around the grip
    {
      int w = 40; Vector3f[] wp = new Vector3f[w]; float[] h2 = new float[w];
      for (int k = 0; k < w; k++) {
        float a = (float) k / (w - 1);
        // Six full turns over 40 points, climbing from y 0.05 to 0.265. The radius bulges by 0.003
        // at mid-grip so the wrap stays outside the 0.021 to 0.024 shaft.
        double ang = a * Math.PI * 2 * 6;
        float r = 0.0245F + 0.003F * (float) Math.sin(a * Math.PI);
        wp[k] = Geo.v(Math.cos(ang) * r, 0.05 + a * 0.215, 0.5 + Math.sin(ang) * r);
        h2[k] = 0.004F;
      }
      g.crossRibbon(25, wp, h2, Geo.v(0, 1, 0), 0, 1, 0, 1, Geo.argb(1F, 0x120808));
    }
    // gold collar at the bottom of the grip
    g.ellipsoid(22, Geo.v(0, .035, .5), .030F, .022F, .030F, 6, 10, 0, 0, 1, 1, ivory);
    // pommel gem with its halo
    g.ellipsoid(26, Geo.v(0, .014, .5), .020F, .020F, .020F, 6, 10, 0, 0, 1, 1, Geo.argb(1F, 0xFF2A3A));
    g.ellipsoid(34, Geo.v(0, .014, .5), .028F, .028F, .028F, 6, 10, 0, 0, 1, 1, Geo.argb(.30F, 0xFF3040));
  }

  /** Bakes the saber from the shipped model with the blade unscaled. */
  public static void buildModel(Geo g, SaberMesh m, boolean lit, float time) {
    buildModel(g, m, lit, time, 1F);
  }

  /**
   * Bakes the saber from the shipped model ({@link SaberMesh}).
   *
   * @param tipScale scales the X of blade vertices above the first outline rib;
   *                 1 leaves the blade as modelled.
   */
  public static void buildModel(Geo g, SaberMesh m, boolean lit, float time, float tipScale) {
    int edge = Geo.argb(1F, 0x140608); // blade colour while lit

    // === Non-blade surfaces (never switched) ===
    for (int t = 0; t < m.n; t++)
      if (!m.blade[t])
        g.tri(25, m.pos, m.nor, t * 9, m.col[t], false);

    // === Blade — dark while lit; positions may be tip-scaled for the icon ===
    float[] bladePos = m.pos;
    // Only vertices above the first outline rib are stretched, and only in X.
    if (tipScale != 1F) {
      // The cached mesh is shared by every draw, so the scaled X values go into a copy and never
      // into m.pos. Scaling is about x = 0 of the handle frame.
      bladePos = m.pos.clone();
      // Needs at least one rib; outY[0] is read whenever tipScale is not 1.
      float cut = m.outY[0];
      for (int i = 0; i < bladePos.length; i += 3)
        if (bladePos[i + 1] > cut) bladePos[i] *= tipScale;
    }
    for (int t = 0; t < m.n; t++)
      if (m.blade[t])
        g.tri(25, bladePos, m.nor, t * 9, lit ? edge : m.col[t], true);
    // Unlit blades end here: no glow, edge line or crackles.
    if (!lit) return;

    // === Blade light (lit only) ===
    int blade = m.outY.length; // one entry per outline rib
    Vector3f[] spineL = new Vector3f[blade], halfL = new Vector3f[blade], edgeL = new Vector3f[blade];
    Vector3f[] deadL = new Vector3f[blade];
    float[] bladeTail = new float[blade];
    for (int i = 0; i < blade; i++) {
      float lo = m.outBack[i], hi = m.outEdge[i];
      spineL[i] = Geo.v((lo + hi) / 2, m.outY[i], 0.5);
      edgeL[i] = Geo.v(hi, m.outY[i], 0.5);
      float hw = Math.max(0.004F, (hi - lo) / 2);
      // The last rib uses 30% of the glow width. Each glow is the rib half-width, at least 0.004,
      // plus 0.022 inner or 0.040 outer. For example, half-width 0.03 gives 0.052 and 0.070.
      float fan = i == blade - 1 ? 0.30F : 1F; // narrower at the tip
      halfL[i] = Geo.v((hw + 0.022F) * fan, 0, 0); // inner glow
      deadL[i] = Geo.v((hw + 0.040F) * fan, 0, 0); // outer wind glow
      bladeTail[i] = 0.004F;
    }
    float offL = time * 0.08F;
    g.crossRibbon(34, edgeL, bladeTail, Geo.v(0, 0, 1), 0, 1, 0, 1, Geo.argb(0.95F, 0xFF6070));
    g.ribbon(34, spineL, halfL, 0, 1, 0, 1,
        Geo.argb(0.32F + 0.10F * (float) Math.sin(time * 0.5), 0xFF1E2E));
    g.ribbon(18, spineL, deadL, offL, offL + 1F, 0, 1, Geo.argb(0.6F, 0xFF2030));
    // crackles off the edge (dark + red)
    Random cr = new Random((long) (time / 2F) * 977L);
    for (int c = 0; c < 2; c++) {
      // Start rib is 1..blade-3. This needs at least four ribs, or nextInt gets a non-positive
      // bound and throws.
      int from = 1 + cr.nextInt(blade - 3);
      Vector3f start = edgeL[from];
      Vector3f end = new Vector3f(start).add(0.06F + cr.nextFloat() * 0.08F,
          (cr.nextFloat() - 0.3F) * 0.15F, (cr.nextFloat() - 0.5F) * 0.08F);
      FxDraw.bolt(g, start, end, 0.006F, cr.nextLong(),
          cr.nextBoolean() ? 0xFF0A0004 : 0xFFE0303A, 1);
    }
  }
}
