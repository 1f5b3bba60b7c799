/*
 * Defines the Binder contract for a service that callers reach through IfSvc. A caller can
 * register or unregister an IfManyTimerActy callback, set and read three time strings for an int
 * id, drive start, stop, restart and exit for an id, and set or read an integer status. Stub,
 * which the service extends, turns each incoming Parcel into one of these calls and writes the
 * reply. Proxy, which asInterface hands out for binders in another process, writes the arguments
 * in the same order and waits for that reply. Default does nothing and returns 0 or null.
 */
package jp.eldeza.apli.manytimer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service interface for Binder calls. Each method's code is fixed in a TRANSACTION_ constant,
 * which Proxy sends and onTransact dispatches on.
 */
public interface IfSvc extends IInterface {
    /**
     * Written first into every call parcel by Proxy and checked by enforceInterface in onTransact.
     * A caller that sends any other token is rejected before its arguments are read.
     */
    public static final String DESCRIPTOR = "jp.eldeza.apli.manytimer.IfSvc";


    /**
     * For a caller in another process, the callback arrives as an IfManyTimerActy Proxy, so the
     * service can call access and getForwardFlg back across processes.
     */
    public void register(IfManyTimerActy manyTimerActy) throws RemoteException;

    public void unregister(IfManyTimerActy manyTimerActy) throws RemoteException;

    /**
     * The three strings and the id are sent in exactly this order, and onTransact reads them back
     * in the same order.
     */
    public void setTimeTexts(String strH, String strM, String strS, int idNum) throws RemoteException;

    /**
     * The reply is a whole array, so its length and contents are set by the implementor.
     */
    public String[] getTimeTexts(int idNum) throws RemoteException;

    public void start(int idNum) throws RemoteException;

    public void stop(int idNum) throws RemoteException;

    public void restart(int idNum) throws RemoteException;

    public void exit(int idNum) throws RemoteException;

    public void setStatus(int idNum, int status) throws RemoteException;

    public int getStatus(int idNum) throws RemoteException;


    public static abstract class Stub extends Binder implements IfSvc {
        /**
         * These numbers are the wire contract: a caller built with other values reaches the wrong
         * method.
         */
        static final int TRANSACTION_start = 5;
        static final int TRANSACTION_stop = 6;
        static final int TRANSACTION_restart = 7;
        static final int TRANSACTION_exit = 8;
        static final int TRANSACTION_setStatus = 9;
        static final int TRANSACTION_getStatus = 10;
        static final int TRANSACTION_getTimeTexts = 4;
        static final int TRANSACTION_setTimeTexts = 3;
        static final int TRANSACTION_unregister = 2;
        static final int TRANSACTION_register = 1;

        public Stub() {
            // Lets asInterface return this object directly to callers in the same process,
            // bypassing onTransact.
            attachInterface(this, DESCRIPTOR);
        }

        public static IfSvc asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only for a local Stub, and its calls then run on the caller's own thread
            // with no parcels involved.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IfSvc) {
                return (IfSvc) iInterface;
            }
            return new IfSvc.Stub.Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel parcelFrom, Parcel parcelTo, int flg) throws RemoteException {
            // Every code from 1 to 10 lies in this range, so each service call must carry the
            // DESCRIPTOR token.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                parcelFrom.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                parcelTo.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_register:
                    // A null callback written by Proxy reads back as a null binder, and
                    // asInterface then passes null to register.
                    register(IfManyTimerActy.Stub.asInterface(parcelFrom.readStrongBinder()));
                    parcelTo.writeNoException();
                    return true;
                case TRANSACTION_unregister:
                    // Each remote call builds a new IfManyTimerActy Proxy, so unregister receives
                    // a different instance than the one register got for the same caller.
                    unregister(IfManyTimerActy.Stub.asInterface(parcelFrom.readStrongBinder()));
                    parcelTo.writeNoException();
                    return true;
                case TRANSACTION_setTimeTexts:
                    // Java evaluates the arguments left to right, so the three readString calls
                    // match Proxy's strH, strM, strS writes and readInt takes idNum last.
                    setTimeTexts(parcelFrom.readString(), parcelFrom.readString(), parcelFrom.readString(), parcelFrom.readInt());
                    parcelTo.writeNoException();
                    return true;
                case TRANSACTION_getTimeTexts:
                    String[] timeTexts = getTimeTexts(parcelFrom.readInt());
                    parcelTo.writeNoException();
                    // The no-exception header goes before the array, matching Proxy, which calls
                    // readException before createStringArray.
                    parcelTo.writeStringArray(timeTexts);
                    return true;
                case TRANSACTION_start:
                    start(parcelFrom.readInt());
                    parcelTo.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    stop(parcelFrom.readInt());
                    parcelTo.writeNoException();
                    return true;
                case TRANSACTION_restart:
                    restart(parcelFrom.readInt());
                    parcelTo.writeNoException();
                    return true;
                case TRANSACTION_exit:
                    exit(parcelFrom.readInt());
                    parcelTo.writeNoException();
                    return true;
                case TRANSACTION_setStatus:
                    // The first int read is idNum and the second is status, the same order in
                    // which Proxy writes them.
                    setStatus(parcelFrom.readInt(), parcelFrom.readInt());
                    parcelTo.writeNoException();
                    return true;
                case TRANSACTION_getStatus:
                    // For example, Proxy.getStatus(3) sends the token and the int 3 under code 10.
                    // This case reads 3, calls getStatus(3), then writes the header and the
                    // returned int, which Proxy reads back.
                    int nowStatus = getStatus(parcelFrom.readInt());
                    parcelTo.writeNoException();
                    parcelTo.writeInt(nowStatus);
                    return true;
            }
            // Unmatched codes are passed to Binder, which handles its own system transactions.
            return super.onTransact(code, parcelFrom, parcelTo, flg);
        }

        private static class Proxy implements IfSvc {
            /**
             * The binder of the remote Stub, and every transact in this class goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public void register(IfManyTimerActy manyTimerActy) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    // Writes the callback's asBinder, or a null binder when manyTimerActy is null.
                    parcelTo.writeStrongInterface(manyTimerActy);
                    this.mRemote.transact(Stub.TRANSACTION_register, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public void unregister(IfManyTimerActy manyTimerActy) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeStrongInterface(manyTimerActy);
                    this.mRemote.transact(Stub.TRANSACTION_unregister, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public void setTimeTexts(String strH, String strM, String strS, int idNum) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeString(strH);
                    parcelTo.writeString(strM);
                    parcelTo.writeString(strS);
                    parcelTo.writeInt(idNum);
                    // Flag 0 blocks the caller until the service's onTransact has run and written
                    // its reply.
                    this.mRemote.transact(Stub.TRANSACTION_setTimeTexts, parcelTo, parcelFrom, 0);
                    // Rethrows any exception the service reported, after which no other reply data
                    // is expected.
                    parcelFrom.readException();
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public String[] getTimeTexts(int idNum) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeInt(idNum);
                    this.mRemote.transact(Stub.TRANSACTION_getTimeTexts, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                    // Reads the array only after the no-exception header, in the order the Stub
                    // wrote them.
                    return parcelFrom.createStringArray();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public void start(int idNum) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeInt(idNum);
                    // Like stop, restart and exit, this sends only the id, and the three differ
                    // only in transaction code.
                    this.mRemote.transact(Stub.TRANSACTION_start, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public void stop(int idNum) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeInt(idNum);
                    this.mRemote.transact(Stub.TRANSACTION_stop, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public void restart(int idNum) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeInt(idNum);
                    this.mRemote.transact(Stub.TRANSACTION_restart, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public void exit(int idNum) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeInt(idNum);
                    this.mRemote.transact(Stub.TRANSACTION_exit, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public void setStatus(int idNum, int status) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeInt(idNum);
                    parcelTo.writeInt(status);
                    // Waits for the service to apply the status before returning.
                    this.mRemote.transact(Stub.TRANSACTION_setStatus, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            public int getStatus(int idNum) throws RemoteException {
                Parcel parcelTo = Parcel.obtain();
                Parcel parcelFrom = Parcel.obtain();
                try {
                    parcelTo.writeInterfaceToken(DESCRIPTOR);
                    parcelTo.writeInt(idNum);
                    this.mRemote.transact(Stub.TRANSACTION_getStatus, parcelTo, parcelFrom, 0);
                    parcelFrom.readException();
                    // Returns whatever int the service's getStatus wrote, with no range check
                    // here.
                    return parcelFrom.readInt();
                } finally {
                    parcelFrom.recycle();
                    parcelTo.recycle();
                }
            }

            /**
             * Returns the remote binder rather than this Proxy, so two proxies over one binder
             * report the same asBinder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Answered locally from the constant, with no transaction sent.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * A no-op implementation: void calls do nothing, getStatus returns 0, getTimeTexts returns
     * null and asBinder returns null.
     */
    public static class Default implements IfSvc {
        public IBinder asBinder() {
            return null;
        }

        public void exit(int idNum) throws RemoteException {
        }

        public int getStatus(int idNum) throws RemoteException {
            return 0;
        }

        /**
         * Callers that use Default must handle a null array here.
         */
        public String[] getTimeTexts(int idNum) throws RemoteException {
            return null;
        }

        public void register(IfManyTimerActy manyTimerActy) throws RemoteException {
        }

        public void restart(int idNum) throws RemoteException {
        }

        public void setStatus(int idNum, int status) throws RemoteException {
        }

        public void setTimeTexts(String strH, String strM, String strS, int idNum) throws RemoteException {
        }

        public void start(int idNum) throws RemoteException {
        }

        public void stop(int idNum) throws RemoteException {
        }

        public void unregister(IfManyTimerActy manyTimerActy) throws RemoteException {
        }
    }
}
