package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import sweet.selfie.beauty.camera.R;

/**
 * Preference category with a custom layout and a grey title.
 */
public class ContactsPreferenceCategory extends PreferenceCategory {

    public ContactsPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.item_mycategory);
    }

    /**
     * Binds the title into the custom title view of the layout.
     *
     * @param holder The holder of the category's views.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        CharSequence title = getTitle();
        // With no title, the custom view keeps whatever the layout holds.
        if (title == null) {
            return;
        }

        // The layout may lack this id, so a missing view is skipped rather than failing.
        TextView titleView = holder.itemView.findViewById(R.id.preference_title);
        if (titleView != null) {
            titleView.setTextColor(Color.parseColor("#6c6c6c"));
            titleView.setText(title);

        }
    }
}
