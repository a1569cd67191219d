/*
 * Radio button that carries an extra string value. The value is read once from the layout's value
 * attribute when the button is built, and setValue can change it later. Both shorter constructors
 * delegate to the three-argument one with the platform radio button style.
 */
package com.fenvaro.simplevideoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.fenvaro.simplevideoplayer.AttrIds;

public class ValueRadioButton extends AppCompatRadioButton {
    private String value;

    public ValueRadioButton(Context context) {
        this(context, null);
    }

    public ValueRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public ValueRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads only the attribute listed in AttrIds.valueRadioButtonAttrs, and getString yields
        // null when the layout omits it. recycle returns the TypedArray for reuse, so it must not
        // be read afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.valueRadioButtonAttrs);
        value = a.getString(AttrIds.valueAttrIndex);
        a.recycle();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
