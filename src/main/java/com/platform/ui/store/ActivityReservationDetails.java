/*
 * Shows one reservation order's details and lets the user call the store, open a map, show a QR
 * code or cancel the order. onCreate reads the order id and purseID from the intent, then setSend
 * posts the login token and id and fills the views from the reply. The reply also sets the fields
 * the click handlers read: entityReservation, the two phone numbers and dinnerDateStr. Cancelling
 * opens a confirm popup whose OK button calls setCancelOrder to post a refund request. Both
 * requests send nothing without a token, and on code "90001" they call MyApplication.setSend and
 * retry only if it returns true.
 */
package com.platform.ui.store;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.platform.BaseActivity;
import com.platform.MainActivity;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityCode;
import com.platform.entity.EntityReservationDetails;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.login.ActivityLogin;
import com.platform.ui.qrcode.ActivityQrCode;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyDate;
import com.platform.widget.MyToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Each clickable view shares this one listener, which onClick routes by view id.
 */
public class ActivityReservationDetails extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_Left,storePhone,llStoreMap;

	private LinearLayout ll_QRcode;

	/**
	 * One shared helper posts both requests, with typed callbacks that run the UI updates below.
	 */
	private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();

	/**
	 * The progress dialog opens in onBeforeRequest and is dismissed in every callback, so it
	 * closes whether the request fails, errors or succeeds.
	 */
	private ActivityDialog dialog;
	private TextView bookedDiscount,//　预订折扣
			tvNoDate,
			storeName,//　商家名称
			bookedFee,//　预订金额
			manyPeople,//　预订人数
			creatDate,//生成时间
			dinnerDate;//　就餐日期
	private Button cancelOrder;
	/**
	 * Stays null until a detail reply with code "11" and non-null data arrives, so the map click
	 * does nothing before then.
	 */
	private EntityReservationDetails entityReservation;
	/**
	 * Both are filled only from the detail reply; while both are null, setStorePhone shows a toast
	 * instead of dialing.
	 */
	private String phone,storeMphone;

	/**
	 * Taken from the intent; the value "003" makes back navigation start MainActivity instead of
	 * finishing.
	 */
	private String purseID;
	private String serialNum;//流水号
	/**
	 * Holds the use date from the detail reply; while it is empty, the QR click does nothing.
	 */
	private String dinnerDateStr = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_details);
		MyApplication.getInstance().addActivity(this);
		dialog = new ActivityDialog(ActivityReservationDetails.this);
		// The extras must be read before setSend, which uses serialNum to choose the order id.
		serialNum = getIntent().getStringExtra("serialNum");
		purseID = getIntent().getStringExtra("purseID");
		findViews();
		setListeners();
		// Runs after findViews because its success callback writes to the text views.
		setSend();
	}

	private void findViews() {
		ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
		dinnerDate = (TextView) findViewById(R.id.dinnerDate);
		bookedDiscount = (TextView) findViewById(R.id.bookedDiscount);
		storeName= (TextView) findViewById(R.id.storeName);
		bookedFee= (TextView) findViewById(R.id.bookedFee);
		manyPeople= (TextView) findViewById(R.id.manyPeople);
		llStoreMap = (LinearLayout) findViewById(R.id.llStoreMap);
		creatDate= (TextView) findViewById(R.id.creatDate);
		storePhone= (LinearLayout) findViewById(R.id.storePhone);
		cancelOrder= (Button) findViewById(R.id.cancelOrder);
		ll_QRcode = (LinearLayout) findViewById(R.id.ll_QRcode);
		tvNoDate = (TextView) findViewById(R.id.tvNoDate);
	}

	private void setListeners() {
		ll_Left.setOnClickListener(this);
		storePhone.setOnClickListener(this);
		cancelOrder.setOnClickListener(this);
		ll_QRcode.setOnClickListener(this);
		llStoreMap.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 回退
		case R.id.ll_Left:
			// The back arrow, the back key and a successful cancel all share this branch on
			// purseID.
			if("003".equals(purseID)){
				Intent intent=new Intent(ActivityReservationDetails.this, MainActivity.class);
				intent.putExtra("reservation", "004");
				startActivity(intent);
			}else {
				finish();
			}
			break;
			case R.id.storePhone:
				setStorePhone();
				break;
			case R.id.ll_QRcode:
				// A missing login record, data or token at any level sends the user to the login
				// screen instead.
				if (MyApplication.entityReturn==null){
					startActivity(new Intent(ActivityReservationDetails.this, ActivityLogin.class));
				}else {
					if (MyApplication.entityReturn.getData()==null){
						startActivity(new Intent(ActivityReservationDetails.this,ActivityLogin.class));
					}else {
						if (MyApplication.entityReturn.getData().getTcode()==null){
							startActivity(new Intent(ActivityReservationDetails.this, ActivityLogin.class));
						}else {
							// With a loaded use date, the QR screen opens only when
							// MyDate.isDateOneBigger1 returns true for that date against
							// MyDate.setDateFormat4(); otherwise the date popup appears.
							if(!TextUtils.isEmpty(dinnerDateStr)){
								boolean isBigger = MyDate.isDateOneBigger1(MyDate.setDate7(dinnerDateStr), MyDate.setDateFormat4());
								if(isBigger){
									startActivity(new Intent(ActivityReservationDetails.this, ActivityQrCode.class));
								}else {
									new PopupWindowsDate(this,ll_QRcode);
								}
							}
						}
					}
				}
				break;
			// 地图
			case R.id.llStoreMap:
				// getData() is non-null here because entityReservation is only assigned when the
				// reply's data is present.
				if (entityReservation!=null){
					Intent mStoreMap = new Intent(ActivityReservationDetails.this,ActivityStoreMap.class);
					mStoreMap.putExtra("storeAddredd", entityReservation.getData().getAddress());
					mStoreMap.putExtra("longitude", entityReservation.getData().getLongitude());
					mStoreMap.putExtra("latitude", entityReservation.getData().getLatitude());
					mStoreMap.putExtra("store_name",entityReservation.getData().getStoreName());
					startActivity(mStoreMap);
				}
				break;
			// 取消订单
			case R.id.cancelOrder:
				// The popup shows itself from its constructor, so creating it is enough; no
				// reference is kept.
				new PopupWindows(this,ll_Left);
				break;
			default :
				break;
		}
	}

	private void setStorePhone() {
		// When both numbers exist, phone is dialed, so storeMphone is used only when phone is
		// null.
		if (phone==null&&storeMphone==null){
			new MyToast(ActivityReservationDetails.this,"暂无商家电话");
		}else if (phone!=null&&storeMphone!=null){
			setCall(phone);
		}else if (phone!=null){
			setCall(phone);
		}else if (storeMphone!=null){
			setCall(storeMphone);
		}
	}

	private void setCall(String phones) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:"+phones));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * It is an inner class so its OK button can call the activity's setCancelOrder.
	 */
	public class PopupWindows extends PopupWindow {
		View view;
		TextView content,//　提示文字
				tv_Close,// 取消
				tv_ok;// 确定
		int typeId;
		Context context;
		View parent;

		@SuppressLint("InflateParams")
		public PopupWindows(Context context, View parent) {
			super(context);
			this.parent = parent;
			this.context = context;
			initViews();
		}

		/**
		 * Inflates, configures and shows the window in one pass; the buttons are wired after
		 * showAtLocation, which is fine because clicks arrive later.
		 */
		private void initViews() {
			view = LayoutInflater.from(context).inflate(R.layout.activity_class_menu_popup,
					null);
			setAnimationStyle(R.style.take_photo_anim);
			setOutsideTouchable(true);
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A released touch above the top or below the bottom of the notification panel
					// dismisses the popup; returning true consumes every touch on the backdrop.
					int height = view.findViewById(R.id.popup_cancel_notification).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						} else if (y > view.findViewById(R.id.popup_cancel_notification).getBottom()) {
							dismiss();
						}
					}
					return true;
				}
			});
			/* 设置弹出窗口特征 */
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			/* 设置视图 */
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			/* 设置弹出窗体显示位置 */
			this.showAtLocation(this.parent, Gravity.BOTTOM, 0, 0);
			/* 刷新状态 */
			this.update();
			tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			tv_Close = (TextView) view.findViewById(R.id.tv_Close);
			content = (TextView) view.findViewById(R.id.content);
			// 设置内容
			content.setText("您确认要取消订单吗？");
			tv_Close.setText("不了");
			tv_ok.setText("确认");

			tv_Close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// 取消订单
			tv_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request is asynchronous, so the popup closes at once while the
					// activity's progress dialog tracks the request.
					setCancelOrder();
					dismiss();
				}
			});
		}
	}
	/**
	 * Unlike PopupWindows this needs no activity state, so it is static, and its only button just
	 * dismisses it.
	 */
	public static class PopupWindowsDate extends PopupWindow {
		View view;
		Button submit;
		int typeId;
		Context context;
		View parent;

		@SuppressLint("InflateParams")
		public PopupWindowsDate(Context context, View parent) {
			super(context);
			this.parent = parent;
			this.context = context;
			initViews();
		}

		private void initViews() {
			view = LayoutInflater.from(context).inflate(R.layout.activity_class_menu_popupdate,
					null);
			setAnimationStyle(R.style.take_photo_anim);
			setOutsideTouchable(true);
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int height = view.findViewById(R.id.popup_cancel_notification).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						} else if (y > view.findViewById(R.id.popup_cancel_notification).getBottom()) {
							dismiss();
						}
					}
					return true;
				}
			});
			/* 设置弹出窗口特征 */
			this.setWidth(LayoutParams.FILL_PARENT);
			this.setHeight(LayoutParams.FILL_PARENT);
			/* 设置视图 */
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			/* 设置弹出窗体显示位置 */
			this.showAtLocation(this.parent, Gravity.BOTTOM, 0, 0);
			/* 刷新状态 */
			this.update();
			submit = (Button) view.findViewById(R.id.submit);
			//确定
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	/**
	 * 退订
	 */
	private void setCancelOrder() {
		// Without a login token this returns silently, and no dialog or toast appears.
		if (MyApplication.entityReturn!=null&&MyApplication.entityReturn.getData()!=null&&MyApplication.entityReturn.getData().getTcode()!=null){
			Map<String,String> map = new HashMap<>();
			map.put("token",MyApplication.entityReturn.getData().getTcode());
			// Uses the same id rule as setSend: the intent's serialNum, or MyApplication.orderID
			// when it is empty.
			if (TextUtils.isEmpty(serialNum)){
				map.put("id", MyApplication.orderID);
			}else {
				map.put("id", serialNum);
			}
			okHttpHelper.post(Url.refundUrl,map,new OkHttpBaseCallback<EntityCode>(){
				@Override
				public void onBeforeRequest(Request request) {
					dialog.show();
				}
				@Override
				public void onFailure(Request request,
									  IOException e) {
					dialog.dismiss();
				}
				@Override
				public void onResponse(Response response) {
					dialog.dismiss();
				}
				@Override
				public void onSuccess(Response response, EntityCode entity) {
					// For code "41", purseID "003" restarts MainActivity; otherwise result code 2
					// with an empty intent goes back to the caller before finish.
					if ("41".equals(entity.getCode())){
						if("003".equals(purseID)){
							Intent intent=new Intent(ActivityReservationDetails.this, MainActivity.class);
							intent.putExtra("reservation", "004");
							startActivity(intent);
						}else {
							Intent upIntent = new Intent();
							setResult(2, upIntent);
							finish();
						}
						new MyToast(ActivityReservationDetails.this,"订单退款申请成功");
					}else if ("90001".equals(entity.getCode())){
						// MyApplication.setSend decides whether a retry is possible; when it
						// returns true, the whole refund request is sent again from the start.
						boolean isLogin = MyApplication.setSend(ActivityReservationDetails.this);
						if (isLogin){
							setCancelOrder();
						}else {
							new MyToast(ActivityReservationDetails.this,"登录过期，重新登录");
						}
					}else {
						new MyToast(ActivityReservationDetails.this,entity.getMessage());
					}
					// Dismissed here as well as in onResponse, so whichever callback runs, the
					// dialog closes.
					dialog.dismiss();
				}
				@Override
				public void onError(Response response, int code,
									Exception e) {
					dialog.dismiss();
				}
			});
		}
	}

	// 查询预订订单详情
	private void setSend() {
		if(MyApplication.entityReturn != null && MyApplication.entityReturn.getData() != null && MyApplication.entityReturn.getData().getTcode() != null) {
			Map<String, String> map = new HashMap<>();
			map.put("token", MyApplication.entityReturn.getData().getTcode());
			if (TextUtils.isEmpty(serialNum)) {
				map.put("id", MyApplication.orderID);
			} else {
				map.put("id", serialNum);
			}
			okHttpHelper.post(Url.getBookedOrderByIdUrl,map,new OkHttpBaseCallback<EntityReservationDetails>(){
				@Override
				public void onBeforeRequest(Request request) {
					dialog.show();
				}
				@Override
				public void onFailure(Request request,
									  IOException e) {
					dialog.dismiss();
				}
				@Override
				public void onResponse(Response response) {
					dialog.dismiss();
				}
				@Override
				public void onSuccess(Response response, EntityReservationDetails entity) {
					// Only code "11" with non-null data fills the screen; "11" with null data
					// leaves the views and the stored fields unchanged.
					if (entity.getCode().equals("11")) {
						if (entity.getData() != null) {
							entityReservation = entity;
							dinnerDateStr = entity.getData().getUseDate();
							dinnerDate.setText("使用日期：" + entity.getData().getUseDate());
							// The refund-deadline text comes from the use date passed through
							// MyDate.setDate5 and then MyDate.setDate6.
							tvNoDate.setText("逾期未消费将在" + MyDate.setDate6(MyDate.setDate5(entity.getData().getUseDate()))+"日24小时内原路退回");
							bookedDiscount.setText(entity.getData().getDiscount());
							storeName.setText(entity.getData().getStoreName());
							bookedFee.setText(entity.getData().getDeposit() + "元");
							manyPeople.setText(entity.getData().getManyPeople() + "人");
							creatDate.setText(entity.getData().getBookedDate());
							// Stored for the storePhone click; a null here counts as missing in
							// setStorePhone.
							storeMphone = entity.getData().getStoreMphone();
							phone = entity.getData().getStorePhone();
						}
					}else if ("90001".equals(entity.getCode())){
						boolean isLogin = MyApplication.setSend(ActivityReservationDetails.this);
						if (isLogin){
							// A successful re-login re-runs the whole detail request with the
							// refreshed token.
							setSend();
						}else {
							new MyToast(ActivityReservationDetails.this,"登录过期，重新登录");
						}
					}else {
						new MyToast(ActivityReservationDetails.this, entity.getMessage());
					}
					dialog.dismiss();
				}
				@Override
				public void onError(Response response, int code,
									Exception e) {
					dialog.dismiss();
				}
			});
		}

	}


	// 重写onKeyDown方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first press, not the repeats of a held key; both
		// branches consume the key, matching the back arrow's behavior.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if("003".equals(purseID)){
				Intent intent=new Intent(ActivityReservationDetails.this, MainActivity.class);
				intent.putExtra("reservation", "004");
				startActivity(intent);
			}else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
