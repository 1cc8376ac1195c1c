/*
 * Shows one order as a list of rows built from a single API fetch. The constructors only store the
 * context; nothing is inflated until showOrderDetailView stores the order id and runs initView.
 * initView wires the back button, the contact-seller button and the list, and installs a
 * DataLoader whose fetchData calls ApiOrder.getOrderInfo, appends the detail into mOrderDetail and
 * flattens it through buildOrderResult. Each row carries flags and an "ID" holding a string
 * resource id, which onItemClick uses to open the buyer's homepage, ask the listener for the
 * course page, or open the dialer. Back and course navigation go through OnClickDoneListener.
 */
package com.zalvoria.libsv2.page.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.list.DataListView;
import com.zalvoria.libsv1.misc.Tips;
import com.zalvoria.libsv1.misc.repeater.DataAdapter;
import com.zalvoria.libsv1.misc.repeater.DataLoader;
import com.zalvoria.libsv1.view.TopTitleView;
import com.zalvoria.libsv2.R;
import com.zalvoria.libsv2.api.ApiOrder;
import com.zalvoria.libsv2.page.order.cell.OrderDetailSelector;
import com.zalvoria.libsv2.page.square.UserHomePageActivity;
import com.zalvoria.libsv2.util.ButtonBlockUtil;

public class OrderDetailView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener{
	public final static int ORDER_STATUS_CHANGED_RESULT=52011;
	private String mOrderId;
	private DataListView mListview;
	/**
	 * Merged detail of the fetched order; the click handlers read userId, courseId, title and
	 * coursePhone from it.
	 */
	private DataItem mOrderDetail = new DataItem();
	private DataResult  mOrderResult= new DataResult();
	private OnClickDoneListener mOnClickDoneListener;
	private Context mContext;
	
	public OrderDetailView(Context context) {
		super(context);
		this.mContext = context;

	}
	
	public OrderDetailView(Context context, AttributeSet attrs){
		super(context,attrs);
		this.mContext = context;
	}
	
	public OrderDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	
	public void setOnClickDoneListener(OnClickDoneListener l) {
		mOnClickDoneListener = l;
	}
	
	/**
	 * The id is stored before initView, so the loader's fetchData reads the right order.
	 */
	public void showOrderDetailView(String orderId){
		this.mOrderId = orderId;
		initView(mContext);
	}
	
	protected void initView(Context context) {
		// attachToRoot is true, so the layout becomes this view's children and the findViewById
		// calls on this view below find them.
		View mLayout = LayoutInflater.from(context).inflate(R.layout.order_detail_view, this,true);
		TopTitleView topView = (TopTitleView) mLayout.findViewById(R.id.top_title_view);
		topView.setTitle("订单状态");
		topView.getGoBackButton().setOnClickListener(this); 
		Button mContactButton = (Button) findViewById(R.id.order_detail_contact_seller_button);
		mContactButton.setOnClickListener(this);
		mListview = (DataListView) findViewById(R.id.order_detail_listview);
		// A colour value of 0 is fully transparent, so a pressed row shows no highlight.
		mListview.setSelector(new ColorDrawable(0x00));//去掉列表点击后的背景色
		mListview.setDivider(null);//去掉分割符
		mListview.setDataCellSelector(new OrderDetailSelector());
		mListview.setOnItemClickListener(this);
		mListview.setDataLoader(new DataLoader() {
			
			@Override
			public DataResult fetchData( DataAdapter adapter, int pageAt, int pageSize) {
				
				// pageAt and pageSize are ignored; the whole order comes back as one result.
				mOrderResult=ApiOrder.getOrderInfo(mOrderId);
				mOrderDetail.append(mOrderResult.detailinfo);
				return buildOrderResult(mOrderDetail);
			}

		}, true);
	}
	
	/**
	 * Checks run in order: the goToHomepage flag, then goToCourseDetail, then the "ID" of the two
	 * phone rows. Homepage navigation needs a non-empty userId and casts mContext to Activity, so
	 * this view must be created with an Activity context. The course callback fires only when a
	 * listener is set and courseId is non-empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		if(mListview == adapterView){
			DataItem clickItem =  mListview.getDataItem(position);
			if(clickItem.getBool("goToHomepage")){
				if(!TextUtils.isEmpty(mOrderDetail.getString("userId")) ){
					UserHomePageActivity.showUserHomePageActivity((Activity) mContext, mOrderDetail.getString("userId"));
				}
			} else if(clickItem.getBool("goToCourseDetail")){
				if(mOnClickDoneListener != null && !TextUtils.isEmpty(mOrderDetail.getString("courseId")))
					mOnClickDoneListener.JumpToCourseDetailPage( mOrderDetail.getString("courseId"), mOrderDetail.getString("title"));
				
			} else  if (R.string.mine_order_buyer_account == clickItem.getInt("ID")) { //联系买家
				String phoneNumber = clickItem.getString("value");
				if(!TextUtils.isEmpty(phoneNumber)) {
					callPhone(phoneNumber);
				}
			} else if(R.string.mine_order_buyer_phone == clickItem.getInt("ID")) {
				String phoneNumber = clickItem.getString("value");
				if(!TextUtils.isEmpty(phoneNumber)) {
					callPhone(phoneNumber);
				}
			}
		}
	}

	/**
	 * The back button only notifies the listener, and nothing happens if no listener is set. The
	 * seller button dials "coursePhone" when present and otherwise shows an alert.
	 */
	@Override
	public void onClick(View v) {
		ButtonBlockUtil.block300ms(v);
		int id = v.getId();
		if(id==R.id.base_top_back_button){
			if(mOnClickDoneListener != null){
				mOnClickDoneListener.doneFinish();
			}
		} else if(id == R.id.order_detail_contact_seller_button){ //联系卖家
			String phoneNumber=mOrderDetail.getString("coursePhone");
			if(!TextUtils.isEmpty(phoneNumber)) {
				callPhone(phoneNumber);
			} else {
				Tips.showAlert("该课程没有联系方式，去评论一下吧");
			}
			
		}
	}

	/**
	 * 拨打电话
	 * @param phoneNumber
	 */
	private void callPhone(String phoneNumber){
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call;
		// "12345" becomes the URI "tel:12345".
		Intent intent = new Intent();  
        intent.setAction("android.intent.action.DIAL");  
        intent.setData(Uri.parse("tel:"+ phoneNumber));  
        mContext.startActivity(intent); 
	}
	
	/**
	 * Builds rows in a fixed order: four summary rows, a buyer section, a course section, and an
	 * order section ending with optional time rows. Header rows are marked isTitle, tappable rows
	 * add isArrow plus a navigation flag, and most rows take their label from the string resource
	 * named by "ID".
	 */
	private DataResult buildOrderResult(DataItem orderDetail){
		DataResult orderResultList = new DataResult();
		DataItem orderNumber = new DataItem();
		orderNumber.setBool("isSingle", true);
		orderNumber.setInt("ID", R.string.mine_order_number);
		orderNumber.setString("title", mContext.getString(R.string.mine_order_number));
		orderNumber.setString("value", orderDetail.getString("orderCode"));
		orderResultList.addItem(orderNumber);
		
		DataItem orderBuyerAccuont = new DataItem();
		orderBuyerAccuont.setBool("isSingle", true);
		orderBuyerAccuont.setInt("ID", R.string.mine_order_buyer_account);
		orderBuyerAccuont.setString("title", mContext.getString(R.string.mine_order_buyer_account));
		orderBuyerAccuont.setString("value", orderDetail.getString("userPhone"));
		orderResultList.addItem(orderBuyerAccuont);
		
		DataItem orderType = new DataItem ();
		orderType.setBool("isSingle", true);
		orderType.setInt("ID", R.string.mine_order_type);
		orderType.setString("title", mContext.getString(R.string.mine_order_type));
		orderType.setString("value", orderDetail.getString("orderTypeStr"));
		orderResultList.addItem(orderType);
		
		DataItem orderStatus = new DataItem();
		orderStatus.setBool("isSingle", true);
		orderStatus.setInt("ID", R.string.mine_order_status);
		orderStatus.setString("title", mContext.getString(R.string.mine_order_status));
		orderStatus.setString("value", orderDetail.getString("orderStatusStr"));
		// The status row carries the raw numeric status alongside its display string.
		orderStatus.setInt("orderStatus", orderDetail.getInt("orderStatus"));
		orderResultList.addItem(orderStatus);
		
		DataItem titleBuyerInfo = new DataItem ();
		titleBuyerInfo.setBool("isTitle", true);
		titleBuyerInfo.setInt("ID", R.string.mine_order_title_buyer_info);
		titleBuyerInfo.setString("title", mContext.getString(R.string.mine_order_title_buyer_info));
		orderResultList.addItem(titleBuyerInfo);
		
		// This row has no "ID", so onItemClick matches it only through its goToHomepage flag. The
		// same holds for the course title row further down.
		DataItem userNickName = new DataItem();
		userNickName.setBool("goToHomepage",true);
		userNickName.setBool("isSingle",true);
		userNickName.setBool("isArrow",true);
		userNickName.setString("title", orderDetail.getString("userNickName"));
		orderResultList.addItem(userNickName);
		
		DataItem userPhone = new DataItem();
		userPhone.setInt("ID", R.string.mine_order_buyer_phone);
		userPhone.setBool("isSingle",false);
		userPhone.setBool("isPhone",true);
		userPhone.setString("title", mContext.getString(R.string.mine_order_buyer_phone));
		userPhone.setString("value", orderDetail.getString("userPhone"));
		orderResultList.addItem(userPhone);
		
		DataItem userRemark = new DataItem();
		userRemark.setInt("ID", R.string.mine_order_buyer_remark);
		userRemark.setBool("isSingle",false);
		userRemark.setString("title", mContext.getString(R.string.mine_order_buyer_remark));
		userRemark.setString("value", orderDetail.getString("userRemark"));
		orderResultList.addItem(userRemark);
		
		DataItem titleCourseInfo = new DataItem ();
		titleCourseInfo.setBool("isTitle",true);
		titleCourseInfo.setInt("ID", R.string.mine_order_title_course_info);
		titleCourseInfo.setString("title", mContext.getString(R.string.mine_order_title_course_info));
		orderResultList.addItem(titleCourseInfo);
		
		DataItem courseTitle = new DataItem();
		courseTitle.setBool("goToCourseDetail",true);
		courseTitle.setBool("isSingle",true);
		courseTitle.setBool("isArrow",true);
		courseTitle.setString("title", orderDetail.getString("title"));
		orderResultList.addItem(courseTitle);
		
		DataItem classHour = new DataItem();
		classHour.setBool("isSingle",true);
		classHour.setInt("ID", R.string.mine_order_class_hour);
		classHour.setString("title", mContext.getString(R.string.mine_order_class_hour));
		classHour.setString("value", orderDetail.getString("classHour"));
		orderResultList.addItem(classHour);
		
		DataItem price = new DataItem();
		price.setBool("isSingle",true);
		price.setInt("ID", R.string.mine_order_price);
		price.setString("title", mContext.getString(R.string.mine_order_price));
		price.setString("value", orderDetail.getString("priceStr"));
		orderResultList.addItem(price);
		
		DataItem titleOrderInfo = new DataItem ();
		titleOrderInfo.setBool("isTitle",true);
		titleOrderInfo.setInt("ID", R.string.mine_order_title_order_info);
		titleOrderInfo.setString("title", mContext.getString(R.string.mine_order_title_order_info));
		orderResultList.addItem(titleOrderInfo);
		
		DataItem orderNumberTitle = new DataItem();
		orderNumberTitle.setBool("isSingle",true);
		orderNumberTitle.setInt("ID", R.string.mine_order_number);
		orderNumberTitle.setString("title", mContext.getString(R.string.mine_order_number));
		orderNumberTitle.setString("value", orderDetail.getString("orderCode"));
		orderResultList.addItem(orderNumberTitle);
		
		// The orderTime map is keyed by the strings "1", "2" and "3". Each time row is added only
		// when its value is non-empty, and a missing map adds none. For example, a map holding
		// only "1" and "3" adds a buy-time row and then a cancel-time row.
		String BUYTIME = "1";		//成功下订单的时间
		String CONFIRMTIME = "2";	//老师接单时间
		String CANCELTIME = "3";	//订单取消时间
		DataItem orderTimeMap = orderDetail.getDataItem("orderTime");
		if(orderTimeMap!=null){
			if (!TextUtils.isEmpty(orderTimeMap.getString(BUYTIME))){
				DataItem orderBuyTime = new DataItem();
				orderBuyTime.setBool("isSingle",true);
				orderBuyTime.setInt("ID", R.string.mine_order_buy_time);
				orderBuyTime.setString("title", mContext.getString(R.string.mine_order_buy_time));
				orderBuyTime.setString("value", orderTimeMap.getString(BUYTIME));
				orderResultList.addItem(orderBuyTime);
			}
			if (!TextUtils.isEmpty(orderTimeMap.getString(CONFIRMTIME))){
				DataItem orderConfirmTime = new DataItem();
				orderConfirmTime.setBool("isSingle",true);
				orderConfirmTime.setInt("ID", R.string.mine_order_confirm_time);
				orderConfirmTime.setString("title", mContext.getString(R.string.mine_order_confirm_time));
				orderConfirmTime.setString("value", orderTimeMap.getString(CONFIRMTIME));
				orderResultList.addItem(orderConfirmTime);
			}

			if (!TextUtils.isEmpty(orderTimeMap.getString(CANCELTIME))){
				DataItem orderCancelTime = new DataItem();
				orderCancelTime.setBool("isSingle",true);
				orderCancelTime.setInt("ID", R.string.mine_order_cancel_time);
				orderCancelTime.setString("title", mContext.getString(R.string.mine_order_cancel_time));
				orderCancelTime.setString("value", orderTimeMap.getString(CANCELTIME));
				orderResultList.addItem(orderCancelTime);
			}
		}

	
		return orderResultList;
	}
	
	/**
	 * Callbacks for the host: doneFinish for the back button and JumpToCourseDetailPage with the
	 * course id and title.
	 */
	public interface OnClickDoneListener {
		void doneFinish();  //返回键返回
		void  JumpToCourseDetailPage(String requestId,String title);//点击课程名称，跳转至课程详情页
	}

}
