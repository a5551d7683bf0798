/*
 * Shows one help request passed in through the "HelpMe" intent extra and draws a walking route to
 * it. onCreate starts a "get" request through MyTaskSubmit and builds the map at once; init fills
 * the screen only after that reply arrives. init sets the submit button's text, colour and click
 * action from three things: the help type, the status, and whether the signed-in user matches the
 * creator or the title field. The shared field edit_option tells MyTaskSubmit which request to
 * send and how to handle the reply, so each caller sets it before calling execute. The map search
 * uses the user location stored in the application and the help's lat/lon fields.
 */
package com.alsara.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.alsara.R;
import com.alsara.activity.util.ApplicationUtil;
import com.alsara.activity.util.BaseActivity;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.model.HelpUser;
import com.alsara.model.UserBaseInfo;
import com.alsara.model.UserLocation;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;
import com.alsara.util.UIUtils;
import com.alsara.util.image.ImgLoaderUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求助详情
 */
public class HelpDetailsActivity extends BaseActivity implements
		BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener {

	private Button common_titlebar_btn_back1;
	/**
	 * Kept in a field because the OK and Cancel listeners in showAskDialog read it when clicked,
	 * after the dialog has been created and assigned.
	 */
	private AlertDialog dialog;
	/**
	 * Starts as the intent extra; onPostExecute replaces it with the parsed server reply after
	 * "get" and "del", so init and the delete redirect read the server's copy.
	 */
	private HelpMe helpMe;
	/**
	 * The participation record sent by the "apply" and "up_fanhui" requests. init builds it when
	 * status is "9", and the submit click builds it when status is "1"; onPostExecute replaces it
	 * with the reply to those requests.
	 */
	private HelpUser helpUser;
	TextView help_me_address;
	TextView help_me_content_details;
	private ImageView help_me_user;
	private PopupMenu popup;
	/**
	 * Raw reply written by doInBackground on the worker thread and read back in onPostExecute on
	 * the UI thread.
	 */
	private String string_obj;
	TextView tv_help_money;
	TextView tv_help_time;
	private UserBaseInfo userBaseInfo;
	/**
	 * Selects the request in MyTaskSubmit: "get", "del", "up_fanhui" or "apply". Any other value,
	 * including the empty string, sends nothing, and the empty reply makes onPostExecute return
	 * early.
	 */
	private String edit_option = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_details);
		helpMe = (HelpMe) getIntent().getParcelableExtra("HelpMe");
		// Must be set before execute, because doInBackground reads the field when it starts. The
		// screen stays unfilled until the reply reaches onPostExecute, while initMap runs now with
		// the help as passed in.
		edit_option = "get";
		new MyTaskSubmit().execute();
		initMap();
	}

	/**
	 * Called only from onPostExecute for "get". Later branches overwrite the button state set by
	 * earlier ones: the type sets the colour and base text, a creator gets "编辑", and then the
	 * status branches may replace that text and attach a listener.
	 */
	private void init() {
	
		help_me_user = (ImageView) findViewById(R.id.help_me_user);
		if (helpMe.getPhotoUrl() != null
				&& helpMe.getPhotoUrl().trim().length() != 0)
			new ImgLoaderUtil().getImageBitmap(helpMe.getPhotoUrl(),
					ApplicationUtil.mMainContext, help_me_user);
		Button help_details_submit = (Button) findViewById(R.id.help_details_submit);
		common_titlebar_btn_back1 = (Button) findViewById(R.id.common_titlebar_btn_back1);
		common_titlebar_btn_back1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton common_titlebar_btn_back = (ImageButton) findViewById(R.id.common_titlebar_btn_back);
		// Type "1" gets the red theme and "我能帮"; every other type value gets the green theme and
		// "我需要".
		if ("1".equals(helpMe.getHelpMeType())) {
			((LinearLayout) findViewById(R.id.help_details_title_b))
					.setBackgroundColor(Color.parseColor("#F5484C"));
			common_titlebar_btn_back.setBackgroundColor(Color
					.parseColor("#f5484c"));
			((TextView) findViewById(R.id.help_details_title_c)).setText("求助详情");
			help_details_submit.setBackgroundResource(R.drawable.shape_red);
			help_details_submit.setText("我能帮");
		} else {
			((LinearLayout) findViewById(R.id.help_details_title_b))
					.setBackgroundColor(Color.parseColor("#00A354"));
			common_titlebar_btn_back.setBackgroundColor(Color
					.parseColor("#00A354"));
			((TextView) findViewById(R.id.help_details_title_c)).setText("助人详情");
			help_details_submit.setBackgroundResource(R.drawable.shape_green);
			help_details_submit.setText("我需要");
		}
		userBaseInfo = ((ApplicationUtil) getApplicationContext())
				.getUserBaseInfo();
		// The creator sees the flag and the "编辑" label. A user whose id equals the help's title
		// also sees the flag, but the label stays unchanged.
		if ((userBaseInfo != null)
				&& (helpMe.getCreateBy().equals(userBaseInfo.getId()))) {
			((ImageButton) findViewById(R.id.user_createby_flag))
					.setVisibility(View.VISIBLE);
			help_details_submit.setText("编辑");
		} else if ((userBaseInfo != null) && (userBaseInfo.getId().equals(helpMe.getTitle()))) {
			((ImageButton) findViewById(R.id.user_createby_flag))
					.setVisibility(View.VISIBLE);
		}

		TextView help_status_temp = (TextView) findViewById(R.id.help_status_temp);
		// The user id field is used here as an applicant count. "0" shows expired or waiting. Any
		// other value is shown as "N人申请", and a click opens IntentionListActivity with this help.
		if ("0".equals(helpMe.getUserId())) {
			// compare_date is given the end time and null. A result of -1 marks the help expired:
			// the label turns gray and does not respond to clicks.
			if (ConfigUtil.compare_date(helpMe.getEndTime(), null) == -1) {
				help_status_temp.setText("已过期");
				help_status_temp.setBackgroundResource(R.drawable.shape_gray);
				help_status_temp.setClickable(false);
			} else {
				help_status_temp.setText("等待申请");
			}
		} else {
			help_status_temp.setText(helpMe.getUserId() + "人申请");
			help_status_temp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HelpDetailsActivity.this,
							IntentionListActivity.class);
					intent.putExtra("HelpMe", helpMe);
					startActivity(intent);
				}
			});
		}
		// 9 有人进行中，0 已完成
		if ((userBaseInfo != null) && "9".equals(helpMe.getStatus())) {
			helpUser = new HelpUser();
			helpUser.setHelpId(helpMe.getId());
			helpUser.setCreateBy(userBaseInfo.getId());
			if ((userBaseInfo != null) && 
					(helpMe.getTitle().equals(userBaseInfo.getId()))) {
				helpUser.setRemark1("S");
			} else {
				helpUser.setRemark1("F");
			}
			// For type "1" the creator pays. For type "2" the user whose id equals the title pays.
			// Everyone else sees "进行中", and this branch attaches no listener.
			if ("1".equals(helpMe.getHelpMeType())) {
				if ((userBaseInfo != null)
						&& (userBaseInfo.getId().equals(helpMe.getCreateBy()))) {
					help_details_submit.setText("付款");
					help_details_submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UIUtils.getContext(),
									PaymentActivity.class);
							intent.putExtra("HelpMe", helpMe);
							startActivity(intent);
						}
					});
				} else {
					help_details_submit.setText("进行中");
				}
			}
			if ("2".equals(helpMe.getHelpMeType())) {
				if ((userBaseInfo != null)
						&& (userBaseInfo.getId().equals(helpMe.getTitle()))) {
					help_details_submit.setText("付款");
					help_details_submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UIUtils.getContext(),
									PaymentActivity.class);
							intent.putExtra("HelpMe", helpMe);
							startActivity(intent);
						}
					});
				} else {
					help_details_submit.setText("进行中");
				}
			}
		} else if ("0".equals(helpMe.getStatus())) {
			((TextView) findViewById(R.id.help_status_temp)).setText("已完成");
			help_details_submit.setText("来晚了");
			help_details_submit.setBackgroundResource(R.drawable.shape_gray);
		} else if ("1".equals(helpMe.getStatus())) {
			help_details_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					helpUser = new HelpUser();
					helpUser.setHelpId(helpMe.getId());
					if (userBaseInfo == null) {
						Toast.makeText(HelpDetailsActivity.this,
								"对不起，请您先登录，再操作！", Toast.LENGTH_LONG)
								.show();
						// Opens the login screen through an action string. The help and href_flag
						// go with it, so the login screen can tell which screen and which help
						// sent the user there.
						Intent intent = new Intent();
						intent.setAction("com.alsara.activity.loginactivity");
						Bundle bundle = new Bundle();
						bundle.putParcelable("HelpMe", helpMe);
						intent.putExtras(bundle);
						intent.putExtra("href_flag",
								"com.alsara.activity.helpdetailsactivity");
						startActivity(intent);
					} else if (helpMe.getCreateBy().equals(userBaseInfo.getId())) {
						Intent intent = new Intent(HelpDetailsActivity.this,
								AddQiuzhuActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("HelpMe", helpMe);
						intent.putExtras(bundle);
						intent.putExtra("help_me_type",
								helpMe.getHelpMeType());
						startActivity(intent);
					} else if (ConfigUtil.compare_date(helpMe.getEndTime(),
							null) == -1) {
						Toast.makeText(HelpDetailsActivity.this,
								"对不起，当前任务已过期失效！", Toast.LENGTH_LONG).show();
					} else {
						if ("2".equals(helpMe.getHelpMeType())
								&& (!helpMe.getCreateBy().equals(
										userBaseInfo.getId()))) {
							// A missing or empty balance counts as 0. For example, a balance of
							// "50" against a cash value of "80" gives 50 < 80, so the toast shows
							// and the dialog never opens.
							double money = 0;
							if (userBaseInfo.getMoney() != null
									&& userBaseInfo.getMoney().trim().length() != 0)
								money = Double.parseDouble(userBaseInfo
										.getMoney());
							if (money < Double.parseDouble(helpMe.getCash())) {
								Toast.makeText(HelpDetailsActivity.this,
										"对不起，账户余额不足！", Toast.LENGTH_LONG)
										.show();
								return;
							}
						}
						// Creator and creation time are filled only after every check passes, just
						// before the phone dialog collects the last field.
						helpUser.setCreateBy(userBaseInfo.getId());
						helpUser.setCreateTime(ConfigUtil.getCreateDate());
						showAskDialog();
					}
				}
			});
		}
		// These view fields are looked up here, after the status branches, and are only written
		// later in this method.
		help_me_content_details = (TextView) findViewById(R.id.help_me_content_details);
	
		tv_help_time = (TextView) findViewById(R.id.tv_help_time);
		tv_help_money = (TextView) findViewById(R.id.tv_help_money);
		help_me_address = (TextView) findViewById(R.id.help_me_address);
		((TextView) findViewById(R.id.help_user_nick)).setText(helpMe
				.getUserNick());
		((TextView) findViewById(R.id.userQiuzhuCount)).setText("求助"
				+ helpMe.getUserQiuzhuCount() + "次 ，");
		((TextView) findViewById(R.id.userZhurenCount)).setText("帮助"
				+ helpMe.getUserZhurenCount() + "次");
		// Diamond tiers by score: below 300 is one, below 600 two, below 1000 three, below 1500
		// four, otherwise five. For example, 750 fails the first two tests and gets three. A value
		// that is not an integer makes parseInt throw.
		if ((helpMe.getUserScore() != null)
				&& (helpMe.getUserScore().trim().length() != 0)) {
			if (Integer.parseInt(helpMe.getUserScore()) < 300) {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.one_zuan);
			} else if (Integer.parseInt(helpMe.getUserScore()) < 600) {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.two_zuan);
			} else if (Integer.parseInt(helpMe.getUserScore()) < 1000) {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.three_zuan);
			} else if (Integer.parseInt(helpMe.getUserScore()) < 1500) {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.four_zuan);
			} else {
				((ImageView) findViewById(R.id.user_score))
						.setBackgroundResource(R.drawable.five_zuan);
			}
		}
		help_me_content_details.setText(helpMe.getContent());
		help_me_address.setText(helpMe.getAddress());
		// A non-empty remark3 is appended to the address after a space.
		if (helpMe.getRemark3() != null
				&& helpMe.getRemark3().trim().length() != 0)
			help_me_address.setText(helpMe.getAddress() + " "
					+ helpMe.getRemark3());
		// Cuts the first five characters and the last three. A 19-character "yyyy-MM-dd HH:mm:ss"
		// value becomes substring(5, 16), which is "MM-dd HH:mm". A value shorter than 8
		// characters makes substring throw.
		tv_help_time.setText(helpMe.getStartTime().substring(5,
				helpMe.getStartTime().length() - 3)
				+ " 至 "
				+ helpMe.getEndTime().substring(5,
						helpMe.getEndTime().length() - 3));
		tv_help_money.setText(helpMe.getCash() + "元");

		UserLocation userLocation = ((ApplicationUtil) getApplicationContext())
				.getUserLocation();
		if (userLocation != null) {
			LatLng st = new LatLng(userLocation.getLat(),
					userLocation.getLon());
			LatLng en = new LatLng(Double.parseDouble(helpMe.getLat()),
					Double.parseDouble(helpMe.getLon()));
		}
	}

	/**
	 * An in-progress help (status "9") gets the take-back menu; every other status gets the delete
	 * menu. Delete sends its request at once, while take-back first asks for confirmation.
	 */
	public void showMenu(View button) {
		popup = new PopupMenu(this, button);
		if ("9".equals(helpMe.getStatus())) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.help_detail_return, popup.getMenu());
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.help_detail_del, popup.getMenu());
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.help_del:
					popup.dismiss();
					edit_option = "del";
					new MyTaskSubmit().execute();
					break;
				case R.id.help_return:
					popup.dismiss();
					showAskDialogFanhui();
					break;
				}
				// Returning false reports the item as not consumed to PopupMenu.
				return false;
			}
		});
		popup.show();
	}

	/**
	 * The options menu always uses the take-back menu, whatever the status.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help_detail_return, menu);
		return true;
	}

	/**
	 * Expects helpUser and userBaseInfo to be set already, as the status "1" submit click does
	 * before calling. The phone field is pre-filled from the profile when one is present.
	 */
	private void showAskDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.help_apply_dialog,
				null);
		EditText et_set_phone = (EditText) view.findViewById(R.id.et_set_phone);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		if ((userBaseInfo.getMobile() != null)
				&& (userBaseInfo.getMobile().trim().length() != 0)) {
			et_set_phone.setText(userBaseInfo.getMobile());
		}

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty phone is ignored silently. A badly formatted one shows a toast and
				// keeps the dialog open. Only a valid number is stored and sent with "apply".
				if (et_set_phone.getText() == null
						|| et_set_phone.getText().toString().trim().length() == 0)
					return;
				if (!ConfigUtil.isMobileNO(et_set_phone.getText().toString())) {
					Toast.makeText(HelpDetailsActivity.this, "手机号格式不对",
							Toast.LENGTH_LONG).show();
				} else {
					helpUser.setPhone(et_set_phone.getText().toString());
					edit_option = "apply";
					new MyTaskSubmit().execute();
					dialog.dismiss();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Assigned after the listeners are built; they read the field only on click, so they
		// dismiss this same dialog.
		dialog = adb.create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Sends the helpUser that init built for status "9". The dialog cannot be dismissed without
	 * choosing a button.
	 */
	private void showAskDialogFanhui() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("一天只有三次机会，您确定反悔吗?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								edit_option = "up_fanhui";
								new MyTaskSubmit().execute();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
		builder.create();
	}

	/****************************** 百度 地图 **************************/

	int nodeIndex = -1;
	/**
	 * The first route line of the last successful search. It is null before any result and is
	 * reset at every search, and nodeClick returns while it is null.
	 */
	RouteLine route = null;
	/**
	 * The overlay currently on the map; changeRouteIcon removes it and adds it back.
	 */
	OverlayManager routeOverlay = null;
	/**
	 * When true, the overlays return the icon_st and icon_en markers; when false they return null
	 * and leave the marker choice to the overlay base class.
	 */
	boolean useDefaultIcon = false;
	private TextView popupText = null;

	MapView mMapView = null;
	BaiduMap mBaidumap = null;
	// 搜索相关
	RoutePlanSearch mSearch = null;

	/**
	 * The three overlay classes differ only in their base class. Each reads useDefaultIcon
	 * whenever markers are requested, so a change shows only after the overlay is added to the map
	 * again.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}

	}

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	/***
	 * 节点浏览示例
	 * 
	 * @param v
	 */
	public void nodeClick(View v) {
		// Takes the step at nodeIndex from the current route, reads its entrance location and
		// instruction by step kind, then centres the map there and shows the instruction in an
		// info window.
		LatLng nodeLocation = null;
		String nodeTitle = null;
		Object step = null;

		if (route == null || route.getAllStep() == null) {
			return;
		}
		step = route.getAllStep().get(nodeIndex);
		if (step instanceof DrivingRouteLine.DrivingStep) {
			nodeLocation = ((DrivingRouteLine.DrivingStep) step).getEntrance()
					.getLocation();
			nodeTitle = ((DrivingRouteLine.DrivingStep) step)
					.getInstructions();
		} else if (step instanceof WalkingRouteLine.WalkingStep) {
			nodeLocation = ((WalkingRouteLine.WalkingStep) step).getEntrance()
					.getLocation();
			nodeTitle = ((WalkingRouteLine.WalkingStep) step).getInstructions();
		} else if (step instanceof TransitRouteLine.TransitStep) {
			nodeLocation = ((TransitRouteLine.TransitStep) step).getEntrance()
					.getLocation();
			nodeTitle = ((TransitRouteLine.TransitStep) step).getInstructions();
		}

		// A step of another kind, or one with no location or instruction, returns without moving
		// the map.
		if (nodeLocation == null || nodeTitle == null) {
			return;
		}
		mBaidumap.setMapStatus(MapStatusUpdateFactory.newLatLng(nodeLocation));

		popupText = new TextView(this);
		popupText.setBackgroundResource(R.drawable.popup);
		popupText.setTextColor(Color.BLACK);
		popupText.setText(nodeTitle);
		mBaidumap.showInfoWindow(new InfoWindow(popupText, nodeLocation, 0));
	}

	/**
	 * 切换路线图标，刷新地图使其生效
	 */
	public void changeRouteIcon(View v) {
		// Does nothing until a route result has set an overlay. Otherwise it flips the flag and
		// re-adds the overlay so the markers are fetched again.
		if (routeOverlay == null) {
			return;
		}
		if (useDefaultIcon) {
			((Button) v).setText("自定义起终点图标");
			Toast.makeText(this, "将使用系统起终点图标", Toast.LENGTH_LONG).show();

		} else {
			((Button) v).setText("系统起终点图标");
			Toast.makeText(this, "将使用自定义起终点图标", Toast.LENGTH_LONG).show();

		}
		useDefaultIcon = !useDefaultIcon;
		routeOverlay.removeFromMap();
		routeOverlay.addToMap();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onMapClick(LatLng point) {
		// Hides any info window that nodeClick opened.
		mBaidumap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		// Returning false leaves POI clicks unhandled.
		return false;
	}

	/**
	 * 发起路线规划搜索请求
	 */
	public void SearchButtonProcess() {
		// 重置浏览节点的路线数据
		route = null;
		// Clears earlier overlays and the route before a new search. With no stored user location
		// no search is sent and the map stays empty. The help's lat/lon must parse as doubles.
		mBaidumap.clear();
		// 处理搜索按钮响应

		UserLocation userLocation = ((ApplicationUtil) getApplicationContext())
				.getUserLocation();
		if (userLocation != null) {
			LatLng st = new LatLng(userLocation.getLat(),
					userLocation.getLon());
			LatLng en = new LatLng(Double.parseDouble(helpMe.getLat()),
					Double.parseDouble(helpMe.getLon()));
			PlanNode stNode = PlanNode.withLocation(st);
			PlanNode enNode = PlanNode.withLocation(en);

			// Only a walking search is started here; its result arrives in
			// onGetWalkingRouteResult.
			mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode)
					.to(enNode));
		}

	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		// 地图初始化
		mBaidumap = mMapView.getMap();

		// 地图点击事件处理
		mBaidumap.setOnMapClickListener(this);

		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		// The listener is registered before SearchButtonProcess runs, so the search result is
		// delivered to this activity.
		mSearch.setOnGetRoutePlanResultListener(this);

		SearchButtonProcess();
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// Any error, an ambiguous address included, returns here with the not-found toast.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			// Uses the first route line. The overlay becomes the marker click listener and the
			// routeOverlay that changeRouteIcon uses, and zoomToSpan fits the map to it.
			route = result.getRouteLines().get(0);
			MyWalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Handles transit results the same way the walking handler does, but with a transit
		// overlay.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;
			route = result.getRouteLines().get(0);
			MyTransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			routeOverlay = overlay;
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}

	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Handles driving results the same way the walking handler does, but with a driving
		// overlay.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nodeIndex = -1;

			route = result.getRouteLines().get(0);
			MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
			routeOverlay = overlay;
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	protected void onPause() {
		// The MapView is told about pause and resume along with the activity, as the Baidu map SDK
		// expects.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * The route search is destroyed before the map view, and both before the activity itself.
	 */
	@Override
	protected void onDestroy() {
		// 释放检索
		mSearch.destroy();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * A new instance is made for each request. The request sent depends on edit_option when
	 * doInBackground starts, while the reply handling depends on it when onPostExecute runs. A
	 * second request started in between changes how the first reply is handled.
	 */
	private class MyTaskSubmit extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Reset first, so an unknown option returns an empty reply rather than the previous
			// one.
			string_obj = "";
			if ("del".equals(edit_option)) {
				// "get" and "del" send helpMe; "up_fanhui" and "apply" send helpUser.
				string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
						+ "/help_me_api.do?formAction=delHelpMe", helpMe);
			} else if ("up_fanhui".equals(edit_option)) {
				string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
						+ "/help_me_api.do?formAction=updateHelpUser",
						helpUser);
			} else if ("apply".equals(edit_option)) {
				string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
						+ "/help_me_api.do?formAction=helpUser", helpUser);
			} else if ("get".equals(edit_option)) {
				string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL
						+ "/help_me_api.do?formAction=getHelpMe", helpMe);
			}
			return string_obj;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or null reply leaves helpMe and helpUser untouched and also skips the reset
			// of edit_option, so the next action runs with the previous option unless it sets one
			// first. When "get" answers nothing, the screen shows the help passed in.
			if (string_obj == null || string_obj.trim().length() == 0) {
				if ("get".equals(edit_option))
					init();
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(string_obj);
				// The reply is parsed into the class of the current object, so helpMe or helpUser
				// must be non-null at this point.
				if ("get".equals(edit_option) || "del".equals(edit_option)) {
					helpMe = (HelpMe) JsonUtil.jsonToBean(jsonObject, helpMe.getClass());
				} else if ("up_fanhui".equals(edit_option)
						|| "apply".equals(edit_option)) {
					helpUser = (HelpUser) JsonUtil.jsonToBean(jsonObject,
							helpUser.getClass());
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// a reply that can't be read is no delete, take-back or application
				if (!"get".equals(edit_option)) {
					Toast.makeText(HelpDetailsActivity.this, "失败!",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// After a delete, opens the help list. Type "2" adds add_flag_help_me "1", and that
			// type is read from the parsed reply.
			if ("del".equals(edit_option)) {
				Intent intent = new Intent(UIUtils.getContext(),
						HelpListActivity.class);
				if ("2".equals(helpMe.getHelpMeType()))
					intent.putExtra("add_flag_help_me", "1");
				startActivity(intent);
			} else if ("up_fanhui".equals(edit_option)) {
				// A reply id of "-1" means the daily take-back limit was reached. The return skips
				// the list screen and also the reset of edit_option.
				if ("-1".equals(helpUser.getId())) {
					Toast.makeText(HelpDetailsActivity.this,
							"对不起，一天之内只能有三次反悔的机会！", Toast.LENGTH_LONG)
							.show();
					return;
				}
				Intent intent = new Intent(UIUtils.getContext(),
						HelpListActivity.class);
				if ("2".equals(helpMe.getHelpMeType()))
					intent.putExtra("add_flag_help_me", "1");
				startActivity(intent);
			} else if ("apply".equals(edit_option)) {

				// An application counts as successful only when the reply carries a non-empty id.
				if (helpUser != null && helpUser.getId() != null
						&& helpUser.getId().trim().length() != 0) {
					Toast.makeText(HelpDetailsActivity.this, "申请成功！",
							Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(HelpDetailsActivity.this, "失败!",
							Toast.LENGTH_LONG).show();
			} else if ("get".equals(edit_option)) {
				// The view is filled from the "get" reply, or from the help passed in when that
				// reply can't be read.
				init();
			}
			// Cleared after every handled reply, so no later completion acts on an old option.
			edit_option = "";
		}
	}
}
