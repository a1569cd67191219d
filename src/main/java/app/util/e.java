package app.util;

// Instantiated by name through reflection in CallbackLoader.
final class e extends CallbackProvider {
    /**
     * Created once per provider instance.
     */
    private final GalleryOperations callback = new com.fenvaro.hdcamera.EditorLauncher();
    @Override
    public GalleryOperations getCallback() {
        return this.callback;
    }
}
