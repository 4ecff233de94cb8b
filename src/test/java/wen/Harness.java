package wen;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

import standin.FtpStandIn;

/**
 * Runs the MIDlet in MicroEmulator's headless device, in this JVM, against the FTP stand-in.
 * site: the folder the stand-in serves; phone: the JSR-75 root folder (its sub-folders are the roots, "c" made).
 * The MIDlet is loaded by the system class loader, so tests use it as a plain wExplorer.
 */
public final class Harness implements AutoCloseable {
    public static final String LOGIN = "demo", PASSWORD = "secret";
    public static final long TIMEOUT = 10000;

    public final File dir, site, phone;
    public final FtpStandIn ftp;
    public wExplorer midlet;

    /**
     * The sub-folder "c" of phone becomes a file-system root. Host and port are set as system
     * properties before any launch.
     */
    private Harness(File dir) throws Exception {
        this.dir = dir;
        site = new File(dir, "site");
        phone = new File(dir, "phone");
        site.mkdirs();
        new File(phone, "c").mkdirs();
        // Port 0 lets the server pick a free port; getPort gives the one it took.
        ftp = FtpStandIn.start(site, 0, LOGIN, PASSWORD);
        System.setProperty("wexplorer.ftp.host", "127.0.0.1");
        System.setProperty("wexplorer.ftp.port", String.valueOf(ftp.getPort()));
    }

    /** Temp folders, the FTP stand-in on a free port, and the MIDlet showing its first screen. */
    public static Harness start() throws Exception {
        Harness h = new Harness(Files.createTempDirectory("wexplorer").toFile());
        h.launch(null);
        return h;
    }

    /** Ends the MIDlet (if still running) and starts a new one with the same record store, folders and server. */
    public void restart() throws Exception {
        // The record store manager is taken before destroy and handed to the new launch, so
        // records saved by the first MIDlet are seen by the second.
        RecordStoreManager rms = MIDletBridge.getRecordStoreManager();
        destroy();
        launch(rms);
    }

    private void launch(RecordStoreManager rms) throws Exception {
        Headless headless = new Headless();
        org.microemu.log.Logger.removeAllAppenders();  // keeps the platform's log (page URLs among it) out of the output
        // Headless keeps its emulator in a private field. Reflection reaches it so the file system
        // and parameters can be set before the MIDlet starts.
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common emu = (Common) f.get(headless);
        Map<String, String> fs = new HashMap<>();
        fs.put("fsRoot", phone.getAbsolutePath());
        emu.registerImplementation("org.microemu.cldc.file.FileSystem", fs, false);
        // This runs after the file system is registered with fsRoot, so the registry sees this
        // harness's phone folder.
        try {
            phoneRoots();
        } catch (ClassNotFoundException e) {  // record-store mode: no JSR-75
        }
        // --usesystemclassloader lets tests cast to wExplorer and read its fields. --rms memory
        // keeps records in memory, so each start is empty unless restart passes a manager on.
        List<String> args = new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "wen.wExplorer"));
        emu.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        if (rms != null) {
            emu.setRecordStoreManager(rms);
        }
        emu.initMIDlet(true);
        midlet = (wExplorer) MIDletBridge.getCurrentMIDlet();
        waitFor(d -> d != null);  // the first screen
    }

    /** JSR-75's FileSystemRegistry keeps the roots it first saw in this JVM: points it at this harness's phone. */
    public Harness phoneRoots() throws Exception {
        Class<?> r = Class.forName("javax.microedition.io.file.FileSystemRegistry");
        Field f = r.getDeclaredField("impl");
        f.setAccessible(true);
        f.set(null, org.microemu.microedition.ImplFactory.getImplementation(r,
                Class.forName("org.microemu.cldc.file.FileSystemRegistryDelegate")));
        return this;
    }

    /** Types the sample login and password on the login form, presses Войти and waits for the listed site. */
    public void login() throws Exception {
        waitFor(d -> d == midlet.loginForm);
        midlet.login.setString(LOGIN);
        midlet.password.setString(PASSWORD);
        press("Войти");
        waitFor(d -> midlet.ftpm != null && d == midlet.ftpm.list);
        waitIdle();
    }

    /** The MIDlet's current screen; null once the MIDlet has ended. */
    public Displayable current() {
        // Once the MIDlet has ended it has no context, and null is returned instead of asking
        // Display.
        return MIDletBridge.getMIDletContext(midlet) == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    /** Polls until the current screen satisfies p (TIMEOUT), and returns it. */
    public Displayable waitFor(Predicate<Displayable> p) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            Displayable d = current();
            if (p.test(d)) {
                return d;
            }
            // The predicate is tested before the deadline, so a screen that already matches is
            // returned even when the check is late.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; current screen: " + describe(d));
            }
            Thread.sleep(50);
        }
    }

    /**
     * Waits until the worker's queue is empty and it sleeps between polls with no task running,
     * twice in a row (TIMEOUT). A task just taken from the queue (during the worker's System.gc)
     * counts as running.
     */
    public void waitIdle() throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        int quiet = 0;
        while (quiet < 2) {
            StackTraceElement[] stack = midlet.process.getStackTrace();
            // The worker counts as busy while its queue is non-empty, while a method named execute
            // is on its stack, or while it is not in sleep. Two quiet polls 120 ms apart are
            // needed, so a task taken between checks is not missed.
            boolean busy = !midlet.process.queue.isEmpty()
                    || Stream.of(stack).anyMatch(e -> e.getMethodName().equals("execute"))
                    || Stream.of(stack).noneMatch(e -> e.getMethodName().equals("sleep"));
            quiet = busy ? 0 : quiet + 1;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("worker still busy; current screen: " + describe(current()));
            }
            Thread.sleep(120);
        }
    }

    /** The commands on d, as MicroEmulator keeps them. */
    @SuppressWarnings("unchecked")
    public static List<Command> commands(Displayable d) throws Exception {
        // getCommands is not public; the Vector it returns is copied before iterating.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return new ArrayList<>((Vector<Command>) m.invoke(d));
    }

    /** Presses the command labelled label on the current screen, as a user would. */
    public void press(String label) throws Exception {
        Displayable d = current();
        for (Command c : commands(d)) {
            // The first command whose label matches is pressed, on the screen read before the
            // loop.
            if (c.getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + describe(d));
    }

    public static String describe(Displayable d) {
        return d == null ? "null" : d.getClass().getSimpleName() + " \"" + d.getTitle() + "\"";
    }

    private void destroy() throws Exception {
        // destroyApp runs only while the context exists; after Выход, or Назад at the root, the
        // MIDlet has already ended. The worker's running flag is cleared either way.
        if (MIDletBridge.getMIDletContext(midlet) != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            midlet.notifyDestroyed();
        }
        midlet.process.running = false;
    }

    public void close() throws Exception {
        destroy();
        ftp.stop();
        try (Stream<java.nio.file.Path> s = Files.walk(dir.toPath())) {
            // Reverse order deletes files before their folders, since File.delete fails on a
            // folder that is not empty.
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
