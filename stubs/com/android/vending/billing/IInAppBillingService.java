// Stands in for the Play billing service's AIDL interface (in-app billing API v3), in-process only.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * No proxy without the AIDL tool: only a service in this process answers.
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (null == obj) {
				return null;
			}
			IInterface cLocal = obj.queryLocalInterface(DESCRIPTOR);
			return cLocal instanceof IInAppBillingService ? (IInAppBillingService) cLocal : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}
}
