/*
 * Receives a single Bundle over Binder. The Stub registers itself under a fixed descriptor and
 * answers interface queries with it. For its one call code it checks the token, reads an int
 * presence flag, unmarshals the Bundle only when that flag is nonzero, and passes it to
 * deliverBundle without writing a reply. Any other code goes to Binder's default handling.
 */
package aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BundleCallback extends IInterface
{
  void deliverBundle( Bundle aIn);
  public static abstract class Stub extends Binder implements BundleCallback
  {
    
	public Stub()
    {
      this.attachInterface( this, "jp.gr.java_conf.example.android.storageservice.IBundleCallback");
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
          out.writeString("jp.gr.java_conf.example.android.storageservice.IBundleCallback");
          return true;
        }
        case TRANSACTION_deliverBundle: {
          in.enforceInterface("jp.gr.java_conf.example.android.storageservice.IBundleCallback");
          Bundle _arg0;
          // A zero flag means the sender passed null, so deliverBundle may receive null.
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
    static final int TRANSACTION_deliverBundle = IBinder.FIRST_CALL_TRANSACTION + 0;
  }
  
}
