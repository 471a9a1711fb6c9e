package CTOS;

import android.binder.aidl.IEMVEDLAPI;

/* Test-only service: writes the given reply frame over each request. */
class ReplyStub extends IEMVEDLAPI.Stub {

	final byte[] reply;

	ReplyStub(int... frame) {
		reply = new byte[frame.length];
		for(int i = 0; i < frame.length; i++) {
			reply[i] = (byte)frame[i];
		}
	}

	@Override
	public int serviceDispatch(byte[] serialData) {
		System.arraycopy(reply, 0, serialData, 0, reply.length);
		return 0;
	}
}
