package app.gallery.event;

/**
 * 空事件
 */
public final class DummyEvent {
}
