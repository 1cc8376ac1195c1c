/*
 * Plain holder with public mutable fields and a no-argument constructor. Every string field keeps
 * its underscore name, such as formatted_address, and stays null until it is filled.
 */
package com.zalvoria.libsv1.misc.location;

import com.baidu.mapapi.model.LatLng;

/**
 * 逆地理编码（坐标→地址）的结果
 */
public class BDApiPoiResult
{
	/** 查询的坐标 */
	public LatLng	location;
	/** 0成功；-1 HTTP请求失败，-2解析出错，-3没有结果；其他为服务返回的状态 */
	public int		status;
	public String	formatted_address;
	public String	cityCode;
	public String	sematic_description;
	public String	business;
	public String	city;
	public String	country;
	public String	direction;
	public String	distance;
	public String	district;
	public String	province;
	public String	street;
	public String	street_number;
	public String	country_code;

	public BDApiPoiResult()
	{
	}
}
