/*
 * Opens the media Room database, upgrading older schemas through two migrations, and hands its
 * DAO, the content resolver and an EventBus-posting callback to a delegate data source that does
 * the real work. Each data-source call is forwarded to that delegate; addMediaClickTimes first
 * filters out screenshots. Suspend calls other than checkPermission move to Dispatchers.IO first,
 * so callers can use them from the main thread, while getters and cache calls run on the caller's
 * thread. One repository exists per process, created lazily by obtain, and it also reads a few
 * values from AppPreferences.
 */
package app.gallery.repo

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.gallery.datasync.Callback
import app.gallery.event.PlaceholderEvent
import app.gallery.datasync.MediaDataSource
import app.gallery.datasync.ProgressListener
import app.prefs.AppPreferences
import app.storage.util.Logger
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.SearchResultItem
import com.fenvaro.photos.gallery.data.bean.TimeItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import com.fenvaro.photos.gallery.data.db.MediaDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.apache.commons.io.FilenameUtils

/**
 * The constructor is private, so obtain is the only way to get an instance. The context it keeps
 * builds the database, reads preferences, and is reached by the 1→2 migration through the
 * singleton field.
 */
class GalleryRepository private constructor(private val applicationContext: Context) : MediaDataSource {

    /**
     * Holds the singleton and the schema migrations that the init block registers with Room.
     */
    companion object Instances {
        /**
         * The suppression covers a static field that, through the repository, holds a Context for
         * the whole process lifetime; BaseGalleryActivity passes the Application here.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: GalleryRepository? = null

        /**
         * Upgrades version 1 to 2. It adds five nullable location text columns and a click counter
         * to both media tables, then creates the two featured tables, and finally sets the
         * app-upgrade flag in preferences when a repository already exists.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN countryName TEXT")
                // SQLite only lets ALTER TABLE add a NOT NULL column when it has a default, so
                // every existing row starts with clickTimes 0.
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN address TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN admin TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN locality TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN thoroughfare TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN countryName TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0")
                // Room checks the opened schema against its entities, so these column names, types
                // and nullability must match the entity mapped to this table exactly. Besides the
                // shared media columns, it carries orientation and featuredYear.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'featuredYear' TEXT)")
                // Same layout as the featured image table, except that duration and resolution
                // take the place of orientation.
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'featuredYear' TEXT)")
                // Record that the database was upgraded
                instance?.let { AppPreferences.Companion.getInstance(it.applicationContext).setAppUpgrade(true) }
            }
        }

        /**
         * Upgrades version 2 to 3 by adding a nullable label column to all four tables. The
         * featured tables it alters exist only after the 1→2 step, so a version-1 database relies
         * on Room running both migrations in order.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN label TEXT")
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN label TEXT")
            }
        }

        /**
         * Synchronized so two threads can't both find instance null and build two repositories,
         * each with its own Room database on the same file. Only the first context passed is kept;
         * later arguments are ignored.
         */
        @Synchronized
        fun obtain(applicationContext: Context): GalleryRepository {
            if (instance == null) {
                instance = GalleryRepository(applicationContext)
            }
            // Cannot be null here, because it was set under the same lock just above.
            return instance!!
        }
    }

    /**
     * Handed to the delegate together with the DAO and the callback.
     */
    private val contentResolver: ContentResolver = applicationContext.contentResolver
    private val database: AppMediaDatabase
    private val mediaDao: MediaDao
    private val observer: Callback
    private val delegate: MediaDataSource

    init {
        // Room opens the file, and runs any needed migration, on first access rather than at
        // build(). A version-1 file passes through MIGRATION_1_2 and then MIGRATION_2_3.
        database = Room.databaseBuilder(applicationContext, AppMediaDatabase::class.java, "cgallery-db")
            .addMigrations(MIGRATION_1_2)
            .addMigrations(MIGRATION_2_3)
            .build()
        // The non-null assertion throws during construction, inside obtain, if the database
        // returns no DAO.
        mediaDao = database.getMediaItemDao()!!
        // Created before the delegate because the delegate receives it.
        observer = EventPoster()
        // All data-source work below goes to this delegate, built from the resolver, the DAO and
        // the callback.
        delegate = DataRepository.provider.getOrCreate(applicationContext, contentResolver, mediaDao, observer).dataSource
    }

    /**
     * Each suspend wrapper like this one switches to the IO dispatcher and returns whatever the
     * delegate returns. The calling coroutine suspends instead of blocking its thread.
     */
    override suspend fun rotateImage(imageItem: ImageItem) = withContext(Dispatchers.IO) {
        delegate.rotateImage(imageItem)
    }

    override suspend fun move2PrivateAlbum(
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressListener?
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        delegate.move2PrivateAlbum(mediaItems, onProgressUpdateListener)
    }

    /**
     * Plain calls such as this run on the caller's thread with no dispatcher switch, so anything
     * blocking inside the delegate blocks that thread.
     */
    override fun reloadAll() {
        delegate.reloadAll()
    }

    override fun release() {
        delegate.release()
    }

    override suspend fun restoreTrashedFeatureItems(mediaItems: List<MediaItem>) = withContext(Dispatchers.IO) {
        delegate.restoreTrashedFeatureItems(mediaItems)
    }

    /**
     * A synchronous read of the delegate's cached items, with no dispatcher switch.
     */
    override fun getCachedItems(): List<MediaItem> = delegate.getCachedItems()

    override suspend fun copy2ExistAlbum(
        target: AlbumItem,
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressListener?
    ) = withContext(Dispatchers.IO) {
        delegate.copy2ExistAlbum(target, mediaItems, onProgressUpdateListener)
    }

    override suspend fun getTimeLocationDetail(item: TimeLocationItem): TimeLocationItem =
        withContext(Dispatchers.IO) {
            delegate.getTimeLocationDetail(item)
        }

    override suspend fun restoreItems(mediaItems: List<MediaItem>) = withContext(Dispatchers.IO) {
        delegate.restoreItems(mediaItems)
    }

    override suspend fun deleteMediaForever(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressListener?
    ) = withContext(Dispatchers.IO) {
        delegate.deleteMediaForever(mUpdatedMediaItems, onProgressUpdateListener)
    }

    override suspend fun moveMediaToTrash(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressListener?
    ) = withContext(Dispatchers.IO) {
        delegate.moveMediaToTrash(mUpdatedMediaItems, onProgressUpdateListener)
    }

    override suspend fun generateFeaturedOfYear() = withContext(Dispatchers.IO) {
        delegate.generateFeaturedOfYear()
    }

    override suspend fun providePrivateData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            delegate.providePrivateData(mediaType)
        }

    override suspend fun syncData() = withContext(Dispatchers.IO) {
        delegate.syncData()
    }

    override suspend fun provideAlbumDetailData(albumItem: AlbumItem): List<MediaItem> =
        withContext(Dispatchers.IO) {
            delegate.provideAlbumDetailData(albumItem)
        }

    override suspend fun add2Favorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
        onProgressUpdateListener: ProgressListener?
    ) = withContext(Dispatchers.IO) {
        delegate.add2Favorite(mUpdatedMediaItems, isAddFavorite, onProgressUpdateListener)
    }

    override fun notifyItemsChanged(mediaItems: List<MediaItem>) {
        delegate.notifyItemsChanged(mediaItems)
    }

    override suspend fun addLabel(mediaItem: MediaItem, label: String) = withContext(Dispatchers.IO) {
        delegate.addLabel(mediaItem, label)
    }

    override fun getItemCount(): Int = delegate.getItemCount()

    override suspend fun renameItem(mediaItem: MediaItem, newName: String, newPath: String): MediaItem? =
        withContext(Dispatchers.IO) {
            delegate.renameItem(mediaItem, newName, newPath)
        }

    override suspend fun provideSearchData(searchText: String): List<SearchResultItem> =
        withContext(Dispatchers.IO) {
            delegate.provideSearchData(searchText)
        }

    /**
     * The nullable uri is handed through as it is; this wrapper adds no null check.
     */
    override suspend fun getMediaItemByUri(uri: Uri?): MediaItem? = withContext(Dispatchers.IO) {
        delegate.getMediaItemByUri(uri)
    }

    override suspend fun provideLocalityData(): List<TimeLocationItem> =
        withContext(Dispatchers.IO) {
            delegate.provideLocalityData()
        }

    override fun getAlbumCount(): Int = delegate.getAlbumCount()

    override suspend fun copy2NewAlbum(
        newAlbumName: String, mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressListener?
    ) = withContext(Dispatchers.IO) {
        delegate.copy2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener)
    }

    override suspend fun provideFavoriteData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            delegate.provideFavoriteData(mediaType)
        }

    override suspend fun move2NewAlbum(
        newAlbumName: String, mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressListener?
    ): List<List<MediaItem>> = withContext(Dispatchers.IO) {
        delegate.move2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener)
    }

    /**
     * Compares the item's parent directory with the screenshots directory. For example, a file
     * directly inside that directory yields its path without the trailing separator, which
     * matches, so the method returns at once. A file in a subfolder yields a longer path and is
     * still counted.
     */
    override suspend fun addMediaClickTimes(mediaItem: MediaItem) {
        // Items in the screenshots folder are not counted
        if (FilenameUtils.getFullPathNoEndSeparator(mediaItem.filePath) == StoragePaths.getScreenshotsDirectory()) {
            return
        }
        // The check above runs on the caller's dispatcher; only the delegate call moves to IO.
        return withContext(Dispatchers.IO) {
            delegate.addMediaClickTimes(mediaItem)
        }
    }

    override suspend fun confirmMoveMediaToPrivate(mediaItems: List<MediaItem>) = withContext(Dispatchers.IO) {
        delegate.confirmMoveMediaToPrivate(mediaItems)
    }

    override suspend fun recoverMediaFromTrash(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressListener?
    ) = withContext(Dispatchers.IO) {
        delegate.recoverMediaFromTrash(mUpdatedMediaItems, onProgressUpdateListener)
    }

    /**
     * invalidateItems, replaceItems and removeFromCache all forward synchronously on the calling
     * thread.
     */
    override fun invalidateItems(mediaItems: List<MediaItem>) {
        delegate.invalidateItems(mediaItems)
    }

    override suspend fun provideRecycleBinData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            delegate.provideRecycleBinData(mediaType)
        }

    /**
     * The settings screen offers the detail screen's flip under the name of a sort, so the sort
     * mode is that flip setting.
     */
    fun getSortMode(): Int = AppPreferences.Companion.getInstance(applicationContext).screenFlip

    /**
     * 1 while a PIN guards the private folder, otherwise 0.
     */
    fun isPasswordProtected(): Int =
        if (AppPreferences.Companion.getInstance(applicationContext).privatePassword != null) 1 else 0

    /**
     * Exposes the Room instance opened in init, so callers share that single database object.
     */
    val appMediaDatabase: AppMediaDatabase
        get() = database

    override suspend fun provideAlbumData(albumMode: Int, mediaType: Int): List<AlbumItem> =
        withContext(Dispatchers.IO) {
            delegate.provideAlbumData(albumMode, mediaType)
        }

    override suspend fun loadAllItems(): List<MediaItem> = withContext(Dispatchers.IO) {
        delegate.loadAllItems()
    }

    override suspend fun provideAlbumDetailData(albumItem: AlbumItem, mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) {
            delegate.provideAlbumDetailData(albumItem, mediaType)
        }

    override suspend fun renameAlbum(
        albumItem: AlbumItem, newAlbumName: String,
        onProgressUpdateListener: ProgressListener?
    ) = withContext(Dispatchers.IO) {
        delegate.renameAlbum(albumItem, newAlbumName, onProgressUpdateListener)
    }

    override suspend fun move2ExistAlbum(
        target: AlbumItem, mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressListener?
    ): List<List<MediaItem>> = withContext(Dispatchers.IO) {
        delegate.move2ExistAlbum(target, mediaItems, onProgressUpdateListener)
    }

    override suspend fun provideTimeData(): List<TimeItem> = withContext(Dispatchers.IO) {
        delegate.provideTimeData()
    }

    override suspend fun provideSortedTimeLineData(): List<MediaItem> = withContext(Dispatchers.IO) {
        delegate.provideSortedTimeLineData()
    }

    /**
     * Both lists go to the delegate in one synchronous call.
     */
    override fun replaceItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        delegate.replaceItems(removeItems, addItems)
    }

    override fun findAlbumByName(dirPath: String): AlbumItem? = delegate.findAlbumByName(dirPath)

    override suspend fun provideTimeYearData(): List<TimeLocationItem> = withContext(Dispatchers.IO) {
        delegate.provideTimeYearData()
    }

    override suspend fun loadFavorites(): List<MediaItem> = withContext(Dispatchers.IO) {
        delegate.loadFavorites()
    }

    override fun removeFromCache(mediaList: List<MediaItem>) {
        delegate.removeFromCache(mediaList)
    }

    override suspend fun provideRecentAlbum(): AlbumItem = withContext(Dispatchers.IO) {
        delegate.provideRecentAlbum()
    }

    override suspend fun getSearchResultAllItem(searchText: String): SearchResultItem? =
        withContext(Dispatchers.IO) {
            delegate.getSearchResultAllItem(searchText)
        }

    override suspend fun restoreFromPrivateAlbum(
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: ProgressListener?
    ): List<MediaItem> = withContext(Dispatchers.IO) {
        delegate.restoreFromPrivateAlbum(mediaItems, onProgressUpdateListener)
    }

    override suspend fun provideTimeLineData(): List<MediaObject> = withContext(Dispatchers.IO) {
        delegate.provideTimeLineData()
    }

    /**
     * Logs every query under the DataSourceSync tag, then returns the delegate's flag unchanged.
     */
    override fun isLoading(): Boolean {
        val dataPreloading: Boolean = delegate.isLoading()
        Logger.log("DataSourceSync", "dataPreloading: $dataPreloading")
        return dataPreloading
    }

    override suspend fun markMediaTrashed(mediaList: List<MediaItem>) = withContext(Dispatchers.IO) {
        delegate.markMediaTrashed(mediaList)
    }

    /**
     * Unlike the other suspend calls, this one does not switch to IO. It runs in the caller's
     * coroutine context, so any dispatcher change is left to the delegate.
     */
    override suspend fun checkPermission(onProgressUpdateListener: ProgressListener?): Boolean =
        delegate.checkPermission(onProgressUpdateListener)

    override suspend fun getSearchResultDetail(item: SearchResultItem): SearchResultItem =
        withContext(Dispatchers.IO) {
            delegate.getSearchResultDetail(item)
        }

    /**
     * A nested rather than inner class, so it keeps no reference to the repository. Each
     * onFinished from the delegate posts a new PlaceholderEvent on the default EventBus, where any
     * subscriber registered for that event type receives it.
     */
    class EventPoster : Callback {
        override fun onFinished() {
            EventBus.getDefault().post(PlaceholderEvent())
        }
    }
}
