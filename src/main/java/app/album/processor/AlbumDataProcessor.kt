/*
 * Turns lists of images and videos into album entries for gallery screens. The constructor merges
 * both lists into one list sorted by MediaItem's ascComparator. The albumItems getter then groups
 * that list by bucket id once, filling albumList, albumsById and mediaCache, and every builder
 * that reads albumItems relies on that grouping. Builders combine system entries (all media,
 * videos, camera, screenshots, favorites, trash), user albums capped at three, four or five with
 * an overflow entry, hidden counts and separator entries, each marked by an integer album type.
 * getAlbumsByType maps a layout mode to one builder, and the other public methods fetch an
 * album's, the trash's or the favorites' media from the grouping, the DAO or MediaStoreQuery.
 */
package app.album.processor

import android.content.ContentResolver
import android.util.SparseArray
import app.gallery.datasync.MediaStoreQuery
import app.storage.util.DateUtils
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap
class AlbumDataProcessor(
    mImageItems: List<ImageItem>,
    mVideoItems: List<VideoItem>,
    mAppMediaDao: MediaDao,
    mContentResolver: ContentResolver
) {

    private val imageItems: List<ImageItem>
    private val videoItems: List<VideoItem>
    /**
     * Every image and video in ascComparator order; grouping walks it front to back, and the
     * system entries take index 0 as their cover.
     */
    private val mediaItems: MutableList<MediaItem> = ArrayList()
    /**
     * Keyed by bucket id for grouped albums, and also by album type 1 and 2 whenever the system
     * entries are built, so both kinds of key share this one map.
     */
    private val albumsById = SparseArray<AlbumItem>()
    /**
     * Per-bucket lists kept in ascComparator order. Only the albumItems getter fills it, through
     * the view lists that get returns, so it stays empty until albumItems has been read.
     */
    private val mediaCache = ArrayListValuedHashMap<Int, MediaItem>()
    /**
     * Grouped albums in the order their bucket first appears in mediaItems; an empty list is read
     * as not yet built.
     */
    private val albumList = ArrayList<AlbumItem>()

    private val appMediaDao: MediaDao
    private val contentResolver: ContentResolver

    init {
        imageItems = mImageItems
        videoItems = mVideoItems
        appMediaDao = mAppMediaDao
        contentResolver = mContentResolver

        mediaItems.addAll(imageItems)
        mediaItems.addAll(videoItems)
        // Sorting here lets findMediaIndex binary-search each bucket list with the same
        // comparator, and makes mediaItems[0] the first item in that order.
        mediaItems.sortWith(MediaItem.companion.ascComparator)
    }

    /**
     * Returns the index of an item that compares equal under ascComparator, or minus the insertion
     * point minus one when there is none; the list must already be sorted by that comparator or
     * the result is undefined.
     */
    private fun findMediaIndex(list: List<MediaItem>, item: MediaItem): Int {
        return java.util.Collections.binarySearch(list, item, MediaItem.companion.ascComparator)
    }

    /**
     * With media present, adds type 1 counting all images and videos, type 2 only when videos
     * exist, then the camera and screenshots bucket albums if found. When includeSeparator is
     * false it adds favorites (type 3), and also a trash entry (type 4) if includeCountData is
     * true. With no media only the favorites and trash part can run.
     */
    private fun buildSystemAlbums(
        includeSeparator: Boolean,
        includeCountData: Boolean
    ): MutableList<AlbumItem> {
        val input: MutableList<AlbumItem> = ArrayList()
        val listSize = mediaItems.size

        if (listSize != 0) {
            val allAlbum = AlbumItem(
                1,
                "null",
                "null",
                AtomicInteger(imageItems.size),
                AtomicInteger(videoItems.size)
            )
            allAlbum.cover = mediaItems[0]
            input.add(0, allAlbum)
            albumsById.put(allAlbum.albumType, allAlbum)

            if (videoItems.size > 0) {
                val videoAlbum = AlbumItem(
                    2,
                    "null",
                    "null",
                    AtomicInteger(0),
                    AtomicInteger(videoItems.size)
                )
                // The cover is the first element of videoItems as passed in; that list is not
                // sorted here, unlike mediaItems.
                videoAlbum.cover = videoItems[0]
                input.add(1, videoAlbum)
                albumsById.put(videoAlbum.albumType, videoAlbum)
            }

            var cameraAlbum: AlbumItem? = null
            var screenshotAlbum: AlbumItem? = null

            // Reading albumItems triggers the grouping if nothing has done so yet. A later match
            // overwrites an earlier one, so the last album with a matching coverPath wins.
            for (listItem in albumItems) {
                val coverPath = listItem.coverPath

                // coverPath is compared by exact string equality with each directory; albums
                // matching neither are skipped here and appear through buildLimitedAlbums instead.
                if (coverPath == null || coverPath != StoragePaths.getCameraDirectory()) {
                    if (coverPath != null && coverPath == StoragePaths.getScreenshotsDirectory()) {
                        screenshotAlbum = listItem
                    }
                } else {
                    cameraAlbum = listItem
                }
            }
            if (cameraAlbum != null) {
                input.add(cameraAlbum)
            }
            if (screenshotAlbum != null) {
                input.add(screenshotAlbum)
            }
        }

        // The favorites entry is added even when the DAO returns nothing; it then gets no cover
        // assigned here.
        if (!includeSeparator) {
            val favoriteItems = ArrayList<MediaItem>()
            val favoriteImages = appMediaDao.favoriteImages
            val favoriteVideos = appMediaDao.getFavoriteVideos()
            val favoriteAlbum = AlbumItem(
                3,
                "null",
                "null",
                AtomicInteger(favoriteImages.size),
                AtomicInteger(favoriteVideos.size)
            )
            favoriteItems.addAll(favoriteImages)
            favoriteItems.addAll(favoriteVideos)

            // Sorting puts the first favorite in ascComparator order at index 0, the one used as
            // cover.
            favoriteItems.sortWith(MediaItem.companion.ascComparator)
            if (favoriteItems.isNotEmpty()) {
                favoriteAlbum.cover = favoriteItems[0]
            }
            input.add(favoriteAlbum)

            if (includeCountData) {
                var recycledImageCount = 0
                var recycledVideoCount = 0

                // Under scoped storage the counts are the sizes of MediaStore's trashed image and
                // video lists; otherwise the DAO counts items against
                // DateUtils.getMillisDaysAgo(15). buildAllAlbumItems, buildTopAlbums and
                // queryMediaByType use the same split.
                if (StoragePaths.isScopedStorage()) {
                    recycledImageCount = MediaStoreQuery.instance
                        .getTrashedImages(contentResolver).size
                    recycledVideoCount = MediaStoreQuery.instance
                        .getTrashedVideos(contentResolver).size
                } else {
                    recycledImageCount = appMediaDao.countImagesByTime(
                        DateUtils.getMillisDaysAgo(15)
                    )
                    recycledVideoCount = appMediaDao.countVideosByTime(
                        DateUtils.getMillisDaysAgo(15)
                    )
                }
                input.add(
                    AlbumItem(
                        4,
                        "null",
                        "null",
                        AtomicInteger(recycledImageCount),
                        AtomicInteger(recycledVideoCount)
                    )
                )
            }
        }

        return input
    }

    /**
     * Always includes favorites and includes trash only when includeCountData is true; then a type
     * 7 separator, then up to five user albums with their overflow entry and no hidden entry.
     */
    private fun buildAlbumsWithSeparator(includeCountData: Boolean): MutableList<AlbumItem> {
        val list = ArrayList<AlbumItem>()
        list.addAll(buildSystemAlbums(false, includeCountData))
        list.add(AlbumItem(7, null, null, AtomicInteger(0), AtomicInteger(0)))
        list.addAll(buildLimitedAlbums(true))
        return list
    }

    /**
     * Lists user albums other than camera and screenshots, keeping the first maxCount in
     * albumItems order: five in separator style, four otherwise. The rest become one overflow
     * entry, and non-separator style adds a hidden-count entry at the end.
     */
    private fun buildLimitedAlbums(isSeparatorStyle: Boolean): MutableList<AlbumItem> {
        val list = ArrayList<AlbumItem>()
        val overflowAlbums = ArrayList<AlbumItem>()
        val size = albumItems.size
        val maxCount = if (isSeparatorStyle) 5 else 4

        var i = 0
        var count = 0

        while (i < size) {
            val listItem = albumItems[i]
            val coverPath = listItem.coverPath

            // Albums with a null coverPath count as user albums here.
            if (coverPath == null || (coverPath != StoragePaths.getCameraDirectory() && coverPath != StoragePaths.getScreenshotsDirectory())) {
                if (count < maxCount) {
                    count++
                    list.add(listItem)
                } else {
                    overflowAlbums.add(listItem)
                }
            }
            i++
        }

        // A single overflow album is shown directly. With more, one type 5 entry with zero counts
        // and the first overflow album's baseTitle stands for all of them. Example: eight user
        // albums with maxCount 4 give four albums plus one type 5 entry, while five give all five
        // albums.
        if (overflowAlbums.size == 1) {
            list.add(overflowAlbums[0])
        } else if (overflowAlbums.size > 1) {
            list.add(
                AlbumItem(
                    5,
                    overflowAlbums[0].baseTitle,
                    "null",
                    AtomicInteger(0),
                    AtomicInteger(0)
                )
            )
        }

        // Type 8 holds the DAO's hidden image and video counts and appears only in non-separator
        // style.
        if (!isSeparatorStyle) {
            list.add(
                AlbumItem(
                    8,
                    "null",
                    "null",
                    AtomicInteger(appMediaDao.hiddenImageCount),
                    AtomicInteger(appMediaDao.hiddenVideoCount)
                )
            )
        }

        return list
    }

    // Groups all media items into albums by bucket id on first access.
    private val albumItems: MutableList<AlbumItem>
        get() = runBlocking {
            // Built once: later reads return the same albumList object, so a caller that changes
            // it changes the cache. With no media the list stays empty and this loop runs again on
            // every read.
            if (albumList.size == 0) {
                var i = 0
                val size = mediaItems.size

                while (i < size) {
                    val mediaItem = mediaItems[i]
                    if (mediaItem == null) {
                        ++i
                    } else {
                        val bucketId = mediaItem.bucketId
                        // get returns a view list from the multimap; adding to it stores the item
                        // under bucketId and creates the entry on the first add.
                        val list = mediaCache.get(bucketId)
                        var albumItem = albumsById.get(bucketId)

                        // The first item of a bucket creates its album and supplies its date
                        // fields; since mediaItems is walked in sorted order, these come from the
                        // bucket's first item in ascComparator order.
                        if (albumItem == null) {
                            albumItem = AlbumItem(mediaItem)
                            albumItem.dateAdded = mediaItem.dateAdded
                            albumItem.dateTaken = mediaItem.dateTaken
                            albumItem.modifiedTime = mediaItem.modifiedTime
                            albumList.add(albumItem)
                            albumsById.put(bucketId, albumItem)
                        }

                        val insertionPoint = findMediaIndex(list, mediaItem)

                        // A non-negative result means an item comparing equal is already in the
                        // bucket, and the item is then neither stored nor counted. Otherwise
                        // abs(r) - 1 equals -r - 1, the insertion point: r = -3 gives index 2.
                        if (insertionPoint < 0) {
                            val index = abs(insertionPoint) - 1
                            list.add(index, mediaItem)
                            // Items arrive in sorted order, so each lands at the end of its
                            // bucket. Only a bucket's first item reaches index 0 and becomes the
                            // cover.
                            if (index == 0) {
                                albumItem.cover = mediaItem
                            }
                            updateAlbumCount(albumItem, mediaItem)
                        }

                        ++i
                    }
                }
            }

            albumList
        }

    /**
     * A null album, or an item that is neither ImageItem nor VideoItem, changes no count.
     */
    private fun updateAlbumCount(albumItem: AlbumItem?, mediaItem: MediaItem?) {
        if (albumItem != null) {
            if (mediaItem is ImageItem) {
                albumItem.incrementImageCount()
            } else if (mediaItem is VideoItem) {
                albumItem.incrementVideoCount()
            }
        }
    }

    /**
     * Separator list without a trash entry, followed by type 9. Its first counter holds trashed
     * images plus videos and its second holds hidden images plus videos, not image and video
     * counts. Example: 2 trashed images, 1 trashed video and 4 hidden images give 3 and 4.
     */
    private fun buildAllAlbumItems(): MutableList<AlbumItem> {
        val albums = buildAlbumsWithSeparator(false)

        var trashedImageCount = 0
        var trashedVideoCount = 0

        if (StoragePaths.isScopedStorage()) {
            trashedImageCount = MediaStoreQuery.instance
                .getTrashedImages(contentResolver).size
            trashedVideoCount = MediaStoreQuery.instance
                .getTrashedVideos(contentResolver).size
        } else {
            trashedImageCount = appMediaDao.countImagesByTime(
                DateUtils.getMillisDaysAgo(15)
            )
            trashedVideoCount = appMediaDao.countVideosByTime(
                DateUtils.getMillisDaysAgo(15)
            )
        }

        var totalImageCount = appMediaDao.hiddenImageCount
        var totalVideoCount = appMediaDao.hiddenVideoCount
        albums.add(
            AlbumItem(
                9,
                null,
                null,
                AtomicInteger(trashedImageCount + trashedVideoCount),
                AtomicInteger(totalImageCount + totalVideoCount)
            )
        )

        return albums
    }

    /**
     * With includeTrash false: system entries with favorites and trash, separator, four user
     * albums, overflow and hidden entry. With true: all media, videos, camera and screenshots
     * only, separator, then five user albums and overflow without a hidden entry.
     */
    private fun buildFullAlbumList(includeTrash: Boolean): MutableList<AlbumItem> {
        val fullAlbumList = ArrayList<AlbumItem>()

        fullAlbumList.addAll(buildSystemAlbums(includeTrash, true))
        fullAlbumList.add(
            AlbumItem(
                7,
                null,
                null,
                AtomicInteger(0),
                AtomicInteger(0)
            )
        )
        fullAlbumList.addAll(buildLimitedAlbums(includeTrash))

        return fullAlbumList
    }

    /**
     * Main entries, then a type 16 separator, then at most three user albums with overflow and
     * trash.
     */
    private fun buildAlbumListWithGroups(): MutableList<AlbumItem> {
        val combinedList = ArrayList<AlbumItem>()
        combinedList.addAll(buildMainAlbums())
        combinedList.add(
            AlbumItem(
                16,
                null,
                null,
                AtomicInteger(0),
                AtomicInteger(0)
            )
        )
        combinedList.addAll(buildTopAlbums())

        return combinedList
    }

    /**
     * Keeps the first three user albums other than camera and screenshots, adds the overflow like
     * buildLimitedAlbums, then always ends with a type 4 trash entry.
     */
    private fun buildTopAlbums(): MutableList<AlbumItem> {
        val topAlbums = ArrayList<AlbumItem>()
        val overflowAlbums = ArrayList<AlbumItem>()
        val albumSize = albumItems.size
        var selectedCount = 0

        for (i in 0 until albumSize) {
            val listItem = albumItems[i]
            val coverPath = listItem.coverPath

            if (coverPath != null &&
                (coverPath == StoragePaths.getCameraDirectory() || coverPath == StoragePaths.getScreenshotsDirectory())
            ) {
              continue
            }

            if (selectedCount < 3) {
                selectedCount++
                topAlbums.add(listItem)
            } else {
                overflowAlbums.add(listItem)
            }
        }

        if (overflowAlbums.size == 1) {
            topAlbums.add(overflowAlbums[0])
        } else if (overflowAlbums.size > 1) {
            // Unlike buildLimitedAlbums, this type 5 entry's first counter holds how many albums
            // overflowed: six user albums give three shown and a count of 3.
            topAlbums.add(
                AlbumItem(
                    5,
                    overflowAlbums[0].baseTitle,
                    "null",
                    AtomicInteger(overflowAlbums.size),
                    AtomicInteger(0)
                )
            )
        }

        var trashedImageCount = 0
        var trashedVideoCount = 0

        if (StoragePaths.isScopedStorage()) {
            trashedImageCount = MediaStoreQuery.instance
                .getTrashedImages(contentResolver).size
            trashedVideoCount = MediaStoreQuery.instance
                .getTrashedVideos(contentResolver).size
        } else {
            trashedImageCount = appMediaDao.countImagesByTime(
                DateUtils.getMillisDaysAgo(15)
            )
            trashedVideoCount = appMediaDao.countVideosByTime(
                DateUtils.getMillisDaysAgo(15)
            )
        }

        topAlbums.add(
            AlbumItem(
                4,
                "null",
                "null",
                AtomicInteger(trashedImageCount),
                AtomicInteger(trashedVideoCount)
            )
        )

        return topAlbums
    }

    /**
     * Order is camera, all media, videos, screenshots, favorites; each is present only when found
     * or non-empty, except all media and favorites. With no media the list is empty, and no
     * favorites or trash entry is added.
     */
    private fun buildMainAlbums(): MutableList<AlbumItem> {
        val mainAlbums = ArrayList<AlbumItem>()
        val listSize = mediaItems.size

        if (listSize != 0) {
            val albumSize = albumItems.size
            var cameraAlbumFound: AlbumItem? = null
            var screenshotAlbumFound: AlbumItem? = null

            for (i in 0 until albumSize) {
                val listItem = albumItems[i]
                val coverPath = listItem.coverPath

                if (coverPath != null && coverPath == StoragePaths.getCameraDirectory()) {
                    cameraAlbumFound = listItem
                } else if (coverPath != null && coverPath == StoragePaths.getScreenshotsDirectory()) {
                    screenshotAlbumFound = listItem
                }
            }

            if (cameraAlbumFound != null) {
                // Inserted at 0 while the list is still empty, so camera comes before the type 1
                // entry.
                mainAlbums.add(0, cameraAlbumFound)
            }

            val allAlbum = AlbumItem(
                1,
                "null",
                "null",
                AtomicInteger(imageItems.size),
                AtomicInteger(videoItems.size)
            )
            allAlbum.cover = mediaItems[0]
            mainAlbums.add(allAlbum)
            // Registers type 1 in albumsById, as buildSystemAlbums also does.
            albumsById.put(allAlbum.albumType, allAlbum)

            if (videoItems.size > 0) {
                val videoAlbum = AlbumItem(
                    2,
                    "null",
                    "null",
                    AtomicInteger(0),
                    AtomicInteger(videoItems.size)
                )
                videoAlbum.cover = videoItems[0]
                mainAlbums.add(videoAlbum)
                albumsById.put(videoAlbum.albumType, videoAlbum)
            }

            if (screenshotAlbumFound != null) {
               mainAlbums.add(screenshotAlbumFound)
            }

            val favoriteItems = ArrayList<MediaItem>()
            val favoriteImages = appMediaDao.favoriteImages
            val favoriteVideos = appMediaDao.getFavoriteVideos()
            val favoriteAlbum = AlbumItem(
                3,
                "null",
                "null",
                AtomicInteger(favoriteImages.size),
                AtomicInteger(favoriteVideos.size)
            )
            favoriteItems.addAll(favoriteImages)
            favoriteItems.addAll(favoriteVideos)

            favoriteItems.sortWith(MediaItem.companion.ascComparator)
            if (favoriteItems.isNotEmpty()) {
                favoriteAlbum.cover = favoriteItems[0]
            }
            mainAlbums.add(favoriteAlbum)
        }

        return mainAlbums
    }

    /**
     * Keeps the first five user albums other than camera and screenshots. Here even a single
     * overflow album is replaced by a type 5 entry with zero counts.
     */
    private fun buildAlbumsTopFive(): MutableList<AlbumItem> {
        val topFiveAlbums = ArrayList<AlbumItem>()
        val overflowAlbums = ArrayList<AlbumItem>()
        val albumSize = albumItems.size
        var selectedCount = 0

        for (i in 0 until albumSize) {
            val listItem = albumItems[i]
            val coverPath = listItem.coverPath

            if (coverPath != null &&
                (coverPath == StoragePaths.getCameraDirectory() || coverPath == StoragePaths.getScreenshotsDirectory())
            ) {
                 continue
            }

            if (selectedCount < 5) {
                selectedCount++
                topFiveAlbums.add(listItem)
            } else {
                overflowAlbums.add(listItem)
            }
        }

        if (overflowAlbums.size > 0) {
            topFiveAlbums.add(
                AlbumItem(
                    5,
                    overflowAlbums[0].baseTitle,
                    "null",
                    AtomicInteger(0),
                    AtomicInteger(0)
                )
            )
        }

        return topFiveAlbums
    }

    /**
     * Returns exactly the user albums that buildTopAlbums leaves after its first three, using the
     * same filter and order, so the two lists together cover every user album.
     */
    private fun buildAlbumsAfterThree(): MutableList<AlbumItem> {
        val albums = ArrayList<AlbumItem>()
        val allAlbums = albumItems.size
        var selectedCount = 0

        for (i in 0 until allAlbums) {
            val listItem = albumItems[i]
            val coverPath = listItem.coverPath

            if (coverPath != null &&
                (coverPath == StoragePaths.getCameraDirectory() || coverPath == StoragePaths.getScreenshotsDirectory())
            ) {
                 continue
            }

            if (selectedCount < 3) {
                selectedCount++
            } else {
                albums.add(listItem)
            }
        }

        return albums
    }

    /**
     * Returns exactly the user albums that buildAlbumsTopFive leaves after its first five, with
     * the same filter and order.
     */
    private fun getAlbumsAfterFive(): MutableList<AlbumItem> {
        val albums = ArrayList<AlbumItem>()
        val allAlbums = albumItems.size
        var selectedCount = 0

        for (i in 0 until allAlbums) {
            val listItem = albumItems[i]
            val coverPath = listItem.coverPath

            if (coverPath != null &&
                (coverPath == StoragePaths.getCameraDirectory() || coverPath == StoragePaths.getScreenshotsDirectory())
            ) {
                 continue
            }
            
            if (selectedCount < 5) {
                selectedCount++
            } else {
                albums.add(listItem)
            }
        }

        return albums
    }

    /**
     * Returns the albums that buildLimitedAlbums with the same isSeparatorStyle puts behind its
     * overflow entry or shows singly: those after the first five, or after the first four.
     */
    private fun getOverflowAlbums(isSeparatorStyle: Boolean): MutableList<AlbumItem> {
        val overflowAlbums = ArrayList<AlbumItem>()
        val size = albumItems.size
        val maxCount = if (isSeparatorStyle) 5 else 4

        var i = 0
        var count = 0

        while (i < size) {
            val listItem = albumItems[i]
            val coverPath = listItem.coverPath

            // Camera and screenshots albums are skipped without using up a slot of maxCount.
            if (coverPath != null && (coverPath == StoragePaths.getCameraDirectory() || coverPath == StoragePaths.getScreenshotsDirectory())
            ) {
                i++
            } else {
                if (count < maxCount) {
                    count++
                } else {
                    overflowAlbums.add(listItem)
                }
                i++
            }
        }
        return overflowAlbums
    }

    /**
     * Scans mediaItems directly, not the grouping cache, so it neither needs nor fills albumsById
     * or mediaCache. Returns a new AlbumItem built from the first matching item in sorted order
     * with every match counted, or null when no item has that bucket id.
     */
    fun getAlbumById(albumId: Int): AlbumItem? {
        var result: AlbumItem? = null
        val size = mediaItems.size

        for (i in 0 until size) {
            val mediaItem = mediaItems[i]

            if (mediaItem.bucketId == albumId) {
                if (result == null) {
                    result = AlbumItem(mediaItem)
                    result.dateAdded = mediaItem.dateAdded
                    result.dateTaken = mediaItem.dateTaken
                    result.modifiedTime = mediaItem.modifiedTime
                }
                updateAlbumCount(result, mediaItem)
            }
        }
        return result
    }

    /**
     * Reads albumItems first, which fills mediaCache if the grouping has not run. With no albums
     * it returns a new empty list. Types 1 and 6 return all mediaItems and type 2 returns
     * videoItems. Any other value is used as a mediaCache key, which is keyed by bucket id.
     */
    fun getMediaItemsOfAlbum(albumItem: AlbumItem): List<MediaItem> {

        if (albumItems.size > 0) {
            if (albumItem.albumType != 1 && albumItem.albumType != 6) {
                if (albumItem.albumType == 2) {
                    return videoItems
                } else {
                    // The result is the multimap's live view, so an unknown key gives an empty
                    // list, and changes made through it change mediaCache.
                    val mediaItems = mediaCache.get(albumItem.albumType) as MutableList<MediaItem>
                    return mediaItems
                }
            } else {
                return mediaItems
            }
        } else {
            return ArrayList()
        }
    }

    /**
     * Type 1 returns trashed images only, type 2 trashed videos only, and any other value both,
     * sorted by ascComparator. Under scoped storage they come from MediaStoreQuery; otherwise from
     * the DAO against DateUtils.getMillisDaysAgo(15).
     */
    fun queryMediaByType(type: Int): MutableList<MediaItem> {
        val results = ArrayList<MediaItem>()

        if (StoragePaths.isScopedStorage()) {
            if (type != 2) {
                results.addAll(MediaStoreQuery.instance.getTrashedImages(contentResolver))
            }

            if (type != 1) {
                results.addAll(MediaStoreQuery.instance.getTrashedVideos(contentResolver))
            }
            results.sortWith(MediaItem.companion.ascComparator)
        } else {
            val images: List<MediaItem>
            val videos: List<MediaItem>

            // A null result from the DAO is treated as no items.
            if (type != 2) {
                images = appMediaDao.getImagesByTime(
                    DateUtils.getMillisDaysAgo(
                        15
                    )
                ) ?: emptyList()
            } else {
                images = emptyList()
            }

            if (type != 1) {
                videos = appMediaDao.getVideosByTime(
                    DateUtils.getMillisDaysAgo(
                        15
                    )
                ) ?: emptyList()
            } else {
                videos = emptyList()
            }
            results.addAll(images)
            results.addAll(videos)
            results.sortWith(MediaItem.companion.ascComparator)
        }

        return results
    }

    /**
     * Returns favorites from the DAO with the same filter: 1 gives images only, 2 videos only and
     * any other value both, sorted by ascComparator.
     */
    fun getMediaListByType(albumType: Int): MutableList<MediaItem> {
        val images: List<MediaItem>
        val videos: List<MediaItem>

        if (albumType != 2) {
            images = appMediaDao.favoriteImages
        } else {
            images = emptyList()
        }

        if (albumType != 1) {
            videos = appMediaDao.getFavoriteVideos()
        } else {
            videos = emptyList()
        }
        val allMedia = ArrayList<MediaItem>()
        allMedia.addAll(images)
        allMedia.addAll(videos)
        allMedia.sortWith(MediaItem.companion.ascComparator)
        return allMedia
    }

    // Returns the album list for the given layout mode; unknown modes get an empty list.
    fun getAlbumsByType(
        albumType: Int,
        type: Int
    ): MutableList<AlbumItem> {
        val albums = ArrayList<AlbumItem>()

        // Modes 7 and 9 give the same getOverflowAlbums(true) list. Mode 3 returns the cached
        // albumList object itself, not a copy. Modes 1 and 2, and modes 11 and 12, pair a capped
        // list with the albums it leaves out, and modes 4 and 5 pair the same way.
        return when (albumType) {
            0 -> buildSystemAlbums(
                false,
                true
            )

            1 -> buildAlbumsTopFive()

            2 -> getAlbumsAfterFive()

            3 -> albumItems

            4 -> buildFullAlbumList(false)
            5 -> getOverflowAlbums(false)

            6 -> buildFullAlbumList(true)

            7 -> getOverflowAlbums(true)

            8 -> buildAlbumsWithSeparator(
                true
            )

            9 -> getOverflowAlbums(true)
            10 -> buildAllAlbumItems()
            11 -> buildAlbumListWithGroups()
            12 -> buildAlbumsAfterThree()
            else -> albums
        }
    }
}
