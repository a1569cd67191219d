/*
 * Abstract source of the GalleryOperations instance that CallbackLoader instantiates reflectively.
 */
package app.util;

public abstract class CallbackProvider {
    public abstract GalleryOperations getCallback();
}
