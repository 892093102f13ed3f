package pl.norvevia.next.mservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub runs on the service side and unpacks calls; Proxy packs them on the client side.
 */
public interface ImServiceService extends IInterface {

    void Connect(String stringArg1, int intArg, boolean boolArg, String stringArg2, long longArg) throws RemoteException;

    void Disconnect() throws RemoteException;

    public static abstract class Stub extends Binder implements ImServiceService {
        private static final String DESCRIPTOR = "pl.norvevia.next.mservice.ImServiceService";
        /**
         * These codes must match the literals 1 and 2 passed to transact in Proxy.
         */
        static final int TRANSACTION_Connect = 1;
        static final int TRANSACTION_Disconnect = 2;

        public Stub() {
            attachInterface(this, "pl.norvevia.next.mservice.ImServiceService");
        }

        public static ImServiceService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("pl.norvevia.next.mservice.ImServiceService");
            // Within the same process the object itself is returned and calls skip parceling.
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
                case INTERFACE_TRANSACTION:
                    reply.writeString("pl.norvevia.next.mservice.ImServiceService");
                    return true;
                case TRANSACTION_Connect:
                    // Rejects parcels whose interface token differs from the one Proxy writes.
                    data.enforceInterface("pl.norvevia.next.mservice.ImServiceService");
                    // Read order must match the write order in Proxy.Connect exactly.
                    String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    // The boolean travels as an int: 1 or 0 is written, any nonzero reads as true.
                    boolean _arg2 = data.readInt() != 0;
                    String _arg3 = data.readString();
                    long _arg4 = data.readLong();
                    this.Connect(_arg0, _arg1, _arg2, _arg3, _arg4);
                    // Pairs with readException in Proxy, which rethrows an exception recorded by
                    // the service.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_Disconnect:
                    data.enforceInterface("pl.norvevia.next.mservice.ImServiceService");
                    this.Disconnect();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to the Binder default handling.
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

            public void Connect(String stringArg1, int intArg, boolean boolArg, String stringArg2, long longArg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("pl.norvevia.next.mservice.ImServiceService");
                    data.writeString(stringArg1);
                    data.writeInt(intArg);
                    data.writeInt(boolArg ? 1 : 0);
                    data.writeString(stringArg2);
                    data.writeLong(longArg);
                    // Flags 0 make this a blocking call that waits for the reply.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    // Recycled in finally so both parcels return to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void Disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("pl.norvevia.next.mservice.ImServiceService");
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "pl.norvevia.next.mservice.ImServiceService";
            }
        }
    }
}
