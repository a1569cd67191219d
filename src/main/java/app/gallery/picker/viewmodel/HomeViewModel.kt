/*
 * Connects gallery screens to one GalleryRepository. Each public method launches a coroutine in
 * viewModelScope. The coroutine either pulls data and stores it in one of the MutableLiveData
 * fields, or asks the repository to change media. Long-running changes report through the shared
 * progressCallback into progressData. Many methods first return without doing anything while the
 * repository reports it is loading, so a call made during a sync is dropped, not queued, and its
 * LiveData keeps its old value. Results reach callers through the LiveData fields, through
 * listener objects passed in, or through the GalleryLiveData singleton.
 */
package app.gallery.picker.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.datasync.ProgressListener
import app.gallery.progress.ProgressData
import app.gallery.repo.GalleryLiveData
import app.gallery.repo.GalleryRepository
import app.prefs.AppPreferences
import app.ui.listener.MediaListListener
import app.ui.listener.MediaSelectionListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.MediaObject
import com.fenvaro.photos.gallery.data.bean.SearchResultItem
import com.fenvaro.photos.gallery.data.bean.TimeItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import kotlinx.coroutines.launch
import java.util.Collections

/**
 * As an AndroidViewModel it holds only the application context, and every coroutine it starts is
 * cancelled with viewModelScope when the ViewModel is cleared.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One repository instance serves every method, and its isLoading() state is what each sync
     * guard reads.
     */
    private val repository = GalleryRepository.obtain(application)

    /**
     * Each list load below stores a fresh copy made by toMutableList(), so observers receive a new
     * list object, not a mutated one.
     */
    val folderList = MutableLiveData<MutableList<MediaObject>>()
    val albumList = MutableLiveData<MutableList<AlbumItem>>()
    /**
     * Four refresh methods write this field and differ only in the first number passed to
     * provideAlbumData (10, 6, 4 or 8), so whichever finished last decides its contents.
     */
    val homeAlbumList = MutableLiveData<MutableList<AlbumItem>>()
    val timeLineList = MutableLiveData<MutableList<TimeLocationItem>>()
    val localityList = MutableLiveData<MutableList<TimeLocationItem>>()
    val timeLocationClickItem = MutableLiveData<TimeLocationItem>()
    val timeLocationList = MutableLiveData<MutableList<TimeLocationItem>>()
    val searchResultList = MutableLiveData<MutableList<SearchResultItem>>()
    val searchClickItem = MutableLiveData<SearchResultItem>()
    val clickSearchItem = MutableLiveData<SearchResultItem>()
    /**
     * Favorites, private, recycle-bin and album-children loads all write this one field, and the
     * last one to finish wins.
     */
    val privateDataList = MutableLiveData<MutableList<MediaItem>>()
    val timeDataList = MutableLiveData<MutableList<TimeItem>>()
    /**
     * Written only by progressCallback, through postValue, so the callback may be invoked off the
     * main thread.
     */
    val progressData = MutableLiveData<ProgressData>()
    val mediaItemByUri = MutableLiveData<MediaItem>()
    val sortedMediaList = MutableLiveData<MutableList<MediaItem>>()

    /**
     * Handed to every long-running repository operation, so all of them share this listener and
     * the single ProgressData it currently holds.
     */
    private val progressCallback = object : ProgressListener {
        private lateinit var progressData: ProgressData

        // Creates a new ProgressData for the given count, replacing the previous one. It must run
        // before onComplete or onPhaseChanged, which read the lateinit field and would throw if it
        // was never set.
        override fun onProgress(count: Int) {
            progressData = ProgressData(count)
            progressData.setStarted(true)
            this@HomeViewModel.progressData.postValue(progressData)
        }

        // Finishes the current run on the same object: after onProgress(20), the posted object has
        // count 20, started false and finished true.
        override fun onComplete() {
            progressData.setStarted(false)
            progressData.setFinished(true)
            this@HomeViewModel.progressData.postValue(progressData)
        }

        // Records the processed count and clears both flags, so observers see a run that is
        // neither just started nor finished.
        override fun onPhaseChanged(processed: Int) {
            progressData.setProcessedCount(processed)
            progressData.setFinished(false)
            progressData.setStarted(false)
            this@HomeViewModel.progressData.postValue(progressData)
        }
    }

    /**
     * Starts a full repository sync, and a second call made while one is loading is ignored by the
     * guard below.
     */
    fun syncData() {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            repository.syncData()
        }
    }

    /**
     * Unlike most loaders, this one has no sync guard and can run while the repository is loading.
     */
    fun getLocalityData() {
        viewModelScope.launch {
            localityList.value = repository.provideLocalityData().toMutableList()
        }
    }

    fun getFavoriteData(mediaType: Int) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            privateDataList.value = repository.provideFavoriteData(mediaType).toMutableList()
        }
    }


    fun refreshGallery() {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            homeAlbumList.value = repository.provideAlbumData(10, 0).toMutableList()
        }
    }

    fun refreshSimpleModeAlbum() {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            homeAlbumList.value = repository.provideAlbumData(6, 0).toMutableList()
        }
    }

    fun refreshHomeAlbum() {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            homeAlbumList.value = repository.provideAlbumData(4, 0).toMutableList()
        }
    }

    fun refreshNoPrivateModeAlbum() {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            homeAlbumList.value = repository.provideAlbumData(8, 0).toMutableList()
        }
    }

    /**
     * Writes albumList, not homeAlbumList, and passes the caller's mode straight through as the
     * first argument to provideAlbumData.
     */
    fun refreshOtherAlbum(mode: Int) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            albumList.value = repository.provideAlbumData(mode, 0).toMutableList()
        }
    }

    /**
     * Timeline data is stored in folderList, typed as MediaObject rather than MediaItem.
     */
    fun refreshTimeLine() {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            folderList.value = repository.provideTimeLineData().toMutableList()
        }
    }

    /**
     * A null uri is passed through to the repository unchanged.
     */
    fun loadMediaItemByUri(uri: Uri?) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            mediaItemByUri.value = repository.getMediaItemByUri(uri)
        }
    }

    /**
     * This helper and the next three have no sync guard and post no LiveData; they only forward
     * the lists to the repository.
     */
    fun removeAndAddItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        viewModelScope.launch {
            repository.replaceItems(removeItems, addItems)
        }
    }

    fun removeFromMemory(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            repository.invalidateItems(mediaList)
        }
    }

    fun addToMemory(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            repository.notifyItemsChanged(mediaList)
        }
    }

    fun markMediaTrashed(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            repository.markMediaTrashed(mediaItems)
        }
    }

    /**
     * Permanent deletion reports through progressCallback, so progressData observers see its
     * start, phases and end.
     */
    fun dropMedia(mUpdatedMediaItems: MutableList<MediaItem>) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            repository.deleteMediaForever(mUpdatedMediaItems, progressCallback)
        }
    }

    /**
     * Publishes the full sorted timeline to GalleryLiveData.mediaList. When clickItem is given, it
     * also stores the clicked item's position as selectedCount or totalCount, chosen by inSelect.
     */
    fun viewTimeLineDetailList(clickItem: MediaItem?, inSelect: Boolean) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            // The list that is searched is the same list that is later published, so the stored
            // position indexes the list observers receive.
            val items = repository.provideSortedTimeLineData()
            clickItem?.run {
                // Binary search is only valid if the timeline list is sorted by
                // MediaItem.companion.ascComparator. A non-negative result is the clicked item's position.
                // A negative result means it was not found, so the count falls back to 0 rather
                // than using the insertion point.
                val index = Collections.binarySearch(items, clickItem, MediaItem.companion.ascComparator)
                // For example, with five sorted items and the clicked item at position 3,
                // selectedCount (when inSelect is true) or totalCount becomes 3.
                if (index >= 0) {
                    if (inSelect) {
                        GalleryLiveData.instance.selectedCount.value = index
                    } else {
                        GalleryLiveData.instance.totalCount.value = index
                    }
                } else {
                    if (inSelect) {
                        GalleryLiveData.instance.selectedCount.value = 0
                    } else {
                        GalleryLiveData.instance.totalCount.value = 0
                    }
                }
            }
            // Set after the counts, and set even when clickItem is null, in which case neither
            // count is touched.
            GalleryLiveData.instance.mediaList.value = items
        }
    }




    /**
     * The listener is called only when renameItem returns a non-null item, and it receives that
     * returned item rather than the original.
     */
    fun renameItem(item: MediaItem, newName: String, newPath: String, itemChangeListener: MediaSelectionListener) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            repository.renameItem(item, newName, newPath)?.let {
                itemChangeListener.onItemClicked(it)
            }
        }
    }

    fun addLabel(item: MediaItem, label: String) {
        viewModelScope.launch {
            repository.addLabel(item, label)
        }
    }

    fun addToFavorite(mUpdatedMediaItems: List<MediaItem>, isAddFavorite: Boolean) {
        // Sync guard
        if (repository.isLoading()) return

        // Like the copy, move, rename and restore operations, this reports through
        // progressCallback into progressData.
        viewModelScope.launch {
            repository.add2Favorite(mUpdatedMediaItems, isAddFavorite, progressCallback)
        }
    }

    fun copyToAlbum(target: AlbumItem, mediaItems: MutableList<MediaItem>) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            repository.copy2ExistAlbum(target, mediaItems, progressCallback)
        }
    }

    fun restoreTrashedFeatureItems(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            repository.restoreTrashedFeatureItems(mediaItems)
        }
    }

    fun renameAlbum(albumItem: AlbumItem, newAlbumName: String) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            repository.renameAlbum(albumItem, newAlbumName, progressCallback)
        }
    }

    fun search(searchText: String) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            searchResultList.value = repository.provideSearchData(searchText).toMutableList()
        }
    }

    /**
     * This and isLocked call the repository directly and synchronously, with no coroutine and no
     * sync guard.
     */
    fun getSortMode(): Int = repository.getSortMode()

    fun isLocked(): Int = repository.isPasswordProtected()

    fun loadSortedMediaList() {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            sortedMediaList.value = repository.provideSortedTimeLineData().toMutableList()
        }
    }

    /**
     * Gathers each album's detail items in the order the albums are given, then calls the callback
     * once with the combined list; an empty albums list yields an empty list.
     */
    fun getAlbumDetail(albums: MutableList<AlbumItem>, albumDetailCallback: MediaListListener) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            val items = mutableListOf<MediaItem>()

            albums.forEach {
                items.addAll(repository.provideAlbumDetailData(it))
            }
            albumDetailCallback.onMediaListChanged(items)
        }
    }

    fun getAlbumChildrenList(albumItem: AlbumItem) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            privateDataList.value = repository.provideAlbumDetailData(albumItem).toMutableList()
        }
    }

    /**
     * The preference flag is set before the coroutine starts, so later calls skip generation even
     * if this run fails or is cancelled.
     */
    fun checkOnce() {
        if (!AppPreferences.Companion.getInstance(getApplication()).hasGeneratedFeaturedOfYear()) {
            AppPreferences.Companion.getInstance(getApplication()).markFeaturedOfYearGenerated()
            viewModelScope.launch {
                repository.generateFeaturedOfYear()
            }
        }
    }

    fun loadPrivateData(mediaType: Int) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            privateDataList.value = repository.providePrivateData(mediaType).toMutableList()
        }
    }
    fun loadRecyclerBinList(mediaType: Int) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            privateDataList.value = repository.provideRecycleBinData(mediaType).toMutableList()
        }
    }
    fun loadTimeYearData() {
        viewModelScope.launch {
            timeLineList.value = repository.provideTimeYearData().toMutableList()
        }
    }
    fun getLocalityItem(timeLocationItem: TimeLocationItem) {
        viewModelScope.launch {
            timeLocationClickItem.value = repository.getTimeLocationDetail(timeLocationItem)
        }
    }

    /**
     * Once the move finishes, the listener receives whatever move2PrivateAlbum returns.
     */
    fun moveToPrivate(mediaItems: List<MediaItem>, itemChangeListener: MediaSelectionListener) {
        // Sync guard
        if (repository.isLoading()) return
        viewModelScope.launch {
            itemChangeListener.onItemsSelected(repository.move2PrivateAlbum(mediaItems, progressCallback))
        }
    }

    fun moveToAlbum(target: AlbumItem, mediaItems: MutableList<MediaItem>, itemChangeListener: MediaSelectionListener) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            // The result is read at indexes 0 and 1, so move2ExistAlbum must return at least two
            // entries, which go to onItemsReplaced in that order.
            repository.move2ExistAlbum(target, mediaItems, progressCallback).let {
                itemChangeListener.onItemsReplaced(it[0], it[1])
            }
        }
    }

    /**
     * Moves the items into a new album named newAlbumName through move2NewAlbum, reporting through
     * progressCallback.
     */
    fun renameAlbumAfterAndroidR(newAlbumName: String, mediaItems: MutableList<MediaItem>) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            repository.move2NewAlbum(newAlbumName, mediaItems, progressCallback)
        }
    }

    /**
     * Both search-detail methods run without a sync guard, each writing its own LiveData field.
     */
    fun searchAllItems(searchText: String) {
        viewModelScope.launch {
            searchClickItem.value = repository.getSearchResultAllItem(searchText)
        }
    }

    fun getClickSearchResultItem(item: SearchResultItem){
        viewModelScope.launch {
            clickSearchItem.value = repository.getSearchResultDetail(item)
        }
    }

    fun loadTimeData() {
        viewModelScope.launch {
            timeDataList.value = repository.provideTimeData().toMutableList()
        }
    }

    fun restoreFromRecyclerBin(mUpdatedMediaItems: MutableList<MediaItem>) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            repository.recoverMediaFromTrash(mUpdatedMediaItems, progressCallback)
        }
    }
    fun addMediaClickTimes(mediaItem: MediaItem) {
        viewModelScope.launch {
            repository.addMediaClickTimes(mediaItem)
        }
    }
    /**
     * A type of 0 loads year data, and any other value, including a negative one, loads locality
     * data.
     */
    fun loadTimeLocationMoreData(type: Int) {
        viewModelScope.launch {
            val list = if (type != 0) {
                repository.provideLocalityData()
            } else {
                repository.provideTimeYearData()
            }
            timeLocationList.value = list.toMutableList()
        }

    }
    /**
     * removeFromMemory launches a second coroutine for the same items, so invalidation starts only
     * after confirmMoveMediaToPrivate returns.
     */
    fun confirmMoveMediaToPrivate(mediaItems: MutableList<MediaItem>) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            repository.confirmMoveMediaToPrivate(mediaItems)
            removeFromMemory(mediaItems)
        }
    }

    /**
     * The listener receives the list returned by restoreFromPrivateAlbum.
     */
    fun restoreFromPrivateAlbum(mediaItems: MutableList<MediaItem>, itemChangeListener: MediaSelectionListener) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            itemChangeListener.onItemsRemoved(repository.restoreFromPrivateAlbum(mediaItems, progressCallback))
        }
    }

    fun moveMediaToTrash(mUpdatedMediaItems: MutableList<MediaItem>) {
        // Sync guard
        if (repository.isLoading()) return


        viewModelScope.launch {
            repository.moveMediaToTrash(mUpdatedMediaItems, progressCallback)
        }
    }

    /**
     * Hands the items to repository.restoreItems inside a guarded coroutine, with no progress
     * reporting.
     */
    fun deleteMediaFileInPrivate(mediaItems: List<MediaItem>) {
        // Sync guard
        if (repository.isLoading()) return

        viewModelScope.launch {
            repository.restoreItems(mediaItems)
        }
    }

    /**
     * Rotation is forwarded with no sync guard and no LiveData update.
     */
    fun rotateImage(item: ImageItem) {
        viewModelScope.launch {
            repository.rotateImage(item)
        }
    }

}
