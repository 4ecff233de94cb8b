/*
 * Runs the MIDlet's FTP screens against the FTP server in h.ftp, whose files live under h.site,
 * checking list rows, forms and files on disk after each job. One test checks that login, password
 * and domain choice, and the last open folder, come back after h.restart. login fills and submits
 * the login form; on finds an entry by its full name in ftpm.listing, selects that row and presses
 * a command; press and type wait for the worker and return the screen left showing, so tests
 * compare it with ftpm.list or a form. Other tests stop the server, close its sessions or fill its
 * logins to check how tasks recover, retry and give up.
 */
package wen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import unnamed.DirectoryListing;
import unnamed.FileInfoForm;
import unnamed.ImagePreviewForm;
import unnamed.MemoryInfoForm;
import unnamed.NameForm;
import unnamed.NewFolderForm;

/** The FTP jobs (issue 4) against the stand-in, and the settings kept across a restart (issue 2). */
class FtpJobsTest {

    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /** Types the login and password on the login form, presses Войти and waits for the worker. */
    static Displayable login(Harness h, String password) throws Exception {
        h.waitFor(d -> d == h.midlet.loginForm);
        h.midlet.login.setString(Harness.LOGIN);
        h.midlet.password.setString(password);
        h.press("Войти");
        h.waitIdle();
        // The screen returned after idle is the FTP list on success and the login form on failure.
        return h.current();
    }

    /** The FTP list's rows as the user sees them. */
    static String rows(Harness h) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < h.midlet.ftpm.list.size(); i++) {
            r.add(h.midlet.ftpm.list.getString(i));
        }
        // Rows are joined with spaces, so ".." and "x" give ".. x".
        return String.join(" ", r);
    }

    /** Presses label on the current screen (the select command too) and waits for the worker. */
    static Displayable press(Harness h, String label) throws Exception {
        if (label.equals("Открыть")) {  // the IMPLICIT list's select command
            // The select command h.midlet.open is fired with the current screen as its source.
            MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().commandAction(h.midlet.open, h.current());
        } else {
            h.press(label);
        }
        h.waitIdle();
        return h.current();
    }

    /** Selects the row of the folder or file called name and presses label on the FTP list. */
    static Displayable on(Harness h, String name, String label) throws Exception {
        // Matching uses listing names, which keep extensions such as a.txt, while the rows may
        // show just "a"; row i and entry i are taken to be the same entry.
        DirectoryListing l = h.midlet.ftpm.listing;
        for (int i = 0; i < h.midlet.ftpm.list.size(); i++) {
            if (name.equals(l.isDirectory(i) ? l.getDirName(i) : l.getEntry(i).name)) {
                h.midlet.ftpm.list.setSelectedIndex(i, true);
                return press(h, label);
            }
        }
        // A missing name fails with the rows shown.
        throw new AssertionError("no row " + name + " in " + rows(h));
    }

    /** Types text into the name field of a new-folder or naming form and presses label. */
    static Displayable type(Harness h, String text, String label) throws Exception {
        Displayable d = h.current();
        (d instanceof NameForm ? ((NameForm) d).nameField : ((NewFolderForm) d).nameField).setString(text);
        return press(h, label);
    }

    /** Dismisses the alert shown. */
    static void dismiss(Harness h) {
        // DISMISS_COMMAND is sent to the Alert's listener directly, as when the user dismisses it.
        MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, h.current());
    }

    /** The screen d (shown after an action) is the FTP list. */
    static void assertCurrentList(Harness h, Displayable d) {
        // The failure message names the screen and, for an Alert, its text, and is only built when
        // the check fails.
        assertSame(h.midlet.ftpm.list, d, () -> Harness.describe(d) + (d instanceof Alert ? ((Alert) d).getString() : ""));
    }

    static String text(Form f, int i) {
        return ((StringItem) f.get(i)).getText();
    }

    @Test
    void logsInAndListsTheRoot() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "b.txt"), "b");
            write(new File(h.site, "a.html"), "a");
            write(new File(h.site, "x.dat"), "x");
            write(new File(h.site, "zz/x.txt"), "x");
            write(new File(h.site, "aa/y.txt"), "y");
            write(new File(h.site, " "), "s");  // its listing line has an empty name field: left out
            assertCurrentList(h, login(h, Harness.PASSWORD));
            // Folders aa and zz come first, then files; known extensions are dropped from the rows
            // while x.dat is shown whole.
            assertEquals("aa zz a b x.dat", rows(h));
            // Folders get dir_icon, files the icon kept for their extension in ext_icons, and
            // unlisted extensions unknown_icon.
            assertSame(h.midlet.dir_icon, h.midlet.ftpm.list.getImage(0));
            assertSame(h.midlet.ext_icons.get("html"), h.midlet.ftpm.list.getImage(2));
            assertSame(h.midlet.unknown_icon, h.midlet.ftpm.list.getImage(4));
        }
    }

    @Test
    void loginErrorsShowOnTheLoginForm() throws Exception {
        try (Harness h = Harness.start()) {
            assertSame(h.midlet.loginForm, login(h, "wrong"));
            // A wrong password keeps the login form with this message.
            assertEquals("Ошибка авторизации", h.midlet.message.getText());
            // With the server stopped, the same login fails with a message starting "FTP сервер не
            // найден".
            h.ftp.stop();
            assertSame(h.midlet.loginForm, login(h, Harness.PASSWORD));
            assertTrue(h.midlet.message.getText().startsWith("FTP сервер не найден"), h.midlet.message.getText());
        }
    }

    @Test
    void settingsComeBackAfterExitAndLoginReturnsToTheLastFolder() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "zz/in/x.txt"), "x");
            h.waitFor(d -> d == h.midlet.loginForm);
            // Domain index 2 is chosen before login so its return after the restart can be
            // checked.
            h.midlet.domain.setSelectedIndex(2, true);
            login(h, Harness.PASSWORD);
            on(h, "zz", "Открыть");
            on(h, "in", "Открыть");
            assertEquals(".. x", rows(h));
            press(h, "Выход");
            // Выход ends the MIDlet, leaving no current screen.
            assertNull(h.current());
            h.restart();
            h.waitFor(d -> d == h.midlet.loginForm);
            assertEquals(Harness.LOGIN, h.midlet.login.getString());
            assertEquals(Harness.PASSWORD, h.midlet.password.getString());
            assertEquals(2, h.midlet.domain.getSelectedIndex());
            // After the restart, Войти opens zz/in, the last folder shown, and each Назад climbs
            // one level.
            press(h, "Войти");
            assertCurrentList(h, h.current());
            assertEquals(".. x", rows(h));
            press(h, "Назад");
            assertEquals(".. in", rows(h));
            press(h, "Назад");
            assertEquals("zz", rows(h));
        }
    }

    @Test
    void browsesFoldersAndShowsSeenFoldersFromTheCache() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "zz/sub/x.txt"), "x");
            write(new File(h.site, "a.txt"), "a");
            login(h, Harness.PASSWORD);
            on(h, "zz", "Открыть");
            assertEquals(".. sub", rows(h));
            on(h, "sub", "Открыть");
            assertEquals(".. x", rows(h));
            // The ".." row goes up one level like Назад.
            on(h, "..", "Открыть");
            assertEquals(".. sub", rows(h));
            press(h, "Назад");
            assertEquals("zz a", rows(h));
            write(new File(h.site, "zz/new.txt"), "n");  // not seen: the cached listing shows
            on(h, "zz", "Открыть");
            assertEquals(".. sub", rows(h));
            press(h, "Назад");
            press(h, "Назад");  // at the root Назад ends the MIDlet
            assertNull(h.current());
        }
    }

    @Test
    void createsFoldersAndRefusesBadOrExistingNames() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "old/x.txt"), "x");
            login(h, Harness.PASSWORD);
            press(h, "Созд. папку");
            assertCurrentList(h, type(h, "new_1", "Создать"));
            assertTrue(new File(h.site, "new_1").isDirectory());
            // The new folder is listed and sorts before old.
            assertEquals("new_1 old", rows(h));
            press(h, "Созд. папку");
            // Names with a space or Cyrillic letters get an Alert titled "Ошибка!!!"; dismissing
            // it returns to the new-folder form.
            for (String bad : new String[] {"a b", "папка"}) {
                Displayable d = type(h, bad, "Создать");
                assertEquals("Ошибка!!!", ((Alert) d).getTitle());
                dismiss(h);
                h.waitFor(x -> x == h.midlet.ftpm.newFolderForm);
            }
            Displayable f = type(h, "old", "Создать");
            // An existing name keeps the same form with a hint.
            assertSame(h.midlet.ftpm.newFolderForm, f);
            assertEquals("Ошибка! Папка \"old\" уже существует", h.midlet.ftpm.newFolderForm.hintItem.getText());
            // Only old and new_1 are on the site.
            assertEquals(2, h.site.list().length);
        }
    }

    @Test
    void deletesFilesAndEmptyFoldersButKeepsFullFoldersAndTheLastIndexPage() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "full/x.txt"), "x");
            new File(h.site, "empty").mkdirs();
            write(new File(h.site, "a.txt"), "a");
            write(new File(h.site, "b.txt"), "b");
            write(new File(h.site, "index.wml"), "w");
            write(new File(h.site, "index.html"), "h");
            login(h, Harness.PASSWORD);
            // Удалить first shows a screen titled "Вы уверены?".
            assertEquals("Вы уверены?", on(h, "a.txt", "Удалить").getTitle());
            press(h, "Да");
            assertFalse(new File(h.site, "a.txt").exists());
            on(h, "empty", "Удалить");
            press(h, "Да");
            assertFalse(new File(h.site, "empty").exists());
            // index.wml and index.html both show as "index".
            assertEquals("full b index index", rows(h));
            // Item 1 of the info form is the full name.
            assertEquals("b.txt", text((Form) on(h, "b.txt", "Инфо о файле"), 1));  // the rows left are right
            press(h, "OK");
            on(h, "full", "Удалить");
            press(h, "Да");
            // A folder with content is refused with this Alert and its file stays.
            Alert a = (Alert) h.waitFor(d -> d instanceof Alert && ((Alert) d).getString().contains("не пуста!"));
            assertEquals("Папка \"full\" не пуста!", a.getString());
            assertTrue(new File(h.site, "full/x.txt").exists());
            dismiss(h);
            h.waitFor(d -> d == h.midlet.ftpm.list);
            on(h, "index.wml", "Удалить");
            press(h, "Да");
            // With index.wml gone, index.html is the site's last index page.
            assertCurrentList(h, on(h, "index.html", "Удалить"));  // no confirmation: kept
            assertTrue(new File(h.site, "index.html").exists());
            assertFalse(new File(h.site, "index.wml").exists());
        }
    }

    @Test
    void renamesFilesAndFoldersAndRefusesExistingNames() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "a.txt"), "a");
            write(new File(h.site, "c.txt"), "c");
            new File(h.site, "dir").mkdirs();
            login(h, Harness.PASSWORD);
            // The rename form splits the name: "a" in the field, "txt" in the extension item.
            NameForm f = (NameForm) on(h, "a.txt", "Переименовать");
            assertEquals("a", f.nameField.getString());
            assertEquals("txt", f.extensionItem.getText());
            assertCurrentList(h, type(h, "b", "OK"));
            assertEquals("a", new String(Files.readAllBytes(new File(h.site, "b.txt").toPath()), "UTF-8"));
            on(h, "dir", "Переименовать");
            type(h, "dir2", "OK");
            assertTrue(new File(h.site, "dir2").isDirectory());
            assertEquals("dir2 b c", rows(h));
            on(h, "b.txt", "Переименовать");
            // A clashing name returns the same form with a hint and moves nothing.
            assertSame(f, type(h, "c", "OK"));
            assertEquals("Ошибка! \"c.txt\" уже существует", f.hintItem.getText());
            assertEquals("c", new String(Files.readAllBytes(new File(h.site, "c.txt").toPath()), "UTF-8"));
            assertTrue(new File(h.site, "b.txt").exists());
            // A name with a space gets the "Ошибка!!!" Alert.
            assertEquals("Ошибка!!!", ((Alert) type(h, "c d", "OK")).getTitle());
        }
    }

    @Test
    void showsFileInfoTrafficAnImageAndThePage() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "zz/a.txt"), "hello");
            ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(h.site, "zz/p.png"));
            login(h, Harness.PASSWORD);
            // Items 0 and 1 of this form are parsed as in and out; the login alone makes both
            // above zero.
            MemoryInfoForm t = (MemoryInfoForm) press(h, "Траффик/Память");
            int in = Integer.parseInt(text(t, 0)), out = Integer.parseInt(text(t, 1));
            assertTrue(in > 0 && out > 0);
            assertCurrentList(h, press(h, "OK"));
            on(h, "zz", "Открыть");
            FileInfoForm i = (FileInfoForm) on(h, "a.txt", "Инфо о файле");
            // Here item 0 is "/zz", with a leading slash.
            assertEquals("/zz a.txt 5", text(i, 0) + " " + text(i, 1) + " " + text(i, 3));
            assertCurrentList(h, press(h, "OK"));
            // Открыть on a PNG shows a preview of the image, 3 pixels wide.
            ImagePreviewForm p = (ImagePreviewForm) on(h, "p.png", "Открыть");
            assertEquals(3, ((ImageItem) p.get(0)).getImage().getWidth());
            assertCurrentList(h, press(h, "OK"));
            t = (MemoryInfoForm) press(h, "Траффик/Память");
            // Both counts grow after the downloads.
            assertTrue(Integer.parseInt(text(t, 0)) > in && Integer.parseInt(text(t, 1)) > out);
            press(h, "OK");
            // Посмотреть leaves no current screen.
            on(h, "a.txt", "Посмотреть");
            assertNull(h.current());
        }
    }

    @Test
    void cancellingAWaitingTaskShowsThePreviousList() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "zz/x.txt"), "x");
            write(new File(h.site, "a.txt"), "a");
            login(h, Harness.PASSWORD);
            h.ftp.stop();  // the connection is gone: the listing waits for a reply
            h.midlet.ftpm.list.setSelectedIndex(0, true);
            // Row 0 is zz; it is opened through the select command while the server is down.
            MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().commandAction(h.midlet.open, h.current());
            // Waits for the loading screen to show text starting with "*".
            h.waitFor(d -> d == h.midlet.loading && h.midlet.loading.getString().startsWith("*"));
            // Dismissing the loading screen cancels the task and returns to the list shown before
            // it.
            dismiss(h);
            h.waitFor(d -> d == h.midlet.ftpm.list);
            assertEquals("zz a", rows(h));
            FileInfoForm i = (FileInfoForm) on(h, "a.txt", "Инфо о файле");
            // Item 0 is empty at the root, unlike "/zz" inside zz.
            assertEquals("", text(i, 0));  // the folder is the one shown
        }
    }

    @Test
    void afterTheServerDropsTheConnectionTheNextTaskLogsInAgainAndIsRetried() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "zz/x.txt"), "x");
            login(h, Harness.PASSWORD);
            // The server drops the session; the next Открыть logs in again and the listing still
            // arrives.
            h.ftp.closeSessions();
            on(h, "zz", "Открыть");
            assertCurrentList(h, h.current());
            assertEquals(".. x", rows(h));
            h.ftp.closeSessions();
            press(h, "Созд. папку");
            // A folder job after a second drop also logs in again and makes n inside zz.
            assertCurrentList(h, type(h, "n", "Создать"));
            assertTrue(new File(h.site, "zz/n").isDirectory());
            assertEquals(".. n x", rows(h));
        }
    }

    @Test
    void aFolderOpenedAfterTheConnectionDropsIsTheOneListed() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "zz/in/y.txt"), "y");
            write(new File(h.site, "zz/x.txt"), "x");
            login(h, Harness.PASSWORD);
            on(h, "zz", "Открыть");
            // After the drop, opening in lists in's contents, not those of zz.
            h.ftp.closeSessions();
            on(h, "in", "Открыть");
            assertEquals(".. y", rows(h));
        }
    }

    @Test
    void whileEveryLoginFailsTheRetriesStopAfterTheLimitWithOneError() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "zz/x.txt"), "x");
            login(h, Harness.PASSWORD);
            h.ftp.closeSessions();
            List<Socket> held = new ArrayList<>();  // the stand-in's 10 logins taken: it answers PASS with 421
            // Eleven sockets each send USER and PASS and stay open.
            for (int i = 0; i < 11; i++) {
                Socket s = new Socket("127.0.0.1", h.ftp.getPort());
                held.add(s);
                s.getOutputStream().write(("USER " + Harness.LOGIN + ".x\r\nPASS " + Harness.PASSWORD + "\r\n").getBytes());
                BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Lines are skipped until a 230 or 421 reply; if the stream ends first, readLine
                // returns null and the loop throws.
                while (!r.readLine().matches("(230|421) .*")) {
                }
            }
            // Open stays on the loading screen, which shows one network error.
            assertSame(h.midlet.loading, on(h, "zz", "Открыть"));
            assertEquals("java.lang.Exception: Ошибка сети!", h.midlet.loading.getString());
            dismiss(h);
            h.waitFor(d -> d == h.midlet.ftpm.list);
            // The list still shows the root.
            assertEquals("zz", rows(h));
            // Closing the sockets frees the server's logins.
            for (Socket s : held) {
                s.close();
            }
        }
    }
}
