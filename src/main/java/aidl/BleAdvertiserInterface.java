/*
 * Carries one binder call, isEnabled, between processes. A caller turns an IBinder into the
 * interface with Stub.asInterface. That returns the service object itself when the binder lives in
 * the same process, and otherwise wraps it in Proxy. Proxy writes the descriptor token, sends
 * transaction code FIRST_CALL_TRANSACTION and reads back an exception marker and an int.
 * Stub.onTransact on the service side checks the token, calls the concrete isEnabled and writes
 * those same two values. Both sides therefore have to agree on DESCRIPTOR and on the transaction
 * code.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of BleAdvertiserService, as the AIDL compiler writes it for
 * {@code interface BleAdvertiserInterface { boolean isEnabled(); }}.
 */
public interface BleAdvertiserInterface extends IInterface {
    boolean isEnabled() throws RemoteException;

    abstract class Stub extends Binder implements BleAdvertiserInterface {
        public static final String DESCRIPTOR = "aidl.BleAdvertiserInterface";
        static final int TRANSACTION_isEnabled = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it in the same process and no parcel round trip is made.
            attachInterface(this, DESCRIPTOR);
        }

        public static BleAdvertiserInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from another process has no local interface here, so it gets a new Proxy on
            // every call.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof BleAdvertiserInterface ? (BleAdvertiserInterface) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_isEnabled) {
                // Rejects a parcel whose interface token is not DESCRIPTOR before any work is
                // done.
                data.enforceInterface(DESCRIPTOR);
                boolean result = isEnabled();
                reply.writeNoException();
                // The boolean travels as an int, 1 or 0; Proxy reads any nonzero value as true.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            // Codes other than isEnabled fall through to Binder, which handles its own system
            // transactions and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BleAdvertiserInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isEnabled, data, reply, 0);
                    // Rethrows on this side an exception that the remote side wrote with
                    // writeException, before the result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    // Runs even when transact or readException throws, so both parcels go back to
                    // the pool on every path.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
