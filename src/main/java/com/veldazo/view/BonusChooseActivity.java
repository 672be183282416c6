/*
 * Lets the user pick bonuses from a list fetched from the server and returns the chosen ids and
 * their summed amount to the activity that launched it. onCreate reads any earlier choice and
 * total from the launching Intent into selectMap, checkedList and money, then initView wires the
 * list, its adapter and the pull-to-refresh listener, whose pull-down starts GetBonusTask. The
 * task posts the session token, and its reply is parsed into Bonus objects on the UI thread to
 * refill the adapter. Row clicks toggle a radio and keep checkedList and money in step, and the
 * choose button joins checkedList and returns it with money through RESULT_OK.
 */
package com.veldazo.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.Bonus;
import com.veldazo.lib.ui.PullToRefreshBase;
import com.veldazo.lib.ui.PullToRefreshListView;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.common.pager.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包列表页
 */
public class BonusChooseActivity extends Activity {

    @ViewInject(R.id.title)
    private TitleView mTitle;

    private ListView mListView;

    /**
     * Rebuilt on every non-error reply; the adapter takes copies of its items through addItems.
     */
    private List<Bonus> bonuslist = new ArrayList<Bonus>();
    /**
     * Outcome of the latest load, passed to setPullDownResult; it is true only after a reply whose
     * code is "0".
     */
    private boolean getSucc = true;
    private boolean hasData = true;


    private ChooseBonusAdapter adapter;

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Whole units only, because each bonus amount is cast to int before it is added or subtracted.
     */
    private int money; // 所选红包金额的总和


    @ViewInject(R.id.bonuslist)
    private PullToRefreshListView mPullListView;

    /**
     * Stays null when no ids were passed in; the adapter uses it only to set each row's initial
     * checked state.
     */
    private Map<String, String> selectMap;
    /**
     * Ids currently chosen, in the order they were chosen, which is also their order in the
     * returned string.
     */
    private List<String> checkedList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_choose);
        ViewUtils.inject(this);



        initTitle();

        // Ids arrive comma-separated, so "12,34" puts "12" and "34" into both collections; money
        // is read only when ids are present, otherwise it stays 0.
        String bonusSelectIds = getIntent().getStringExtra("bonusSelectIds");
        if (bonusSelectIds != null && !"".equals(bonusSelectIds)) {
            selectMap = new HashMap<String, String>();
            if (bonusSelectIds.indexOf(",") > -1) {
                String[] selects = bonusSelectIds.split(",");
                for (String s : selects) {
                    selectMap.put(s, s);
                    checkedList.add(s);
                }
            } else {
                selectMap.put(bonusSelectIds, bonusSelectIds);
                checkedList.add(bonusSelectIds);
            }
            money = getIntent().getIntExtra("money", 0);
        }
        initView();
    }

    private void initTitle(){
        mTitle.setTitle("选择红包");
        mTitle.setTitleColor();
        mTitle.hiddenRightButton();
        mTitle.setLeftButton(R.id.back_btn, new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                // RESULT_CANCELED carries no Intent, so the caller's selection is left untouched.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    public void initView() {
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setScrollLoadEnabled(true);
        // The adapter receives this same map reference, which may be null.
        adapter = new ChooseBonusAdapter(BonusChooseActivity.this,selectMap);
        mListView = mPullListView.getRefreshableView();
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                // Id and amount are read back from the clicked row's views, so the row layout must
                // contain the bonusid, bonus and choose views.
                RadioButton rb = (RadioButton) arg1.findViewById(R.id.choose);
                TextView tv_id = (TextView) arg1.findViewById(R.id.bonusid);
                TextView tv_money = (TextView) arg1.findViewById(R.id.bonus);
                if (!rb.isChecked()) {
                    rb.setChecked(true);
                    checkedList.add(tv_id.getText().toString());
                    // An amount of "5.80" is parsed as 5.8 and cast to 5, and the uncheck branch
                    // subtracts the same 5, so checking and then unchecking a row leaves money
                    // unchanged.
                    money += (int) Double.parseDouble(tv_money.getText().toString());
                } else {
                    rb.setChecked(false);
                    // remove(Object) drops the first entry equal to this id.
                    checkedList.remove(tv_id.getText().toString());
                    money -= (int) Double.parseDouble(tv_money.getText().toString());
                }
            }
        });

        //PullToRefresh Listener
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                (new GetBonusTask()).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // Asks the pull list to begin a pull-down refresh; onPullDownToRefresh is where
        // GetBonusTask is started.
        mPullListView.doPullRefreshing(false, 1000);

        setLastUpdateTime();

    }

    @OnClick({R.id.choose_btn})
    public void eclick(View view) {
        switch (view.getId()) {
            case R.id.choose_btn:
                String result = "";
                // Joins the ids with commas, so ["3","7"] becomes "3,7"; an empty list returns "".
                if (checkedList.size() > 0) {
                    for (int k = 0; k < checkedList.size() - 1; k++) {
                        result += checkedList.get(k) + ",";
                    }
                    result += checkedList.get(checkedList.size() - 1);
                }
                Intent i = new Intent();
                i.putExtra("selectIds", result);
                i.putExtra("bonus", money);
                // The caller reads selectIds and bonus from the Intent.
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullListView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A time of 0 yields an empty label; any other time is formatted as month-day hour:minute.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    /**
     * 获取可用红包列表 异步任务
     */
    private class GetBonusTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The session token is sent as userId, together with a status of "0".
            String tokenid = ((WZDApplication) getApplicationContext())
                    .getSession().get("tokenid");
            String result = "";
            try {
                List<NameValuePair> nameparam = new ArrayList<NameValuePair>();
                nameparam.add(new BasicNameValuePair("status", String.valueOf(0)));
                nameparam.add(new BasicNameValuePair("userId", tokenid));

                String action = "https://www.loanapp.example/api/usehongbao.html";
                result = MyHttpClient.post(MyHttpClient.getHttpClient(BonusChooseActivity.this), action, "", nameparam);

                // A null or empty reply becomes FAILED and "error_connect" becomes NOTCONNECTED;
                // any other body goes to onPostExecute unchanged, and any exception also yields
                // FAILED.
                if (result == null || "".equals(result)) {
                    result = "FAILED";
                } else if (result.equals("error_connect")) {
                    Log.d("SelfInvestRecordActivity", "New Work Conneted Failed");
                    result = "NOTCONNECTED";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "FAILED";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Reset first so that every branch except a code of "0" reports a failed pull.
                getSucc = false;
                if (result.equals("FAILED")) {
                    Log.d("SelfInvestRecordActivity", "Failed");
                    MyDialog.showAlertDialog(BonusChooseActivity.this, "获取数据失败，请稍后再试");
                } else if (result.equals("NOTCONNECTED")) {
                    Log.d("SelfInvestRecordActivity", "NOTCONNECTED");
                    MyDialog.showConNetDialog(BonusChooseActivity.this);
                } else if (result.equals("NOTLOGIN")) {
                    Log.d("SelfInvestRecordActivity", "NOTLOGIN");
                    MyDialog.showReloginDialog(BonusChooseActivity.this);
                } else {

                    // 解析JSON
                    bonuslist.clear();

                    JSONObject jsonObj = new JSONObject(result);
                    // A missing code or dataList throws JSONException, which is caught below; in
                    // that case, and when code is not "0", the adapter keeps the rows it was
                    // already showing.
                    String code = jsonObj.getString("code");
                    if (code != null && "0".equals(code)) { //请求成功
                        getSucc = true;
                        JSONArray listRoot = jsonObj.getJSONArray("dataList");

                        if (listRoot != null && listRoot.length() > 0) {
                            for (int i = 0; i < listRoot.length(); i++) {
                                Bonus b = new Bonus();
                                JSONObject dataRoot = listRoot.getJSONObject(i);
                                b.setBonus(dataRoot.getString("hongbaoMoney"));
                                b.setDate(dataRoot.getString("expiredtime"));
                                b.setTitle(dataRoot.getString("type"));
                                b.setId(dataRoot.getString("hongbaoId"));
                                b.setDesc(dataRoot.getString("desc"));
                                bonuslist.add(b);
                            }

                            // 更新adapter
                            adapter.clearItems();
                            adapter.addItems(bonuslist);
                            adapter.notifyDataSetChanged();
                        } else { // 对于没数据的请求
                            adapter.clearItems();
                            adapter.notifyDataSetChanged();
                        }

                    }
                }
            } catch (JSONException e) {
                Log.e("SelfInvestRecordActivity", "Failed to Parse Result");
            }
            // Runs after every branch, including failures and parse errors, so the pull indicator
            // always finishes.
            mPullListView.setPullDownResult(getSucc);
            mPullListView.onPullDownRefreshComplete();

            mPullListView.onPullUpRefreshComplete();

            // hasData keeps its initial true value in this class, so the else branch runs and the
            // more-data footer is hidden.
            if (!hasData) {
                mPullListView.setHasData(hasData);
            } else {
                mPullListView.setHasMoreData(false);
                mPullListView.setHasMoreDataVisible(View.GONE);
            }
            setLastUpdateTime();
            super.onPostExecute(result);
        }
    }


}
