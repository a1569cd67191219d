// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the ads consent. No ad is ever
// shown, so no consent is needed and the gift entries may show.
package net.fenvaro.android.xmlparser.consent;

public class ConsentHelper {

    public static boolean canShowGift() {
        return true;
    }
}
