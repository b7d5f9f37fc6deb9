/*
 * Hosts the main screen: a content area that shows one of three fragments, an options menu that
 * opens the login and demo screens, and a handler that opens GoodTopActivity as a separate screen.
 * The handlers take the clicked View, as layout onClick methods do. Each page handler builds a
 * fresh fragment and replaces whatever main_content holds.
 */
package com.lanrorex.zerobuy;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanrorex.other.GoodTopActivity;
import com.lanrorex.study.ListViewDemoActivity;
import com.lanrorex.study.WebViewDemoActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a first start; after a restart the FragmentManager restores the shown page
        // itself, and adding one here would replace it with the first page.
        if (savedInstanceState == null) {
            showPage(new StockRightFragment());
        }
    }

    private void showPage(Fragment fragment)
    {
        // commit() is asynchronous: the new page appears once the main looper runs the
        // transaction, which is why tests idle the looper after a click.
        getFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    public void onStockRight(View view)
    {
        showPage(new StockRightFragment());
    }

    public void onSecondKill(View view)
    {
        showPage(new SecondKillFragment());
    }

    public void onShopCar(View view)
    {
        showPage(new ShopCarFragment());
    }

    public void onGoodTop(View view)
    {
        Intent i = new Intent(this, GoodTopActivity.class);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_login:
                startActivity(new Intent(this, LoginActivity.class));
                return true;
            case R.id.menu_listviewdemo:
                startActivity(new Intent(this, ListViewDemoActivity.class));
                return true;
            case R.id.menu_webviewdemo:
                startActivity(new Intent(this, WebViewDemoActivity.class));
                return true;
        }
        // Items not handled above go to the superclass, so other handlers can still see them.
        return super.onOptionsItemSelected(item);
    }
}
