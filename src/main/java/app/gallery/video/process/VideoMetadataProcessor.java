package app.gallery.video.process;

import android.media.MediaMetadataRetriever;

import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import app.gallery.datasync.ChainedSorter;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Processes video metadata to extract resolution, rotation, and duration information.
 * 
 * <p>This processor uses MediaMetadataRetriever to read the rotation, width, height
 * and, when it is not yet known, the duration of each video. It accounts for video
 * rotation to provide accurate width/height values.</p>
 *
 * <p>Results are stored in the app database.</p>
 */
public final class VideoMetadataProcessor extends ChainedSorter<VideoItem> {
	
	/** Data access object for database operations */
	private final MediaDao appMediaDao;
	
	/**
	 * Creates a video metadata processor with the specified database access object.
	 *
	 * @param mAppMediaDao DAO for accessing the app's video database
	 */
	public VideoMetadataProcessor(@NotNull MediaDao mAppMediaDao) {
		// The DAO is held for the life of the processor and is used on every call to sort.
		this.appMediaDao = mAppMediaDao;
	}
	
	/**
	 * Extracts metadata from video files and updates video information in the database.
	 * 
	 * @param data List of videos to process for metadata extraction
	 * @return The same list (possibly with updated metadata)
	 */
	@Override
	@NotNull
	public List<VideoItem> sort(@NotNull List<VideoItem> data) {
		// Lists to track items for database updates
		List<VideoItem> updateVideos = new ArrayList<>();
		List<FeaturedVideoItem> updateFeaturedVideos = new ArrayList<>();
		
		// Process each video to extract metadata
		ListIterator<VideoItem> listIterator = data.listIterator();
		while (listIterator.hasNext()) {
			// Reading the next item outside the try means a failure on a single file skips only
			// that item.
			VideoItem videoItem = listIterator.next();
			
			// Create metadata retriever
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			try {
				// The retriever is released once this item is done.
				mmr.setDataSource(videoItem.getFilePath());
				
				// Extract basic metadata
				String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				String metadataWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String metadataHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				if (rotation == null) {
					// A container without a rotation tag holds an unrotated video
					rotation = "0";
				}
				
				// Extract duration if not already known
				if (videoItem.getDuration() == 0) {
					String durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					if (durationText != null) {
						// Long.decode also accepts hex and octal forms, so a value such as "0x10"
						// would be read as 16.
						videoItem.setDuration(Long.decode(durationText));
					}
				}
				
				// Calculate actual dimensions accounting for rotation
				if (rotation != null) {
					// Handle orientation: if rotation is 90° or 270°, width/height are swapped
					boolean swapWidthHeight = (Integer.parseInt(rotation) / 90) % 2 == 1;
					// Worked example: rotation 90 gives 90/90 = 1, which is odd, so the values are
					// swapped; 180 gives 2, which is even, so they are not; 270 gives 3, so they
					// are swapped again.
					if (swapWidthHeight) {
						// For rotated videos, width becomes height and vice versa
						if (metadataWidth != null) {
							// The stored height takes the metadata width, so a 1920x1080 clip
							// rotated by 90 degrees is stored as width 1080 and height 1920.
							videoItem.setHeight(Integer.parseInt(metadataWidth));
						}
						if (metadataHeight != null) {
							videoItem.setWidth(Integer.parseInt(metadataHeight));
						}
					} else {
						// For non-rotated videos, width and height as extracted
						if (metadataWidth != null) {
							// A missing dimension leaves the value the item already held.
							videoItem.setWidth(Integer.parseInt(metadataWidth));
						}
						if (metadataHeight != null) {
							videoItem.setHeight(Integer.parseInt(metadataHeight));
						}
					}
					
					// Set resolution string for display
					videoItem.setResolution(videoItem.getWidth() + " x " + videoItem.getHeight());
					
					// Add to list of videos to update in database
					updateVideos.add(videoItem);
					
					// Update featured item if this video is featured
					FeaturedVideoItem featuredVideoItem = appMediaDao.getFeaturedVideo(videoItem.getMediaStoreId());
					// Videos with no rotation tag are treated as unrotated, so they are updated
					// here as well.
					if (featuredVideoItem != null) {
						featuredVideoItem.setWidth(videoItem.getWidth());
						featuredVideoItem.setHeight(videoItem.getHeight());
						featuredVideoItem.setResolution(videoItem.getResolution());
						featuredVideoItem.setDuration(videoItem.getDuration());
						updateFeaturedVideos.add(featuredVideoItem);
					}
				}
			} catch (Exception e) {
				// Handle metadata extraction errors
				e.printStackTrace();
				// A failure skips only this video; the remaining videos are still processed and
				// everything collected is written below.
				continue;
			} finally {
				try {
					mmr.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Update database with extracted metadata
		appMediaDao.updateVideos(updateVideos);

		// Update featured items
		appMediaDao.updateFeaturedVideos(updateFeaturedVideos);
		
		// Return the processed data list
		return data;
	}
}
