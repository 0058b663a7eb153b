package com.welnenix.common.http;

import java.util.List;

/**
 * A detail response: one page of rows and the month's totals.
 */
public class Data {
    public int code;
    public String msg;
    public List<InnerData> list;
    public String income;
    public String expend;

    /** A coin row (coin_num, create_time) or a credit row (credit_num, add_time); times in seconds. */
    public static class InnerData {
        public String type;
        public String coin_num;
        public long create_time;
        public String credit_num;
        public long add_time;
        public String resource;
    }
}
