/*
 * Builds animated shapes from many blob and tube calls on a Geo, with t as time driving sine-based
 * sway. scarf lays out a slowly turning bead ring, two side beads and two ten-bead trailing
 * strands. tails fans nine twelve-point strands and draws each twice over the same points: an
 * opaque core and a wider, faint halo.
 */
package com.dorlelia.client;

import org.joml.Vector3f;

public final class FormGeo {
	private FormGeo() {}

	static float sin(float a) {
		return (float) Math.sin(a);
	}

	public static void scarf(Geo geo, float t) {
		int bright = Geo.argb(1f, 0xffffff);
		int pale = Geo.argb(1f, 0xdde2ec);
		for (int i = 0; i < 12; i++) {
			// Beads sit evenly on an ellipse (0.36 in x, 0.24 in z) that rotates as t grows.
			double a = Math.PI * 2 * i / 12 + t * 0.015;
			float rx = (float) (Math.cos(a) * 0.36);
			float rz = (float) (Math.sin(a) * 0.24);
			float y = 0.02f + 0.025f * sin(t * 0.2f + i * 1.7f);
			// Sizes cycle 0.11, 0.14, 0.17 with i % 3.
			float bead = 0.11f + 0.03f * (i % 3);
			geo.blob(25, Geo.v(rx, y, rz), bead, 0.22f, 0x1f + i, 6, 9, 1, 0, 1, (i % 2 == 0) ? bright : pale);
		}
		for (int side = 0; side < 2; side++) {
			float sx = (side == 0 ? -1 : 1) * 0.36f;
			geo.blob(25, Geo.v(sx, 0.04f + 0.02f * sin(t * 0.25f + side), (double) 0.02f), 0.17f, 0.25f, 0x46 + side, 7, 10, 1, 0,
					1, bright);
		}
		for (int side = 0; side < 2; side++) {
			float dir = (side == 0 ? -1 : 1);
			for (int i = 1; i <= 10; i++) {
				float p = i / 10f;
				float x = dir * (0.3f + 0.35f * p) + 0.1f * p * sin(t * 0.2f + i * 0.7f + side * 2.1f);
				float y = 0.08f + 0.12f * p - 0.3f * p * p + 0.06f * p * sin(t * 0.17f + i * 0.5f + side);
				// p runs 0.1 to 1.0, so z spans 0.345 to 1.29 while radius shrinks from 0.129 to
				// 0.075.
				float z = 0.24f + 1.05f * p;
				float r = 0.135f - 0.06f * p;
				geo.blob(25, Geo.v(x, y, z), r, 0.25f, 0x32 + i + side * 10, 6, 9, 1, 0, 1,
						(i % 2 == 0) ? bright : pale);
			}
		}
	}

	public static void tails(Geo geo, float t, int core, int halo, float spread) {
		Vector3f root = Geo.v(0.0, 0.8f * spread, -0.18f * spread);
		Vector3f side = Geo.v(0.0, 1.0, 0.0);
		int segs = 12;
		int strands = 9;
		for (int s = 0; s < strands; s++) {
			// Maps s 0..8 onto -1..1 (s=2 gives -0.5), so the middle strand is longest:
			// 2.05*spread against 1.8 at the edges.
			float n = (s - (strands - 1) / 2f) / ((strands - 1) / 2f);
			float baseAim = n * 1.45f + 0.06f * sin(t * 0.05f + s);
			float length = (1.8f + 0.25f * (1 - Math.abs(n))) * spread;
			Vector3f[] segPts = new Vector3f[segs];
			float[] dripR = new float[segs];
			float[] joyR = new float[segs];
			for (int i = 0; i < segs; i++) {
				float u = i / (float) (segs - 1);
				float swayX = (float) Math.sin(baseAim) * u * length * 0.95f + 0.2f * sin(t * 0.13f + s * 0.83f - u * 2.8f) * u * spread;
				float swayY = (float) Math.cos(baseAim) * u * length * 0.75f + u * u * length * 0.35f + 0.16f * sin(t * 0.1f + s * 1.31f - u * 2.2f) * u * spread;
				float swayZ = -u * length * 0.5f - 0.15f * u * u * spread;
				segPts[i] = new Vector3f(root).add(swayX, swayY, swayZ);
				// Thin at the root (0.05*spread at u=0), widest mid-strand, and at u=1 the sine
				// term is zero and the taper gives 0.005*spread.
				float f = spread * (0.05f + 0.21f * (float) Math.sin(Math.PI * Math.min(1, u * 1.1f))) * (1 - u * u * u * 0.9f);
				dripR[i] = f;
				joyR[i] = f * 1.6f + 0.02f * spread;
			}
			geo.tube(21, segPts, dripR, 9, 0.7f / spread, -t * 0.05f + s * 0.37f, side, Geo.argb(0.9f, core));
			geo.tube(34, segPts, joyR, 7, 1, 0, side, Geo.argb(0.2f, halo));
		}
	}
}
