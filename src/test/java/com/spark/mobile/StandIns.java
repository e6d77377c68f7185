package com.spark.mobile;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.spark.mobile.update.UpdateManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.rules.ExternalResource;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PromoteServer;
import server.UpdateServer;

/**
 * Test helper: both stand-ins from stubs/ on one port of this machine, reached through the JVM's
 * http.proxyHost / http.proxyPort, with AsyncTasks run on demand by {@link #settle()}.
 */
public class StandIns extends ExternalResource
{
    public Path promoteData;
    public Path updateData;
    public PromoteServer promote;
    public UpdateServer update;
    private HttpServer server;
    private final PausedExecutorService executor = new PausedExecutorService();

    @Override
    protected void before() throws Exception
    {
        // Each test gets a new directory in which promote.json and updates.tsv start absent until
        // the test writes them. The link keeps stubs/images reachable from it.
        Path dir = Files.createTempDirectory("stubs");
        Files.createSymbolicLink(dir.resolve("images"), Paths.get("stubs/images").toAbsolutePath());
        start(dir.resolve("promote.json"), dir.resolve("updates.tsv"));
        // AsyncTask work now runs only inside settle().
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // the update manager is a process-wide singleton: each test starts from a new application
        UpdateManager.instance = null;
        // handler is private, so it is cleared by reflection.
        Field handler = UpdateManager.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, null);
    }

    public StandIns start(Path promoteData, Path updateData) throws IOException
    {
        this.promoteData = promoteData;
        this.updateData = updateData;
        // Port 0 picks a free port. Backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        promote = new PromoteServer(promoteData);
        promote.attach(server);
        update = new UpdateServer(updateData);
        update.attach(server);
        server.start();
        // Plain HTTP from HttpURLConnection reaches this server through the proxy, whatever host
        // the url names. The properties stay set after the test.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    @Override
    public void after()
    {
        server.stop(0);
    }

    /** Runs queued AsyncTasks and main-looper work until none is left. */
    public void settle()
    {
        // Looper first, then tasks, repeated: a finished task posts onPostExecute to the looper,
        // which may queue further tasks. The loop ends only after a pass that runs no task.
        do
        {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }
}
