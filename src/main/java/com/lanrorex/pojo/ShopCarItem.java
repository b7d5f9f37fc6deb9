/*
 * Holds one cart entry as plain fields, each with a getter and a setter; nothing is computed or
 * checked here, so callers keep total and checked in step with price, postage and count.
 */
package com.lanrorex.pojo;

import android.graphics.Bitmap;

/**
 * 购物车商品，由ShopCarData以JSON保存；图片不保存
 */
public class ShopCarItem
{
	private String id;
	private String name;
	/**
	 * Prices are whole units; the cart test sums 99 + 10 + 58 and shows ￥167.
	 */
	private int price;
	private int kuaiDi;// 快递费
	private int num;
	/**
	 * Line total, set by the cart code; the cart test expects 2 × 99 + 10 = 208, so postage is
	 * counted once per line.
	 */
	private int total;
	private boolean checked;
	private String imgurl;
	private String desc;
	/**
	 * Null after the cart is read back, because transient fields are skipped; the cart screen
	 * fills it in as pictures arrive.
	 */
	private transient Bitmap bitmap;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id=id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public int getPrice()
	{
		return price;
	}

	public void setPrice(int price)
	{
		this.price=price;
	}

	public int getKuaiDi()
	{
		return kuaiDi;
	}

	public void setKuaiDi(int kuaiDi)
	{
		this.kuaiDi=kuaiDi;
	}

	public int getNum()
	{
		return num;
	}

	public void setNum(int num)
	{
		this.num=num;
	}

	public int getTotal()
	{
		return total;
	}

	public void setTotal(int total)
	{
		this.total=total;
	}

	public boolean getChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked=checked;
	}

	public String getImgurl()
	{
		return imgurl;
	}

	public void setImgurl(String imgurl)
	{
		this.imgurl=imgurl;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc=desc;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap=bitmap;
	}
}
