package com.fenvaro.photos.imageprocs;

/**
 * Told when the content of an ImageProcessor changed, so that its view is drawn again.
 */
public interface ChangeNotifier {
    void notifyChanged();
}
