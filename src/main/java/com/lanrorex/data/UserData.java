/*
 * Keeps at most one user record in its own private SharedPreferences file, stored as Gson JSON
 * under the user's id. Insert empties the file before writing, so each insert replaces the
 * previous user. getAll decodes the first entry that parses. Register and UnRegister let screens
 * react when Insert commits.
 */
package com.lanrorex.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanrorex.common.Constants;
import com.lanrorex.pojo.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UserData {
	/**
	 * With a null activity nothing is stored and the result is false. Otherwise the user is
	 * serialised and keyed by getId().
	 */
	public static boolean Insert(User user,Activity act)
    {
        if (act != null)
        {
        	Gson gson = new Gson();
        	String s = gson.toJson(user);
            SharedPreferences sharedPreferences = act.getSharedPreferences(Constants.USERINFO_FILEPATH, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // An editor applies clear() before its puts when it commits, whatever the call order.
            // Every earlier user is therefore gone before the new entry lands, which keeps the
            // file to a single record.
            editor.clear();
            editor.putString(user.getId(), s);
            editor.commit();
            return true;
        }
        else
        {
            return false;
        }
    }
	/**
	 * 只支持一个用户，返回第一个用户信息
	 */
	public static User getAll(Activity act)
	{
		// Returns null for a null activity, an empty file, or a file in which no entry parses.
		if (act == null)
		{
			System.out.println("UserData.getAll---------");
			return null;
		}
		ArrayList<User> plist = new ArrayList<>();
		SharedPreferences sharedPreferences = act.getSharedPreferences(Constants.USERINFO_FILEPATH, Context.MODE_PRIVATE);
		Map<String,?> keys = sharedPreferences.getAll();
		if (keys == null)
		{
			return null;
		}
		Set<?> entryset = keys.entrySet();
		if (entryset == null)
		{
			return null;
		}
		Iterator<?> iterator = entryset.iterator();
		if (iterator == null)
		{
			return null;
		}
		// Returns as soon as one entry parses. Entries that throw are printed and the loop moves
		// on to the next one.
		while (iterator.hasNext())
		{
		    @SuppressWarnings("unchecked")
			Map.Entry<String,String> entry=(Map.Entry<String,String>)  iterator.next();  
			String value = entry.getValue();
			Gson gson = new Gson();
			try
			{
				User user = gson.fromJson(value, User.class);
				plist.add(user);
	    		return user;
			}
			catch (Exception e)
            {
                e.printStackTrace();
            }
		}
		// Reached only when no entry parsed, so the list is empty here and null is returned.
		if (plist.size() < 1)
		{
			return null;
		}
		return plist.get(0);
	}
	/**
	 * Unlike Insert and getAll, this needs a non-null activity. The listener fires with the user
	 * id key whenever Insert commits.
	 */
	public static boolean Register(Activity act,SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		System.out.println("UserData.Register---------");
		SharedPreferences sharedPreferences = act.getSharedPreferences(Constants.USERINFO_FILEPATH, Context.MODE_PRIVATE);
		sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
		return true;
	}
	public static boolean UnRegister(Activity act,SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		System.out.println("UserData.UnRegister---------");
		SharedPreferences sharedPreferences = act.getSharedPreferences(Constants.USERINFO_FILEPATH, Context.MODE_PRIVATE);
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
		return true;
	}
}
