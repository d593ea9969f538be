package com.synovo.reactnative.camera.utils;

/**
 * The image dimensions an RNFrame carries; no member of it is read.
 */
public class ImageDimensions {
}
