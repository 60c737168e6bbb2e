/*
 * Text renderer that ignores all cues; substituted by HlsRendererBuilder when no text renderer is
 * set.
 */
package com.ixletia.media.android.exoplayer;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;

import java.util.List;

final class NullTextRenderer implements TextRenderer {
    @Override
    public void onCues(final List<Cue> cues) {
        // Do nothing
    }
}
