/*
 * Runs as a standalone program: main() has JUnit run this class under the Robolectric runner,
 * prints each failure's trace and the pass and fail counts, and exits with 0 only on success. The
 * single test launches MainActivity, prints which fragment is shown with its page title, loaded
 * URL and the visibility of its three views, then draws the whole window with native graphics and
 * writes it as a PNG.
 */
package weltarix.livecricket;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, with Robolectric as its host: prints what the first screen
 * holds and saves the window drawn as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    public static void main(String[] args) {
        // Going through JUnitCore makes the @RunWith runner supply the Android environment that a
        // plain main() lacks.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
        // Exit code 0 on success and 1 on any failure, so a calling script can test the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // only the fragment of the current page is resumed
        Fragment shown = activity.getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isResumed).findFirst().get();
        View view = shown.requireView();
        WebView webView = view.findViewById(R.id.web_view);
        System.out.println("screen: " + shown.getClass().getSimpleName() + " (page " + pager.getAdapter().getPageTitle(pager.getCurrentItem()) + ")");
        System.out.println("web view loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("progress bar visible: " + isShown(view, R.id.wp7progressBar));
        System.out.println("web view visible: " + isShown(view, R.id.web_view));
        System.out.println("no-connection text visible: " + isShown(view, R.id.txtNoData));
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height, so this relies on
        // setup() having laid out the window; with NATIVE graphics mode the draw produces real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream throws FileNotFoundException if the target directory does not exist;
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screen.png");
    }

    private static boolean isShown(View root, int id) {
        // Throws NullPointerException if the layout has no view with this id.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
