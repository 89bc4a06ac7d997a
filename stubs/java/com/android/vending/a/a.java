package com.android.vending.a;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * STAND-IN for the market's billing service binder interface (the store app is not here).
 */
public interface a {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
