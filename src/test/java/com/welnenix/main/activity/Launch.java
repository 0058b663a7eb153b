package com.welnenix.main.activity;

import com.sun.net.httpserver.HttpServer;
import com.welnenix.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stand-in server, sign-in as -Duid (1001 unless given), the screen opened as the
 * app opens it, and what it shows. mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        HttpServer server = MyDetailActivityTest.startServer();
        MyDetailActivity a = MyDetailActivityTest.open(System.getProperty("uid", "1001"));
        System.out.println(a.getTitle() + "\n" + String.join("  ", MyDetailActivityTest.titles(a)) + "\n"
                + MyDetailActivityTest.text(a, R.id.dateText) + "\n" + MyDetailActivityTest.text(a, R.id.monthTotal) + "\n"
                + String.join("\n", MyDetailActivityTest.rows(a, 0)));
        server.stop(0);
    }
}
