/*
 * Preference row that shows a badge with the number of new apps reported by PromotionHelper.
 * onBindViewHolder caches the badge TextView from the bound layout and applies the badge rule.
 * updateBadge reapplies the same rule to the cached view, so it does nothing until the row has
 * been bound at least once.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import net.fenvaro.android.xmlparser.PromotionHelper;

import sweet.selfie.beauty.camera.R;

public class RecommendPreference extends Preference {
    private TextView badgeView;

    public RecommendPreference(Context context) {
        super(context);
    }

    public RecommendPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RecommendPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void updateBadge() {
        if (badgeView != null) {
            // The badge shows only when it is not hidden and the count is above zero; otherwise
            // GONE frees its space in the layout.
            if (!PromotionHelper.isBadgeHidden() && PromotionHelper.getNewAppCount() > 0) {
                badgeView.setText(String.valueOf(PromotionHelper.getNewAppCount()));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // If the bound layout has no view with this id, the field is null and both methods skip
        // the badge.
        badgeView = (TextView) holder.findViewById(R.id.tv_badge);
        if (badgeView != null) {
            if (!PromotionHelper.isBadgeHidden() && PromotionHelper.getNewAppCount() > 0) {
                badgeView.setText(String.valueOf(PromotionHelper.getNewAppCount()));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }
}
