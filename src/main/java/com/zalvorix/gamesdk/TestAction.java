/*
 * Replays queued touch events on the current activity for automated tests and shows a red marker
 * where each touch lands. AddTestOption queues an Option, and one worker thread started by Init
 * takes options in order. For each one it can poll Unity with "CheckAction" until CheckSuccess
 * echoes the option's uid, then injects a MotionEvent through Instrumentation and sleeps for
 * waitTime. Used options go back to listCachePool for reuse. Init must run before AddTestOption,
 * because it creates both lists.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestAction {
    private static TestAction instance;

    /**
     * Lazy singleton shared by every caller.
     */
    public static TestAction GetInstance() {
        if (instance == null) {
            instance = new TestAction();
        }
        return instance;
    }

    private Instrumentation inst;
    private PosView view;
    // The game thread adds to list and takes from listCachePool while the worker does the reverse.
    private List<Option> list;
    private List<Option> listCachePool;
    /**
     * Counter behind each option's uid, so the first queued option gets uid 1.
     */
    private int nowAllotId = 0;
    /**
     * doingId (-1 when idle) and recieveId (-2 after a reset) start out different, so a check loop
     * waits until CheckSuccess stores the current uid.
     */
    private int doingId = -1;
    private int recieveId = -2;
    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The worker never exits, so it keeps polling for the life of the process.
            while (true) {
                if (list.isEmpty()) {
                    try {
                        // When idle, it polls every 100 ms and also refreshes the marker view.
                        Thread.sleep(100);
                        view.postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                Option act = list.get(0);
                list.remove(0);
                doingId = act.uid;
                // The check runs only when both a positive checkTime and a non-empty path are
                // given.
                if (act.checkTime > 0 && !act.checkPath.isEmpty()) {
                    do {
                        try {
                            // Example: with uid 7, path "Btn" and checkTime 500, the message
                            // "Btn+7" goes to the "[TestAction]" object every 500 ms until
                            // CheckSuccess(7) arrives.
                            UnityPlayer.UnitySendMessage("[TestAction]", "CheckAction", act.checkPath + "+" + act.uid);
                            Thread.sleep(act.checkTime);
                            view.postInvalidate();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (recieveId != doingId);
                }
                // Resetting both ids keeps a late CheckSuccess from matching the next option.
                doingId = -1;
                recieveId = -2;
                view.SetPos(act.x, act.y);
                view.postInvalidate();
                // actId is used as the MotionEvent action, for example 0 for down and 1 for up, so
                // one tap takes two queued options.
                MotionEvent evt = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), act.actId, act.x, act.y, 0);
                // sendPointerSync blocks until the event is handled and must not run on the main
                // thread, which is why the injection happens on this worker.
                inst.sendPointerSync(evt);

                // The option is returned to the pool here and may be handed out again by
                // AddTestOption.
                listCachePool.add(act);
                evt.recycle();
                if (act.waitTime > 0) {
                    try {
                        Thread.sleep(act.waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    });

    public void Init(final Activity activity) {
        // Later calls return at once, so the lists, overlay view and worker are set up only once.
        if (list != null) {
            return;
        }
        list = Collections.synchronizedList(new ArrayList<Option>());
        listCachePool = Collections.synchronizedList(new ArrayList<Option>());
        inst = new Instrumentation();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view = new PosView(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                activity.addContentView(view, params);
                // The worker draws on the view, so it starts once the view exists.
                thread.start();
            }
        });
    }

    public void AddTestOption(int actId, String path, int checkTime, int waitTime, float x, float y) {
        Option option;
        // Reuses a pooled Option when one is available, otherwise allocates a new one.
        if (listCachePool.isEmpty()) {
            option = new Option();
        } else {
            option = listCachePool.get(0);
            listCachePool.remove(0);
        }
        option.uid = ++nowAllotId;
        option.actId = actId;
        option.x = x;
        option.y = y;
        option.checkPath = path;
        option.checkTime = checkTime;
        option.waitTime = waitTime;
        list.add(option);
    }

    /**
     * Called from the game side once the check for uid succeeds, which releases the waiting
     * worker.
     */
    public void CheckSuccess(int uid) {
        recieveId = uid;
    }

    public class Option {
        public int actId;
        public int uid;
        public float x;
        public float y;
        public String checkPath;
        public int checkTime;
        public int waitTime;
    }

    /**
     * Overlay that draws a translucent red circle of radius 30 at the last touch position and
     * keeps it visible for 1.5 seconds.
     */
    public class PosView extends View {
        private long showTime;
        private float posX;
        private float posY;
        private Paint paint;

        public PosView(Context context) {
            super(context);
            paint = new Paint();
            // Not clickable, so the full-screen overlay does not take the injected touches.
            setClickable(false);
            // ARGB value: red with alpha 0x88, about 53% opaque.
            paint.setColor(0x88ff0000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // After 1500 ms the next invalidate draws nothing, which makes the marker disappear.
            if (System.currentTimeMillis() - showTime < 1500)
                canvas.drawCircle(posX, posY, 30, paint);
        }

        public void SetPos(float x, float y) {
            posX = x;
            posY = y;
            showTime = System.currentTimeMillis();
        }
    }
}
