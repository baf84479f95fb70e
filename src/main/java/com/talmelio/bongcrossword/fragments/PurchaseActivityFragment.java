/*
 * Binds to the Play Store in-app billing service when the fragment is created. Once the view
 * exists, a background AsyncTask queries subscription details for two fixed product ids. The
 * ServiceConnection keeps the bound interface in billingService, where the task reads it. Parsed
 * results come back through a ProductsCallback, which either hides the progress and status views
 * or shows a fixed no-data message. The service is unbound in onDestroy only while billingService
 * is non-null.
 */
package com.talmelio.bongcrossword.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import callbacks.ProductsCallback;

public class PurchaseActivityFragment extends Fragment {

    /**
     * Set when the binding connects and cleared on disconnect; doInBackground calls into it
     * directly.
     */
    private IInAppBillingService billingService;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.fragment_purchase, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After onServiceDisconnected has cleared billingService, this check skips the unbind
        // call.
        if (billingService != null) {
            getActivity().unbindService(serviceConnection);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadProducts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is limited to the Play Store package, so the bind can only reach that app's
        // billing service; BIND_AUTO_CREATE starts the service if it is not running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void loadProducts() {
        // A null or empty list shows the no-products message; any other list only changes the
        // visibility of the two status views.
        SkuDetailsTask skuDetailsTask = new SkuDetailsTask(new ProductsCallback() {
            @Override
            public void onSuccess(List products) {
                if (products == null || products.isEmpty()) {
                    showNoProducts();
                } else {
                    hideStatusViews(products);
                }
            }

            @Override
            public void onError(Exception ex) {

            }
        });
        // doInBackground does not read its Integer argument, so the value passed here does not
        // change the query.
        skuDetailsTask.execute(Integer.MIN_VALUE);
    }

    private void hideStatusViews(List products) {
        getView().findViewById(ViewIds.purchase_progress).setVisibility(View.GONE);
        getView().findViewById(ViewIds.purchase_status).setVisibility(View.GONE);
    }

    private void showNoProducts() {
        getView().findViewById(ViewIds.purchase_progress).setVisibility(View.GONE);
        ((TextView) getView().findViewById(ViewIds.purchase_status)).setText("এই মুহূর্তে তথ্য উপলব্ধ নয়। অনুগ্রহ করে পুনরায় চেষ্টা করুন। ");
    }

    private class SkuDetailsTask extends AsyncTask<Integer, Void, Void> {
        private ProductsCallback callback;
        private List products = new ArrayList<>();
        private Exception error;

        public SkuDetailsTask(ProductsCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Integer... param) {

            try {
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add("premiumUpgrade");
                skuList.add("gas");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                // Asks billing API version 3 for items of type subs; the ids go under ITEM_ID_LIST
                // and details come back as JSON strings under DETAILS_LIST.
                Bundle skuDetails = billingService.getSkuDetails(3, getActivity().getPackageName(), "subs", querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");
                // Only response code 0 is parsed; any other code leaves products empty, which the
                // callback turns into the no-products message.
                if (response == 0) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String thisResponse : responseList) {
                        // A missing productId, price, title or description makes getString throw,
                        // which ends the loop and keeps only the products added before that entry.
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        String title = object.getString("title");
                        String description = object.getString("description");
                        products.add(new ProductInfo(sku, price, title, description));
                    }
                }
            } catch (Exception ex) {
                // The exception is only stored; onPostExecute still runs and calls onSuccess, so a
                // failed query reaches the no-products path rather than onError.
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverProducts(result);
        }

        @Override
        protected void onCancelled(Void result) {
            // Cancellation is the path to onError, and it passes the stored error, which is null
            // if nothing threw.
            deliverError(result);
        }

        protected void deliverError(Void result) {
            callback.onError(error);
        }

        protected void deliverProducts(Void result) {
            callback.onSuccess(products);
        }


    }

    /**
     * Holds the four strings read from one DETAILS_LIST entry.
     */
    private static class ProductInfo {
        String productId;
        String price;
        String title;
        String description;

        public ProductInfo(String productId, String price, String title, String description) {
            this.productId = productId;
            this.price = price;
            this.title = title;
            this.description = description;
        }
    }

}
