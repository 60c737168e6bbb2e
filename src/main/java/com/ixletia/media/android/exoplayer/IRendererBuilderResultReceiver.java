package com.ixletia.media.android.exoplayer;

/**
 * Listener for receiving callback from a {@link IRendererBuilder}
 * build operation
 */
/* package */ interface IRendererBuilderResultReceiver {

        /**
         * Invoked with the result of a renderer builder operation.
         *
         * @param renderers Generated renderers.
         */
        void onRendererBuilderResult(final TrackRenderersWithBandwidthMeter renderers);

        /**
         * Invoked if a renderer build failure occurs.
         *
         * @param e The cause of the failure.
         */
        void onRendererBuilderError(final Exception e);
    }
