package com.dorrotor.license;

import java.util.Hashtable;

public class Container 
{
	protected static Hashtable store = new Hashtable();
	
	public static void put(Object key, Object value)
	{
		store.put(key, value);
	}
	
	public static Object getValue(Object key)
	{
		return (store.get(key));
	}
}
