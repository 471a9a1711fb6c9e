/*
 * Gives Android callers an int-returning API to a binder service found by name through
 * ServiceManager, covering a white list bin file, the bin lookup against it, a WDB path and P2PE
 * encryption of transaction data. Each public method forwards to an inner EMVEDLClass method. That
 * method writes a command payload into a 2048-byte array, frames it with SrvcDispatchPacker,
 * passes the array to serviceDispatch and then unpacks the reply from the same array. The P2PE
 * setters only store values; getEncryption sends them together, and only when setEncMode chose 1.
 * Exceptions raised during an exchange are caught and mapped to d_JAR_ERR codes.
 */
package CTOS;

import android.binder.aidl.IEMVEDLAPI;
import android.os.IBinder;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;

/**
 * Every public method except getRtnString returns an int code from the matching INTERNAL method
 * unchanged. The wrappers only set iRet to a placeholder and then replace it with that method's
 * result, so the placeholder values never reach the caller.
 */
public class CtEMVEDL {

	public CtEMVEDL() {
		super();
	}

	static {
		// Runs once, when the class is first loaded and before any instance exists, so the version
		// output and the console line appear a single time per process rather than once per
		// CtEMVEDL object.
		CTOS_CtEMVEDL_VERSION.showVersion();
		System.out.println("Enter CtEMVEDL");
	}
	
	/**
	 * Frames one request and decodes one reply. Request layout: bytes 0-3 total length, 4-7
	 * command ID, 8-11 data length, 12 onward the data, all big-endian. Reply layout: bytes 0-3
	 * total length, 4-7 data length, a 2-byte tag, a 1-byte return-code length, the return code,
	 * then any output data. Most INTERNAL methods create a fresh instance per call;
	 * setWhiteListFileINTERNAL reuses one for every chunk it sends.
	 */
	private class SrvcDispatchPacker {
		
		final static String TAG = "EMV_EDLClass";
		final static int version = 1;
		/**
		 * Frame under construction, sized to the shared 2048-byte limit; since data starts at byte
		 * 12, at most 2036 data bytes fit in one frame.
		 */
		private byte[] inPackBuf;
		private int inPackBufLength;
		/**
		 * Reply fields are written only by an unpack that passes every check; the getters return
		 * them only while isUnpack is true and fall back to defaults otherwise.
		 */
		private int outReturnCode;
		private int outRtnLength;
		private int outDataIndex;
		private int outDataLength;
		/**
		 * Both flags are set by the first successful pack or unpack and are never cleared, so on a
		 * reused instance the getters keep reporting the most recent successful frame.
		 */
		private boolean isPack = false;
		private boolean isUnpack = false;
		
		SrvcDispatchPacker() {
			inPackBuf = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
		}

		/**
		 * Returns the internal array itself, not a copy; callers copy getPackLen() bytes out of it
		 * before the next pack call overwrites it.
		 */
		public byte[] getPackBuf() {
			return inPackBuf;
		}
		
		/**
		 * Reports 0 until a pack has succeeded, which is why every caller tests getPackLen() > 0
		 * before dispatching the copied frame.
		 */
		public int getPackLen() {
			int len = 0;
			if(isPack) {
				len = inPackBufLength;
			}
			return len;
		}
		
		/**
		 * Writes cmdID, then dataLen bytes of dataBuf, then both length fields into inPackBuf.
		 * Example: dataLen 5 ends at index 17, so inPackBufLength is 17, the data length field is
		 * 5 and the total length is 13, counting everything after its own four bytes. Data that
		 * does not fit in the 2036 bytes after offset 12 makes arraycopy throw; the catch turns
		 * that into d_JAR_ERR_SRVC_PACK_DATA_ERROR, so pack returns a code instead of throwing.
		 */
		public int pack(int cmdID, byte[] dataBuf, int dataLen) {
			
			int intRtn = -1;

			intRtn = d_JAR_ERR_FUN_NOT_PERFORM;

			int totalLen = 0;
			int index = 0;
			int inDataLen = 0;
			
			try {
				index = d_SERIAL_BUF_START_INDEX_FOR_CMD_ID;
				// The command ID goes in big-endian at bytes 4-7; each cast keeps only the low
				// eight bits of its shift.
				inPackBuf[index++] = (byte)(cmdID >> 24);
				inPackBuf[index++] = (byte)(cmdID >> 16);
				inPackBuf[index++] = (byte)(cmdID >> 8);
				inPackBuf[index++] = (byte)(cmdID >> 0);

				index = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA;
				// A null buffer or a zero or negative dataLen sends only the header: index stays
				// 12, giving total length 8 and data length 0.
				if (dataLen > 0 && dataBuf != null)	{
					System.arraycopy(dataBuf, 0, inPackBuf, index, dataLen);
					index += dataLen;
				}
				// The frame length is captured before index is reused to write the data length
				// field further down.
				inPackBufLength = index;

				inDataLen += (index - d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA);

				// The total length covers the command ID, the data length field and the data, but
				// not its own four bytes.
				totalLen = (index - d_SERIAL_BUF_START_INDEX_FOR_CMD_ID);

				inPackBuf[0] = (byte)(totalLen >> 24);
				inPackBuf[1] = (byte)(totalLen >> 16);
				inPackBuf[2] = (byte)(totalLen >> 8);
				inPackBuf[3] = (byte)(totalLen);

				index = d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN;
				inPackBuf[index++] = (byte)(inDataLen >> 24);
				inPackBuf[index++] = (byte)(inDataLen >> 16);
				inPackBuf[index++] = (byte)(inDataLen >> 8);
				inPackBuf[index++] = (byte)(inDataLen >> 0);

				isPack = true;
				intRtn = 0;
			} catch(Exception e) {
				Log.d(TAG, e.toString());
				intRtn = d_JAR_ERR_SRVC_PACK_DATA_ERROR;
			}
			// The P2PE frame holds the plain session and transport keys, so only its header is logged.
			EMVEDLTool.Debugger.addHex(TAG, "  svrdisp pack, data", inPackBuf, 0, (cmdID == EMVEDLClass.d_CMD_SDP_TXN_DATA_PACK_AND_ENC) ? d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA : inPackBufLength);
			if (intRtn != 0) {
				EMVEDLTool.Debugger.addInt(TAG, "  svrdisp pack fail, rtn", intRtn);
			}
			return intRtn;
		}
		
		/**
		 * Before a successful unpack this gives d_JAR_ERR_SRVC_NO_UNPACK_DATA rather than 0, so an
		 * unparsed reply cannot read as success.
		 */
		public int getReturnCode() {
			int rtn = d_JAR_ERR_SRVC_NO_UNPACK_DATA;
			if(isUnpack) {
				rtn = outReturnCode;
			}
			return rtn;
		}
		
		public int getReturnCodeLen() {
			int rtn = 0;
			if(isUnpack) {
				rtn = outRtnLength;
			}
			return rtn;
		}
		
		/**
		 * Offset in the reply array where output data begins, just past the return code; callers
		 * continue parsing from there with their own index.
		 */
		public int getDataIndex() {
			int rtn = 0;
			if(isUnpack) {
				rtn = outDataIndex;
			}
			return rtn;
		}
		
		public int getDataLen() {
			int rtn = 0;
			if(isUnpack) {
				rtn = outDataLength;
			}
			return rtn;
		}

		/**
		 * Parses the reply header in place. On a framing problem it returns the matching error
		 * code. On a well-formed frame it returns the return code carried inside the frame, the
		 * same value getReturnCode gives, so a non-zero service code also comes back from here. An
		 * out-of-range read inside the try is caught and becomes d_JAR_ERR_SRVC_UNPACK_DATA_ERROR.
		 */
		public int unpack(byte[] baSerialDataBuf) {

			byte bRtnLen = 0;
			int totalLen = 0;
			int outLen = 0;
			int intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
			int index = 0;
			// Cleared first so the closing hex dump covers only the bytes read so far when parsing
			// stops early.
			outDataLength = 0;

			// The do-while(false) lets each format check break out to the shared logging and
			// return at the end.
			do	{
				try {
					totalLen = 0;
					totalLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<24);  // total_len
					totalLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<16);
					totalLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<8);
					totalLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<0);

					// A zero total length is reported as missing response data before any other
					// field is read.
					if (totalLen == 0)
					{
						intRtn = d_JAR_ERR_RSP_DATA_MISSING;
						break;
					}

					outLen = 0;
					outLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<24);   // data_len
					outLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<16);
					outLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<8);
					outLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<0);

					// Example: a reply whose data length is 10 must carry a total length of 14, or
					// it is rejected as a length error.
					if ((outLen + 4) != totalLen) // 4 :output len size(4byte)
					{
						intRtn = d_JAR_ERR_RSP_DATA_LEN_ERROR;
						break;
					}

					if (outLen < 3) // 3 : min rsp data size = 2(rtn code tag string) + 1(string len) + 0(no string)
					{
						intRtn = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
						break;
					}

					// The two tag bytes are skipped without being checked.
					index += 2; // for btRtnTag 

					// bRtnLen is a signed byte; only the values 0 to 4 are accepted by the
					// branches below, and anything else is a format error.
					bRtnLen = baSerialDataBuf[index++]; // for RtnLen

					// From here intRtn holds the code read from the frame rather than a parse
					// status.
					intRtn = 0;
					// The return code is a big-endian integer of bRtnLen bytes, and length 0 means
					// code 0. Example: length 2 with bytes 0x01 0x02 gives 0x0102.
					if (bRtnLen == 0)
					{
						intRtn = 0;
					}
					else if (bRtnLen == 1)
					{
						intRtn = baSerialDataBuf[index++];
					}
					else if (bRtnLen == 2)
					{
						intRtn = 0;
						intRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<8);
						intRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<0);
					}
					else if (bRtnLen == 3)
					{
						intRtn = 0;
						intRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<16);
						intRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<8);
						intRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<0);
					}
					else if (bRtnLen == 4)
					{
						intRtn = 0;
						intRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<24);
						intRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<16);
						intRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<8);
						intRtn += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(baSerialDataBuf[index++])<<0);
					}
					else
					{
						index += bRtnLen; // for Rtn Tag length
						intRtn = d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT;
						break;
					}

					// Output data is whatever follows the tag, the length byte and the code.
					// Example: data length 10 with a 2-byte code leaves 10 - 5 = 5 data bytes
					// starting at offset 13, which is 8 header bytes plus 2 tag bytes, 1 length
					// byte and 2 code bytes.
					if (outLen > (bRtnLen + 3)) // 3 : min rsp data size = 2(rtn code tag string) + 1(string len) + 0(no string)
						outDataLength = outLen - (bRtnLen + 3);
					else
						outDataLength = 0;
					
					// Stored only after every check passes; an earlier break leaves isUnpack and
					// these fields as they were.
					outDataIndex = index;
					outReturnCode = intRtn;
					outRtnLength = bRtnLen;
					isUnpack = true;
				} catch(Exception e) {
					intRtn = d_JAR_ERR_SRVC_UNPACK_DATA_ERROR;
				}
			} while(false);

			// Dumps the reply up to the end of its output data, since index has already moved past
			// the header and the return code.
			EMVEDLTool.Debugger.addHex(TAG, "  svrdisp unpack, data", baSerialDataBuf, 0, index+outDataLength);
			if (intRtn != 0) {
				EMVEDLTool.Debugger.addInt(TAG, "  svrdisp comm fail, rtn", intRtn);
			}
			return intRtn;
		}
	};
	
	/**
	 * Looks up the service once, in its constructor, and holds the values the P2PE setters store
	 * until getEncryptionP2PEINTERNAL sends them. Each command method follows one sequence: build
	 * the payload at the start of a 2048-byte array, pack it, copy the frame back over that array,
	 * call serviceDispatch with it, then unpack the reply from the same array. The local steps
	 * value records the stage reached, so a caught exception maps to a stage-specific error code.
	 */
	private class EMVEDLClass {
		
		final static String TAG = "EMV_EDL";
		/**
		 * Name passed to ServiceManager.getService when looking up the binder.
		 */
		final static String SERVICE_EMVEDL_NAME = "android.binder.emvedl";
		
		/**
		 * Stays null when the lookup fails. Each command then throws a NullPointerException at
		 * serviceDispatch, which its own catch turns into an error code instead of letting it
		 * reach the caller.
		 */
		private IEMVEDLAPI mService;
		/**
		 * android.os.ServiceManager is a hidden platform class, so it is reached by reflection.
		 * getService is static, so Method.invoke ignores the Object passed as the receiver.
		 */
		private void getAPIService() {

			IBinder b = null;
			Log.d(TAG, "Find " + "EMVEDL" + " Service");
			try {
				Class c=Class.forName("android.os.ServiceManager");
				Object serviceObject = new Object();
				Method method = c.getMethod("getService", String.class);
				Object rtn = method.invoke(serviceObject, SERVICE_EMVEDL_NAME);
				// Any failure in the lookup, such as a missing class or method or a failed cast,
				// is only logged and leaves b null.
				b = (IBinder)rtn;
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			if (b != null) {
				// asInterface wraps the raw binder in the AIDL proxy whose serviceDispatch every
				// command method calls.
				mService = IEMVEDLAPI.Stub.asInterface(b);
				Log.d(TAG, "Got " + "EMVEDL" + " binder");
			} else {
				Log.d(TAG, "EMVEDL Service is null.");
			}
		}
		
		public EMVEDLClass() {
			getAPIService();
		}

		/* Service dispatch command IDs. */
		static final int d_CMD_EDL_INITIALIZE = 0x2801;
		/**
		 * Written into bytes 4-7 of each request frame by pack.
		 */
		static final int d_CMD_EDL_WHITE_LIST_FILE_SET = 0x2802;
		static final int d_CMD_EDL_WHITE_LIST_FILE_DELETE = 0x2803;
		static final int d_CMD_EDL_WHITE_LIST_MATCHED_BIN_INFO_GET = 0x2804;
		static final int d_CMD_EDL_CHANGE_WDB_PATH = 0x2805;
		static final int d_CMD_EDL_GET_WDB_PATH = 0x2806;
		static final int d_CMD_EDL_RESET_WDB_PATH = 0x2807;
		/**
		 * pack checks for this ID when choosing how many bytes of the frame to dump to the debug
		 * log.
		 */
		static final int d_CMD_SDP_TXN_DATA_PACK_AND_ENC = 0x2880;

		/**
		 * Holds the path decoded by the last getWDBPathINTERNAL call; that method clears it at the
		 * start of each call.
		 */
		private String mRtnString = null;

		/**
		 * Sends the initialize command to the EMVEDL service.
		 *
		 * @return 0 on success, otherwise an error code
		 */
		private final int initializeINTERNAL() {

			// Sends the initialize command with no data, so the request frame is 12 bytes long,
			// with total length 8 and data length 0.
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.initialize");
			int intRtn = -1;
			int steps = 0;
			int index = 0;

			byte serialDataBuf[] = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			boolean isOutDataExist = false;
			
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			
			intRtn = d_JAR_ERR_FUN_NOT_PERFORM;

			int intCMD = d_CMD_EDL_INITIALIZE; 

			do	{
				try {
					steps = 1;
					index = 0;

					// With length 0, pack copies no data, so serialDataBuf serves here only as the
					// array that receives the frame and is then parsed as the reply.
					intRtn = srvcDispatchPacker.pack(intCMD, serialDataBuf, index);
					if (intRtn == 0 && srvcDispatchPacker.getPackLen() > 0)	{
						// The packed frame replaces the start of serialDataBuf, so the same array
						// carries the request into serviceDispatch and is then passed to unpack as
						// the reply.
						System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
						intRtn = mService.serviceDispatch(serialDataBuf);
						if (intRtn != 0) {
							EMVEDLTool.Debugger.addInt(TAG, "  svrdisp comm fail, rtn", intRtn);
						}
					}

					// Skipped when packing or dispatch returned non-zero, which leaves that code
					// as the result.
					if(intRtn == 0)	{
						steps = 2;
						intRtn = srvcDispatchPacker.unpack(serialDataBuf);
						if (intRtn == 0) {
							intRtn = srvcDispatchPacker.getReturnCode();
							if (srvcDispatchPacker.getDataLen() > 0) {
								index = srvcDispatchPacker.getDataIndex();
								isOutDataExist = true;
							}
						}
					}
				} catch(Exception e) {
					Log.d(TAG, e.toString());
					// An exception thrown during dispatch, including one caused by a null
					// mService, still has steps 1 and is reported as a pack error.
					if(steps == 1) {
						intRtn = d_JAR_ERR_PACK_DATA_ERROR;
					} else if(steps == 2) {
						intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
					}
				}
			} while(false);

			EMVEDLTool.Debugger.addInt(TAG, "edl.initialize OUT, Rtn", intRtn);
			return intRtn;
		}

		/**
		 * Chunk size for the white list upload. With the 1-byte flag and the 4-byte length, one
		 * chunk payload is at most 1005 bytes, well inside the 2036 that pack accepts.
		 */
		private static final int d_WHITE_LIST_USER_DATA_SIZE = 1000;
		
		/**
		 * Sends the white list bin file to the service in chunks, followed by a
		 * final packet holding the SHA-1 hash of the whole file. The stream is closed afterwards.
		 *
		 * @return 0 on success, otherwise an error code
		 */
		public final int setWhiteListFileINTERNAL(InputStream pInputStream) {

			// Uploads the stream as a series of framed packets, each sent and unpacked on its own
			// with the same packer instance.
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setWhiteListFile");
			
			int intRtn = -1;
			int steps = 0;
			int index = 0;
			int numRead = 0;
			MessageDigest sha = null;
			byte[] buff = new byte[d_WHITE_LIST_USER_DATA_SIZE];
			byte serialDataBuf[] = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];

			boolean isOutDataExist = false;
			
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();

			intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			int intCMD = d_CMD_EDL_WHITE_LIST_FILE_SET; 

			do	{
				try {
					steps = 1;
					index = 0;
					
					// The digest is updated with every data chunk sent, so the final packet
					// carries the SHA-1 of the whole stream.
					sha = MessageDigest.getInstance("SHA-1");
					sha.reset();

					// Returns before the closing debug line; a null stream gives
					// d_JAR_ERR_PACK_DATA_ERROR without any service call.
					if(pInputStream == null)
						return d_JAR_ERR_PACK_DATA_ERROR;
				
					boolean isContinueflag = false;
					boolean isTransferFileDone = false;
					int sendcounter = 0;
					int totalNumRead = 0;
					// Each pass sends one packet. The first is flagged 0, later data packets 1,
					// and once the stream ends after at least one packet, a last packet flagged 2
					// carries the 20-byte digest. Example: with reads that fill the buffer, a
					// 2500-byte file gives packets of 1000, 1000 and 500 bytes flagged 0, 1 and 1,
					// then the digest packet flagged 2, four dispatches in all.
					do
					{
						numRead = pInputStream.read(buff);
						if (numRead > -1 )
						{
							isContinueflag = true;
						}
						else
						{
							// An empty stream reaches end of data with sendcounter 0 and breaks
							// without sending anything, so the method returns
							// d_JAR_ERR_FUN_NOT_PERFORM.
							if(numRead == -1 && sendcounter > 0)
							{
								isContinueflag = false;
								isTransferFileDone = true; 							
							}
							else
							{
								isContinueflag = false;
								break;
							}           
						}

						index = 0;

						Log.d(TAG, "sendcounter : " + String.format("%d",sendcounter));
						Log.d(TAG, "White list Input Data(Buff) "+EMVEDLTool.Converter.byteArray2HexString(buff, numRead));

						if(sendcounter == 0)
						{
							serialDataBuf[index++] = 0; //first file
						}
						else
						{
							if(isTransferFileDone)
								serialDataBuf[index++] = 2; //the end file
							else
								serialDataBuf[index++] = 1; //the continuous file
						}

						// On the digest pass numRead is -1, so nothing is hashed. The digest is
						// copied into buff and numRead is set to 20, so the shared length and copy
						// steps below send it like a data chunk.
						if(!isTransferFileDone)
						{	
							Log.d(TAG, "numRead : " + String.format("%d",numRead));
							sha.update(buff, 0, numRead);
						}
						else
						{
							byte[] hashout = sha.digest(); 
							numRead = 20;
							System.arraycopy(hashout, 0, buff, 0, 20);	
							Log.d(TAG, "Hash(sha1) "+EMVEDLTool.Converter.byteArray2HexString(hashout, 20));
						}
						
						// Packet payload: the flag byte, a 4-byte big-endian length, then the
						// bytes themselves.
						serialDataBuf[index++] = (byte)(numRead >> 24);	// data length
						serialDataBuf[index++] = (byte)(numRead >> 16);
						serialDataBuf[index++] = (byte)(numRead >> 8);
						serialDataBuf[index++] = (byte)(numRead);

						System.arraycopy(buff, 0, serialDataBuf, index, numRead);
						index += numRead;
						
						Log.d(TAG, "White list Input Data(Out) "+EMVEDLTool.Converter.byteArray2HexString(serialDataBuf, index));
						Log.d(TAG, "index : " + String.format("%d",index));
							
							
						// pack copies the payload out of serialDataBuf before the frame is copied
						// back over the same array, so sharing one array for both is fine. The
						// value returned after the loop is the result of the last packet sent.
						intRtn = srvcDispatchPacker.pack(intCMD, serialDataBuf, index);
						if (intRtn == 0 && srvcDispatchPacker.getPackLen() > 0)	{
							System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
							Log.d(TAG, "srvcDispatchPacker serialDataBuf (Send) "+EMVEDLTool.Converter.byteArray2HexString(serialDataBuf, srvcDispatchPacker.getPackLen()));
							
							intRtn = mService.serviceDispatch(serialDataBuf);
						}

						// Once set to 2 here, steps stays 2 for every later pass, so an exception
						// in a later read or dispatch is reported as an unpack error.
						if(intRtn == 0)	{
							steps = 2;
							intRtn = srvcDispatchPacker.unpack(serialDataBuf);
							if (intRtn == 0) {
								intRtn = srvcDispatchPacker.getReturnCode();
								if (srvcDispatchPacker.getDataLen() > 0) {
									index = srvcDispatchPacker.getDataIndex();
									isOutDataExist = true;
								}
							}
						}
						// On the digest pass this adds 20, so the last logged total is the file
						// size plus the digest length.
						totalNumRead += numRead;
						sendcounter++;
						
						Log.d(TAG, "totalNumRead : " + String.format("%d",totalNumRead));
						Log.d(TAG, "intRtn : " + String.format( "%04X", intRtn));
						
					} while(isContinueflag); //check the end of file reading

					// Closes the stream on normal completion, including after the empty-stream
					// break; the catch below closes it on failure.
					pInputStream.close();  

				} catch(Exception e) {
					Log.d(TAG, e.toString());
					// An exception that leaves the loop closes the stream too.
					try {
						if(pInputStream != null)
							pInputStream.close();
					} catch(Exception ce) {
						Log.d(TAG, ce.toString());
					}
					if(steps == 1) {
						intRtn = d_JAR_ERR_PACK_DATA_ERROR;
					} else if(steps == 2) {
						intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
					}
				}
			} while(false);

			EMVEDLTool.Debugger.addInt(TAG, "edl.setWhiteListFile OUT, Rtn", intRtn);
			return intRtn;
		}

		/**
		 * Sends the delete white list command to the EMVEDL service.
		 *
		 * @return 0 on success, otherwise an error code
		 */
		public final int deleteWhiteListFileINTERNAL() {

			// Same exchange as initialize, using the delete command and no data.
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.deleteWhiteListFile");
			
			int intRtn = -1;
			int steps = 0;
			int index = 0;
			
			byte serialDataBuf[] = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			boolean isOutDataExist = false;

			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			
			intRtn = d_JAR_ERR_FUN_NOT_PERFORM;

			int intCMD = d_CMD_EDL_WHITE_LIST_FILE_DELETE; 

			do	{
				try {
					steps = 1;
					index = 0;
					
					intRtn = srvcDispatchPacker.pack(intCMD, serialDataBuf, index);
					if (intRtn == 0 && srvcDispatchPacker.getPackLen() > 0)	{
						System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
						intRtn = mService.serviceDispatch(serialDataBuf);
					}

					if(intRtn == 0)	{
						steps = 2;
						intRtn = srvcDispatchPacker.unpack(serialDataBuf);
						if (intRtn == 0) {
							intRtn = srvcDispatchPacker.getReturnCode();
							if (srvcDispatchPacker.getDataLen() > 0) {
								index = srvcDispatchPacker.getDataIndex();
								isOutDataExist = true;
							}
						}
					}
				} catch(Exception e) {
					Log.d(TAG, e.toString());
					if(steps == 1) {
						intRtn = d_JAR_ERR_PACK_DATA_ERROR;
					} else if(steps == 2) {
						intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
					}
				}
			} while(false);

			EMVEDLTool.Debugger.addInt(TAG, "edl.deleteWhiteListFile OUT, Rtn", intRtn);
			return intRtn;
		}


		/**
		 * Requests the white list bin information matching the current PAN and
		 * fills the given EMVEDLBinInfo with it.
		 *
		 * @return 0 on success, otherwise an error code
		 */
		public int getWhiteListMatchedBinInfoINTERNAL(EMVEDLBinInfo binInfo) {

			// Sends a request with no data and decodes the reply into binInfo. steps 3 marks the
			// dispatch stage here, so an exception from serviceDispatch maps to
			// d_JAR_ERR_SERVICE_ERROR rather than to a pack error.
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.getWhiteListMatchedBinInfo");
			int intRtn = -1;
			int steps = 0;
			int index = 0;
			
			byte serialDataBuf[] = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			boolean isOutDataExist = false;
			
			int intCMD = d_CMD_EDL_WHITE_LIST_MATCHED_BIN_INFO_GET; 
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			
			intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			
			do	{
				try {
					steps = 1;
					index = 0;
					
					intRtn = srvcDispatchPacker.pack(intCMD, serialDataBuf, index);
					if (intRtn == 0 && srvcDispatchPacker.getPackLen() > 0)	{
						System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
						
						steps = 3;
						intRtn = mService.serviceDispatch(serialDataBuf);
						
					}

					if(intRtn == 0)	{
						steps = 2;
						intRtn = srvcDispatchPacker.unpack(serialDataBuf);
						if (intRtn == 0) {
							intRtn = srvcDispatchPacker.getReturnCode();
							if (srvcDispatchPacker.getDataLen() > 0) {
								index = srvcDispatchPacker.getDataIndex();
								isOutDataExist = true;
							}
						}
					}

					
					// Scalar fields are reset once the exchange ends without an exception, whether
					// or not it returned 0, so a failed request leaves isMatch false. Array fields
					// such as binStart are replaced only when a length read below is non-zero, so
					// otherwise they keep earlier contents.
					binInfo.isMatch = false;
					binInfo.binLen = 0;
					binInfo.brandLen = 0;
					binInfo.typeLen = 0;
					binInfo.gotCipher = false;
					// isCipher defaults to true, unlike every other flag reset here.
					binInfo.isCipher = true;

					binInfo.gotPanLen = false;
					binInfo.panLenMin = 0;
					binInfo.panLenMax = 0;
					binInfo.invalidPanLen = false;

					binInfo.gotMaskDigit = false;

					binInfo.gotExpdate = false;
					binInfo.expdatePrompt = false;
					binInfo.expdateLenMin = 0;
					binInfo.expdateLenMax = 0;
					binInfo.expdateFormatLen = 0;
					binInfo.expdateLabelLen = 0;

					binInfo.gotCVV = false;
					binInfo.cvvPrompt = false;
					binInfo.cvvLenMin = 0;
					binInfo.cvvLenMax = 0;
					binInfo.cvvFormatLen = 0;
					binInfo.cvvLabelLen = 0;

					binInfo.gotPostcode = false;
					binInfo.postcodePrompt = false;
					binInfo.postcodeLenMin = 0;
					binInfo.postcodeLenMax = 0;
					binInfo.postcodeFormatLen = 0;
					binInfo.postcodeLabelLen = 0;

					binInfo.gotAddr = false;
					binInfo.addrPrompt = false;
					binInfo.addrLenMin = 0;
					binInfo.addrLenMax = 0;
					binInfo.addrFormatLen = 0;
					binInfo.addrLabelLen = 0;
					
					// Parsed only when the reply carried output data; otherwise binInfo keeps the
					// defaults just set. An overrun while parsing is caught with steps 2 and
					// reported as an unpack error.
					if(isOutDataExist)	{
						// skip 4 bytes, then read the 4-byte version
						index += 4;
						int version = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<24);   
						version += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<16);
						version += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
						version += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

						// 0x01 : a matching bin was found
						if(serialDataBuf[index++] == 0x01){
							binInfo.isMatch = true;
							// binStart and binEnd share this one 2-byte length. Example: binLen 3
							// consumes 2 + 3 + 3 = 8 bytes. A match byte other than 0x01 leaves
							// every field at its default.
							binInfo.binLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
							binInfo.binLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
							
							if(binInfo.binLen > 0)	{
								binInfo.binStart = new byte[binInfo.binLen];
								System.arraycopy(serialDataBuf, index, binInfo.binStart, 0, binInfo.binLen);
								index += binInfo.binLen;

								binInfo.binEnd = new byte[binInfo.binLen];
								System.arraycopy(serialDataBuf, index, binInfo.binEnd, 0, binInfo.binLen);
								index += binInfo.binLen;
							}

							// Brand and type each follow the same pattern: a 2-byte big-endian
							// length, then that many bytes.
							binInfo.brandLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
							binInfo.brandLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
							
							if(binInfo.brandLen > 0)	{
								binInfo.brand = new byte[binInfo.brandLen];
								System.arraycopy(serialDataBuf, index, binInfo.brand, 0, binInfo.brandLen);
								index += binInfo.brandLen;
							}

							binInfo.typeLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
							binInfo.typeLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
							
							if(binInfo.typeLen > 0)	{
								binInfo.type = new byte[binInfo.typeLen];
								System.arraycopy(serialDataBuf, index, binInfo.type, 0, binInfo.typeLen);
								index += binInfo.typeLen;
							}

							// Flags are single bytes converted by byte2Boolean; the PAN length
							// limits are 2-byte big-endian unsigned values.
							binInfo.gotCipher = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[index++]);
							binInfo.isCipher = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[index++]);

							binInfo.gotPanLen = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[index++]);
							binInfo.panLenMin = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
							binInfo.panLenMin += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

							binInfo.panLenMax = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
							binInfo.panLenMax += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

							binInfo.invalidPanLen = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[index++]);

							binInfo.gotMaskDigit = EMVEDLTool.Converter.byte2Boolean(serialDataBuf[index++]);

							// Each mask value is a single unsigned byte, so it ranges from 0 to
							// 255.
							binInfo.maskDigit1_BeginOfPan = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
							binInfo.maskDigit2_EndOfPan = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
							binInfo.maskDigit2_AfterDelimiter = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
							
							// itemCfgNum items follow. Each has a 2-byte code, a 1-byte prompt
							// flag, 2-byte min and max lengths, then a length-prefixed format and
							// a length-prefixed label. Codes 1 to 4 fill the expiry date, CVV,
							// postcode and address fields; any other code is skipped so that later
							// items still line up.
							int itemCfgNum = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
							itemCfgNum += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
							for(int j=0; j<itemCfgNum; j++)	{
								int itemCode = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
								itemCode += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
								if(itemCode == 0x01)	{
									binInfo.gotExpdate = true;
									
									// Only the exact byte 0x01 sets the prompt flag, and the byte
									// is consumed either way.
									if(serialDataBuf[index] == 0x01)	{
										binInfo.expdatePrompt = true;
									}	else {
										binInfo.expdatePrompt = false;
									}
									index++;

									binInfo.expdateLenMin = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.expdateLenMin += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

									binInfo.expdateLenMax = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.expdateLenMax += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

									binInfo.expdateFormatLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.expdateFormatLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(binInfo.expdateFormatLen > 0)	{
										binInfo.expdateFormat = new byte[binInfo.expdateFormatLen];
										System.arraycopy(serialDataBuf, index, binInfo.expdateFormat, 0, binInfo.expdateFormatLen);
										index += binInfo.expdateFormatLen;
									}

									binInfo.expdateLabelLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.expdateLabelLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(binInfo.expdateLabelLen > 0)	{
										binInfo.expdateLabel = new byte[binInfo.expdateLabelLen];
										System.arraycopy(serialDataBuf, index, binInfo.expdateLabel, 0, binInfo.expdateLabelLen);
										index += binInfo.expdateLabelLen;
									}
								}
								else if(itemCode == 0x02)	{
									// Same layout as the expiry-date item, stored in the CVV
									// fields.
									binInfo.gotCVV = true;
									
									if(serialDataBuf[index] == 0x01)	{
										binInfo.cvvPrompt = true;
									}	else {
										binInfo.cvvPrompt = false;
									}
									index++;

									binInfo.cvvLenMin = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.cvvLenMin += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

									binInfo.cvvLenMax = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.cvvLenMax += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

									binInfo.cvvFormatLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.cvvFormatLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(binInfo.cvvFormatLen > 0)	{
										binInfo.cvvFormat = new byte[binInfo.cvvFormatLen];
										System.arraycopy(serialDataBuf, index, binInfo.cvvFormat, 0, binInfo.cvvFormatLen);
										index += binInfo.cvvFormatLen;
									}

									binInfo.cvvLabelLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.cvvLabelLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(binInfo.cvvLabelLen > 0)	{
										binInfo.cvvLabel = new byte[binInfo.cvvLabelLen];
										System.arraycopy(serialDataBuf, index, binInfo.cvvLabel, 0, binInfo.cvvLabelLen);
										index += binInfo.cvvLabelLen;
									}
								}
								else if(itemCode == 0x03)	{
									// Same layout again, stored in the postcode fields.
									binInfo.gotPostcode = true;
									
									if(serialDataBuf[index] == 0x01)	{
										binInfo.postcodePrompt = true;
									}	else {
										binInfo.postcodePrompt = false;
									}
									index++;

									binInfo.postcodeLenMin = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.postcodeLenMin += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

									binInfo.postcodeLenMax = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.postcodeLenMax += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

									binInfo.postcodeFormatLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.postcodeFormatLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(binInfo.postcodeFormatLen > 0)
									{
										binInfo.postcodeFormat = new byte[binInfo.postcodeFormatLen];
										System.arraycopy(serialDataBuf, index, binInfo.postcodeFormat, 0, binInfo.postcodeFormatLen);
										index += binInfo.postcodeFormatLen;
									}

									binInfo.postcodeLabelLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.postcodeLabelLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(binInfo.postcodeLabelLen > 0)	{
										binInfo.postcodeLabel = new byte[binInfo.postcodeLabelLen];
										System.arraycopy(serialDataBuf, index, binInfo.postcodeLabel, 0, binInfo.postcodeLabelLen);
										index += binInfo.postcodeLabelLen;
									}
								}
								else if(itemCode == 0x04)	{
									// Same layout again, stored in the address fields.
									binInfo.gotAddr = true;
									
									if(serialDataBuf[index] == 0x01)	{
										binInfo.addrPrompt = true;
									}	else {
										binInfo.addrPrompt = false;
									}
									index++;

									binInfo.addrLenMin = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.addrLenMin += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

									binInfo.addrLenMax = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.addrLenMax += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

									binInfo.addrFormatLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.addrFormatLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(binInfo.addrFormatLen > 0)	{
										binInfo.addrFormat = new byte[binInfo.addrFormatLen];
										System.arraycopy(serialDataBuf, index, binInfo.addrFormat, 0, binInfo.addrFormatLen);
										index += binInfo.addrFormatLen;
									}

									binInfo.addrLabelLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
									binInfo.addrLabelLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(binInfo.addrLabelLen > 0)	{
										binInfo.addrLabel = new byte[binInfo.addrLabelLen];
										System.arraycopy(serialDataBuf, index, binInfo.addrLabel, 0, binInfo.addrLabelLen);
										index += binInfo.addrLabelLen;
									}
								}
								else
								{
									// unknown item: skip prompt and min/max lengths, then format and label
									index += 5;
									// Example: an unknown item with format length 3 and label
									// length 0 moves index by 2 (code) + 5 + 2 + 3 + 2 = 14 bytes.
									int skipLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);  
									skipLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(skipLen > 0)	{
										index += skipLen;
									}

									skipLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);  
									skipLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
									if(skipLen > 0)	{
										index += skipLen;
									}
								}
							}
							
						}
					}
				} catch(Exception e) {
					Log.d(TAG, e.toString());
					if(steps == 1) {
						intRtn = d_JAR_ERR_PACK_DATA_ERROR;
					} else if(steps == 2) {
						intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
					} else if(steps == 3) {
						intRtn = d_JAR_ERR_SERVICE_ERROR;
					}
				}
			} while(false);

			EMVEDLTool.Debugger.addInt(TAG, "edl.getWhiteListMatchedBinInfo OUT, Rtn", intRtn);
			return intRtn;
	
		}

		/**
		 * Selects the branch taken in getEncryptionINTERNAL; only the value 1 leads to a service
		 * call.
		 */
		private int encEncryptMode = 0;

		/**
		 * The setters below only store values in this instance; nothing reaches the service until
		 * getEncryption. They may be called in any order before it, and every later getEncryption
		 * reuses their values until they are set again. Each returns 0.
		 */
		private final int setEncModeINTERNAL(int encMode) {
			int intRtn = 0;
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setEncMode");
			do	{
				encEncryptMode = encMode;
			} while(false);
			return intRtn;
		}
		
		/**
		 * Both are sent as 16-bit fields, so only the low 16 bits of keyset and keyindex reach the
		 * service.
		 */
		private int encKeyset = 0;
		private int encKeyindex= 0;
		private final int setEncKeyINTERNAL(int keyset,int keyindex) {
			int intRtn = 0;
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setEncKey");
			do	{
				encKeyset = keyset;
				encKeyindex = keyindex;
			} while(false);
			return intRtn;
		}
		private byte encCipherMethod = 0;
		private final int setCipherMethodINTERNAL(byte cipherMethod) {
			int intRtn = 0;
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setCipherMethod");
			do	{
				encCipherMethod = cipherMethod;
			} while(false);
			return intRtn;
		}
		private int encICVLen = 0;
		private byte[] encICV;
		/**
		 * Copies the first ICVLen bytes into a new array. ICVLen must not be negative or exceed
		 * ICV.length, and ICV may be null only when ICVLen is 0; otherwise the allocation or the
		 * copy throws to the caller, since nothing here catches it.
		 */
		private final int setICVINTERNAL(byte[] ICV, int ICVLen) {
			int intRtn = 0;
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setICV");
			do	{
				encICVLen = ICVLen;
				encICV = new byte[ICVLen];
				if(encICVLen > 0)	{
					System.arraycopy(ICV, 0, encICV, 0, encICVLen);
				}
			} while(false);
			return intRtn;
		}

		private int encSKLen = 0;
		private byte[] encSK;
		/**
		 * Same copying rules as setICV apply to key and keylen. The length is later sent as a
		 * 16-bit field.
		 */
		private final int setSessionKeyINTERNAL(byte[] key, int keylen) {
			int intRtn = 0;
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setSessionKey");
			do	{
				encSKLen = keylen;
				encSK = new byte[keylen];
				if(encSKLen > 0)	{
					System.arraycopy(key, 0, encSK, 0, encSKLen);
				}
			} while(false);
			return intRtn;
		}
		
		private byte[] encTransportKey;
		private int encTransportKeyLen = 0;
		/**
		 * Same copying rules as setICV apply; the transport key also goes out behind a 16-bit
		 * length.
		 */
		private final int setTransportKeyINTERNAL(byte[] key, int keylen) {
			int intRtn = 0;
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.setTransportKey");
			do	{
				encTransportKeyLen = keylen;
				encTransportKey = new byte[keylen];
				if(encTransportKeyLen > 0)	{
					System.arraycopy(key, 0, encTransportKey, 0, encTransportKeyLen);
				}
			} while(false);
			return intRtn;
		}

		private int encNumOfTags = 0;
		private int[] encTagArray;
		/**
		 * Copies numOfTags values under the same limits as setICV; each tag later travels as 4
		 * big-endian bytes.
		 */
		private final int requestSensitiveEmvDataINTERNAL(int numOfTags, int[] tagArray) {
			int intRtn = 0;
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.requestSensitiveEmvData");
			do	{
				encNumOfTags = numOfTags;
				encTagArray = new int[numOfTags];
				if(encNumOfTags > 0)	{
					System.arraycopy(tagArray, 0, encTagArray, 0, encNumOfTags);
				}
			} while(false);
			return intRtn;
		}

		private int encNumOfTokens = 0;
		private int[] encTokenArray;
		/**
		 * Copies numOfTokens values under the same limits; each token later travels as a single
		 * byte, so only its low eight bits are sent.
		 */
		private final int requestTokenINTERNAL(int numOfTokens, int[] tokenArray) {
			int intRtn = 0;
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.requestToken");
			do	{
				encNumOfTokens = numOfTokens;
				encTokenArray = new int[numOfTokens];
				if(encNumOfTokens > 0)	{
					System.arraycopy(tokenArray, 0, encTokenArray, 0, encNumOfTokens);
				}
			} while(false);
			return intRtn;
		}

		/**
		 * Sends the stored P2PE settings (keyset, key index, cipher method, ICV,
		 * session key, transport key, tokens and tags) to the service and fills
		 * encData with the returned encrypted data and KSN.
		 *
		 * @return 0 on success, otherwise an error code
		 */
		private final int getEncryptionP2PEINTERNAL(EMVEDLEncryptedData encData) {

			// Builds the payload from the stored settings in a fixed order, carrying every
			// variable-length item behind a 16-bit length. A setter never called contributes a
			// zero length or an empty block. As in the bin lookup, steps 3 marks dispatch so its
			// exceptions map to d_JAR_ERR_SERVICE_ERROR.
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.getEncryptionP2PE");
			
			int intRtn = 0xFFFFFF;
			int steps = 0;
			int index = 0;

			byte serialDataBuf[] = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			boolean isOutDataExist = false;
			
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();

			intRtn = d_JAR_ERR_FUN_NOT_PERFORM;

			int intCMD = d_CMD_SDP_TXN_DATA_PACK_AND_ENC; 

			do	{
				try {
					steps = 1;
					index = 0;

					serialDataBuf[index++] = 0x01; // P2PE version

					serialDataBuf[index++] = 0;

					// keyset, the key index and every length in this payload are big-endian 16-bit
					// fields.
					int lenn = encKeyset;
					serialDataBuf[index++] = (byte)(lenn >> 8);
					serialDataBuf[index++] = (byte)(lenn);

					lenn = encKeyindex;
					serialDataBuf[index++] = (byte)(lenn >> 8);
					serialDataBuf[index++] = (byte)(lenn);

					serialDataBuf[index++] = encCipherMethod;

					lenn = encICVLen;
					serialDataBuf[index++] = (byte)(lenn >> 8);
					serialDataBuf[index++] = (byte)(lenn);
					if(lenn > 0)	{
						System.arraycopy(encICV, 0, serialDataBuf, index, lenn);
						index += lenn;
					}

					lenn = encSKLen;
					serialDataBuf[index++] = (byte)(lenn >> 8);
					serialDataBuf[index++] = (byte)(lenn);
					if(lenn > 0)	{
						System.arraycopy(encSK, 0, serialDataBuf, index, lenn);
						index += lenn;
					}

					lenn = encTransportKeyLen;
					serialDataBuf[index++] = (byte)(lenn >> 8);
					serialDataBuf[index++] = (byte)(lenn);
					if(lenn > 0)	{
						System.arraycopy(encTransportKey, 0, serialDataBuf, index, lenn);
						index += lenn;
					}
					
					// Placeholder for the token block length, filled in once the tokens are
					// written. The block length counts the 2-byte count plus one byte per token,
					// so 3 tokens give 5.
					int index_tmp = index; // save index for length tag
					index += 2;
					int k = 0;

					lenn = encNumOfTokens;
					serialDataBuf[index++] = (byte)(lenn >> 8);
					serialDataBuf[index++] = (byte)(lenn);

					k += 2;
					for (int j = 0; j < lenn; j++) {
						serialDataBuf[index++] = (byte)(encTokenArray[j]);
						k += 1;
					}

					serialDataBuf[index_tmp] = (byte)(k>>8);
					serialDataBuf[index_tmp+1] = (byte)(k);
					
					// The tag block uses the same scheme with 4 bytes per tag, so 3 tags give a
					// block length of 2 + 12 = 14.
					index_tmp = index;
					index += 2;
					k = 0;

					lenn = encNumOfTags;
					serialDataBuf[index++] = (byte)(lenn >> 8);
					serialDataBuf[index++] = (byte)(lenn);

					k += 2;
					for (int j = 0; j < lenn; j++) {
						serialDataBuf[index++] = (byte)(encTagArray[j] >> 24);
						serialDataBuf[index++] = (byte)(encTagArray[j] >> 16);
						serialDataBuf[index++] = (byte)(encTagArray[j] >> 8);
						serialDataBuf[index++] = (byte)(encTagArray[j] >> 0);
						k += 4;
					}
					serialDataBuf[index_tmp] = (byte)(k>>8);
					serialDataBuf[index_tmp+1] = (byte)(k);


					// With every length at zero the payload is 21 bytes: 2 leading bytes, 4 for
					// keyset and index, 1 cipher byte, three 2-byte lengths and two 4-byte empty
					// blocks. A payload beyond the 2036 bytes pack accepts makes it return its
					// pack error.
					intRtn = srvcDispatchPacker.pack(intCMD, serialDataBuf, index);
					if (intRtn == 0 && srvcDispatchPacker.getPackLen() > 0)	{
						System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
						steps = 3;
						intRtn = mService.serviceDispatch(serialDataBuf);
					}

					if(intRtn == 0)	{
						steps = 2;
						intRtn = srvcDispatchPacker.unpack(serialDataBuf);
						if (intRtn == 0) {
							intRtn = srvcDispatchPacker.getReturnCode();
							if (srvcDispatchPacker.getDataLen() > 0) {
								index = srvcDispatchPacker.getDataIndex();
								isOutDataExist = true;
							}
						}
					}
					
					// Reply data: 4 skipped bytes, then a 2-byte length and the encrypted data,
					// then a 2-byte length and the KSN. Both arrays are allocated even at length
					// 0, so after a reply with data neither is null.
					if(isOutDataExist)	{
						index += 4;
						encData.encryptedDataLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
						encData.encryptedDataLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
						encData.encryptedData = new byte[encData.encryptedDataLen];
						if(encData.encryptedDataLen > 0)	{
							System.arraycopy(serialDataBuf, index, encData.encryptedData, 0, encData.encryptedDataLen);
							index += encData.encryptedDataLen;
						}
						
						encData.KSNLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
						encData.KSNLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);
						encData.KSN = new byte[encData.KSNLen];
						if(encData.KSNLen > 0)	{
							System.arraycopy(serialDataBuf, index, encData.KSN, 0, encData.KSNLen);
							index += encData.KSNLen;
						}
					}

				} catch(Exception e) {
					Log.d(TAG, e.toString());
					if(steps == 1) {
						intRtn = d_JAR_ERR_PACK_DATA_ERROR;
					} else if(steps == 2) {
						intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
					} else if(steps == 3) {
						intRtn = d_JAR_ERR_SERVICE_ERROR;
					}
				}
			} while(false);

			EMVEDLTool.Debugger.addInt(TAG, "edl.getEncryptionP2PE OUT, Rtn", intRtn);
			return intRtn;
		}

		/**
		 * Any mode other than 1, including the default 0 when setEncMode was never called, returns
		 * 0xFFFFFF without contacting the service and leaves encData untouched.
		 */
		private final int getEncryptionINTERNAL(EMVEDLEncryptedData encData) {
			int iRet = 0;
			if(encEncryptMode == 1)
				iRet = getEncryptionP2PEINTERNAL(encData);
			else
				iRet = 0xFFFFFF;
			return iRet;
		}
		
		/**
		 * Sends the reset WDB path command to the EMVEDL service.
		 *
		 * @return 0 on success, otherwise an error code
		 */
		public final int resetWDBPathINTERNAL() {

			// Same no-data exchange as initialize, using the reset command.
			EMVEDLTool.Debugger.c_addStr(TAG, "edl.resetWDBPath");
			
			int intRtn = -1;
			int steps = 0;
			int index = 0;

			intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			byte serialDataBuf[] = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			boolean isOutDataExist = false;
			
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			int intCMD = d_CMD_EDL_RESET_WDB_PATH;
			
			do	{
				try {
					steps = 1;
					index = 0;
					
					intRtn = srvcDispatchPacker.pack(intCMD, serialDataBuf, index);
					if (intRtn == 0 && srvcDispatchPacker.getPackLen() > 0)	{
						System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
						intRtn = mService.serviceDispatch(serialDataBuf);
					}

					if(intRtn == 0)	{
						steps = 2;
						intRtn = srvcDispatchPacker.unpack(serialDataBuf);
						if (intRtn == 0) {
							intRtn = srvcDispatchPacker.getReturnCode();
							if (srvcDispatchPacker.getDataLen() > 0) {
								index = srvcDispatchPacker.getDataIndex();
								isOutDataExist = true;
							}
						}
					}
				} catch(Exception e) {
					Log.d(TAG, e.toString());
					if(steps == 1) {
						intRtn = d_JAR_ERR_PACK_DATA_ERROR;
					} else if(steps == 2) {
						intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
					}
				}
			} while(false);
			return intRtn;
		}

		/**
		 * Sends the given WDB path to the EMVEDL service.
		 *
		 * @return 0 on success, otherwise an error code
		 */
		public final int changeWDBPathINTERNAL(String path) {

			EMVEDLTool.Debugger.c_addStr(TAG, "edl.changeWDBPath");
			
			int intRtn = -1;
			int steps = 0;
			int index = 0;

			intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			byte serialDataBuf[] = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			boolean isOutDataExist = false;
			
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			int intCMD = d_CMD_EDL_CHANGE_WDB_PATH;
			
			do	{
				try {
					steps = 1;
					index = 0;
					
					// The path is encoded with the platform default charset, and a null path sends
					// length 0. The payload is a 4-byte big-endian length followed by the bytes,
					// so at most 2032 path bytes fit within what pack accepts.
					int intLen = 0;
					if(path != null)
						intLen = path.getBytes().length;
					serialDataBuf[index++] = (byte)(intLen >> 24);
					serialDataBuf[index++] = (byte)(intLen >> 16);
					serialDataBuf[index++] = (byte)(intLen >> 8);
					serialDataBuf[index++] = (byte)intLen;

					if(intLen > 0)	{
						System.arraycopy(path.getBytes(), 0, serialDataBuf, index, intLen);
						index += intLen;
					}

					intRtn = srvcDispatchPacker.pack(intCMD, serialDataBuf, index);
					if (intRtn == 0 && srvcDispatchPacker.getPackLen() > 0)	{
						System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
						intRtn = mService.serviceDispatch(serialDataBuf);
					}

					if(intRtn == 0)	{
						steps = 2;
						intRtn = srvcDispatchPacker.unpack(serialDataBuf);
						if (intRtn == 0) {
							intRtn = srvcDispatchPacker.getReturnCode();
							if (srvcDispatchPacker.getDataLen() > 0) {
								index = srvcDispatchPacker.getDataIndex();
								isOutDataExist = true;
							}
						}
					}
				} catch(Exception e) {
					Log.d(TAG, e.toString());
					if(steps == 1) {
						intRtn = d_JAR_ERR_PACK_DATA_ERROR;
					} else if(steps == 2) {
						intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
					}
				}
			} while(false);
			return intRtn;
		}
		
		/**
		 * Requests the WDB path from the EMVEDL service; the result is
		 * available through getRtnStringINTERNAL().
		 *
		 * @return 0 on success, otherwise an error code
		 */
		public final int getWDBPathINTERNAL() {

			EMVEDLTool.Debugger.c_addStr(TAG, "edl.getWDBPath");
			
			int intRtn = -1;
			int steps = 0;
			int index = 0;

			intRtn = d_JAR_ERR_FUN_NOT_PERFORM;
			byte serialDataBuf[] = new byte[d_SERIAL_DATA_BUF_MAX_SIZE];
			boolean isOutDataExist = false;
			
			SrvcDispatchPacker srvcDispatchPacker = new SrvcDispatchPacker();
			int intCMD = d_CMD_EDL_GET_WDB_PATH;
			
			do	{
				try {
					steps = 1;
					index = 0;

					// Cleared first so that a failed request or an empty reply leaves
					// getRtnStringINTERNAL returning null.
					mRtnString = null;
					
					int intLen = 1024; // requested path buffer length
					serialDataBuf[index++] = (byte)(intLen >> 24);
					serialDataBuf[index++] = (byte)(intLen >> 16);
					serialDataBuf[index++] = (byte)(intLen >> 8);
					serialDataBuf[index++] = (byte)intLen;

					intRtn = srvcDispatchPacker.pack(intCMD, serialDataBuf, index);
					if (intRtn == 0 && srvcDispatchPacker.getPackLen() > 0)	{
						System.arraycopy(srvcDispatchPacker.getPackBuf(), 0, serialDataBuf, 0, srvcDispatchPacker.getPackLen());
						intRtn = mService.serviceDispatch(serialDataBuf);
					}

					if(intRtn == 0)	{
						steps = 2;
						intRtn = srvcDispatchPacker.unpack(serialDataBuf);
						if (intRtn == 0) {
							intRtn = srvcDispatchPacker.getReturnCode();
							if (srvcDispatchPacker.getDataLen() > 0) {
								index = srvcDispatchPacker.getDataIndex();
								isOutDataExist = true;
							}
						}
					}

					// Reply data: a 4-byte big-endian length, then the path bytes, decoded with
					// the platform default charset. A length of 0 leaves mRtnString null.
					if(isOutDataExist)	{
						intLen = (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<24);   
						intLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<16);
						intLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<8);
						intLen += (EMVEDLTool.UnsignedConverter.unsignedByteToInt(serialDataBuf[index++])<<0);

						if(intLen > 0)	{
							byte[] path = new byte[intLen];

							System.arraycopy(serialDataBuf, index, path, 0, intLen);
							mRtnString = new String(path);
							EMVEDLTool.Debugger.addStr(TAG, "WDB Path : " + mRtnString);
						}
					}
				} catch(Exception e) {
					Log.d(TAG, e.toString());
					if(steps == 1) {
						intRtn = d_JAR_ERR_PACK_DATA_ERROR;
					} else if(steps == 2) {
						intRtn = d_JAR_ERR_UNPACK_DATA_ERROR;
					}
				}
			} while(false);
			return intRtn;
		}

		/**
		 * Returns the WDB path read by the last getWDBPathINTERNAL() call, or null.
		 */
		public final String getRtnStringINTERNAL() {
			return mRtnString;
		}
	};

	/**
	 * Created with each CtEMVEDL, so the service lookup in its constructor runs once per object,
	 * and the P2PE settings stored by the setters last as long as this object.
	 */
	private EMVEDLClass edl = new EMVEDLClass();

	/**
	 * The <b>initialize</b> function can be used to initialize the CtEMVEDL module.
	 *
	 * @return 0 on success, otherwise an error code
	 *
	 * @see #setWhiteListFile(InputStream)
	 */
	public final int initialize() {
		int iRet = 0xFFFF;
		iRet = edl.initializeINTERNAL();
		return iRet;
	}

	/**
	 * The <b>setWhiteListFile</b> function sends the Bin File of the white list to the service,
	 * followed by its SHA-1 hash. The stream is closed afterwards.
	 *
	 * @return 0 on success, otherwise an error code
	 *
	 * @see #initialize()
	 * @see #deleteWhiteListFile()
	 */
	public final int setWhiteListFile(InputStream pInputStream) {
		int iRet = 0xFFFF;
		iRet = edl.setWhiteListFileINTERNAL(pInputStream);
		return iRet;
	}

	/**
	 * The <b>deleteWhiteListFile</b> function can be used to delete the Bin File of the white list.
	 *
	 * @return 0 on success, otherwise an error code
	 *
	 * @see #initialize()
	 * @see #setWhiteListFile(InputStream)
	 */
	public final int deleteWhiteListFile() {
		int iRet = 0xFFFF;
		iRet = edl.deleteWhiteListFileINTERNAL();
		return iRet;
	}

	/**
	 * The <b>getWhiteListMatchedBinInfo</b> function can be used to get the bin information matching the current PAN.
	 *
	 * @return 0 on success, otherwise an error code
	 *
	 * @see #initialize()
	 * @see #setWhiteListFile(InputStream)
	 * @see #getEncryption(EMVEDLEncryptedData)
	 */
	public final int getWhiteListMatchedBinInfo(EMVEDLBinInfo binInfo) {
		int iRet = 0xFFFF;
		iRet = edl.getWhiteListMatchedBinInfoINTERNAL(binInfo);
		return iRet;
	}

	/**
	 * The <b>setEncMode</b> function can be used to set the encryption mode.
	 *
	 * @param encMode 0x01 for P2PE
	 *
	 * @return 0
	 *
	 * @see #getEncryption(EMVEDLEncryptedData)
	 */
	public final int setEncMode(int encMode) {
		int iRet = 0xFFFF;
		iRet = edl.setEncModeINTERNAL(encMode);
		return iRet;
	}

	/**
	 * The <b>setEncKey</b> function can be used to set the encryption keyset and keyindex.
	 *
	 * @return 0
	 *
	 * @see #getEncryption(EMVEDLEncryptedData)
	 */
	public final int setEncKey(int keyset, int keyindex) {
		int iRet = 0xFFFF;
		iRet = edl.setEncKeyINTERNAL(keyset, keyindex);
		return iRet;
	}

	/**
	 * The <b>setCipherMethod</b> function can be used to set the encryption method.
	 *
	 * @return 0
	 *
	 * @see #getEncryption(EMVEDLEncryptedData)
	 */
	public final int setCipherMethod(byte cipherMethod) {
		int iRet = 0xFFFF;
		iRet = edl.setCipherMethodINTERNAL(cipherMethod);
		return iRet;
	}

	/** 
	 * The <b>setICV</b> function can be used to set the encryption ICV.
	 *
	 * @return 0
	 *
	 * @see #getEncryption(EMVEDLEncryptedData)
	 */
	public final int setICV(byte[] ICV, int ICVLen) {
		int iRet = 0xFFFF;
		iRet = edl.setICVINTERNAL(ICV, ICVLen);
		return iRet;
	}

	/**
	 * The <b>setSessionKey</b> function can be used to set the encryption session key.
	 *
	 * @return 0
	 *
	 * @see #getEncryption(EMVEDLEncryptedData)
	 */
	public final int setSessionKey(byte[] key, int keylen) {
		int iRet = 0xFFFF;
		iRet = edl.setSessionKeyINTERNAL(key, keylen);
		return iRet;
	}

	/**
	 * The <b>setTransportKey</b> function can be used to set the encryption transport key.
	 *
	 * @return 0
	 *
	 * @see #getEncryption(EMVEDLEncryptedData)
	 */
	public final int setTransportKey(byte[] key, int keylen) {
		int iRet = 0xFFFF;
		iRet = edl.setTransportKeyINTERNAL(key, keylen);
		return iRet;
	}

	/**
	 * The <b>requestSensitiveEmvData</b> function can be used to set the sensitive tags.
	 *
	 * @return 0
	 *
	 * @see #getEncryption(EMVEDLEncryptedData)
	 */
	public final int requestSensitiveEmvData(int numOfTags, int[] tagArray) {
		int iRet = 0xFFFF;
		iRet = edl.requestSensitiveEmvDataINTERNAL(numOfTags, tagArray);
		return iRet;
	}

	/**
	 * The <b>requestToken</b> function can be used to set the tokens.
	 *
	 * @return 0
	 *
	 * @see #getEncryption(EMVEDLEncryptedData)
	 */
	public final int requestToken(int numOfTokens, int[] tokenArray) {
		int iRet = 0xFFFF;
		iRet = edl.requestTokenINTERNAL(numOfTokens, tokenArray);
		return iRet;
	}

	/**
	 * The <b>getEncryption</b> function can be used to get the encrypted data of the current transaction.
	 *
	 * @return 0 on success, 0xFFFFFF if the encryption mode is not P2PE, otherwise an error code
	 *
	 * @see #setEncMode(int)
	 */
	public final int getEncryption(EMVEDLEncryptedData encData) {
		int iRet = 0xFFFF;
		iRet = edl.getEncryptionINTERNAL(encData);
		return iRet;
	}

	/**
	 * The <b>resetWDBPath</b> function can be used to reset the WDB File Location.
	 *
	 * @return 0 on success, otherwise an error code
	 *
	 * @see #changeWDBPath(String)
	 */
	public final int resetWDBPath() {
		int iRet = 0xF0FFFF;
		iRet = edl.resetWDBPathINTERNAL();
		return iRet;
	}

	/**
	 * The <b>changeWDBPath</b> function can be used to change the WDB File Location.
	 *
	 * @return 0 on success, otherwise an error code
	 *
	 * @see #resetWDBPath()
	 */
	public final int changeWDBPath(String path) {
		int iRet = 0xF0FFFF;
		iRet = edl.changeWDBPathINTERNAL(path);
		return iRet;
	}
	
	/**
	 * The <b>getWDBPath</b> function can be used to get the WDB File Location.
	 *
	 * @return 0 on success, otherwise an error code
	 *
	 * @see #getRtnString()
	 */
	public final int getWDBPath() {
		int iRet = 0xF0FFFF;
		iRet = edl.getWDBPathINTERNAL();
		return iRet;
	}

	/**
	 * The <b>getRtnString</b> function returns the WDB path read by the last getWDBPath call.
	 *
	 * @return the WDB path, or null
	 *
	 * @see #getWDBPath()
	 */
	public final String getRtnString() {
		return edl.getRtnStringINTERNAL();
	}
	
	/* Package-level access members */
	final static int d_SERIAL_BUF_START_INDEX_FOR_CMD_ID = 4;
	/**
	 * Request frame offsets used by pack: total length at 0, command ID at 4, data length at 8,
	 * data from 12.
	 */
	final static int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA_LEN = 8;
	final static int d_SERIAL_BUF_START_INDEX_FOR_INPUT_DATA = 12;
	/**
	 * Offset of the data length field in a reply frame, where unpack reads it.
	 */
	final static int d_SERIAL_BUF_START_INDEX_FOR_OUTPUT_DATA_LEN = 4;
	
	/* Private data members */
	private static final int d_SERIAL_DATA_BUF_MAX_SIZE = 2048; 

	/* Error Code Start */
	public static final int d_JAR_ERR_FUN_NOT_PERFORM = 0x0E010001;
	/**
	 * These codes come from this class itself, when framing, parsing or an exception fails
	 * locally, as opposed to codes read from a reply. d_JAR_ERR_FUN_NOT_PERFORM is the value each
	 * command method holds until a later step replaces it, as with an empty white list stream.
	 */
	public static final int d_JAR_ERR_PACK_DATA_ERROR = 0x0E010002;
	public static final int d_JAR_ERR_UNPACK_DATA_ERROR = 0x0E010003;
	/**
	 * Returned by unpack for a zero total length, for a total length that is not the data length
	 * plus four, and for a reply shorter than three bytes or a return-code length outside 0 to 4.
	 */
	public static final int d_JAR_ERR_RSP_DATA_MISSING = 0x0E010004;
	public static final int d_JAR_ERR_RSP_DATA_LEN_ERROR = 0x0E010005;
	public static final int d_JAR_ERR_RSP_DATA_FORMAT_INCORRECT = 0x0E010006;
	/**
	 * Returned by pack when writing the frame throws, for example when the data does not fit after
	 * offset 12.
	 */
	public static final int d_JAR_ERR_SRVC_PACK_DATA_ERROR = 0x0E010007;
	public static final int d_JAR_ERR_SRVC_UNPACK_DATA_ERROR = 0x0E010008;
	/**
	 * Given by getReturnCode when no unpack has succeeded on that packer.
	 */
	public static final int d_JAR_ERR_SRVC_NO_UNPACK_DATA = 0x0E010009;
	/**
	 * Given only by the two methods that set steps 3 around serviceDispatch:
	 * getWhiteListMatchedBinInfoINTERNAL and getEncryptionP2PEINTERNAL.
	 */
	public static final int d_JAR_ERR_SERVICE_ERROR = 0x0E01000A;
}
