/*
 * Screen that shows the activity_goodtop layout. onMainPage opens MainActivity, and onGoodTop
 * starts a further copy of this same screen.
 */
package com.lanrorex.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanrorex.zerobuy.MainActivity;
import com.lanrorex.zerobuy.R;

public class GoodTopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodtop);
    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute needs.
     */
    public void onMainPage(View view)
    {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }
    public void onGoodTop(View view)
    {
        Intent i = new Intent(this, GoodTopActivity.class);
        startActivity(i);
    }
}
