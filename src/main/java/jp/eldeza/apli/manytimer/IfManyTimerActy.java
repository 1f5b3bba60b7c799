/*
 * Defines a two-method Binder interface that an object can expose to another process: access takes
 * one string and getForwardFlg returns a boolean. Stub is the receiving side, which a subclass
 * implements and whose onTransact unpacks each incoming Parcel into a call. Proxy is the sending
 * side, which packs the arguments under the same DESCRIPTOR token and transaction code.
 * asInterface picks between them, and Default answers every call with nothing, false or null. In
 * IfSvc this type arrives as the argument of register and unregister.
 */
package jp.eldeza.apli.manytimer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IfManyTimerActy extends IInterface {
    /**
     * Written as the first item of every call parcel by Proxy and checked by enforceInterface in
     * onTransact, so both sides must hold the identical string or every call is rejected.
     */
    public static final String DESCRIPTOR = "jp.eldeza.apli.manytimer.IfManyTimerActy";

    public void access(String tnumTxt) throws RemoteException;

    public boolean getForwardFlg() throws RemoteException;


    public static abstract class Stub extends Binder implements IfManyTimerActy {
        /**
         * Both codes lie inside FIRST_CALL_TRANSACTION..LAST_CALL_TRANSACTION, so onTransact
         * checks the interface token for each of them.
         */
        static final int TRANSACTION_access = 1;
        static final int TRANSACTION_getForwardFlg = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it and
            // same-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IfManyTimerActy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns a non-null result only when the binder is a Stub living in this process, and
            // in that case calls are direct Java calls.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IfManyTimerActy) {
                return (IfManyTimerActy) iInterface;
            }
            // A binder from another process gets a fresh Proxy on every call, so two lookups of
            // one binder give two distinct objects.
            return new IfManyTimerActy.Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel parcelFrom, Parcel parcelTo, int flg) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                parcelFrom.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION lies outside the call range, so it is answered before any
            // token check applies.
            if (code == INTERFACE_TRANSACTION) {
                parcelTo.writeString(DESCRIPTOR);
                return true;
            }
            boolean forwardFlg;
            switch (code) {
                case TRANSACTION_getForwardFlg:
                    forwardFlg = getForwardFlg();
                    parcelTo.writeNoException();
                    // The boolean travels as an int, 1 or 0, and Proxy turns any non-zero value
                    // back into true.
                    parcelTo.writeInt(forwardFlg ? 1 : 0);
                    return true;
                case TRANSACTION_access:
                    access(parcelFrom.readString());
                    parcelTo.writeNoException();
                    return true;
            }
            // Codes other than 1 and 2 fall through to Binder, which handles its own system codes.
            return super.onTransact(code, parcelFrom, parcelTo, flg);
        }

        private static class Proxy implements IfManyTimerActy {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public void access(String tnumTxt) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeString(tnumTxt);
                    // Flag 0 makes the caller wait for the reply.
                    this.mRemote.transact(Stub.TRANSACTION_access, parcelTo, parcelFrom, 0);
                    // Rethrows on this side any exception that the remote onTransact reported in
                    // place of writeNoException.
                    parcelFrom.readException();
                } finally {
                    // Runs even when transact throws, so both pooled parcels always go back to the
                    // pool.
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public boolean getForwardFlg() throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getForwardFlg, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                    // Must come after readException, because the reply holds the no-exception
                    // header first and the int second.
                    return parcelFrom.readInt() != 0;
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * A no-op implementation: access ignores its text, getForwardFlg returns false, and asBinder
     * has no binder to give.
     */
    public static class Default implements IfManyTimerActy {
        public void access(String tnumTxt) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }

        public boolean getForwardFlg() throws RemoteException {
            return false;
        }
    }
}
