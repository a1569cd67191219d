package app.gallery.event;

/**
 * 占位的事件
 */
public final class PlaceholderEvent {
}
