/*
 * Fills in location data for stored media and marks the run as done in the app preferences. On API
 * 29 and up it first re-reads GPS coordinates from the EXIF data of each recent image. It then
 * reverse-geocodes images and videos into address fields, batch-writes the items that resolved and
 * evicts them from the data source cache. A language change widens both geocoding passes to every
 * stored item and is recorded once both passes finish.
 */
package app.gallery.query;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Address;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import app.gallery.datasync.MediaDataSource;
import app.prefs.AppPreferences;
import app.storage.util.AddressResolver;
import app.storage.util.Logger;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GeoProcessor {
   private final Context context;
   private final MediaDao mediaDao;
   private final ContentResolver contentResolver;
   private final MediaDataSource dataSource;

   public GeoProcessor(@NotNull Context context, @NotNull MediaDao appMediaDao, @NotNull ContentResolver contentResolver, @NotNull MediaDataSource dataSourceContract) {
      this.context = context;
      this.mediaDao = appMediaDao;
      this.contentResolver = contentResolver;
      this.dataSource = dataSourceContract;
   }

   /**
    * Returns true when at least one image or video got an address, and false when none resolved or
    * when reading an original file was refused.
    */
   public final boolean geocodeAll() {
      // A changed language means stored addresses are in the old language, so both passes below
      // re-geocode every item instead of only the pending ones.
      boolean isChanged = AppPreferences.Companion.getInstance(this.context).isLanguageChanged();
      Log.i("GeoProcessor", "isLanguageChange = " + isChanged);
      // MediaStore.setRequireOriginal exists only from API 29, so older devices skip the EXIF
      // refresh and go straight to geocoding.
      if (Build.VERSION.SDK_INT >= 29) {
         for (ImageItem imageItem : this.mediaDao.getRecentImages()) {
            Uri uri = imageItem.getThumbnailUri();
            if (uri != null) {
               try {
                  // the original file is needed, otherwise the location data is redacted
                  Uri originalUri = MediaStore.setRequireOriginal(uri);
                  InputStream stream = this.contentResolver.openInputStream(originalUri);
                  if (stream == null) {
                     // A provider that returns no stream just skips this image.
                     continue;
                  }

                  try (InputStream input = stream) {
                     float[] latLong = new float[2];
                     // getLatLong writes latitude into slot 0 and longitude into slot 1, and
                     // returns false when the file has no GPS tags, which leaves the item
                     // untouched.
                     boolean hasLocation = new ExifInterface(input).getLatLong(latLong);
                     input.close();
                     if (hasLocation) {
                        imageItem.setLatitude(latLong[0]);
                        imageItem.setLongitude(latLong[1]);
                        this.mediaDao.updateImage(imageItem);
                     }
                  }
               } catch (Exception e) {
                  // Refused access to the original file ends the whole run with false before
                  // geocoding, so neither the success flag nor the language is saved; any other
                  // error only skips this image.
                  if (e instanceof UnsupportedOperationException) {
                     Log.i("GeoProcessor", "没有后台读取位置的权限");
                     return false;
                  }

                  e.printStackTrace();
               }
            }
         }
      }

      List<ImageItem> images = isChanged ? this.mediaDao.getAllImages() : this.mediaDao.getImagesToGeocode();
      List<ImageItem> toImages = new ArrayList<>();
      List<MediaItem> toMedia = new ArrayList<>();

      for (ImageItem imageItem : images) {
         // A null address counts as a failed lookup: the item is logged and kept out of the batch
         // write.
         Address address = AddressResolver.INSTANCE.reverseGeocode(this.context, imageItem.getLatitude(), imageItem.getLongitude());
         if (address != null) {
            Logger.INSTANCE.log("GeoProcessor", address.toString());
            imageItem.setAddress(address.getAddressLine(0));
            imageItem.setAdminArea(address.getAdminArea());
            String locality = address.getLocality();
            // Falls back to the admin area, so an image with no locality is still grouped by a
            // locality. Videos have no such fallback.
            if (locality == null) {
               locality = imageItem.getAdminArea();
            }

            imageItem.setLocality(locality);
            imageItem.setThoroughfare(address.getThoroughfare());
            imageItem.setCountryName(address.getCountryName());
            toImages.add(imageItem);
         } else {
            Logger.INSTANCE.log("GeoProcessor", "Geocoder failed " + imageItem);
         }
      }

      if (!toImages.isEmpty()) {
         // Resolved images are written in one batch and queued for cache eviction; the per-image
         // coordinate updates above are separate writes.
         this.mediaDao.updateImages(toImages);
         toMedia.addAll(toImages);
      }

      List<VideoItem> videos = isChanged ? this.mediaDao.getAllVideos() : this.mediaDao.getVideosToGeocode();
      List<VideoItem> toVideos = new ArrayList<>();

      for (VideoItem videoItem : videos) {
         Address address = AddressResolver.INSTANCE.reverseGeocode(this.context, videoItem.getLatitude(), videoItem.getLongitude());
         if (address != null) {
            Logger.INSTANCE.log("GeoProcessor", address.toString());
            videoItem.setAddress(address.getAddressLine(0));
            videoItem.setAdminArea(address.getAdminArea());
            videoItem.setLocality(address.getLocality());
            videoItem.setThoroughfare(address.getThoroughfare());
            videoItem.setCountryName(address.getCountryName());
            toVideos.add(videoItem);
         } else {
            Logger.INSTANCE.log("GeoProcessor", "Geocoder failed " + videoItem);
         }
      }

      if (!toVideos.isEmpty()) {
         // Resolved videos are stored through insertVideos rather than an update call.
         this.mediaDao.insertVideos(toVideos);
         toMedia.addAll(toVideos);
      }

      // The language is saved only after both passes, so an exception escaping either geocoding
      // loop leaves it unsaved and the next run re-geocodes everything again.
      if (isChanged) {
         AppPreferences.Companion.getInstance(this.context).saveCurrentLanguage();
      }

      // The success flag is set even when nothing resolved; ImageMediaStoreProcessor reloads all
      // data while this flag is still unset.
      AppPreferences.Companion.getInstance(this.context).setGeoProcessSuccess();
      if (!toMedia.isEmpty()) {
         this.dataSource.removeFromCache(toMedia);
         return true;
      }

      return false;
   }
}
