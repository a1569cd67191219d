/*
 * Holds one camera effect's metadata and derives its on-disk paths, icon URL and localized display
 * name from it. All file paths follow rootPath/effect/typeName/…, built by getTypeDir,
 * getEffectPath and getFilePath, and getFaceUnityItem wraps the effect path in a lazily created,
 * cached effect object. Display names live in displayNameMap, which serializeDescriptions and
 * restoreDescriptions turn into and back from Java-serialized bytes cached in descriptionBytes;
 * putDisplayName clears that cache. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order.
 */
package com.fenvaro.hdcamera.remote.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvaro.hdcamera.remote.UrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EffectBean implements Parcelable {

    private final int typeId;
    private final String typeName;
    private final String effectName;
    private final String iconName;
    /**
     * Null means there is no extra file, and writeToParcel encodes that case with a flag.
     */
    private String fileName = null;
    private String versionNumber;
    private boolean isExist = false;
    private int sortIndex;
    /**
     * Starts at 1, the same value the downloadState column gets as its default in the migrations.
     */
    private int downloadState = 1;
    /**
     * Built on the first getFaceUnityItem call and reused after that.
     */
    private com.faceunity.entity.Effect faceUnityItem;
    /**
     * isHot counts any value above zero as hot.
     */
    private int hot;
    private boolean isLocal = false;
    private int position;
    private final int maxFaces;
    /**
     * Keyed by language code, matched against Locale.getLanguage in the lookups. It stays null
     * until a name is put or restored.
     */
    private Map<String, String> displayNameMap;
    /**
     * Serialized form of displayNameMap; null means it must be rebuilt from the map.
     */
    private byte[] descriptionBytes;

    private String musicName;
    private final String rootPath;

    public static final Parcelable.Creator<EffectBean> CREATOR = new Parcelable.Creator<EffectBean>() {
        @Override
        public EffectBean createFromParcel(Parcel parcel) {
            return new EffectBean(parcel);
        }

        @Override
        public EffectBean[] newArray(int size) {
            return new EffectBean[size];
        }
    };

    public EffectBean(int typeId, String typeName, String effectName, String iconName, String rootPath, int maxFaces) {
        this.typeId = typeId;
        this.typeName = typeName;
        this.effectName = effectName;
        this.iconName = iconName;
        this.rootPath = rootPath;
        this.maxFaces = maxFaces;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one side must be
     * mirrored on the other or every later field is misread. Fields not in the parcel (hot,
     * isLocal, position, sortIndex, versionNumber, descriptionBytes) keep their defaults.
     */
    protected EffectBean(Parcel parcel) {
        typeId = parcel.readInt();
        maxFaces = parcel.readInt();
        typeName = parcel.readString();
        effectName = parcel.readString();
        iconName = parcel.readString();
        // musicName may be null; readString returns null in that case.
        musicName = parcel.readString();
        // The writer puts 1 here when fileName was null, so 0 means a string follows. For example,
        // a fileName of a.zip is written as 0 and then a.zip.
        if (0 == parcel.readInt()) {
            fileName = parcel.readString();
        }
        rootPath = parcel.readString();
        this.isExist = 1 == parcel.readInt();
        this.downloadState = parcel.readInt();
        // Nonzero means writeToParcel wrote a map; otherwise displayNameMap stays null.
        if (0 != parcel.readInt()) {
            displayNameMap = new HashMap<>();
            parcel.readMap(displayNameMap, HashMap.class.getClassLoader());
        }
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getMusicName() {
        return musicName;
    }

    public boolean isExist() {
        return isExist;
    }

    public boolean isHot() {
        return hot > 0;
    }

    /**
     * The effect path is checked for every type. In the type-8 branch the non-short-circuit & runs
     * both exists calls before combining their results.
     */
    public boolean hasFiles() {
        File effectFile = new File(getEffectPath());
        // Effects of type 8 also need their extra file
        if (typeId == 8) {
            File extraFile = new File(getFilePath());
            return effectFile.exists() & extraFile.exists();
        }
        return effectFile.exists();
    }

    /**
     * Keeps the bytes as the cached descriptionBytes and decodes them back into displayNameMap. A
     * null array changes only the cache and leaves the map as it was. If decoding fails, the map
     * becomes null but the raw bytes stay cached, so serializeDescriptions then returns them
     * unchanged.
     */
    public void restoreDescriptions(byte[] byteArray) {
        this.descriptionBytes = byteArray;
        if (byteArray != null) {
            ByteArrayInputStream baip = null;
            ObjectInputStream ois = null;
            try {
                baip = new ByteArrayInputStream(byteArray);
                ois = new ObjectInputStream(baip);
                displayNameMap = (HashMap<String, String>) ois.readObject();
            } catch (ClassNotFoundException | IOException ignored) {
                displayNameMap = null;
            } finally {
                // Each stream is closed in its own try, so a failure while closing one does not
                // skip the other.
                if (null != ois) {
                    try {
                        ois.close();
                    } catch (IOException ignored) {
                    }
                }
                if (null != baip) {
                    try {
                        baip.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setExist(boolean exist) {
        isExist = exist;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLocale(Locale mLocale) {
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /**
     * This updates the map and clears any cached descriptionBytes, so
     * serializeDescriptions rebuilds them from the map.
     */
    public void putDisplayName(String language, String value) {
        if (null == displayNameMap) {
            displayNameMap = new HashMap<>();
        }
        displayNameMap.put(language, value);
        descriptionBytes = null;
    }

    /**
     * Uses the device's default locale at the time of the call.
     */
    public String getDisplayName() {
        return getDisplayNameForLocale(Locale.getDefault());
    }

    /**
     * Looks up the given locale's language first, then the default locale's language; a null
     * locale goes straight to the default. For example, with the map {en=Hat}, locale fr and
     * default en, the fr lookup misses and Hat is returned. The result is null when the map is
     * null or neither language is present.
     */
    public String getDisplayNameForLocale(Locale locale) {
        String description = null;
        if (null != displayNameMap) {
            if (null != locale) {
                description = displayNameMap.get(locale.getLanguage());
            }
            if (null == description) {
                description = displayNameMap.get(Locale.getDefault().getLanguage());
            }
        }
        return description;
    }

    /**
     * Returns the cached bytes when present. Otherwise, if a map exists, it Java-serializes the
     * map and caches the result. It returns null when both are null, or when writing fails, which
     * leaves the cache empty so a later call tries again.
     */
    public byte[] serializeDescriptions() {
        if (descriptionBytes == null && displayNameMap != null) {
            ByteArrayOutputStream baops = null;
            ObjectOutputStream oos = null;
            try {
                baops = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(baops);
                oos.writeObject(displayNameMap);
                descriptionBytes = baops.toByteArray();
            } catch (IOException e) {
                return null;
            } finally {
                if (null != oos) {
                    try {
                        oos.close();
                    } catch (IOException ignored) {
                    }
                }
                if (null != baops) {
                    try {
                        baops.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return descriptionBytes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getDownloadState() {
        return downloadState;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on effectName alone, consistent with hashCode; a bean whose effectName is
        // null is equal to nothing.
        if (obj instanceof EffectBean && null != effectName) {
            EffectBean item = (EffectBean) obj;
            return effectName.equals(item.getEffectName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return null != effectName ? effectName.hashCode() : 0;
    }

    /**
     * Created once and cached. It is built only from final fields (effectName, maxFaces, typeId
     * and the parts of getEffectPath), so it matches this bean for the bean's whole life.
     */
    public com.faceunity.entity.Effect getFaceUnityItem() {
        if (faceUnityItem == null) {
            faceUnityItem = new com.faceunity.entity.Effect(
                    effectName,
                    0,
                    getEffectPath(),
                    maxFaces,
                    typeId,
                    0);
        }
        return faceUnityItem;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * Local effects resolve to a bundled asset URL. Other effects pass typeName/iconName to
     * UrlBuilder.buildUrl with the arCamera/effects/ prefix: for example, typeName sticker and
     * iconName cat.png give sticker/cat.png on Android, where File.separator is a slash.
     */
    public String getIconPath() {
        if (isLocal) {
            return "file:///android_asset/Local/" + iconName;
        }
        StringBuilder sb = new StringBuilder(typeName);
        sb.append(File.separator).append(iconName);
        String path = sb.toString();
        return UrlBuilder.buildUrl("arCamera/effects/", path);
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getHot() {
        return hot;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * Gives rootPath/effect/typeName, the parent directory of both getEffectPath and getFilePath.
     */
    public String getTypeDir() {
        return new StringBuilder(rootPath)
                .append('/')
                .append("effect")
                .append('/')
                .append(typeName).toString();
    }

    /**
     * For example, rootPath /r, typeName sticker and effectName cat give /r/effect/sticker/cat.
     */
    public String getEffectPath() {
        return new StringBuilder(rootPath)
                .append('/')
                .append("effect")
                .append('/')
                .append(typeName)
                .append('/')
                .append(effectName).toString();
    }

    public String getRootPath() {
        return rootPath;
    }

    public int getMaxFaces() {
        return maxFaces;
    }

    /**
     * Same directory as getEffectPath, but it ends in fileName, the extra file that hasFiles
     * requires for type 8.
     */
    public String getFilePath() {
        return new StringBuilder(rootPath)
                .append('/')
                .append("effect")
                .append('/')
                .append(typeName)
                .append('/')
                .append(fileName).toString();
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Path relative to rootPath/effect, in the form typeName/fileName.
     */
    public String getFileRelativePath() {
        return new StringBuilder(typeName)
                .append('/')
                .append(fileName).toString();
    }

    /**
     * Lists type id, type name, name, icon name and each display-name pair as [language,name]; no
     * other fields are printed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(EffectBean.class.getName());
        builder.append(':');
        builder.append("TypeId=").append(typeId).append(';');
        builder.append('\n');
        builder.append("TypeName=").append(typeName).append(';');
        builder.append('\n');
        builder.append("Name=").append(effectName).append(';');
        builder.append('\n');
        builder.append("IconName=").append(iconName).append(';');
        builder.append('\n');
        if (null != displayNameMap) {
            builder.append("Description=");
            for (Map.Entry<String, String> entry : displayNameMap.entrySet()) {
                builder.append('[').append(entry.getKey()).append(',').append(entry.getValue()).append(']');
            }
            builder.append('\n');
        }
        return builder.toString();
    }

    public String getEffectName() {
        return effectName;
    }

    public int getPosition() {
        return position;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. Nullable strings go through
     * writeString directly, while fileName and displayNameMap are each preceded by an int flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(typeId);
        dest.writeInt(maxFaces);
        dest.writeString(typeName);
        dest.writeString(effectName);
        dest.writeString(iconName);
        dest.writeString(musicName);
        // The flag is 1 for a null fileName and 0 for a present one, which the reader tests with 0
        // == readInt.
        boolean isFileNameEmpty = fileName == null;
        dest.writeInt(isFileNameEmpty ? 1 : 0);
        if (!isFileNameEmpty) {
            dest.writeString(fileName);
        }
        dest.writeString(rootPath);
        dest.writeInt(isExist ? 1 : 0);
        dest.writeInt(downloadState);
        dest.writeInt(displayNameMap != null ? 1 : 0);
        if (null != displayNameMap) {
            dest.writeMap(displayNameMap);
        }
    }

    /**
     * Path relative to rootPath/effect, in the form typeName/effectName, matching the end of
     * getEffectPath.
     */
    public String getEffectRelativePath() {
        return new StringBuilder(typeName)
                .append('/')
                .append(effectName).toString();
    }
}
