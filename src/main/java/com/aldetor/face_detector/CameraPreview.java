/*
 * Ties a given Camera to this surface's lifecycle: the preview starts once the surface exists, and
 * the camera is stopped and released when the surface goes. After the surface is destroyed, the
 * camera object cannot be used again.
 */
package com.aldetor.face_detector;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview and, where the camera supports it, runs its face detection with the
 * given listener. The camera is released when the surface goes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	private Camera.FaceDetectionListener mListener;

	public CameraPreview(Context context, Camera camera, Camera.FaceDetectionListener listener) {
		super(context);
		mCamera = camera;
		mListener = listener;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			// Face detection must follow startPreview, and it starts only when the camera reports
			// it can find at least one face.
			if (mCamera.getParameters().getMaxNumDetectedFaces() > 0) {
				mCamera.setFaceDetectionListener(mListener);
				mCamera.startFaceDetection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		mCamera.stopPreview();
		mCamera.release();
	}
}
