/*
 * A binder interface for two calls, Connect and Disconnect, written in the style of generated
 * AIDL. Stub is the receiving side: onTransact reads the arguments for each transaction code and
 * calls the implementation. Proxy is the calling side: it writes the same values in the same order
 * and sends them through transact. asInterface gives same-process callers the local object
 * directly and wraps any other binder in a Proxy. The write order in Proxy and the read order in
 * onTransact must stay identical.
 */
package pl.norvevia.next.mservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ImServiceService extends IInterface {

    void Connect(String ipAddress, int port, boolean enableEncryption, String encryptionKey, long logoAgencyDate) throws RemoteException;

    void Disconnect() throws RemoteException;

    public static abstract class Stub extends Binder implements ImServiceService {
        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "pl.norvevia.next.mservice.ImServiceService";
        /**
         * The codes that Proxy passes to transact.
         */
        static final int TRANSACTION_Connect = 1;
        /**
         * Proxy and onTransact share these codes. TRANSACTION_Connect equals
         * Binder.FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_Disconnect = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ImServiceService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            // A local match skips parceling entirely, and calls go straight to the implementation.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof ImServiceService)))
                return (ImServiceService) localInterface;
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {
                // Answers the standard descriptor query without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_Connect:
                    data.enforceInterface(DESCRIPTOR);
                    String ipAddress = data.readString();
                    int port = data.readInt();
                    // Any nonzero int reads as true, matching Proxy, which writes 1 or 0.
                    boolean enableEncryption = data.readInt() != 0;
                    String encryptionKey = data.readString();
                    long logoAgencyDate = data.readLong();
                    this.Connect(ipAddress, port, enableEncryption, encryptionKey, logoAgencyDate);
                    // Proxy's readException consumes this success marker.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_Disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    this.Disconnect();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ImServiceService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void Connect(String ipAddress, int port, boolean enableEncryption, String encryptionKey, long logoAgencyDate) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ipAddress);
                    data.writeInt(port);
                    data.writeInt(enableEncryption ? 1 : 0);
                    data.writeString(encryptionKey);
                    data.writeLong(logoAgencyDate);
                    // Flag 0 makes a blocking two-way call, so the caller waits until the remote
                    // Connect returns.
                    this.mRemote.transact(TRANSACTION_Connect, data, reply, 0);
                    // Rethrows, in this process, an exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                    return;
                } finally {
                    // Runs on both success and exception, returning both parcels to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void Disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_Disconnect, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
