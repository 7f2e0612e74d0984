package com.dorlelia.client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Das Gryphon-Mesh einlesen. Format: Magic {@code GSM1}, Dreieckszahl, Rippenzahl;
 * pro Dreieck 3 Ecken x (3x float32 Position, 3x int8 Normale/127), eine ARGB-Farbe
 * und ein Blade-Flag; danach pro Rippe die Silhouette (y, Rücken-x, Schneiden-x),
 * die das Klingenlicht trägt.
 */
public final class SaberMesh {

  public final int n;               // Dreiecke
  public final float[] pos;         // n*9: Dreieck x (3 ecken x xyz)
  public final float[] nor;         // n*9
  public final int[] col;           // ARGB pro Dreieck
  public final boolean[] blade;     // Blade-Dreieck
  public final float[] outY;        // Silhouette-Rippen: y
  public final float[] outBack;     // Rücken-x pro Rippe
  public final float[] outEdge;     // Schneiden-x pro Rippe

  private SaberMesh(int n, int ribs) {

    this.n = n;
    pos = new float[n * 9];
    nor = new float[n * 9];
    col = new int[n];
    blade = new boolean[n];
    outY = new float[ribs];
    outBack = new float[ribs];
    outEdge = new float[ribs];
  }

  /** Reads the mesh stream; throws on foreign/broken data. */
  public static SaberMesh read(InputStream in) throws IOException {
    // DataInputStream reads big-endian. The stream is not closed here; the caller owns it. The
    // header takes 12 bytes, each triangle 50 (3 x 15 + 4 + 5 minus the shared fields: 45 vertex
    // bytes, 4 colour, 1 flag), and each rib 12.
    DataInputStream d = new DataInputStream(new BufferedInputStream(in));
    byte[] magic = new byte[4];
    d.readFully(magic);
    if (magic[0] != 'G' || magic[1] != 'S' || magic[2] != 'M' || magic[3] != '1')
      throw new IOException("not a saber mesh");
    // Counts are read as signed ints. A negative value fails in the array allocation, and a
    // truncated stream ends in EOFException.
    SaberMesh sm = new SaberMesh(d.readInt(), d.readInt());
    for (int t = 0; t < sm.n; t++) {
      for (int e = 0; e < 3; e++) {
        int base = t * 9 + e * 3;
        sm.pos[base] = d.readFloat();
        sm.pos[base + 1] = d.readFloat();
        sm.pos[base + 2] = d.readFloat();
        // int8 / 127 gives a component in -1.008..1, so -128 slightly overshoots unit length.
        sm.nor[base] = d.readByte() / 127F;
        sm.nor[base + 1] = d.readByte() / 127F;
        sm.nor[base + 2] = d.readByte() / 127F;
      }
      sm.col[t] = d.readInt();
      // Only a byte of exactly 1 marks a blade triangle; any other value is body.
      sm.blade[t] = d.readUnsignedByte() == 1;
    }
    for (int i = 0; i < sm.outY.length; i++) {
      sm.outY[i] = d.readFloat();
      sm.outBack[i] = d.readFloat();
      sm.outEdge[i] = d.readFloat();
    }
    return sm;
  }
}
