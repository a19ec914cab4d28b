/*
 * Shows the logged-in user's collected stores in a paged pull-to-refresh list, with an edit mode
 * for checking stores and deleting them in one request. onCreate loads page 1 through setSend,
 * whose callback either builds a new ActivityCollectAdapter or appends to the current one. The
 * title bar's right item switches edit mode, and updateItme then shows or hides each row's
 * checkbox. Checking a box adds the store's collection ID to listSwtich, which setDeleteItme sends
 * before reloading page 1 with edit mode still on. pageNo, listSwtich, entityStoreCollectionData,
 * mAdapter and the shared loading dialog tie these paths together, and tapping a row opens the
 * store's details.
 */
package com.platform.ui.my.collcet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.bumptech.glide.Glide;
import com.platform.MyApplication;
import com.platform.R;
import com.platform.entity.EntityCode;
import com.platform.entity.EntityStoreCollectionList;
import com.platform.okhttp.OkHttpBaseCallback;
import com.platform.okhttp.OkHttpHelper;
import com.platform.ui.store.ActivityStoreDetails;
import com.platform.url.Url;
import com.platform.widget.ActivityDialog;
import com.platform.widget.MyToast;
import com.platform.widget.StarBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏 ActivityCollect
 */
public class ActivityCollect extends Activity implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
	private ImageView iv_left;// 返回键
	private TextView tv_center;// 中间显示内容
	private TextView tv_right;// 右边显示内容
	
	private LinearLayout ll_Left, ll_Right;// 左右边点击

	private BGARefreshLayout mRefreshLayout;// 刷新
	private ListView mListView;
	private ActivityCollectAdapter mAdapter;// 遍历
	private OkHttpHelper okHttpHelper = OkHttpHelper.getInstance();
	/**
	 * Page requested next; pull-down resets it to 1, and load-more raises it before the request is
	 * sent.
	 */
	private int pageNo = 1;// 显示页数
	private View all_view_no;// 请求无数据显示
	private TextView tvContentNo;// 请求无数据时显示提示信息
	/**
	 * Latest response with code "11", of whatever page; the edit toggle checks its data to decide
	 * whether edit mode may start.
	 */
	private EntityStoreCollectionList entityStoreCollectionData;

	private Button bt_delete;// 删除

	/**
	 * Collection IDs of the checked rows, kept without duplicates by the adapter's check listener;
	 * setDeleteItme sends exactly this list.
	 */
	private List<String> listSwtich = new ArrayList<String>();// 选中的收藏ID
	private ActivityDialog dialog;// 加载动画
	/**
	 * Only onCreate's first load reads this field, so the list starts outside edit mode; setSend's
	 * parameter of the same name shadows it.
	 */
	private boolean isUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		MyApplication.getInstance().addActivity(this);
		dialog = new ActivityDialog(this);
		initView();
		setListeners();
		setSend(pageNo, isUpdate);
	}

	private void initView() {
		all_view_no = findViewById(R.id.all_view_no);
		tvContentNo = (TextView) findViewById(R.id.tvContentNo);
		bt_delete = (Button) findViewById(R.id.bt_delete);

		ll_Left = (LinearLayout) findViewById(R.id.ll_Left);
		ll_Right = (LinearLayout) findViewById(R.id.ll_Right);

		iv_left = (ImageView) findViewById(R.id.iv_Left);
		iv_left.setImageResource(R.mipmap.titlebar_back);
		iv_left.setVisibility(View.VISIBLE);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setText("收藏");
		tv_right = (TextView) findViewById(R.id.tv_Right);
		tv_right.setText("编辑");
		tv_right.setVisibility(View.VISIBLE);

		mListView = (ListView) findViewById(R.id.lv_listview);

		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_refresh);
		initFresh();
	}

	private void setListeners() {
		ll_Left.setOnClickListener(this);
		ll_Right.setOnClickListener(this);
		bt_delete.setOnClickListener(this);
	}

	/**
	 * 列表数据
	 */
	private void setSend(final int pageNo, final boolean isUpdate) {
		if (MyApplication.entityReturn.getData() != null) {
			if (MyApplication.entityReturn.getData() != null && !TextUtils.isEmpty(MyApplication.entityReturn.getData().getTcode())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", MyApplication.entityReturn.getData().getTcode());
				map.put("page", "" + pageNo);
				map.put("mobileLon", MyApplication.mobileLon);
				map.put("mobileLat", MyApplication.mobileLat);
				okHttpHelper.post(Url.getUserCollectionStoreUrl, map, new OkHttpBaseCallback<EntityStoreCollectionList>() {

					@Override
					public void onBeforeRequest(Request request) {
						// Only a first-page load shows the dialog, so load-more adds rows without
						// blocking the screen.
						if (pageNo == 1) {
							dialog.show();
						}
					}

					@Override
					public void onFailure(Request request, IOException e) {
						dialog.dismiss();
					}

					@Override
					public void onResponse(Response response) {
						dialog.dismiss();
					}

					@Override
					public void onSuccess(Response response, EntityStoreCollectionList entityStoreCollectionList) {
						if ("11".equals(entityStoreCollectionList.getCode())) {
							entityStoreCollectionData = entityStoreCollectionList;
							// Page 1 replaces the whole list; any other page is appended to the
							// adapter built for page 1, and is dropped if no adapter exists yet.
							if (pageNo == 1) {
								if (entityStoreCollectionList.getData() != null && entityStoreCollectionList.getData().size() >= 1) {
									all_view_no.setVisibility(View.GONE);
								} else {
									tvContentNo.setText("暂无收藏的店铺");
									all_view_no.setVisibility(View.VISIBLE);
								}

								if (entityStoreCollectionList.getData() != null) {
									// A new adapter also starts with an empty checked-position
									// map, so earlier check marks are cleared, and with them the
									// IDs a delete would send.
									listSwtich.clear();
									mAdapter = new ActivityCollectAdapter(entityStoreCollectionList, isUpdate);
									mListView.setAdapter(mAdapter);
								}

							} else {
								if (mAdapter != null) {
									mAdapter.addItme(entityStoreCollectionList);
								}
							}
						} else if ("90001".equals(entityStoreCollectionList.getCode())) {
							// Code "90001" means the login expired: MyApplication.setSend tries to
							// log in again, and on success the same page is requested again with
							// the same edit flag.
							boolean isLogin = MyApplication.setSend(ActivityCollect.this);
							if (isLogin) {
								setSend(pageNo, isUpdate);
							} else {
								new MyToast(ActivityCollect.this, "登录过期，重新登录");
							}
						} else {
							new MyToast(ActivityCollect.this, entityStoreCollectionList.getMessage());
						}
						dialog.dismiss();
					}

					@Override
					public void onError(Response response, int code, Exception e) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * 初始化Loading刷新方式
	 */
	private void initFresh() {
		mRefreshLayout.setDelegate(this);
		BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
		meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.refresh_down);
		meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.all_refresh);
		meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.all_refresh_load);
		meiTuanRefreshViewHolder.setPullDistanceScale(1.5f);// 设置下拉刷新控件高度的缩放倍数
		meiTuanRefreshViewHolder.setSpringDistanceScale(3.0f);// 设置松手后空闲状态下刷新控件的高度占下拉刷新控件高度的比例
		meiTuanRefreshViewHolder.setTopAnimDuration(150);// 设置刷新控件从开始位置弹动到结束位置的动画时间，单位毫秒
		mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
	}

	/**
	 * onClick
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_delete:
			setDeleteItme();
			break;
		case R.id.ll_Left:
			ActivityCollect.this.finish();
			break;
		case R.id.ll_Right:
			// Edit mode is tracked only by the label's text, "编辑" when off and "完成" when on, so
			// both texts must stay in step with the branches below and with the pull-down handler.
			if (tv_right.getText().toString().equals("编辑")) {
				// Edit mode starts only when the latest response holds at least one store; with
				// none, a toast is shown and the label does not change.
				if (entityStoreCollectionData != null && entityStoreCollectionData.getData() != null && entityStoreCollectionData.getData().size() > 0) {
					tv_right.setText("完成");
					tv_right.setTextColor(getResources().getColor(R.color.cfc5534));
					bt_delete.setVisibility(View.VISIBLE);
					if (mAdapter != null) {
						mAdapter.updateItme(true);
					}
				} else {
					new MyToast(ActivityCollect.this, "暂无数据不能编辑");
				}
			} else {
				tv_right.setText("编辑");
				tv_right.setTextColor(getResources().getColor(R.color.c4c4c4c));
				bt_delete.setVisibility(View.GONE);
				if (entityStoreCollectionData != null && entityStoreCollectionData.getData() != null && entityStoreCollectionData.getData().size() > 0) {
					if (mAdapter != null) {
						mAdapter.updateItme(false);
					}
				}
			}

			break;
		}
	}

	/**
	 * 删除对象
	 */

	private void setDeleteItme() {
		if (MyApplication.entityReturn.getData() != null) {
			if (MyApplication.entityReturn.getData() != null && !TextUtils.isEmpty(MyApplication.entityReturn.getData().getTcode())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", MyApplication.entityReturn.getData().getTcode());
				JSONObject object = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < listSwtich.size(); i++) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("id", listSwtich.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(obj);
				}
				try {
					object.put("storeId", jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				map.put("storeId", object.toString());

				okHttpHelper.post(Url.delStoreCollectionUrl, map, new OkHttpBaseCallback<EntityCode>() {

					@Override
					public void onBeforeRequest(Request request) {
						dialog.show();
					}

					@Override
					public void onFailure(Request request, IOException e) {
						dialog.dismiss();
					}

					@Override
					public void onResponse(Response response) {
						dialog.dismiss();
					}

					@Override
					public void onSuccess(Response response, EntityCode entityCode) {
						// "22" marks a successful delete; the list is then reloaded from page 1
						// with edit mode kept on.
						if ("22".equals(entityCode.getCode())) {
							pageNo = 1;
							// Passing true rebuilds the adapter with checkboxes visible, which
							// matches the label still reading "完成" and the delete button still
							// shown.
							setSend(pageNo, true);
						} else if ("90001".equals(entityCode.getCode())) {
							// After a successful re-login the whole delete, with the same
							// listSwtich, is sent again.
							boolean isLogin = MyApplication.setSend(ActivityCollect.this);
							if (isLogin) {
								setDeleteItme();
							} else {
								new MyToast(ActivityCollect.this, "登录过期，重新登录");
							}
						} else {
							new MyToast(ActivityCollect.this, entityCode.getMessage());
						}
						dialog.dismiss();
					}

					@Override
					public void onError(Response response, int code, Exception e) {
						dialog.dismiss();
					}
				});

			}
		}
	}

	/**
	 * 刷新操作
	 * 向上刷新
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// This Handler uses the looper of the thread calling the delegate, so the reload runs in a
		// later message on that thread.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				pageNo = 1;
				// The page-1 reload passes false and so hides the checkboxes; the label and delete
				// button are reset below to match. endRefreshing runs right away, not when the
				// reply arrives.
				setSend(pageNo, false);
				mRefreshLayout.endRefreshing();
				tv_right.setText("编辑");
				tv_right.setTextColor(getResources().getColor(R.color.c4c4c4c));
				bt_delete.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 刷新操作
	 * 向下刷新
	 */
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// pageNo is raised before the request and is not lowered on failure or empty
				// pages, so the next load-more asks for the page after it.
				pageNo += 1;
				setSend(pageNo, false);
				mRefreshLayout.endLoadingMore();
			}
		});
		// Returning true keeps the layout in loading-more state until endLoadingMore is called in
		// the posted task.
		return true;
	}

	/**
	 * 收藏修改并跳转到店铺详情界面
	 *
	 */
	class ActivityCollectAdapter extends BaseAdapter {
		private HolderView holderView = null;
		private EntityStoreCollectionList entityStoreCollectionList;
		private boolean isFindSwitch = false;

		public ActivityCollectAdapter(EntityStoreCollectionList entityStoreCollectionList, boolean isUpdate) {
			this.entityStoreCollectionList = entityStoreCollectionList;
			this.isFindSwitch = isUpdate;
		}

		/**
		 * Appends in place to the list held from page 1, so that object grows with every later
		 * page; a response without data changes nothing.
		 */
		public void addItme(EntityStoreCollectionList recommend) {
			if (recommend.getData() != null) {
				entityStoreCollectionList.getData().addAll(recommend.getData());
				notifyDataSetChanged();
			}
		}

		public void updateItme(boolean isFindSwitch) {
			this.isFindSwitch = isFindSwitch;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return entityStoreCollectionList.getData() != null ? entityStoreCollectionList.getData().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return entityStoreCollectionList.getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are only positions, not store or collection IDs.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(ActivityCollect.this).inflate(R.layout.activity_collect_adapter, null);
				holderView.logoImg = (ImageView) convertView.findViewById(R.id.logoImg);
				holderView.storeName = (TextView) convertView.findViewById(R.id.storeName);
				holderView.storeConsume = (TextView) convertView.findViewById(R.id.storeConsume);
				holderView.apart = (TextView) convertView.findViewById(R.id.apart);
				holderView.storeStyle = (TextView) convertView.findViewById(R.id.storeStyle);
				holderView.star_bar = (StarBar) convertView.findViewById(R.id.star_bar);
				holderView.ch_switch = (CheckBox) convertView.findViewById(R.id.ch_switch);
				holderView.ll_back = (LinearLayout) convertView.findViewById(R.id.ll_back);
				holderView.discount = (TextView) convertView.findViewById(R.id.discount);
				holderView.orderNum = (TextView) convertView.findViewById(R.id.orderNum);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			// 头像
			String url = entityStoreCollectionList.getData().get(position).getLogoImg();
			if (!TextUtils.isEmpty(url)) {
				Glide.with(ActivityCollect.this).load(Url.fileID + url).centerCrop().placeholder(R.mipmap.head_photo).crossFade().into(holderView.logoImg);
			}
			// 店铺名称
			if (!TextUtils.isEmpty(entityStoreCollectionList.getData().get(position).getStoreName())) {
				holderView.storeName.setText(entityStoreCollectionList.getData().get(position).getStoreName());
			} else {
				holderView.storeName.setText("");
			}
			// 店铺类型
			if (!TextUtils.isEmpty(entityStoreCollectionList.getData().get(position).getStoreStyle())) {
				holderView.storeStyle.setText(entityStoreCollectionList.getData().get(position).getStoreStyle());
			} else {
				holderView.storeStyle.setText("");
			}
			// 店铺距离
			holderView.apart.setText(entityStoreCollectionList.getData().get(position).getApart() + "km");
			// 星星
			if (!TextUtils.isEmpty(entityStoreCollectionList.getData().get(position).getTotalScore())) {
				// The score must be a whole-number string, as Integer.valueOf throws
				// NumberFormatException otherwise; an empty score shows 0 stars.
				holderView.star_bar.setStarMark(Integer.valueOf(entityStoreCollectionList.getData().get(position).getTotalScore()));
			} else {
				holderView.star_bar.setStarMark(0);
			}
			// 均价
			if (!TextUtils.isEmpty(entityStoreCollectionList.getData().get(position).getStoreConsume())) {
				holderView.storeConsume.setText("￥" + entityStoreCollectionList.getData().get(position).getStoreConsume() + " / 人");
			} else {
				holderView.storeConsume.setText("￥0" + " / 人");
			}
			// 开关
			if (isFindSwitch) {
				holderView.ch_switch.setVisibility(View.VISIBLE);
			} else {
				holderView.ch_switch.setVisibility(View.GONE);
			}

			// The listener is replaced before setChecked runs below, so when a recycled row is
			// re-checked the change is booked to this position, whose state it already matches,
			// and not to the row's earlier position.
			holderView.ch_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						map.put(position, true);
						// The contains check keeps each collection ID once even when the same box
						// fires again while redrawing.
						if (!listSwtich.contains(entityStoreCollectionList.getData().get(position).getCollectionId())) {
							listSwtich.add(entityStoreCollectionList.getData().get(position).getCollectionId());
						}
					} else {
						map.remove(position);
						if (listSwtich.contains(entityStoreCollectionList.getData().get(position).getCollectionId())) {
							listSwtich.remove(entityStoreCollectionList.getData().get(position).getCollectionId());
						}
					}
				}
			});

			// 优惠信息
			holderView.discount.setText(entityStoreCollectionList.getData().get(position).getDiscount());

			holderView.orderNum.setText(entityStoreCollectionList.getData().get(position).getOrderNum());

			if (map != null) {
				// Check state comes from map and not from the reused CheckBox, so a recycled row
				// does not carry a mark over from another position.
				if (map.containsKey(position)) {
					holderView.ch_switch.setChecked(true);
				} else {
					holderView.ch_switch.setChecked(false);
				}
			}

			holderView.ll_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActivityCollect.this, ActivityStoreDetails.class);
					// Store details receive the store's own ID, while deleting uses the collection
					// ID gathered in listSwtich.
					intent.putExtra("storeId", entityStoreCollectionList.getData().get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Positions checked in this adapter; each new adapter starts with it empty.
		 */
		private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		class HolderView {
			ImageView logoImg;
			TextView storeName;// 店铺名称
			TextView storeConsume;// 店铺人均消费
			TextView apart;// 店铺距离
			TextView storeStyle;// 店铺类型

			TextView discount;// 优惠信息
			TextView orderNum;// 点餐数量

			StarBar star_bar;// 星级评分
			CheckBox ch_switch;// 打开关闭
			LinearLayout ll_back;
		}
	}
}
