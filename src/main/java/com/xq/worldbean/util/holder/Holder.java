/*
 * Declares a generic interface Holder with one type parameter and no members.
 */
package com.xq.worldbean.util.holder;

public interface Holder<T> {

}
