// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: told when the promoted-app list
// has loaded; the return value says whether the list was handled.
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface AppListCallback {
    boolean onAppListLoaded(ArrayList<AppItem> list);
}
