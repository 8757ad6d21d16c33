/*
 * Runs LivenessDetector through a session of tiny 4x2 frames of three bytes per pixel. A handle is
 * created in setUp; start, the detect calls and end then collect results that getLivenessResult
 * and getImageResult return afterwards, and destroy frees the detector. One test uses the default
 * motion list, the other a single motion, plus the static-info JSON check.
 */
package com.sensetime.stlivenesslibrary;

import static org.junit.Assert.*;

import com.sensetime.stlivenesslibrary.LivenessDetector.DetectStatus;
import com.sensetime.stlivenesslibrary.LivenessDetector.Motion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivenessDetectorTest {
	/**
	 * The face frame holds increasing byte values while the blank frame stays all zero, which the
	 * detector treats as no face.
	 */
	private final byte[] face = new byte[4 * 2 * 3];
	private final byte[] blank = new byte[4 * 2 * 3];
	private LivenessDetector d;

	@Before
	public void setUp() {
		for (int i = 0; i < face.length; i++) face[i] = (byte) i;
		d = new LivenessDetector(RuntimeEnvironment.getApplication());
		// Later calls need a handle, so setUp fails at once if one cannot be created.
		assertTrue(d.createHandle());
	}

	@Test
	public void runsTheDefaultMotionsAndReturnsWhatItSaw() throws Exception {
		d.start(10);
		assertEquals(DetectStatus.TRACKING_MISSED, d.detect(blank, 4, 2, 0));
		// Each of the four face frames passes and yields the same face box.
		for (int i = 0; i < 4; i++) {
			assertEquals(DetectStatus.PASSED, d.detect(face, 4, 2, 0));
			STFinanceJNI.CVRect r = d.getFaceRect();
			assertEquals(1f, r.left, 0);
			assertEquals(1.5f, r.bottom, 0);
		}
		// 没有帧：无结果，仍在检测，人脸框取不到
		assertEquals(DetectStatus.DETECTING, d.detect(null, 4, 2, 0));
		assertThrows(Exception.class, d::getFaceRect);
		d.end();
		// 眨眼、张嘴、点头、摇头
		assertEquals("frames=5 missed=1 passed=0132", new String(d.getLivenessResult()));
		STFinanceJNI.CVFinanceFrame[] images = d.getImageResult();
		assertEquals(5, images.length);
		// Frames are kept in arrival order, so the blank frame comes first and the last face frame
		// last, tagged with the last motion.
		assertArrayEquals(blank, images[0].image);
		assertArrayEquals(face, images[4].image);
		assertEquals(Motion.YAW.getValue(), images[4].motion);
		d.destroy();
	}

	@Test
	public void takesAMotionListAndRefusesBadJson() throws Exception {
		d.setMotionList(new Motion[]{Motion.NOD});
		d.start(10);
		// A frame rotated by 90 still passes; with only NOD requested, the result lists a single
		// 3.
		assertEquals(DetectStatus.PASSED, d.detect(face, 4, 2, 90));
		d.end();
		assertEquals("frames=1 missed=0 passed=3", new String(d.getLivenessResult()));
		d.setStaticInfo(LivenessDetector.WrapperStaticInfo.DEVICE.getValue(), "{\"model\":\"x\"}");
		// Static info must be valid JSON; anything else throws.
		assertThrows(Exception.class, () -> d.setStaticInfo(0, "not json"));
		d.destroy();
	}
}
