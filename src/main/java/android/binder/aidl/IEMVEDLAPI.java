/*
 * Binder interface with one call that sends a byte array across processes and returns an int,
 * copying the callee's bytes back into the caller's array. Proxy packs the token and array,
 * transacts, then reads result and array; Stub.onTransact unpacks them, calls serviceDispatch and
 * writes result then array, so both sides must keep this field order.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEMVEDLAPI extends IInterface {
    int serviceDispatch(byte[] serialData) throws RemoteException;

    public abstract class Stub extends Binder implements IEMVEDLAPI {
        private static final String DESCRIPTOR = "android.binder.aidl.IEMVEDLAPI";
        /**
         * Shared by Stub and Proxy; changing it on one side only sends the call to the default
         * branch.
         */
        static final int TRANSACTION_serviceDispatch = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_serviceDispatch:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _result = serviceDispatch(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // Writing the array back after the call lets an implementation change
                    // serialData in place and have that reach the caller.
                    reply.writeByteArray(_arg0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static IEMVEDLAPI asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process yields the local stub here, so calls skip parceling;
            // otherwise a Proxy wraps it.
            if (iin == null || !(iin instanceof IEMVEDLAPI)) {
                return new Proxy(obj);
            }
            return (IEMVEDLAPI) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IEMVEDLAPI {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public int serviceDispatch(byte[] serialData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(serialData);
                    this.mRemote.transact(Stub.TRANSACTION_serviceDispatch, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Fills the caller's own array instead of returning a new one, so the reply
                    // bytes must match serialData in length.
                    _reply.readByteArray(serialData);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
