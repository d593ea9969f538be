/*
 * Pairs a vision Frame with its ImageDimensions; both fields are set once in the constructor and
 * only read through the two getters.
 */
package com.synovo.reactnative.frame;

import com.google.android.gms.vision.Frame;
import com.synovo.reactnative.camera.utils.ImageDimensions;

public class RNFrame {
    private Frame mFrame;
    private ImageDimensions mDimensions;

    public RNFrame(Frame frame, ImageDimensions dimension) {
        this.mFrame = frame;
        this.mDimensions = dimension;
    }

    public Frame getFrame() {
        return this.mFrame;
    }

    public ImageDimensions getDimensions() {
        return this.mDimensions;
    }
}
