package app.gallery.video.process;

import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import app.gallery.datasync.ChainedSorter;
import app.storage.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.sequence.CommandVisitor;
import org.apache.commons.collections4.sequence.SequencesComparator;
import org.jetbrains.annotations.NotNull;

/**
 * Compares MediaStore videos with the videos stored in the database to find new and removed files.
 *
 * <p>New videos are inserted into the database; removed videos are deleted from it
 * together with their featured entries.</p>
 */
public final class VideoCompareProcessor extends ChainedSorter<VideoItem> {
	
	/** Data access object for database operations */
	private final MediaDao appMediaDao;
	
	/**
	 * Creates a processor for comparing video files.
	 *
	 * @param mAppMediaDao DAO for accessing stored media data
	 */
	public VideoCompareProcessor(@NotNull MediaDao mAppMediaDao) {
		// The DAO is held for the life of the processor and is used on every call to sort.
		this.appMediaDao = mAppMediaDao;
	}
	
	/**
	 * Performs comparison between existing database videos and current MediaStore state.
	 *
	 * <p>This method identifies videos that are new on the device or have been removed
	 * from it and updates the database accordingly.</p>
	 *
	 * @param data Current videos retrieved from MediaStore
	 * @return List of videos to be processed by next sorter in chain
	 */
	@Override
	@NotNull
	public List<VideoItem> sort(@NotNull List<VideoItem> data) {
		// Track processing time
		long startTime = System.currentTimeMillis();
		
		// Get all videos stored in the database
		List<VideoItem> youVideosFromDB = appMediaDao.getAllVideos();
		
		// Sort database videos using default media comparator
		Collections.sort(youVideosFromDB, MediaItem.companion.getAscComparator());
		
		// Temporary lists for database operations
		List<VideoItem> newVideos = new ArrayList<>();
		// Database rows to delete because MediaStore no longer reports them; they are filled by
		// the difference callback below.
		List<VideoItem> removedVideos = new ArrayList<>();
		// Featured rows belonging to removed videos, looked up one at a time while the difference
		// is walked, so one query runs per removed video.
		List<FeaturedVideoItem> featuredVideos = new ArrayList<>();
		
		// Compare database videos with MediaStore videos
		new SequencesComparator<>(youVideosFromDB, data, new ItemComparator())
			.getScript().visit(new CommandVisitor<VideoItem>() {
				// Videos that exist in MediaStore but not in DB (new files)
				@Override
				public void visitInsertCommand(@NotNull VideoItem videoItem) {
					// Only collected here; nothing is written to the database until the whole
					// comparison has finished.
					newVideos.add(videoItem);
				}
				
				// Videos that exist in DB but not in MediaStore (removed files)
				@Override
				public void visitDeleteCommand(@NotNull VideoItem item) {
					// Mark as to-be-deleted from DB
					removedVideos.add(item);
					// If it's a featured video, remove it from the featured list too
					FeaturedVideoItem featuredVideo = appMediaDao.getFeaturedVideo(item.getMediaStoreId());
					// A removed video may have no featured entry, in which case there is nothing
					// extra to delete.
					if (featuredVideo != null) {
						featuredVideos.add(featuredVideo);
					}
				}
				// Videos that exist in both (unchanged)
				@Override
				public void visitKeepCommand(@NotNull VideoItem item) {
				}
			});
		
		// Update database: Remove entries for videos no longer in MediaStore
		if (!removedVideos.isEmpty()) {
			// Deletes run before inserts, so both batches always see the same snapshot of the
			// database that was read at the start.
			appMediaDao.deleteVideos(removedVideos);
			Logger.INSTANCE.log("ProcessTimer", "VideoCompareProcessor ---> deleteVideo " + removedVideos.size());
		}
		
		// Update database: Insert videos that are new in MediaStore
		if (!newVideos.isEmpty()) {
			appMediaDao.insertVideos(newVideos);
			Logger.INSTANCE.log("ProcessTimer", "VideoCompareProcessor ---> insertAllVideos " + newVideos.size());
		}
		
		// Remove featured entries of removed videos
		if (!featuredVideos.isEmpty()) {
			// Featured rows were fetched before the video delete ran, so this still works after
			// the parent video rows are gone.
			appMediaDao.deleteFeaturedVideos(featuredVideos);
		}
		
		// Log processing time
		long endTime = System.currentTimeMillis();
		Logger.INSTANCE.log("ProcessTimer", "VideoCompareProcessor ---> " + (endTime - startTime));
		
		// Process chain
		ChainedSorter<VideoItem> nextSorter = getNextSorter();
		if (nextSorter != null) {
			// The next sorter gets the MediaStore list, not the database list, so the following
			// step works on what is on the device now.
			List<VideoItem> videoItems = nextSorter.sort(data);
			if (videoItems != null) {
				return videoItems;
			}
		}
		// With no next sorter, or when it returns null, the caller gets the unchanged MediaStore
		// list back.
		return data;
	}
}
