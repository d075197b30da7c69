/*
 * Main screen activity: it sets up the Bluetooth link, database and user, then shows an OpenGL
 * cube that the user drags to rotate and taps to choose a training exercise, found by sampling the
 * colour of a rendered snapshot. A repeating runnable reconnects paired headsets. mHandler
 * receives the headset bytes, puts them into a shared buffer and parses the frames into raw
 * samples, band powers and attention, which it passes on to Public.game. An update check starts
 * once all permissions are granted, and its completion broadcast may bring up an update dialog.
 */
package com.aldetor.mind_training;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.aldetor.common.BluetoothChatService;
import com.aldetor.common.DBHelper;
import com.aldetor.common.Public;
import com.aldetor.common.User;
import com.aldetor.magic_cube.GLImage;
import com.aldetor.magic_cube.GLRender;
import com.aldetor.magic_cube.MyGLSurfaceView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends Activity implements EasyPermissions.PermissionCallbacks {
	
	public static final String BROADCAST_FACE_RECOGNITION = "BROADCAST_FACE_RECOGNITION";
	public static final String KEY_FACE_INFO = "KEY_FACE_INFO";
	
	private final static int REQUEST_ENABLE_BT = 3;
	
    private ImageView img_bluetooth;
	private ImageButton btn_tab_train, btn_tab_statistics, btn_tab_about;
	
    private MyGLSurfaceView surfaceView;
    private float mPreviousX, mPreviousY;
	private int xrot, yrot, index;
    private long down_time;
	
	private static final int PERMISSION_ALL = 125;
	private String[] perms = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
	
    public Handler handler_delay;

    /**
     * Must exist before permissionTask runs at the end of onCreate, because that call may use it
     * straight away.
     */
    public Update update;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		img_bluetooth = (ImageView)findViewById(R.id.img_bluetooth);

		btn_tab_train = (ImageButton)findViewById(R.id.btn_train);
		btn_tab_statistics = (ImageButton)findViewById(R.id.btn_statistics);
		btn_tab_about = (ImageButton)findViewById(R.id.btn_about);
		btn_tab_train.setOnTouchListener(Public.touchListener);
		btn_tab_statistics.setOnTouchListener(Public.touchListener);
		btn_tab_about.setOnTouchListener(Public.touchListener);
		btn_tab_statistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(MainActivity.this, StatisticsActivity.class);
	 			startActivity(intent);
	 			overridePendingTransition(0, 0);
			}
		});
		btn_tab_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	 			final Intent intent = new Intent(MainActivity.this, AboutActivity.class);
	 			startActivity(intent);
	 			overridePendingTransition(0, 0);
			}
		});

		// Initialize the BluetoothChatService to perform bluetooth connections
        Public.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, mChatService stays null and runnable_connect does nothing but
        // reschedule itself.
        if (Public.mBluetoothAdapter != null) {
            if (Public.mBluetoothAdapter.isEnabled()) {
                setupChat();
            } else {
            	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The chat service is created later in onActivityResult, and only if the user
                // agrees.
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            }
        }
        
		// These shared globals are created on every onCreate, so they replace any earlier
		// instances.
		Public.db = new DBHelper(MainActivity.this);
		
		Public.user = new User(this);
		
		bindReceiver();

		// Zeroes the parsed values so the screen starts from the same state as after a disconnect.
		reset_display();
        
        handler_delay = new Handler();
        // First reconnect attempt after 1 s; runnable_connect then reschedules itself every 4 s
        // until onDestroy removes it.
        handler_delay.postDelayed(runnable_connect, 1000);
        
        update = new Update();
        
        GLImage.load(getResources());

        surfaceView = (MyGLSurfaceView) findViewById(R.id.cube);
        surfaceView.setZOrderOnTop(true);
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        surfaceView.setRenderer(render);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        
        xrot = 0;
        yrot = 0;
        index = 0;
        // A drag rotates the cube, while a quick tap with no movement opens the exercise whose
        // colour was sampled on ACTION_DOWN.
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e)
            {
                float x = e.getX();
                float y = e.getY();
                switch (e.getAction())
                {
                case MotionEvent.ACTION_DOWN:
                	down_time = Public.get_time_ms();
                	// Sampling needs a snapshot taken earlier by take_picture; before one exists,
                	// index keeps its last value.
                	if(render.take_picture != null)
                	{
                		get_valid_color((int)x, (int)y);
                	}
                    break;
                case MotionEvent.ACTION_MOVE:
                	if(down_time > 0)
                	{
                		
                	}
                	// Clearing down_time marks the gesture as a drag, so the elapsed time on
                	// ACTION_UP becomes the full current time and no click fires.
                	down_time = 0;
                    // The step is measured from the previous event; 64 px of movement at 36/64
                    // degrees per pixel turns the cube 36 degrees.
                    float dx = x - mPreviousX;
                    float dy = y - mPreviousY;
                    float pre_yrot = render.yrot - TOUCH_SCALE_FACTOR * dx;
                    float pre_xrot = render.xrot + TOUCH_SCALE_FACTOR * dy;
                    // The angles are predicted before the rotation is applied, then folded into
                    // 0..359; for example, -30 % 360 gives -30, which becomes 330.
                    xrot = (int) (pre_yrot % 360.0f);
                    yrot = (int) (pre_xrot % 360.0f);
                    if (xrot < 0) {
                        xrot = 360 + xrot;
                    }
                    if (yrot < 0) {
                        yrot = 360 + yrot;
                    }
                    
                    // When the predicted vertical angle lies between 80 and 280, horizontal drag
                    // turns the cube the other way, so the motion still follows the finger on
                    // screen.
                    if(yrot > 80 && yrot < 280)
                    {
                    	render.yrot -= TOUCH_SCALE_FACTOR * dx;
                    } 
                    else 
                    {
                    	render.yrot += TOUCH_SCALE_FACTOR * dx;
                    } 

                    render.xrot += TOUCH_SCALE_FACTOR * dy;
                    break;
                case MotionEvent.ACTION_UP:
                	down_time = Public.get_time_ms() - down_time;
                    // A tap shorter than 200 ms on a recognised colour opens the matching
                    // exercise; index -1, meaning black or no match within the search, opens
                    // nothing.
                    if (down_time < 200 && index >= 0) {
                    	Log.e(TAG, "Click------>>>>>>==" + index);
                    	if(index == 0)
                    	{
                    		onClick_Matching();
                    	}
                    	else if(index == 1)
                    	{
                    		onClick_SequenceArray();
                    	}
                    	else if(index == 2)
                    	{
                    		onClick_StackDish();
                    	}
                    	else if(index == 3)
                    	{
                    		onClick_MissingObject();
                    	}
                    	else if(index == 4)
                    	{
                    		onClick_QuickPick();
                    	}
                    	else if(index == 18)
                    	{
                    		btn_tab_about.performClick();
                    	}
                    	// Returning here skips saving the coordinates and skips taking a new
                    	// snapshot, because another activity is about to open.
                    	return false;
                    }
                    
                    // After a drag, a fresh snapshot is requested so the next tap samples the cube
                    // in its new orientation.
                    take_picture(10);
                    break;
                }
                mPreviousX = x;
                mPreviousY = y;
                return true;
            }
        });

        permissionTask();
	}
	
    /**
     * Asks again for the whole permission set when an exercise finds the camera permission
     * missing.
     */
    public void show_no_permission_dialog()
    {
        EasyPermissions.requestPermissions(this, getString(R.string.need_permission), PERMISSION_ALL, perms);
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		Log.e(TAG, "++++++++++onResume");
		// Other screens set Public.goto_page to 17 or 18 to be sent on to statistics or about; it
		// is reset to 16 so the redirect happens only once.
		if(Public.goto_page == 17)
		{
			Public.goto_page = 16;
			btn_tab_statistics.performClick();
		} 
		else if(Public.goto_page == 18)
		{
			Public.goto_page = 16;
			btn_tab_about.performClick();
		}
		
		render.reset_z();
		// The snapshot is retaken 100 ms after resuming, so colour picking matches the view with z
		// reset.
		take_picture(100);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
        unregisterReceiver(broadcastReceiver);
        // Without this removal the runnable would keep rescheduling itself every 4 s after the
        // activity is gone.
        handler_delay.removeCallbacks(runnable_connect);
		super.onDestroy();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {        
        switch (requestCode) {
        case REQUEST_ENABLE_BT:
            // Any other result leaves mChatService null, so the reconnect loop never attempts a
            // connection.
            if (resultCode == Activity.RESULT_OK) {  
                setupChat();
            }
        }
    }
    
    /**
     * EasyPermissions calls this method again once every requested permission is granted, so the
     * version check also runs after the first grant.
     */
    @AfterPermissionGranted(PERMISSION_ALL)
    public void permissionTask() {
        if (EasyPermissions.hasPermissions(this, perms)) {  
        	update.check_version_json(this, Update.APP_ID_MIND_TRAINING);
        } else {  
        	EasyPermissions.requestPermissions(this, getString(R.string.need_permission), PERMISSION_ALL, perms); 
        }  
    }
    
    @Override  
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { 
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);  
        // Passes the results to EasyPermissions, which calls the callbacks below and the annotated
        // permissionTask.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this); 
    }  
   
    @Override   
    public void onPermissionsGranted(int requestCode, List<String> perms) {   
    } 
    
    @Override  
    public void onPermissionsDenied(int requestCode, List<String> perms) {     
    }
    
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // state change
				// State 3 counts as connected and 0 or 1 as disconnected; any other state leaves
				// the icon and the values unchanged.
				switch (msg.arg1) {
				case 3: // connected
					img_bluetooth.setImageResource(R.drawable.img_bluetooth_round_connect);
					break;
				case 1:
				case 0:
					img_bluetooth.setImageResource(R.drawable.img_bluetooth_round_disconnect);
					reset_display();
					break;
				}
				break;
			case 2: // data read
				final byte[] readBuf = (byte[]) msg.obj;
				final int data_len = msg.arg1;
				synchronized (this) {

					// Data adds to any partial frame left from earlier messages, so a frame split
					// across two reads can still be parsed.
					System.arraycopy(readBuf, 0, buffer, buffer_len, data_len);
					buffer_len += data_len;
					parse_count = 0;
					
					while(true) 
					{
						// Each frame must start with two 0xAA bytes; any other start throws away
						// all buffered data rather than searching for the next header.
						if( ((buffer[0] & 0xFF) != 0xAA) ||
								((buffer[1] & 0xFF) != 0xAA) )
						{
							buffer_len = 0;
							break;
						}
						
						if(buffer_len < 8)
						{
							break;
						}
						
						// Each iteration that uses no frame adds one to parse_count, since each
						// frame used subtracts one again. Six such iterations in a row discard the
						// buffer, which ends the loop when a header is followed by an unknown
						// type.
						if(parse_count++ >= 5) // 最多解析五帧数据
						{
							buffer_len = 0;
							break;
						}
						
						if (((buffer[2] & 0xFF) == 0x04) &&
								((buffer[3] & 0xFF) == 0x80) &&
								((buffer[4] & 0xFF) == 0x02)) 
						{
							if(buffer_len < 8)
							{
								break;
							}
							// The checksum is the inverted low byte of 0x82 plus the two data
							// bytes; with data 0x01 and 0x02 the sum is 0x85, so the checksum byte
							// must be 0x7A.
							int chks = ~(0xFF & (0x82 + (0xFF & buffer[5]) + (0xFF & buffer[6]))) & 0xff;
	                        if (chks != ((buffer[7]) & 0xFF)) {
	                            Log.e(TAG, "512:Checksum_ERROR==" + chks + " != " + (buffer[7] & 0xff));
	                        } else {
	                            // Two big-endian bytes are read as a signed 16-bit value, so 0xFF
	                            // 0xFE gives 65534, and subtracting 65536 gives -2.
	                            int raw = 0xFF & buffer[5];
	                            raw = raw << 8;
	                            raw |= 0xFF & buffer[6];
	                            if (raw >= 32768) {
	                                raw = raw - 65536;
	                            }
	                            // After 512 samples, later ones are dropped until reset_display
	                            // sets the index back to zero.
	                            if (data512_index < 512) {
	                            	data512[data512_index++] = raw;
	                            }
	                        }
							
							// The frame is removed even when the checksum fails, and the rest of
							// the buffer moves to the start.
							buffer_len -= 8;
				            System.arraycopy(buffer, 8, buffer, 0, buffer_len);
				            parse_count--;
						}
						
						// This check also runs right after an 8-byte frame has been consumed, on
						// the bytes moved into place, within the same iteration.
						if( (buffer[2] & 0xFF) == 0x20 )
						{
							// A 36-byte frame that is not yet complete waits for more data without
							// touching the buffer.
							if(buffer_len < 36)
							{
								break;
							}
							
							// Each band power is an unsigned 24-bit big-endian value; for example,
							// bytes 0x01 0x00 0x00 give 65536.
							signal = buffer[4] & 0xFF;
							delta = ((buffer[7] & 0xFF) << 16) |
									((buffer[8] & 0xFF) << 8) |
									(buffer[9] & 0xFF);

							theta = ((buffer[10] & 0xFF) << 16) |
									((buffer[11] & 0xFF) << 8) |
									(buffer[12] & 0xFF);

							low_alpha = ((buffer[13] & 0xFF) << 16) |
									((buffer[14] & 0xFF) << 8) |
									(buffer[15] & 0xFF);

							high_alpha = ((buffer[16] & 0xFF) << 16) |
									((buffer[17] & 0xFF) << 8) |
									(buffer[18] & 0xFF);

							low_beta = ((buffer[19] & 0xFF) << 16) |
									((buffer[20] & 0xFF) << 8) |
									(buffer[21] & 0xFF);

							high_beta = ((buffer[22] & 0xFF) << 16) |
									((buffer[23] & 0xFF) << 8) |
									(buffer[24] & 0xFF);

							low_gamma = ((buffer[25] & 0xFF) << 16) |
									((buffer[26] & 0xFF) << 8) |
									(buffer[27] & 0xFF);

							middle_gamma = ((buffer[28] & 0xFF) << 16) |
									((buffer[29] & 0xFF) << 8) |
									(buffer[30] & 0xFF);

							attention = buffer[32] & 0xFF;
							meditation = buffer[34] & 0xFF;
							
							// Readings above 100 are treated as invalid and stored as 0, so a
							// running game always receives values from 0 to 100.
							if(attention > 100)
							{
								attention = 0;
							}
							
							if(Public.game != null)
							{
								Public.game.add_mind_data(attention);
							}
							
							buffer_len -= 36;
				            System.arraycopy(buffer, 36, buffer, 0, buffer_len);
				            parse_count--;
						}
					}
				}
				break;
			}
		}
	};
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(Update.BROADCAST_CHECK_COMPLETE)) {
				// b_version_checked makes sure the dialog appears only once, even if the broadcast
				// arrives several times.
				if (update.app_version != "" && update.b_version_checked == false) {
					update.b_version_checked = true;
					// Both version names are compared as floats, so 1.2 against 1.3 brings up the
					// dialog.
					float current_version = Float.parseFloat(Public.getAppVersionName(MainActivity.this));
					float new_version = Float.parseFloat(update.app_version);
					if (current_version < new_version) {
						// A forced update shows a dialog that cannot be cancelled and has only the
						// update button. The optional case adds a button that only closes the
						// dialog.
						if (update.force_update) {
	                        new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.update)).setCancelable(false)
	                        .setMessage(getString(R.string.update_now_force)).setPositiveButton(getString(R.string.update),
	                        new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
		                            startActivity(intent);
		                            dialog.cancel();
		                        }
	                        }).show();        		
						} else {
	                        new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.update)).setCancelable(false)
	                        .setMessage(getString(R.string.update_now)).setPositiveButton(getString(R.string.yes),
	                        new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
		                            Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
		                            startActivity(intent);
		                            dialog.cancel();
		                        }
	                        }).setNegativeButton(getString(R.string.no),
	                        new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int id) {
		                            dialog.cancel();
		                        }
	                        }).show();
						} 
					}             	
				}
			}         
		}
	};
	
	/**
	 * Runs on the main thread every 4 s; state 3 is the same connected state that mHandler uses.
	 */
	public Runnable runnable_connect = new Runnable() {
		public void run() {
        	// mChatService is non-null only after setupChat, which runs only when an adapter
        	// exists, so getBondedDevices cannot be called on a null adapter here.
        	if(Public.mChatService != null)
        	{
        		if(Public.mChatService.getState() != 3)
        		{
        		    // Get a set of currently paired devices
        		    Set<BluetoothDevice> pairedDevices = Public.mBluetoothAdapter.getBondedDevices();
        		    // Connect to every paired MindWave headset
        		    for (BluetoothDevice device : pairedDevices) {
        		    	// Devices with no reported name are skipped, so that contains is never
        		    	// called on null.
        		    	if(device.getName() != null)
        		    	{
        		    		if(device.getName().contains("MindWave"))
        		    		{
        		    			Public.connectDevice(device.getAddress(), false);
        		    		}
        		    	}
        		    }
        		}        		
        	}
            // Rescheduled whatever the outcome, so it retries until onDestroy removes the
            // callback.
            handler_delay.postDelayed(runnable_connect, 4000);
        }
    };
	
	private void bindReceiver()
	{
        IntentFilter filter = new IntentFilter();
        filter.addAction(Update.BROADCAST_CHECK_COMPLETE);

        registerReceiver(broadcastReceiver, filter);
	}
	
    /**
     * The service reports state changes and incoming bytes through mHandler, which the parsing
     * above depends on.
     */
    private void setupChat() {
    	// Initialize the BluetoothChatService to perform bluetooth connections
        Public.mChatService = new BluetoothChatService(MainActivity.this, mHandler);
    }
    
    /**
     * Resets every current and previous value, the sample arrays and the 512-sample write index;
     * mHandler calls it on every disconnect, and onCreate calls it once.
     */
    public void reset_display() {
    	signal = 0;
    	delta = 0;
    	theta = 0;
    	low_alpha = 0;
    	high_alpha = 0;
    	low_beta = 0;
    	high_beta = 0;
    	low_gamma = 0;
    	middle_gamma = 0;
    	attention = 0;
    	meditation = 0;
    	
    	signal_old = 0;
    	delta_old = 0;
    	theta_old = 0;
    	low_alpha_old = 0;
    	high_alpha_old = 0;
    	low_beta_old = 0;
    	high_beta_old = 0;
    	low_gamma_old = 0;
    	middle_gamma_old = 0;
    	attention_old = 0;
    	meditation_old = 0;
    	
    	Arrays.fill(data8, 0);
    	Arrays.fill(data512, 0);
    	data512_index = 0;
    }
    
    /**
     * Writes the first len bytes as comma-separated hex pairs after head; for example, bytes 0xAA
     * and 0x04 give "AA,04,".
     */
    public void log(String head, byte buf[], int len) {
    	StringBuilder str = new StringBuilder();
		for (int i = 0; i < len; i++) {
			str.append(String.format("%02X,", buf[i]));
		}
		Log.w(TAG, head + str.toString());
    }
    
	public void onClick_Matching() {
		// The permission can be revoked while the app runs, so it is checked again on every launch
		// instead of relying on the startup grant.
		if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) { // 检测权限是否丢失
			show_no_permission_dialog();
		} else {
			Intent faceDetectActivity = new Intent(this, FaceDetectActivity.class);
	        // NEXT_PAGE tells FaceDetectActivity which exercise to open next; the values 0 to 4
	        // match the index set by get_valid_color.
	        faceDetectActivity.putExtra("NEXT_PAGE", 0);
	        startActivity(faceDetectActivity);
		}
	}
	
	public void onClick_SequenceArray() {
		if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) { // 检测权限是否丢失
			show_no_permission_dialog();
		} else {
	        Intent faceDetectActivity = new Intent(this, FaceDetectActivity.class);
	        faceDetectActivity.putExtra("NEXT_PAGE", 1);
	        startActivity(faceDetectActivity);
		}
	}
	
	public void onClick_StackDish() {
		if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) { // 检测权限是否丢失
			show_no_permission_dialog();
		} else {
		    Intent faceDetectActivity = new Intent(this, FaceDetectActivity.class);
		    faceDetectActivity.putExtra("NEXT_PAGE", 2);
		    startActivity(faceDetectActivity);
		}
	}
	
	public void onClick_MissingObject() {
		if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) { // 检测权限是否丢失
			show_no_permission_dialog();
		} else {
		    Intent faceDetectActivity = new Intent(this, FaceDetectActivity.class);
		    faceDetectActivity.putExtra("NEXT_PAGE", 3);
		    startActivity(faceDetectActivity);	
		}
	}
	
	public void onClick_QuickPick() {
		if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) { // 检测权限是否丢失
			show_no_permission_dialog();
		} else {
			Intent faceDetectActivity = new Intent(this, FaceDetectActivity.class);
			faceDetectActivity.putExtra("NEXT_PAGE", 4);
			startActivity(faceDetectActivity);
		}
	}
	
	/**
	 * Sets index from exact RGB matches in the renderer snapshot. It samples the touch point, then
	 * up to nine points stepping by (+10, +9), then the touch point again, then up to nine points
	 * stepping by (-10, -9). That is 21 samples at most, and it stops at the first black or
	 * matching pixel.
	 */
	public void get_valid_color(int x, int y) {
		int ori_x = x;
		int ori_y = y;
		int count = 0;
		int x_step = 0;
		int y_step = 0;
		index = -1;
		while(true)
		{
			int pixel = render.take_picture.getPixel(x, y);
			int redValue = Color.red(pixel);
		    int blueValue = Color.blue(pixel);
		    int greenValue = Color.green(pixel);
		    Log.e("Tony=" + count, "x==" + x + ", y==" + y + ", RGB==" + redValue + ", " + greenValue + ", " + blueValue);
		    // Pure black counts as background and ends the search at once with no selection.
		    if(redValue == 0 && greenValue == 0 && blueValue == 0)
		    {
		    	index = -1;
		    	break;
		    }
		    // 249,249,249 gives index 18, which ACTION_UP turns into a click on the about tab
		    // instead of an exercise.
		    if(redValue == 249 && greenValue == 249 && blueValue == 249)
		    {
		    	Log.e(TAG, "------->>白色：关于");
		    	index = 18;
		    	break;
		    }
		    if(redValue == 249 && greenValue == 211 && blueValue == 6)
		    {
		    	Log.e(TAG, "------->>黄色-->注意力-->匹配成双");
		    	index = 0;
		    	break;
		    }
		    if(redValue == 191 && greenValue == 131 && blueValue == 189)
		    {
		    	Log.e(TAG, "------->>紫色-->记忆力-->缺失物品");
		    	index = 3;
		    	break;
		    }
		    if(redValue == 249 && greenValue == 60 && blueValue == 90)
		    {
		    	Log.e(TAG, "------->>红色：速度：快速分类");
		    	index = 4;
		    	break;
		    }
		    if(redValue == 124 && greenValue == 169 && blueValue == 6)
		    {
		    	Log.e(TAG, "------->>绿色：形象思维：堆叠圆盘");
		    	index = 2;
		    	break;
		    }
		    if(redValue == 80 && greenValue == 145 && blueValue == 237)
		    {
		    	Log.e(TAG, "------->>蓝色：解决问题：顺序方阵");
		    	index = 1;
		    	break;
		    }
		    count++;
		    // Misses 1 to 9 move forward one diagonal step each; miss 10 goes back to the touch
		    // point, and misses 11 to 19 step backwards.
		    if(count < 10)
		    {
		    	x_step = 10;
		    	y_step = 9;
			    x += x_step;
			    y += y_step;
		    }
		    else if(count == 10)
		    {
		    	x = ori_x;
		    	y = ori_y;
		    }
		    else if(count < 20)
		    {
		    	x_step = 10;
		    	y_step = 9;
			    x -= x_step;
			    y -= y_step;
		    }
		    else
		    {
		    	// After the twentieth miss the search stops with index still -1, so the tap opens
		    	// nothing.
		    	break;
		    }
		}
	}
	
	/**
	 * Waits time ms on the main looper, then asks the renderer for a new snapshot on a separate
	 * high-priority thread. get_valid_color later reads that snapshot from render.take_picture.
	 */
	public void take_picture(int time) {
        Handler handler_delay = new Handler();
        handler_delay.postDelayed(new Runnable() {
            public void run() {
                Thread myThread = new Thread() {
                    public void run() {
                        super.run();
                        render.set_take_picture();
                    }
                };
                myThread.setPriority(Thread.MAX_PRIORITY);
                myThread.start();
            }
        }, time);
    }
    
    /**
     * Shared by the surface view, which draws it, and by the touch handler, which changes its xrot
     * and yrot directly.
     */
    private GLRender render = new GLRender();  
	/**
	 * Converts pixels to degrees: 36 degrees for every 64 pixels dragged.
	 */
	private final float TOUCH_SCALE_FACTOR = 36.0f / 64;
	private final float TRACKBALL_SCALE_FACTOR = 36.0f;
	
	public int parse_count;
	/**
	 * Holds incomplete headset frames between messages. mHandler appends to it and removes each
	 * parsed frame from the front.
	 */
	public byte[] buffer = new byte[256 * 1024];
	/**
	 * Number of valid bytes at the start of buffer; a header mismatch or too many unparsed
	 * iterations resets it to 0.
	 */
	public int buffer_len = 0;
	public int [] data8 = new int[8];
	/**
	 * Raw signed 16-bit samples from the 8-byte frames; data512_index is the next free slot and
	 * stops at 512.
	 */
	public int [] data512 = new int[512];
	public int data512_index = 0;
	
	private static final String TAG = "Tony";
	
    //*************************************************************************************************************************************************************
    public int signal = 0, signal_old = 0;             		// 0-255
    public int delta = 0, delta_old = 0;               		// 0-16777215   0 ~ 2^24 - 1
    public int theta = 0, theta_old = 0;               		// 0-16777215   0 ~ 2^24 - 1
    public int low_alpha = 0, low_alpha_old = 0;	   		// 0-16777215   0 ~ 2^24 - 1
    public int high_alpha = 0, high_alpha_old = 0;     		// 0-16777215   0 ~ 2^24 - 1
    public int low_beta = 0, low_beta_old = 0;				// 0-16777215   0 ~ 2^24 - 1
    public int high_beta = 0, high_beta_old = 0;			// 0-16777215   0 ~ 2^24 - 1
    public int low_gamma = 0, low_gamma_old = 0;			// 0-16777215   0 ~ 2^24 - 1
    public int middle_gamma = 0, middle_gamma_old = 0;		// 0-16777215   0 ~ 2^24 - 1
    /**
     * The parser stores 0 for readings above 100, so this stays within 0 to 100.
     */
    public int attention = 0, attention_old = 0;            // 0 ~ 100, relative level of attention
    public int meditation = 0, meditation_old = 0;			// relative level of meditation
    //*************************************************************************************************************************************************************
}
