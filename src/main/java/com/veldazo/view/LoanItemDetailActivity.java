/*
 * Shows one loan item's details, fetched in the background by the id passed in the intent, and
 * sends the user on to investing, the investment records, a web detail page or an earnings
 * calculator. onStart reloads the detail each time the activity becomes visible, and the title's
 * refresh text reloads it on demand. A non-null result goes to initData, which stores it in resp
 * and fills the views. The invest click depends on resp having been loaded and on its borrow
 * status text. The web detail request reports failures through MyHandler, which holds the activity
 * only weakly.
 */
package com.veldazo.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldazo.R;
import com.veldazo.domain.ItemDetail;
import com.veldazo.global.G;
import com.veldazo.lib.ui.TitleView;
import com.veldazo.service.GetLoanItemDetailService;
import com.veldazo.util.ExceptionHelper;
import com.veldazo.util.MyHttpClient;
import com.veldazo.view.common.dialog.SimpleDialog;
import com.veldazo.view.common.pager.MyDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields marked ViewInject stay null until ViewUtils.inject runs in onCreate, so no method that
 * touches them may run before that.
 */
public class LoanItemDetailActivity extends BaseActivity {

    // Title
    @ViewInject(R.id.title)
    private TitleView mTitle;

    // Layout relative
    @ViewInject(R.id.period)
    private TextView vPeriod;
    @ViewInject(R.id.year_rate)
    private TextView vYearRate;

    // Loan Progress
    @ViewInject(R.id.loanProgressBar)
    private ProgressBar progressbar;
    @ViewInject(R.id.detail_progress)
    private TextView detailprogress;
    @ViewInject(R.id.detail_rongzinum_num)
    private TextView detailrongzinum;
    @ViewInject(R.id.invest_balance)
    private TextView vRestbalance;

    @ViewInject(R.id.detail_returnday_value)
    private TextView returnday;
    @ViewInject(R.id.repay_type)
    private TextView repayType;
    @ViewInject(R.id.record_count)
    private TextView recordcount;
    @ViewInject(R.id.detail_jxfs)
    private TextView detailjxfs;
    @ViewInject(R.id.invest_btn)
    private TextView vInvestButton;

    @ViewInject(R.id.rl_detail)
    private RelativeLayout detailproinfo;
    @ViewInject(R.id.rl_record)
    private RelativeLayout detailbuyinfo;

    // Data
    private ItemDetail resp;

    // 获取ID
    private String itemid;
    private int baseUserId;
    private String leastbuynum;

    // Timer
    private Timer countDownTimer;
    private Date now;
    private Date endTime;
    /**
     * The only message code the inner handler acts on; any other code is passed to the base
     * Handler and otherwise ignored.
     */
    private static int SIGNAL_UPDATE_REST_TIME = 1001;

    // 注册
    private String borrow_detail_url;

    // 计算器
    private Dialog calculateDlg;
    private Window calculateWindow;
    private TextView btnCalCancel;
    private TextView btnCalculate;
    private EditText et_day;
    private EditText et_buy;
    private TextView bank_alive_earn;
    private TextView pro_will_earn;

    /**
     * Receives the failure codes posted by godetailprogram once the request finishes.
     */
    MyHandler myHandler = new MyHandler(this);

    private double cyearrate = 0;
    private double cdays = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super
                .onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loan_item_detail);
        // Injection runs after setContentView so the annotated ids resolve against the inflated
        // layout.
        ViewUtils.inject(this);

        itemid = getIntent().getStringExtra("item_id");

        // Only an exactly empty id string shows the error dialog; the activity finishes when the
        // dialog's button is pressed.
        if ("".equals(itemid)) {
            alertAndExit("无效的借款编号！");
        }

        borrow_detail_url = "https://www.lending.example/api/register.html?ID=";

        findViews();
    }

    /**
     * xUtils binds clicks on these four view ids to this single method, which dispatches on the
     * clicked view's id.
     */
    @OnClick(
            {R.id.invest_btn,
                    R.id.rl_detail,
                    R.id.rl_record,
                    R.id.calculator}
            )

    public void onclickevent(View view)

    {
        switch (view.getId()) {
            case R.id.invest_btn: {
                if (resp != null) {
                    // Only this status text opens the invest screen, which gets the id, the whole
                    // detail and its least, most and remaining amounts through
                    // startActivityAfterLogin. initData compares against the same literal when it
                    // picks the button background, and any other status makes the click do
                    // nothing.
                    if ("立即投标".equals(resp.getBorrowStatus())) {
                        Bundle bd = new Bundle();
                        bd.putSerializable("baseId", itemid);
                        bd.putSerializable("resp", resp);
                        Intent intent = new Intent();
                        intent.putExtra("leastmoney", resp.getLeastMoney());
                        intent.putExtra("mostmoney", resp.getMostMoney());
                        intent.putExtra("remainmoney", resp.getRemainingAccount());
                        intent.putExtras(bd);
                        intent.setClass(this, InvestActivity.class);
                        startActivityAfterLogin(intent);
                    }
                } else {
                    // resp is still null here, so no load has succeeded since the activity was
                    // created.
                    onError("连接服务器超时，请重新刷新");
                }
            }
            break;
            case R.id.rl_detail: {
                godetailprogram();
            }
            break;
            case R.id.rl_record: {
                Intent intent = new Intent(this, InvestRecordActivity.class);
                intent.putExtra("baseId", itemid);
                startActivity(intent);
            }
            break;
            case R.id.calculator:
                openCalculator();
                break;
            default:
                break;
        }
    }

    private void openCalculator() {
        // calculateWindow marks the first open. The first open builds the dialog, inflates its
        // layout, looks up its views and attaches listeners. Later opens reuse that dialog and
        // clear both inputs and reset both results to 0.00.
        if (calculateWindow == null) {

            calculateDlg = new Dialog(LoanItemDetailActivity.this);
            calculateDlg.show();

            calculateWindow = calculateDlg.getWindow();
            calculateWindow
                    .setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
            calculateWindow.setContentView(R.layout.alert_dialog_calculator);

            btnCalCancel = (TextView) calculateWindow
                    .findViewById(R.id.cancel);
            btnCalculate = (TextView) calculateWindow
                    .findViewById(R.id.calculate);
            et_buy = (EditText) calculateWindow
                    .findViewById(R.id.et_buy);
            et_day = (EditText) calculateWindow
                    .findViewById(R.id.et_day);
            bank_alive_earn = (TextView) calculateWindow
                    .findViewById(R.id.bank_alive_earn);
            pro_will_earn = (TextView) calculateWindow
                    .findViewById(R.id.pro_will_earn);

            btnCalCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // hide keeps the dialog and its views, which the reuse branch below depends
                    // on.
                    calculateDlg.hide();
                }
            });

            btnCalculate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both fields must hold non-blank text after trimming. The amount field is
                    // checked first, so if both are empty only the amount message appears.
                    if (et_buy.getText() != null && !((et_buy.getText().toString().trim()).equals(""))) {
                        if (et_day.getText() != null && !((et_day.getText().toString().trim()).equals(""))) {
                            try {
                                DecimalFormat df = new DecimalFormat("0.00");
                                int m = Integer.parseInt(et_buy.getText().toString());
                                int d = Integer.parseInt(et_day.getText().toString());
                                // Earnings are amount × days / 365 × rate, with 1% for the bank
                                // result and 15% for the product result. Example: amount 10000 and
                                // 73 days give 10000*73/365 = 2000, so 20.00 and 300.00. Dividing
                                // by 1.0 turns the int product into a double before the division
                                // by 365.
                                String result1 = df.format(m * d / 1.0 / 365 * 0.01);
                                String result2 = df.format(m * d / 1.0 / 365 * 0.15);
                                bank_alive_earn.setText(result1);
                                pro_will_earn.setText(result2);
                            } catch (Exception e) {
                                onError("含非法字符");
                            }
                        } else {
                            onError("请输入购买天数");
                        }
                    } else {
                        onError("请输入购买金额");
                    }
                }
            });
        } else {
            et_buy.setText("");
            et_day.setText("");
            bank_alive_earn.setText("0.00");
            pro_will_earn.setText("0.00");
            calculateDlg.show();
        }
    }

    private void onError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading in onStart rather than onCreate refreshes the amounts and status whenever the
        // user returns, for example from the invest screen.
        loadLoanItemDetail();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The timer is cancelled and dropped on stop, so it never outlives the visible activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    private void findViews() {
        initTitle();
    }

    private void initTitle() {
        mTitle.setTitleColor();
        mTitle.setLeftButton(R.id.back_btn,
                new TitleView.OnLeftButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                        finish();
                    }
                });

        mTitle.hideRightButton();

        // The right side of the title shows refresh text instead of a button, and that text
        // reloads the detail.
        mTitle.setRTextContent(R.string.detail_refresh);
        mTitle.setRText(new TitleView.OnRTextClickListener() {

            @Override
            public void onClick(View text) {
                loadLoanItemDetail();
                // The toast appears as soon as the load starts, before any result arrives; a
                // failed load then adds its own failure toast.
                Toast.makeText(LoanItemDetailActivity.this, "刷新成功",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadLoanItemDetail() {
        // Any exception during the fetch is logged and turns into a null result. onPostExecute
        // then shows a failure toast, and the views keep whatever they showed before.
        new AsyncTask<String, Void, ItemDetail>() {

            @Override
            protected ItemDetail doInBackground(String... params) {
                ItemDetail detail = null;

                try {
                    GetLoanItemDetailService service = new GetLoanItemDetailService(
                            getApplicationContext());
                    service.setId(itemid);
                    detail = service.execute();
                } catch (Exception e) {
                    Log.w(G.tag("Walker"), ExceptionHelper.stackTraceToString(e));
                }

                return detail;
            }

            @Override
            protected void onPostExecute(ItemDetail result) {
                if (result != null) {
                    initData(result);
                } else {
                    onError("获取数据失败，请稍后再试");
                }
            }
        }.executeOnExecutor(getApplicationContext().getServiceTaskExecutor(),
                itemid);
    }

    private void initData(ItemDetail resp) {
        // Storing the detail lets the click handlers use the latest loaded values.
        this.resp = resp;

        mTitle.setTitle(resp.getBaseTitle());
        vYearRate.setText(String.format("%.2f", resp.getBaseApr()) + "%");
        vPeriod.setText(resp.getTimeLimit());
        detailrongzinum.setText(String.format("%.2f", resp.getTotalAmount()));
        vRestbalance.setText(String.format("%.2f", resp.getRemainingAccount()));
        returnday.setText(resp.getExpiryTime());

        // scales holds the funded percentage as text. For example, 45.678 shows as 45.68% and sets
        // the bar to 46 through Math.round.
        double progress = Double.parseDouble(resp.getScales());
        String strprogress = String.format("%.2f", progress);
        detailprogress.setText(strprogress + "%");
        progressbar.setProgress((int) Math.round(progress));

        repayType.setText(resp.getRepayStyle());
        // The tender count is cast to int, so any fractional part is dropped before display.
        recordcount.setText(((int) resp.getTenderCount()) + "");
        vInvestButton.setText(resp.getBorrowStatus());

        // 根据借款状态决定是否可以投标
        if ("立即投标".equals(resp.getBorrowStatus())) {
            vInvestButton.setBackgroundResource(R.drawable.detail_btn_buy);
        } else {
            vInvestButton.setBackgroundResource(R.drawable.detail_btn_nobuy);

        }
    }

    /**
     * Built during field initialization with the no-argument constructor, so it is bound to the
     * looper of the thread that creates the activity, and updateRestTime runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == SIGNAL_UPDATE_REST_TIME) {
                updateRestTime();
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Each call moves now forward one second until it is no longer before endTime. The call that
     * reaches endTime cancels and clears the timer and removes the invest button from the layout.
     * It reads now, endTime and countDownTimer, so all three must be set before a signal arrives.
     */
    private void updateRestTime() {
        if (now.before(endTime)) {
            long restSeconds = (endTime.getTime() - now.getTime()) / 1000;
            now.setTime(now.getTime() + 1000);
        } else {
            countDownTimer.cancel();
            countDownTimer = null;

            vInvestButton.setVisibility(View.GONE);
        }
    }

    private void godetailprogram() {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... args) {
                // The item id is appended to the query as it stands, without encoding.
                final String surl = "https://www.lending.example/api/borrowDetail.html?borrowId="
                        + itemid;
                // The request runs off the main thread, and its returned string is either the
                // reply body or the connection-failure marker checked below.
                return MyHttpClient.get(MyHttpClient.getHttpClient(LoanItemDetailActivity.this), surl, "");
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // "error_connect" is the value MyHttpClient.get returns for a connection failure
                // and maps to message MSG_NO_CONNECTED. A reply whose code is not 0 is ignored without any
                // message. Unparseable JSON maps to -1.
                if (result.equals("error_connect")) {
                    myHandler.obtainMessage(G.MSG_NO_CONNECTED).sendToTarget();
                } else {
                    try {
                        JSONObject root = new JSONObject(result);
                        int ret_code = root.getInt("code");
                        if (ret_code == 0) {
                            // On code 0 the reply's url field opens in HtmlActivity under a fixed
                            // title; a missing url throws JSONException and takes the -1 path.
                            String url = root.getString("url");
                            Intent intent = new Intent();
                            intent.setClass(LoanItemDetailActivity.this,
                                    HtmlActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "项目详情");
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        Log.e("AboutUsActivity",
                                "Failed To Parse Json Of Result:" + result);
                        myHandler.obtainMessage(-1).sendToTarget();
                    }
                }
            }
        }.executeOnExecutor(getApplicationContext().getServiceTaskExecutor(), (Void) null);
    }

    private void alertAndExit(String msg) {
        // The single button cancels the dialog and then finishes the activity, so an invalid id
        // leaves no screen behind.
        SimpleDialog.alert(this, "错误", msg, "返回",
                new SimpleDialog.OnOkClickListener() {
                    @Override
                    public void onClick(AlertDialog dlg) {
                        dlg.cancel();
                        LoanItemDetailActivity.this.finish();
                    }
                });
    }

    /**
     * A static class with a WeakReference keeps queued messages from holding the activity after it
     * finishes; if the activity has been collected, the message is dropped without any dialog.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<LoanItemDetailActivity> mTarget;

        public MyHandler(LoanItemDetailActivity loanItemDetailActivity) {
            mTarget = new WeakReference<LoanItemDetailActivity>(loanItemDetailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LoanItemDetailActivity target = mTarget.get();
            if (target != null) {
                // MSG_NO_CONNECTED and -1 are the codes posted by godetailprogram; any other code is only
                // logged.
                switch (msg.what) {
                    case G.MSG_NO_CONNECTED:
                        // MyDialog gets the live activity as its context, which is why the weak
                        // reference is resolved and null-checked first.
                        MyDialog.showConNetDialog(target);
                        break;
                    case -1:
                        MyDialog.showAlertDialog(target, "请求失败，请稍后再试");
                        break;
                    default:
                        Log.e("AboutUsActivity", "DownLoad Failed");
                        break;
                }
            }
        }
    }
}
