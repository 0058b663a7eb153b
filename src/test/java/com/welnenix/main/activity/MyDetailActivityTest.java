/*
 * Runs MyDetailActivity under Robolectric against a StubServer on a free loopback port, with a
 * fresh server for each test. Each test opens the screen as the app would and acts through taps,
 * the type sheet, the month picker or the refresh layout. It then waits until the tab's content
 * view is replaced before reading titles, rows and totals back as text. Tabs are reached through
 * the activity's private mViewList, and titles through the navigator's view tree. Loads finish on
 * HTTP threads, so waiting polls the main looper rather than idling it once.
 */
package com.welnenix.main.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.sun.net.httpserver.HttpServer;
import com.welnenix.common.CommonAppConfig;
import com.welnenix.main.R;

import example.live.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The screen's jobs, against the stand-in server's sample (stubs/details.tsv). */
@RunWith(RobolectricTestRunner.class)
public class MyDetailActivityTest {
    /**
     * The current month as two one-based digits: in March Calendar.MONTH is 2, so M is "03".
     * Sample rows are dated relative to the current month.
     */
    private static final String M = String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1);
    /**
     * Uid 1001's first page of coin rows this month: five rows, newest first, as rows() renders
     * them.
     */
    private static final List<String> PAGE_1 = asList("收 礼物收入 " + M + "月20日 18:30 +100豆",
            "支 送出礼物 " + M + "月18日 12:00 -30豆", "收 签到奖励 " + M + "月15日 09:15 +50豆",
            "支 弹幕消费 " + M + "月12日 21:00 -20豆", "收 充值 " + M + "月10日 10:10 +200豆");
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // startServer also points live.server at the new port.
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void opensOnThisMonthsCoinRows() {
        MyDetailActivity a = open("1001");
        assertEquals("我的明细", a.getTitle());
        assertEquals(asList("收支明细", "信誉值", "收礼明细", "直播时长"), titles(a));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年" + Integer.parseInt(M) + "月", text(a, R.id.dateText));
        assertEquals(PAGE_1, rows(a, 0));
        // Totals cover the whole month, page two included: 100+50+200+40 = 390 and 30+20+15 = 65.
        assertEquals("收入：390豆\t支出：65豆", text(a, R.id.monthTotal));
        // Uid 1009 has no rows, so tab 0 holds the placeholder text instead of a list.
        assertEquals(asList("没有相关数据"), rows(open("1009"), 0));
    }

    @Test
    public void creditTabResetsTheFilterAndShowsCreditRows() {
        MyDetailActivity a = open("1001");
        // Tab 0 is filtered to income first, so that a spending row on the credit tab proves the
        // filter was reset.
        pickType(a, R.id.alreadyDone);
        reload(a, 1, () -> tapTitle(a, 1));
        assertEquals(asList("收 完成直播 " + M + "月14日 22:00 +5值", "支 违规扣除 " + M + "月08日 16:20 -2值",
                "收 每日签到 " + M + "月02日 07:30 +3值"), rows(a, 1));
        assertEquals("收入：8值\t支出：2值", text(a, R.id.monthTotal));
        // The badge background follows the row type: an income row gets bg_circle_00a3ec and a
        // spending row bg_circle_ffbb31.
        assertEquals(R.drawable.bg_circle_00a3ec, shadowOf(row(a, 1, 0).findViewById(R.id.typeText).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_circle_ffbb31, shadowOf(row(a, 1, 1).findViewById(R.id.typeText).getBackground()).getCreatedFromResId());
    }

    @Test
    public void webTabsHideTheBarsAndLoadTheSignedInUsersPage() {
        MyDetailActivity a = open("1001");
        tapTitle(a, 2);
        assertEquals(View.GONE, a.findViewById(R.id.detailTypeLinear).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dateSelectRela).getVisibility());
        // The expected host stays live.example although startServer repointed live.server. Uid and
        // token come from the signed-in user.
        assertEquals("https://live.example/Appapi/Detail/index?&uid=1001&token=tok1001&lan=gb",
                shadowOf((WebView) content(a, 2)).getLastLoadedUrl());
        tapTitle(a, 3);
        assertEquals("https://live.example/Appapi/Detail/index_1?&uid=1001&token=tok1001&lan=gb",
                shadowOf((WebView) content(a, 3)).getLastLoadedUrl());
        // a load-more here must not make the next list load append
        ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Lets the load-more attempt on the web tab settle before switching back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        reload(a, 0, () -> tapTitle(a, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dateSelectRela).getVisibility());
        assertEquals(PAGE_1, rows(a, 0));
    }

    @Test
    public void pickedMonthReloadsWithItsRowsAndTotals() {
        MyDetailActivity a = open("1001");
        a.findViewById(R.id.dateSelectRela).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the row of wheels: year at index 0 and month at index 1. The month
        // wheel holds Calendar's zero-based month.
        ViewGroup wheels = (ViewGroup) shadowOf(picker).getView();
        Calendar before = Calendar.getInstance();
        // Sets day 1, then goes back one month. In January this also moves the year back, which is
        // why the year wheel is set too.
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.MONTH, -1);
        ((NumberPicker) wheels.getChildAt(0)).setValue(before.get(Calendar.YEAR));
        ((NumberPicker) wheels.getChildAt(1)).setValue(before.get(Calendar.MONTH));
        reload(a, 0, () -> picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        // One-based for display; it is padded to two digits in row times but not in the date bar.
        int m = before.get(Calendar.MONTH) + 1;
        assertEquals(before.get(Calendar.YEAR) + "年" + m + "月", text(a, R.id.dateText));
        assertEquals(asList(String.format("收 礼物收入 %02d月25日 20:00 +80豆", m), String.format("支 送出礼物 %02d月09日 13:30 -25豆", m)), rows(a, 0));
        assertEquals("收入：80豆\t支出：25豆", text(a, R.id.monthTotal));
    }

    @Test
    public void typeSheetFiltersTheTabAndKeepsTheTotals() {
        MyDetailActivity a = open("1001");
        pickType(a, R.id.alreadyDone);
        // Income only: the four income rows fit on one page, including the +40 row that sat on
        // page two unfiltered.
        assertEquals(asList(PAGE_1.get(0), PAGE_1.get(2), PAGE_1.get(4), "收 直播收益 " + M + "月03日 19:45 +40豆"), rows(a, 0));
        pickType(a, R.id.alreadyDel);
        List<String> spending = asList(PAGE_1.get(1), PAGE_1.get(3), "支 购买坐骑 " + M + "月06日 08:00 -15豆");
        assertEquals(spending, rows(a, 0));
        // Cancel must still replace the tab's content, since pickType waits for that. Yet the
        // spending choice stays checked and the rows stay filtered.
        assertTrue(((RadioButton) pickType(a, R.id.cancelDialog).findViewById(R.id.alreadyDel)).isChecked());
        assertEquals(spending, rows(a, 0));
        pickType(a, R.id.allType);
        assertEquals(PAGE_1, rows(a, 0));
        assertEquals("收入：390豆\t支出：65豆", text(a, R.id.monthTotal));
    }

    @Test
    public void pullToRefreshReloadsPageOne() {
        MyDetailActivity a = open("1001");
        // Loads page two first, so the refresh has appended rows to discard.
        loadMore(a);
        reload(a, 0, () -> ((SmartRefreshLayout) a.findViewById(R.id.refreshLayout)).autoRefresh());
        assertEquals(PAGE_1, rows(a, 0));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndOtherLoadsStartAtPageOne() {
        MyDetailActivity a = open("1001");
        loadMore(a);
        assertEquals("支 购买坐骑 " + M + "月06日 08:00 -15豆", rows(a, 0).get(5));
        reload(a, 1, () -> tapTitle(a, 1));
        // After the load-more, the credit tab asks for page one again: three rows.
        assertEquals(3, rows(a, 1).size());
    }

    static HttpServer startServer() throws IOException {
        // Port 0 takes any free port. The property must be set before the screen makes its first
        // request.
        HttpServer server = StubServer.start(0);
        System.setProperty("live.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    static MyDetailActivity open(String uid) {
        // The token is "tok" plus the uid, as the web tab URLs expect.
        CommonAppConfig.getInstance().setLoginInfo(uid, "tok" + uid);
        Activity caller = Robolectric.setupActivity(Activity.class);
        // Starts through forward from a plain activity, then builds the screen from the intent
        // that was started, so it gets exactly what the app sends.
        MyDetailActivity.forward(caller);
        MyDetailActivity a = Robolectric.buildActivity(MyDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The first load is asynchronous, so this waits until tab 0 holds a list or the
        // placeholder.
        await(() -> content(a, 0) != null);
        return a;
    }

    private static ViewGroup strip(MyDetailActivity a) {
        // Goes from the indicator to its navigator to the navigator's first child, which is the
        // row of title views.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(0);
    }

    static List<String> titles(MyDetailActivity a) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip(a).getChildCount(); i++)
            titles.add(((TextView) strip(a).getChildAt(i)).getText().toString());
        return titles;
    }

    private static void tapTitle(MyDetailActivity a, int index) {
        strip(a).getChildAt(index).performClick();
    }

    /** Each row as badge, title, time and amount; or the placeholder's text. */
    static List<String> rows(MyDetailActivity a, int tab) {
        List<String> rows = new ArrayList<>();
        if (content(a, tab) instanceof TextView)
            rows.add(((TextView) content(a, tab)).getText().toString());
        else
            for (int i = 0; i < ((RecyclerView) content(a, tab)).getAdapter().getItemCount(); i++) {
                View row = row(a, tab, i);
                rows.add(text(row, R.id.typeText) + " " + text(row, R.id.detailTitle) + " " + text(row, R.id.detailTime) + " " + text(row, R.id.detailActual));
            }
        return rows;
    }

    private static View row(MyDetailActivity a, int tab, int position) {
        RecyclerView list = (RecyclerView) content(a, tab);
        // Binds a fresh holder of view type 0 instead of reading laid-out children, so rows can be
        // read before layout or while off screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(MyDetailActivity a, int id) {
        return text(a.findViewById(android.R.id.content), id);
    }

    private static View content(MyDetailActivity a, int tab) {
        // Each tab is a FrameLayout whose first child is its current list or placeholder.
        return ReflectionHelpers.<List<FrameLayout>>getField(a, "mViewList").get(tab).getChildAt(0);
    }

    /** Opens the type sheet and taps the view with this id. */
    private static Dialog pickType(MyDetailActivity a, int id) {
        a.findViewById(R.id.detailTypeLinear).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Any sheet control is expected to reload tab 0 and close the sheet.
        reload(a, 0, () -> sheet.findViewById(id).performClick());
        assertFalse(sheet.isShowing());
        return sheet;
    }

    /** Runs action and waits until the tab shows new content. */
    private static void reload(MyDetailActivity a, int tab, Runnable action) {
        // Compared by identity: the action must replace the view, not refill it, or await fails
        // after five seconds.
        View old = content(a, tab);
        action.run();
        await(() -> content(a, tab) != old);
    }

    private static void loadMore(MyDetailActivity a) {
        SmartRefreshLayout layout = a.findViewById(R.id.refreshLayout);
        layout.autoLoadMore();
        // Seven rows are five from page one plus two from page two. State None means no load is
        // still in progress.
        await(() -> rows(a, 0).size() == 7 && layout.getState() == RefreshState.None);
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor runs the callbacks that the HTTP threads posted to the main looper. Parking
            // for 10 ms gives those threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            LockSupport.parkNanos(10_000_000);
        }
    }
}
