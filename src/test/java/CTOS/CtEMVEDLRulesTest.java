/*
 * Drives CtEMVEDL's reply parsing through a registered service whose fixed frame replaces each
 * request, so initialize's result shows how each header is read. Other tests turn the service off,
 * give setWhiteListFile null or empty streams, or build a request too long to pack, and pin the
 * error constant for each case.
 */
package CTOS;

import static org.junit.Assert.assertEquals;

import android.binder.aidl.IEMVEDLAPI;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

/* The reply parsing, the missing service and the request limits that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class CtEMVEDLRulesTest {

	/**
	 * Registers a ReplyStub under the service name, so the result depends only on what initialize
	 * makes of that frame.
	 */
	private static int initializeWithReply(int... frame) {
		ShadowServiceManager.addBinderService("android.binder.emvedl", IEMVEDLAPI.class, new ReplyStub(frame));
		return new CtEMVEDL().initialize();
	}

	/**
	 * A frame is read as total length, data length, 'R' 'C', code length, then code. Here 8
	 * against 3 breaks total = data + 4, the third frame stops before the code length, and a
	 * 5-byte code is expected to be rejected.
	 */
	@Test
	public void unpackChecksTheReplyFrame() {
		assertEquals(CtEMVEDL.d_JAR_ERR_RSP_DATA_MISSING, initializeWithReply(0, 0, 0, 0));
		assertEquals(CtEMVEDL.d_JAR_ERR_RSP_DATA_LEN_ERROR, initializeWithReply(0, 0, 0, 8, 0, 0, 0, 3, 'R', 'C', 0));
		assertEquals(CtEMVEDL.d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT, initializeWithReply(0, 0, 0, 6, 0, 0, 0, 2, 'R', 'C'));
		assertEquals(CtEMVEDL.d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT, initializeWithReply(0, 0, 0, 12, 0, 0, 0, 8, 'R', 'C', 5, 1, 2, 3, 4, 5));
	}

	@Test
	public void unpackReadsTheReturnCode() {
		assertEquals(0, initializeWithReply(0, 0, 0, 7, 0, 0, 0, 3, 'R', 'C', 0));
		// A single code byte comes back sign-extended, so 0xFF gives -1. Two or three bytes do
		// not, and four fill the whole int.
		assertEquals(-1, initializeWithReply(0, 0, 0, 8, 0, 0, 0, 4, 'R', 'C', 1, 0xFF));
		assertEquals(0xFF01, initializeWithReply(0, 0, 0, 9, 0, 0, 0, 5, 'R', 'C', 2, 0xFF, 0x01));
		assertEquals(0xFF0102, initializeWithReply(0, 0, 0, 10, 0, 0, 0, 6, 'R', 'C', 3, 0xFF, 0x01, 0x02));
		assertEquals(0xFF010203, initializeWithReply(0, 0, 0, 11, 0, 0, 0, 7, 'R', 'C', 4, 0xFF, 0x01, 0x02, 0x03));
		// A payload length past the buffer's end is only logged short.
		assertEquals(5, initializeWithReply(0x10, 0, 0, 8, 0x10, 0, 0, 4, 'R', 'C', 1, 5));
	}

	/**
	 * With the service unavailable, initialize is expected to report a pack error while the other
	 * two calls report a service error.
	 */
	@Test
	public void withNoServiceTheCallsFail() {
		ShadowServiceManager.setServiceAvailability("android.binder.emvedl", false);
		CtEMVEDL edl = new CtEMVEDL();
		assertEquals(CtEMVEDL.d_JAR_ERR_PACK_DATA_ERROR, edl.initialize());
		assertEquals(CtEMVEDL.d_JAR_ERR_SERVICE_ERROR, edl.getWhiteListMatchedBinInfo(new EMVEDLBinInfo()));
		edl.setEncMode(1);
		assertEquals(CtEMVEDL.d_JAR_ERR_SERVICE_ERROR, edl.getEncryption(new EMVEDLEncryptedData()));
	}

	@Test
	public void setWhiteListFileWithNoDataSendsNothing() {
		CtEMVEDL edl = new CtEMVEDL();
		assertEquals(CtEMVEDL.d_JAR_ERR_PACK_DATA_ERROR, edl.setWhiteListFile(null));
		assertEquals(CtEMVEDL.d_JAR_ERR_FUN_NOT_PERFORM, edl.setWhiteListFile(new ByteArrayInputStream(new byte[0])));
	}

	/**
	 * The 12-byte header, a 4-byte path length and 2040 characters make a 2056-byte request, and
	 * the pack error is expected instead of a service reply.
	 */
	@Test
	public void aFrameOverTheBufferIsNotSent() {
		char[] path = new char[2040];
		Arrays.fill(path, 'p');
		assertEquals(CtEMVEDL.d_JAR_ERR_SRVC_PACK_DATA_ERROR, new CtEMVEDL().changeWDBPath(new String(path)));
	}
}
