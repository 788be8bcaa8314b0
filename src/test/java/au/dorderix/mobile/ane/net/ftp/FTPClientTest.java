/*
 * Drives the FTPClient functions of the extension against an in-process Apache FtpServer on
 * loopback, checking the events each call sends and the files left in the server's home folder.
 * Each test gets a fresh server on a free port and a harness whose DorderixContext has been
 * initialised. startServer can run again to restart the server with TLS, and it updates the port
 * that connect reads. A Ftplet records every command line the server receives, so the FTPS test
 * can tell what the client sent and in which order. Transfers run in the background, so every
 * check waits through Await for the expected number of events.
 */
package au.dorderix.mobile.ane.net.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import au.dorderix.mobile.ane.ExtensionHarness;
import au.dorderix.mobile.ane.net.Await;
import au.dorderix.mobile.util.AESCryptor;

import com.adobe.fre.FREObject;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FTPClientTest {

    /**
     * Holds the server's home folder, the local files and the keystores; JUnit deletes it after
     * each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ExtensionHarness host;
    private FtpServer server;
    private File root;
    private int port;
    /**
     * Filled from server threads, hence synchronized; it is never cleared, so it keeps the
     * commands of every server started during one test.
     */
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        root = folder.newFolder("ftp");
        // Plain FTP to begin with; the FTPS test replaces this server later.
        startServer(null);
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        // The DorderixContext has to exist and be initialised before any FTPClient function is
        // called.
        host.context("DorderixContext");
        host.call("DorderixContext", "init");
    }

    /** Plain FTP, or explicit FTPS with that configuration; the commands it gets are kept. */
    private void startServer(SslConfiguration ssl) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port; the port actually chosen is read back after the
        // server starts.
        listener.setPort(0);
        listener.setSslConfiguration(ssl);
        factory.setFtplets(new HashMap<String, Ftplet>());
        // The Ftplet runs before each command is handled and passes it on unchanged, so recording
        // does not alter the server's replies.
        factory.getFtplets().put("commands", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                commands.add(request.getRequestLine());
                return super.beforeCommand(session, request);
            }
        });
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ann");
        user.setPassword("secret");
        user.setHomeDirectory(root.getPath());
        // WritePermission is what lets ann store and delete files; without it the uploads and
        // deletes below would be refused.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // Read only after start, when the real port is known; connect uses this field, so after a
        // restart later connects reach the new server.
        port = factory.getListener("default").getPort();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void connect(String password) {
        connect(password, false);
    }

    /**
     * Arguments in order: host, port, user, password, an empty string, whether to use FTPS, and a
     * final true flag, each wrapped as an FREObject.
     */
    private void connect(String password, boolean useFTPS) {
        host.call("FTPClient", "connect", FREObject.newObject("127.0.0.1"), FREObject.newObject(port),
                FREObject.newObject("ann"), FREObject.newObject(password), FREObject.newObject(""),
                FREObject.newObject(useFTPS), FREObject.newObject(true));
    }

    /**
     * Wraps each string as an FREObject; a null argument, as for the key of a plain upload, goes
     * to FREObject.newObject(String) unchanged.
     */
    private void call(String function, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) objects[i] = FREObject.newObject(args[i]);
        host.call("FTPClient", function, objects);
    }

    @Test
    public void uploadsEncryptedAndPlainDownloadsAndDeletes() throws Exception {
        // A 16-byte key, sent Base64-encoded as the third uploadFile argument; the checks below
        // give AESCryptor the same raw bytes.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] photo = new byte[300000];
        // A fixed seed keeps the 300000-byte payload the same on every run.
        new Random(7).nextBytes(photo);
        File local = folder.newFile("photo.bin");
        Files.write(local.toPath(), photo);

        connect("secret");
        // Each step waits for its event before the next call, since the transfers run off the
        // calling thread.
        assertEquals(1, Await.events(host, "FTPClient.ConnectionEstablished", 1).size());

        call("uploadFile", local.getPath(), "photo.enc", Base64.encodeToString(key, Base64.NO_WRAP));
        assertEquals(1, Await.events(host, "FTPClient.UploadComplete", 1).size());
        List<String> progress = host.codes("FTPClient.UploadProgress");
        JSONObject last = new JSONObject(progress.get(progress.size() - 1));
        // Progress counts the bytes actually sent, so it includes encryption: the 300000-byte
        // photo arrives as 300016 bytes, and the last progress event reports that both as done and
        // as total.
        assertEquals(300016, last.getLong("bytesUploaded"));
        assertEquals(300016, last.getLong("bytesTotal"));
        byte[] held = Files.readAllBytes(new File(root, "photo.enc").toPath());
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // Encrypting the same bytes with the same key must reproduce the stored file byte for
        // byte, and decrypting the stored file must give the photo back.
        AESCryptor.encrypt(new ByteArrayInputStream(photo), encrypted, key);
        assertArrayEquals(encrypted.toByteArray(), held);
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        assertTrue(AESCryptor.decrypt(new ByteArrayInputStream(held), decrypted, key));
        assertArrayEquals(photo, decrypted.toByteArray());

        // A null key stores the text unencrypted, as the exact file content checked next shows.
        call("uploadText", "hello ftp", "note.txt", null);
        // Event lists keep growing over the test, so the second upload is awaited as the second
        // UploadComplete.
        assertEquals(2, Await.events(host, "FTPClient.UploadComplete", 2).size());
        assertEquals("hello ftp", new String(Files.readAllBytes(new File(root, "note.txt").toPath()), "UTF-8"));

        // The copy folder does not exist yet, so the download has to create it for the read below
        // to succeed.
        File copy = new File(folder.getRoot(), "copy/note.txt");
        call("downloadFile", copy.getPath(), "note.txt");
        assertEquals(1, Await.events(host, "FTPClient.DownloadComplete", 1).size());
        assertEquals("hello ftp", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

        // A failed delete leaves the existing file untouched; deleting the file again after it is
        // gone fails a second time.
        call("deleteFile", "nosuchdir/note.txt");
        assertEquals(1, Await.events(host, "FTPClient.DeleteFailed", 1).size());
        assertTrue(new File(root, "note.txt").exists());
        call("deleteFile", "note.txt");
        assertEquals(1, Await.events(host, "FTPClient.DeleteComplete", 1).size());
        assertFalse(new File(root, "note.txt").exists());
        call("deleteFile", "note.txt");
        assertEquals(2, Await.events(host, "FTPClient.DeleteFailed", 2).size());
        // After disconnect an upload is reported as failed and nothing reaches the server.
        call("disconnect");
        call("uploadText", "late", "late.txt", null);
        assertEquals(1, Await.events(host, "FTPClient.UploadFailed", 1).size());
        assertFalse(new File(root, "late.txt").exists());
    }

    @Test
    public void aWrongPasswordOrAMissingFileFails() throws Exception {
        // A refused login gives ConnectionFailed; the later upload of a local file that does not
        // exist fails without creating anything on the server.
        connect("wrong");
        assertEquals(1, Await.events(host, "FTPClient.ConnectionFailed", 1).size());

        call("uploadFile", new File(folder.getRoot(), "none.jpg").getPath(), "none.jpg", null);
        assertEquals(1, Await.events(host, "FTPClient.UploadFailed", 1).size());
        assertFalse(new File(root, "none.jpg").exists());
    }

    /** A self-signed certificate for that subject alternative name, which no CA vouches for. */
    private File keystore(String name, String san) throws Exception {
        File keystore = new File(folder.getRoot(), name);
        // Runs the JDK's keytool to make an RSA key pair in a PKCS12 store with password secret,
        // valid for two days; the SAN string uses keytool's type:value form, such as ip:127.0.0.1.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ftps", "-keyalg", "RSA", "-keystore", keystore.getPath(), "-storetype", "PKCS12",
                "-storepass", "secret", "-dname", "CN=ftps", "-ext", "SAN=" + san, "-validity", "2")
                .inheritIO().start();
        // A non-zero exit means no usable keystore, so the test stops here instead of failing
        // later at connect.
        assertEquals(0, keytool.waitFor());
        return keystore;
    }

    /** Restarts the server as explicit FTPS with that keystore, which the device trusts if asked. */
    private void startFtps(File keystore, boolean trusted) throws Exception {
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("secret");
        // The old server is stopped first; the new one gets a fresh free port, which startServer
        // stores in port.
        server.stop();
        startServer(ssl.createSslConfiguration());
        if (trusted) {
            // These JVM-wide properties name the keystore as the trust store; the test clears them
            // in its finally block so the setting does not outlive it.
            System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
    }

    @Test
    public void ftpsRefusesAnUntrustedOrMisnamedServerAndProtectsTheDataOfATrustedOne() throws Exception {
        File local = keystore("local.p12", "ip:127.0.0.1");
        try {
            startFtps(local, false);
            connect("secret", true);
            assertEquals(1, Await.events(host, "FTPClient.ConnectionFailed", 1).size());
            startFtps(keystore("other.p12", "dns:ftp.example.org"), true);
            connect("secret", true);
            assertEquals(2, Await.events(host, "FTPClient.ConnectionFailed", 2).size());
            // No USER line on either refused server means the client stopped before sending any
            // credentials.
            assertFalse(commands.contains("USER ann"));

            startFtps(local, true);
            connect("secret", true);
            assertEquals(1, Await.events(host, "FTPClient.ConnectionEstablished", 1).size());
            call("uploadText", "hello ftps", "note.txt", null);
            assertEquals(1, Await.events(host, "FTPClient.UploadComplete", 1).size());
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
        // Checked after the properties are cleared; the server's copy shows the text arrived
        // intact.
        assertEquals("hello ftps", new String(Files.readAllBytes(new File(root, "note.txt").toPath()), "UTF-8"));
        assertTrue(commands.contains("PROT P"));
        // PROT P has to come before STOR, so the upload's data channel was protected and not only
        // the control connection.
        assertTrue(commands.indexOf("PROT P") < commands.indexOf("STOR note.txt"));
    }
}
