/*
 * Loads the native libraries once, when the class is first used, and records whether native class
 * setup succeeded. getInstance then builds a new object and a native wrapper handle for the given
 * model paths. The remaining instance methods pass session begin, per-frame input, end, results
 * and device info straight to native code. The constants cover pixel formats, the error codes
 * found in CVFinance.message, motion codes and option flags. The inner classes are plain holders
 * for the data these calls exchange.
 */
package com.sensetime.stlivenesslibrary;

import android.util.Log;

public class STFinanceJNI {
	/**
	 * Becomes true only when nativeClassInit returns a positive value. Otherwise it stays false
	 * and getInstance throws.
	 */
	private static boolean sInitialized = false;
	static {
		try {
			System.loadLibrary("cvfinance_api");
			System.loadLibrary("st_finance");
		
			// init
			int resultCode = nativeClassInit();
			if (resultCode > 0) {
				sInitialized = true;
			}
		
			if(resultCode == 0){
				sInitialized = false;
			}
		}
		catch (UnsatisfiedLinkError e) {
			Log.d("FinanceLib", "finance library not found!");
			Log.d("FinanceLib", e.getLocalizedMessage());
		}
	}

	private long handle = 0;
	
	native private static int nativeClassInit();

    // Public Constants

    public static final int CV_OK = 0;
    public static final int CV_PIX_FMT_GRAY8 = 0;
    public static final int CV_PIX_FMT_YUV420P = 1;
    public static final int CV_PIX_FMT_NV12 = 2;
    public static final int CV_PIX_FMT_NV21 = 3;
    public static final int CV_PIX_FMT_BGRA8888 = 4;
    public static final int CV_PIX_FMT_BGR888 = 5;

	// Error Code
    public static final int CV_E_INVALIDARG = -1;
    public static final int CV_E_HANDLE = -2;
    public static final int CV_E_OUTOFMEMORY = -3;
    public static final int CV_E_FAIL = -4;
    public static final int CV_E_DELNOTFOUND = -5;
    public static final int CV_E_NOT_BEGIN = -6;
    public static final int CV_E_NOT_END = -7;
    public static final int CV_E_TRACKING_MISSED = -8;
    public static final int CV_LIVENESS_NO_BLINK_FACE = -9;
    public static final int CV_LIVENESS_TIMEOUT = -10;
    public static final int CV_LIVENESS_WILL_RESIGN_ACTIVE = -11;
    public static final int CV_LIVENESS_BAD_JSON = -12;
    public static final int CV_LIVENESS_CANCEL = -13;

    // Motion
    public static final int CV_LIVENESS_NONE = -1;
    public static final int CV_LIVENESS_BLINK= 0;
    public static final int CV_LIVENESS_MOUTH = 1;
    public static final int CV_LIVENESS_YAW = 2;
    public static final int CV_LIVENESS_NOD = 3;

    // Direction
    public static final int CV_FINANCE_UP = 0;
    public static final int CV_FINANCE_LEFT = 1;
    public static final int CV_FINANCE_DOWN = 2;
    public static final int CV_FINANCE_RIGHT = 3;

	/**
	 * Complexity sits in bits 8-9 (0, 256, 512, 768) and log level in bits 4-5 (0, 16, 32), so the
	 * two can be combined with OR. For example, NORMAL | SINGLE_FRAME = 272.
	 */
	public static final int WRAPPER_COMPLEXITY_EASY 	= 0;
	public static final int WRAPPER_COMPLEXITY_NORMAL 	= 1<<8;
	public static final int WRAPPER_COMPLEXITY_HARD 	= 2<<8;
	public static final int WRAPPER_COMPLEXITY_HELL 	= 3<<8;
	public static final int WRAPPER_LOG_LEVEL_ONLY_EXTERN 	= 0;
	public static final int WRAPPER_LOG_LEVEL_SINGLE_FRAME 	= 1<<4;
	public static final int WRAPPER_LOG_LEVEL_ALL 			= 2<<4;
	/**
	 * The type argument of cv_finance_wrapper_get_images; LivenessDetector asks for SINGLE_IMAGE
	 * with size 0.
	 */
	public static final int WRAPPER_OUTPUT_TYPE_SINGLE_IMAGE 			= 0;
	public static final int WRAPPER_OUTPUT_TYPE_MULTI_IMAGE 			= 1;
	public static final int WRAPPER_OUTPUT_TYPE_LOW_QUALITY_VIDEO 		= 2;
	public static final int WRAPPER_OUTPUT_TYPE_HIGH_QUALITY_VIDEO 		= 3;
	public static final int WRAPPER_OUTPUT_TYPE_P5 						= 4;

    // Public Structures
    
    public class CVFinance {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public float score;
		public float[] points_array;
		public int points_count;
		public int yaw;
		public int pitch;
		public int roll;
		public int eye_dist;
		public int ID; 
		public boolean passed;
		public int message;

		public CVFinance() {
			left = 0;
			top = 0;
			right = 0;
			bottom = 0;
			score = 0;
			points_array = new float[2 * 21];
			points_count = 0;
			yaw = 0;
			pitch = 0;
			roll = 0;
			eye_dist = 0;
			ID = 0;
			passed = false;
			message = 0;
		}
	}

	/**
	 * LivenessDetector creates one per session with mJNI.new CVRect().
	 */
	public class CVRect {
		public float left;
		public float top;
		public float right;
		public float bottom;

		public CVRect() {
			left = 0;
			top = 0;
			right = 0;
			bottom = 0;
		 }
	}

	/**
	 * length is kept in a separate field from image.
	 */
	public class CVFinanceFrame{
		public byte[] image;
		public int length;
		public int motion;
		public CVFinanceFrame() {
			image = null;
			length = 0;
			motion = 0;
		}
	}

    // Native Functions
	private native void cv_finance_create_wrapper_handle(String track_model, String liveness_model) throws Exception;

	public native void cv_finance_destroy_wrapper_handle();

	public native int cv_finance_wrapper_begin(int timeout);

	public native CVFinance[] cv_finance_wrapper_input(byte[] bytes, int pix_fmt, int w, int h, int s,
													int track_degree,  int finance_type,  int opt, int step, int length_pre_motion,
													double timestamp);

	public native int cv_finance_wrapper_end();

	public native byte[] cv_finance_wrapper_get_result() throws Exception;

	public native CVFinanceFrame[] cv_finance_wrapper_get_images(int type, int size) throws Exception;

	public native int cv_finance_wrapper_set_static_info(int staticInfo, String jsoninfo);

	public native int cv_finance_wrapper_add_sequential_info(int sequentialInfo, String jsoninfo);

	private static STFinanceJNI instance = null;

	private STFinanceJNI(){}

	private void createWrapperHandle(String track_model, String liveness_model) throws Exception{
		try{
			this.cv_finance_create_wrapper_handle(track_model, liveness_model);
		}
		catch (Exception e){
			throw e;
		}
	}

	/**
	 * Each call replaces the static instance with a new object, even if earlier objects are still
	 * held elsewhere. The native creation error is passed to the caller unchanged.
	 */
	public static STFinanceJNI getInstance(String track_model, String liveness_model) throws Exception{
		if (!sInitialized) {
			throw new Exception("Finance library not found!!");
		}
		instance = new STFinanceJNI();
		try{
			instance.createWrapperHandle(track_model, liveness_model);
		}
		catch (Exception e){
			throw e;
		}
		return instance;
	}

	/**
	 * Clears the static reference and then frees this object's native handle.
	 * LivenessDetector.destroy calls it and then drops its own reference.
	 */
	public void destroyInstance(){
		if(null != instance){
			instance = null;
		}
		this.cv_finance_destroy_wrapper_handle();
	}

}
