// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: one promoted product. The
// product list is always empty (no server), so none is ever made.
package net.fenvaro.android.xmlparser;

public class ProductItem {
}
