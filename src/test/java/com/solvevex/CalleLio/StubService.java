package com.solvevex.CalleLio;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * Starts stubs/service.py once per test run on its own loopback address and a fresh data folder;
 * the hosts file and truststore named in Surefire's argLine point the client at it. Also signs up
 * and logs in accounts the way the login and register dialogs do.
 */
public class StubService {
    static final String HOST = "127.0.0.2";
    public static final File DATA = new File("target/stub-data");
    private static Process _process;
    private static int _users = 0;

    public static synchronized void start() throws Exception {
        if (_process != null) return;
        if (DATA.exists()) {
            Files.walk(DATA.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
        }
        Files.write(new File("target/test-hosts").toPath(),
                    (HOST + " service.example client.example\n127.0.0.1 localhost\n").getBytes());
        _process = new ProcessBuilder("python3", "stubs/service.py", "--host", HOST,
                                      "--data", DATA.getPath(), "--tls", "stubs/var/tls")
            .redirectErrorStream(true).redirectOutput(new File("target/stub-service.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> _process.destroy()));
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(HOST, 443), 200);
                Teaboy.init(null);
                return;
            } catch (Exception e) {
                if (!_process.isAlive()) throw new IllegalStateException("service did not start");
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("service did not answer");
    }

    /** The register dialog's fields for a new account at the given level, as showDialog leaves them. */
    static RegisterUser signUp(String user, String password, int level) {
        RegisterUser ur = new RegisterUser("");
        ur._userName.setText(user);
        ur._userPwd.setText(password);
        ur._userPwd2.setText(password);
        ur._userEmail.setText(user + "@mail.example");
        ur._subId.setText(ur.subs[level]._id);
        ur._ccAmount.setText(ur.subs[level]._cost);
        ur._dialog.dispose();
        return ur;
    }

    /** A fresh free account, logged in. */
    public static Profile newUser() throws Exception {
        start();
        String user = "user" + (++_users) + "x" + System.nanoTime() % 100000;
        Profile.doRegister(signUp(user, "secret", 0));
        return Profile.doLogin(user, "secret");
    }
}
