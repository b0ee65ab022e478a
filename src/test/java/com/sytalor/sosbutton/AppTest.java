package com.sytalor.sosbutton;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.sytalor.sosbutton.core.LocationTracker;
import com.sytalor.sosbutton.core.RealmCompactor;
import com.sytalor.sosbutton.core.RkStorageHelper;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.data.network.ParentalService;
import com.sytalor.sosbutton.service.location.LocationReporter;
import com.sytalor.sosbutton.utils.SharedInstance;

import io.reactivex.Single;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Shared set-up: each test gets a new server stand-in that the app is pointed at, and the state
 * that outlives a test in one JVM (the Realm store, singletons holding an earlier test's context,
 * the token refresh window, FileProvider's roots) starts empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected MainApplication app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("sosbutton.server", server.start());
        for (Class<?> type : new Class<?>[] {RealmCompactor.class, LocationTracker.class, LocationReporter.class,
                SharedInstance.class, RkStorageHelper.class}) {
            setStatic(type, "instance", null);
        }
        setStatic(ParentalService.ServiceFactory.class, "refreshInProgress", false);
        setStatic(ParentalService.ServiceFactory.class, "lastRefreshMillis", 0L);
        // FileProvider keeps the folder it first saw (a former test's) as its root for good.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = (MainApplication) RuntimeEnvironment.getApplication();
        RealmCompactor.getInstance(app).deleteRealm();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected <T> T await(Single<T> single) throws Exception {
        Object[] result = new Object[1];
        single.subscribe(value -> result[0] = value, error -> result[0] = error);
        waitFor(() -> result[0] != null);
        if (result[0] instanceof Throwable) throw new AssertionError((Throwable) result[0]);
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }

    /** Signs in by SMS code, as the login screens do; the account, tokens and buttons are stored. */
    protected void login(String phone) throws Exception {
        await(repository().generateCode(phone));
        await(repository().sendCodeCheckRequest(server.lastCode(phone), phone));
    }

    protected SosRepository repository() {
        return app.getAppComponent().getRepository();
    }

    /** Runs the main looper until the condition holds (the app's calls answer on the main thread). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
