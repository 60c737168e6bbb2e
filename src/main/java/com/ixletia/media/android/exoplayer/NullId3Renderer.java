/*
 * Metadata renderer that drops every ID3 frame list; HlsRendererBuilder uses it when no ID3
 * renderer is set.
 */
package com.ixletia.media.android.exoplayer;

import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.util.List;

final class NullId3Renderer implements MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>> {
    @Override
    public void onMetadata(final List<Id3Frame> id3Frames) {
        // Do nothing
    }
}
