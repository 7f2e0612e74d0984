package com.dorlelia.client;

import com.mojang.blaze3d.vertex.BufferUploader;
import example.Session;
import java.util.List;

/** What one frame drew, shared by the client tests. */
final class ClientKit {
    private ClientKit() {}

    /** The texture of each draw of one more frame, in order; "direct" for the GUI's and particles' own draws. */
    static List<String> frame(Session s) {
        s.client.frame(0);
        return BufferUploader.DRAWN.stream()
                .map(d -> d.type() == null ? "direct" : d.type().texture.m_135815_()).toList();
    }
}
