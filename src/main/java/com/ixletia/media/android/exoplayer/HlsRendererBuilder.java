/*
 * Builds ExoPlayer track renderers for an HLS URL in two stages. Fluent setters collect the
 * handler, context, URL, user agent, listeners and optional ID3 and text renderers;
 * buildRenderersAsync copies them into an AsyncRendererBuilder and starts a one-shot playlist
 * fetch on the main handler's looper. When the playlist arrives, video, audio, ID3 and text
 * renderers are created over a shared load control, bandwidth meter and timestamp adjuster
 * provider, placed in an array indexed by RendererType ordinal, and handed to the result receiver;
 * a fetch error goes to the receiver instead. cancelBuild keeps either outcome from reaching the
 * receiver for the current build.
 */
package com.ixletia.media.android.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.util.List;

import static com.ixletia.system.PhenixAssert.phenixAssert;

/**
 * A {@link IRendererBuilder} for HLS.
 *
 */
/* package */ final class HlsRendererBuilder implements IRendererBuilder {

    /**
     * Each segment count times BUFFER_SEGMENT_SIZE gives a sample source's buffer contribution:
     * main 254 x 65536 = 16,646,144 bytes, audio 54 x 65536 = 3,538,944 bytes, text 2 x 65536 =
     * 131,072 bytes.
     */
    private static final int MAIN_BUFFER_SEGMENTS = 254;
    private static final int AUDIO_BUFFER_SEGMENTS = 54;
    private static final int TEXT_BUFFER_SEGMENTS = 2;
    /**
     * 64 x 1024 = 65536 bytes, also the allocation unit of the DefaultAllocator that all sample
     * sources of one build share.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    /**
     * The setters only store the value; nothing is checked until buildRenderersAsync constructs
     * the AsyncRendererBuilder, whose asserts cover the required settings.
     */
    @Override
    public IRendererBuilder withMainHandler(final Handler handler) {
        mainHandler_ = handler;
        return this;
    }

    @Override
    public IRendererBuilder withUrl(final String url) {
        url_ = url;
        return this;
    }

    @Override
    public IRendererBuilder withUserAgent(final String userAgent) {
        userAgent_ = userAgent;
        return this;
    }

    @Override
    public IRendererBuilder withContext(final Context context) {
        context_ = context;
        return this;
    }

    /**
     * These setters return HlsRendererBuilder rather than the interface, so they must come before
     * any IRendererBuilder setter in a chain, whose static return type no longer offers them.
     */
    public HlsRendererBuilder withHlsSampleSourceEventListener(final HlsSampleSource.EventListener listener) {
        hlsSampleSourceEventListener_ = listener;
        return this;
    }

    public HlsRendererBuilder withVideoTrackRendererEventListener(final MediaCodecVideoTrackRenderer.EventListener listener) {
        videoTrackRendererEventListener_ = listener;
        return this;
    }

    public HlsRendererBuilder withAudioTrackRendererEventListener(final MediaCodecAudioTrackRenderer.EventListener listener) {
        audioTrackRendererEventListener_ = listener;
        return this;
    }

    /**
     * Optional: left null, buildRenderersAsync substitutes a NullId3Renderer, whereas the three
     * listener setters above have no default and are asserted non-null.
     */
    public HlsRendererBuilder withId3MetaDataRenderer(final MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>> renderer) {
        id3MetaDataRenderer_ = renderer;
        return this;
    }

    /**
     * Also optional; a null value is replaced by a NullTextRenderer at build time.
     */
    public HlsRendererBuilder withTextRenderer(final TextRenderer renderer) {
        textRenderer_ = renderer;
        return this;
    }

    @Override
    public void buildRenderersAsync(final IRendererBuilderResultReceiver resultReceiver) {
        // Settings are copied now, so setters called afterwards affect only the next build; the
        // field keeps only the newest build, which is the one a later cancelBuild reaches.
        currentAsyncBuilder_ = new AsyncRendererBuilder(mainHandler_,
                                                        context_,
                                                        userAgent_,
                                                        url_,
                                                        hlsSampleSourceEventListener_,
                                                        videoTrackRendererEventListener_,
                                                        audioTrackRendererEventListener_,
                                                        id3MetaDataRenderer_ != null ? id3MetaDataRenderer_ : new NullId3Renderer(),
                                                        textRenderer_ != null ? textRenderer_ : new NullTextRenderer(),
                                                        resultReceiver);
        // The fetch starts only after construction, so the constructor's asserts run before any
        // network work is begun.
        currentAsyncBuilder_.init();
    }

    @Override
    public void cancelBuild() {
        // Does nothing when no build was started or it was already cancelled; clearing the field
        // makes a repeated call a no-op.
        if (currentAsyncBuilder_ != null) {
            currentAsyncBuilder_.cancel();
            currentAsyncBuilder_ = null;
        }
    }

    /**
     * Owns a single build: holds a snapshot of the builder's settings and receives the one-shot
     * playlist callback.
     */
    private static final class AsyncRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist> {

        public AsyncRendererBuilder(final Handler mainHandler,
                                    final Context context,
                                    final String userAgent,
                                    final String url,
                                    final HlsSampleSource.EventListener hlsSampleSourceEventListener,
                                    final MediaCodecVideoTrackRenderer.EventListener videoTrackRendererEventListener,
                                    final MediaCodecAudioTrackRenderer.EventListener audioTrackRendererEventListener,
                                    final MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>> id3MetaDataRenderer,
                                    final TextRenderer textRenderer,
                                    final IRendererBuilderResultReceiver resultReceiver) {

            // Every dependency except the user agent is required, and the URL must also be
            // non-empty.
            phenixAssert(mainHandler != null, "mainHandler must be set");
            phenixAssert(context != null, "context must be set");
            phenixAssert((url != null) && !url.isEmpty(), "url must be set");
            phenixAssert(hlsSampleSourceEventListener != null, "hlsSampleSourceEventListener must be set");
            phenixAssert(videoTrackRendererEventListener != null, "videoTrackRendererEventListener must be set");
            phenixAssert(audioTrackRendererEventListener != null, "audioTrackRendererEventListener must be set");
            phenixAssert(id3MetaDataRenderer != null, "id3MetaDataRenderer must be set");
            phenixAssert(textRenderer != null, "textRenderer must be set");
            phenixAssert(resultReceiver != null, "resultReceiver must be set");

            mainHandler_ = mainHandler;
            context_ = context;
            // A null user agent becomes an empty string, so the playlist and media data sources
            // all get a non-null value.
            userAgent_ = userAgent != null ? userAgent : "";
            hlsSampleSourceEventListener_ = hlsSampleSourceEventListener;
            videoTrackRendererEventListener_ = videoTrackRendererEventListener;
            audioTrackRendererEventListener_ = audioTrackRendererEventListener;
            id3MetaDataRenderer_ = id3MetaDataRenderer;
            textRenderer_ = textRenderer;
            resultReceiver_ = resultReceiver;

            final HlsPlaylistParser parser = new HlsPlaylistParser();
            // The playlist is fetched through its own data source, which is not tied to the
            // bandwidth meter created later for media chunks.
            playlistFetcher_ = new ManifestFetcher<>(url, new DefaultUriDataSource(context, userAgent_), parser);
        }

        public void init() {
            // singleLoad delivers onSingleManifest or onSingleManifestError on the given looper,
            // so both callbacks and the resulting receiver calls run on the main handler's thread.
            playlistFetcher_.singleLoad(mainHandler_.getLooper(), this);
        }

        public void cancel() {
            // Only sets the flag; the fetch started in init is not stopped here, but whichever
            // callback it produces returns early without reaching the result receiver.
            isCanceled_ = true;
        }

        @Override
        public void onSingleManifestError(final IOException e) {
            if (isCanceled_) {
                return;
            }

            resultReceiver_.onRendererBuilderError(e);
        }

        @Override
        public void onSingleManifest(final HlsPlaylist manifest) {
            if (isCanceled_) {
                return;
            }

            // The load control, bandwidth meter and timestamp adjuster provider are shared by
            // every sample source of this build, so all renditions draw on one buffer budget and
            // one set of timestamp adjusters.
            final LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            final PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

            // Only a master playlist can list alternate subtitle or audio renditions; a media
            // playlist leaves both flags false, so audio then comes from the main source and
            // captions are read as EIA-608.
            final boolean haveSubtitles = (manifest instanceof HlsMasterPlaylist) && !((HlsMasterPlaylist) manifest).subtitles.isEmpty();
            final boolean haveAudios = (manifest instanceof HlsMasterPlaylist) && !((HlsMasterPlaylist) manifest).audios.isEmpty();

            // Build the video renderer.
            final DefaultUriDataSource videoDataSource = new DefaultUriDataSource(context_, bandwidthMeter, userAgent_);
            // true marks this as the master chunk source; it feeds the main sample source read by
            // the video, ID3, caption and, without alternates, audio renderers.
            final HlsChunkSource videoChunkSource = new HlsChunkSource(true, videoDataSource, manifest, DefaultHlsTrackSelector.newDefaultInstance(context_), bandwidthMeter, timestampAdjusterProvider);
            // The RendererType ordinal is passed as the event source id, so listener callbacks can
            // tell the video source (0) from the audio (1) and text (2) sources.
            final HlsSampleSource sampleSource = new HlsSampleSource(videoChunkSource, loadControl, MAIN_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler_, hlsSampleSourceEventListener_, IRendererBuilder.RendererType.VIDEO.ordinal());
            // Video is scaled to fit with cropping; 5000 is the allowed joining time in
            // milliseconds and 50 the dropped-frame count at which the listener is notified.
            final MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context_, sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING, 5000, mainHandler_, videoTrackRendererEventListener_, 50);

            // Build the ID3 renderer
            final MetadataTrackRenderer id3Renderer = new MetadataTrackRenderer<>(sampleSource, new Id3Parser(), id3MetaDataRenderer_, mainHandler_.getLooper());

            // Build the audio renderer.
            final MediaCodecAudioTrackRenderer audioRenderer;
            if (haveAudios) {
                final DefaultUriDataSource audioDataSource = new DefaultUriDataSource(context_, bandwidthMeter, userAgent_);
                final HlsChunkSource audioChunkSource = new HlsChunkSource(false, audioDataSource, manifest, DefaultHlsTrackSelector.newAudioInstance(), bandwidthMeter, timestampAdjusterProvider);
                final HlsSampleSource audioSampleSource = new HlsSampleSource(audioChunkSource, loadControl, AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler_, hlsSampleSourceEventListener_, IRendererBuilder.RendererType.AUDIO.ordinal());
                // With alternate audio renditions the renderer is given both the main source and
                // the audio-only source; no DRM session manager is passed and clear samples play
                // without keys.
                audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[]{sampleSource, audioSampleSource}, MediaCodecSelector.DEFAULT, null, true, mainHandler_, audioTrackRendererEventListener_, AudioCapabilities.getCapabilities(context_), AudioManager.STREAM_MUSIC);
            } else {
                // Without alternate renditions, audio is taken from the main source alongside the
                // video.
                audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, mainHandler_, audioTrackRendererEventListener_, AudioCapabilities.getCapabilities(context_), AudioManager.STREAM_MUSIC);
            }

            // Build the text renderer
            final TrackRenderer textRenderer;
            // Separate subtitle renditions get their own chunk and sample source; otherwise
            // captions are read as EIA-608 from the main source.
            if (haveSubtitles) {
                final DefaultUriDataSource textDataSource = new DefaultUriDataSource(context_, bandwidthMeter, userAgent_);
                final HlsChunkSource textChunkSource = new HlsChunkSource(false, textDataSource, manifest, DefaultHlsTrackSelector.newSubtitleInstance(), bandwidthMeter, timestampAdjusterProvider);
                final HlsSampleSource textSampleSource = new HlsSampleSource(textChunkSource, loadControl, TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler_, hlsSampleSourceEventListener_, IRendererBuilder.RendererType.TEXT.ordinal());
                textRenderer = new TextTrackRenderer(textSampleSource, textRenderer_, mainHandler_.getLooper());
            } else {
                textRenderer = new Eia608TrackRenderer(sampleSource, textRenderer_, mainHandler_.getLooper());
            }

            // Report the result was built
            final TrackRenderer[] trackRenderers = new TrackRenderer[IRendererBuilder.RendererType.values().length];
            trackRenderers[IRendererBuilder.RendererType.VIDEO.ordinal()] = videoRenderer;
            trackRenderers[IRendererBuilder.RendererType.AUDIO.ordinal()] = audioRenderer;
            trackRenderers[IRendererBuilder.RendererType.METADATA.ordinal()] = id3Renderer;
            trackRenderers[IRendererBuilder.RendererType.TEXT.ordinal()] = textRenderer;
            // The bandwidth meter is returned with the renderers; it is the same meter every media
            // chunk source of this build reports to.
            resultReceiver_.onRendererBuilderResult(new TrackRenderersWithBandwidthMeter(trackRenderers, bandwidthMeter));
        }

        private final Handler mainHandler_;
        private final Context context_;
        private final String userAgent_;
        private final HlsSampleSource.EventListener hlsSampleSourceEventListener_;
        private final MediaCodecVideoTrackRenderer.EventListener videoTrackRendererEventListener_;
        private final MediaCodecAudioTrackRenderer.EventListener audioTrackRendererEventListener_;
        private final MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>> id3MetaDataRenderer_;
        private final TextRenderer textRenderer_;
        private final IRendererBuilderResultReceiver resultReceiver_;
        private final ManifestFetcher<HlsPlaylist> playlistFetcher_;

        /**
         * Set by cancel and read only in the two manifest callbacks.
         */
        private boolean isCanceled_;
    }

    private Handler mainHandler_;
    private Context context_;
    private String userAgent_;
    private String url_;
    private HlsSampleSource.EventListener hlsSampleSourceEventListener_;
    private MediaCodecVideoTrackRenderer.EventListener videoTrackRendererEventListener_;
    private MediaCodecAudioTrackRenderer.EventListener audioTrackRendererEventListener_;
    private MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>> id3MetaDataRenderer_;
    private TextRenderer textRenderer_;
    /**
     * The build most recently started; cleared only by cancelBuild.
     */
    private AsyncRendererBuilder currentAsyncBuilder_;
}
