package app.melsavik.com.zaik_ar.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.melsavik.com.zaik_ar.AppTest;

public class StartTest extends AppTest {

    @Test
    public void splashWithNoSessionOpensLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(startNext(Login.class));
    }
}
