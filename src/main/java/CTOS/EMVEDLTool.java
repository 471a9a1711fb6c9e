package CTOS;

import android.util.Log;

/**
 * Debug logging and byte conversions for CtEMVEDL. Nothing here throws on a length that does
 * not fit its array: the callers log replies and streams whose lengths are not checked first.
 */
final class EMVEDLTool {

	static final class Debugger {

		/* Marks the entry of a library call. */
		static void c_addStr(String tag, String text) {
			Log.d(tag, "[C] " + text);
		}

		static void addStr(String tag, String text) {
			Log.d(tag, text);
		}

		/**
		 * A value of -1 logs as "-1 (0xFFFFFFFF)".
		 */
		static void addInt(String tag, String text, int value) {
			Log.d(tag, text + " : " + value + " (0x" + Integer.toHexString(value).toUpperCase() + ")");
		}

		/* A negative or too long len logs only the bytes that buf holds from offset on. */
		static void addHex(String tag, String text, byte[] buf, int offset, int len) {
			StringBuilder sb = new StringBuilder();
			for(int i = offset; buf != null && i >= 0 && i < buf.length && i - offset < len; i++) {
				sb.append(String.format("%02X", buf[i]));
			}
			Log.d(tag, text + " (" + len + ") : " + sb);
		}
	}

	static final class Converter {

		/* The first len bytes of buf as hex text; a negative len gives "". */
		static String byteArray2HexString(byte[] buf, int len) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; buf != null && i < buf.length && i < len; i++) {
				sb.append(String.format("%02X", buf[i]));
			}
			return sb.toString();
		}

		/**
		 * Only 0x01 is true. Any other nonzero byte, such as 0x02, gives false.
		 */
		static boolean byte2Boolean(byte b) {
			return (b == 0x01);
		}
	}

	static final class UnsignedConverter {

		/**
		 * 0xFF gives 255, not -1.
		 */
		static int unsignedByteToInt(byte b) {
			return (b & 0xFF);
		}
	}
}
