/*
 * The README's example: an app's use of CtEMVEDL, run under Robolectric on the service stand-in
 * in stubs/. The PAN of the card in the reader and the white list file to upload come from the
 * system properties pan and whitelist.
 */
package example;

import CTOS.CtEMVEDL;
import CTOS.EMVEDLBinInfo;
import CTOS.EMVEDLEncryptedData;

import android.binder.aidl.IEMVEDLAPI;

import emvedl.EMVEDLService;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class CtEMVEDLExample {

	/**
	 * Gives the upper-case hex of buf's first len bytes; unlike EMVEDLTool's converter, len must
	 * not exceed buf.length.
	 */
	private static String hex(byte[] buf, int len) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < len; i++) {
			sb.append(String.format("%02X", buf[i]));
		}
		return sb.toString();
	}

	@Test
	public void run() throws Exception {
		// The host's part: the terminal's service, with a card in its reader.
		String pan = System.getProperty("pan", "4111111111111111");
		// A trailing F pads an odd digit count: a 15-digit PAN fills 8 bytes, the last holding its
		// final digit then F. For 16 digits the F is never read.
		String digits = pan + "F";
		byte[] bcd = new byte[(pan.length() + 1) / 2];
		for(int i = 0; i < bcd.length; i++) {
			// Each digit pair is parsed as one hex byte, so "41" becomes 0x41, the BCD form the
			// service reads back up to its first F.
			bcd[i] = (byte)Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		Map<Integer, byte[]> card = new HashMap<Integer, byte[]>();
		card.put(0x5A, bcd);
		// This tag is the second of the two requested for encryption below.
		card.put(0x5F24, new byte[] { 0x28, 0x12, 0x31 });
		File dir = Files.createTempDirectory("emvedl").toFile();
		// The service starts at whitelist.wdb. changeWDBPath below moves it to bin.wdb, so the
		// upload and the delete act on that file until resetWDBPath.
		EMVEDLService service = new EMVEDLService(new File(dir, "whitelist.wdb").getPath());
		service.setCard(card);
		ShadowServiceManager.addBinderService("android.binder.emvedl", IEMVEDLAPI.class, service);

		CtEMVEDL edl = new CtEMVEDL();
		// No file exists yet at the service's path, so initialize leaves its white list empty.
		System.out.println("initialize: " + edl.initialize());
		System.out.println("changeWDBPath: " + edl.changeWDBPath(new File(dir, "bin.wdb").getPath()));
		System.out.println("getWDBPath: " + edl.getWDBPath() + ", " + edl.getRtnString());

		String whiteList = System.getProperty("whitelist", "stubs/whitelist.bin");
		// The upload goes to bin.wdb, the path now in effect.
		System.out.println("setWhiteListFile(" + whiteList + "): " + edl.setWhiteListFile(new FileInputStream(whiteList)));

		EMVEDLBinInfo binInfo = new EMVEDLBinInfo();
		System.out.println("getWhiteListMatchedBinInfo(" + pan + "): " + edl.getWhiteListMatchedBinInfo(binInfo) + ", match " + binInfo.isMatch);
		if(binInfo.isMatch) {
			System.out.println("  BIN " + new String(binInfo.binStart) + "-" + new String(binInfo.binEnd)
					+ ", " + new String(binInfo.brand, 0, binInfo.brandLen) + " " + new String(binInfo.type, 0, binInfo.typeLen)
					+ ", PAN length " + binInfo.panLenMin + "-" + binInfo.panLenMax
					+ ", expdate " + binInfo.gotExpdate + ", CVV " + binInfo.gotCVV
					+ ", postcode " + binInfo.gotPostcode + ", address " + binInfo.gotAddr);
		}

		// A 16-byte key, so the service encrypts with AES-128. The ICV below is 16 zero bytes.
		byte[] key = "0123456789ABCDEF".getBytes("US-ASCII");
		edl.setEncMode(1);
		edl.setEncKey(1, 1);
		edl.setCipherMethod((byte)1);
		edl.setICV(new byte[16], 16);
		edl.setSessionKey(key, key.length);
		edl.setTransportKey(key, key.length);
		edl.requestToken(1, new int[] { 1 });
		// With the default PAN the plaintext is 5A 08 plus 8 bytes and 5F 24 03 plus 3 bytes: 16
		// bytes in all, one AES block with no padding.
		edl.requestSensitiveEmvData(2, new int[] { 0x5A, 0x5F24 });
		EMVEDLEncryptedData encData = new EMVEDLEncryptedData();
		System.out.println("getEncryption: " + edl.getEncryption(encData));
		// The KSN is keyset 1 and key index 1, then a counter that is 1 on this first request.
		System.out.println("  data " + hex(encData.encryptedData, encData.encryptedDataLen) + ", KSN " + hex(encData.KSN, encData.KSNLen));

		// The delete removes bin.wdb, then the reset returns the service to whitelist.wdb.
		System.out.println("deleteWhiteListFile: " + edl.deleteWhiteListFile());
		System.out.println("resetWDBPath: " + edl.resetWDBPath());
	}
}
