/*
 * The app's start under Robolectric, its host here: starts the stand-in PublisherServer, binds
 * TEService the way the system would, creates TEApplication, starts the launcher activity, lets
 * its downloads run and follows each activity that it starts. Each screen it reaches is written to
 * target/screens/<name>.png, and the texts on it are printed. No taps: what a user does is theirs.
 * Run: mvn -q test -Dtest=StartApp
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minenia.MentalFitness.services.TEService;
import com.minenia.MentalFitness.ui.SplashDownloadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        startHost();
        Activity activity = Robolectric.buildActivity(SplashDownloadActivity.class).setup().get();
        while (activity != null) {
            Activity current = activity;
            waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || isShowingAlert(), 20000);
            screen(activity, activity.getClass().getSimpleName());
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Whether a dialog other than a progress spinner shows. */
    public static boolean isShowingAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
    }

    /** Starts the stand-in server and registers TEService's binder, as the system would bind it. */
    public static void startHost() throws Exception {
        PublisherServer.start();
        Application application = RuntimeEnvironment.getApplication();
        TEService service = Robolectric.buildService(TEService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, TEService.class), service.onBind(null));
    }

    /**
     * Runs the main looper until the condition holds or the time is up, printing each new toast;
     * gives the condition.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            int toasts = ShadowToast.shownToastCount();
            ShadowLooper.idleMainLooper();
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Writes target/screens/<name>.png of the activity and its dialog, and prints their texts. */
    public static void screen(Activity activity, String name) throws IOException {
        System.out.println("== screen " + name);
        draw(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private static void draw(View view, String name) throws IOException {
        printTexts(view);
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   written " + file);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
