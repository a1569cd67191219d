package com.fenvaro.photos.imageprocs;

/**
 * An effect chosen for processing, kept with the crop ratio in a processing configuration.
 */
public class Effect {
}
