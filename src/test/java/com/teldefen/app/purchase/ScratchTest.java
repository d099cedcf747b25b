package com.teldefen.app.purchase;

import com.teldefen.AppTestCase;
import com.teldefen.MainActivity;
import com.teldefen.R;

import org.junit.Test;

public class ScratchTest extends AppTestCase {
    @Test
    public void hall() throws Exception {
        signIn("张三", 2);
        MainActivity main = startActivity(MainActivity.class);
        main.findViewById(R.id.tabbar2).performClick();
        idleFor(1000);
        System.out.println("HOSTED " + main.getLocalActivityManager().getCurrentActivity());
        for (int i = 0; i < 30; i++) { Thread.sleep(50); idleFor(100); }
        TabView2Activity hall = (TabView2Activity) main.getLocalActivityManager().getCurrentActivity();
        System.out.println("CHILD " + hall.getLocalActivityManager().getCurrentActivity());
        System.out.println("LOG " + server.log);
    }
}
