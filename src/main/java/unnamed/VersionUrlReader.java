/*
 * Picks one URL field from a Version as a one-argument function: index 0 returns the displayed
 * marker URL, 1 the marker URL and 2 the video URL. A null version throws NullPointerException
 * naming it. A null field throws from the non-null check, so a returned URL is never null.
 */
package unnamed;

import com.talrerel.osmose.core.model.objects.server.Version;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class VersionUrlReader extends Lambda implements Function1 {
    public static final VersionUrlReader displayedMarkerUrl = new VersionUrlReader(0);
    public static final VersionUrlReader markerUrl = new VersionUrlReader(1);
    public static final VersionUrlReader videoUrl = new VersionUrlReader(2);
    /**
     * Fixed by the static instances at 0 to 2; any other value throws NullPointerException when
     * invoked.
     */
    public final int index;

    public VersionUrlReader(int index) {
        super(1);
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.index;
        if (i == 0) {
            Version version = (Version) obj;
            if (version != null) {
                String url = version.displayedMarkerUrl;
                // Throws IllegalStateException when the field is null, instead of returning it.
                Intrinsics.checkExpressionValueIsNotNull(url, "oldVersion.displayedMarkerUrl");
                return url;
            }
            Intrinsics.throwJavaNpe("oldVersion");
            throw null;
        } else if (i == 1) {
            Version version = (Version) obj;
            if (version != null) {
                String url = version.markerUrl;
                // Same check for the marker URL; the message names the field that was null.
                Intrinsics.checkExpressionValueIsNotNull(url, "oldVersion.markerUrl");
                return url;
            }
            Intrinsics.throwJavaNpe("oldVersion");
            throw null;
        } else if (i == 2) {
            Version version = (Version) obj;
            if (version != null) {
                String url = version.videoUrl;
                // Same check for the video URL.
                Intrinsics.checkExpressionValueIsNotNull(url, "oldVersion.videoUrl");
                return url;
            }
            Intrinsics.throwJavaNpe("oldVersion");
            throw null;
        } else {
            // Indexes outside 0 to 2 throw NullPointerException.
            throw null;
        }
    }
}
