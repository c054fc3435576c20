/*
 * Defines a Binder IPC contract for a cache service that covers listener registration, path
 * getters and setters, status flags, a cached-path check and clear. Stub is the receiving side: a
 * service subclasses it, and onTransact maps each transaction code to the matching abstract
 * method, reading arguments from data and writing results to reply. Proxy is the calling side:
 * each method writes the interface token and arguments into a pooled Parcel, calls transact on the
 * remote binder, then reads the exception slot and result in the order Stub wrote them.
 * asInterface chooses between the local object and a new Proxy, and both sides must agree on the
 * descriptor and every code.
 */
package app.cache2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CacheInterface extends IInterface {

  void addListener(CacheServiceCallback callback) throws RemoteException;

  void clear() throws RemoteException;

  int getCount() throws RemoteException;

  boolean isReady() throws RemoteException;

  void removeListener(CacheServiceCallback callback) throws RemoteException;

  String getBasePath() throws RemoteException;

  String getCurrentPath() throws RemoteException;

  String getRootPath() throws RemoteException;

  int getSize() throws RemoteException;

  boolean isDirty() throws RemoteException;

  boolean isFull() throws RemoteException;

  boolean isVisible() throws RemoteException;

  void setPath(String path) throws RemoteException;

  boolean isCached(String path) throws RemoteException;

  void setEnabled(boolean enabled) throws RemoteException;

  abstract class Stub extends Binder implements CacheInterface {

    /**
     * Interface token written first by every Proxy call and checked by enforceInterface in
     * onTransact; the two ends must use the same string or the check rejects the call. It is also
     * the key under which the Stub registers itself for queryLocalInterface.
     */
    private static final String DESCRIPTOR = "com.talrerel.osmose.android.ICacheService";
    /**
     * One code per method, running 1 to 15 with no gaps; Proxy and onTransact must map each method
     * to the same number, so renumbering on one side alone routes remote calls to the wrong
     * method.
     */
    private static final int TRANSACTION_addListener = 2;
    private static final int TRANSACTION_clear = 15;
    private static final int TRANSACTION_getBasePath = 11;
    private static final int TRANSACTION_getCount = 8;
    private static final int TRANSACTION_getCurrentPath = 10;
    private static final int TRANSACTION_getRootPath = 12;
    private static final int TRANSACTION_getSize = 9;
    private static final int TRANSACTION_isCached = 13;
    private static final int TRANSACTION_isDirty = 6;
    private static final int TRANSACTION_isFull = 7;
    private static final int TRANSACTION_isReady = 5;
    private static final int TRANSACTION_isVisible = 4;
    private static final int TRANSACTION_removeListener = 1;
    private static final int TRANSACTION_setEnabled = 14;
    private static final int TRANSACTION_setPath = 3;

    public Stub() {
      // Registers this object under DESCRIPTOR so queryLocalInterface returns it, which lets
      // asInterface hand back the object itself instead of a Proxy when caller and service share a
      // process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder whose local interface is a CacheInterface is returned as
     * is, so calls are direct with no marshalling; any other binder is wrapped in a new Proxy that
     * marshals every call.
     */
    public static CacheInterface asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
      if (iInterface != null && iInterface instanceof CacheInterface) {
        return (CacheInterface) iInterface;
      }
      return new Proxy(obj);
    }

    /**
     * Returns the fallback shared by all Proxies, which they consult only when transact reports
     * the code was not handled.
     */
    public static CacheInterface getDefaultImpl() {
      return Proxy.defaultImpl;
    }

    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // INTERFACE_TRANSACTION is the framework's query for which interface this binder implements,
      // so it is answered with the descriptor and no token check.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }

      switch (code) {
        case TRANSACTION_removeListener: {
          // Each case checks the token before reading any argument, so a Parcel built for another
          // interface is rejected before it reaches a method.
          data.enforceInterface(DESCRIPTOR);
          // The callback arrives as a raw binder and is turned back into a CacheServiceCallback
          // through that interface's own Stub before removeListener sees it.
          CacheServiceCallback callback = CacheServiceCallback.Stub.asInterface(data.readStrongBinder());
          removeListener(callback);
          // writeNoException must come before any result value, because Proxy calls readException
          // first and then reads the value at the next position.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_addListener: {
          data.enforceInterface(DESCRIPTOR);
          CacheServiceCallback callback = CacheServiceCallback.Stub.asInterface(data.readStrongBinder());
          addListener(callback);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setPath: {
          data.enforceInterface(DESCRIPTOR);
          String path = data.readString();
          setPath(path);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isVisible: {
          data.enforceInterface(DESCRIPTOR);
          boolean isVisible = isVisible();
          reply.writeNoException();
          // Booleans travel as an int, 1 for true and 0 for false; Proxy treats any nonzero value
          // as true.
          reply.writeInt(isVisible ? 1 : 0);
          return true;
        }
        case TRANSACTION_isReady: {
          data.enforceInterface(DESCRIPTOR);
          boolean isReady = isReady();
          reply.writeNoException();
          reply.writeInt(isReady ? 1 : 0);
          return true;
        }
        case TRANSACTION_isDirty: {
          data.enforceInterface(DESCRIPTOR);
          boolean isDirty = isDirty();
          reply.writeNoException();
          reply.writeInt(isDirty ? 1 : 0);
          return true;
        }
        case TRANSACTION_isFull: {
          data.enforceInterface(DESCRIPTOR);
          boolean isFull = isFull();
          reply.writeNoException();
          reply.writeInt(isFull ? 1 : 0);
          return true;
        }
        case TRANSACTION_getCount: {
          data.enforceInterface(DESCRIPTOR);
          int count = getCount();
          reply.writeNoException();
          reply.writeInt(count);
          return true;
        }
        case TRANSACTION_getSize: {
          data.enforceInterface(DESCRIPTOR);
          int size = getSize();
          reply.writeNoException();
          reply.writeInt(size);
          return true;
        }
        case TRANSACTION_getCurrentPath: {
          data.enforceInterface(DESCRIPTOR);
          String path = getCurrentPath();
          reply.writeNoException();
          reply.writeString(path);
          return true;
        }
        case TRANSACTION_getBasePath: {
          data.enforceInterface(DESCRIPTOR);
          String basePath = getBasePath();
          reply.writeNoException();
          reply.writeString(basePath);
          return true;
        }
        case TRANSACTION_getRootPath: {
          data.enforceInterface(DESCRIPTOR);
          String rootPath = getRootPath();
          reply.writeNoException();
          reply.writeString(rootPath);
          return true;
        }
        case TRANSACTION_isCached: {
          data.enforceInterface(DESCRIPTOR);
          String path = data.readString();
          boolean isCached = isCached(path);
          reply.writeNoException();
          reply.writeInt(isCached ? 1 : 0);
          return true;
        }
        case TRANSACTION_setEnabled: {
          data.enforceInterface(DESCRIPTOR);
          // Any nonzero int is read as true, matching Proxy.setEnabled, which writes 1 or 0.
          boolean enabled = (data.readInt() != 0);
          setEnabled(enabled);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_clear: {
          data.enforceInterface(DESCRIPTOR);
          clear();
          reply.writeNoException();
          return true;
        }
        default:
          // Codes not listed here go to Binder.onTransact, which handles framework-level codes and
          // returns false for the rest; a false return lets the Proxy fall back to defaultImpl.
          return super.onTransact(code, data, reply, flags);
      }
    }

    public static class Proxy implements CacheInterface {

      /**
       * Static fallback shared by every Proxy, used only when transact returns false; while it is
       * null there is no fallback and the reply is read regardless.
       */
      public static CacheInterface defaultImpl;

      /**
       * Binder of the remote service; every call is sent through its transact, and asBinder
       * returns it.
       */
      public IBinder remote;

      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void removeListener(CacheServiceCallback callback) throws RemoteException {
        // Both Parcels come from the pool and are recycled in the finally block, so they go back
        // to the pool even when readException or the fallback throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // A null callback is sent as a null binder rather than causing an exception here.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          // The reply is read when transact handled the code or when there is no fallback;
          // readException rethrows any exception the service reported. Only an unhandled code with
          // a set defaultImpl delegates the call locally.
          if (remote.transact(TRANSACTION_removeListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
            reply.readException();
            return;
          }
          defaultImpl.removeListener(callback);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void addListener(CacheServiceCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          if (remote.transact(TRANSACTION_addListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
            reply.readException();
            return;
          }
          defaultImpl.addListener(callback);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isVisible() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Starts as false and becomes true only when the reply int is nonzero; for example, a
          // reply of 1 gives true and 0 gives false.
          boolean result = false;
          // This is the same test as in the void methods written the other way round: only an
          // unhandled code with a fallback present skips the reply.
          if (!remote.transact(TRANSACTION_isVisible, data, reply, 0) && getDefaultImpl() != null) {
            return defaultImpl.isVisible();
          }
          reply.readException();
          if (reply.readInt() != 0) {
            result = true;
          }
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isReady() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          boolean result = false;
          if (!remote.transact(TRANSACTION_isReady, data, reply, 0) && getDefaultImpl() != null) {
            return defaultImpl.isReady();
          }
          reply.readException();
          if (reply.readInt() != 0) {
            result = true;
          }
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isDirty() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          boolean result = false;
          if (!remote.transact(TRANSACTION_isDirty, data, reply, 0) && getDefaultImpl() != null) {
            return defaultImpl.isDirty();
          }
          reply.readException();
          if (reply.readInt() != 0) {
            result = true;
          }
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isFull() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          boolean result = false;
          if (!remote.transact(TRANSACTION_isFull, data, reply, 0) && getDefaultImpl() != null) {
            return defaultImpl.isFull();
          }
          reply.readException();
          if (reply.readInt() != 0) {
            result = true;
          }
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // The count is read as a plain int right after the exception slot, in the order
          // onTransact wrote it.
          if (remote.transact(TRANSACTION_getCount, data, reply, 0) || getDefaultImpl() == null) {
            reply.readException();
            return reply.readInt();
          }
          return defaultImpl.getCount();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getSize() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (remote.transact(TRANSACTION_getSize, data, reply, 0) || getDefaultImpl() == null) {
            reply.readException();
            return reply.readInt();
          }
          return defaultImpl.getSize();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getCurrentPath() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // The path is read with readString, matching the writeString call on the service side;
          // the service may return null.
          if (remote.transact(TRANSACTION_getCurrentPath, data, reply, 0) || getDefaultImpl() == null) {
            reply.readException();
            return reply.readString();
          }
          return defaultImpl.getCurrentPath();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getBasePath() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (remote.transact(TRANSACTION_getBasePath, data, reply, 0)
              || getDefaultImpl() == null) {
            reply.readException();
            return reply.readString();
          }
          return defaultImpl.getBasePath();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getRootPath() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          if (remote.transact(TRANSACTION_getRootPath, data, reply, 0)
              || getDefaultImpl() == null) {
            reply.readException();
            return reply.readString();
          }
          return defaultImpl.getRootPath();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setPath(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // The path goes after the token, in the order onTransact reads it; adding an argument
          // means changing both sides in the same order.
          data.writeString(path);
          if (remote.transact(TRANSACTION_setPath, data, reply, 0) || getDefaultImpl() == null) {
            reply.readException();
            return;
          }
          defaultImpl.setPath(path);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isCached(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(path);
          boolean result = false;
          // The path has already been written, so if the fallback is used it receives the same
          // path value the remote call would have sent.
          if (!remote.transact(TRANSACTION_isCached, data, reply, 0) && getDefaultImpl() != null) {
            return defaultImpl.isCached(path);
          }
          reply.readException();
          if (reply.readInt() != 0) {
            result = true;
          }
          return result;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // Encoded as 1 or 0 to match onTransact, which decodes any nonzero int as true.
          data.writeInt(enabled ? 1 : 0);
          if (remote.transact(TRANSACTION_setEnabled, data, reply, 0)
              || getDefaultImpl() == null) {
            reply.readException();
            return;
          }
          defaultImpl.setEnabled(enabled);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void clear() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          // clear sends only the token and gets back only the exception slot; a remote failure is
          // rethrown by readException.
          if (remote.transact(TRANSACTION_clear, data, reply, 0) || getDefaultImpl() == null) {
            reply.readException();
            return;
          }
          defaultImpl.clear();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
