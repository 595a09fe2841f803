// Stand-in for the DU ad network's offer wall: a plain screen that shows the KEY_TITLE it is given.
package com.duapps.ad.offerwall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfferWallAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("KEY_TITLE"));
        setContentView(title);
    }
}
