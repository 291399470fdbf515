package tv.fan.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.recogniser.Recogniser;
import tv.fan.mobile.activities.SplashScreen;
import tv.fan.mobile.testsupport.Phone;
import tv.fan.mobile.testsupport.TestBackend;
import tv.fan.mobile.utils.ResourceUtils;

/**
 * The start: plays the phone for the app. It starts the replacement backend, routes the app's
 * network to it, launches SplashScreen as the launcher does (or with -Dlink=... as a deep link),
 * runs until the screen settles, prints the texts on screen and writes target/screen.png.
 * Run with: mvn -q test -Dtest=Start [-Dlink=/movies/101-harbor-lights]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestBackend.start();
        // the speech recogniser's stand-in, answering a voice search with -Dvoice=... (stubs/server/java/stubs/recogniser)
        Recogniser recogniser = new Recogniser(System.getProperty("voice", "night harbor"));
        // commit() writes synchronously, so the recogniser's URL is stored before SplashScreen
        // starts and reads the server preferences.
        ResourceUtils.getSharedPref("ServerPreference").edit().putString("VoiceSearchUrl", recogniser.url()).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
        String link = System.getProperty("link", "");
        // An empty link, the default, launches as from the launcher.
        if (link.isEmpty()) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link.startsWith("/") ? "https://www.example" + link : link));
        }
        Activity screen = new Phone().launch(intent);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : Phone.texts(screen)) {
            System.out.println(text);
        }
        // The backend's request log is printed only when run with -Drequests=true.
        if (Boolean.getBoolean("requests")) {
            for (String line : TestBackend.server().requests()) {
                System.out.println(line);
            }
        }
        System.out.println("screenshot: " + Phone.screenshot(screen, new File("target/screen.png")));
    }
}
