/*
 * Runs a step-by-step liveness check on top of a native wrapper. The constructor copies two model
 * files from the app's assets into external files storage, and createHandle builds the native
 * instance from those paths. start opens a session with a timeout. detect is called once per
 * camera frame: it sends the frame together with the motion currently required, and moves on to
 * the next motion when the native side marks the frame passed. After end, getLivenessResult and
 * getImageResult read the session output, and destroy frees the handle. The latest face data lives
 * in the static detectInfo, and getFaceRect copies it into the rect that start creates.
 */
package com.sensetime.stlivenesslibrary;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LivenessDetector {
	/**
	 * Static, so it is shared by every detector. It holds result[0] of the latest detect, or null
	 * when that detect returned no usable entry.
	 */
	public static STFinanceJNI.CVFinance detectInfo = null;
	/**
	 * Default order sends motion codes 0, 1, 3, 2, because NOD is 3 and YAW is 2.
	 */
	private Motion mMotionList[] = new Motion[]{Motion.BLINK, Motion.MOUTH, Motion.NOD, Motion.YAW};


	/**
	 * Counts motions passed since start. It can go past the list length, in which case detect
	 * keeps repeating the last motion.
	 */
	private int mMotionIndex = 0;
	/**
	 * Frames still to be sent with motion -1. It is reloaded from GAP_FRAME_SIZE after each pass,
	 * so with size 0 no such frames happen.
	 */
	private int mGapFrameCount = 0;

	/**大于0时，动作通过后的这些帧以motion=-1调用Wrapper的input；期间仍可以调用get_rect等函数**/
	private static final int GAP_FRAME_SIZE = 0;
	private static final String TRACK_MODEL_NAME = "track.model";
	private static final String LIVENESS_MODEL_NAME = "liveness.model";
	private Context mContext = null;
	private STFinanceJNI mJNI = null;


	private final static String TAG = LivenessDetector.class.getSimpleName();

	/**
	 * Created by start and overwritten by each getFaceRect call, so callers all share one object.
	 */
	STFinanceJNI.CVRect rect = null;
	/**
	 * Not cleared between calls, so it keeps the last native array.
	 */
	STFinanceJNI.CVFinance[] result = null;

	/**
	 * Values match the CV_LIVENESS_* motion codes in STFinanceJNI.
	 */
	public enum Motion {
		BLINK(0),
		MOUTH(1),
		YAW(2),
		NOD(3);
		private int mValue;

		private Motion(int value) {
			mValue = value;
		}
		public int getValue() {
			return mValue;
		}
	};

	public enum DetectStatus{
		PASSED(0),
		DETECTING(-1),
		INTERNAL_ERROR(-2),
		TRACKING_MISSED(-3);
		private int mValue;
		private DetectStatus(int value){
			this.mValue = value;
		}
		public int getValue(){
			return this.mValue;
		}
	};

	public enum WrapperSequentialInfo{
		ACCLERATION(0),
		ROTATION_RATE(1),
		GRAVITY(2),
		MAGNETIC_FIELD(3);
		private int mValue;
		private WrapperSequentialInfo(int value){
			this.mValue = value;
		}
		public int getValue(){
			return this.mValue;
		}
	}

	public enum WrapperStaticInfo{
		DEVICE(0),
		OS(1),
		SDK_VERSION(2),
		SYS_VERSION(3),
		ROOT(4),
		IDFA(5),
		CONTROL_SEQ(6),
		CUSTOMER(7);
		private int mValue;
		private WrapperStaticInfo(int value){
			this.mValue = value;
		}
		public int getValue(){
			return this.mValue;
		}
	}

	/**
	 * The only constant is built with null and nothing reassigns it, so getValue always returns
	 * null.
	 */
	public enum DetectInfo {
		DETECTINFO(null);
		private STFinanceJNI.CVFinance mValue;
		private DetectInfo(STFinanceJNI.CVFinance value){
			mValue = value;
		}
		public STFinanceJNI.CVFinance getValue(){
			return mValue;
		}
	}

	public LivenessDetector(Context context){
		this.mContext = context;
		// Locking on the class keeps two detectors built at the same time from rewriting the same
		// model files at once.
		synchronized(getClass()){
			copyModelIfNeed(TRACK_MODEL_NAME);
			copyModelIfNeed(LIVENESS_MODEL_NAME);
		}
	}

	/**
	 * Returns false when the library failed to load or native creation threw. The exception is
	 * printed, not rethrown. A path can be null when external storage is unavailable.
	 */
	public boolean createHandle(){
		boolean isCreated = false;
		String trackerModelPath = getModelPath(TRACK_MODEL_NAME);
		String livenessModelPath = getModelPath(LIVENESS_MODEL_NAME);
		try {
			mJNI = STFinanceJNI.getInstance(trackerModelPath, livenessModelPath);
			if(null != mJNI){
				isCreated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCreated;
	}

	/**
	 * Any existing file is deleted and recopied, so the asset copy always wins. On an IOException
	 * the partial file is removed.
	 */
	private void copyModelIfNeed(String modelName) {
		String path = getModelPath(modelName);
		if(null == path)return;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		try (InputStream inputStream = mContext.getApplicationContext().getAssets().open(modelName);
			OutputStream outputStream = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while ((len = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			file.delete();
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Returns null when getExternalFilesDir gives null, for example when storage is unmounted.
	 */
	protected String getModelPath(String modelName){
		String path = null;
		File dataDir = mContext.getApplicationContext().getExternalFilesDir(null);
		if(null != dataDir){
			path = dataDir.getAbsolutePath() + File.separator + modelName;
		}
		return path;
	}

	public static String getTrackModelVersion(){
		return "M_Align_Deepface_21_track_2.1-M_Detect_Hunter_LargeFace_Fast_3.0_half.model";
	}

	public static String getLivenessModelVersion(){
		return "M_Liveness_Cnn_Full_2.0_half.model";
	}

	public void finalize() throws Throwable{
		super.finalize();
	}

	/**释放资源，在适当的地方调用；否则会有内存泄漏**/
	public void destroy(){
		if(null != mJNI){
			mJNI.destroyInstance();
		}
		mJNI = null;
	}

	/**开启流程**/
	synchronized public void start(int timeout){
		// Only the motion index is reset. The gap count and the static detectInfo carry over from
		// the previous session.
		mMotionIndex = 0;
		if(null != mJNI){
			rect = mJNI.new CVRect();
			mJNI.cv_finance_wrapper_begin(timeout);
		}
	}

	/**进行检测和活体，返回DetectStatus操作码，进行UI处理**/
	synchronized public DetectStatus detect(byte[] imgData, int width, int height, int degree){
		DetectStatus status = DetectStatus.DETECTING;
		int motion;
		int opt = 0;

		int stepLength = 0;
		int length_pre_motion = 0;
		if(mGapFrameCount>0){
			motion = -1;
			--mGapFrameCount;
		}
		else{
			if(mMotionIndex < mMotionList.length){
				motion = mMotionList[mMotionIndex].getValue();
			}
			else{
				// After every motion has passed, the last one is repeated. With four motions and
				// index 4, this sends mMotionList[3], which is YAW (code 2) by default.
				motion = mMotionList[mMotionList.length-1].getValue();
			}
		}

		long time = System.currentTimeMillis();
		// Seconds with a fraction, for example 1500 ms becomes 1.5.
		double timestamp = (double)time/1000;

		if(null != mJNI){
			// The stride is passed as width, and the frame is always declared BGR888. degree/90
			// turns 270 into 3.
			result = mJNI.cv_finance_wrapper_input(imgData, STFinanceJNI.CV_PIX_FMT_BGR888,
					width, height, width, degree/90, motion, opt, stepLength, length_pre_motion, timestamp);
		}

		if(null != result && result.length > 0 && null != result[0]){
			detectInfo = result[0];
			switch (result[0].message) {
				case STFinanceJNI.CV_E_TRACKING_MISSED:
					status = DetectStatus.TRACKING_MISSED;
					break;
				case STFinanceJNI.CV_OK:{
					if (result[0].passed) {
						if(null != mJNI){
							// On a pass, the same frame is sent again with motion -1 before the
							// index advances. That call's result is discarded.
							mJNI.cv_finance_wrapper_input(imgData, STFinanceJNI.CV_PIX_FMT_BGR888,
									width, height, width, degree / 90, -1, opt, stepLength, length_pre_motion, timestamp);
						}
						++mMotionIndex;
						status = DetectStatus.PASSED;
						mGapFrameCount = GAP_FRAME_SIZE;
					}
					break;
				}
				default: {
					status = DetectStatus.INTERNAL_ERROR;
					break;
				}
			}
		}
		else {
			// Clearing it makes a following getFaceRect throw.
			detectInfo = null;
		}
		return status;
	}

	// detect函数必须调用后及时获取结果，否则数据可能被刷新，引起抛异常
	public STFinanceJNI.CVRect getFaceRect() throws Exception{
		// rect only exists after start, so calling this before start fails on the field writes.
		if(null == detectInfo){
			throw new Exception("Face rect is null, can't return the rect info!");
		}
		rect.bottom = detectInfo.bottom;
		rect.left = detectInfo.left;
		rect.right = detectInfo.right;
		rect.top = detectInfo.top;
		return rect;
	}

	/**整个检测结束，调用并获取结果，完成一次完整流程；可以重复begin进行多次**/
	synchronized public void end(){
		if(null != mJNI){
			mJNI.cv_finance_wrapper_end();
		}
	}

	/**最终的活体结果**/
	synchronized public byte[] getLivenessResult() throws Exception{
		try {
			if (null == mJNI) {
				throw new Exception("instance is null, can't get liveness result");
			}
			return mJNI.cv_finance_wrapper_get_result();
		}catch(Exception e){
			// Rewrapping keeps only the message; the original exception type and stack are lost.
			throw new Exception(e.getMessage());
		}
	}

	/**获取上传的图片**/
	synchronized public STFinanceJNI.CVFinanceFrame[] getImageResult() throws Exception{
		try{
			if(null == mJNI){
				throw new Exception("instance is null, can't get image result");
			}
			return mJNI.cv_finance_wrapper_get_images(STFinanceJNI.WRAPPER_OUTPUT_TYPE_SINGLE_IMAGE, 0);
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
	}

	/**设置流程为什么，默认是[眨眼，张嘴，点头，摇头]**/
	public void setMotionList(Motion[] motionList){
		// Stored as given. An empty array makes detect read index -1 and throw.
		mMotionList = motionList;
	}

	/**设备信息**/
	synchronized public void setStaticInfo(int staticInfo, String jsoninfo) throws Exception{
		if(null != mJNI){
			// A nonzero code becomes an exception. With no native instance the call is skipped
			// silently.
			int resultCode = mJNI.cv_finance_wrapper_set_static_info(staticInfo, jsoninfo);
			if(resultCode != 0){
				throw new Exception("Calling cv_finance_wrapper_set_static_info() method failed! ResultCode = " + resultCode);
			}
		}
	}

		synchronized public void addSequentialInfo(int SequentialInfo, String jsoninfo) throws Exception{
		if(null != mJNI){
			int resultCode = mJNI.cv_finance_wrapper_add_sequential_info(SequentialInfo, jsoninfo);
			if(resultCode != 0)
				throw new Exception("Calling cv_finance_wrapper_add_sequential_info() method failed! ResultCode = " + resultCode);
		}
	}

	public static String getSDKVersion(){
		return "2.2";
	}
}
