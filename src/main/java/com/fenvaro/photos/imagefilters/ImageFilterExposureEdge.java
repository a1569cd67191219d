package com.fenvaro.photos.imagefilters;

/**
 * The exposure filter of the edge set (see ImageFilterRegistry's edgeFilters); it reports the
 * same key as the plain exposure filter.
 */
public class ImageFilterExposureEdge extends ImageFilterExposure {

    ImageFilterExposureEdge() {
    }

    static class ExposureEdgeFactory extends ExposureFactory {

        @Override
        public Class<? extends ImageFilter> getFilterClass() {
            return ImageFilterExposureEdge.class;
        }
    }
}
