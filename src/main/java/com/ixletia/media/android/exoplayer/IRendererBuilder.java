package com.ixletia.media.android.exoplayer;

import android.content.Context;
import android.os.Handler;

/**
 * Builds {@link com.google.android.exoplayer.TrackRenderer}s used to render audio/video.
 */
/* package */ interface IRendererBuilder {

    /**
     * Track renderer type
     */
    public static enum RendererType {
        /**
         * Ordinals index the built renderer array and serve as sample source event ids. Reordering
         * or inserting a constant changes both, and every slot must still be filled.
         */
        VIDEO,
        AUDIO,
        TEXT,
        METADATA;
    }

    public enum RenderBuilderState {

        /**
         * Renderer builder is idle
         */
        RENDERER_BUILDING_STATE_IDLE,

        /**
         * Renderer builder is currently building rendering
         */
        RENDERER_BUILDING_STATE_BUILDING,

        /**
         * Renderer builder has built the renderer
         */
        RENDERER_BUILDING_STATE_BUILT,
    }

    /**
     * Sets the main handler
     *
     * @param handler to set
     * @return this instance for chaining
     */
    IRendererBuilder withMainHandler(final Handler handler);

    /**
     * Sets the URL
     *
     * @param url of the HLS to render
     * @return this instance for chaining
     */
    IRendererBuilder withUrl(final String url);

    /**
     * Sets the user agent
     *
     * @param userAgent to set
     * @return this instance for chaining
     */
    IRendererBuilder withUserAgent(final String userAgent);

    /**
     * Sets the android context
     *
     * @param context to set
     * @return this instance for chaining
     */
    IRendererBuilder withContext(final Context context);

    /**
     * Builds video and audio {@link com.google.android.exoplayer.TrackRenderer}s asynchronously.
     * The {@code callback} is invoked with the built renderers or with an error {@link Exception}.
     *
     * @param callback The callback to invoke with the result.
     */
    void buildRenderersAsync(IRendererBuilderResultReceiver callback);

    /**
     * Cancels build of renderers if currently building
     */
    void cancelBuild();
}
