/*
 * Reads and writes lists of MediaItem in a Bundle as parcelable array lists.
 */
package app.ui.window;

import android.os.Bundle;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Utility methods for working with bundles */
public final class BundleUtils
{

    @NotNull
    public static final ArrayList<MediaItem> getMediaItemList(@NotNull Bundle $this$getMediaItemList,
            @NotNull String key) {
        // Always returns a new list, which stays empty when the key is absent or holds no list, so
        // callers never get null.
        ArrayList list = new ArrayList();
        ArrayList arrayList = $this$getMediaItemList.getParcelableArrayList(key);
        if (arrayList != null) {
            list.addAll(arrayList);
        }
        return list;
    }
    public static final void putMediaItemList(@NotNull Bundle $this$putMediaItemList,
            @NotNull String key, @NotNull List<MediaItem> list) {
        // putParcelableArrayList needs an ArrayList, so any List is copied into one first.
        ArrayList<MediaItem> arrayList = new ArrayList();
        arrayList.addAll(list);
        $this$putMediaItemList.putParcelableArrayList(key, (ArrayList)arrayList);
    }

}
