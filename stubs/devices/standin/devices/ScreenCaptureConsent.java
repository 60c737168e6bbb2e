// Stand-in for the user's screen-capture consent: a MediaProjection built over a plain
// IMediaProjection, for the example and the tests to hand to
// AndroidPCastFactory.setMediaProjection, as an app does once the user has agreed.
package standin.devices;

import android.content.Context;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;

public final class ScreenCaptureConsent {
  private ScreenCaptureConsent() {}

  public static MediaProjection grant(Context context) {
    return new MediaProjection(context, new IMediaProjection.Default());
  }
}
