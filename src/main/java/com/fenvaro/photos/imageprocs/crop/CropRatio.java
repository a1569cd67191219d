package com.fenvaro.photos.imageprocs.crop;

/**
 * The crop frame's aspect: free, the image's own, or a fixed width to height ratio.
 */
public enum CropRatio {
    Free,
    Origin,
    Ratio11,
    Ratio12,
    Ratio21,
    Ratio23,
    Ratio32,
    Ratio34,
    Ratio43,
    Ratio169,
    Ratio916
}
