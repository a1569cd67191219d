package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Log;

import app.gallery.datasync.Settings2;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.Calendar;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Central preferences manager for application settings.
 * <p>
 * This class manages persistent application settings using secure storage when available.
 * It provides type-safe access to preference values and picks the storage for sensitive
 * data based on Android version.
 * <p>
 * Features:
 * <ul>
 *   <li>Encrypted storage for sensitive data like passwords</li>
 *   <li>Standard storage for non-sensitive preferences</li>
 *   <li>Language preference tracking to detect system changes</li>
 *   <li>Singleton pattern for centralized access</li>
 * </ul>
 */
public final class AppPreferences {
    /**
     * Singleton instance for application-wide preference access
     */
    private static AppPreferences instance;

    /**
     * Kotlin-style companion object that holds the synchronized factory for the shared instance.
     */
    @NotNull
    public static final InstanceProvider Companion = new InstanceProvider(null);
    /**
     * Preference file name used for secure storage
     */
    private final String prefsFileName = "app_shared_prefs";

    /**
     * Encrypted shared preferences for sensitive data
     */
    private final SharedPreferences encryptedPrefs;

    /**
     * Standard shared preferences for non-sensitive settings
     */
    private final SharedPreferences defaultPrefs;

    /**
     * Creates a new preferences manager with the given context.
     * <p>
     * This constructor initializes both encrypted and standard preference storage,
     * using encrypted storage when available on the device.
     *
     * @param context Application context for accessing preferences
     */
    public AppPreferences(@NotNull Context context) {
        // On API 23 and above the encrypted store is tried first; on older versions, or if it
        // fails, both fields point at the default preferences.
        SharedPreferences preferences;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
                String masterKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);
                // Keys are encrypted with AES256-SIV, which is deterministic so that lookups work,
                // and values with AES256-GCM.
                preferences = EncryptedSharedPreferences.create("app_shared_prefs", masterKeyAlias, context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (Exception e) {
                // Fall back to standard storage when encrypted storage cannot be created
                preferences = PreferenceManager.getDefaultSharedPreferences(context);
            }
        } else {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        this.encryptedPrefs = preferences;
        // Always the plain default store; settings and the legacy password live here whatever the
        // outcome above.
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Gets the singleton instance of the preferences manager.
     *
     * @return The preferences manager instance, or null if not initialized
     */
    public static final AppPreferences getInstance() {
        // Returns null until something has set the instance; InstanceProvider.getInstance creates
        // it when needed.
        return instance;
    }

    /**
     * Sets the singleton instance of the preferences manager.
     *
     * @param appPreferences The instance to set
     */
    public static final void setInstance(AppPreferences appPreferences) {
        instance = appPreferences;
    }

    /**
     * Gets the last saved language code.
     * <p>
     * This is used to detect system language changes.
     *
     * @return The language code (like "en", "es") or null if not set
     */
    private final String getSavedLanguage() {
        return this.defaultPrefs.getString("key_prefs_current_language", null);
    }

    /**
     * Gets the private password from standard, unencrypted storage.
     *
     * @return The stored private password or null if not set
     */
    private final String getPrivatePasswordRaw() {
        return this.defaultPrefs.getString("key_prefs_private_password", null);
    }

    /**
     * Determines if legacy storage should be used instead of encrypted storage.
     * <p>
     * Legacy storage is used when Settings2 reports 1 or 2.
     *
     * @return True if legacy storage should be used
     */
    private final boolean useLegacyStorage() {
        Settings2.Companion companion = Settings2.companion;
        // Calls getMaxRetries twice, so a value that changes between the two calls could give a
        // mixed result.
        return companion.getMaxRetries() == 1 || companion.getMaxRetries() == 2;
    }

    /**
     * Saves a private password to standard, unencrypted storage.
     * <p>
     * This is used for older Android versions and in legacy mode.
     *
     * @param password The password to store
     */
    private final void savePrivatePassword(String password) {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        edit.putString("key_prefs_private_password", password);
        edit.apply();
    }

    /**
     * Sets the application theme.
     *
     * @param theme Theme identifier constant
     */
    public final void setTheme(int theme) {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        edit.putInt("key_theme", theme);
        edit.apply();
    }

    public final boolean hasGeneratedFeaturedOfYear() {
        // The flag key gains the current calendar year as a suffix, so the check resets every
        // year, for example "key_prefs_generate_featured_of_year2025" in one year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        SharedPreferences sharedPreferences = this.defaultPrefs;
        StringBuilder sb = new StringBuilder();
        sb.append("key_prefs_generate_featured_of_year");
        sb.append(year);
        return sharedPreferences.getBoolean(sb.toString(), false);
    }

    /**
     * Gets the orientation setting for the detail screen.
     *
     * @return The screen orientation value (default: -1)
     */
    public final int getDetailScreenFlip() {
        // Uses a hyphenated key, unlike the underscore keys used elsewhere; renaming it would lose
        // values already stored.
        return this.defaultPrefs.getInt("key-detail-screen-flip", -1);
    }

    /**
     * Gets the private password from the appropriate storage.
     * <p>
     * Uses encrypted storage when available and not in legacy mode.
     *
     * @return The private password or null if not set
     */
    @Nullable
    public final String getPrivatePassword() {
        // Must use the same condition as setPrivatePassword, otherwise the password would be read
        // from a different store than it was written to.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || useLegacyStorage()) {
            return getPrivatePasswordRaw();
        }
        // If the encrypted store failed to open, this falls through to the default preferences
        // under the same key.
        return this.encryptedPrefs.getString("key_prefs_private_password", null);
    }

    /**
     * Gets the number of columns to display in the photos view.
     *
     * @return The number of columns (default: 0)
     */
    public final int getPhotosSpanCount() {
        return this.defaultPrefs.getInt("key_photos_span_count", 0);
    }

    /**
     * Gets persisted orientation setting for the whole app.
     *
     * @return The screen orientation value (default: -1)
     */
    public final int getScreenFlip() {
        return this.defaultPrefs.getInt("key_screen_flip", -1);
    }

    /**
     * Gets the current simple UI mode.
     *
     * @return The UI mode constant (default: 0)
     */
    public final int getSimpleCurrentUi() {
        return this.defaultPrefs.getInt("key_prefs_simple_current_ui", 0);
    }

    /**
     * Gets the current app theme.
     *
     * @return The theme identifier constant (default: -1)
     */
    public final int getTheme() {
        return this.defaultPrefs.getInt("key_theme", -1);
    }

    /**
     * Checks if geo processing has completed successfully.
     *
     * @return True if geo processing has completed successfully
     */
    public final boolean isGeoProcessSuccess() {
        return this.defaultPrefs.getBoolean("key_geo_process_success", false);
    }

    /**
     * Checks if the system language has changed since last save.
     *
     * @return True if the system language differs from the last saved language
     */
    public final boolean isLanguageChanged() {
        String tag = Reflection.getOrCreateKotlinClass(AppPreferences.class).getSimpleName();
        Locale locale = Locale.getDefault();
        Log.i(tag, "Locale.getDefault().language: " + locale.getLanguage());
        String savedLanguage = getSavedLanguage();
        Locale currentLocale = Locale.getDefault();
        // Returns true when no language has been saved yet, because the null saved value does not
        // match the current language.
        return !Intrinsics.areEqual(savedLanguage, currentLocale.getLanguage());
    }

    /**
     * Checks if privacy tips have been shown to the user.
     *
     * @return True if privacy tips have been shown
     */
    public final boolean isPrivacyTipsShown() {
        return this.defaultPrefs.getBoolean("key_privacy_tips", false);
    }

    /**
     * Saves the upgrade flag to indicate the app has been upgraded.
     *
     * @param upgraded Whether the app has been upgraded
     */
    public final void setAppUpgrade(boolean upgraded) {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        edit.putBoolean("key_is_app_upgrade", upgraded);
        edit.apply();
    }

    /**
     * Sets the screen orientation preference for the detail screen.
     *
     * @param flip Screen orientation value
     */
    public final void setDetailScreenFlip(int flip) {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        edit.putInt("key-detail-screen-flip", flip);
        edit.apply();
    }

    /**
     * Sets the private password in the appropriate storage.
     * <p>
     * Uses encrypted storage when available and not in legacy mode.
     *
     * @param password New private password value
     */
    public final void setPrivatePassword(@NotNull String password) {
        // Below API 23, or in legacy mode, the password is written in plain text to the default
        // preferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !useLegacyStorage()) {
            SharedPreferences.Editor edit = this.encryptedPrefs.edit();
            edit.putString("key_prefs_private_password", password);
            edit.apply();
            return;
        }
        savePrivatePassword(password);
    }

    /**
     * Must build the same year-suffixed key as hasGeneratedFeaturedOfYear, or the check will never
     * see the flag.
     */
    public final void markFeaturedOfYearGenerated() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        StringBuilder sb = new StringBuilder();
        sb.append("key_prefs_generate_featured_of_year");
        sb.append(year);
        edit.putBoolean(sb.toString(), true);
        edit.apply();
    }

    /**
     * Marks geo processing as successfully completed.
     */
    public final void setGeoProcessSuccess() {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        edit.putBoolean("key_geo_process_success", true);
        edit.apply();
    }

    /**
     * Saves the current system language.
     * <p>
     * This is used to detect future language changes.
     */
    public final void saveCurrentLanguage() {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        Locale locale = Locale.getDefault();
        // Only the language part is stored, so changing region alone, for example en-US to en-GB,
        // is not detected as a change.
        edit.putString("key_prefs_current_language", locale.getLanguage());
        edit.apply();
    }

    /**
     * Sets the number of columns to display in the photos view.
     *
     * @param spanCount Number of columns
     */
    public final void setPhotosSpanCount(int spanCount) {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        edit.putInt("key_photos_span_count", spanCount);
        edit.apply();
    }

    /**
     * Marks whether privacy tips have been shown to the user.
     *
     * @param shown Whether privacy tips have been shown
     */
    public final void setPrivacyTips(boolean shown) {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        edit.putBoolean("key_privacy_tips", shown);
        edit.apply();
    }

    /**
     * Sets the persisted screen orientation for the whole app.
     *
     * @param flip Screen orientation value
     */
    public final void setScreenFlip(int flip) {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        edit.putInt("key_screen_flip", flip);
        edit.apply();
    }

    /**
     * Sets the current simple UI mode.
     *
     * @param ui UI mode constant
     */
    public final void setSimpleCurrentUi(int ui) {
        SharedPreferences.Editor edit = this.defaultPrefs.edit();
        edit.putInt("key_prefs_simple_current_ui", ui);
        edit.apply();
    }

    /**
     * Singleton provider for thread-safe access to the preferences manager.
     */
    public static final class InstanceProvider {
        /**
         * Private constructor to prevent direct instantiation.
         */
        private InstanceProvider() {
        }

        public /* synthetic */ InstanceProvider(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Gets the singleton instance of the preferences manager.
         * <p>
         * Creates a new instance if one doesn't exist already.
         * This method is synchronized to ensure thread safety.
         *
         * @param context Application context
         * @return The singleton instance of AppPreferences
         */
        @NotNull
        public final synchronized AppPreferences getInstance(@NotNull Context context) {
            // Synchronized on the provider so that two threads cannot both create an instance; the
            // context passed on later calls is ignored.
            if (AppPreferences.getInstance() == null) {
                AppPreferences.setInstance(new AppPreferences(context));
            }
            AppPreferences instance = AppPreferences.getInstance();
            return instance;
        }
    }
}
