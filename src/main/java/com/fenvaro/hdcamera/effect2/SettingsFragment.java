/*
 * Builds the camera settings screen from R.xml.camera_settings, with values read and written
 * through the CameraPreferences data store. The ad-removal entry is dropped once ads are removed,
 * and the recommendation entry when no gift apps exist. The photo size list keeps its summary in
 * step with the chosen entry, and clicks on the action entries open the matching screen or helper.
 */
package com.fenvaro.hdcamera.effect2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.ui.RecommendPreference;

import net.fenvaro.android.xmlparser.AdRemovedCallback;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.PromotionManager;

import sweet.selfie.beauty.camera.R;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private RecommendPreference recommendPreference;

    /**
     * Left empty: preferences are added in onCreate once the data store has been set.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CameraPreferences preference = CameraPreferences.getInstance(getActivity());
        // The data store must be set before addPreferencesFromResource, so the inflated
        // preferences read and save their values through CameraPreferences.
        getPreferenceManager().setPreferenceDataStore(preference);
        addPreferencesFromResource(R.xml.camera_settings);
        ListPreference previewSize = (ListPreference) findPreference("Photosize");
        recommendPreference = (RecommendPreference) findPreference("pref_recommendation_key");
        previewSize.setOnPreferenceChangeListener(this);
        // Shows the label of the stored choice; onPreferenceChange updates it on every change.
        previewSize.setSummary(previewSize.getEntry());

        if(PromotionHelper.isAdsRemoved(getActivity())){
            getPreferenceScreen().removePreference(findPreference("pref_camera_ad_key"));
        }

        if (!PromotionManager.hasGiftApps(getActivity())) {
            getPreferenceScreen().removePreference(findPreference("pref_recommendation_key"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        setDivider(ContextCompat.getDrawable(getContext(), R.drawable.divider_settings));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recommendPreference != null)
            recommendPreference.updateBadge();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the photo size list is registered here. The new value is parsed as an integer and
        // stored under "pref_video_ouration", so "720" stores 720; returning true lets the list
        // save the value as well.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            //查找该值在键值对中的下标
            int newIndex = listPreference.findIndexOfValue((String) newValue);
            //获取设置项中的所有文本内容
            CharSequence[] entries = listPreference.getEntries();
            CameraPreferences.getInstance(getContext()).putInt("pref_video_ouration", Integer.parseInt((String) newValue));
            //将listPreference数据显示用户查看
            listPreference.setSummary(entries[newIndex]);
        }
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Handled only when the superclass did not consume the click; a known key starts its
        // action and returns true, and any other key returns false.
        if (!super.onPreferenceTreeClick(preference)) {
            switch (preference.getKey()){
                case "pref_privacy_key":
                    PrivacyActivity.start(getContext(),null,true);
                    return true;
                case "pref_camera_ad_key":
                    // The entry disappears only after the callback confirms removal, which matches
                    // the check in onCreate.
                    AdHelper.getInstance().removeAds(getActivity(), new AdRemovedCallback() {
                        @Override
                        public void onAdRemoved() {
                            getPreferenceScreen().removePreference(findPreference("pref_camera_ad_key"));
                        }
                    });
                    return true;
                case "pref_recommendation_key":
                    Intent giftActivity = new Intent(getActivity(), GiftWithGameActivity.class);
                    startActivity(giftActivity);
                    return true;
                case "pref_promotion_ic_feedback":
                    FeedbackActivity.start(requireActivity(), 1);
                    return true;
                case "pref_evaluation_key":
                    PromotionManager.showRateDialog(getActivity());
                    return true;
                case "pref_camera_updates_key":
                    PromotionHelper.checkUpdates(getActivity());
                    return true;
            }
        }

        return false;
    }
}
