package app.gallery.video.process;

import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import app.gallery.datasync.ChainedSorter;
import app.storage.util.Logger;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Synchronizes MediaStore video data with the app's database.
 * 
 * <p>This processor updates video items in the app database with the latest
 * information from MediaStore, carrying over favorites status,
 * descriptions, and date indices stored in the database. It also passes the
 * sorted database videos on to the next processor.</p>
 *
 * <p>Extends ChainedSorter to allow chaining multiple processors together
 * as part of a pipeline. Each processor in the chain handles different aspects
 * of media synchronization.</p>
 *
 * @see VideoItem
 * @see MediaDao
 */
public final class VideoMediaStoreProcessor extends ChainedSorter<VideoItem> {
	
	/** Data access object for database operations */
	private final MediaDao appMediaDao;
	
	/**
	 * Creates a processor with the specified database access object.
	 *
	 * @param mAppMediaDao DAO for accessing the app's video database
	 */
	public VideoMediaStoreProcessor(@NotNull MediaDao mAppMediaDao) {
		// The DAO is held for the life of the processor and is used on every call to sort.
		this.appMediaDao = mAppMediaDao;
	}
	
	/**
	 * Processes a list of videos from MediaStore and synchronizes with database.
	 * 
	 * @param data List of videos retrieved from MediaStore
	 * @return The original list (possibly processed by the next sorter in the chain)
	 */
	@Override
	@NotNull
	public List<VideoItem> sort(@NotNull List<VideoItem> data) {
		// Track processing time
		long firstMillis = System.currentTimeMillis();
		
		// Get existing videos from the app database
		List<VideoItem> youVideosFromDB = appMediaDao.getAllVideos();
		Logger.INSTANCE.log("ProcessTimer", "VideoMediaStoreProcessor.QueryTime ---> " + (System.currentTimeMillis() - firstMillis));
		
		// If database is empty, simply insert all videos
		if (youVideosFromDB.isEmpty()) {
			// First run: with nothing stored yet there is nothing to merge, so every MediaStore
			// video is inserted as it is.
			appMediaDao.insertVideos(data);
			Logger.INSTANCE.log("ProcessTimer", "VideoMediaStoreProcessor.insertAll ---> " + (System.currentTimeMillis() - firstMillis));
			// Returns early, so the next sorter in the chain is not run and gets no items on this
			// path.
			return data;
		}
		
		// Lists to store videos to be updated/inserted in various tables
		List<VideoItem> updateVideos = new ArrayList<>();           // Videos needing database update
		List<FeaturedVideoItem> addFeaturedVideos = new ArrayList<>();    // Featured videos to add
		List<FeaturedVideoItem> removeFeaturedVideos = new ArrayList<>(); // Featured videos to remove
		
		// Process each video from MediaStore
		for (VideoItem videoFromMediaStore : data) {
			// Any index outside the list bounds, for example a negative "not found" result, leaves
			// videoFromDB as null and the video is skipped here.
			int index = findIndex(youVideosFromDB, videoFromMediaStore);
			VideoItem videoFromDB = null;
			
			// Find corresponding video in database
			if (index >= 0 && index < youVideosFromDB.size()) {
				videoFromDB = youVideosFromDB.get(index);
			}
			
			if (videoFromDB != null) {
				// Carry app-side metadata from the database over to the MediaStore version
				if (videoFromDB.isFavorite()) {
					// Favorite is only ever copied as true, so a MediaStore item that is already
					// marked favorite stays favorite.
					videoFromMediaStore.setFavorite(true);
				}
				// Preserve custom metadata that isn't in MediaStore
				videoFromMediaStore.setDescription(videoFromDB.getDescription());
				// Description and click count are copied before the equality check below, so they
				// cannot be what makes the two items differ.
				videoFromMediaStore.setClickTimes(videoFromDB.getClickTimes());
				
				// Check if video has changed since last scan
				if (!Intrinsics.areEqual(videoFromDB, videoFromMediaStore)) {
					// Add to update list
					updateVideos.add(videoFromMediaStore);
					
					// Handle featured items
					FeaturedVideoItem featuredDB = appMediaDao.getFeaturedVideo(videoFromMediaStore.getMediaStoreId());
					
					if (featuredDB != null) {
						// The old featured row is always deleted when the video has changed and
						// re-added with its stored label.
						removeFeaturedVideos.add(featuredDB);
						String featuredLabel = featuredDB.getFeaturedLabel();
						
						FeaturedVideoItem featuredVideoItem = new FeaturedVideoItem(videoFromMediaStore);
						featuredVideoItem.setFeaturedLabel(featuredLabel);
						// The new featured row is built from the MediaStore item but keeps the
						// label stored with the old featured row.
						addFeaturedVideos.add(featuredVideoItem);
					}
				}
			}
		}
		
		// Update database with changed videos
		appMediaDao.updateVideos(updateVideos);
		
		// Update featured items (remove changed items and re-add with updated info)
		if (!removeFeaturedVideos.isEmpty()) {
			// Deletes run before inserts so that a re-added featured row does not collide with the
			// stale one.
			appMediaDao.deleteFeaturedVideos(removeFeaturedVideos);
		}
		if (!addFeaturedVideos.isEmpty()) {
			appMediaDao.insertFeaturedVideos(addFeaturedVideos);
		}
		
		// Log total processing time
		long lastMillis = System.currentTimeMillis();
		Logger.INSTANCE.log("ProcessTimer", "VideoMediaStoreProcessor ---> " + (lastMillis - firstMillis));
		
		// Sort database videos according to the chain's comparator
		Collections.sort(youVideosFromDB, getComparator());
		
		// Pass sorted database videos to the next processor
		ChainedSorter<VideoItem> nextSorter = getNextSorter();
		if (nextSorter != null) {
			// The next sorter is given the database list, sorted by this chain's comparator, while
			// sort below receives the MediaStore list.
			nextSorter.setItems(youVideosFromDB);
		}
		
		// Continue chain if there are more processors
		nextSorter = getNextSorter();
		if (nextSorter != null) {
			// Note that the empty-database path above returns before this point, so the chain is
			// not continued there.
			List<VideoItem> videoItems = nextSorter.sort(data);
			if (videoItems != null) {
				return videoItems;
			}
		}
		return data;
	}
}
