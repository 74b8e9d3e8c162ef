package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Declaration of the platform's hidden telephony interface, as apps declare it, so that the call
 * screen compiles against endCall(). At run time the platform's own interface is used; newer ones
 * no longer have endCall().
 */
public interface ITelephony {
    boolean endCall() throws RemoteException;
}
