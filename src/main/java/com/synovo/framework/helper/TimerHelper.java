package com.synovo.framework.helper;

import java.io.Closeable;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class TimerHelper {


    //用于写定时器
    private static class TimerClose extends TimerTask implements Closeable {

        //启动起始时间
        private long startTime;

        private TimerCallBack runnable;


        private Timer timer;


        public TimerClose(Timer timer, TimerCallBack runnable, long period) {
            this.startTime = System.currentTimeMillis();
            this.runnable = runnable;
            this.timer = timer;
            // With a delay of 0, the first run starts at once on the timer thread, before
            // startTimer returns.
            timer.schedule(this, 0, period);
        }

        @Override
        public void close() throws IOException {
            // This cancels the whole Timer and ends its thread. Each task has its own Timer, so no
            // other task is affected. A second close does nothing.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        @Override
        public void run() {

            // If the callback returns true, the timer stops. Elapsed time is counted from when the
            // task was built.
            if (runnable.run(this, System.currentTimeMillis() - startTime)) {
                try {
                    this.close();
                } catch (IOException e) {
                    //无需处理异常
                }
            }
        }
    }


    public interface TimerCallBack {

        // 返回是否被打断（调用TimerClose的close()方法后停止定时器）
        boolean run(Closeable TimeClose, long MillisecondsFromStart);

    }


    public static void startTimer(TimerCallBack runnable, long period) {

        new TimerClose(new Timer(), runnable, period);
    }


}
