/*
 * Shared log tag, the file names of the two SharedPreferences stores for the cart and the user
 * record, and the base HTTP address.
 */
package com.lanrorex.common;

public class Constants {
    public static final String TAG="com.lanrorex.zerobuy";
    public static final String SHOP_CAR_FILEPATH="ssehomeshopcar.dat";
    public static final String USERINFO_FILEPATH="ssehomeuserinfo.dat";
    public static final String HTTP_ROOT="http://www.demo-shop.example";
}
