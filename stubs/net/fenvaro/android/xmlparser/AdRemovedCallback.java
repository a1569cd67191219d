// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the callback of the "remove ads" purchase.
// Nothing is ever bought, so it is never called.
package net.fenvaro.android.xmlparser;

public interface AdRemovedCallback {
    void onAdRemoved();
}
