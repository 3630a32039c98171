package jp.quavirel.px02.stub.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.co.quavirel.px02.AirTunerService.custom.ControlInterface;

/**
 * Stand-in (not product code) for the phone's part under Robolectric, which builds the manifest's
 * Application but only records the activities and services the app starts. This host does what the
 * phone does and no more: it launches each started activity with its intent, in the order the app started
 * them (pausing the one below, finishing those the flags clear, handing a result back), gives the SurfaceViews
 * of the shown activity their surfaces, runs each started service (IntentService included) in the same
 * instance that binding uses (-Drobolectric.bindRealServices=true), fires alarms
 * when the clock reaches them, keeps the main looper running in step with the tuner's own thread, reports
 * the running task, and gives what a phone has from the start: the install-time permissions, a battery, the
 * storage's free room and the stand-in USB tuner dongle plugged in. It also reads and taps the screen for
 * the start and the tests.
 */
public final class PhoneHost {
    private static final Duration STEP = Duration.ofMillis(50);
    /** Runtime permissions of the platform that the app asks for; the user grants these, not the install. */
    private static final List<String> DANGEROUS = java.util.Arrays.asList("android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.POST_NOTIFICATIONS",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

    /** One activity on the back stack, with the request it was started for and the surfaces its window gave. */
    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Activity requester;
        int requestCode = -1;
        final Map<SurfaceView, Held> surfaces = new HashMap<>();
    }

    /** A SurfaceView's surface as the window gives it: Robolectric's holder, with a surface and its frame. */
    private static final class Held extends ShadowSurfaceView.FakeSurfaceHolder {
        final Surface surface = new Surface(new SurfaceTexture(0));
        Rect frame;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Rect getSurfaceFrame() {
            return frame;
        }
    }

    private static final ComponentName HOME = new ComponentName("android.home", "android.home.Launcher");

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private int startId;
    private final List<Intent> pendingStarts = new ArrayList<>();

    public PhoneHost() {
        ShadowAlarmManager.setAutoSchedule(true);
        // The phone's battery, as the system announces it: 80 %, not charging, 25.0 degrees.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD).putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
        // Installing grants the manifest's permissions of normal protection; dangerous ones wait for the user.
        try {
            String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested == null ? new String[0] : requested) {
                if (!DANGEROUS.contains(permission)) shadowOf(app).grantPermissions(permission);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // The phone's storage: the data partition and the SD card have the room of this machine's disk.
        for (File dir : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            File disk = new File(".").getAbsoluteFile();
            int total = (int) Math.min(Integer.MAX_VALUE, disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
            int free = (int) Math.min(Integer.MAX_VALUE, disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
            ShadowStatFs.registerStats(dir, total, free, free);
        }
        UsbDevice dongle = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(dongle, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(dongle, "mVendorId", ControlInterface.USB_DONGLE_VENDOR_ID);
        ReflectionHelpers.setField(dongle, "mProductId", ControlInterface.DT300_PRODUCT_ID);
        ReflectionHelpers.setField(dongle, "mConfigurations", new UsbConfiguration[0]);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(dongle, true);
    }

    /** Starts the app as the launcher does, and runs the phone for ms of its clock. */
    public Activity launch(long ms) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launcher, null, -1);
        run(ms);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the phone for ms of its clock: the main looper, alarms, and what the app starts or finishes. */
    public void run(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((!stack.isEmpty() && surfaces(stack.get(stack.size() - 1), true)) || dispatch()) continue;
            if (SystemClock.uptimeMillis() >= end) return;
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            try {
                Thread.sleep(STEP.toMillis());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Switches the phone off: the activities end top first, then the services. */
    public void shutdown() {
        while (!stack.isEmpty()) {
            finish(stack.size() - 1, false);
        }
        run(1000);
        for (ComponentName name : new ArrayList<>(boundServices().keySet())) {
            Object record = boundServices().remove(name);
            if (record != null && ReflectionHelpers.getField(record, "service") != null) ReflectionHelpers.callInstanceMethod(record, "unbindAndDestroy");
        }
        run(1000);
    }

    /** Runs the phone until the top activity is of the given class, or ms have passed. */
    public Activity runUntil(Class<? extends Activity> cls, long ms) {
        runUntil(() -> cls.isInstance(top()), ms);
        return top();
    }

    /** Runs the phone until done holds, or ms have passed. */
    public void runUntil(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 100) {
            run(100);
        }
    }

    /** Does one thing the app asked for; false when nothing is pending. */
    private boolean dispatch() {
        ShadowApplication shadowApp = shadowOf(app);
        // Robolectric hands the started activities newest first; the phone launches them in the order they were started.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowApp.getNextStartedActivityForResult()) != null;) started.add(0, s);
        shadowApp.clearNextStartedActivities();
        Activity requester = top();
        for (ShadowActivity.IntentForResult s : started) startActivity(s.intent, requester, s.requestCode);
        if (!started.isEmpty()) return true;
        Intent intent = shadowApp.getNextStartedService();
        if (intent != null) {
            pendingStarts.add(intent);
            return true;
        }
        for (Intent start : pendingStarts) {
            ComponentName name = component(start);
            Service service = name == null ? null : service(name, true);
            // A service that a bind has begun to create is started once the main looper has created it.
            if (name == null || service != null) {
                pendingStarts.remove(start);
                if (service != null) service.onStartCommand(start, 0, ++startId);
                return true;
            }
        }
        intent = shadowApp.getNextStoppedService();
        if (intent != null) {
            ComponentName name = component(intent);
            if (name != null && boundServices().containsKey(name)) stopService(name);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                finish(i);
                return true;
            }
        }
        return false;
    }

    private ComponentName component(Intent intent) {
        if (intent.getComponent() != null) return intent.getComponent();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /** Robolectric's record of real services: a started service and a bound one are the same instance. */
    private static Map<ComponentName, Object> boundServices() {
        Object instrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
        return ReflectionHelpers.getField(ReflectionHelpers.getField(instrumentation, "realBoundServices"), "records");
    }

    private static Service service(ComponentName name, boolean create) {
        Map<ComponentName, Object> records = boundServices();
        Object record = records.get(name);
        if (record == null && create) {
            try {
                record = ReflectionHelpers.callConstructor(Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord"),
                        ClassParameter.from(ComponentName.class, name));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ReflectionHelpers.callInstanceMethod(record, "create");
            records.put(name, record);
        }
        return record == null ? null : ReflectionHelpers.getField(record, "service");
    }

    /** A stopped service ends unless something is still bound to it. */
    private static void stopService(ComponentName name) {
        Object record = boundServices().get(name);
        java.util.Set<?> connections = ReflectionHelpers.getField(record, "connections");
        if (connections.isEmpty()) {
            boundServices().remove(name);
            ReflectionHelpers.callInstanceMethod(record, "unbindAndDestroy");
        }
    }

    private void startActivity(Intent intent, Activity requester, int requestCode) {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) return;
            name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        int flags = intent.getFlags();
        ActivityInfo target;
        try {
            target = app.getPackageManager().getActivityInfo(name, 0);
        } catch (Exception e) {
            throw new IllegalStateException("not in the manifest: " + name, e);
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) finish(stack.size() - 1);
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || target.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        int existing = -1;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).controller.get().getComponentName().equals(name)) {
                existing = i;
                break;
            }
        }
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || target.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if (existing >= 0 && clearTop) {
            while (stack.size() - 1 > existing) finish(stack.size() - 1);
        }
        if (existing >= 0 && existing == stack.size() - 1 && singleTop) {
            ActivityController<? extends Activity> c = stack.get(existing).controller;
            c.pause();
            c.newIntent(intent);
            c.resume();
            return;
        }
        if (existing >= 0 && clearTop) finish(existing);
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.controller.pause();
        Entry e = new Entry();
        e.requester = requester;
        e.requestCode = requestCode;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name.getClassName());
            e.controller = Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        stack.add(e);
        e.controller.setup();
        updateTasks();
        if (below != null) stop(below);
    }

    /** Turns the phone: the top activity, which does not handle the change itself, is made again from its saved state. */
    public void rotate() {
        Entry e = stack.get(stack.size() - 1);
        surfaces(e, false);
        e.controller.recreate();
        run(0);
    }

    /** Ends the activity at index i; the one below comes back, with the result it asked for. */
    private void finish(int i) {
        finish(i, true);
    }

    private void finish(int i, boolean resumeBelow) {
        Entry e = stack.remove(i);
        Activity a = e.controller.get();
        boolean wasTop = i == stack.size();
        if (!a.isFinishing()) a.finish();
        if (!a.isDestroyed()) e.controller.pause();
        if (e.requester != null && e.requestCode >= 0 && !e.requester.isDestroyed()) {
            shadowOf(e.requester).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (wasTop && resumeBelow && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
        updateTasks();
        if (!a.isDestroyed()) stop(e).destroy();
    }

    /** Stops an activity: its window is hidden first, so its SurfaceViews lose their surfaces. */
    private static ActivityController<? extends Activity> stop(Entry e) {
        surfaces(e, false);
        return e.controller.stop();
    }

    /**
     * As the phone's window does (Robolectric's does not), gives each SurfaceView of a shown activity its surface once
     * it is attached, visible and laid out (created, then changed to its size, and changed again when its size changes),
     * and takes it back when the view itself or the activity is no longer shown (a hidden parent only hides the
     * surface, as on the phone); true when a surface came or went or changed.
     */
    private static boolean surfaces(Entry e, boolean shown) {
        List<SurfaceView> views = new ArrayList<>();
        if (shown) surfaceViews(e.controller.get().getWindow().getDecorView(), views);
        boolean changed = false;
        for (SurfaceView v : new ArrayList<>(e.surfaces.keySet())) {
            if (views.contains(v)) continue;
            Held held = e.surfaces.remove(v);
            for (SurfaceHolder.Callback c : callbacks(v)) c.surfaceDestroyed(held);
            held.surface.release();
            changed = true;
        }
        for (SurfaceView v : views) {
            Held held = e.surfaces.get(v);
            if (held == null) {
                e.surfaces.put(v, held = new Held());
                for (SurfaceHolder.Callback c : callbacks(v)) c.surfaceCreated(held);
            }
            Rect frame = new Rect(0, 0, v.getWidth(), v.getHeight());
            if (frame.equals(held.frame)) continue;
            held.frame = frame;
            for (SurfaceHolder.Callback c : callbacks(v)) c.surfaceChanged(held, shadowOf(v).getFakeSurfaceHolder().getRequestedFormat(), frame.width(), frame.height());
            changed = true;
        }
        return changed;
    }

    private static List<SurfaceHolder.Callback> callbacks(SurfaceView v) {
        return new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks());
    }

    private static void surfaceViews(View v, List<SurfaceView> out) {
        if (v instanceof SurfaceView && v.getVisibility() == View.VISIBLE && v.isAttachedToWindow() && v.isLaidOut()) out.add((SurfaceView) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) surfaceViews(g.getChildAt(i), out);
        }
    }

    /** The task list the phone reports: the app's task, or the home screen when the app has none. */
    private void updateTasks() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = stack.isEmpty() ? HOME : stack.get(0).controller.get().getComponentName();
        task.topActivity = stack.isEmpty() ? HOME : top().getComponentName();
        task.numActivities = Math.max(1, stack.size());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
    }

    // ---- the screen

    /** The dialogs now showing, newest last: those of an activity below the top one stay behind it. */
    public List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() != c) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && (!(c instanceof Activity) || c == top())) out.add(d);
        }
        return out;
    }

    /** Taps the positive button of the newest dialog (the first button if it has no such button). */
    public boolean pressPositive() {
        List<Dialog> shown = dialogs();
        if (shown.isEmpty()) return false;
        Dialog d = shown.get(shown.size() - 1);
        View button = d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) : null;
        if (button == null || !button.isShown()) button = firstButton(d.getWindow().getDecorView());
        if (button == null) return false;
        button.performClick();
        run(0);
        return true;
    }

    /** Taps what shows the given text: in the newest dialog first, then on the activity. */
    public boolean tapText(String text) {
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs()) roots.add(0, d.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View v = withText(root, text);
            if (v == null) continue;
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.getParent() instanceof ListView) {
                    ListView list = (ListView) p.getParent();
                    int position = list.getPositionForView(p);
                    list.performItemClick(p, position, list.getItemIdAtPosition(position));
                    run(0);
                    return true;
                }
                if (p.isClickable()) {
                    p.performClick();
                    run(0);
                    return true;
                }
            }
        }
        return false;
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps an item of the contextual action bar. */
    public void tapActionItem(int id) {
        ActionMode mode = ReflectionHelpers.getField(top().getActionBar(), "mActionMode");
        mode.getMenu().performIdentifierAction(id, 0);
        run(0);
    }

    /** Touches a view with a finger, down and up at its middle: for the views that answer touches, not clicks. */
    public void touch(View v) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }
        run(0);
    }

    /** Taps a row of the list on the screen. */
    public void tapListItem(int position) {
        ListView list = find(top().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        run(0);
    }

    /** Taps an item of the action bar's menu. */
    public void tapMenu(int id) {
        shadowOf(top()).clickMenuItem(id);
        run(0);
    }

    /** The first shown view of the class below v. */
    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v) && v.isShown()) return cls.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View firstButton(View v) {
        if (v instanceof Button && v.isShown() && v.isEnabled()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View b = firstButton(g.getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    /** The texts shown on the screen: the top activity, then its dialogs. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) texts(top().getWindow().getDecorView(), out);
        for (Dialog d : dialogs()) texts(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    /** What the screen shows, as text: activity, title, texts. */
    public String describe() {
        Activity a = top();
        if (a == null) return "(no activity)";
        return "activity: " + a.getClass().getName() + "\ntitle: " + a.getTitle() + "\ntexts: " + texts();
    }

    /** Writes a PNG of the screen: the top activity with its dialogs drawn over it. */
    public void screenshot(File png) throws IOException {
        View root = top().getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        root.draw(canvas);
        for (Dialog d : dialogs()) {
            View v = d.getWindow().getDecorView();
            canvas.save();
            canvas.translate(Math.max(0, (w - v.getWidth()) / 2f), Math.max(0, (h - v.getHeight()) / 2f));
            v.draw(canvas);
            canvas.restore();
        }
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
