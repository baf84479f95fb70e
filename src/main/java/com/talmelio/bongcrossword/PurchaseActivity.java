/*
 * Shows the purchase screen: inflates its layout, installs the toolbar as the action bar with a
 * title and an up arrow, and applies the enter/exit transition.
 */
package com.talmelio.bongcrossword;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.res.ids.AttrIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringRes;
import app.res.ids.ViewIds;

public class PurchaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.purchase);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(StringRes.purchaseTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Applied after the layout is set, as on the other screens.
        overridePendingTransition(AttrIds.enter, AttrIds.exit);
    }
}
