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
import org.apache.ftpserver.listener.ListenerFactory;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FTPClientTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ExtensionHarness host;
    private FtpServer server;
    private File root;
    private int port;

    @Before
    public void setUp() throws Exception {
        root = folder.newFolder("ftp");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ann");
        user.setPassword("secret");
        user.setHomeDirectory(root.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        port = factory.getListener("default").getPort();
        host = new ExtensionHarness(Robolectric.buildActivity(Activity.class).setup().get());
        host.context("DorderixContext");
        host.call("DorderixContext", "init");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void connect(String password) {
        host.call("FTPClient", "connect", FREObject.newObject("127.0.0.1"), FREObject.newObject(port),
                FREObject.newObject("ann"), FREObject.newObject(password), FREObject.newObject(""),
                FREObject.newObject(false), FREObject.newObject(true));
    }

    private void call(String function, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) objects[i] = FREObject.newObject(args[i]);
        host.call("FTPClient", function, objects);
    }

    @Test
    public void uploadsEncryptedAndPlainDownloadsAndDeletes() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] photo = new byte[300000];
        new Random(7).nextBytes(photo);
        File local = folder.newFile("photo.bin");
        Files.write(local.toPath(), photo);

        connect("secret");
        assertEquals(1, Await.events(host, "FTPClient.ConnectionEstablished", 1).size());

        call("uploadFile", local.getPath(), "photo.enc", Base64.encodeToString(key, Base64.NO_WRAP));
        assertEquals(1, Await.events(host, "FTPClient.UploadComplete", 1).size());
        List<String> progress = host.codes("FTPClient.UploadProgress");
        JSONObject last = new JSONObject(progress.get(progress.size() - 1));
        assertEquals(300016, last.getLong("bytesUploaded"));
        assertEquals(300016, last.getLong("bytesTotal"));
        byte[] held = Files.readAllBytes(new File(root, "photo.enc").toPath());
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        AESCryptor.encrypt(new ByteArrayInputStream(photo), encrypted, key);
        assertArrayEquals(encrypted.toByteArray(), held);
        ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        assertTrue(AESCryptor.decrypt(new ByteArrayInputStream(held), decrypted, key));
        assertArrayEquals(photo, decrypted.toByteArray());

        call("uploadText", "hello ftp", "note.txt", null);
        assertEquals(2, Await.events(host, "FTPClient.UploadComplete", 2).size());
        assertEquals("hello ftp", new String(Files.readAllBytes(new File(root, "note.txt").toPath()), "UTF-8"));

        File copy = new File(folder.getRoot(), "copy/note.txt");
        call("downloadFile", copy.getPath(), "note.txt");
        assertEquals(1, Await.events(host, "FTPClient.DownloadComplete", 1).size());
        assertEquals("hello ftp", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));

        call("deleteFile", "nosuchdir/note.txt");
        assertEquals(1, Await.events(host, "FTPClient.DeleteFailed", 1).size());
        assertTrue(new File(root, "note.txt").exists());
        call("deleteFile", "note.txt");
        assertEquals(1, Await.events(host, "FTPClient.DeleteComplete", 1).size());
        assertFalse(new File(root, "note.txt").exists());
        call("deleteFile", "note.txt");
        assertEquals(2, Await.events(host, "FTPClient.DeleteFailed", 2).size());
        call("disconnect");
        call("uploadText", "late", "late.txt", null);
        assertEquals(1, Await.events(host, "FTPClient.UploadFailed", 1).size());
        assertFalse(new File(root, "late.txt").exists());
    }

    @Test
    public void aWrongPasswordOrAMissingFileFails() throws Exception {
        connect("wrong");
        assertEquals(1, Await.events(host, "FTPClient.ConnectionFailed", 1).size());

        call("uploadFile", new File(folder.getRoot(), "none.jpg").getPath(), "none.jpg", null);
        assertEquals(1, Await.events(host, "FTPClient.UploadFailed", 1).size());
        assertFalse(new File(root, "none.jpg").exists());
    }
}
