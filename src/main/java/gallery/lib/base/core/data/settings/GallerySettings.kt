package gallery.lib.base.core.data.settings

/**
 * Which albums the gallery home lists: 1 the home's albums, 2 the albums without the private
 * one, 3 every album. The app ships mode 1.
 */
object GallerySettings {
    const val ALBUM_MODE_HOME = 1

    @JvmStatic
    fun getAlbumMode(): Int = ALBUM_MODE_HOME
}
