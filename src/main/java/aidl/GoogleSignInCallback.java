/*
 * Receives a sign-in outcome over Binder as an int result followed by an optional
 * GoogleSignInAccount. The Stub registers under a fixed descriptor and checks the interface token.
 * It reads the int first, then a presence flag that decides whether the account is unmarshaled or
 * left null, and passes both to onSignInResult. This read order must match the order the sender
 * writes in. Any other code goes to Binder's default handling.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GoogleSignInCallback extends IInterface
{
  void onSignInResult(int aResult, GoogleSignInAccount aAccount);
  public static abstract class Stub extends Binder implements GoogleSignInCallback
  {
    
	public Stub()
    {
      this.attachInterface( this, "jp.gr.java_conf.example.android.storageservice.IGoogleSignInCallback");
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
          out.writeString("jp.gr.java_conf.example.android.storageservice.IGoogleSignInCallback");
          return true;
        }
        case TRANSACTION_onSignInResult: {
          in.enforceInterface("jp.gr.java_conf.example.android.storageservice.IGoogleSignInCallback");
          int _arg0;
          _arg0 = in.readInt();
          GoogleSignInAccount _arg1;
          if ( (0 != in.readInt())) {
            _arg1 = GoogleSignInAccount.CREATOR.createFromParcel(in);
          }
          else {
            _arg1 = null;
          }
          this.onSignInResult(_arg0, _arg1);
          return true;
        }
      }
      return super.onTransact(code, in, out, flag);
    }
    /**
     * Call code offset 0; the sender must use the same number for this call.
     */
    static final int TRANSACTION_onSignInResult = IBinder.FIRST_CALL_TRANSACTION + 0;
  }
  
}
