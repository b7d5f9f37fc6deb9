/*
 * Shows the shopping cart as a list whose rows have quantity plus/minus buttons and a checkbox,
 * and keeps a running total of the checked rows. Items are loaded from ShopCarData when the view
 * is created and again whenever a shared-preference change for a still-present key reaches this
 * fragment, which registers with ShopCarData in onViewCreated and unregisters in onDestroyView.
 * The fragment itself handles the row buttons and checkboxes; the adapter stores each row's
 * position in the views' tags so the handlers can find the item in data. Paying starts
 * WXPayEntryActivity for a result, and a successful result removes the checked items locally and
 * through ShopCarData.Delete.
 */
package com.lanrorex.zerobuy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrorex.data.ShopCarData;
import com.lanrorex.pojo.ShopCarItem;
import com.lanrorex.util.LoadImage;
import com.lanrorex.wxpay.WxConstants;

import java.util.ArrayList;

import net.sourceforge.gallarel.wxapi.WXPayEntryActivity;

public class ShopCarFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener , CheckBox.OnCheckedChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener
{
    private ListView listView = null;

    /**
     * The adapter holds this same list object, so changes made here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<ShopCarItem> data = new ArrayList<ShopCarItem>(10);
    private ShopCarListViewAdapter adapter = null;

    Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        System.out.println("onCreateView------------");
        View view = inflater.inflate(R.layout.shopcar_layout,container,false);

        view.findViewById(R.id.shopcar_gopay).setOnClickListener(this);
        view.findViewById(R.id.shopcar_godel).setOnClickListener(this);

        adapter = new ShopCarListViewAdapter(view.getContext(),data);
        // Handlers must be set before rows are drawn, because getView attaches them only when it
        // first builds a row's holder.
        adapter.setOnAddNumHander(this);
        adapter.setOnSubNumHander(this);
        adapter.SetOnCheckedChangeHander(this);


        listView = view.findViewById(R.id.shopcar_listView);
        if (listView != null){
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        System.out.println("onCreateView2------------");
        // Loads items before the total is shown so the first total includes them; images arrive
        // later from the background thread.
        initData();

        // Uses the freshly inflated view because getView() returns null until onCreateView has
        // returned.
        SetAllTotal(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        System.out.println("onViewCreated------------");
        // Paired with UnRegister in onDestroyView so change callbacks stop reaching a fragment
        // whose view is gone.
        ShopCarData.Register(this.getActivity(),this);
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("onStart------------");
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume------------");
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("onPause------------");

    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("onStop------------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("onDestroyView------------");
        ShopCarData.UnRegister(getActivity(),this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy------------");
    }


    /**
     * Rebuilds data from scratch; every item is reset to quantity 1 and checked, so earlier
     * quantity edits and unchecks are lost on each reload.
     */
    public void initData(){
        System.out.println("initData");
        data.clear();
        ArrayList<ShopCarItem> list = ShopCarData.getAll(getActivity());

        for(int i=0;i<list.size();i++){
            list.get(i).setNum(1);
            list.get(i).setChecked(true);
            // Example: price 30, num 1, kuaidi 5 gives a row total of 35.
            list.get(i).setTotal(list.get(i).getPrice() * list.get(i).getNum() + list.get(i).getKuaiDi());
            // The stored image value is treated as a file name under the images path, e.g. "a.jpg"
            // becomes ".../images/a.jpg".
            list.get(i).setImgurl("http://www.store.example/images/" + list.get(i).getImgurl());
            list.get(i).setDesc(list.get(i).getName());
            data.add(list.get(i));
        }
        initBitmap();
        System.out.println("initData2");
    }

    public void initBitmap(){
        // 在后台线程下载商品图片，完成后刷新列表
        System.out.println("initBitmap");
        // Iterates a copy of the list so a later initData clearing data does not disturb the loop;
        // the items themselves are shared, so bitmaps land on the objects the adapter shows.
        final ArrayList<ShopCarItem> items = new ArrayList<ShopCarItem>(data);
        new Thread(new Runnable(){
            public void run(){
                Bitmap bitmap = null;
                for (int i=0; i< items.size(); i++) {
                    // Images download one after another, and the list is refreshed once after all
                    // of them finish.
                    bitmap = LoadImage.getHttpBitmap(items.get(i).getImgurl());
                    items.get(i).setBitmap(bitmap);
                }
                // The adapter must be notified on the main thread, so the refresh is posted
                // through the handler.
                mHandler.post(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                System.out.println("initBitmap2");
            }
        }).start();
    }


    private void SetAllTotal(View view){
        TextView textView = view.findViewById(R.id.shopcar_moneysumer);
        textView.setText("￥" + String.valueOf(getAllTotal()));
    }

    /**
     * Only checked items count, and shipping is added even when the quantity is 0. Example: price
     * 30, num 2, kuaidi 5 checked gives 65; an unchecked row adds nothing.
     */
    private int getAllTotal(){
        int total = 0;
        for(int i=0;i<data.size();i++){
            if (data.get(i).getChecked()) {
                int price = data.get(i).getPrice();
                total += data.get(i).getNum() * price;
                total += data.get(i).getKuaiDi();
            }
        }
        return total;
    }

    /**
     * Same filter and order as getProductNumList, so position k in both lists refers to the same
     * item.
     */
    private ArrayList<String> getProductIdList(){
        ArrayList<String> al = new ArrayList<String>();
        for(int i=0;i<data.size();i++){
            if (data.get(i).getChecked()) {
                al.add(data.get(i).getId());
            }
        }
        return al;
    }

    private ArrayList<String> getProductNumList(){
        ArrayList<String> al = new ArrayList<String>();
        for(int i=0;i<data.size();i++){
            if (data.get(i).getChecked()) {
                al.add(String.valueOf(data.get(i).getNum()));
            }
        }
        return al;
    }


    @Override
    public void onClick(View view){
        // Position of the row, written into the button's tag by the adapter on every bind.
        Object tag = view.getTag();
        switch(view.getId()){
            case R.id.shopcar_item_product_add:
                if (tag != null && tag instanceof Integer)
                {
                    int position = (Integer)tag;
                    int num = data.get(position).getNum();
                    num++;
                    data.get(position).setNum(num);
                    // Recomputes the row total from the new quantity: 30*3+5 = 95 after raising 2
                    // to 3.
                    data.get(position).setTotal(num*data.get(position).getPrice() + data.get(position).getKuaiDi());
                    adapter.notifyDataSetChanged();
                    // getView() here is the fragment's root view, which holds the total label.
                    SetAllTotal(getView());
                }
                break;
            case R.id.shopcar_item_product_sub:
                if (tag != null && tag instanceof Integer)
                {
                    int position = (Integer)tag;
                    int num = data.get(position).getNum();
                    // Quantity stops at 0; a row at 0 stays in the list and still adds its
                    // shipping to the total when checked.
                    if (num > 0) {
                        num--;
                        data.get(position).setNum(num);
                        data.get(position).setTotal(num * data.get(position).getPrice() + data.get(position).getKuaiDi());
                        adapter.notifyDataSetChanged();
                        SetAllTotal(getView());
                    }
                }
                break;
            case R.id.shopcar_gopay:
                onGoPay(view);
                break;
            case R.id.shopcar_godel:
                onGoDel(view);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        System.out.println("onCheckedChanged");
        Object tag = compoundButton.getTag();
        // Called by user clicks and also when getView calls setChecked while binding a row, in
        // which case it writes back the state the item already has.
        if (tag != null && tag instanceof Integer)
        {
            int position = (Integer)tag;
            data.get(position).setChecked(isChecked);
            SetAllTotal(getView());
            System.out.println("onCheckedChanged2");
        }
    }


    public void onGoPay(View view)
    {
        Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
        // Sends the integer total and the NORMAL action type; the flash-sale screen sends the KILL
        // type instead.
        intent.putExtra(WxConstants.KEY_PAY_PAYSUM,getAllTotal());
        intent.putExtra(WxConstants.KEY_PAY_ACTIONTYPE,WxConstants.KEY_PAY_ACTIONTYPE_NORMAL);
        intent.putStringArrayListExtra(WxConstants.KEY_PAY_PAY_IDLIST,getProductIdList());
        intent.putStringArrayListExtra(WxConstants.KEY_PAY_PAY_NUMLIST,getProductNumList());
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    public void onGoDel(View view)
    {
        System.out.println("onGoDel");
        ArrayList<String> ll = new ArrayList<String>();
        // Walks backwards so removing an item does not shift indices still to be visited. With
        // items 0 and 2 of three checked: i=2 removed, i=1 kept, i=0 removed, giving ll = [id2,
        // id0].
        for(int i=data.size()-1;i>=0;i--){
            if (data.get(i).getChecked()) {
                ll.add(data.get(i).getId());
                data.remove(i);
            }
        }
        // The list is updated locally before ShopCarData.Delete so the screen reflects the removal
        // right away.
        SetAllTotal(getView());
        adapter.notifyDataSetChanged();
        System.out.println("onGoDel3");
        ShopCarData.Delete(ll,getActivity());
        System.out.println("onGoDel4");
    }


    /**
     * Binds each ShopCarItem to a recycled row view and routes the row's buttons and checkbox to
     * the handlers supplied by the fragment.
     */
    private class ShopCarListViewAdapter extends BaseAdapter
    {
        ArrayList<ShopCarItem>data = null;
        Context mContext = null;

        private View.OnClickListener onAddNumHander;
        private View.OnClickListener onSubNumHander;
        private CompoundButton.OnCheckedChangeListener OnCheckedChangeHander;

        public ShopCarListViewAdapter(Context context, ArrayList<ShopCarItem> data) {
            this.data = data;
            mContext = context;
        }

        public void setOnAddNumHander(View.OnClickListener onAddNumHander) {
            this.onAddNumHander = onAddNumHander;
        }

        public void setOnSubNumHander(View.OnClickListener onSubNumHander) {
            this.onSubNumHander = onSubNumHander;
        }

        public void SetOnCheckedChangeHander(CompoundButton.OnCheckedChangeListener OnCheckedChangeHander) {
            this.OnCheckedChangeHander = OnCheckedChangeHander;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            System.out.println("getItem");
            return data != null ? data.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            System.out.println("getView");

            View lv = null;
            // Reuses the recycled row when one is given; a new row is inflated without a parent.
            if (view == null) {
                lv = LayoutInflater.from(mContext).inflate(R.layout.shopcar_item, null);
            }
            else
            {
                lv = view;
            }

            ViewHolder viewHolder = (ViewHolder) lv.getTag();

            // A holder is built once per row view, and only then are the handlers attached.
            if (viewHolder == null)
            {
                viewHolder = new ViewHolder();
                viewHolder.item_product_id  = lv.findViewById(R.id.shopcar_item_product_id);
                viewHolder.item_product_price  = lv.findViewById(R.id.shopcar_item_product_price);
                viewHolder.item_product_sumer  = lv.findViewById(R.id.shopcar_item_product_sumer);
                viewHolder.item_product_num  = lv.findViewById(R.id.shopcar_item_product_num);
                viewHolder.item_product_img  = lv.findViewById(R.id.shopcar_item_product_img);
                viewHolder.item_product_desc  = lv.findViewById(R.id.shopcar_item_product_desc);

                viewHolder.item_product_add  = lv.findViewById(R.id.shopcar_item_product_add);
                viewHolder.item_product_add.setOnClickListener(onAddNumHander);
                viewHolder.item_product_sub  = lv.findViewById(R.id.shopcar_item_product_sub);
                viewHolder.item_product_sub.setOnClickListener(onSubNumHander);

                viewHolder.item_product_check  = lv.findViewById(R.id.shopcar_item_product_check);
                viewHolder.item_product_check.setOnCheckedChangeListener(OnCheckedChangeHander);

                lv.setTag(viewHolder);
            }

            viewHolder.item_product_id.setText(data.get(i).getId());
            viewHolder.item_product_price.setText("￥" + String.valueOf(data.get(i).getPrice()) );
            viewHolder.item_product_sumer.setText( "￥" + String.valueOf(data.get(i).getTotal()));
            viewHolder.item_product_num.setText(String.valueOf(data.get(i).getNum()));
            viewHolder.item_product_desc.setText(data.get(i).getDesc());
            viewHolder.item_product_img.setImageBitmap(data.get(i).getBitmap());

            // Tags are refreshed on every bind, so a recycled row's buttons and checkbox point at
            // its current position.
            viewHolder.item_product_add.setTag(Integer.valueOf(i));
            viewHolder.item_product_sub.setTag(Integer.valueOf(i));
            // The tag is set before setChecked, so the change callback that setChecked may fire
            // updates the item this row now shows.
            viewHolder.item_product_check.setTag(Integer.valueOf(i));
            if (data.get(i).getChecked()) {
                viewHolder.item_product_check.setChecked(true);
            } else {
                viewHolder.item_product_check.setChecked(false);
            }

            lv.setTag(viewHolder);
            return lv;
        }

        private final class ViewHolder {
            private TextView item_product_id;
            private TextView item_product_price;
            private TextView item_product_sumer;
            private TextView item_product_num;
            private ImageView item_product_img;
            private TextView item_product_desc;
            private ImageButton item_product_add;
            private ImageButton item_product_sub;
            private CheckBox item_product_check;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        System.out.println("onSharedPreferenceChanged:" + key);
        // Reloads only when the key is still present; a removed key does not trigger a reload.
        if (sharedPreferences.contains(key))
        {
            initData();
            System.out.println("onSharedPreferenceChanged2");
        }
    }


    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Matches the request code used in onGoPay.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK)
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("支付结果提示");
                dialog.setMessage("祝贺您结算支付成功");
                dialog.setPositiveButton("确定",null);
                dialog.create();
                dialog.show();
                // Removes the checked items, which are the ones sent for payment as long as no
                // checkbox changed in the meantime.
                onGoDel(getView());
            }
        }
    }
}
