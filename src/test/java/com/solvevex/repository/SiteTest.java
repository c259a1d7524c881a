/*
 * Exercises the service client in three tests. The first checks that the session id stays out of
 * debug output, the second that uploads report success or failure, and the third that a cancelled
 * CopierTask closes its source and leaves no file. The first two tests log in through StubService,
 * which starts the stub service and sets Repository.s_activeSite.
 */
package com.solvevex.repository;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvevex.CalleLio.StubService;
import com.solvevex.CalleLio.TeaboyPreferences;
import com.solvevex.teaboy.TeaboyJob;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The web service client under jobs 3, 23 and 26: the session, uploads and the file copies of downloads. */
public class SiteTest {

    @Test
    void theSessionIdStaysOutOfTheLog() throws Exception {
        // Logging in once before capture keeps the service start out of the captured output, so
        // the second login is the one checked.
        StubService.newUser();
        TeaboyPreferences.setDebugEnabled(true);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            StubService.newUser();
        } finally {
            // Restoring standard output and the debug flag in finally keeps later tests from
            // writing into this buffer or logging.
            System.setOut(out);
            TeaboyPreferences.setDebugEnabled(false);
        }
        Field id = SiteHttp.class.getDeclaredField("_sessionID");
        id.setAccessible(true);
        String session = (String) id.get(Repository.s_activeSite);
        assertNotNull(session);
        assertTrue(log.toString().contains("sessID"));
        // The log must name the sessID parameter but must not contain the value read from the
        // private _sessionID field.
        assertFalse(log.toString().contains(session));
    }

    @Test
    void uploadsReportWhetherTheyArrived() throws Exception {
        StubService.newUser();
        assertTrue(Repository.s_activeSite.storePresetArchive(new PresetArchive()));
        // nothing listens on the discard port, so the file never reaches a server
        File file = File.createTempFile("Gear", ".xml");
        SiteHttp nowhere = new SiteHttp("Web", file.getParentFile(), "teaboy://localhost:9");
        // The failed upload is expected to surface as a SiteException.
        assertThrows(SiteException.class, () -> nowhere.saveResourceFile("rack/Acme/TC1/Gear.xml", file));
    }

    @Test
    void aCancelledDownloadClosesItsStreamAndLeavesNoTempFile() throws Exception {
        File dir = Files.createTempDirectory("copy").toFile();
        boolean[] closed = new boolean[1];
        InputStream slow = new InputStream() {
            public int read() { return 'x'; }
            // Each read sleeps 20 ms and yields one byte without ever reaching end of stream. The
            // copy can therefore stop only through the cancel.
            public int read(byte[] b) {
                try { Thread.sleep(20); } catch (InterruptedException e) {}
                b[0] = 'x';
                return 1;
            }
            public void close() { closed[0] = true; }
        };
        TeaboyJob job = new TeaboyJob(null, null) {
            public void run() {}
        };
        // The job is cancelled before the copier starts. The test then expects, after at most five
        // seconds of join, that the stream is closed and the folder is empty.
        job.cancel();
        CopierTask copy = new CopierTask(job, slow, new File(dir, "Gear.xml"), 0);
        copy.start();
        copy.join(5000);
        assertTrue(closed[0]);
        assertArrayEquals(new String[0], dir.list());
    }
}
