/*
 * Keeps sorted in-memory lists of image and video items, fills them with a preload when
 * constructed, and serves gallery queries and edits through processors that share one MediaDao and
 * ContentResolver. Each suspend operation that reads or changes data runs inside one coroutine
 * Mutex, so these operations run one at a time. The cache-editing methods take no lock, so they
 * can be called from inside locked operations and by processors handed this instance. release()
 * reruns the preload and then a database sync, and collapses requests that arrive during a refresh
 * into one rerun. Most changes end by calling the listener's onFinished.
 */
package app.gallery.datasync

import android.content.ContentResolver
import android.content.Context
import android.content.UriMatcher
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.util.Log
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.SearchResultItem
import com.fenvaro.photos.gallery.data.bean.TimeItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.data.db.MediaDao
import app.album.processor.AlbumDataProcessor
import app.gallery.sync.ImageCompareProcessor
import app.gallery.sync.ImageMediaStoreProcessor
import app.gallery.sync.ImageOrientationProcessor
import app.gallery.query.GeoProcessor
import app.gallery.query.MediaGrouper
import app.gallery.move.AlbumMoveProcessor
import app.gallery.move.FavoriteUpdateTask
import app.gallery.move.ImageRotator
import app.gallery.move.RenameItemProcessor
import app.gallery.move.MediaFileMover
import app.gallery.move.MediaItemUpdater
import app.gallery.move.MediaItemUpdater2
import app.gallery.move.MediaMover
import app.search.results.MediaSearcher
import app.gallery.groups.FeaturedGroupBuilder
import app.gallery.groups.LocationGrouper
import app.gallery.groups.MediaBucket
import app.gallery.groups.MemoryGroupBuilder
import app.timeline.TimeLineProcessor
import app.gallery.video.process.VideoCompareProcessor
import app.gallery.video.process.VideoMediaStoreProcessor
import app.gallery.video.process.VideoMetadataProcessor
import app.storage.util.ColumnScales
import app.storage.util.DateUtils
import app.storage.util.Logger
import app.storage.util.StoragePaths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

/**
 * 媒体库同步控制器。
 * 维护图片/视频内存缓存，监听 MediaStore 变化，并与数据库同步。
 */
class DataSourceSync(
    private val mApplicationContext: Context,
    private val mContentResolver: ContentResolver,
    private val mAppMediaDao: MediaDao,
    private val syncListener: Callback?
) : MediaDataSource {

    /**
     * Only read here by getItemCount and isLoading; until it is true, getItemCount reports 0 even
     * when imageItems already holds entries.
     */
    internal var memoryCacheLoaded = false // 图片缓存是否已就绪
    internal var videoCacheLoaded = false // 视频缓存是否已就绪
    /**
     * Guarded by synchronized(this) in release and reloadAllTask; true from the moment a refresh
     * is launched until reloadAllTask finishes its preload.
     */
    private var refreshing = false // 是否正在刷新媒体库
    /**
     * Any number of release calls during one refresh set this once, so they produce a single extra
     * refresh, not one per call.
     */
    private var refreshPending = false // 刷新期间是否收到新的刷新请求
    /**
     * Checked before the mutex is taken but set only after it is acquired, so a call that arrives
     * while another is still waiting for the lock also queues and runs.
     */
    private var databaseSyncing = false // 数据库同步正在运行的标志
    /**
     * While true, insertSortedItems, removeSortedItems, notifyItemsChanged, invalidateItems,
     * replaceItems and removeFromCache return at once, so cache changes made during a preload are
     * dropped rather than queued.
     */
    private var cacheUpdatesPaused = false // 预加载期间暂停内存缓存更新
    private val context: Context = mApplicationContext
    internal val contentResolver: ContentResolver = mContentResolver
    private val mediaDao: MediaDao = mAppMediaDao
    /**
     * Several processors receive this instance, which lets them call back into the lock-free cache
     * methods while a locked operation holds the mutex.
     */
    internal val imageStoreProcessor = ImageMediaStoreProcessor(mApplicationContext, mAppMediaDao, this)
    private val imageCompareProcessor = ImageCompareProcessor(mAppMediaDao, this)
    internal val imageOrientationProcessor = ImageOrientationProcessor(mAppMediaDao)
    internal val videoStoreProcessor = VideoMediaStoreProcessor(mAppMediaDao)
    private val videoCompareProcessor = VideoCompareProcessor(mAppMediaDao)
    internal val videoMetadataProcessor = VideoMetadataProcessor(mAppMediaDao)
    private val mediaItemUpdater = MediaItemUpdater(mAppMediaDao, mContentResolver)
    private val privateItemUpdater = MediaItemUpdater2(mAppMediaDao, mContentResolver)
    private val mediaFileMover = MediaFileMover(mAppMediaDao, mContentResolver, this)
    private val mediaMover = MediaMover(mAppMediaDao, mContentResolver)
    private val renameProcessor = RenameItemProcessor(mAppMediaDao, mContentResolver)
    private val imageRotator = ImageRotator(mAppMediaDao, mContentResolver)
    private val geoProcessor = GeoProcessor(mApplicationContext, mAppMediaDao, mContentResolver, this)
    /**
     * Maps content URIs to 1 for images and 2 for videos; the patterns are added at the end of
     * init and read only by getMediaItemByUri.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    /**
     * kotlinx Mutex is not reentrant, so a method that holds it must not call another method of
     * this class that takes it; renameAlbum orders its calls around this.
     */
    private val mutex = Mutex() // 串行化数据操作的互斥锁
    /**
     * The HandlerThread is started before its looper is read, because a thread that has not
     * started has no looper to hand to the Handler.
     */
    private val manualContentObserver = MediaStoreObserver(
        this,
        Handler(HandlerThread("data-repo").also { it.start() }.looper)
    )

    /**
     * Volatile makes a reassigned list visible to other threads, but the list itself is changed in
     * place by the cache methods without a lock.
     */
    @Volatile
    internal var imageItems = mutableListOf<ImageItem>()
    @Volatile
    internal var videoItems = mutableListOf<VideoItem>()

    init {
        // notifyForDescendants is true, so a change to a single item URI such as .../media/42 also
        // reaches the observer, not only a change to the collection URI.
        contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            true,
            manualContentObserver
        )
        contentResolver.registerContentObserver(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            true,
            manualContentObserver
        )

        // Runs on a background coroutine without blocking the constructor; preloadData waits for
        // the mutex, so locked operations called meanwhile queue behind or ahead of it depending
        // on who acquires the lock first.
        GlobalScope.launch {
            ColumnScales.initColumnScales(context)
            preloadData()
        }
        // The # wildcard matches only a numeric last segment, so URIs for both external and
        // external_primary volumes resolve to the same code per media type.
        uriMatcher.addURI("media", "/external/images/media/#", 1)
        uriMatcher.addURI("media", "/external_primary/images/media/#", 1)
        uriMatcher.addURI("media", "/external/video/media/#", 2)
        uriMatcher.addURI("media", "/external_primary/video/media/#", 2)
    }

    /**
     * 将尚未存在的项目按序插入内存缓存。
     * 预加载期间不做处理。
     */
    private fun insertSortedItems(items: List<MediaItem>) {
        // Items are skipped during a preload because the preload is rebuilding the lists and would
        // lose or duplicate them.
        if (cacheUpdatesPaused) return
        items.forEach { item: MediaItem ->
            when (item) {
                is ImageItem -> {
                    // binarySearch assumes the list is already ordered by the same comparator; a
                    // negative result encodes the insertion point, and a non-negative one means an
                    // equal item exists and is left unchanged.
                    val index = imageItems.binarySearch(item, ImageItemReverseComparator)
                    if (index < 0) {
                        // Worked example: a result of -3 means the item belongs at index 2, so
                        // (-(-3)) - 1 = 2 keeps the list sorted.
                        imageItems.add((-index) - 1, item)
                    }
                }

                is VideoItem -> {
                    val index = videoItems.binarySearch(item, VideoItemReverseComparator)
                    if (index < 0) {
                        videoItems.add((-index) - 1, item)
                    }
                }
            }
        }
    }

    /**
     * 从内存缓存中删除指定项目。
     * 预加载期间不做处理。
     */
    private fun removeSortedItems(items: List<MediaItem>) {
        if (cacheUpdatesPaused) return
        // Removal searches with MediaItem.companion.descComparator, the order the caches are kept
        // in, and only an exact match (index >= 0) is removed. Items that are not found are ignored.
        val comparator = MediaItem.companion.descComparator
        items.forEach { item: MediaItem ->
            when (item) {
                is ImageItem -> {
                    // Only an index of zero or more is an exact hit; a negative value is an
                    // insertion point and must not be used with removeAt.
                    val index = imageItems.binarySearch(item, comparator)
                    if (index >= 0) {
                        imageItems.removeAt(index)
                    }
                }

                is VideoItem -> {
                    val index = videoItems.binarySearch(item, comparator)
                    if (index >= 0) {
                        videoItems.removeAt(index)
                    }
                }
            }
        }
    }

    /** 基于当前图片/视频缓存创建新的 AlbumDataProcessor。 */
    private fun createQueryHelper(): AlbumDataProcessor {
        // The helper receives the live lists, not copies, so it sees later cache changes made
        // while it runs.
        return AlbumDataProcessor(imageItems, videoItems, mediaDao, contentResolver)
    }

    /** 将项目分别按图片/视频类型批量写入数据库。 */
    private fun saveItemsToDatabase(items: List<MediaItem>) {
        // Items that are neither ImageItem nor VideoItem are silently dropped from the write.
        val images = mutableListOf<ImageItem>()
        val videos = mutableListOf<VideoItem>()
        items.forEach {
            if (it is ImageItem) {
                images.add(it)
            } else if (it is VideoItem) {
                videos.add(it)
            }
        }
        // Each DAO call is skipped for an empty list, so a batch of only videos issues no image
        // write.
        if (images.isNotEmpty()) mediaDao.updateImages(images)
        if (videos.isNotEmpty()) mediaDao.insertVideos(videos)
    }

    /** 通过 ImageRotator 旋转图片。 */
    override suspend fun rotateImage(image: ImageItem) {
        // The rotation runs under the mutex, so it cannot overlap a preload or a database sync.
        mutex.withLock {
            imageRotator.rotateImage(context, image)
        }
    }

    override suspend fun move2PrivateAlbum(mediaList: List<MediaItem>, listener: ProgressListener?): List<MediaItem> {
        mutex.withLock {
            return privateItemUpdater.updateItems(mediaList, listener)
        }
    }

    /** 在后台启动重载任务。 */
    override fun reloadAll() {
        // Fire-and-forget: the caller returns before geocoding starts, and nothing reports
        // completion.
        GlobalScope.launch { decodeAddressTask() }
    }

    /** 清除对应新晋项的标记并写回数据库。 */
    override suspend fun restoreTrashedFeatureItems(mediaList: List<MediaItem>) {
        mutex.withLock {
            val featuredImages = mutableListOf<FeaturedImageItem>()
            val featuredVideos = mutableListOf<FeaturedVideoItem>()
            mediaList.forEach {
                // Each item is looked up by mediaStoreId; items with no featured record yield null
                // and are skipped.
                val featuredItem: MediaItem? = when (it) {
                    is ImageItem -> mediaDao.getFeaturedImage(it.mediaStoreId)
                    is VideoItem -> mediaDao.getFeaturedVideo(it.mediaStoreId)
                    else -> null
                }
                if (featuredItem != null) {
                    featuredItem.recycledFlag = false
                    if (featuredItem is FeaturedImageItem) {
                        featuredImages.add(featuredItem)
                    } else {
                        // The cast holds because a non-null result here came from getFeaturedVideo
                        // in the branch above.
                        featuredVideos.add(featuredItem as FeaturedVideoItem)
                    }
                }
            }
            if (featuredImages.isNotEmpty()) mediaDao.insertFeaturedImages(featuredImages)
            if (featuredVideos.isNotEmpty()) mediaDao.updateFeaturedVideos(featuredVideos)
        }
    }

    /** 返回内存缓存的图片+视频合并排序结果。 */
    override fun getCachedItems(): List<MediaItem> {
        // Takes no lock and copies the current elements into a new list, so later cache changes do
        // not alter the returned list.
        return mutableListOf<MediaItem>().apply {
            addAll(imageItems)
            addAll(videoItems)
            sortWith(MediaItem.companion.ascComparator)
        }
    }

    /** 复制项目到已有相册。 */
    override suspend fun copy2ExistAlbum(album: AlbumItem, mediaList: List<MediaItem>, listener: ProgressListener?) {
        mutex.withLock {
            mediaFileMover.moveToAlbum(mediaList, album, listener)
        }
    }

    /** 获取时间/地点分组的详情。 */
    override suspend fun getTimeLocationDetail(group: TimeLocationItem): TimeLocationItem {
        mutex.withLock {
            // A group of type 0 is resolved from the in-memory caches; any other type is resolved
            // through the database.
            return if (group.type == 0) {
                LocationGrouper(imageItems, videoItems).resolveGroup(group)
            } else {
                MediaGrouper(mediaDao).resolveTimeLocation(group)
            }
        }
    }

    /** 通过 privateItemUpdater 处理项目（不加锁）。 */
    override suspend fun restoreItems(mediaList: List<MediaItem>) {
        // Unlike the other mutating methods this runs outside the mutex, so it can overlap a
        // locked operation.
        privateItemUpdater.deleteFiles(mediaList)
    }

    /** 永久删除项目，并从内存缓存中移除。 */
    override suspend fun deleteMediaForever(mediaList: List<MediaItem>, listener: ProgressListener?) {
        mutex.withLock {
            // Only the items returned by the updater are dropped from the cache; inputs the
            // updater leaves out stay cached.
            val trashedList = mediaItemUpdater.removeMarked(mediaList, listener)
            invalidateItems(trashedList)
        }
    }

    /** 移到回收站，并从内存缓存中移除。 */
    override suspend fun moveMediaToTrash(mediaList: List<MediaItem>, listener: ProgressListener?) {
        mutex.withLock {
            // The updater's result, not the input list, decides what leaves the cache.
            val trashedList = mediaItemUpdater.refreshItems(mediaList, listener)
            invalidateItems(trashedList)
        }
    }

    /** 为去年的项目生成新晋条目（不少于 10 项时写入），随后清理数据并通知。 */
    override suspend fun generateFeaturedOfYear() {
        mutex.withLock {
            val images = mediaDao.getClickedImages()
            val videos = mediaDao.getClickedVideos()
            val currentTime = System.currentTimeMillis()
            val currentYearStr = DateUtils.formatYear(currentTime)
            val oldYearImages = mutableListOf<FeaturedImageItem>()
            val oldYearVideos = mutableListOf<FeaturedVideoItem>()
            // The year string is turned into a number, decremented and compared as text with
            // dayText; a null year skips the whole scan, leaving both lists empty.
            currentYearStr?.toInt()?.minus(1)?.toString()?.let { lastYear ->
                for (image in images) {
                    if (image.dayText == lastYear) {
                        val featured = FeaturedImageItem(image)
                        featured.featuredLabel = lastYear
                        oldYearImages.add(featured)
                    }
                }
                for (video in videos) {
                    if (video.dayText == lastYear) {
                        val featured = FeaturedVideoItem(video)
                        featured.featuredLabel = lastYear
                        oldYearVideos.add(featured)
                    }
                }
            }
            // Worked example: 7 images and 3 videos reach 10 and are written; 6 and 3 give 9 and
            // nothing is written, yet click counts are still reset below.
            if (oldYearImages.size + oldYearVideos.size >= 10) {
                mediaDao.insertFeaturedImages(oldYearImages)
                mediaDao.insertFeaturedVideos(oldYearVideos)
            }
            // The reset runs whether or not featured items were written, so counts start again
            // from zero after every call.
            mediaDao.resetImageClickTimes()
            mediaDao.resetVideoClickTimes()
            syncListener?.onFinished()
        }
    }

    /** 从数据库加载隐私空间项目并排序。 */
    override suspend fun providePrivateData(page: Int): List<MediaItem> {
        mutex.withLock {
            val images = mediaDao.getHiddenImages()
            val videos = mediaDao.getHiddenVideos()
            val items = mutableListOf<MediaItem>()
            items.addAll(images)
            items.addAll(videos)
            items.sortWith(MediaItem.companion.ascComparator)
            return items
        }
    }

    /** 同步数据库并通知监听。已在同步时直接返回，同步在 IO 线程执行。 */
    override suspend fun syncData() {
        // A call made while a sync already runs returns without waiting for it to finish.
        if (databaseSyncing) return
        mutex.withLock {
            databaseSyncing = true
            Logger.log("ProcessTimer", "preloadData ---> database sync start")
            // The IO scope is passed in so syncDataTask's async blocks become its children and
            // withContext waits for both before the flag is cleared.
            withContext(Dispatchers.IO) { syncDataTask(this) }
            Logger.log("ProcessTimer", "preloadData ---> database sync end")
            databaseSyncing = false
            syncListener?.onFinished()
        }
    }

    /** 读取相册中的全部媒体项。 */
    override suspend fun provideAlbumDetailData(album: AlbumItem): List<MediaItem> {
        mutex.withLock {
            // The result is built from the live caches inside the lock, so no cache edit from
            // another locked operation can interleave with the query.
            return createQueryHelper().getMediaItemsOfAlbum(album)
        }
    }

    /** 设置/移除收藏标记。 */
    override suspend fun add2Favorite(mediaList: List<MediaItem>, status: Boolean, listener: ProgressListener?) {
        mutex.withLock {
            // The task receives this instance, so any cache update it triggers goes through the
            // lock-free methods while the mutex is still held.
            FavoriteUpdateTask(mediaDao, mediaList, status, this, listener).run()
        }
    }

    /** 将项目插入内存缓存并通知。 */
    override fun notifyItemsChanged(mediaItems: List<MediaItem>) {
        // The listener is not notified while the preload pauses updates, since the insertion is
        // skipped too.
        if (cacheUpdatesPaused) return
        insertSortedItems(mediaItems)
        syncListener?.onFinished()
    }

    /** 为单个项目添加标签。按新晋/普通项分别更新关联表。 */
    override suspend fun addLabel(item: MediaItem, label: String) {
        mutex.withLock {
            item.description = label
            var regularItem: MediaItem? = null
            var featuredItem: MediaItem? = null
            // The featured branches come first, so if a featured type extends the regular one it
            // is still matched by its own branch.
            when (item) {
                is FeaturedImageItem -> {
                    regularItem = mediaDao.getImage(item.mediaStoreId)
                    featuredItem = item
                }
                is FeaturedVideoItem -> {
                    regularItem = mediaDao.getVideo(item.mediaStoreId)
                    featuredItem = item
                }
                is ImageItem -> { featuredItem = mediaDao.getFeaturedImage(item.mediaStoreId); regularItem = item }
                is VideoItem -> { featuredItem = mediaDao.getFeaturedVideo(item.mediaStoreId); regularItem = item }
            }
            // Both the record passed in and its counterpart get the label, and each is written
            // with the update call for its own type.
            regularItem?.description = label
            if (regularItem is ImageItem) mediaDao.updateImage(regularItem)
            else if (regularItem is VideoItem) mediaDao.updateVideo(regularItem)
            featuredItem?.description = label
            if (featuredItem is FeaturedImageItem) mediaDao.updateFeaturedImage(featuredItem)
            else if (featuredItem is FeaturedVideoItem) mediaDao.updateFeaturedVideo(featuredItem)
            // removeFromCache swaps the cached entry for this item, so the cache shows the new
            // label without reloading.
            removeFromCache(listOf(item))
            syncListener?.onFinished()
        }
    }

    /** 图片缓存加载完成后返回图片数量，未完成返回 0。 */
    override fun getItemCount(): Int {
        // Counts only images; videos are counted by getAlbumCount.
        return if (!memoryCacheLoaded) 0 else imageItems.size
    }

    /** 重命名单个项目，成功后替换内存缓存中的旧项。 */
    override suspend fun renameItem(source: MediaItem, destDir: String, label: String): MediaItem? {
        mutex.withLock {
            val copy = renameProcessor.renameItem(source, destDir, label)
            // The old entry is removed and the renamed copy inserted at its sorted position; on a
            // null result the cache is left as is.
            if (copy != null) replaceItems(listOf(source), listOf(copy))
            return copy
        }
    }

    override suspend fun provideSearchData(query: String): List<SearchResultItem> {
        mutex.withLock {
            return MediaSearcher(imageItems, videoItems, mediaDao).search(query)
        }
    }

    override suspend fun getMediaItemByUri(uri: Uri?): MediaItem? {
        mutex.withLock {
            // A null URI returns null before any database or resolver access.
            uri ?: return null
            val idInUri = uri.lastPathSegment
            val id: Long
            // Worked example: .../images/media/42 gives id 42; a last segment such as abc throws
            // and returns null.
            try { id = idInUri?.toLong() ?: return null }
            catch (e: NumberFormatException) { return null }
            // The code from uriMatcher picks the table; an unmatched URI falls through to return
            // null.
            when (uriMatcher.match(uri)) {
                1 -> {
                    // A record already in the database is returned at once, so MediaStore is
                    // queried only for items the database lacks.
                    mediaDao.getImageById(id)?.let { return it }
                    // Under scoped storage the query asks only for rows whose is_trashed column is
                    // 0.
                    val cursor = if (StoragePaths.isScopedStorage()) {
                        contentResolver.query(uri, ImageItem.CREATOR.getProjection(), "is_trashed=?", arrayOf("0"), null)
                    } else {
                        contentResolver.query(uri, ImageItem.CREATOR.getProjection(), null, null, null)
                    }
                    cursor?.use {
                        if (cursor.moveToFirst()) {
                            val image = ImageItem.CREATOR.fromCursor(cursor, false)
                            image?.let {
                                mediaDao.insertImage(image)
                                // Geocoding is started in the background and the new image goes
                                // into the cache; both happen before the mutex is released.
                                reloadAll()
                                notifyItemsChanged(listOf(image))
                            }
                            cursor.close()
                            return image
                        }
                    }
                }
                2 -> {
                    // Same path as the image branch: database first, then MediaStore, then insert
                    // and cache update.
                    mediaDao.getVideoById(id)?.let { return it }
                    val cursor = if (StoragePaths.isScopedStorage()) {
                        contentResolver.query(uri, VideoItem.CREATOR.getProjection(), "is_trashed=?", arrayOf("0"), null)
                    } else {
                        contentResolver.query(uri, VideoItem.CREATOR.getProjection(), null, null, null)
                    }
                    cursor?.use {
                        if (cursor.moveToFirst()) {
                            val video = VideoItem.CREATOR.fromCursor(cursor, false)
                            video?.let {
                                mediaDao.insertVideo(video)
                                reloadAll()
                                notifyItemsChanged(listOf(video))
                            }
                            cursor.close()
                            return video
                        }
                    }
                }
            }
            // Reached for unmatched URIs and for queries that return no row or a null cursor.
            return null
        }
    }

    override suspend fun provideLocalityData(): List<TimeLocationItem> {
        mutex.withLock {
            return MediaGrouper(mediaDao).getTimeLocationItems()
        }
    }

    /** 视频缓存加载完成后返回视频数量，未完成返回 0。 */
    override fun getAlbumCount(): Int {
        // Counts only videos and reports 0 until videoCacheLoaded is true.
        return if (!videoCacheLoaded) 0 else videoItems.size
    }

    /** 复制项目到新相册。 */
    override suspend fun copy2NewAlbum(name: String, mediaList: List<MediaItem>, listener: ProgressListener?) {
        mutex.withLock {
            mediaFileMover.moveToFolder(mediaList, name, listener)
        }
    }

    /** 加载收藏项目。 */
    override suspend fun provideFavoriteData(amount: Int): List<MediaItem> {
        mutex.withLock {
            return createQueryHelper().getMediaListByType(amount)
        }
    }

    /** 移动项目到新相册。 */
    override suspend fun move2NewAlbum(albumName: String, mediaList: List<MediaItem>, listener: ProgressListener?): List<List<MediaItem>> {
        mutex.withLock {
            // The input is copied to a mutable list before being handed to the mover.
            return mediaMover.moveToNamedAlbum(mediaList.toMutableList(), albumName, listener)
        }
    }

    /** 拍摄于今年的项目点击次数加一并写回数据库。 */
    override suspend fun addMediaClickTimes(item: MediaItem) {
        mutex.withLock {
            // Both years come from the same Calendar in the default time zone, so items are
            // compared by calendar year, not by a 365-day window.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            val currentYear = calendar.get(Calendar.YEAR)
            calendar.timeInMillis = item.dateTaken
            // Worked example: an item taken this year with clickTimes 3 is saved with 4; an item
            // from any other year is neither changed nor written.
            if (calendar.get(Calendar.YEAR) == currentYear) {
                item.clickTimes = item.clickTimes + 1
                when (item) {
                    is ImageItem -> mediaDao.updateImage(item)
                    is VideoItem -> mediaDao.updateVideo(item)
                }
            }
        }
    }

    /** 确认移入隐私空间：标记项目及其新晋项并写回数据库。 */
    override suspend fun confirmMoveMediaToPrivate(mediaList: List<MediaItem>) {
        mutex.withLock {
            val featuredImages = mutableListOf<FeaturedImageItem>()
            val featuredVideos = mutableListOf<FeaturedVideoItem>()
            // Every input gets privateFlag set; a featured counterpart is marked only when the DAO
            // finds one for its mediaStoreId.
            mediaList.forEach { item ->
                item.privateFlag = true
                if (item is ImageItem) {
                    mediaDao.getFeaturedImage(item.mediaStoreId)?.let {
                        it.privateFlag = true
                        featuredImages.add(it)
                    }
                } else if (item is VideoItem) {
                    mediaDao.getFeaturedVideo(item.mediaStoreId)?.let {
                        it.privateFlag = true
                        featuredVideos.add(it)
                    }
                }
            }
            // The memory cache is not touched here, so cached entries keep their earlier state
            // until another update replaces them.
            saveItemsToDatabase(mediaList)
            if (featuredImages.isNotEmpty()) mediaDao.insertFeaturedImages(featuredImages)
            if (featuredVideos.isNotEmpty()) mediaDao.updateFeaturedVideos(featuredVideos)
        }
    }

    /** 从回收站恢复项目，并加入内存缓存。 */
    override suspend fun recoverMediaFromTrash(mediaList: List<MediaItem>, listener: ProgressListener?) {
        mutex.withLock {
            // The updater's returned list, not the input, is what gets added back into the cache.
            val updatedList = mediaItemUpdater.mergeFeatured(mediaList, listener)
            notifyItemsChanged(updatedList)
        }
    }

    /** 从内存缓存中删除项目。 */
    override fun invalidateItems(mediaItems: List<MediaItem>) {
        // Removal is skipped, and no notification is sent, while a preload pauses cache updates.
        if (cacheUpdatesPaused) return
        removeSortedItems(mediaItems)
        syncListener?.onFinished()
    }

    /** 加载回收站项目。 */
    override suspend fun provideRecycleBinData(amount: Int): List<MediaItem> {
        mutex.withLock {
            return createQueryHelper().queryMediaByType(amount)
        }
    }

    /** 查询相册列表。 */
    override suspend fun provideAlbumData(type: Int, offset: Int): List<AlbumItem> {
        mutex.withLock {
            return createQueryHelper().getAlbumsByType(type, offset)
        }
    }

    /** 返回视频缓存。 */
    override suspend fun loadAllItems(): List<MediaItem> {
        // Returns the live video list itself, without the mutex, so the caller sees later in-place
        // changes.
        return videoItems
    }

    /** 按媒体类型过滤相册项（1 图片 / 2 视频，其他值返回全部）。 */
    override suspend fun provideAlbumDetailData(album: AlbumItem, amount: Int): List<MediaItem> {
        val result = mutableListOf<MediaItem>()
        // The inner call takes and releases the mutex; filtering then runs unlocked. Worked
        // example: with amount 1, three images and two videos yield the three images.
        provideAlbumDetailData(album).forEach { item ->
            when (amount) {
                1 -> if (item is ImageItem) result.add(item)
                2 -> if (item is VideoItem) result.add(item)
                else -> result.add(item)
            }
        }
        return result
    }

    /** 调用 AlbumRenameTask 重命名相册 */
    override suspend fun renameAlbum(album: AlbumItem, newName: String, listener: ProgressListener?) {
        // Items are read before taking the mutex because the inner call locks it too, and taking
        // it twice here would suspend forever.
        val items = provideAlbumDetailData(album)
        // The processor receives the items read above, so the lock is released and reacquired
        // between the read and the move.
        mutex.withLock {
            AlbumMoveProcessor(album, newName, contentResolver, this@DataSourceSync, items, mediaDao, listener).run()
        }
    }

    /** 移动项目到已有相册。 */
    override suspend fun move2ExistAlbum(album: AlbumItem, mediaList: List<MediaItem>, listener: ProgressListener?): List<List<MediaItem>> {
        mutex.withLock {
            return mediaMover.moveToAlbum(mediaList.toMutableList(), album, listener)
        }
    }

    /** 构建时间视图数据。 */
    override suspend fun provideTimeData(): List<TimeItem> {
        mutex.withLock {
            val result = mutableListOf<TimeItem>()
            // The result holds at most one memory group, then at most one featured group, then
            // every group the memory builder returns, in that order.
            MediaBucket(imageItems, videoItems).toMemoryGroup()?.let { result.add(it) }
            FeaturedGroupBuilder(mediaDao).buildFeaturedGroup()?.let { result.add(it) }
            result.addAll(MemoryGroupBuilder(mediaDao).buildMemoryGroups())
            return result
        }
    }

    /** 图片与视频缓存合并后的排序列表。 */
    override suspend fun provideSortedTimeLineData(): List<MediaItem> {
        mutex.withLock {
            // Both caches are merged and re-sorted on each call, so the cost grows with the total
            // item count.
            return mutableListOf<MediaItem>().apply {
                addAll(imageItems)
                addAll(videoItems)
                sortWith(MediaItem.companion.ascComparator)
            }
        }
    }

    /** 从内存缓存移除旧项并加入新项。 */
    override fun replaceItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        Log.e("ProcessTimer", "removeAndAddToMemoryCache  $cacheUpdatesPaused")
        if (cacheUpdatesPaused) return
        removeSortedItems(removeItems)
        insertSortedItems(addItems)
        syncListener?.onFinished()
    }

    /** 通过路径小写 hashCode 查找相册。 */
    override fun findAlbumByName(dirPath: String): AlbumItem? {
        // Worked example: /DCIM/Camera and /dcim/camera give the same id, so lookup ignores letter
        // case; different paths with the same hash also share an id.
        val albumId = dirPath.lowercase().hashCode()
        return createQueryHelper().getAlbumById(albumId)
    }

    /** 刷新媒体库；正在刷新时只记下待处理的请求。 */
    override fun release() {
        // The check and the flag change happen together under the object lock, so two concurrent
        // calls cannot both start a refresh.
        synchronized(this) {
            if (!refreshing) {
                refreshing = true
                // Runs on GlobalScope, so the refresh continues after the caller returns and is
                // not cancelled with any caller.
                GlobalScope.launch { reloadAllTask(this) }
            } else {
                Logger.log("ProcessTimer", "Now is refreshing media store, ignore it.")
                // The request is recorded, not dropped; reloadAllTask runs one more refresh when
                // the current one ends.
                refreshPending = true
            }
        }
    }

    /** 按年份分组返回。 */
    override suspend fun provideTimeYearData(): List<TimeLocationItem> {
        mutex.withLock {
            return LocationGrouper(imageItems, videoItems).getLocationGroups()
        }
    }

    /** 返回图片缓存。 */
    override suspend fun loadFavorites(): List<MediaItem> {
        // Returns the live image list itself, without the mutex.
        return imageItems
    }

    /** 用传入项替换内存缓存中的同一项并通知。 */
    override fun removeFromCache(mediaList: List<MediaItem>) {
        // Entries are replaced by the passed objects found with descComparator; items not found
        // are ignored, but the listener is still notified.
        if (cacheUpdatesPaused) return
        val comparator = MediaItem.companion.descComparator
        mediaList.forEach { item ->
            when (item) {
                is ImageItem -> {
                    val index = imageItems.binarySearch(item, comparator)
                    // Assignment keeps the list size and order only if the new item compares equal
                    // to the old one, which the exact-match search ensures.
                    if (index >= 0) imageItems[index] = item
                }
                is VideoItem -> {
                    val index = videoItems.binarySearch(item, comparator)
                    if (index >= 0) videoItems[index] = item
                }
            }
        }
        syncListener?.onFinished()
    }

    /** 构建最近相册，以排序后的第一项为封面。 */
    override suspend fun provideRecentAlbum(): AlbumItem {
        mutex.withLock {
            // Counts are taken from the cache sizes at this moment and are not updated afterwards.
            val albums = AlbumItem(6, "null", "null", AtomicInteger(imageItems.size), AtomicInteger(videoItems.size))
            val items = mutableListOf<MediaItem>()
            items.addAll(imageItems)
            items.addAll(videoItems)
            items.sortWith(MediaItem.companion.ascComparator)
            if (items.isNotEmpty()) {
                // With both caches empty the cover stays unset.
                albums.cover = items[0]
            }
            return albums
        }
    }

    /** 获取搜索关键字的全部结果项。 */
    override suspend fun getSearchResultAllItem(path: String): SearchResultItem {
        mutex.withLock {
            return MediaSearcher(imageItems, videoItems, mediaDao).searchMerged(path)
        }
    }

    /** 从隐私空间恢复项目，非分区存储时加入内存缓存。 */
    override suspend fun restoreFromPrivateAlbum(mediaList: List<MediaItem>, listener: ProgressListener?): List<MediaItem> {
        mutex.withLock {
            val sortedList = privateItemUpdater.updateMediaItems(mediaList, listener)
            // Under scoped storage the restored items are returned but not added to the cache.
            if (!StoragePaths.isScopedStorage()) {
                notifyItemsChanged(sortedList)
            }
            return sortedList
        }
    }

    /** 构建时间轴数据。 */
    override suspend fun provideTimeLineData(): List<MediaObject> {
        mutex.withLock {
            return TimeLineProcessor(imageItems, videoItems).buildTimeLine()
        }
    }

    /** 返回是否有未加载完成的缓存。 */
    override fun isLoading(): Boolean {
        // True while either cache is still loading; both flags must be true to report done.
        return !memoryCacheLoaded || !videoCacheLoaded
    }

    /** 将项目标记为已删除：更新数据库并从内存缓存中移除。 */
    override suspend fun markMediaTrashed(mediaList: List<MediaItem>) {
        mutex.withLock {
            val affectedItems = mutableListOf<MediaItem>()
            val imagesToUpsert = mutableListOf<ImageItem>()
            val videosToUpsert = mutableListOf<VideoItem>()
            val featuredImages = mutableListOf<FeaturedImageItem>()
            val featuredVideos = mutableListOf<FeaturedVideoItem>()
            mediaList.forEach {
                var regularItem: MediaItem? = null
                var featuredItem: MediaItem? = null
                // Each input is resolved to a regular record and, when found, its featured
                // counterpart, looked up by mediaStoreId; other MediaItem types keep only
                // themselves as regular.
                when (it) {
                    is FeaturedImageItem -> { regularItem = mediaDao.getImage(it.mediaStoreId); featuredItem = it }
                    is FeaturedVideoItem -> { regularItem = mediaDao.getVideo(it.mediaStoreId); featuredItem = it }
                    is ImageItem -> { featuredItem = mediaDao.getFeaturedImage(it.mediaStoreId); regularItem = it }
                    is VideoItem -> { featuredItem = mediaDao.getFeaturedVideo(it.mediaStoreId); regularItem = it }
                    else -> regularItem = it
                }
                // Only regular items reach affectedItems, so a featured input whose regular record
                // is not found is written but leaves the cache unchanged.
                regularItem?.let { item ->
                    item.recycledFlag = true
                    when (item) {
                        is ImageItem -> imagesToUpsert.add(item)
                        is VideoItem -> videosToUpsert.add(item)
                    }
                    affectedItems.add(item)
                }
                // Featured counterparts get recycledFlag set and favorite cleared before they are
                // written.
                featuredItem?.let { item ->
                    item.recycledFlag = true
                    item.isFavorite = false
                    when (item) {
                        is FeaturedImageItem -> featuredImages.add(item)
                        is FeaturedVideoItem -> featuredVideos.add(item)
                    }
                }
            }
            if (imagesToUpsert.isNotEmpty()) mediaDao.insertImages(imagesToUpsert)
            if (videosToUpsert.isNotEmpty()) mediaDao.updateVideos(videosToUpsert)
            if (featuredImages.isNotEmpty()) mediaDao.insertFeaturedImages(featuredImages)
            if (featuredVideos.isNotEmpty()) mediaDao.updateFeaturedVideos(featuredVideos)
            // Runs while the mutex is held; this is possible because invalidateItems takes no
            // lock.
            invalidateItems(affectedItems)
        }
    }

    /** 恢复全部隐私空间项目。 */
    override suspend fun checkPermission(listener: ProgressListener?): Boolean {
        mutex.withLock {
            // Returns the updater's result directly and leaves the memory cache untouched.
            return privateItemUpdater.updateAllItems(listener)
        }
    }

    override suspend fun getSearchResultDetail(result: SearchResultItem): SearchResultItem {
        mutex.withLock {
            return MediaSearcher(imageItems, videoItems, mediaDao).resolveResult(result)
        }
    }

    private suspend fun preloadData() {
        Logger.log("ProcessTimer", "preloadData ---> start")
        // Holding the mutex for the whole load keeps every locked operation from reading
        // half-built lists.
        mutex.withLock {
            // Set before the load so the cache methods, including callbacks from processors given
            // this instance, ignore changes during the rebuild.
            cacheUpdatesPaused = true
            // Calls the overload that takes this instance; the dispatcher switch keeps the load
            // off the caller's thread.
            withContext(Dispatchers.IO) { preloadData(this@DataSourceSync) }
            Logger.log("ProcessTimer", "preloadData ---> memory cache loaded")
            // Cleared only after the load completes; if the load throws, this line does not run.
            cacheUpdatesPaused = false
            syncListener?.onFinished()
        }
        // Runs after the mutex is released, so other operations may interleave with it.
        withContext(Dispatchers.IO) { preloadSync(this@DataSourceSync) }
        syncListener?.onFinished()
    }

    /**
     * Reverses the natural order of ImageItem: compare(a, b) returns b.compareTo(a), so an item
     * that naturally sorts after another is placed first.
     */
    private object ImageItemReverseComparator : Comparator<ImageItem> {
        override fun compare(o1: ImageItem?, o2: ImageItem?): Int {
            // When either argument is null the result is -1, regardless of argument order.
            return o1?.let { o2?.compareTo(it) } ?: -1
        }
    }

    private object VideoItemReverseComparator : Comparator<VideoItem> {
        override fun compare(o1: VideoItem?, o2: VideoItem?): Int {
            return o1?.let { o2?.compareTo(it) } ?: -1
        }
    }

    private suspend fun decodeAddressTask() {
        // withContext waits for its async child to finish before returning, even though the
        // Deferred is never read.
        withContext<Unit>(Dispatchers.IO) {
            // Started in the background and not awaited.
            async {
                geoProcessor.geocodeAll()
            }
        }
    }

    private suspend fun syncDataTask(scope: CoroutineScope) {
        // Recycled records older than the 15-day cutoff are deleted from the database before the
        // compare step, so they are not compared.
        mediaDao.getExpiredRecycledImages(DateUtils.getMillisDaysAgo(15))
            .also { mediaDao.deleteImages(it) }
        mediaDao.getExpiredRecycledVideos(DateUtils.getMillisDaysAgo(15))
            .also { mediaDao.deleteVideos(it) }
        // Images and videos are compared concurrently on the scope passed in; both read the live
        // cache lists.
        val imageDatabaseSync = scope.async {
            imageCompareProcessor.sort(
                imageItems
            )
        }
        val videoDatabaseSync = scope.async {
            videoCompareProcessor.sort(
                videoItems
            )
        }
        // Both awaits must finish before syncData clears databaseSyncing; an exception from either
        // propagates to the caller.
        imageDatabaseSync.await()
        videoDatabaseSync.await()
        Logger.log("ProcessTimer", "preloadData ---> database sync await success")
    }

    private suspend fun reloadAllTask(scope: CoroutineScope) {
        preloadData()
        // Both flags are read and cleared in one synchronized block, so a release call cannot slip
        // in between and be lost.
        val pending = synchronized(this) {
            refreshing = false
            refreshPending.also { refreshPending = false }
        }
        // A pending request restarts the cycle through release, which sets refreshing again; the
        // database sync is then left to the next pass.
        if (pending) {
            Logger.log("ProcessTimer", "Refresh media store again, because of need to reload.")
            // The rerun goes through the same guard, so requests made during it are again
            // collapsed into one more pass.
            release()
        } else {
            // Not awaited, so syncData may still be running when this function returns.
            scope.async {
                syncData()
            }
        }
    }
}
