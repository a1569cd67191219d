/*
 * Describes one search result group: a year and month, address parts (admin, locality,
 * thoroughfare, country), a title, search text, a label, a count and the MediaItems it covers.
 * Natural ordering sorts by count, largest first, and equals, hashCode and toString cover all
 * twelve fields. Parceling writes the eleven non-list fields in a fixed order that the Parcel
 * constructor reads back, so mediaList is not carried across and arrives as a new empty list.
 */
package com.fenvaro.photos.gallery.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchResult implements Comparable<SearchResult>, Parcelable {
    @Nullable
    private String year;
    @Nullable
    private String month;

    /**
     * Set independently of mediaList; nothing here keeps it equal to the list size.
     */
    private int count;
    /**
     * Final but handed out as-is by getMediaList, so callers share and can change the same list,
     * which also changes equals and hashCode.
     */
    @NotNull
    private final
    List<MediaItem> mediaList;
    @Nullable
    private String address;

    @Nullable
    private String admin;

    @Nullable
    private String locality;
    @Nullable
    private String thoroughfare;

    @Nullable
    private String countryName;

    @Nullable
    private String title;

    @Nullable
    private String searchText;
    @Nullable
    private String label;

    @Override
    public int compareTo(@NotNull SearchResult o) {
        // Arguments are swapped to sort descending: for this.count 5 and o.count 3, compare(3, 5)
        // gives -1, so this comes first.
        return Intrinsics.compare(o.count, count);
    }

    public int getCount() {
        return count;
    }


    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @NotNull
    public List<MediaItem> getMediaList() {
        return mediaList;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Identity shortcut, then field-by-field comparison where areEqual treats two nulls as
        // equal and compares mediaList by List equality.
        if (this == other) return true;
        if (!(other instanceof SearchResult)) return false;

        SearchResult that = (SearchResult) other;

        if (!Intrinsics.areEqual(year, that.year)) return false;
        if (!Intrinsics.areEqual(month, that.month)) return false;
        if (count != that.count) return false;
        if (!Intrinsics.areEqual(mediaList, that.mediaList)) return false;
        if (!Intrinsics.areEqual(address, that.address)) return false;
        if (!Intrinsics.areEqual(admin, that.admin)) return false;
        if (!Intrinsics.areEqual(locality, that.locality)) return false;
        if (!Intrinsics.areEqual(thoroughfare, that.thoroughfare)) return false;
        if (!Intrinsics.areEqual(countryName, that.countryName)) return false;
        if (!Intrinsics.areEqual(title, that.title)) return false;
        if (!Intrinsics.areEqual(searchText, that.searchText)) return false;
        if (!Intrinsics.areEqual(label, that.label)) return false;
        return true;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int hashCode() {
        // Uses the same twelve fields as equals, each null counting as 0 and each step multiplying
        // by 31, so equal objects get equal hashes.
        int result = year != null ? year.hashCode() : 0;
        result = 31 * result + (month != null ? month.hashCode() : 0);
        result = 31 * result + count;
        result = 31 * result + (mediaList != null ? mediaList.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (admin != null ? admin.hashCode() : 0);
        result = 31 * result + (locality != null ? locality.hashCode() : 0);
        result = 31 * result + (thoroughfare != null ? thoroughfare.hashCode() : 0);
        result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (searchText != null ? searchText.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    @Override
    @NotNull
    public String toString() {
        // The m-prefixed labels differ from the field names they print.
        return "SearchResult(mYear=" + year
                + ", mMonth=" + month
                + ", mCount=" + count
                + ", mList=" + mediaList
                + ", mAddress=" + address
                + ", mAdmin=" + admin
                + ", mLocality=" + locality
                + ", mThoroughfare=" + thoroughfare
                + ", mCountryName=" + countryName
                + ", mTitle=" + title
                + ", mSearchText=" + searchText
                + ", mLabel=" + label
                + ")";
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor one for one; adding a
        // field needs the same position in both.
        dest.writeString(year);
        dest.writeString(month);
        dest.writeInt(count);
        dest.writeString(address);
        dest.writeString(admin);
        dest.writeString(locality);
        dest.writeString(thoroughfare);
        dest.writeString(countryName);
        dest.writeString(title);
        dest.writeString(searchText);
        dest.writeString(label);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    @NotNull
    public static final SearchResultCreator CREATOR = new SearchResultCreator(null);

    public SearchResult() {
        // Mask 4095 is 0xFFF, all twelve bits set, so every field takes its default: null strings,
        // count 0 and a new empty ArrayList.
        this(null, null, 0, null, null, null, null, null, null, null, null, null, 4095, null);
    }

    public SearchResult(@NotNull Parcel parcel) {
        // Starting from all defaults guarantees a non-null mediaList, since the parcel does not
        // hold one; the reads then fill the other fields in write order.
        this(null, null, 0, null, null, null, null, null, null, null, null, null, 4095, null);
        year = parcel.readString();
        month = parcel.readString();
        count = parcel.readInt();
        address = parcel.readString();
        admin = parcel.readString();
        locality = parcel.readString();
        thoroughfare = parcel.readString();
        countryName = parcel.readString();
        title = parcel.readString();
        searchText = parcel.readString();
        label = parcel.readString();
    }

    public SearchResult(@Nullable String year, @Nullable String month, int count,
                 @NotNull List<MediaItem> mList,
                 @Nullable String address, @Nullable String admin,
                 @Nullable String locality,
                 @Nullable String thoroughfare,
                 @Nullable String countryName,
                 @Nullable String title,
                 @Nullable String searchText,
                 @Nullable String label) {
        // Rejects a null list with an exception naming mList, keeping mediaList non-null for
        // getMediaList and hashCode.
        Intrinsics.checkNotNullParameter(mList, "mList");
        this.year = year;
        this.month = month;
        this.count = count;
        this.mediaList = mList;
        this.address = address;
        this.admin = admin;
        this.locality = locality;
        this.thoroughfare = thoroughfare;
        this.countryName = countryName;
        this.title = title;
        this.searchText = searchText;
        this.label = label;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public SearchResult(String year, String month, int count, List mediaList, String address, String admin,
                 String locality, String thoroughfare, String countryName, String title, String searchText,
                 String label, int mask, DefaultConstructorMarker marker) {
        // For example mask 0x9 gives year null and a new ArrayList for mediaList while keeping the
        // other arguments; the label test is written the other way round but has the same effect.
        this((mask & 1) != 0 ? null : year, (mask & 2) != 0 ? null : month, (mask & 4) != 0 ? 0 : count,
                (mask & 8) != 0 ? new ArrayList() : mediaList, (mask & 0x10) != 0 ? null : address,
                (mask & 0x20) != 0 ? null : admin, (mask & 0x40) != 0 ? null : locality,
                (mask & 0x80) != 0 ? null : thoroughfare, (mask & 0x100) != 0 ? null : countryName,
                (mask & 0x200) != 0 ? null : title, (mask & 0x400) != 0 ? null : searchText,
                (mask & 0x800) == 0 ? label : null);
    }

    public static final class SearchResultCreator implements Creator<SearchResult> {

        private SearchResultCreator() {
        }

        public SearchResultCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public SearchResult createFromParcel(@NotNull Parcel source) {
            // Delegates to the Parcel constructor, which reads fields in writeToParcel's order.
            return new SearchResult(source);
        }

        @Override
        @NotNull
        public SearchResult[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new SearchResult[size];
        }
    }
}
