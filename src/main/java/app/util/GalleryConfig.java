/*
 * Lazily created process-wide configuration holder, reached through factory.getOrCreate, which
 * builds the single instance on first call.
 */
package app.util;

import org.jetbrains.annotations.NotNull;

public final class GalleryConfig {
    @NotNull
    public static final GalleryConfigFactory factory = new GalleryConfigFactory();
    private static GalleryConfig instance;

    /**
     * Nothing in this class changes it, so getColumnCount always returns 4.
     */
    private int columnCount = 4;

    public final int getColumnCount() {
        return this.columnCount;
    }
    
    public static final class GalleryConfigFactory {
        private GalleryConfigFactory() {}
        
        @NotNull
        public final GalleryConfig getOrCreate() {
            // The first call creates the instance, and every later call returns that same object.
            if (GalleryConfig.instance == null) {
                GalleryConfig.instance = new GalleryConfig();
            }
            return GalleryConfig.instance;
        }
    }
}
