/*
 * Receives one int status over Binder. The Stub registers under a fixed descriptor, verifies the
 * interface token, reads the int and passes it to onStatus without writing a reply. Any other code
 * goes to Binder's default handling.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StatusCallback extends IInterface
{
  void onStatus(int aStatus);
  public static abstract class Stub extends Binder implements StatusCallback
  {
    
	public Stub()
    {
      this.attachInterface( this, "jp.gr.java_conf.example.android.storageservice.IStatusCallback");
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
          out.writeString("jp.gr.java_conf.example.android.storageservice.IStatusCallback");
          return true;
        }
        case TRANSACTION_onStatus: {
          in.enforceInterface("jp.gr.java_conf.example.android.storageservice.IStatusCallback");
          int _arg0;
          _arg0 = in.readInt();
          this.onStatus(_arg0);
          return true;
        }
      }
      return super.onTransact(code, in, out, flag);
    }
    /**
     * Must equal the code the sender uses for this call.
     */
    static final int TRANSACTION_onStatus = IBinder.FIRST_CALL_TRANSACTION + 0;
  }
  
}
