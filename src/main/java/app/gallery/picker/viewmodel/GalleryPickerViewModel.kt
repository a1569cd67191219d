/*
 * Loads album lists, album contents and selectable media from a repository, publishes them through
 * three LiveData fields, and starts copying or moving media into a new album. Every public method
 * first asks repository.isLoading() and returns silently if it is true, then does its work in a
 * coroutine on viewModelScope, which is cancelled when the view model is cleared. viewModelScope
 * runs on the main dispatcher, so assigning LiveData.value inside those coroutines is allowed.
 * mediaLiveData is written by both loadAlbumChildren and loadSelectList, so the load that finishes
 * last decides what observers see.
 */
package app.gallery.picker.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.gallery.datasync.ProgressListener
import app.gallery.repo.GalleryRepository
import app.storage.util.MediaFileFilter
import app.storage.util.StoragePaths
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.io.File
import kotlinx.coroutines.launch

/**
 * Gallery 选择器对应的 ViewModel。
 *
 * 负责：
 * - 读取所有相册列表（albums）
 * - 读取弹出选择时可用的相册集合（popAlbums）
 * - 读取某个相册内媒体项（media）
 * - 处理“复制/移动到新相册”等操作
 */
class GalleryPickerViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Shared by all methods: it supplies the data and the isLoading() gate that every public call
     * checks first.
     */
    private val repository: GalleryRepository = GalleryRepository.obtain(application)

    // 所有相册（按模式和媒体类型加载）。
    val albumsLiveData = MutableLiveData<List<AlbumItem>>()
    // 某个相册内的媒体资源项。
    val mediaLiveData = MutableLiveData<List<MediaItem>>()
    // 弹出选择面板可用的相册列表。
    val popAlbumsLiveData = MutableLiveData<List<AlbumItem>>()

    /** 创建新相册并复制一组媒体项到该相册。 */
    fun copyToNewAlbum(albumName: String, mediaItems: List<MediaItem>, onProgressUpdateListener: ProgressListener?) {
        // 正在加载时忽略请求。
        if (repository.isLoading()) {
            // The request is dropped, not queued, and the progress listener is never called for
            // it.
            return
        }
        viewModelScope.launch {
            repository.copy2NewAlbum(albumName, mediaItems, onProgressUpdateListener)
        }
    }

    /** 加载指定相册下的媒体列表。 */
    fun loadAlbumChildren(albumItem: AlbumItem, mediaType: Int) {
        if (repository.isLoading()) {
            return
        }
        viewModelScope.launch {
            // Shares this LiveData with loadSelectList, so a later selection-list load replaces
            // this album's items.
            mediaLiveData.value = repository.provideAlbumDetailData(albumItem, mediaType)
        }
    }

    /** 加载指定模式和媒体类型下的相册列表，并在 Scoped Storage 下做过滤。 */
    fun loadAlbums(albumMode: Int, mediaType: Int, supportMovies: Boolean) {
        if (repository.isLoading()) {
            return
        }
        viewModelScope.launch {
            val data = repository.provideAlbumData(albumMode, mediaType)
            val filteredData: MutableList<AlbumItem> = mutableListOf()
            // Under scoped storage an album is kept only if its folderPath is non-null and
            // MediaFileFilter accepts the folder. For example, an album whose folderPath is null
            // is dropped. Without scoped storage every album is passed through unchanged.
            if (StoragePaths.isScopedStorage()) {
                for (i in data) {
                    val path = i.folderPath
                    if (path != null) {
                        val file = File(path)
                        if (MediaFileFilter.isInPublicDir(file, supportMovies)) {
                            filteredData.add(i)
                        }
                    }
                }
            } else {
                filteredData.addAll(data)
            }
            albumsLiveData.value = filteredData
        }
    }

    /** 加载弹出选择面板所需相册，并过滤掉当前媒体类型下不可用项。 */
    fun loadPopAlbums(mediaType: Int, isShowVideo: Boolean) {
        if (repository.isLoading()) {
            return
        }
        viewModelScope.launch {
            // Album mode 3 is passed here as a fixed literal rather than taken from a parameter.
            val albums = repository.provideAlbumData(3, mediaType)
            // The recent album is added ahead of the regular albums in every branch below.
            val favorites = repository.provideRecentAlbum()
            val ret: MutableList<AlbumItem> = mutableListOf()
            // 1：图片，2：视频，其余：全部
            when (mediaType) {
                // Example: the recent album has 0 images and an album has 5 images, so the result
                // holds only that album.
                1 -> {
                    if (favorites.getImageCount() > 0) {
                        ret.add(favorites)
                    }
                    albums.forEach { item ->
                        if (item.getImageCount() > 0) {
                            ret.add(item)
                        }
                    }
                }

                2 -> {
                    if (favorites.getVideoCount() > 0) {
                        ret.add(favorites)
                    }
                    albums.forEach { item ->
                        if (item.getVideoCount() > 0) {
                            ret.add(item)
                        }
                    }
                }

                else -> {
                    // In this branch the recent album is added even when it is empty.
                    ret.add(favorites)
                    ret.addAll(albums)
                }
            }
            popAlbumsLiveData.value = ret
        }
    }

    /** 按媒体类型加载可选的媒体列表。 */
    fun loadSelectList(mediaType: Int) {
        if (repository.isLoading()) {
            return
        }
        viewModelScope.launch {
            // Only mediaType 1 loads favorites. Type 2 and every other value load all items.
            val list: List<MediaItem> = if (mediaType != 1) {
                repository.loadAllItems()
            } else {
                repository.loadFavorites()
            }
            mediaLiveData.value = list
        }
    }

    /** 创建新相册并将媒体项移动过去。 */
    fun moveToNewAlbum(albumName: String, mediaItems: List<MediaItem>, onProgressUpdateListener: ProgressListener?) {
        if (repository.isLoading()) {
            return
        }
        viewModelScope.launch {
            val result = repository.move2NewAlbum(albumName, mediaItems, onProgressUpdateListener)
            // replaceItems gets the first two elements of the move result, so that result must
            // hold at least two entries.
            repository.replaceItems(result[0], result[1])
        }
    }
}
