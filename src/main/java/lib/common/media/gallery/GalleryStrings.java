/*
 * Republishes nine string ids as constants. They cover three album type names; the collage,
 * document scan and favourites album names; the primary and secondary folder names; and a
 * no-device-info text.
 */
package lib.common.media.gallery;

/** Strings of this part, under the names its code reads. */
public final class GalleryStrings {

    private GalleryStrings() {
    }

    /**
     * The constants are declared in alphabetical order, which is why Three sits before Two.
     */
    public static final int albumTypeOneName = sweet.selfie.beauty.camera.R.string.albumTypeOneName;
    public static final int albumTypeThreeName = sweet.selfie.beauty.camera.R.string.albumTypeThreeName;
    public static final int albumTypeTwoName = sweet.selfie.beauty.camera.R.string.albumTypeTwoName;
    public static final int collageAlbumName = sweet.selfie.beauty.camera.R.string.collageAlbumName;
    public static final int docScanAlbumName = sweet.selfie.beauty.camera.R.string.docScanAlbumName;
    public static final int favoritesAlbumName = sweet.selfie.beauty.camera.R.string.favoritesAlbumName;
    public static final int noDeviceInfo = sweet.selfie.beauty.camera.R.string.noDeviceInfo;
    public static final int primaryFolderName = sweet.selfie.beauty.camera.R.string.primaryFolderName;
    public static final int secondaryFolderName = sweet.selfie.beauty.camera.R.string.secondaryFolderName;
}
