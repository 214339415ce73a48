/*
 * Holds a route URL plus a list of alternate addresses, and answers whether a given URL is among
 * them. GetServerUrl returns the fixed plugin server address from VersionInfo.
 */
package com.obvelia;

import com.iflytek.business.common.serverinterface.VersionInfo;

import java.util.Vector;

public class ObveLiaServerAddress
{
	public static String GetServerUrl()
	{
		return VersionInfo.PLUGIN_SERVER_ADDRESS;
	}
	
	//检查是否存在routeurl或者route备用地址中是否存在address
	public static boolean CheckHasAddress(ObveLiaServerAddress serverAddress,String address)
	{
		boolean flag = false;
		if(serverAddress != null && address != null )
		{
			//检查routeurl
			if(serverAddress.routeurl != null && serverAddress.routeurl.equals(address))
			{
				return true;
			}
			
			//检查辅助地址中是否存在
			if(serverAddress.addresses!= null )
			{
				ServerAddress add;
				int len = serverAddress.addresses.size();
				for(int i = 0; i < len; i++)
				{
					add = serverAddress.addresses.get(i);
					if(add.url != null && add.url.equals(address))
					{
						return true;
					}
				}
			}
		}
		return flag;
	}
	
	public String routeurl;
	public Vector<ServerAddress> addresses;
	public int index;
	
	public ObveLiaServerAddress()
	{
		routeurl = null;
		addresses = null;
		// The index starts at -1, outside any valid position in addresses.
		index = -1;
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing ObveLiaServerAddress.
	 */
	class ServerAddress
	{
		String url;  //备用地址
		int id;
		int isCore;
		
		ServerAddress()
		{
			url = null;
			id = 0;
			isCore = 0;
		}
	}
}
