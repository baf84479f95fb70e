/*
 * Checks the signed-in user's subscription when started with the CHECK_PURCHASE action. It reads
 * the account's end time from the Realtime Database and, if that is missing or past, binds Google
 * Play's in-app billing service. Once connected, it looks up an active subscription for the
 * configured product id, writes the result as the account's receipt, and unbinds. onDestroy and
 * onUnbind also try to unbind, ignoring the error raised when no binding is held.
 */
package com.talmelio.services;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import app.res.ids.StringRes;

import app.puzzle.util.PuzzleKeys;

import model.PurchaseReceipt;

import java.util.ArrayList;

import org.json.JSONObject;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class PurchaseStateService extends IntentService {

	/**
	 * Called from onServiceConnected once billingService is set, which savePurchaseAndUnbind
	 * needs.
	 */
	static void onBillingConnected(PurchaseStateService receiver){
		receiver.savePurchaseAndUnbind();
	}

	ServiceConnection billingConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			onBillingConnected(PurchaseStateService.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on disconnect; savePurchaseAndUnbind skips unbinding while it is null.
			billingService = null;
		}
	};

	private void checkPurchaseState() {
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if(user!=null){
			FirebaseDatabase.getInstance().getReference()
			.child(PuzzleKeys.accountEndsAtPath(this, user.getUid()))
			.addListenerForSingleValueEvent(new ValueEventListener() {
				
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					// A missing end time counts as expired.
					boolean expired = true;
					if(snapshot.exists()){
						long endsAt = (Long) snapshot.getValue(Long.class);
						// The current time is cut to whole seconds before comparing: now 5678 ms
						// becomes 5000, so an end time of 5400 still counts as active.
						expired = (endsAt <= System.currentTimeMillis()/1000L*1000L);
					}
					if(expired){
						requestBillingBind(PurchaseStateService.this);
					}
				}
				
				@Override
				public void onCancelled(DatabaseError error) {
					
				}
			});
		}
	}
	
	static void requestBillingBind(PurchaseStateService receiver){
		receiver.bindBillingService();
	}

	protected IInAppBillingService billingService;

	private PurchaseReceipt queryActivePurchase(){
		PurchaseReceipt p=null;
		try { 
			String productId = getString(StringRes.subscription_product_id);
			Bundle ownedItems;
			// Asks billing API version 3 for owned subscriptions; response code 0 means success.
			ownedItems = billingService.getPurchases(3, getPackageName(), "subs", null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedProductIds = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				if(ownedProductIds.isEmpty()){
					return p;
				}
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

				// Purchase data, signatures and product ids are matched by index, and when several
				// entries match the product id the last one wins.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					JSONObject jO = new JSONObject(purchaseData);
					String signature = signatureList.get(i);
					String sku = ownedProductIds.get(i);
					if(productId.equalsIgnoreCase(sku)){
						p = new PurchaseReceipt();
						p.setProductId(sku);
						p.setPackageName(getPackageName());
						p.setPurchaseToken(jO.getString("purchaseToken"));
						try {
							p.setOrderId(jO.getString("orderId"));
						} catch (Exception e) {
							// Purchase data without an orderId gets order id TEST.
							p.setOrderId("TEST");
						}
					}
				}
			}
		} catch (Exception e) {
		}

		// Any billing or JSON error jumps here with whatever receipt was built so far, possibly
		// null.
		return p;
	}
	
	private void checkPurchase(){
		checkPurchaseState();
	}

	private void savePurchaseAndUnbind(){
		PurchaseReceipt p = queryActivePurchase();
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if(user!=null){
			String path = PuzzleKeys.accountMetadataPath(this, user.getUid())+"/receipt";
			// With no matching subscription p is null, and writing null removes the stored
			// receipt.
			FirebaseDatabase.getInstance().getReference().child(path).setValue(p);
		}
		if(billingService!=null){
			unbindService(billingConnection);	
		}
		
	}
	
	private void bindBillingService(){
		bindWithConnection(billingConnection);
	}

	protected void bindWithConnection(ServiceConnection connection){
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// BIND_AUTO_CREATE starts the billing service if needed; the connection arrives later
		// through billingConnection.
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public PurchaseStateService() {
		super("PurchaseStateService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			unbindService(billingConnection);	
		} catch (Exception e) {
			
		}
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Only the CHECK_PURCHASE action does anything; other intents are ignored.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.talmelio.cross.services.action.CHECK_PURCHASE".equals(action)) {
				checkPurchase();
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		try {
			unbindService(billingConnection);	
		} catch (Exception e) {
			
		}
		return super.onUnbind(intent);
	}
}
