/*
 * Client side of a five-call Binder service. asInterface returns the local object when the binder
 * lives in this process and otherwise wraps it in Proxy. Proxy marshals each call into a Parcel
 * and sends it one-way. Each proxy method writes the interface token first and then its arguments
 * in a fixed order: Intents are prefixed by a presence int, and callbacks are sent as binders so
 * the service can call back into this process. If transact reports failure and a default
 * implementation has been set, the call is re-issued on it.
 */
package aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StorageService extends IInterface
{
  void startStream(Intent aIntent, StreamCallback aCallback) throws RemoteException;
  void signOut(StatusCallback aCallback) throws RemoteException;
  void cancelTransfer( int aTransferId) throws RemoteException;
  void startStreamWithResult( Intent aIntent, BundleCallback aCallback) throws RemoteException;
  void signIn( GoogleSignInCallback aCallback) throws RemoteException;
  
  public static abstract class Stub extends Binder implements StorageService
  {
    public static StorageService asInterface(IBinder aObj)
    {
      // A null binder yields null rather than a proxy.
      if ( (aObj == null)) {
        return null;
      }
      // Returns the local object only when it was attached under this descriptor in this process;
      // calls on it then skip marshaling entirely.
      IInterface riface = aObj.queryLocalInterface("jp.gr.java_conf.example.android.storageservice.IStorageService");
      if ( ((riface != null) && (riface instanceof StorageService))) {
        return ((StorageService)riface);
      }
      return new StorageService.Stub.Proxy(aObj);
    }
    public static StorageService getDefaultImpl()
    {
      return StorageService.Stub.Proxy.defaultImpl;
    }
    private static class Proxy implements StorageService
    {
      /**
       * Binder of the remote service; every proxied call is sent through it, and asBinder hands it
       * out.
       */
      private IBinder remote;
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
      @Override
      public void cancelTransfer(int aTransferId) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("jp.gr.java_conf.example.android.storageservice.IStorageService");
          _data.writeInt(aTransferId);
          // FLAG_ONEWAY with a null reply parcel means the call returns without waiting for the
          // service, and no result or exception comes back.
          boolean _status = this.remote.transact(StorageService.Stub.TRANSACTION_cancelTransfer, _data, null, IBinder.FLAG_ONEWAY);
          // When transact returns false and a default implementation has been installed, the same
          // call goes to it instead.
          if ( (!_status && (null != StorageService.Stub.getDefaultImpl()))) {
            StorageService.Stub.getDefaultImpl().cancelTransfer(aTransferId);
            return;
          }
        }
        finally {
          // Recycling in finally returns the parcel to the pool on every path, including the early
          // return and a thrown RemoteException.
          _data.recycle();
        }
      }
      /**
       * Fallback for failed transactions; while it stays null, a false result from transact is not
       * reported to the caller.
       */
      public static StorageService defaultImpl;
      @Override
      public void signIn(GoogleSignInCallback aCallback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("jp.gr.java_conf.example.android.storageservice.IStorageService");
          // A null callback is sent as a null binder; otherwise its binder is passed so the
          // service can call it back later.
          _data.writeStrongBinder(((aCallback != null)?(aCallback.asBinder()):(null)));
          boolean _status = this.remote.transact(StorageService.Stub.TRANSACTION_signIn, _data, null, IBinder.FLAG_ONEWAY);
          if ( (!_status && (null != StorageService.Stub.getDefaultImpl()))) {
            StorageService.Stub.getDefaultImpl().signIn(aCallback);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void signOut(StatusCallback aCallback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("jp.gr.java_conf.example.android.storageservice.IStorageService");
          _data.writeStrongBinder(((aCallback != null)?(aCallback.asBinder()):(null)));
          boolean _status = this.remote.transact(StorageService.Stub.TRANSACTION_signOut, _data, null, IBinder.FLAG_ONEWAY);
          if ( (!_status && (null != StorageService.Stub.getDefaultImpl()))) {
            StorageService.Stub.getDefaultImpl().signOut(aCallback);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void startStream( Intent aIntent, StreamCallback aCallback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("jp.gr.java_conf.example.android.storageservice.IStorageService");
          // The 1/0 flag tells the receiver whether an Intent follows, so a null Intent can be
          // sent.
          if ( (aIntent != null)) {
            _data.writeInt(1);
            aIntent.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeStrongBinder(((aCallback != null)?(aCallback.asBinder()):(null)));
          boolean _status = this.remote.transact(StorageService.Stub.TRANSACTION_startStream, _data, null, IBinder.FLAG_ONEWAY);
          if ( (!_status && (null != StorageService.Stub.getDefaultImpl()))) {
            StorageService.Stub.getDefaultImpl().startStream(aIntent, aCallback);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      @Override
      public void startStreamWithResult( Intent aIntent, BundleCallback aCallback) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("jp.gr.java_conf.example.android.storageservice.IStorageService");
          if ( (aIntent != null)) {
            _data.writeInt(1);
            aIntent.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // The callback binder follows the Intent, the same layout startStream uses.
          _data.writeStrongBinder(((aCallback != null)?(aCallback.asBinder()):(null)));
          boolean _status = this.remote.transact(StorageService.Stub.TRANSACTION_startStreamWithResult, _data, null, IBinder.FLAG_ONEWAY);
          if ( (!_status && (null != StorageService.Stub.getDefaultImpl()))) {
            StorageService.Stub.getDefaultImpl().startStreamWithResult(aIntent, aCallback);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
    }
    /**
     * These offsets must match the numbering on the service side; this interface uses offsets 2
     * through 6.
     */
    static final int TRANSACTION_startStream = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_signOut = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_cancelTransfer = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_startStreamWithResult = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_signIn = IBinder.FIRST_CALL_TRANSACTION + 2;
  }
  
}
