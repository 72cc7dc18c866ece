package com.lorletec.tv.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lorletec.tv.sdk.core.manager.SDKManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@SuppressLint("DefaultLocale")
public class NetworkUtil {
	
	/**
	 * 获取网络名称
	 * @param context
	 * @return
	 */
	public static String getNetworkName(Context context){
		String networkName = "";
		int type = getNetType(context);
		if (type == ConnectivityManager.TYPE_WIFI) {
			networkName = getWifiName(context);
			DWBLOG.e("ali network util get wifi Name="+networkName);
		} else if (type == ConnectivityManager.TYPE_ETHERNET) {
			networkName = "有线网络";
		}else{
			networkName = "无网络";
		}
		return networkName;
	}
	
	/**
	 * 获取IP地址
	 * @param context
	 * @return
	 */
	public static String getIP(Context context) {
		String ip = "";
		if (isNetOk(context)) {
			int type = NetworkUtil.getNetType(context);
			if (type == ConnectivityManager.TYPE_WIFI) {
				ip = NetworkUtil.getWifiIP();
			} else if (type == ConnectivityManager.TYPE_ETHERNET) {

					ip = NetworkUtil.getEthernetIP(context);
			}else{
				DWBLOG.e("Network type="+type);
			}
		}
		return ip;
	}
	
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetOk(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null || !netInfo.isConnected()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 获取已连接网络类型
	 * @param context
	 * @return
	 */
	private static int getNetType(Context context) {
		int type = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				type = networkInfo.getType();
			}
		}
		return type;
	}
	
	/**
	 * wifi下的IP地址
	 * @return
	 */
	private static String getWifiIP() {
		String ipAddress = null;
		try {
			WifiManager wifiManager = (WifiManager)SDKManager.getInstance().getActivity().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			if(info!=null){
				ipAddress = convertIntToIp(info.getIpAddress());
			}
		} catch (Exception e) {
			DWBLOG.e("getWifiIP error.");
		}
		return ipAddress;
	}
	
	private static String convertIntToIp(int ipAddress){
		return new StringBuilder().append(ipAddress & 0xFF).append(".")
				.append((ipAddress >> 8) & 0xFF).append(".")
				.append((ipAddress >> 16) & 0xFF).append(".")
				.append(ipAddress >> 24 & 0xFF).toString();
	}
	
	private static String getEthernetIP(Context context){
		String ip = null;
		try {
			ip = getIpAddress();
			DWBLOG.e("ip"+ip);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		return ip;
	}
	
	/**
	 * 获取当前连接网络名称：WIFI下
	 * @param context
	 * @return
	 */
	private static String getWifiName(Context context) {
		String ssid = null;
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			wifiManager.getDhcpInfo();
			if(info!=null){
				ssid = info.getSSID();
			}
		} catch (Exception e) { }
		return ssid;
	}
	
	/**
	 * 子网掩码
	 * @param context
	 * @return
	 */
	public static String getNetmask(Context context){
		String netmask = "";
		int type = getNetType(context);
		if(type == ConnectivityManager.TYPE_WIFI){
			try {
				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				return convertIntToIp(wifiManager.getDhcpInfo().netmask);
			} catch (Exception e) {
				DWBLOG.e("getNetmask error.");
			}
		}else if(type == ConnectivityManager.TYPE_ETHERNET){
			return "";
		}
		return netmask;
	}
	
 	public static String getIpAddress() throws SocketException {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();// 得到每一个网络接口
				if (nif.getName().toLowerCase().equals("eth0") || nif.getName().toLowerCase().equals("wlan0")) {
					Enumeration<InetAddress> inet = nif.getInetAddresses();
					// 遍历每一个接口绑定的所有ip
					while (inet.hasMoreElements()) {
						InetAddress ip = inet.nextElement();
						if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
							ipaddress = ip.getHostAddress();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ipaddress;
	}
}
