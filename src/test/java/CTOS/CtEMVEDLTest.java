/*
 * Runs each public CtEMVEDL job against an EMVEDLService built fresh before every test, which has
 * a temporary WDB path and a card with PAN 4111111111111111. Each test checks what the service
 * did: the file at the path, the path it reports, or its encrypted output. The sample white list
 * is uploaded or copied into place when a test needs a match. The last test goes through the AIDL
 * proxy instead of the service object.
 */
package CTOS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.binder.aidl.IEMVEDLAPI;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import emvedl.EMVEDLService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

/* One test a job, through new CtEMVEDL() and the registered service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CtEMVEDLTest {

	/**
	 * The path is relative to the working directory. Its entry, as the field test asserts, covers
	 * BINs 400000 to 499999, VISA CREDIT.
	 */
	static final Path SAMPLE = Paths.get("stubs", "whitelist.bin");

	/**
	 * Each test gets its own folder, so no test sees another test's WDB file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File wdb;
	private EMVEDLService service;

	/**
	 * BigInteger turns the hex digits into BCD bytes: "4111111111111111" gives 41 11 11 11 11 11
	 * 11 11, with no F pad since the digit count is even. Tag 0x5F34 holds the single byte 01.
	 */
	static Map<Integer, byte[]> card(String pan) {
		Map<Integer, byte[]> tags = new HashMap<Integer, byte[]>();
		tags.put(0x5A, new BigInteger(pan, 16).toByteArray());
		tags.put(0x5F34, new byte[] { 0x01 });
		return tags;
	}

	/**
	 * No file exists at wdb yet, and the service's default path and current path are both wdb.
	 */
	@Before
	public void setUp() {
		wdb = new File(tmp.getRoot(), "whitelist.wdb");
		service = new EMVEDLService(wdb.getPath());
		service.setCard(card("4111111111111111"));
		ShadowServiceManager.addBinderService("android.binder.emvedl", IEMVEDLAPI.class, service);
	}

	/**
	 * Copying the file alone is not enough: the service's list stays empty, so nothing matches,
	 * until initialize (command 0x2801) reads the file.
	 */
	@Test
	public void initializePutsTheFileAtTheWDBPathIntoUse() throws Exception {
		Files.copy(SAMPLE, wdb.toPath());
		CtEMVEDL edl = new CtEMVEDL();
		EMVEDLBinInfo binInfo = new EMVEDLBinInfo();
		edl.getWhiteListMatchedBinInfo(binInfo);
		assertFalse(binInfo.isMatch);
		assertEquals(0, edl.initialize());
		assertEquals(0, edl.getWhiteListMatchedBinInfo(binInfo));
		assertTrue(binInfo.isMatch);
	}

	/**
	 * Seed 1 makes the 2500 bytes repeatable. The file on disk only matches if the chunks arrived
	 * in order and the closing SHA-1 agreed. The overridden close records that setWhiteListFile
	 * closes the stream.
	 */
	@Test
	public void setWhiteListFileSendsTheFileInChunksThenItsHash() throws Exception {
		byte[] file = new byte[2500];
		new Random(1).nextBytes(file);
		final boolean[] closed = { false };
		InputStream in = new ByteArrayInputStream(file) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		assertEquals(0, new CtEMVEDL().setWhiteListFile(in));
		assertArrayEquals(file, Files.readAllBytes(wdb.toPath()));
		assertTrue(closed[0]);
	}

	/**
	 * The second delete finds no file, so File.delete fails and the service's d_ERR_FILE comes
	 * back unchanged as the result.
	 */
	@Test
	public void deleteWhiteListFileRemovesTheFile() throws Exception {
		Files.copy(SAMPLE, wdb.toPath());
		CtEMVEDL edl = new CtEMVEDL();
		assertEquals(0, edl.deleteWhiteListFile());
		assertFalse(wdb.exists());
		assertEquals(EMVEDLService.d_ERR_FILE, edl.deleteWhiteListFile());
	}

	/**
	 * The upload both writes the file and sets the service's list, so no initialize is needed
	 * before matching.
	 */
	@Test
	public void getWhiteListMatchedBinInfoFillsEveryField() throws Exception {
		CtEMVEDL edl = new CtEMVEDL();
		assertEquals(0, edl.setWhiteListFile(new FileInputStream(SAMPLE.toFile())));
		EMVEDLBinInfo b = new EMVEDLBinInfo();
		assertEquals(0, edl.getWhiteListMatchedBinInfo(b));
		assertTrue(b.isMatch);
		assertEquals(6, b.binLen);
		assertEquals("400000", new String(b.binStart));
		assertEquals("499999", new String(b.binEnd));
		assertEquals("VISA", new String(b.brand, 0, b.brandLen));
		assertEquals("CREDIT", new String(b.type, 0, b.typeLen));
		assertTrue(b.gotCipher && b.isCipher && b.gotPanLen && !b.invalidPanLen && b.gotMaskDigit);
		assertArrayEquals(new int[] { 13, 19, 6, 4, 1 },
				new int[] { b.panLenMin, b.panLenMax, b.maskDigit1_BeginOfPan, b.maskDigit2_EndOfPan, b.maskDigit2_AfterDelimiter });
		assertTrue(b.gotExpdate && b.expdatePrompt && b.gotCVV && b.cvvPrompt);
		assertTrue(b.gotPostcode && !b.postcodePrompt && b.gotAddr && !b.addrPrompt);
		assertArrayEquals(new int[] { 4, 5, 3, 4, 5, 10, 1, 40 }, new int[] { b.expdateLenMin, b.expdateLenMax,
				b.cvvLenMin, b.cvvLenMax, b.postcodeLenMin, b.postcodeLenMax, b.addrLenMin, b.addrLenMax });
		assertEquals("MM/YY Expiry date", new String(b.expdateFormat, 0, b.expdateFormatLen) + " " + new String(b.expdateLabel, 0, b.expdateLabelLen));
		assertEquals("NNN CVV", new String(b.cvvFormat, 0, b.cvvFormatLen) + " " + new String(b.cvvLabel, 0, b.cvvLabelLen));
		assertEquals("ANS Postcode", new String(b.postcodeFormat, 0, b.postcodeFormatLen) + " " + new String(b.postcodeLabel, 0, b.postcodeLabelLen));
		assertEquals("ANS Address", new String(b.addrFormat, 0, b.addrFormatLen) + " " + new String(b.addrLabel, 0, b.addrLabelLen));

		// "601100" sorts after "499999", so no entry matches and the service sends a zero match
		// flag. Reusing b shows that isMatch and gotExpdate are cleared, not left from the earlier
		// match.
		service.setCard(card("6011000000000004"));
		assertEquals(0, edl.getWhiteListMatchedBinInfo(b));
		assertFalse(b.isMatch);
		assertFalse(b.gotExpdate);
	}

	/**
	 * The service encrypts the requested tags with AES-CBC under the session key and ICV, in
	 * request order, and skips any tag the card lacks. Keyset 1 and key index 2 open the KSN.
	 */
	@Test
	public void getEncryptionEncryptsTheRequestedTags() throws Exception {
		byte[] key = "0123456789ABCDEF".getBytes("US-ASCII");
		byte[] icv = "FEDCBA9876543210".getBytes("US-ASCII");
		CtEMVEDL edl = new CtEMVEDL();
		edl.setEncMode(1);
		edl.setEncKey(1, 2);
		edl.setCipherMethod((byte)1);
		edl.setICV(icv, icv.length);
		edl.setSessionKey(key, key.length);
		edl.setTransportKey(key, key.length);
		edl.requestToken(1, new int[] { 1 });
		edl.requestSensitiveEmvData(2, new int[] { 0x5F34, 0x5A });
		EMVEDLEncryptedData data = new EMVEDLEncryptedData();
		assertEquals(0, edl.getEncryption(data));

		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(icv));
		// The plaintext is 5F34 01 01, then 5A 08 and the eight PAN bytes: 14 bytes, zero-padded
		// to one 16-byte block.
		byte[] tlvs = { 0x5F, 0x34, 1, 1, 0x5A, 8, 0x41, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11 };
		assertArrayEquals(Arrays.copyOf(tlvs, 16), aes.doFinal(data.encryptedData, 0, data.encryptedDataLen));
		// The 10 bytes are a 2-byte keyset, a 2-byte key index and a 6-byte counter.
		assertEquals(10, data.KSNLen);
		assertArrayEquals(new byte[] { 0, 1, 0, 2 }, Arrays.copyOf(data.KSN, 4));
		// The key logged as hex must appear in no log message.
		for(ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("30313233343536373839414243444546"));
		}

		edl.setEncMode(2);
		assertEquals(0xFFFFFF, edl.getEncryption(new EMVEDLEncryptedData()));
	}

	@Test
	public void wdbPathChangesReadsBackAndResets() {
		CtEMVEDL edl = new CtEMVEDL();
		String other = new File(tmp.getRoot(), "other.wdb").getPath();
		assertEquals(0, edl.changeWDBPath(other));
		assertEquals(0, edl.getWDBPath());
		assertEquals(other, edl.getRtnString());
		assertEquals(0, edl.resetWDBPath());
		assertEquals(0, edl.getWDBPath());
		assertEquals(wdb.getPath(), edl.getRtnString());
	}

	/**
	 * Wrapping the stub in a plain Binder makes asInterface return a proxy rather than the Stub
	 * itself. The array then crosses a Parcel both ways, and the 11-byte reply lands over the
	 * zeroed 16-byte frame.
	 */
	@Test
	public void proxyFillsTheCallersArrayThroughAParcel() throws Exception {
		final ReplyStub stub = new ReplyStub(0, 0, 0, 7, 0, 0, 0, 3, 'R', 'C', 0);
		Binder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return stub.onTransact(code, data, reply, flags);
			}
		};
		IEMVEDLAPI api = IEMVEDLAPI.Stub.asInterface(remote);
		assertFalse(api instanceof IEMVEDLAPI.Stub);
		byte[] frame = new byte[16];
		assertEquals(0, api.serviceDispatch(frame));
		assertArrayEquals(Arrays.copyOf(stub.reply, 16), frame);
	}
}
