/*
 * Shows one of three "my" screens, chosen by the "key" argument: an account panel with balance,
 * frozen balance and links to recharge, withdraw and the money log; a coupon list; or a list of
 * help orders filtered by type. onCreateView picks the layout, sets url_flag and starts MyTask.
 * MyTask's doInBackground fetches JSON for that flag, and its onPostExecute parses it into the
 * text views or the RefreshListView. After each list load the fragment registers itself as the
 * list's refresh listener, so pull-down and load-more tasks reuse the shared helpMe filter, page
 * counter and list_help rows.
 */
package com.alsara.activity.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.MoneyLogActivity;
import com.alsara.activity.RechargeActivity;
import com.alsara.activity.WithdrawActivity;
import com.alsara.activity.util.refresh.OnRefreshListener;
import com.alsara.activity.util.refresh.RefreshListView;
import com.alsara.controller.HttpUtil;
import com.alsara.model.Coupons;
import com.alsara.model.HelpMe;
import com.alsara.model.UserBaseInfo;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的(已发布)
 * 我的（账户）
 * 我的(优惠卷)
 */
public class MyFragment extends Fragment implements OnRefreshListener {
    /**
     * 已发布之求助订单
     */
    private HelpMe helpMe;
    /**
     * Taken from ApplicationUtil in onCreateView and sent as the body of the account and coupon
     * requests; after a get_user response it is replaced by the parsed server copy.
     */
    private UserBaseInfo userBaseInfo;
    /**
     * Raw response of the latest MyTask request; MyTask.onPostExecute reads this field rather than
     * its result parameter.
     */
    private String string_obj;
    /**
     * "zhanghu" selects the account panel and "youhuiquan" the coupon list; any other value, or
     * null, selects the help list, with "zhuren" and "qiuzhu" also setting the help type.
     */
    private String key = null;
    /**
     * Tells MyTask which request to send: "get_user", "get_user_discount", or any other value for
     * the help list; it must be set before execute because doInBackground reads it on the worker
     * thread.
     */
    private String url_flag = "";

    private TextView tv_money;
    private TextView tv_freeze_money;
    private RefreshListView listView;
    /**
     * Page number for the help list; 0 means the first page after a pull-down. Example: the first
     * load sets 1, a load-more sends "1" and moves it to 2 on a non-blank reply, and a pull-down
     * sets it back to 0.
     */
    private int page = 0;

    private HelpListAdapter adapter;
    /**
     * Rows of HelpMe behind the help list; MyTask and pull-down replace it, while load-more
     * appends to it and then calls notifyDataSetChanged on the adapter.
     */
    private List list_help;

    /**
     * Keeps the key in the argument Bundle so that a recreated fragment gets it back in onCreate.
     */
    public static MyFragment newInstance(String _key) {
        MyFragment fragment = new MyFragment();
        Bundle args = new Bundle();
        args.putString("key", _key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If there are no arguments, key stays null, and onCreateView then falls through to the
        // help list branch.
        Bundle args = getArguments();
        this.key = args != null ? args.getString("key") : null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts the application context to ApplicationUtil; the user it holds is sent with the
        // account and coupon requests.
        this.userBaseInfo = ((ApplicationUtil) this.getActivity().getApplicationContext()).getUserBaseInfo();
        View view = null;
        // Each key test checks for null first because key is null when no arguments were set.
        if (key != null && key.equals("zhanghu")) {
            view = inflater.inflate(R.layout.my_purse_account,
                    container, false);

            this.tv_money = (TextView) view.findViewById(R.id.tv_money);
            tv_freeze_money = (TextView) view.findViewById(R.id.tv_freeze_money);


            Button recharge_button = (Button) view.findViewById(R.id.recharge_temp);
            recharge_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyFragment.this.getActivity(), RechargeActivity.class);
                    MyFragment.this.startActivity(intent);
                    // Recharge also finishes the host activity, while withdraw and money log leave
                    // it on the back stack.
                    MyFragment.this.getActivity().finish();
                }
            });

            Button withdraw_button = (Button) view.findViewById(R.id.common_titlebar_btn_back1);
            withdraw_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MyFragment.this.getActivity(), WithdrawActivity.class);
                    MyFragment.this.startActivity(intent);
                }
            });

            TextView money_log = (TextView) view.findViewById(R.id.money_log);
            money_log.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyFragment.this.getActivity(), MoneyLogActivity.class);
                    MyFragment.this.startActivity(intent);
                }
            });

            // The flag is set before execute so that doInBackground picks the account request.
            this.url_flag = "get_user";
            new MyTask().execute();
        } else if (key != null && key.equals("youhuiquan")) {
            // Coupons reuse the same refreshable list layout as the help list.
            view = inflater.inflate(R.layout.help_list_item_lay,
                    container, false);
            this.listView = (RefreshListView) view.findViewById(R.id.refreshlistview);
            this.url_flag = "get_user_discount";
            new MyTask().execute();
        } else {

            view = inflater.inflate(R.layout.help_list_item_lay, container, false);
            this.listView = (RefreshListView) view.findViewById(R.id.refreshlistview);
            // A fresh HelpMe serves as the query filter; its type is "2" for "zhuren", "1" for
            // "qiuzhu", and is left unset for any other key.
            helpMe = new HelpMe();


            if (key != null && key.equals("zhuren")) {
                helpMe.setHelpMeType("2");
            } else if (key != null && key.equals("qiuzhu")) {
                helpMe.setHelpMeType("1");
            }

            // Only the literal value "sort" is copied from the intent's "helpMe" extra, separately
            // for createTime and startTime; any other value leaves that filter field unset.
            if (getActivity().getIntent().getParcelableExtra("helpMe") != null) {
                if ("sort".equals(((HelpMe) getActivity().getIntent().getParcelableExtra("helpMe")).getCreateTime())) {
                    helpMe.setCreateTime(((HelpMe) getActivity().getIntent().getParcelableExtra("helpMe")).getCreateTime());
                }
                if ("sort".equals(((HelpMe) getActivity().getIntent().getParcelableExtra("helpMe")).getStartTime())) {
                    helpMe.setStartTime(((HelpMe) getActivity().getIntent().getParcelableExtra("helpMe")).getStartTime());
                }
            }

            new MyTask().execute();
        }

        return view;
    }

    /**
     * Each load creates a new MyTask, because one AsyncTask instance can be executed only once.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Both user endpoints take userBaseInfo as the request object; the help list endpoint
            // takes the helpMe filter.
            if ("get_user".equals(url_flag)) {
                string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=getUser",
                        userBaseInfo);
            } else if ("get_user_discount".equals(url_flag)) {
                string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/user_api.do?formAction=getCouponsList",
                        userBaseInfo);
            } else {
                // Only the help list path sets page. A first load (also of a fragment the pager
                // hands back after a sort) sets it to 1, and onLoadingMore then sends that value.
                page = 1;
                //getHelpMe
                string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=getHelpMe",
                        helpMe);
            }
            return string_obj;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null activity means the fragment was detached before the reply arrived, so no
            // views are touched.
            if (getActivity() == null) {
                return;
            }
            // list_help is reset on every path, including the account and coupon ones.
            list_help = new ArrayList<>();

            try {
                if ("get_user".equals(url_flag) || "get_user_discount".equals(url_flag)) {

                    // A null, blank or literal "null" reply counts as no data, and the account
                    // text views keep their previous values.
                    if ("get_user".equals(url_flag) && string_obj != null && string_obj.trim().length() != 0 && !"null".equals(string_obj)) {
                        JSONObject jsonObject = new JSONObject(string_obj);

                        // The parsed user replaces both this field and the copy held by
                        // ApplicationUtil, so later requests carry the new data.
                        userBaseInfo = (UserBaseInfo) JsonUtil.jsonToBean(jsonObject, userBaseInfo.getClass());
                        if (userBaseInfo != null) {
                            ((ApplicationUtil) MyFragment.this.getActivity().getApplicationContext()).setUserBaseInfo(userBaseInfo);
                            // A blank amount shows as 0.0; "12.5" shows as 12.5, and a frozen
                            // amount of 3 shows as "冻结3.0". A non-numeric string throws
                            // NumberFormatException, which the JSONException handler below does
                            // not catch.
                            double _money = 0.0d;
                            if (userBaseInfo != null && userBaseInfo.getMoney() != null && userBaseInfo.getMoney().trim().length() != 0) {
                                _money = Double.parseDouble(userBaseInfo.getMoney());
                            }

                            double freezemoney=0.0d;
                            if (userBaseInfo != null && userBaseInfo.getFreezeMoney()!= null && userBaseInfo.getFreezeMoney().trim().length() != 0) {
                                freezemoney = Double.parseDouble(userBaseInfo.getFreezeMoney());
                            }
                            tv_freeze_money.setText("冻结"+freezemoney);
                            tv_money.setText(_money + "");
                        }
                    }

                    // Each array element becomes a Coupons object; a missing or blank reply gives
                    // an empty list.
                    if ("get_user_discount".equals(url_flag)) {
                        List list = new ArrayList();

                        JSONArray jsonArray = null;
                        if (string_obj != null && string_obj.trim().length() != 0 && !"null".equals(string_obj)) {
                            jsonArray = new JSONArray(string_obj);
                        }

                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            Coupons coupons = (Coupons) JsonUtil.jsonToBean((JSONObject) jsonArray.get(i),
                                    Coupons.class);
                            list.add(coupons);
                        }

                        //MyCouponAdapter
                        MyCouponAdapter couponAdapter = new MyCouponAdapter(list);
                        listView.setAdapter(couponAdapter);
                        // Registering the listener routes pull-down and load-more gestures on this
                        // list to this fragment.
                        listView.setOnRefreshListener(MyFragment.this);
                    }
                    // The flag is cleared after an account or coupon reply has been handled.
                    url_flag = "";
                } else {

                    // Same blank-reply rule as above; every row is mapped to the class of the
                    // helpMe filter.
                    JSONArray jsonArray = null;
                    if (string_obj != null && string_obj.trim().length() != 0 && !"null".equals(string_obj)) {
                        jsonArray = new JSONArray(string_obj);
                    }

                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

                        HelpMe item = (HelpMe) JsonUtil.jsonToBean((JSONObject) jsonArray.get(i),
                                helpMe.getClass());

                        list_help.add(item);
                    }
                    // Each load installs a new adapter over the rows just parsed.
                    adapter = new HelpListAdapter(getActivity(), list_help);
                    listView.setAdapter(adapter);
                    listView.setOnRefreshListener(MyFragment.this);

                }
            } catch (JSONException e) {
                // A parse error skips the adapter lines above, so the list keeps what it showed
                // before.
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Reloads the help list from page 0. For the coupon key no request is sent, and only the
     * header is hidden.
     */
    @Override
    public void onDownPullRefresh() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String str = "";

                if (!(key != null && key.equals("youhuiquan"))) {

                    // If a time is stored under "get_time" in the "get_times" preferences, it
                    // becomes the filter's upTime; when none is stored, the previous upTime is
                    // kept.
                    SharedPreferences sp = MyFragment.this.getActivity().
                            getSharedPreferences("get_times", Context.MODE_PRIVATE);
                    String get_help_time = sp.getString("get_time", null);
                    if (get_help_time != null) {
                        helpMe.setUpTime(get_help_time);
                    }
                    // The page is reset and sent as "0" only when it was not already 0; otherwise
                    // helpMe keeps whatever page string it last had.
                    if (page != 0) {
                        page = 0;
                        helpMe.setPage(page + "");
                    }

                    str = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=getHelpMe",
                            helpMe);
                }
                return str;
            }

            @Override
            protected void onPostExecute(String result) {
                // The header is hidden before the attach check, so the pull indicator stops even
                // when the reply is dropped.
                listView.hideHeaderView();
                if (getActivity() == null) {
                    return;
                }
                if (key != null && key.equals("youhuiquan")) {

                } else {

                    JSONArray jsonArray = null;

                    // Unlike MyTask, the adapter below is still replaced after a JSON error, and
                    // it shows the rows parsed before the error.
                    list_help = new ArrayList<>();
                    try {
                        if (result != null && result.trim().length() != 0 && !"null".equals(result)) {
                            jsonArray = new JSONArray(result);

                        }

                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {

                            HelpMe item = (HelpMe) JsonUtil.jsonToBean((JSONObject) jsonArray.get(i),
                                    helpMe.getClass());

                            list_help.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    adapter = new HelpListAdapter(getActivity(), list_help);
                    listView.setAdapter(adapter);
                    listView.setOnRefreshListener(MyFragment.this);
                }
            }
        }.execute();
    }

    /**
     * Fetches the next page with the current filter and appends its rows to list_help.
     */
    @Override
    public void onLoadingMore() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String str = "";

                if (!(key != null && key.equals("youhuiquan"))) {
                    // Page 0, after a pull-down or before any help load, is sent as "1". Example:
                    // after a pull-down it sends "1", and a non-blank reply moves page to 2.
                    if (page == 0) {
                        page = 1;
                    }
                    helpMe.setPage(page + "");
                    str = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=getHelpMe",
                            helpMe);
                }

                return str;
            }

            @Override
            protected void onPostExecute(String result) {

                // The page advances only on a non-blank reply; an empty array "[]" is non-blank,
                // so it still advances the page.
                if (result != null && result.trim().length() != 0 && !"null".equals(result)) {
                    page = page + 1;
                    try {
                        JSONArray jsonArray = new JSONArray(result);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            HelpMe item = (HelpMe) JsonUtil.jsonToBean((JSONObject) jsonArray.get(i),
                                    helpMe.getClass());

                            list_help.add(item);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The adapter is null if no help load has finished yet, and then there is
                    // nothing to refresh.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.hideFooterView();
                } else {
                    // The footer is hidden in both branches, so the loading indicator stops even
                    // when nothing came back.
                    listView.hideFooterView();
                }
            }
        }.execute();
    }

    /**
     * Backs the coupon list with the parsed Coupons objects; each row sets only the coupon end
     * time.
     */
    private class MyCouponAdapter extends BaseAdapter {
        private List mList;

        public MyCouponAdapter(List _list) {
            this.mList = _list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; only new rows are inflated.
            if (convertView == null) {
                convertView = View.inflate(MyFragment.this.getActivity(), R.layout.my_purse_coupon, null);
            }

            Coupons coupons = (Coupons) mList.get(position);

            // The end time is set only when it is non-blank. Otherwise the row's text is cleared.
            if (coupons != null && coupons.getCouponsEnd() != null && coupons.getCouponsEnd().trim().length() != 0) {
                TextView coupons_end_time = (TextView) convertView.findViewById(R.id.coupons_end_time);
                // Drops the last 8 characters, so a 19-character value shows its first 11; a value
                // shorter than 8 characters makes substring throw.
                coupons_end_time.setText(coupons.getCouponsEnd().substring(0, coupons.getCouponsEnd().length() - 8));
            } else {
                ((TextView) convertView.findViewById(R.id.coupons_end_time)).setText("");
            }
            return convertView;
        }
    }
}
