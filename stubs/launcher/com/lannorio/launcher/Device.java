package com.lannorio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltanix.comsdk.SdkActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device under the game: it starts SdkActivity under Robolectric, starts each
 * activity the program starts on top of the one that started it, and hands a finished activity's
 * result back to it, as the system's activity manager would.
 */
public class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();

    public static Device start() {
        // a phone's screen, on Wi-Fi, as a phone mostly is
        RuntimeEnvironment.setQualifiers("w411dp-h891dp");
        setNetwork(true);
        // with the Samsung store app, whose billing the Samsung IAP stand-in stands for
        PackageInfo store = new PackageInfo();
        store.packageName = "com.sec.android.app.samsungapps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        Device device = new Device();
        device.push(Robolectric.buildActivity(SdkActivity.class), -1, null);
        device.settle();
        return device;
    }

    /** Wi-Fi on, or no network at all; the system tells the apps' receivers of the change. */
    public void network(boolean on) {
        setNetwork(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void setNetwork(boolean on) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on ? wifi : null);
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The last dialog the top activity shows, else its window. */
    private View screen() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && context == top()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return top().getWindow().getDecorView();
    }

    /** The texts on the screen that a player sees, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(screen(), texts, null);
        return texts;
    }

    /**
     * Taps the shown view whose text is the given one, or the row holding it; an icon without text
     * by its id's name. False when there is none.
     */
    public boolean tap(String text) {
        List<View> found = new ArrayList<>();
        collect(screen(), new ArrayList<>(), view -> {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                found.add(view);
            }
        });
        if (found.isEmpty()) {
            collect(screen(), new ArrayList<>(), view -> {
                if (view.getId() > 0 && text.equals(idName(view))) {
                    found.add(view);
                }
            });
        }
        // the first that takes a tap (a title takes none); a row takes the tap on its text
        for (View shown : found) {
            for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                if (view.hasOnClickListeners()) {
                    return view.performClick();
                }
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    return list.performItemClick(view, position, list.getItemIdAtPosition(position));
                }
            }
        }
        return false;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /** Types the text into the n-th shown field (from 1); false when there is none. */
    public boolean type(int n, String text) {
        List<EditText> fields = new ArrayList<>();
        collect(screen(), new ArrayList<>(), view -> {
            if (view instanceof EditText) {
                fields.add((EditText) view);
            }
        });
        if (n < 1 || n > fields.size()) {
            return false;
        }
        fields.get(n - 1).setText(text);
        return true;
    }

    /** Presses back: the shown dialog takes it, else the activity on top. */
    public void back() {
        View screen = screen();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow().getDecorView() == screen) {
                dialog.onBackPressed();
                return;
            }
        }
        top().onBackPressed();
    }

    private void collect(View view, List<String> texts, java.util.function.Consumer<View> each) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (each != null) {
            each.accept(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, each);
            }
        }
    }

    /** Runs the main looper and lets background work (network, timers) come back, for a while. */
    public void settle() {
        for (int quiet = 0, i = 0; quiet < 10 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = launchStarted() | closeFinished();
            quiet = changed ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean launchStarted() {
        boolean launched = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Class<? extends Activity> cls = activityClass(next.intent);
            if (cls == null) {
                System.out.println("not started (no activity here): " + next.intent);
                continue;
            }
            Activity below = top();
            stack.get(stack.size() - 1).pause().stop();
            push(Robolectric.buildActivity(cls, next.intent), next.requestCode, next.intent);
            if (below.isFinishing()) {
                close(stack.size() - 2);
            }
            launched = true;
        }
        return launched;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void push(ActivityController<? extends Activity> controller, int requestCode, Intent intent) {
        if (requestCode >= 0) {
            // started for a result, it knows its caller
            shadowOf(controller.get()).setCallingActivity(top().getComponentName());
        }
        stack.add(controller);
        requestCodes.add(requestCode);
        intents.add(intent);
        controller.setup();
    }

    private boolean closeFinished() {
        boolean closed = false;
        for (int i = stack.size() - 1; i > 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(i);
                closed = true;
            }
        }
        return closed;
    }

    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Intent intent = intents.remove(index);
        Activity finished = controller.get();
        boolean wasTop = index == stack.size();
        controller.pause().stop().destroy();
        if (index > 0 && requestCode >= 0 && intent != null) {
            shadowOf(stack.get(index - 1).get()).receiveResult(intent,
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().start().resume();
        }
    }
}
