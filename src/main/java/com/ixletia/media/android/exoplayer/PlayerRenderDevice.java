/*
 * Drives an ExoPlayer instance for one stream. prepare() creates the player and asks an
 * IRendererBuilder to build track renderers asynchronously, onRendererBuilderResult() hands the
 * built renderers and the surface to that player, and player and builder callbacks become
 * RenderDevicePlaybackStatus events for an IRenderDeviceListener. The commands prepare, release,
 * play and stop are posted to the main-thread Handler, so they run one at a time on that looper
 * instead of on the caller's thread. rendererBuildingState_ (IDLE, BUILDING, BUILT) is shared by
 * these commands and the builder callbacks, and getPlaybackState reads it. play and stop use
 * playerControl_, which only prepare creates, so prepare must be called first.
 */
package com.ixletia.media.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.PlayerControl;
import com.ixletia.media.IRenderDeviceListener;
import com.ixletia.media.RenderDevicePlaybackStatus;
import com.ixletia.media.android.IPlayerRenderDevice;

import java.io.IOException;

/**
 * IPlayerRenderDevice implementation that plays back Hls streams.
 * 
 */
final class PlayerRenderDevice implements
        IPlayerRenderDevice,
        IRendererBuilderResultReceiver,
        ExoPlayer.Listener,
        HlsSampleSource.EventListener,
        MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener
{
    // constants ----------------------
    private static final int MIN_BUFFER_MS   = 1000;
    /**
     * Five times the start buffer, 1000 * 5 = 5000 ms, is passed to the player as the amount it
     * must buffer again after a stall before playback resumes.
     */
    private static final int MIN_REBUFFER_MS = MIN_BUFFER_MS * 5;

    // fields -------------------------
    private final String url_;
    /**
     * Each public command posts its work here, so player_ and the state fields are changed on this
     * handler's looper, which is the main looper when PlayerRenderDeviceFactory builds the device.
     */
    private final Handler mainHandler_;

    private final IRenderDeviceListener renderDeviceListener_;
    private final IRendererBuilder      rendererBuilder_;
    /**
     * Starts IDLE, becomes BUILDING in prepare and BUILT once a build result reaches the player,
     * and goes back to IDLE on release, builder error or player error.
     */
    private IRendererBuilder.RenderBuilderState rendererBuildingState_;

    /**
     * Replaced on each prepare, after the previous instance is released.
     */
    private ExoPlayer             player_;
    private PlayerControl         playerControl_;

    /**
     * Together with lastReportedPlayWhenReady_, holds the last values maybeReportPlayerState saw,
     * so a status is sent only when the state or the play-when-ready flag differs; they start as
     * STATE_IDLE and false.
     */
    private int                   lastReportedPlaybackState_;
    private boolean               lastReportedPlayWhenReady_;

    // Cleared on release.
    private SurfaceHolder         surfaceHolder_;
    /**
     * Video slot of the renderer array given to the player; reset to null by prepare, set by each
     * build result, and the target of the surface message in pushSurface.
     */
    private TrackRenderer         videoRenderer_;

    /**
     * Taken from the video renderer, or from the audio renderer when the video one is not a
     * MediaCodecTrackRenderer.
     */
    @SuppressWarnings("unused")
    // TODO Expose an interface to get this
    private CodecCounters         codecCounters_;
    /**
     * Set by onDownstreamFormatChanged for the video source and reset to null by each prepare.
     */
    @SuppressWarnings("unused")
    // TODO Expose an interface to get this
    private Format                videoFormat_;
    /**
     * Taken from each build result.
     */
    @SuppressWarnings("unused")
    // TODO Expose an interface to get this
    private BandwidthMeter        bandwidthMeter_;

    // constructors -------------------
    /**
     * Initializes the {@link PlayerRenderDevice} with all dependencies.
     * 
     * @param url
     *            URL to render
     * @param surfaceHolder
     *            Surface to display on
     * @param mainHandler
     *            Android main thread handler
     * @param rendererBuilder
     *            Injectable, asynchronous builder of the underlying player renderers
     * @param renderDeviceListener
     *            Listener to player state events
     */
    public PlayerRenderDevice(
        final String url,
        final SurfaceHolder surfaceHolder,
        final Handler mainHandler,
        final IRendererBuilder rendererBuilder,
        final IRenderDeviceListener renderDeviceListener)
    {
        url_ = url;

        mainHandler_ = mainHandler;

        surfaceHolder_ = surfaceHolder;

        rendererBuilder_ = rendererBuilder;
        renderDeviceListener_ = renderDeviceListener;

        // Matches a fresh player's state, so the first report only fires once something differs
        // from idle and not playing.
        lastReportedPlaybackState_ = ExoPlayer.STATE_IDLE;
        rendererBuildingState_ = IRendererBuilder.RenderBuilderState.RENDERER_BUILDING_STATE_IDLE;
    }

    // IPlayerRenderDevice: Member methods --
    // Creates the player and builds the renderers, rebuilding them if already built
    public final void prepare()
    {
        // Deferred to the handler, so prepare returns at once and the rebuild runs later on the
        // handler's thread.
        mainHandler_.post(new Runnable()
        {
            @Override
            public void run()
            {
                // BUILT means renderers were already given to the current player, so it is stopped
                // before being replaced.
                if (rendererBuildingState_ == IRendererBuilder.RenderBuilderState.RENDERER_BUILDING_STATE_BUILT)
                {   // If they are already set, stop, as they are getting rebuilt.
                    player_.stop();
                }
                if (player_ != null)
                {   // The replaced player takes its playback thread and listener with it.
                    player_.release();
                }
                // One renderer slot per RendererType, with 1000 ms buffered before playback starts
                // and 5000 ms after a rebuffer.
                player_ = ExoPlayer.Factory.newInstance(
                    IRendererBuilder.RendererType.values().length,
                    MIN_BUFFER_MS,
                    MIN_REBUFFER_MS);
                // Registers this object so onPlayerStateChanged and onPlayerError receive the new
                // player's events.
                player_.addListener(PlayerRenderDevice.this);
                // -1 is ExoPlayer's disabled track index, so the text renderer plays no track.
                player_.setSelectedTrack(IRendererBuilder.RendererType.TEXT.ordinal(), -1);
                playerControl_ = new PlayerControl(player_);

                // Asks the builder to cancel any earlier build before a new one is started below.
                rendererBuilder_.cancelBuild();

                videoFormat_ = null;
                videoRenderer_ = null;
                // Set before the report so getPlaybackState returns STATE_PREPARING instead of the
                // new player's idle state.
                rendererBuildingState_ = IRendererBuilder.RenderBuilderState.RENDERER_BUILDING_STATE_BUILDING;
                maybeReportPlayerState();
                // The builder answers through onRendererBuilderResult or onRendererBuilderError.
                rendererBuilder_.buildRenderersAsync(PlayerRenderDevice.this);
            }
        });
    }

    // Cancels any pending build and releases the player.
    @Override
    public void release()
    {
        // Runs after any command already posted, so a prepare queued earlier still completes
        // before the player is released.
        mainHandler_.post(new Runnable()
        {
            @Override
            public void run()
            {
                rendererBuilder_.cancelBuild();
                rendererBuildingState_ = IRendererBuilder.RenderBuilderState.RENDERER_BUILDING_STATE_IDLE;
                surfaceHolder_ = null;

                player_.release();
            }
        });
    }

    // Plays/resumes the IPlayerRenderDevice.
    @Override
    public void play()
    {
        mainHandler_.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Sets play-when-ready on the player; the resulting change reaches
                // maybeReportPlayerState through onPlayerStateChanged and is reported as PLAYING
                // once the player is ready.
                playerControl_.start();
            }
        });
    }

    // Stops/pause the IPlayerRenderDevice.
    @Override
    public void stop()
    {
        mainHandler_.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Clears play-when-ready, which maybeReportPlayerState reports as PAUSED while the
                // player is ready.
                playerControl_.pause();
            }
        });
    }

    // IRendererBuilderResultReceiver: Member methods ----
    @Override
    public void onRendererBuilderResult(
        final TrackRenderersWithBandwidthMeter trackRenderersWithBandwidthMeter)
    {
        // Sized by the RendererType count so each slot index is the ordinal of its type; the
        // builder's array must be at least this long.
        final TrackRenderer[] renderers = new TrackRenderer[IRendererBuilder.RendererType.values().length];
        for (int i = 0; i < IRendererBuilder.RendererType.values().length; ++i)
        {
            if (trackRenderersWithBandwidthMeter.getTrackRenderers()[i] != null)
            {   // Directly pass through all non-null track renderers.
                renderers[i] = trackRenderersWithBandwidthMeter.getTrackRenderers()[i];
            }
            else
            {   // After building, null renderers are considered finished.
                renderers[i] = new DummyTrackRenderer();
            }
        }

        videoRenderer_ = renderers[IRendererBuilder.RendererType.VIDEO.ordinal()];

        // Prefers the video renderer's codec counters, falls back to the audio renderer's, and is
        // null when neither is a MediaCodecTrackRenderer.
        codecCounters_ = videoRenderer_ instanceof MediaCodecTrackRenderer
            ? ((MediaCodecTrackRenderer) videoRenderer_).codecCounters
            : renderers[IRendererBuilder.RendererType.AUDIO.ordinal()] instanceof MediaCodecTrackRenderer
                ? ((MediaCodecTrackRenderer) renderers[IRendererBuilder.RendererType.AUDIO.ordinal()]).codecCounters
                : null;
        bandwidthMeter_ = trackRenderersWithBandwidthMeter.getBandwidthMeter();

        // Queued without blocking ahead of player_.prepare, so the video renderer gets its surface
        // before the player prepares it.
        pushSurface(false);
        player_.prepare(renderers);
        // Set only after the player has the renderers; getPlaybackState then maps the player's
        // remaining idle state to PREPARING.
        rendererBuildingState_ = IRendererBuilder.RenderBuilderState.RENDERER_BUILDING_STATE_BUILT;
    }

    @Override
    public void onRendererBuilderError(
        final Exception e)
    {
        // Back to IDLE before the report, so getPlaybackState reads the player's own state instead
        // of PREPARING.
        rendererBuildingState_ = IRendererBuilder.RenderBuilderState.RENDERER_BUILDING_STATE_IDLE;
        maybeReportPlayerState();

        // FAILED is sent even if maybeReportPlayerState has just sent another status.
        renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.FAILED);
        renderDeviceListener_.onPermanentFailure(e);
    }

    // Private class methods --------------
    private final int getPlaybackState()
    {
        // While a build runs the player has no renderers, so right after prepare the result is
        // STATE_PREPARING even though player_ reports idle.
        if (rendererBuildingState_ == IRendererBuilder.RenderBuilderState.RENDERER_BUILDING_STATE_BUILDING)
        {
            return ExoPlayer.STATE_PREPARING;
        }
        int playbackState = player_.getPlaybackState();
        if (rendererBuildingState_ == IRendererBuilder.RenderBuilderState.RENDERER_BUILDING_STATE_BUILT
            && playbackState == ExoPlayer.STATE_IDLE)
        {   // Renderers are built but the player has not started preparing yet
            return ExoPlayer.STATE_PREPARING;
        }
        return playbackState;
    }

    // Check if the playback status has changed and report any readiness changes
    @SuppressWarnings("incomplete-switch")
    private final void maybeReportPlayerState()
    {
        // Both values are read fresh on each call; callers are prepare, onRendererBuilderError and
        // every onPlayerStateChanged.
        boolean playWhenReady = player_.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady_ != playWhenReady
            || lastReportedPlaybackState_ != playbackState)
        {
            // STATE_PREPARING and STATE_BUFFERING send nothing but are still recorded below; for
            // example READY with playWhenReady true sends PLAYING, and a later pause changes only
            // playWhenReady, which is enough to send PAUSED.
            switch (playbackState)
            {
                case ExoPlayer.STATE_BUFFERING:
                    break;

                case ExoPlayer.STATE_ENDED:
                    renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.ENDED);
                    break;

                case ExoPlayer.STATE_IDLE:
                    renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.READY);
                    break;

                case ExoPlayer.STATE_READY:
                {
                    if (playWhenReady)
                    {
                        renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.PLAYING);
                    }
                    else
                    {
                        renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.PAUSED);
                    }
                }
                break;
            }
            // Save state to filter useless changes
            lastReportedPlayWhenReady_ = playWhenReady;
            lastReportedPlaybackState_ = playbackState;
        }
    }

    /**
     * Gives the holder's Surface to the video renderer through the player's message queue; with
     * blockingSend the call waits until the playback thread has handled it, otherwise it is queued
     * and returns at once.
     */
    private final void pushSurface(boolean blockingSend)
    {
        if (videoRenderer_ == null)
        {   // No video renderer to attach the surface to
            return;
        }

        if (blockingSend)
        {
            player_.blockingSendMessage(
                videoRenderer_, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceHolder_.getSurface());
        }
        else
        {
            player_.sendMessage(videoRenderer_, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surfaceHolder_.getSurface());
        }
    }

    // IPlaybackErrorReceivers ----
    @Override
    public void onPlayerError(final ExoPlaybackException e)
    {
        // Unlike onRendererBuilderError, no state report is made here; the listener gets only
        // FAILED and the exception.
        rendererBuildingState_ = IRendererBuilder.RenderBuilderState.RENDERER_BUILDING_STATE_IDLE;

        renderDeviceListener_.onPlaybackStatusChanged(RenderDevicePlaybackStatus.FAILED);
        renderDeviceListener_.onPermanentFailure(e);
    }

    /**
     * Does nothing; failures reach renderDeviceListener_ only through onPlayerError and
     * onRendererBuilderError.
     */
    @Override
    public void onAudioTrackInitializationError(
        final AudioTrack.InitializationException e)
    {
    }

    @Override
    public void onAudioTrackUnderrun(
        final int bufferSize,
        final long bufferSizeMs,
        final long elapsedSinceLastFeedMs)
    {
    }

    @Override
    public void onAudioTrackWriteError(
        final AudioTrack.WriteException e)
    {
    }

    @Override
    public void onCryptoError(
        final MediaCodec.CryptoException e)
    {
    }

    @Override
    public void onDecoderInitializationError(
        final MediaCodecTrackRenderer.DecoderInitializationException e)
    {
    }

    // IPlayerStateChangeListeners --
    @Override
    public void onPlayerStateChanged(
        final boolean playWhenReady,
        final int playbackState)
    {
        // The parameters are ignored because maybeReportPlayerState reads both values from player_
        // again.
        this.maybeReportPlayerState();
    }

    @Override
    public void onPlayWhenReadyCommitted()
    {
    }

    // IVideoTrackListeners --
    @Override
    public void onDrawnToSurface(final Surface surface)
    {
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs)
    {
    }

    @Override
    public void onVideoSizeChanged(
        final int width, final int height, final int unappliedRotationDegrees, final float pixelWidthHeightRatio)
    {
    }

    // IAudioTrackListeners --
    @Override
    public void onDecoderInitialized(
        final String decoderName,
        final long elapsedRealtimeMs,
        final long initializationDurationMs)
    {
    }

    // IHlsSampleSourceEventListeners --
    @Override
    public void onLoadCanceled(final int sourceId, final long bytesLoaded)
    {
    }

    @Override
    public void onLoadCompleted(
        final int sourceId,
        final long bytesLoaded,
        final int type,
        final int trigger,
        final Format format,
        final long mediaStartTimeMs,
        final long mediaEndTimeMs,
        final long elapsedRealtimeMs,
        final long loadDurationMs)
    {
    }

    @SuppressWarnings("unused")
    @Override
    public void onLoadError(final int sourceId, final IOException e)
    {
    }

    @Override
    public void onLoadStarted(
        final int sourceId,
        final long length,
        final int type,
        final int trigger,
        final Format format,
        final long mediaStartTimeMs,
        final long mediaEndTimeMs)
    {
    }

    @Override
    public void onUpstreamDiscarded(final int sourceId, final long mediaStartTimeMs, final long mediaEndTimeMs)
    {
    }

    @Override
    public void onDownstreamFormatChanged(
        int sourceId, Format format, int trigger, long positionUs)
    {
        // Source ids are compared with the VIDEO ordinal, so only a source registered with that id
        // updates videoFormat_.
        if (sourceId == IRendererBuilder.RendererType.VIDEO.ordinal())
        {
            videoFormat_ = format;
        }
    }
}
