/*
 * Defines the camera operations that both the layout container and the preview surface expose, so
 * capture, zoom and flash calls pass through unchanged.
 */
package com.mobile.customcamera.view;

import android.hardware.Camera;

public interface CameraComInterface {
    
    void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawCallback, Camera.PictureCallback jpegCallback);
    
    int getMaxZoom();
    
    void setZoom(int zoom);
    
    int getZoom();
    
    String getFlashMode();
    
    void setFlashMode(String flashMode);
    
}
