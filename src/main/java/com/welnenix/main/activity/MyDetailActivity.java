/*
 * Shows a four-tab detail screen. The first two tabs list server records for one month and an
 * optional status filter, and the last two tabs load pages in a WebView. main runs findView, then
 * initViewPager, then showYearMonth and a first load, in that order, because each step uses views
 * or state the one before it set. loadPageData picks the request from the tab index. Its callback
 * either appends to mDataList for a load-more, or replaces mDataList and rebuilds the tab through
 * showData. The fields page, isLoadingMore, date, status, mDataList and mDetailAdapter are shared
 * by the pull listeners, the dialogs, the request callbacks and the adapter, which reads the
 * current pager item each time it binds a row.
 */
package com.welnenix.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.welnenix.common.CommonAppConfig;
import com.welnenix.common.activity.AbsActivity;
import com.welnenix.common.adapter.ViewPagerAdapter;
import com.welnenix.common.http.Data;
import com.welnenix.common.http.HttpCallback;
import com.welnenix.common.utils.DpUtil;
import com.welnenix.common.utils.WordUtil;
import com.welnenix.main.R;
import com.welnenix.main.http.MainHttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 我的明细
 */
public class MyDetailActivity extends AbsActivity implements View.OnClickListener {
    private MagicIndicator mIndicator;
    private LinearLayout mDetailTypeLinear;
    private TextView mDetailTypeText;
    private RelativeLayout mDateSelectRela;
    private TextView mDateText;
    private TextView mMonthTotal;
    private ViewPager mMyDetailViewPager;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Formats a row's timestamp as month, day, hour and minute, for both list tabs.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    /**
     * This and the next formatter turn the picker's Date into year and month strings, which
     * showTimeSelect parses to ints.
     */
    private SimpleDateFormat yearSimpleDateFormat = new SimpleDateFormat("yyyy");
    private SimpleDateFormat monthSimpleDateFormat = new SimpleDateFormat("MM");
    private int[] colors = new int[]{Color.RED, Color.BLACK, Color.WHITE, Color.GRAY};
    /**
     * Sets the tab count: initViewPager makes one container and one navigator title per entry.
     * Indexes 0 and 1 are list tabs and indexes 2 and 3 are web tabs, matching the switch in
     * loadPageData and the checks in showData.
     */
    private String[] titles = new String[]{"收支明细", "信誉值", "收礼明细", "直播时长"};
    /**
     * Holds one container per tab, indexed by pager position. showData empties and refills the
     * container each time a tab's data arrives.
     */
    private ArrayList<FrameLayout> mViewList;
    /**
     * A 1-based page number sent with list requests. It rises only on load-more, and onFinish
     * steps it back if that load-more is still flagged.
     */
    private int page = 1;
    /**
     * The rows shown by whichever list tab is current. A fresh load replaces the whole list and a
     * load-more appends to it. DetailAdapter reads it directly, so it must change before the
     * adapter is notified or rebuilt.
     */
    private List<Data.InnerData> mDataList;
    /**
     * Set only by the load-more listener. It chooses the append path over the replace path and
     * stops loadPageData from resetting page to 1.
     */
    private boolean isLoadingMore;
    /**
     * Month sent with list requests as year, dash, two-digit month. It is set only by
     * showYearMonth.
     */
    private String date;
    /**
     * Filter sent with list requests: null for all records, or "add" or "del" from the type
     * dialog. A page change sets it back to null.
     */
    private String status;

    public static void forward(Context context) {
        context.startActivity(new Intent(context, MyDetailActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_detail;
    }

    @Override
    protected void main() {
        setTitle(WordUtil.getString(R.string.my_detail));
        findView();
        initViewPager();
        // Calendar.MONTH counts from 0, so 1 is added to give months 1 to 12. The false flag skips
        // the reload, and loadPageData(0) below does the first load.
        showYearMonth(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, false);
        loadPageData(0);
    }

    /**
     * Updates the date label and the date field. It reloads the current tab only when asked, which
     * the month picker does and the startup and page-change paths do not, since they load on their
     * own.
     */
    private void showYearMonth(int year, int month, boolean isShowLoadingDialog) {
        String monthStr = "" + month;
        mDateText.setText(year + "年" + monthStr + "月");
        // Pads a single-digit month: month 7 gives "07" and month 12 stays "12".
        date = year + "-" + (monthStr.length() == 1 ? "0" + monthStr : monthStr);
        if (isShowLoadingDialog)
            loadPageData(mMyDetailViewPager.getCurrentItem());
    }

    /**
     * Binds views and wires the filter and date controls to onClick, plus the pull-to-refresh and
     * load-more listeners.
     */
    private void findView() {
        mIndicator = findViewById(R.id.indicator);
        mDetailTypeLinear = findViewById(R.id.detailTypeLinear);
        mDetailTypeText = findViewById(R.id.detailTypeText);
        mDateSelectRela = findViewById(R.id.dateSelectRela);
        mDateText = findViewById(R.id.dateText);
        mMonthTotal = findViewById(R.id.monthTotal);
        mMyDetailViewPager = findViewById(R.id.myDetailViewPager);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        mDetailTypeLinear.setOnClickListener(this);
        mDateSelectRela.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadPageData(mMyDetailViewPager.getCurrentItem());
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page moves up before the request is sent. If the load-more fails, onFinish
                // undoes this so the same page is asked for again.
                page++;
                isLoadingMore = true;
                loadPageData(mMyDetailViewPager.getCurrentItem());
            }
        });
    }

    /**
     * isNeedUpdateMonthTotal is false only from the type dialog, so filtering by status keeps the
     * month income and expense line as it was.
     */
    private void loadPageData(int position, boolean isNeedUpdateMonthTotal) {
        // Only a load-more asks for a later page; every other load starts again from page 1.
        if (!isLoadingMore)
            page = 1;
        switch (position) {
            case 0:
                // The request carries the current page, the month in date and the status filter.
                MainHttpUtil.shouZhiDetail(page, date, status, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, List<Data.InnerData> list, String income, String expend) {
                        // Appending and notifying the existing adapter keeps the RecyclerView and
                        // its scroll position. Rebuilding it would jump back to the top.
                        if (isLoadingMore) {
                            mDataList.addAll(list);
                            isLoadingMore = false;
                            if (mDetailAdapter != null)
                                mDetailAdapter.notifyDataSetChanged();
                        } else {
                            // A fresh load swaps in the new list and rebuilds the tab's view,
                            // which also handles switching between the empty text and the list.
                            mDataList = list;
                            if (isNeedUpdateMonthTotal)
                                mMonthTotal.setText("收入：" + income + "豆\t支出：" + expend + "豆");
                            showData(position);
                        }
                    }

                    @Override
                    public void onSuccess(int i, String s, String[] strings) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Both indicators are closed because this callback cannot tell whether a
                        // refresh or a load-more started it. A load-more still flagged
                        // here failed, so its page is asked again.
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        if (isLoadingMore)
                            page--;
                        isLoadingMore = false;
                    }
                });
                break;
            case 1:
                // The same flow as tab 0, but for the second list tab's endpoint, with a different
                // unit in the totals line.
                MainHttpUtil.xinYuDetail(page, date, status, new HttpCallback() {
                    @Override
                    public void onSuccess(int code, String msg, List<Data.InnerData> list, String income, String expend) {
                        if (isLoadingMore) {
                            mDataList.addAll(list);
                            isLoadingMore = false;
                            if (mDetailAdapter != null)
                                mDetailAdapter.notifyDataSetChanged();
                        } else {
                            mDataList = list;
                            if (isNeedUpdateMonthTotal)
                                mMonthTotal.setText("收入：" + income + "值\t支出：" + expend + "值");
                            showData(position);
                        }
                    }

                    @Override
                    public void onSuccess(int i, String s, String[] strings) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        if (isLoadingMore)
                            page--;
                        isLoadingMore = false;
                    }
                });
                break;
            // Web tabs send no request here. showData builds their WebView at once.
            case 2:
                showData(position);
                break;
            case 3:
                showData(position);
                break;
        }
    }

    /**
     * Every caller except the type dialog uses this form, so the totals line is refreshed.
     */
    private void loadPageData(int position) {
        loadPageData(position, true);
    }

    /**
     * Rebuilds the tab's container from nothing on each call, creating a new WebView, RecyclerView
     * or empty-state text.
     */
    private void showData(int position) {
        FrameLayout frameLayout = mViewList.get(position);
        frameLayout.removeAllViews();
        // Web tabs hide the type filter and month picker because neither affects them. The list
        // branch shows them again.
        if (position == 2 || position == 3) {
            mDetailTypeLinear.setVisibility(View.GONE);
            mDateSelectRela.setVisibility(View.GONE);
            WebView webView = new WebView(mContext);
            webView.getSettings().setJavaScriptEnabled(true);
            String uid = CommonAppConfig.getInstance().getUid();
            String token = CommonAppConfig.getInstance().getToken();
            String baseUrl = position == 2
                    ? "https://live.example/Appapi/Detail/index?&uid="
                    : "https://live.example/Appapi/Detail/index_1?&uid=";
            // The web page gets the user id and token from CommonAppConfig as query parameters.
            String url = baseUrl + uid + "&token=" + token + "&lan=gb";
            // the token stays out of the log
            Log.e("Main", "main_url:" + baseUrl);
            webView.loadUrl(url);
            // Returning true after loading the URL in the same view keeps link navigation inside
            // this WebView and does not hand it to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            frameLayout.addView(webView);
            // No network callback runs for web tabs, so the pull indicators are closed and the
            // load-more flag cleared here.
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadMore();
            isLoadingMore = false;
        } else {
            mDetailTypeLinear.setVisibility(View.VISIBLE);
            mDateSelectRela.setVisibility(View.VISIBLE);
            // A null or empty list shows a centred placeholder text in place of the list.
            if (mDataList != null && !mDataList.isEmpty()) {
                RecyclerView recyclerView = new RecyclerView(this);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                // A new adapter is made on each rebuild. The field always points at the latest
                // one, so a later load-more notifies the adapter that is on screen.
                mDetailAdapter = new DetailAdapter();
                recyclerView.setAdapter(mDetailAdapter);
                frameLayout.addView(recyclerView);
            } else {
                TextView textView = new TextView(this);
                textView.setText("没有相关数据");
                textView.setTextColor(getResources().getColor(R.color.c_666666));
                textView.setGravity(Gravity.CENTER);
                frameLayout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Routes the two filter-bar clicks: the type area opens the status dialog and the date
        // area opens the month picker.
        int id = view.getId();
        if (id == R.id.detailTypeLinear) {
            showTypeDialog();
        } else if (id == R.id.dateSelectRela) {
            showTimeSelect();
        }
    }

    /**
     * 选择年月
     */
    private void showTimeSelect() {
        // The boolean array turns on only the year and month columns, so the picked Date carries
        // just the year and month that matter.
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Parses the formatted strings to ints, so "03" becomes 3. The true flag reloads
                // the current tab for the new month.
                showYearMonth(Integer.parseInt(yearSimpleDateFormat.format(date)), Integer.parseInt(monthSimpleDateFormat.format(date)), true);
            }
        }).setType(new boolean[]{true, true, false, false, false, false}).build().show();
    }

    /**
     * 显示类型
     */
    private void showTypeDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_my_detail_type, null, false);
        RadioButton allType = dialogView.findViewById(R.id.allType);
        RadioButton alreadyDone = dialogView.findViewById(R.id.alreadyDone);
        RadioButton alreadyDel = dialogView.findViewById(R.id.alreadyDel);
        TextView cancelView = dialogView.findViewById(R.id.cancelDialog);

        allType.setChecked(true);
        // The "all" button uses a different accent drawable on each list tab. Web tabs hide the
        // filter bar, so no case is needed for them.
        switch (mMyDetailViewPager.getCurrentItem()) {
            case 0:
                allType.setBackground(getResources().getDrawable(R.drawable.corner_f65230_white_selector));
                break;
            case 1:
                allType.setBackground(getResources().getDrawable(R.drawable.corner_00a3ec_white_selector));
                break;
        }
        // The radio states are set from the current status, so the dialog opens showing the filter
        // in use.
        if (TextUtils.isEmpty(status)) {
            allType.setChecked(true);
            alreadyDone.setChecked(false);
            alreadyDel.setChecked(false);
        } else {
            switch (status) {
                case "add":
                    allType.setChecked(false);
                    alreadyDone.setChecked(true);
                    alreadyDel.setChecked(false);
                    break;
                case "del":
                    allType.setChecked(false);
                    alreadyDone.setChecked(false);
                    alreadyDel.setChecked(true);
                    break;
            }
        }
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();
        // Every way of closing the dialog goes through this listener, so each one commits the
        // checked button and reloads. That includes cancel, picking a button and touching outside.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (allType.isChecked()) {
                    status = null;
                } else if (alreadyDone.isChecked()) {
                    status = "add";
                } else {
                    status = "del";
                }
                loadPageData(mMyDetailViewPager.getCurrentItem(), false);
            }
        });


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        // Checking a button closes the dialog at once, and the dismiss listener then applies the
        // choice.
        allType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bottomSheetDialog.dismiss();
            }
        });
        alreadyDone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Builds one empty container per title, attaches them to the pager, and links a title
     * navigator to it so a swipe or a title tap changes the same page.
     */
    private void initViewPager() {
        mViewList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mViewList.add(frameLayout);
        }
        mMyDetailViewPager.setAdapter(new ViewPagerAdapter(mViewList));
        mMyDetailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // A new tab starts with no status filter and the current month, then loads its
                // data and totals.
                status = null;
                showYearMonth(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, false);
                loadPageData(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        CommonNavigator commonNavigator = new CommonNavigator(mContext);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(mContext, R.color.c_FF6101));
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(mContext, R.color.c_666666));
                colorTransitionPagerTitleView.setText(titles[index]);
                colorTransitionPagerTitleView.setTextSize(16);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selecting the page from here triggers onPageSelected, which does the
                        // reset and reload.
                        if (mMyDetailViewPager != null)
                            mMyDetailViewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setXOffset(DpUtil.dp2px(13));
                indicator.setRoundRadius(DpUtil.dp2px(2));
                indicator.setColors(ContextCompat.getColor(mContext, R.color.c_FF6101));
                return indicator;
            }

        });
        mIndicator.setNavigator(commonNavigator);
        // Keeps the indicator line in step with swipes and page scroll offsets.
        ViewPagerHelper.bind(mIndicator, mMyDetailViewPager);
    }

    /**
     * Caches the four text views of one detail row, so binding does not search the layout again.
     */
    class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView typeText;
        TextView detailTitle;
        TextView detailTime;
        TextView detailActual;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.typeText);
            detailTitle = itemView.findViewById(R.id.detailTitle);
            detailTime = itemView.findViewById(R.id.detailTime);
            detailActual = itemView.findViewById(R.id.detailActual);
        }
    }

    /**
     * Set only in showData. It stays null until a list tab first shows data, which is why the
     * load-more paths check it.
     */
    private DetailAdapter mDetailAdapter;

    /**
     * Binds rows from mDataList. It picks fields by the pager's current item when it binds, so tab
     * 0 shows coin_num and create_time and tab 1 shows credit_num and add_time.
     */
    class DetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new DetailViewHolder(LayoutInflater.from(MyDetailActivity.this).inflate(R.layout.item_my_detail, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(DetailViewHolder detailViewHolder, int position) {
            Data.InnerData innerData = mDataList.get(position);
            // A type of "add" gets the income label and any other value gets the expense label.
            // The sign on the amount follows the same rule.
            detailViewHolder.typeText.setText(innerData.type.equals("add") ? "收" : "支");
            switch (mMyDetailViewPager.getCurrentItem()) {
                case 0:
                    detailViewHolder.typeText.setBackground(getResources().getDrawable(R.drawable.bg_circle_f65230));
                    detailViewHolder.detailActual.setText(innerData.type.equals("add") ? "+" + innerData.coin_num + "豆" : "-" + innerData.coin_num + "豆");
                    // create_time is taken as seconds and multiplied by 1000 for milliseconds, so
                    // 60 becomes 60000. The long literal keeps the product from overflowing an
                    // int.
                    detailViewHolder.detailTime.setText(simpleDateFormat.format(innerData.create_time * 1000L));
                    break;
                case 1:
                    detailViewHolder.typeText.setBackground(getResources().getDrawable(innerData.type.equals("add") ? R.drawable.bg_circle_00a3ec : R.drawable.bg_circle_ffbb31));
                    detailViewHolder.detailActual.setText(innerData.type.equals("add") ? "+" + innerData.credit_num + "值" : "-" + innerData.credit_num + "值");
                    detailViewHolder.detailTime.setText(simpleDateFormat.format(innerData.add_time * 1000L));
                    break;
            }

            detailViewHolder.detailTitle.setText(innerData.resource);
        }

        @Override
        public int getItemCount() {
            // A null list, before any data has arrived, counts as zero rows.
            return mDataList == null ? 0 : mDataList.size();
        }
    }
}
