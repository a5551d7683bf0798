/*
 * Lists the help orders created by one user, filtered by a status chosen from the "key" argument,
 * and pages through them. onCreateView builds the helpMe filter and starts MyTask, whose reply
 * replaces list_help and installs MyAdapter, and the fragment then registers itself for refresh
 * callbacks. Load-more sends the same filter with the current page and appends rows, and pull-down
 * only hides the header. Each row shows content and creation time and opens HelpDetailsActivity
 * with that order.
 */
package com.alsara.activity.util;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsara.R;
import com.alsara.activity.HelpDetailsActivity;
import com.alsara.activity.util.refresh.OnRefreshListener;
import com.alsara.activity.util.refresh.RefreshListView;
import com.alsara.controller.HttpUtil;
import com.alsara.model.HelpMe;
import com.alsara.util.ConfigUtil;
import com.alsara.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有求助及所有助人
 */
public class MyFragment1 extends Fragment implements OnRefreshListener {
    /**
     * Query filter built once in onCreateView; load-more changes only its creator, remark4 and
     * page fields.
     */
    private HelpMe helpMe;
    /**
     * Raw reply shared by MyTask and the load-more task; both onPostExecute methods test this
     * field.
     */
    private String string_obj;
    private String key = null;
    /**
     * Sent as the filter's createBy, so only orders of this user are requested.
     */
    private String user_id ;

    private RefreshListView listView;

    /**
     * The first load raises it from 0 to 1 while sending a null page; the first load-more then
     * sends "1" and, on a non-blank reply, raises it to 2.
     */
    private int page = 0;

    private List list_help;
    private MyAdapter adapter;

    /**
     * Stores both values as arguments so that onCreate can read them back after recreation.
     */
    public static MyFragment1 newInstance(String _key ,String _user_id ) {
        MyFragment1 fragment = new MyFragment1();
        Bundle args = new Bundle();
        args.putString("key", _key);
        args.putString("user_id", _user_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        this.key = args != null ? args.getString("key") : null;
        this.user_id = args != null ? args.getString("user_id") : null;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_list_item_lay, container, false);
        this.listView = (RefreshListView) view.findViewById(R.id.refreshlistview);
        helpMe = new HelpMe();

        // "all1" and any other key leave the status unset; "all2" sets "9", "all3" sets "1" with
        // remark1 "true", and "all4" sets "0".
        if (key != null && key.equals("all1")) {

        } else if (key != null && key.equals("all2")) {
            helpMe.setStatus("9");
        } else if (key != null && key.equals("all3")) {
            helpMe.setStatus("1");
            helpMe.setRemark1("true");
        } else if (key != null && key.equals("all4")) {
            helpMe.setStatus("0");
        }

        helpMe.setCreateBy(user_id);
        // The first request carries no page number.
        helpMe.setPage(null);
        helpMe.setRemark4("all");

        new MyTask().execute();

        return view;
    }

    private class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            page = page + 1;
            //getHelpMe
            string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=getHelpMe",
                    helpMe);
            return string_obj;
        }

        @Override
        protected void onPostExecute(String result) {

            // On a null, blank or "null" reply no adapter is set and the refresh listener is never
            // registered.
            if (string_obj != null && string_obj.trim().length() != 0 && !"null".equals(string_obj)) {
                list_help = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(string_obj);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Rows are parsed into a local, so helpMe keeps the filter built in
                        // onCreateView for load-more.
                        HelpMe item = (HelpMe) JsonUtil.jsonToBean((JSONObject) jsonArray.get(i),
                                helpMe.getClass());

                        list_help.add(item);
                    }

                    // MyAdapter reads list_help directly, so rows appended later show up after
                    // notifyDataSetChanged.
                    adapter = new MyAdapter();
                    listView.setAdapter(adapter);
                    // This is the only place the listener is registered, so load-more can run only
                    // after an adapter exists.
                    listView.setOnRefreshListener(MyFragment1.this);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDownPullRefresh() {
        // Pull-down sends no request; it only hides the header again.
        listView.hideHeaderView();
    }

    @Override
    public void onLoadingMore() {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {

                // Load-more sends the first request's filter, with the status set from the key,
                // and the next page.
                helpMe.setCreateBy(user_id);
                helpMe.setRemark4("all");
                helpMe.setPage(page + "");

                string_obj = HttpUtil.getHttpJsonString(ConfigUtil.WEB_URL + "/help_me_api.do?formAction=getHelpMe",
                        helpMe);
                return string_obj;
            }

            @Override
            protected void onPostExecute(String result) {
                if (string_obj != null && string_obj.trim().length() != 0 && !"null".equals(string_obj)) {
                    // The page advances on any non-blank reply, including an empty array.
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

                    adapter.notifyDataSetChanged();
                    listView.hideFooterView();
                } else {
                    listView.hideFooterView();
                }
            }
        }.execute();
    }

    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list_help.size();
        }

        @Override
        public Object getItem(int position) {
            return list_help.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MyFragment1.this.getActivity(), R.layout.user_info_item, null);
            }

            TextView tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);

            // This final local hides the helpMe filter field and holds the clicked row's item for
            // the listener.
            final HelpMe helpMe = (HelpMe) list_help.get(position);

            tv_msg.setText(helpMe.getContent());

            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            tv_time.setText(helpMe.getCreateTime());

            RelativeLayout help_details_info = (RelativeLayout) convertView.findViewById(R.id.help_details_info);
            help_details_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyFragment1.this.getActivity(), HelpDetailsActivity.class);

                    // Passes this row's order to the details screen under the extra "HelpMe".
                    intent.putExtra("HelpMe", helpMe);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
