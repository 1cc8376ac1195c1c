/*
 * Wraps the "insurance/..." calls. Each adds the current user's id and token from UserInfo to a
 * DataItem and posts its toUriBytes form through DataCenter.doPost. obtainInsurance,
 * savePolicyHolder and saveInsured take the DataItem from the caller. For those three the caller
 * chooses every other field, and the item passed in is changed in place. The other calls build a
 * fresh item, and every result is returned unchanged.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiInsurance {	
	public static DataResult getInsuranceList()
	{
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
			
		return DataCenter.doPost("insurance/getInsuranceList",postItem.toUriBytes());
	}	
	
	public static DataResult getPolicyInfo(String id)
	{
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
				
		// The policy id goes under the generic key "id".
		postItem.setString("id", id);
		
		return DataCenter.doPost("insurance/getPolicyInfo",postItem.toUriBytes());
	}
	
	public static DataResult getInsurance()
	{
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
			
		return DataCenter.doPost("insurance/getInsurance",postItem.toUriBytes());
	}	
	
	/**
	 * The caller's item must already hold the other fields the server needs, since this method
	 * only adds userId and userToken before posting.
	 */
	public static DataResult obtainInsurance(DataItem postItem)
	{
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
			
		return DataCenter.doPost("insurance/obtainInsurance",postItem.toUriBytes());
	}	
	
	public static DataResult savePolicyHolder(DataItem postItem){
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		
		return DataCenter.doPost("insurance/savePolicyHolder",postItem.toUriBytes());
	}	
	
	public static DataResult getInsuredList(){
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		
		return DataCenter.doPost("insurance/getInsuredList",postItem.toUriBytes());
	}	
	
	public static DataResult saveInsured(DataItem postItem){
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
		
		return DataCenter.doPost("insurance/saveInsured",postItem.toUriBytes());
	}	
	
	public static DataResult getPolicyList(int pageno, int pagesize)
	{
		DataItem postItem = new DataItem();
		postItem.setString("userId", UserInfo.getUserId());
		postItem.setString("userToken", UserInfo.getUserToken());
			
		// The keys match the other list calls, but the arguments come as pageno before pagesize.
		postItem.setInt("pageno", pageno);
		postItem.setInt("pagesize", pagesize);
		
		return DataCenter.doPost("insurance/getPolicyList",postItem.toUriBytes());
	}
}
