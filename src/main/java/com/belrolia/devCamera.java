/*
 * Shows a camera preview in a window 80% of the screen height and lets the user take a photo and
 * then use it. Pressing take starts autofocus, and once focus succeeds takePicture runs and
 * jpegCallback decodes the JPEG into mBmp. Pressing use writes mBmp to the photo folder on
 * external storage, finishes the activity and calls back into the WebView that started it, passing
 * the file path. mStatus switches the take button between taking and retaking, and the
 * SurfaceHolder callbacks open, start and release the camera along with the surface.
 */
package com.belrolia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class devCamera extends Activity implements 
	SurfaceHolder.Callback {
                     private Camera mCamera;
                     private Bitmap mBmp;
                     private SurfaceView mSurfaceView;
                     private SurfaceHolder mHolder;
                     private Button mBtnTake;
                     private Button mBtnConfirm;
                     private Calendar mCalendar;
	            private static String TAG  = "devCamera";
                     private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback();
                     private String path = "photo";
                     private int mFlag = 5;
                     /**
                      * 0 while waiting to shoot and 1 after a shot was requested; the take button
                      * toggles on this value.
                      */
                     private int mStatus = 0;
	            private String m_Callback;
	            private int m_Parent;

                     
      @Override
	protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);

	      Intent dataIntent=getIntent(); 
	      
	      m_Callback=dataIntent.getStringExtra("callback");
	      // The id of the WebView to notify, with m_Callback as the name of its JavaScript
	      // function; -1 when the intent carries no id.
	      m_Parent=dataIntent.getIntExtra("WebView",-1);

		setContentView(R.layout.camera);
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mCalendar = Calendar.getInstance();

	      WindowManager.LayoutParams lp = this.getWindow().getAttributes();
	      
	      lp.width = belrolia.gScreenw;
	      // For example, a 1920-pixel-high screen gives a 1536-pixel window anchored at the top
	      // left.
	      lp.height = belrolia.gScreenh*8/10;
	      lp.x = 0;
	      lp.y = 0;
	      this.getWindow().setAttributes(lp);

		mBtnTake = (Button) findViewById(R.id.btnTake);
		
		mBtnTake.setText("  拍照  ");

		mBtnTake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 拍照
				if (mStatus == 0) {
					mStatus = 1;
					// The picture is taken only in AutoFocusCallback when focus succeeds; if focus
					// fails, no picture is taken and the button already offers a retake.
					mCamera.autoFocus(mAutoFocusCallback);
					mBtnConfirm.setEnabled(true);
					mBtnTake.setText("  重拍  ");
				}				
				else {
                                            // Retake restarts the preview; mBmp keeps the previous
                                            // bitmap until the next shot replaces it.
                                            mStatus = 0;
					stopCamera();
	                                     initCamera();
				         mBtnConfirm.setEnabled(false);
				         mBtnTake.setText("  拍照  ");				    
				}
			}
		});

		mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
		mBtnConfirm.setText("  使用  ");

		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Nothing is saved until jpegCallback has decoded a bitmap.
				if (mBmp != null){
					String file;
					
	                                    boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);  
	                                    // Without mounted external storage, only a toast is shown
	                                    // and the activity stays open.
	                                    if (!sdCardExist){
	                                        Toast.makeText(devCamera.this, "SD卡不存在!无法保存相片,请插入SD卡。", Toast.LENGTH_LONG).show();
	                                    }  
	                                    else{
	                                        try {
	                                            // 首先保存图片
	                                            File dirFile = new File(Environment.getExternalStorageDirectory(),path);
	                                            Log.i(TAG, "click button2:" + dirFile.getAbsolutePath());
	                                            if (!dirFile.exists()) {
	                                                dirFile.mkdir();
	                                            }
	                                            // The number is the millisecond field (0–999) of the
	                                            // Calendar captured in onCreate, so 347 gives
	                                            // mas347.jpg.
	                                            file = "mas"+String.valueOf(mCalendar.get(Calendar.MILLISECOND))+".jpg";
	                                            File myCaptureFile = new File(dirFile, file);
	                                            FileOutputStream bos = new FileOutputStream(myCaptureFile.getAbsolutePath());
	                                            mBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	                                            bos.flush();
	                                            bos.close();
	                                            // finish only schedules the close, so the callback
	                                            // below still runs and reaches the parent WebView.
	                                            finish();
	                                            
	                                            callback(Environment.getExternalStorageDirectory() + "/" +path+"/"+file);
	                                            
	                                        } catch (Exception e) {
	                                            e.printStackTrace();
	                                        }  
	                                    }					
				}

				// Runs whether or not the save succeeded, returning to a fresh preview with only
				// take enabled.
				mBtnTake.setEnabled(true);
				mBtnConfirm.setEnabled(false);
				stopCamera();
				initCamera();
			}
		});
		
		mBtnTake.setEnabled(true);
		mBtnConfirm.setEnabled(false);
	}
      
    private void callback(String filePath) {
            WebView aView;
            
            // Scans the layout's children from the last one down to index 1, casting each to
            // WebView, and stops at the first whose id equals m_Parent; index 0 is never checked.
            int n=arcMain.gLayout.getChildCount()-1;
            while (n>0)
            {
                aView=(WebView)arcMain.gLayout.getChildAt(n);
                if (aView.getId()==m_Parent) {
                    // For example, callback onPhoto and path /sdcard/photo/mas347.jpg give
                    // javascript:onPhoto('/sdcard/photo/mas347.jpg').
                    aView.loadUrl("javascript:"+m_Callback+"('"+filePath+"')");
                    break;
                }
                n--;
            }
        
    }

	public final class AutoFocusCallback implements
			Camera.AutoFocusCallback {
		public void onAutoFocus(boolean focused, Camera camera) {			
			// The picture is taken only when focus succeeded; a failed focus leaves the user to
			// press retake.
			if (focused) {
				takePicture();
			}
		}
	};
	
	   public void surfaceCreated(SurfaceHolder surfaceholder) {
	        try 
	        {
	            // Opens the default camera; if attaching the preview fails, the camera is released
	            // and later calls see null.
	            mCamera = Camera.open();
	            mCamera.setPreviewDisplay(mHolder);
	        } catch (IOException exception) {
	            mCamera.release();
	            mCamera = null;
	        }
	    }

	    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		    if (mHolder.getSurface() != null) {
			     Log.i(TAG,"init camera");
			     // Starts the preview again on every surface change.
			     initCamera();
		    }
	    }

	    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		    Log.i(TAG,"destoryed camera");
	        stopCamera();
	        // The camera is released here, so each new surface opens it again in surfaceCreated.
	        mCamera.release();
	        mCamera = null;
	    }
        
        private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
                public void onShutter() {
                    
        }
        };
 
               
        private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
                public void onPictureTaken(byte[] data, Camera camera) 
                {
  
        }
        }; 
       
        private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() 
        {
                     public void onPictureTaken(byte[] data, Camera camera)
                     {
                                   try
                                   {
                                             mBmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                                             // A failed decode starts another autofocus, which
                                             // takes a new picture once focus succeeds.
                                             if (mBmp == null)          
                                             {     
                                                          mCamera.autoFocus(mAutoFocusCallback);//对焦
                                             }						
                                             else
                                             {
                                                          // Above API 15 the preview is stopped explicitly; in
                                                          // every case initCamera restarts it on retake or
                                                          // use.
                                                          if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                                                       mCamera.stopPreview();//停止预览
                                                          }
                                             }
                                            
                                   } catch (Exception e) {  
                                             e.printStackTrace();
                                   }
                     }
       };
       
        private void takePicture()
        {
        	if (mCamera != null){
        		Log.i(TAG,"takePicture");
        		mCamera.takePicture(shutterCallback, rawCallback,
                   jpegCallback);

        	}
      }
        /**
         * Called on surface change and after retake or use; it does nothing while mCamera is null,
         * and exceptions are only printed.
         */
        private void initCamera()
     	{
       		 if (mCamera != null){
       			 try {
         			     Camera.Parameters parameters = mCamera.getParameters();
                        parameters.setPictureFormat(PixelFormat.JPEG);
                        parameters.setPictureSize(800,1207);
                        mCamera.startPreview();
       			 } catch(Exception e) {  
       				 e.printStackTrace();
       			 }
             }
     	}
       
        /**
         * Paired with initCamera on retake and use, and called before release when the surface
         * goes away.
         */
        private void stopCamera()
        {
       		 if (mCamera != null){
       			 try {
    		         mCamera.stopPreview();
       			 } catch(Exception e) {  
       				 e.printStackTrace();
       			 }
             }
        }
}
