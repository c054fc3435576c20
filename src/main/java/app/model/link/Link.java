/*
 * Wraps a URL string as a serializable value and parses it into an Android Uri on demand.
 */
package app.model.link;

import android.net.Uri;

import java.io.Serializable;

public class Link implements Serializable {

    public final String url;

    public Link(final String url) {
        this.url = url;
    }

    public final Uri toUri() {
        return Uri.parse(url);
    }
}
