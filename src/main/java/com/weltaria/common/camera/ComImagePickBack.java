package com.weltaria.common.camera;

/**
 * Path of the picked (and cropped, scaled) picture; "" when nothing was picked.
 */
public interface ComImagePickBack {
    /**
     * Callers must check for the empty path before opening the file.
     */
    void onImagePickSuccess(String path);
}
