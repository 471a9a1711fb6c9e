/*
 * A stand-in for the payment terminal's EMVEDL system service ("android.binder.emvedl"), which
 * only a terminal has. Test code only: it lets CtEMVEDL run under Robolectric and computes each
 * reply from the request it is sent, the white list file at its WDB path and the card it holds.
 * Its white list format is its own: entries of a 2-byte length, then the entry laid out as
 * CtEMVEDL reads a matched bin (binLen, binStart, binEnd, brand, type, flags, items).
 */
package emvedl;

import android.binder.aidl.IEMVEDLAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EMVEDLService extends IEMVEDLAPI.Stub {

	public static final int d_ERR_UNKNOWN_CMD = 0x2F01;
	public static final int d_ERR_HASH_MISMATCH = 0x2F02;
	public static final int d_ERR_FILE = 0x2F03;
	public static final int d_ERR_ENCRYPT = 0x2F04;
	public static final int d_ERR_REQUEST = 0x2F05;

	private static final int d_WHITE_LIST_VERSION = 1;

	private final String defaultWDBPath;
	private String wdbPath;
	private byte[] whiteList = new byte[0];
	private Map<Integer, byte[]> card;
	private ByteArrayOutputStream upload;
	private long ksnCounter = 0;

	public EMVEDLService(String defaultWDBPath) {
		this.defaultWDBPath = defaultWDBPath;
		this.wdbPath = defaultWDBPath;
	}

	/* The EMV tags of the card in the reader; the PAN is tag 0x5A. */
	public void setCard(Map<Integer, byte[]> tags) {
		card = tags;
	}

	@Override
	public int serviceDispatch(byte[] serialData) {
		ByteBuffer in = ByteBuffer.wrap(serialData);
		in.getInt(); // total length
		int cmd = in.getInt();
		in.getInt(); // data length
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int rtn;
		try {
			rtn = dispatch(cmd, in, out);
		} catch(GeneralSecurityException e) {
			rtn = d_ERR_ENCRYPT;
		} catch(Exception e) {
			rtn = d_ERR_REQUEST;
		}
		if(rtn != 0) {
			out.reset();
		}
		byte[] payload = out.toByteArray();
		ByteBuffer reply = ByteBuffer.wrap(serialData);
		reply.putInt(payload.length + 7 + 4);
		reply.putInt(payload.length + 7);
		reply.put((byte)'R').put((byte)'C');
		reply.put((byte)4).putInt(rtn);
		reply.put(payload);
		return 0;
	}

	private int dispatch(int cmd, ByteBuffer in, ByteArrayOutputStream out) throws Exception {
		File file = new File(wdbPath);
		switch(cmd) {
			case 0x2801: // initialize
				whiteList = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
				return 0;
			case 0x2802: // white list file, in chunks then its SHA-1
				byte seq = in.get();
				byte[] data = new byte[in.getInt()];
				in.get(data);
				if(seq == 0) {
					upload = new ByteArrayOutputStream();
				} else if(upload == null) {
					return d_ERR_REQUEST;
				}
				if(seq != 2) {
					upload.write(data);
					return 0;
				}
				byte[] received = upload.toByteArray();
				upload = null;
				if(!Arrays.equals(MessageDigest.getInstance("SHA-1").digest(received), data)) {
					return d_ERR_HASH_MISMATCH;
				}
				Files.write(file.toPath(), received);
				whiteList = received;
				return 0;
			case 0x2803: // delete the white list
				whiteList = new byte[0];
				return file.delete() ? 0 : d_ERR_FILE;
			case 0x2804: // the entry matching the card's PAN
				out.write(new byte[4]);
				out.write(ByteBuffer.allocate(4).putInt(d_WHITE_LIST_VERSION).array());
				byte[] entry = findEntry();
				out.write(entry == null ? 0x00 : 0x01);
				if(entry != null) {
					out.write(entry);
				}
				return 0;
			case 0x2805: // change the WDB path
				byte[] path = new byte[in.getInt()];
				in.get(path);
				wdbPath = new String(path, "UTF-8");
				return 0;
			case 0x2806: // get the WDB path
				byte[] current = wdbPath.getBytes("UTF-8");
				out.write(ByteBuffer.allocate(4).putInt(current.length).array());
				out.write(current);
				return 0;
			case 0x2807: // reset the WDB path
				wdbPath = defaultWDBPath;
				return 0;
			case 0x2880: // P2PE: the requested tags, encrypted
				return encrypt(in, out);
			default:
				return d_ERR_UNKNOWN_CMD;
		}
	}

	/* The card's PAN digits: the BCD of tag 0x5A up to its F padding. */
	private String pan() {
		byte[] bcd = (card == null) ? null : card.get(0x5A);
		if(bcd == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(byte b : bcd) {
			sb.append(String.format("%02X", b));
		}
		int end = sb.indexOf("F");
		return (end < 0) ? sb.toString() : sb.substring(0, end);
	}

	private byte[] findEntry() {
		String pan = pan();
		ByteBuffer list = ByteBuffer.wrap(whiteList);
		while(list.remaining() >= 2) {
			byte[] entry = new byte[list.getShort() & 0xFFFF];
			list.get(entry);
			int binLen = ((entry[0] & 0xFF) << 8) | (entry[1] & 0xFF);
			if(pan.length() < binLen) {
				continue;
			}
			String bin = pan.substring(0, binLen);
			String binStart = new String(entry, 2, binLen);
			String binEnd = new String(entry, 2 + binLen, binLen);
			if(bin.compareTo(binStart) >= 0 && bin.compareTo(binEnd) <= 0) {
				return entry;
			}
		}
		return null;
	}

	private static byte[] readBlock(ByteBuffer in) {
		byte[] block = new byte[in.getShort() & 0xFFFF];
		in.get(block);
		return block;
	}

	private int encrypt(ByteBuffer in, ByteArrayOutputStream out) throws Exception {
		in.get(); // P2PE version
		in.get();
		int keyset = in.getShort() & 0xFFFF;
		int keyindex = in.getShort() & 0xFFFF;
		in.get(); // cipher method
		byte[] icv = readBlock(in);
		byte[] sessionKey = readBlock(in);
		readBlock(in); // transport key
		readBlock(in); // tokens
		in.getShort(); // tag block length
		int numOfTags = in.getShort() & 0xFFFF;
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for(int j = 0; j < numOfTags; j++) {
			int tag = in.getInt();
			byte[] value = (card == null) ? null : card.get(tag);
			if(value == null) {
				continue;
			}
			byte[] tagBytes = ByteBuffer.allocate(4).putInt(tag).array();
			int first = 0;
			while(first < 3 && tagBytes[first] == 0) {
				first++;
			}
			plain.write(tagBytes, first, 4 - first);
			plain.write(value.length);
			plain.write(value);
		}
		byte[] padded = Arrays.copyOf(plain.toByteArray(), (plain.size() + 15) / 16 * 16);
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"), new IvParameterSpec(icv));
		byte[] encrypted = aes.doFinal(padded);

		ksnCounter++;
		ByteBuffer ksn = ByteBuffer.allocate(10);
		ksn.putShort((short)keyset).putShort((short)keyindex);
		ksn.putShort((short)(ksnCounter >> 32)).putInt((int)ksnCounter);
		out.write(new byte[4]);
		out.write(ByteBuffer.allocate(2).putShort((short)encrypted.length).array());
		out.write(encrypted);
		out.write(ByteBuffer.allocate(2).putShort((short)ksn.capacity()).array());
		out.write(ksn.array());
		return 0;
	}
}
