package com.ixletia.media.android.exoplayer;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

/**
 * Result wrapper for building TrackRenders from an HLS manifest.
 * 
 */
final class TrackRenderersWithBandwidthMeter
{
    /**
     * Indexed by RendererType ordinal, with null for types the build did not produce. The array is
     * held as passed, not copied.
     */
    private final TrackRenderer[] trackRenderers_;
    private final BandwidthMeter bandwidthMeter_;

    /**
     * Wrapper for the TrackRenderers and bandwidthMetering.
     * 
     * @param trackRenderers
     *            Renderers indexed by renderer type; entries may be null
     * @param bandwidthMeter
     *            Used by the IRenderer to measure bandwidth
     */
    public TrackRenderersWithBandwidthMeter(
        final TrackRenderer[] trackRenderers,
        final BandwidthMeter bandwidthMeter)
    {
        // The caller and this wrapper share the array, so later writes by either side are visible
        // to the other.
        trackRenderers_ = trackRenderers;
        bandwidthMeter_ = bandwidthMeter;
    }

    /**
     * @return Renderers indexed by renderer type; entries may be null
     */
    public final TrackRenderer[] getTrackRenderers()
    {
        return trackRenderers_;
    }

    /**
     * @return Used by the IRenderer to measure bandwidth
     */
    public final BandwidthMeter getBandwidthMeter()
    {
        return bandwidthMeter_;
    }
}
