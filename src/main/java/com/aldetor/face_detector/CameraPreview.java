package com.aldetor.face_detector;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

// SKELETON: to be implemented
public class CameraPreview extends SurfaceView {
	public CameraPreview(Context context, Camera camera, Camera.FaceDetectionListener listener) {
		super(context);
	}
}
