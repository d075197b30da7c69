/*
 * Logs a user in by face. The front camera's preview runs face detection, and one picture is taken
 * when exactly one centred, level face appears. A worker thread sends that picture to a face
 * search service with a cached access token. A match scoring above 80 loads id, age and gender
 * into the shared Public.user and finds or adds that user's local database row. Otherwise the face
 * is analysed for age and gender, registered with the service and stored locally. After either
 * path, the UI thread opens the game start screen chosen by the NEXT_PAGE extra.
 */
package com.aldetor.mind_training;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aldetor.common.Public;
import com.aldetor.face_detector.AuthService;
import com.aldetor.face_detector.BitmapUtil;
import com.aldetor.face_detector.CameraPreview;
import com.aldetor.face_detector.FaceDetect;
import com.aldetor.game_ui.MatchingStartActivity;
import com.aldetor.game_ui.MissingObjectStartActivity;
import com.aldetor.game_ui.QuickPickStartActivity;
import com.aldetor.game_ui.SequenceArrayStartActivity;
import com.aldetor.game_ui.StackDishStartActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceDetectActivity extends Activity {
	
	private ImageButton btn_back;
	private TextView lbl_title;
	private ImageButton img_bluetooth;
	private TextView lbl_info;
	
	private Camera mCamera;
	private CameraPreview mPreview;
	// Set once a picture is asked for, so later face callbacks take no second one.
	private boolean b_taking_picture = false;

	// Views belong to the UI thread, so the worker thread posts this to show a failure.
	private Runnable show_failure = new Runnable() {
		public void run() {
			lbl_info.setTextColor(Color.RED);
			lbl_info.setText("识别失败！");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_face_detect);       
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		lbl_title = (TextView)findViewById(R.id.lbl_title);
		img_bluetooth = (ImageButton)findViewById(R.id.img_bluetooth);
		lbl_info = (TextView)findViewById(R.id.lbl_info);
		
		btn_back.setOnTouchListener(Public.touchListener);
		lbl_title.setText(getString(R.string.login));
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The camera must be opened before the preview is built, because CameraPreview receives
		// both the camera and the face listener. mCamera is null when no front camera could be
		// opened.
		mCamera = getCameraInstance();
		mPreview = new CameraPreview(this, mCamera, faceDetectionListener);
		FrameLayout preview = (FrameLayout)findViewById(R.id.camera_preview);
		preview.addView(mPreview);
		
		// 初始化access_token
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (AuthService.access_token == null || AuthService.access_token == "")
				{
					AuthService.access_token = AuthService.getAuth();
					Log.e("Tony", "access_token=" + AuthService.access_token);
				}
			}
		}.start();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 更新蓝牙连接状态（3：已连接）
		if (Public.mChatService != null)
		{
			// If mChatService is null, the icon is left as the layout set it.
			if (Public.mChatService.getState() == 3) {
				img_bluetooth.setImageResource(R.drawable.img_bluetooth_connect);
        	}
			else {
				img_bluetooth.setImageResource(R.drawable.img_bluetooth_disconnect);
			}
		}
	}
	
	/** Check if this device has a camera */
	private boolean checkCameraHardware(Context context) {
	    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	        // this device has a camera
	        return true;
	    } else {
	        // no camera on this device
	        return false;
	    }
	}
	
	/** A safe way to get an instance of the Camera object. */
	public Camera getCameraInstance(){
	    // Walks every camera index and opens the front-facing one. If none is found, or
	    // Camera.open throws, it returns null.
	    Camera c = null;

	    Camera.CameraInfo camera_info = new Camera.CameraInfo();
	    int camera_count = Camera.getNumberOfCameras();
    	for (int c_i = 0; c_i < camera_count; c_i++)
    	{
	    	Camera.getCameraInfo(c_i, camera_info);
	    	if (camera_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	    		try {
	    		    c = Camera.open(c_i); // attempt to get a Camera instance
	    		    
	    		    // Converts the display's rotation constant into degrees, so it can be added to
	    		    // the sensor's mounting angle.
	    		    int rotation = getWindowManager().getDefaultDisplay().getRotation();    
    				int degrees = 0;

    				switch (rotation) {
    				case Surface.ROTATION_0: degrees = 0; break;
    				case Surface.ROTATION_90: degrees = 90; break;
    				case Surface.ROTATION_180: degrees = 180; break;
    				case Surface.ROTATION_270: degrees = 270; break;
    				}
    				
    				int result;
    				
    				//前置摄像头
						result = (camera_info.orientation + degrees) % 360;
    					
						result = (360 - result) % 360;  // compensate the mirror
						
					c.setDisplayOrientation(result);
					
	    		}
	    		catch (RuntimeException e){
	    		    // Camera is not available (in use or does not exist)
	    			e.printStackTrace();
	    		}
	    	}
    	}
	    
	    return c; // returns null if camera is unavailable
	}
	
	public Camera.FaceDetectionListener faceDetectionListener = new Camera.FaceDetectionListener()
    {
        public void onFaceDetection(Camera.Face[] faces, Camera camera)
        {
        	// Camera.Face coordinates run from -1000 to 1000 in the sensor's frame. The checks
        	// below take a picture only for a single face whose eyes have x between -80 and 220,
        	// whose mouth has x between -380 and 120, whose eyes lie on opposite sides of y=0 with
        	// |y| values no more than 100 apart and |x| values no more than 40 apart, and whose
        	// mouth has |y| of 150 or less. Example: left eye (50,-120), right eye (60,110), mouth
        	// (-200,10) passes every check.
        	if (faces.length == 1)
        	{
	        	Camera.Face face = faces[0];
	        	Point left_eye = face.leftEye;
	        	Point right_eye = face.rightEye;
	        	Point mouth = face.mouth;
	        	
	        	if (left_eye == null || right_eye == null || mouth == null)
	        		return;
	        	
	        	// 人脸靠中间位置
	        	if (left_eye.x < -80 || right_eye.x < -80 || left_eye.x > 220 || right_eye.x > 220)
	        		return;
	        	if (mouth.x < -380 || mouth.x > 120)
	        		return;
	        	// 人脸水平拍摄
	        	if ((left_eye.y > 0 && right_eye.y > 0) || (left_eye.y < 0 && right_eye.y < 0))
	        		return;
	        	if (Math.abs(left_eye.y) - Math.abs(right_eye.y) > 100 || Math.abs(left_eye.y) - Math.abs(right_eye.y) < -100)
	        		return;
	        	if (Math.abs(left_eye.x) - Math.abs(right_eye.x) > 40 || Math.abs(right_eye.x) - Math.abs(left_eye.x) > 40)
	        		return;
	        	if (Math.abs(mouth.y) > 150)
	        		return;
	        	if (b_taking_picture)
	        		return;
	        	
	        	// The flag is set before takePicture, so detection callbacks that arrive while the
	        	// capture is in progress return early.
	        	b_taking_picture = true;
	        	mCamera.takePicture(null, null, mPicture);
        	}
        }
    };
	
	// 对拍照之后的处理
	private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

	    @Override
	    public void onPictureTaken(byte[] data, Camera camera) {
	    	// The JPEG bytes are handled on a new thread because the token request, both face
	    	// service calls and the database work are blocking. Every view change goes back
	    	// through runOnUiThread.
	    	new Thread()
	    	{
	    		public void run() {
	    			super.run();
	    			
	    			runOnUiThread(new Runnable() {
	    				public void run() {
	    					lbl_info.setText("识别中......");
	    				}
	    			});
	    			
	    			// 获得Token
	    			if (AuthService.access_token == null || AuthService.access_token == "")
	    			{
						AuthService.access_token = AuthService.getAuth();
						Log.e("Tony", "access_token=" + AuthService.access_token);
	    			}
		    			
	    			String img_base64 = BitmapUtil.Base64BitmapFromData(data);
	    			String user_search_result = FaceDetect.user_search(AuthService.access_token, img_base64);
	    			Log.e("Tony", "user_search_result==" + user_search_result);
	    			
	    			// The network error dialog appears only when both the token and the search
	    			// reply are null. It cannot be cancelled, and its OK button closes the
	    			// activity.
	    			if (AuthService.access_token == null && user_search_result == null)
	    			{
	    				// 网络错误，自动获取Token失败
	    				runOnUiThread(new Runnable() {
	    					public void run() {
	    						new AlertDialog.Builder(FaceDetectActivity.this).setTitle(getString(R.string.warning)).setCancelable(false).setMessage(getString(R.string.network_error)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	    							@Override
	    							public void onClick(DialogInterface arg0, int arg1) {
	    								finish();
	    							}
	    						}).show();
	    					}
	    				});
	    				return;
	    			}
	    			
	    			boolean is_user_exist = false;
	    			try {
	    				// Expected reply shape: error_code 0 and result.user_list[0] containing a
	    				// score, a user_id and a user_info string. Only a score above 80 counts as
	    				// a match, so 81 logs in and 80 does not.
	    				JSONObject json_1 = new JSONObject(user_search_result);
	    				if (!json_1.isNull("error_code"))
	    				{
	    					int error_code = json_1.getInt("error_code");
	    					if (error_code == 0)
	    					{
	    						if (!json_1.isNull("result"))
	    						{
	    							String str_result = json_1.getString("result");
	    							
	    							JSONObject json_2 = new JSONObject(str_result);
	    							if (!json_2.isNull("user_list"))
		        					{
		    							JSONArray result_facelist = json_2.getJSONArray("user_list");
		    	        				JSONObject json_3 = (JSONObject) result_facelist.get(0);

		    	        				if (!json_3.isNull("score"))
		        						{
		        							int score = json_3.getInt("score");
		        							if (score > 80)
		        							{
		        								if (!json_3.isNull("user_id"))
		    	        						{
		        									Public.user.user_hash_id = json_3.getString("user_id");
		    	        						}
		        								
		        								if (!json_3.isNull("user_info"))
		    	        						{
		        									String user_info_str = json_3.getString("user_info");
		        									// user_info is read as "age,gender". For example,
		        									// "25,1" sets age 25 and gender 1.
		        									String[] strings = user_info_str.split(",");
		        									Public.user.age = Integer.parseInt(strings[0]);
		        									Public.user.gender = Integer.parseInt(strings[1]);
		    	        						}
		        								
	        									is_user_exist = true;
		        							}
		        						}
		        					}
	    						}
	    					}
	    					// 222207时不报错，按新用户继续处理
	    					else if (error_code != 222207)
	    					{
	    						runOnUiThread(show_failure);
	    						return;
	    					}
	    				}
	    				else
	    				{
	    					runOnUiThread(show_failure);
    						return;
	    				}
	    				
	    			} catch (Exception e1) {
						e1.printStackTrace();
					}
	    			
	    			if (is_user_exist)
	    			{
	    				// 登录切换用户
	    				Public.db.open();
	    				Cursor cursor = Public.db.get_user(Public.user.user_hash_id);
	    				if (cursor != null)
	    				{
	    					if (cursor.getCount() > 0)
	    					{
	    						Public.db.update_user_login_time(Public.user.user_hash_id, Public.get_date_time());
	    						
	    						cursor.moveToFirst();
	    						
	    						int user_id = cursor.getInt(cursor.getColumnIndex("id"));
	    						if (user_id > 0)
	    						{
	    							Public.user.user_id = user_id;
	    							
	    							Public.user.save_local();
	    							Public.user.change_user(Public.user.user_id);
	    						}
	    					}
	    					else
	    					{
	    						// 用户不存在，则入库
	    						Public.db.add_user(Public.user.user_hash_id, Public.user.age, Public.user.gender, Public.get_date_time());
	    						int max_id = Public.db.get_user_max_id();
	    						if (max_id > 0)
	    						{
	    							Public.user.user_id = max_id;
	    							
	    							Public.user.save_local();
	    							Public.user.change_user(Public.user.user_id);
	    						}
	    					}
	    					cursor.close();
	    				}
	    				Public.db.close();
	    				
	    				// 跳转到下一页面
	    				runOnUiThread(new Runnable() {
	    					public void run() {
	    						next_page();
	    					}
	    				});
	    			}
	    			else
	    			{
	    				// 获得年龄、性别
	    				String user_detect_result = FaceDetect.detect(FaceDetectActivity.this, AuthService.access_token, img_base64);
	    				UserInfo user_info = parse_detect_result(user_detect_result);
	    				if (user_info != null)
	    				{
	    					// The user_add reply is only logged and never parsed. The local row is
	    					// added regardless of what it says.
	    					String user_add_result = FaceDetect.user_add(AuthService.access_token, img_base64, user_info.age, user_info.gender);
			    			Log.e("Tony", "user_add_result==" + user_add_result);
			    			
			    			// 登录切换用户
			    			Public.db.open();
			    			Public.db.add_user(Public.user.user_hash_id, user_info.age, user_info.gender, Public.get_date_time());
			    			int max_id = Public.db.get_user_max_id();
			    			if (max_id > 0)
			    			{
			    				Public.user.user_id = max_id;

			    				Public.user.save_local();
			    				Public.user.change_user(Public.user.user_id);
			    			}
			    			Public.db.close();
			    			
			    			runOnUiThread(new Runnable() {
			    				public void run() {
			    					next_page();
			    				}
			    			});
	    				}
	    			}
	    		}
	    	}.start();
	    	
	    }
	};

	/**
	 * The NEXT_PAGE extra picks the game: 0 is matching, 1 is sequence array, 2 is stack dish, 3
	 * is missing object and 4 is quick pick. With no extra, 0 is used. finish() keeps this screen
	 * out of the back stack. Call this on the UI thread, since it changes lbl_info.
	 */
	public void next_page() {
		lbl_info.setTextColor(Color.GREEN);
		lbl_info.setText("识别成功，马上继续...");
		
		// 跳转到下一页面
		int next_flag = this.getIntent().getIntExtra("NEXT_PAGE", 0);
		Intent intent = null;
		if (next_flag == 0)
		{
			intent = new Intent(FaceDetectActivity.this, MatchingStartActivity.class);
		}
		else if (next_flag == 1)
		{
			intent = new Intent(FaceDetectActivity.this, SequenceArrayStartActivity.class);
		}
		else if (next_flag == 2)
		{
			intent = new Intent(FaceDetectActivity.this, StackDishStartActivity.class);
		}
		else if (next_flag == 3)
		{
			intent = new Intent(FaceDetectActivity.this, MissingObjectStartActivity.class);
		}
		else if (next_flag == 4)
		{
			intent = new Intent(FaceDetectActivity.this, QuickPickStartActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * Reads age and gender from result.face_list[0] of the detect reply. A missing age gives 0.
	 * Gender is 1 for a "male" type in any letter case and 0 otherwise. Example:
	 * {"error_code":0,"result":{"face_list":[{"age":30,"gender":{"type":"female"}}]}} returns age
	 * 30 and gender 0. A missing or nonzero error_code posts the failure text and returns null. A
	 * parse exception, or a missing result or face_list, returns null without any message.
	 */
	public UserInfo parse_detect_result(String face_info)
	{
		try {
			JSONObject json_1 = new JSONObject(face_info);
			if (!json_1.isNull("error_code"))
			{
				int error_code = json_1.getInt("error_code");
				if (error_code == 0)
				{
					if (!json_1.isNull("result"))
					{
						String str_result = json_1.getString("result");
						
						JSONObject json_2 = new JSONObject(str_result);
						if (!json_2.isNull("face_list"))
    					{
							JSONArray result_facelist = json_2.getJSONArray("face_list");
	        				JSONObject json_3 = (JSONObject) result_facelist.get(0);
	        				
	        				int age = 0;
	        				if (!json_3.isNull("age"))
    						{
    							age = json_3.getInt("age");
    						}
	        				
	        				int gender = 0;
	        				if (!json_3.isNull("gender"))
    						{
    							String result_gender = json_3.getString("gender");
	        					JSONObject json_4 = new JSONObject(result_gender);
	        					if (!json_4.isNull("type"))
	        					{
	        						if (json_4.getString("type").compareToIgnoreCase("male") == 0)
	        						{
	        							gender = 1;
	        						}
	        						else
	        						{
	        							gender = 0;
	        						}
	        					}
    						}
	        				
	        				UserInfo user = new UserInfo();
	        				user.gender = gender;
	        				user.age = age;
	        				return user;
    					}
					}
				}
				else
    			{
    				runOnUiThread(show_failure);
    				return null;
    			}
			}
			else
			{
				runOnUiThread(show_failure);
				return null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Holds a detection result. gender uses the same 1-for-male, 0-otherwise code that is stored
	 * in Public.user.
	 */
	public class UserInfo {
		int age;
		int gender;
	}
}
