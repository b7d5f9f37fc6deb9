/*
 * Plain holder of a user's id, name, password and address, with no checks; the store keeps one of
 * these at a time, so saving a second user replaces the first.
 */
package com.lanrorex.pojo;

/**
 * 用户信息，由UserData以JSON保存
 */
public class User
{
	private String id;
	private String name;
	private String passwd;
	private String address;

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

	public String getPasswd()
	{
		return passwd;
	}

	public void setPasswd(String passwd)
	{
		this.passwd=passwd;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address=address;
	}
}
