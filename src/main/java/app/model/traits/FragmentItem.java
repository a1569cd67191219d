/*
 * Declares an item that names a Fragment class and the Bundle of arguments for it, with
 * createFragment to build the instance. FragmentDefaultsKt supplies a reflective default for
 * createFragment.
 */
package app.model.traits;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xq.worldbean.util.holder.Holder;

public interface FragmentItem extends Item {

    @Nullable
    Holder getCallback();

    void setCallback(@Nullable Holder param);

    String getId();

    String getId(String returnClass);

    String getForeignId();

    String getForeignId(String returnClass);

    @Nullable
    Object getTag();
    Object getTag(String returnClassName);

    void setId(final String value);

    void setId(final String value, String returnClass);

    void setForeignId(final String value);

    void setForeignId(final String value, String returnClass);

    void setTag(@Nullable Object value);
    void setTag(@Nullable Object value, String returnClassName);

    /**
     * The default createFragment loads this as the class to instantiate, so it must be a fully
     * qualified Fragment class name.
     */
    String getFragmentName();

    void setFragmentName(String value);

    Bundle getFragmentArguments();

    void setFragmentArguments(Bundle value);

    Fragment createFragment();
}
