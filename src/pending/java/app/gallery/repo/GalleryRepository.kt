package app.gallery.repo

import app.gallery.datasync.Callback
import app.gallery.event.PlaceholderEvent
import org.greenrobot.eventbus.EventBus

class GalleryRepository {
    /**
     * Each completion builds a new PlaceholderEvent for the default EventBus.
     */
    class EventPoster : Callback {
        override fun onFinished() {
            EventBus.getDefault().l(PlaceholderEvent())
        }
    }
}
