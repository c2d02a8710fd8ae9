/*
 * Schedules local notifications from a config string and shows them when their alarms fire. Init
 * parses each entry, stores its fields in a SharedPreferences file named "DailyNotify" plus the
 * id, and sets an alarm whose broadcast carries that id back to this receiver. onReceive reloads
 * the file for that id. It then checks the weekday, start time, optional end time and optional
 * millisecond range, and posts a notification that opens the app's launcher activity. Clear and
 * ClearAll cancel alarms by rebuilding the same PendingIntents from request code 10000 plus id.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class Notify extends BroadcastReceiver {
    private static final String PREFS_NAME = "DailyNotify";
    /**
     * Offset added to each id to form PendingIntent request codes, so id 5 uses code 10005.
     */
    private static int startTag = 10000;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The id extra is put on the intent by Init and selects which preferences file to read.
        int id = intent.getExtras().getInt("id");
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME + id, Context.MODE_PRIVATE);
        String day = settings.getString("day", "");
        String title = settings.getString("title", "");
        String timeStr = settings.getString("time", "");
        String endTime = settings.getString("endTime", "");
        String content = settings.getString("content", "");
        String section = settings.getString("section", "");
        Log.i("Unity", "收到推送 > " + title + "。" + content+ "。" + timeStr+ "。" + endTime+ "。" + section+ "。" + day);
        // An entry with no stored content is never shown.
        if (content == null || content.isEmpty()) {
            return;
        }


        {

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6.
            // Example: a day value of "1-3-5" passes only on Monday, Wednesday and Friday.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            String[] days = day.split(Pattern.quote("-"));
            boolean has = false;
            for (int i = 0; i < days.length; i++) {
                if (days[i].equals(String.valueOf(today))) {
                    has = true;
                    break;
                }
            }

            if (!has) {
                return;
            }

        }
        {
            // The time is stored as "H-M-S". Example: with "20-30-0", nothing is shown before
            // 20:30:00 of the current day.
            String[] timeArr = timeStr.split(Pattern.quote("-"));
            int hour = Integer.parseInt(timeArr[0]);
            int min = Integer.parseInt(timeArr[1]);
            int second = Integer.parseInt(timeArr[2]);

            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, min);
            time.set(Calendar.SECOND, second);
            if (System.currentTimeMillis() < time.getTimeInMillis()) {
                Log.i("Unity", "推送时间还没到");
                return;
            }
        }
        {
            // endTime uses the same "H-M-S" format, and nothing is shown once that time of the
            // current day has passed.
            if (endTime != null && !endTime.isEmpty()) {
                String[] timeArr = endTime.split(Pattern.quote("-"));
                int hour = Integer.parseInt(timeArr[0]);
                int min = Integer.parseInt(timeArr[1]);
                int second = Integer.parseInt(timeArr[2]);
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, hour);
                time.set(Calendar.MINUTE, min);
                time.set(Calendar.SECOND, second);
                if (System.currentTimeMillis() > time.getTimeInMillis()) {
                    Log.i("Unity", "推送时间已经过了");
                    return;
                }
            }
        }
        {
            // section holds "start-end" as epoch milliseconds, and both bounds are inclusive.
            if (section != null && !section.isEmpty()) {
                String[] arr = section.split(Pattern.quote("-"));
                long start = Long.parseLong(arr[0]);
                long end = Long.parseLong(arr[1]);
                long now = System.currentTimeMillis();
                if (now < start || now > end) {
                    Log.i("Unity", "推送不在时间区间");
                    return;
                }
            }
        }

        // The application icon serves as both the small icon and the large icon.
        int iconID = context.getApplicationContext().getApplicationInfo().icon;


        Bitmap icon = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), iconID);

        // Tapping the notification launches the intent built by getApplicationIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, getApplicationIntent(context), 0);
        // From API 23, the small icon is built from the decoded bitmap. Older versions use the
        // resource id through the compat builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                    .setSmallIcon(Icon.createWithBitmap(icon))
                    .setLargeIcon(icon)
                    .setNumber(1);

            builder.setContentTitle(title)//设置通知栏标题
                    .setContentText(content);//设置通知栏显示内容

            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setPriority(Notification.PRIORITY_MAX);
            //设置点击跳转
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the same id replaces a notification already shown for that entry.
            notificationManager.notify(id, builder.build());
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
                    .setSmallIcon(iconID)
                    .setLargeIcon(icon)
                    .setNumber(1);
            builder.setContentTitle(title)//设置通知栏标题
                    .setContentText(content);//设置通知栏显示内容
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setDefaults(Notification.DEFAULT_SOUND);
            //设置点击跳转
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());
        }

    }

    /**
     * Resolves the package's launcher activity and returns an intent that opens it. When package
     * info cannot be read, or no launcher entry is returned, it falls back to an intent for the
     * context's own class.
     */
    private static Intent getApplicationIntent(Context context) {
        PackageInfo packageinfo = null;
        String packagename = "";
        try {
            packagename = context.getPackageName();
            packageinfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageinfo == null) {
            Log.i("Unity", "packageinfo == null > " + packagename);
            return new Intent(context, context.getClass());
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        List<ResolveInfo> resolveinfoList = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            String packageName = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(packageName, className));
            return intent;

        }
        return new Intent(context, context.getClass());
    }

    /**
     * Clears earlier alarms, then parses content on the UI thread. Entries are separated by ";"
     * and fields within an entry by "+", each field written as key:value. Example:
     * "id:3+time:20-0-0+day:1-5+title:Hi+content:Play" schedules id 3 for 20:00 on Mondays and
     * Fridays.
     */
    public static void Init(final Activity activity, final String content) {
        ClearAll(activity);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(activity, Notify.class);
                try {
                    if (content != null && !content.isEmpty()) {
                        // Because of these separators, values cannot contain ";" or "+". Since
                        // only conf[1] is kept, any text after a second ":" is dropped.
                        String[] list = content.split(Pattern.quote(";"));
                        for (int i = 0; i < list.length; i++) {
                            // An entry without an id key uses id -1.
                            int id = -1;
                            // Without a time key, the alarm time stays at the current moment.
                            Calendar time = Calendar.getInstance();
                            String day = "-1";
                            String title = "";
                            String timeStr = "";
                            String endTime = "";
                            String content = "";
                            String section = "";

                            String[] arr = list[i].split(Pattern.quote("+"));
                            for (int j = 0; j < arr.length; j++) {
                                String[] conf = arr[j].split(Pattern.quote(":"));
                                if ("id".equals(conf[0])) {
                                    id = Integer.parseInt(conf[1]);
                                } else if ("time".equals(conf[0])) {
                                    timeStr = conf[1];
                                    String[] timeArr = conf[1].split(Pattern.quote("-"));

                                    int hour = Integer.parseInt(timeArr[0]);
                                    int min = Integer.parseInt(timeArr[1]);
                                    int second = Integer.parseInt(timeArr[2]);
                                    time.set(Calendar.HOUR_OF_DAY, hour);
                                    time.set(Calendar.MINUTE, min);
                                    time.set(Calendar.SECOND, second);
                                    // Milliseconds are zeroed so the alarm lands exactly on the
                                    // given second.
                                    time.set(Calendar.MILLISECOND, 0);
                                } else if ("endTime".equals(conf[0])) {
                                    endTime = conf[1];
                                } else if ("title".equals(conf[0])) {
                                    title = conf[1];
                                } else if ("content".equals(conf[0])) {
                                    content = conf[1];
                                } else if ("day".equals(conf[0])) {
                                    day = conf[1];
                                } else if ("section".equals(conf[0])) {
                                    section = conf[1];
                                } else {
                                    Log.i("Unity", "类型错误" + conf[0]);
                                }
                            }
                            // A start time that has already passed today moves to tomorrow.
                            // Example: at 21:00, a time of 20-0-0 schedules for 20:00 the next
                            // day.
                            if (time.getTimeInMillis() < System.currentTimeMillis()) {
                                time.add(Calendar.DAY_OF_YEAR, 1);
                            }
                            SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME + id, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // endTime and section are written only when they are longer than one
                            // character. Otherwise, any value an earlier Init stored under this id
                            // is left in the file.
                            if (endTime.length() > 1) {
                                editor.putString("endTime", endTime);
                            }
                            if (section.length() > 1) {
                                editor.putString("section", section);
                            }
                            editor.putString("day", day);
                            editor.putString("title", title);
                            editor.putString("time", timeStr);
                            editor.putString("content", content);
                            // commit writes synchronously, so the fields exist before the alarm
                            // can fire.
                            editor.commit();

                            // One intent is reused for every entry. FLAG_UPDATE_CURRENT makes each
                            // PendingIntent carry the id set just before it.
                            intent.putExtra("id", id);
                            // The request code keeps the alarms of different ids apart, since
                            // extras are not used to match PendingIntents.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, startTag + id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            // The window ends at that day's midnight, so the alarm arrives on the
                            // day whose start time onReceive checks.
                            Calendar dayEnd = (Calendar) time.clone();
                            // Lenient Calendar rolls hour 24 over to 00:00 of the next day.
                            // Example: a 20:00 start gives a window of 4 hours, or 14,400,000 ms.
                            dayEnd.set(Calendar.HOUR_OF_DAY, 24);
                            dayEnd.set(Calendar.MINUTE, 0);
                            dayEnd.set(Calendar.SECOND, 0);
                            long window = dayEnd.getTimeInMillis() - time.getTimeInMillis();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // setWindow fires once, somewhere between the start time and
                                // midnight. Only the pre-KitKat branch repeats daily.
                                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), window, pendingIntent);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // Uses the same one-shot window as the API 23 branch.
                                alarmManager.setWindow(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), window, pendingIntent);
                            } else {
                                // Fires at the start time and then every 24 hours until cancelled.
                                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                            }
                        }
                    }
                } catch (Exception err) {
                    // A parse error stops the remaining entries, while those already scheduled
                    // stay scheduled.
                    Log.i("Unity", "解析推送失败" + content);
                }
            }
        });
    }

    /**
     * ids is a "+"-separated list such as "3+7". Each id is cancelled through its request code,
     * 10000 plus the id.
     */
    public static void Clear(Context context, String ids) {
        Intent intent = new Intent(context, Notify.class);
        if (ids == null || ids.isEmpty()) {
            return;
        }
        String[] tagArr = ids.split(Pattern.quote("+"));
        for (int i = 0; i < tagArr.length; i++) {
            int tag = Integer.parseInt(tagArr[i]);
            // The extra does not affect matching, because cancel compares request code and intent
            // but ignores extras.
            intent.putExtra("id", startTag + tag);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, startTag + tag, intent, 0);
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    public static void ClearAll(Context context) {
        Intent intent = new Intent(context, Notify.class);
        // Only ids 0 through 131 are covered, so alarms for other ids are left in place.
        for (int i = 0; i < 132; i++) {
            intent.putExtra("id", startTag + i);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, startTag + i, intent, 0);
            if (pendingIntent != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    // 按名称和类型查找资源 id，找不到时返回 0
    public int getResID(Context context, String name, String type) {
        int resID = context.getResources().getIdentifier(name, type,
                context.getPackageName());
        // Logs a miss but still returns the 0 to the caller.
        if (resID <= 0) {
            Log.i("unity", "找不到资源" + name);
        }
        return resID;
    }
}
