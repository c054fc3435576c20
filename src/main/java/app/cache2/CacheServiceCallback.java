/*
 * Carries the cache-service callback across Binder IPC: code that receives callbacks subclasses
 * Stub, and code holding an IBinder calls asInterface to get either that local object or a Proxy.
 * Each Proxy method writes the descriptor token and its arguments into a Parcel and sends them
 * with a fixed transaction code. Stub.onTransact reads them back in the same order and calls the
 * matching abstract method. Both sides share the TRANSACTION constants, and the write order in
 * Proxy must match the read order in onTransact. If transact returns false and Proxy.defaultImpl
 * is set, the proxy calls that local implementation instead.
 */
package app.cache2;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This interface defines callback methods for the implementor.
 */
public interface CacheServiceCallback extends IInterface {
    /**
     * The local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements CacheServiceCallback {
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under the descriptor makes queryLocalInterface on this
            // binder return it, which is how asInterface avoids wrapping an in-process callback in
            // a Proxy.
            this.attachInterface(this, "com.talrerel.osmose.android.ICacheServiceCallback");
        }

        /**
         * Cast an IBinder object into an ICacheServiceCallback interface, generating a proxy if needed.
         */
        public static CacheServiceCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns an object only when one was attached under this exact
            // descriptor in the current process; for a remote binder it returns null.
            IInterface iin = obj.queryLocalInterface("com.talrerel.osmose.android.ICacheServiceCallback");
            if (iin != null && iin instanceof CacheServiceCallback) {
                return (CacheServiceCallback) iin;
            }
            // A remote binder, or one attached under another type, is wrapped so each call is
            // marshalled through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes arrive from Proxy.transact and match the TRANSACTION constants declared at the
            // bottom of Stub.
            switch (code) {
                // The system uses this code to ask for the descriptor, so it is answered without
                // reading an interface token from data.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.talrerel.osmose.android.ICacheServiceCallback");
                    return true;
                }
                case TRANSACTION_onCacheReady: {
                    // Reads the token the proxy wrote first and rejects the parcel if it carries a
                    // different descriptor, before any argument is read.
                    data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
                    this.onCacheReady();
                    // Writes the no-exception marker that Proxy reads back with readException,
                    // letting the waiting caller return normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
                    Bundle _arg0;
                    // A leading int flags a nullable Bundle: Proxy.onResult writes 1 followed by
                    // the bundle, or just 0 for null, so a 0 here means no bundle follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSyncComplete: {
                    data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
                    this.onSyncComplete();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPageRemoved: {
                    data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
                    // Both strings and then the int must be read in the order Proxy.onPageRemoved
                    // wrote them; reading the int first would misread the stream.
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onPageRemoved(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPageUpdated: {
                    data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onPageUpdated(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                // This case has no braces but runs the same steps as the others: check the token,
                // dispatch, write the no-exception marker.
                case TRANSACTION_onCacheCleared:
                    data.enforceInterface("com.talrerel.osmose.android.ICacheServiceCallback");
                    this.onCacheCleared();
                    reply.writeNoException();
                    return true;
            }
            // Codes not listed fall to Binder.onTransact, which handles the standard system codes
            // and returns false otherwise, leading the proxy to try defaultImpl.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * A proxy implementation of ICacheServiceCallback.
         */
        public static class Proxy implements CacheServiceCallback {
            /**
             * Static, so one fallback is shared by every proxy of this interface; it is consulted
             * only when transact returns false.
             */
            public static CacheServiceCallback defaultImpl;

            /**
             * The remote binder every call goes through; asBinder returns it so callers can
             * compare or link to the remote object.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCacheReady() {
                try {
                    // Both parcels come from the shared pool and are recycled in the finally block
                    // on every path, including the early fallback return.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
                        // Flag 0 makes the call synchronous, so this blocks until the remote
                        // onTransact finishes and fills the reply.
                        boolean _status = mRemote.transact(TRANSACTION_onCacheReady, _data, _reply, 0);
                        // False means the remote side did not handle this code, so the shared
                        // fallback runs locally if one is set.
                        if (!_status && getDefaultImpl() != null) {
                            getDefaultImpl().onCacheReady();
                            return;
                        }
                        // Rethrows any exception the remote side recorded in the reply; after
                        // writeNoException it simply returns.
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    // Lets RemoteException and other checked exceptions escape a method that does
                    // not declare them, without wrapping them.
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onResult(Bundle result) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
                        // Writes the null flag that the TRANSACTION_onResult case checks before
                        // creating the Bundle.
                        if (result != null) {
                            _data.writeInt(1);
                            result.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        boolean _status = mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
                        if (!_status && getDefaultImpl() != null) {
                            getDefaultImpl().onResult(result);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onSyncComplete() throws RemoteException {
                // This method declares RemoteException, so failures propagate directly and need no
                // try or sneakyThrow wrapper.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
                    boolean _status = mRemote.transact(TRANSACTION_onSyncComplete, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSyncComplete();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPageRemoved(String collectionSerialID, String modelSerialID, int pageNumber) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
                        // The write order of the strings and the page number must mirror the reads
                        // in the TRANSACTION_onPageRemoved case.
                        _data.writeString(collectionSerialID);
                        _data.writeString(modelSerialID);
                        _data.writeInt(pageNumber);
                        boolean _status = mRemote.transact(TRANSACTION_onPageRemoved, _data, _reply, 0);
                        if (!_status && getDefaultImpl() != null) {
                            getDefaultImpl().onPageRemoved(collectionSerialID, modelSerialID, pageNumber);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onPageUpdated(String collectionSerialID, String modelSerialID, int pageNumber) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
                        // Same layout as onPageRemoved; only the transaction code tells the
                        // receiver which method to call.
                        _data.writeString(collectionSerialID);
                        _data.writeString(modelSerialID);
                        _data.writeInt(pageNumber);
                        boolean _status = mRemote.transact(TRANSACTION_onPageUpdated, _data, _reply, 0);
                        if (!_status && getDefaultImpl() != null) {
                            getDefaultImpl().onPageUpdated(collectionSerialID, modelSerialID, pageNumber);
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onCacheCleared() {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.talrerel.osmose.android.ICacheServiceCallback");
                        // Qualified with Stub but the same constant the receiving side switches
                        // on.
                        boolean _status = mRemote.transact(Stub.TRANSACTION_onCacheCleared, _data, _reply, 0);
                        if (!_status && getDefaultImpl() != null) {
                            getDefaultImpl().onCacheCleared();
                            return;
                        }
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }

            /**
             * Rethrows the given throwable unchanged, even if it is a checked exception.
             */
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased at run time, so the original throwable is thrown
                // unchanged; the RuntimeException return type lets callers write throw
                // sneakyThrow(e) so the compiler sees the method end.
                throw (T) thrown;
            }
        }

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION; changing an offset changes
         * the wire code, so sender and receiver must be built from the same definition.
         */
        static final int TRANSACTION_onCacheReady = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onResult = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onSyncComplete = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onPageRemoved = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onPageUpdated = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onCacheCleared = (IBinder.FIRST_CALL_TRANSACTION + 5);

        /**
         * Reads the shared fallback that every proxy uses when a transaction is not handled.
         */
        public static CacheServiceCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

    /**
     * Implemented by Stub subclasses on the receiving side; called through a Proxy, each method
     * blocks until the remote handler returns.
     */
    void onCacheReady();

    /**
     * The bundle may be null; the null travels as a 0 flag rather than as an empty bundle.
     */
    void onResult(Bundle result);

    void onSyncComplete() throws RemoteException;

    /**
     * Both identifiers travel as strings and the page number as a single int.
     */
    void onPageRemoved(String collectionSerialID, String modelSerialID, int pageNumber);

    void onPageUpdated(String collectionSerialID, String modelSerialID, int pageNumber);

    void onCacheCleared();
}
