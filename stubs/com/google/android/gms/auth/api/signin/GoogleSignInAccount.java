// Stand-in for Google Sign-In's GoogleSignInAccount, which is not served here: an account is only its
// email, written to and read from a Parcel as the storage service's callback passes it.
package com.google.android.gms.auth.api.signin;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleSignInAccount implements Parcelable {
    public static final Creator<GoogleSignInAccount> CREATOR = new Creator<GoogleSignInAccount>() {
        @Override
        public GoogleSignInAccount createFromParcel(Parcel in) {
            return new GoogleSignInAccount(in.readString());
        }

        @Override
        public GoogleSignInAccount[] newArray(int size) {
            return new GoogleSignInAccount[size];
        }
    };

    private final String email;

    /**
     * Public here and holding only an email, unlike the SDK class, which has no public constructor
     * and also carries id, name and tokens.
     */
    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof GoogleSignInAccount) && email.equals(((GoogleSignInAccount) o).email);
    }

    @Override
    public int hashCode() {
        return email.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(email);
    }
}
