/*
 * Keeps the shopping cart in a private SharedPreferences file, one entry per item, keyed by the
 * item id and holding the item as Gson JSON. Add parses an incoming JSON object into a
 * ShopCarItem, serialises it again and writes it. Delete removes a batch of ids in one commit.
 * getAll decodes the stored values back into a list. Register and UnRegister attach change
 * listeners to the same file, so a screen can refresh after Add or Delete commit.
 */
package com.lanrorex.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanrorex.common.Constants;
import com.lanrorex.pojo.ShopCarItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarData {
	
	/**
	 * 添加到购物车，统一使用ShopCarItem格式
	 */
	public static boolean Add(String jsonItem,Activity act)
	{
		ShopCarItem item = new ShopCarItem();
		try {
			// Each of the five keys must be present with the right type (price and kuaidi as
			// ints). A missing key or a wrong type throws JSONException, which shows the raw input
			// in a toast and returns false before anything is written.
			JSONObject json = new JSONObject(jsonItem);
			item.setId(json.getString("id"));
			item.setPrice(json.getInt("price"));
			item.setKuaiDi(json.getInt("kuaidi"));
			item.setName(json.getString("name"));
			item.setImgurl(json.getString("jpgpath"));
		} catch (JSONException e1) {
			e1.printStackTrace();
			final String errMsg = "数据错误" + jsonItem;
			Log.e(Constants.TAG, errMsg);
			Toast.makeText(act, errMsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		SharedPreferences sharedPreferences = act.getSharedPreferences(Constants.SHOP_CAR_FILEPATH, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String itemStr="";
        try
        {
        	itemStr =  gson.toJson(item);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(item.getId()))
        {
        	editor.remove(item.getId());
        }
        // Because the key is the item id, adding the same id twice leaves one entry holding the
        // latest data rather than two entries. commit writes at once and notifies registered
        // listeners with that id.
        editor.putString(item.getId(), itemStr);
        editor.commit();
        Toast.makeText(act,"商品" + item.getName() + "加入购物车",Toast.LENGTH_SHORT).show();
		return true;
	}
	
	/**
	 * 从购物车删除
	 */
	public static boolean Delete(List<String> idlist,Activity act)
	{
		SharedPreferences sharedPreferences = act.getSharedPreferences(Constants.SHOP_CAR_FILEPATH, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Ids that are not stored are ignored. An empty list commits no change, and the result is
		// true in every case.
		for (String id : idlist) {
			editor.remove(id);
		}
		editor.commit();
		return true;
	}
	
	/**
	 * The listener receives the changed key, an item id, after each Add or Delete commit.
	 * UnRegister must be given the same listener instance to detach it.
	 */
	public static boolean Register(Activity act,SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		SharedPreferences sharedPreferences = act.getSharedPreferences(Constants.SHOP_CAR_FILEPATH, Context.MODE_PRIVATE);
		sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
		return true;
	}
	
	public static boolean UnRegister(Activity act,SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		SharedPreferences sharedPreferences = act.getSharedPreferences(Constants.SHOP_CAR_FILEPATH, Context.MODE_PRIVATE);
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
		return true;
	}
	
	/**
	 * A null activity yields an empty list, not null. Otherwise the list holds one item per stored
	 * entry, in the map's iteration order, which is not the order of adding.
	 */
	public static ArrayList<ShopCarItem> getAll(Activity act)
	{
		ArrayList<ShopCarItem> plist = new ArrayList<>();
		if (act == null)
		{
			System.out.println("ShopCarData.getAll---------");
			return plist;
		}
		SharedPreferences sharedPreferences = act.getSharedPreferences(Constants.SHOP_CAR_FILEPATH, Context.MODE_PRIVATE);
		Map<String,?> keys = sharedPreferences.getAll();
		if (keys != null)
		{
		    Set<?> entryset = keys.entrySet();
		    if (entryset != null)
		    {
		        Iterator<?> iterator = entryset.iterator();
		        if (iterator != null)
		        {
		        	while (iterator.hasNext())
		        	{
		        	    @SuppressWarnings("unchecked")
		        		Map.Entry<String,String> entry=(Map.Entry<String,String>)  iterator.next();  
		        		String value = entry.getValue();
		        		Gson gson = new Gson();
		        		try
		        		{
		        			// A value Gson cannot parse is printed and skipped, so one bad entry
		        			// does not stop the rest of the cart from loading.
		        			ShopCarItem item = gson.fromJson(value, ShopCarItem.class);
			        		plist.add(item);
		        		}
		        		catch (Exception e)
		                {
		                    e.printStackTrace();
		                }
		        	}
		        }
		    }
		}
		return plist;
	}
}
