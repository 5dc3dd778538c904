package com.zalrevio.mainpage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Run1 {
    @Test
    public void run() throws Exception {
        Result r = new JUnitCore().run(Request.method(Class.forName(System.getProperty("c", "com.zalrevio.mainpage.MainPageTest")), System.getProperty("m")));
        for (Failure f : r.getFailures()) { System.out.println("FAIL " + f.getTestHeader()); System.out.println(f.getTrace()); }
        System.out.println("RESULT run=" + r.getRunCount() + " fail=" + r.getFailureCount() + " time=" + r.getRunTime());
    }
}
