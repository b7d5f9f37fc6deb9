/*
 * Builds a ListView in code and fills it with four fixed labels through an ArrayAdapter, using the
 * platform's one-line item layout. The list is the whole screen and has no click handling.
 */
package com.lanrorex.study;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ListViewDemoActivity extends Activity {
	private ListView mListView;  
	private String [] items = {
			"1、ArrayAdapter_List", 
			"2、SimpleAdapter_List",  
			"3、SimpleCursorAdapter_List",  
	        "4、MyAdapter_List"};  
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		mListView = new ListView(this);   
		mListView.setAdapter(new ArrayAdapter<String>(this,  
					android.R.layout.simple_list_item_1,items));  
		setContentView(mListView);
	} 
}
