/*
 * Mutable MediaObject subclass holding a position, a path, a name, a TimeItem date and a uri
 * string. Each field starts unset (0 for position, null for the rest) and is filled through its
 * setter; nothing here validates the fields or ties them together. No equals or hashCode is
 * declared in this class.
 */
package app.gallery.progress;

import com.fenvaro.photos.gallery.data.bean.MediaObject;
import com.fenvaro.photos.gallery.data.bean.TimeItem;

import org.jetbrains.annotations.Nullable;

public final class ScanProgressItem extends MediaObject {
    private int position;
    @Nullable
    private String path;
    @Nullable
    private String name;
    @Nullable
    private TimeItem dateInfo;
    @Nullable
    private String uri;

    @Nullable
    public final String getPath() {
        return this.path;
    }

    public final void setPath(@Nullable String path) {
        this.path = path;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public final TimeItem getDateInfo() {
        return this.dateInfo;
    }

    public final void setDateInfo(@Nullable TimeItem dateInfo) {
        this.dateInfo = dateInfo;
    }

    @Nullable
    public final String getUri() {
        return this.uri;
    }

    public final void setUri(@Nullable String uri) {
        this.uri = uri;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

}
