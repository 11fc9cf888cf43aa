package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Callback used during a stream. receiveFiles and verifyDigest reply with a boolean; deliverBundle
 * writes no reply.
 */
public interface StreamCallback extends IInterface
{
  boolean receiveFiles(int aTransferId, ParcelFileDescriptor[] aStreams );
  boolean verifyDigest(byte[] aDigest);
  void deliverBundle(Bundle aOut);
  public static abstract class Stub extends Binder implements StreamCallback
  {
    
	public Stub()
    {
      this.attachInterface( this, "jp.gr.java_conf.example.android.storageservice.IStreamCallback");
    }
  	
  	@Override
    public IBinder asBinder()
    {
      return this;
    }
    @Override
    public boolean onTransact(int code, Parcel in, Parcel out, int flag) throws RemoteException
    {
      switch ( code)
      {
        case INTERFACE_TRANSACTION: {
          out.writeString("jp.gr.java_conf.example.android.storageservice.IStreamCallback");
          return true;
        }
        case TRANSACTION_receiveFiles:
        {
          in.enforceInterface("jp.gr.java_conf.example.android.storageservice.IStreamCallback");
          // The int type is read before the descriptor array, matching the write order.
          // createTypedArray returns null when the sender wrote a null array, so aStreams may be
          // null.
          boolean _result = this.receiveFiles(in.readInt(), in.createTypedArray(ParcelFileDescriptor.CREATOR));
          // The no-exception header must precede the result so the caller's readException finds it
          // first.
          out.writeNoException();
          // Boolean results travel as int 1 or 0.
          out.writeInt(( (_result) ? 1 : 0));
          return true;
        }
        case TRANSACTION_verifyDigest: {
          in.enforceInterface("jp.gr.java_conf.example.android.storageservice.IStreamCallback");
          // createByteArray returns null when the sender passed a null array.
          boolean _result = this.verifyDigest(in.createByteArray());
          out.writeNoException();
          out.writeInt(( (_result) ? 1 : 0));
          return true;
        }
        case TRANSACTION_deliverBundle: {
          in.enforceInterface("jp.gr.java_conf.example.android.storageservice.IStreamCallback");
          Bundle _arg0;
          if ( (0 != in.readInt())) {
            _arg0 = Bundle.CREATOR.createFromParcel(in);
          }
          else {
            _arg0 = null;
          }
          this.deliverBundle(_arg0);
          return true;
        }
      }
      return super.onTransact(code, in, out, flag);
    }
    /**
     * These must match the sender's numbering: receiveFiles 0, verifyDigest 1, deliverBundle 2.
     */
    static final int TRANSACTION_receiveFiles = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_deliverBundle = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_verifyDigest = IBinder.FIRST_CALL_TRANSACTION + 1;
  }
  
}
