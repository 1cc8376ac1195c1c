/*
 * Reads contacts from the phone's contacts provider and from the SIM's icc/adn provider into one
 * DataResult, with the phone entries first. For each phone row with a non-empty number it records
 * the number, contact id, name, first email, first IM row's data5 as qqnum and photo id. It also
 * decodes a photo bitmap into a map keyed by photo id. SIM rows carry only id, name and number.
 * The photo map is filled only as a side effect of getContacts, so before that call
 * getContactsPhoto returns an empty map or null bitmaps.
 */
package com.zalvoria.libsv2.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv2.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 通讯录逻辑操作类
 */
public class GetLocalContactsList {

	//查询通讯录时取的列
	private static final String[] PHONES_PROJECTION = new String[] {
        Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID };
	
	//联系人ID
    final int PHONES_CONTACT_ID_INDEX = 0;
    //联系人名称
    final int PHONES_DISPLAY_NAME_INDEX = 1;
    //电话号码
    final int PHONES_NUMBER_INDEX = 2;
    //头像ID
    final int PHONES_PHOTO_ID_INDEX = 3;
    
	//联系人头像
	private Map<Long, Bitmap> mContactsPhonto = new HashMap<Long, Bitmap>();
	
	/**
	 * Used only for its content resolver and resources.
	 */
	private Context mContext ;
	
	/**
	 * 构造函数
	 * @param context  上下文
	 */
	public GetLocalContactsList(Context context){
		
		this.mContext = context;
	}
	
	/**
	 * 得到手机通讯录联系人信息
	 */
	public DataResult getContacts() {
		
		// SIM entries are appended to the phone result, which is then returned.
		DataResult phones = getPhoneContacts() ;
		
		DataResult sim = getSIMContacts() ;
		
		phones.append(sim);
		
		return phones;
	}
	
	/**
	 * 获取联系人头像
	 * @return
	 */
    public Map<Long, Bitmap> getContactsPhoto(){
    	
    	return mContactsPhonto;
    }
    
    /**
     * 得到联系人头像
     * @param photoId
     * @return
     */
    public Bitmap getContactsPhoto(Long photoId){
    	
    	// Contacts that share a photo id share one entry, and the last row written wins.
    	Bitmap bmp = mContactsPhonto.get(photoId);
		return bmp ;
	}
    
    /**
     * 得到手机通讯录联系人信息
     */
    private DataResult getPhoneContacts() {
    	DataResult contactsResult =new DataResult(); 
        ContentResolver resolver = mContext.getContentResolver(); 
 
         // 获取手机联系人 
         Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, null); 
 
         // A null cursor yields an empty result. Phone.CONTENT_URI has one row per phone number,
         // so a contact with two numbers gives two items.
         if(phoneCursor != null){ 
             while(phoneCursor.moveToNext()){
            	 
             DataItem contactItem = new DataItem();
             
             //得到手机号码
             String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX); 
             
             //当手机号码为空的或者为空字段 跳过当前循环 
             if(TextUtils.isEmpty(phoneNumber)) 
                    continue; 
             
             contactItem.setString("phoneNumber", phoneNumber);
 
             // 得到联系人ID
             Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX); 
             contactItem.setLong("contactid", contactid);
             
             //得到联系人名称 
             String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX); 
 
             contactItem.setString("contactName", contactName);
             
             //得到联系人email
             Cursor emails = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactid, null, null);
             // Only the first email row is kept; contacts without email get no email key.
             if(emails.moveToFirst()){

            	 String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
            	 contactItem.setString("email", email);

             }  
             emails.close();

             // IM rows are matched by CONTACT_ID using the contact id value. Only the first
             // row's data5 is stored as qqnum.
             Uri u = Uri.parse("content://com.android.contacts/data");      
             String where = ContactsContract.Data.CONTACT_ID +" = "+ contactid
            		 +" AND "+ContactsContract.Data.MIMETYPE +" ='vnd.android.cursor.item/im'";
             Cursor cursor = mContext.getContentResolver().query(u, null, where, null, null);  
             if(cursor.moveToFirst()) {  
            	 String qq = cursor.getString(cursor.getColumnIndex("data5"));  
            	 contactItem.setString("qqnum", qq);
             }   
             cursor.close();
             
             //得到联系人头像ID 
             Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX); 
             contactItem.setLong("photoid", photoid);
             
             //得到联系人头像Bitamp 
             Bitmap contactPhoto = null; 
		
             //photoid 大于0 表示联系人有头像 如果没有给默认头像 
             if(photoid > 0 ) { 
            	 // The photo stream is looked up by contact id, but the bitmap is stored under the
            	 // photo id.
            	 Uri uri =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactid); 
            	 InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri); 
            	 contactPhoto = BitmapFactory.decodeStream(input); 
             }else { 
                 // Any photo id of zero or below gets the default head picture, decoded again for
                 // each such row.
                 contactPhoto = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mine_mom_circle_headpic_default); 
             } 
                  
             mContactsPhonto.put(photoid, contactPhoto); 
             contactsResult.addItem(contactItem);
         } 
         // Closed only after every row has been read.
         phoneCursor.close(); 
        } 
        
        return contactsResult;
    }
    
    /**
     * 得到手机SIM卡联系人人信息
     */
    private DataResult getSIMContacts() {
    	
    	DataResult contactsResult =new DataResult(); 
        ContentResolver resolver = mContext.getContentResolver(); 
        
     // 获取Sims卡联系人 
        Uri uri = Uri.parse("content://icc/adn"); 
        // Queried with no projection; a null cursor gives an empty SIM result.
        Cursor phoneCursor = resolver.query(uri, null, null, null, null);
 
         if(phoneCursor != null){ 
             while(phoneCursor.moveToNext()){
            	 
            DataItem contactItem = new DataItem();
             
             //得到手机号码
             String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("number")); 
             
             //当手机号码为空的或者为空字段 跳过当前循环 
             if(TextUtils.isEmpty(phoneNumber)) 
                    continue; 
 
             // 得到联系人名称 
             String contactName = phoneCursor.getString(phoneCursor.getColumnIndex("name"));
             
             // 得到联系人ID
             Long contactid = phoneCursor.getLong(phoneCursor.getColumnIndex("_id")); 
             
             // The SIM rows are read by the column names of the SIM provider.
             contactItem.setLong("contactid", contactid);
             // SIM items get no photo id, email or qqnum, and no entry in the photo map.
             contactItem.setString("contactName", contactName);
             contactItem.setString("phoneNumber", phoneNumber);
             
             contactsResult.addItem(contactItem);
         } 
         
         phoneCursor.close(); 
        } 
 
        return contactsResult;
    }
    
    /** 
     * 由文本ID读取头像
    * @param c                     context 
    * @param rawContractId        raw_contact_id 
    * @param defaultIco            默认头像图标 
    * @return                    头像数据(Bitmap类型) 
     */ 
    private static Bitmap getContactPhoto(Context c,String rawContractId,int defaultIco) {
        // Starts as an empty array so that a missing photo row gives length 0 and the default
        // icon. It reads the data15 blob of the first photo data row for the raw contact id, and
        // falls back to defaultIco when the blob is null or empty.
        byte[] data = new byte[0];
        Uri u = Uri.parse("content://com.android.contacts/data");          
        String where = "raw_contact_id = " + rawContractId +" AND " +
           "mimetype ='vnd.android.cursor.item/photo'";
        Cursor cursor = c.getContentResolver().query(u, null, where, null, null);  
        if(cursor.moveToFirst()){  
           data = cursor.getBlob(cursor.getColumnIndex("data15"));  
        } 
        cursor.close();
        if(data==null || data.length==0){   
        return BitmapFactory.decodeResource(c.getResources(), defaultIco); 
        }else{                
        return BitmapFactory.decodeByteArray(data, 0, data.length); 
        }
    } 
}
