/*
 * Tests copy and move through the UI between the site folder h.site and the phone folder h.phone,
 * and within the phone. Each transfer follows one sequence. start picks a row and command and
 * confirms the NameForm. The test then switches managers and presses Вставить on a target row.
 * Finally it waits for idle and compares bytes on disk. Refusal cases place a file with the target
 * name there first and expect an ERROR alert naming it, with both files unchanged. Other cases
 * cover a dropped FTP session, a cancelled upload, a refused paste on a folder row and an invalid
 * name.
 */
package wen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import unnamed.NameForm;

/** Issue 6: copy and move between the site and the phone, and on the phone. */
class TransferTest {

    /**
     * Returns the first row whose text equals label, or -1 when none does; tests use -1 to assert
     * that a row is gone.
     */
    private static int row(List l, String label) {
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the row labelled label on the list shown and presses command. */
    private static void pick(Harness h, String label, String command) throws Exception {
        h.waitIdle();
        // Waits until a List containing label is current, since the screen may still be changing
        // after the previous command.
        List l = (List) h.waitFor(d -> d instanceof List && row((List) d, label) >= 0);
        l.setSelectedIndex(row(l, label), true);
        // For Открыть the command object h.midlet.open is dispatched straight to the list; every
        // other command goes by its label through h.press.
        if (command.equals("Открыть")) {  // the select command of the list
            MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().commandAction(h.midlet.open, l);
        } else {
            h.press(command);
        }
    }

    /** Копировать/Переместить on a row, then OK on the naming form (with a new name if given). */
    private static void start(Harness h, String label, String command, String newName) throws Exception {
        pick(h, label, command);
        NameForm f = (NameForm) h.waitFor(d -> d instanceof NameForm);
        // Asserting the title ensures the transfer naming form is the one shown.
        assertEquals("Инструкция", f.getTitle());
        if (newName != null) {
            f.nameField.setString(newName);
        }
        h.press("OK");
        // Returns once a list is back, so the next press acts on a file manager rather than on the
        // form.
        h.waitFor(d -> d instanceof List);
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding with n makes the content depend only on the size, so bytes(70000) is the same in
        // every run.
        new Random(n).nextBytes(b);
        return b;
    }

    private static File put(File dir, String name, byte[] b) throws Exception {
        dir.mkdirs();
        // Creates missing parent folders, then writes b with the default Files.write options,
        // replacing any existing file.
        return Files.write(new File(dir, name).toPath(), b).toFile();
    }

    private static byte[] read(File f) throws Exception {
        // Fails with the path in the message when the file is absent, rather than with the
        // exception readAllBytes would throw.
        assertTrue(f.isFile(), f + " missing");
        return Files.readAllBytes(f.toPath());
    }

    @Test
    void siteToPhoneCopiesAndMovesAndRefusesAnExistingName() throws Exception {
        try (Harness h = Harness.start()) {
            // The text mixes CRLF and a lone LF, so a byte comparison would catch any line-ending
            // conversion during transfer.
            byte[] text = "<p>Привет</p>\r\n\n".getBytes("UTF-8"), image = bytes(70000);
            put(new File(h.site, "sub"), "a.txt", text);
            put(h.site, "pic.png", image);
            new File(h.phone, "c/docs").mkdirs();
            h.login();
            // Baseline for the download byte counter checked after both transfers.
            int read0 = h.midlet.net.bytesRead;
            // Copies pic under the new name pic2; the .png extension is kept, since the file
            // checked is c/pic2.png.
            start(h, "pic", "Копировать", "pic2");
            h.press("Файлменеджер");
            pick(h, "c/", "Вставить");
            h.waitIdle();
            assertArrayEquals(image, read(new File(h.phone, "c/pic2.png")));
            // Pasting on the root row c/ leaves the file manager inside that root.
            assertEquals("c/", h.midlet.fm.rootPath);
            h.waitFor(d -> d == h.midlet.fm.list && row(h.midlet.fm.list, "pic2") >= 0);

            h.press("wExplorer");
            pick(h, "sub", "Открыть");
            start(h, "a", "Переместить", null);
            h.press("Файлменеджер");
            pick(h, "docs", "Вставить");
            h.waitIdle();
            assertArrayEquals(text, read(new File(h.phone, "c/docs/a.txt")));
            assertFalse(new File(h.site, "sub/a.txt").exists());
            // A move removes the row from the site list as well as the file from the site.
            assertEquals(-1, row(h.midlet.ftpm.list, "a"));
            // Both payloads crossed the network, so the counter grew by at least 70000 plus the
            // text length.
            assertTrue(h.midlet.net.bytesRead - read0 >= image.length + text.length);

            // pic2.png is on the phone already: the move is refused and both files stay as they were
            put(new File(h.phone, "c"), "pic2.png", text);
            h.press("wExplorer");
            // Returns to the site root, where pic is listed.
            pick(h, "..", "Открыть");
            start(h, "pic", "Переместить", "pic2");
            h.press("Файлменеджер");
            // After the paste into docs the manager shows docs; two Назад presses climb to c and
            // then to the root list holding c/.
            pick(h, "..", "Назад");
            pick(h, "docs", "Назад");
            pick(h, "c/", "Вставить");
            Alert a = (Alert) h.waitFor(d -> d instanceof Alert && ((Alert) d).getType() == AlertType.ERROR);
            assertTrue(a.getString().contains("pic2.png"), a.getString());
            // Waits for idle before comparing, so a write finishing after the alert would still be
            // caught.
            h.waitIdle();
            assertArrayEquals(text, read(new File(h.phone, "c/pic2.png")));
            assertArrayEquals(image, read(new File(h.site, "pic.png")));
        }
    }

    @Test
    void aDownloadCutByADroppedConnectionLeavesNoPartialFileAndItsRetryCompletes() throws Exception {
        try (Harness h = Harness.start()) {
            byte[] image = bytes(30000);
            put(h.site, "pic.png", image);
            h.login();
            start(h, "pic", "Копировать", null);
            h.press("Файлменеджер");
            h.ftp.closeSessions();  // the download's first command finds the connection closed
            pick(h, "c/", "Вставить");
            h.waitIdle();
            // Exact equality shows the retried download completed and the file holds only the
            // image bytes.
            assertArrayEquals(image, read(new File(h.phone, "c/pic.png")));
        }
    }

    @Test
    void phoneToSiteCopiesAndMovesAndRefusesAnExistingName() throws Exception {
        try (Harness h = Harness.start()) {
            byte[] text = "line\r\nline2\n".getBytes("UTF-8"), image = bytes(50000);
            File c = new File(h.phone, "c");
            put(c, "up.txt", text);
            put(c, "img.png", image);
            // The phone's index.html holds the image and the site's sub/index.html holds the text,
            // so after the refused move each side can be told apart.
            put(c, "index.html", image);
            put(new File(h.site, "sub"), "index.html", text);
            put(h.site, "a.txt", text);
            h.login();
            int written0 = h.midlet.net.bytesWritten;
            h.press("Файлменеджер");
            pick(h, "c/", "Открыть");
            start(h, "up", "Копировать", "up2");
            h.press("wExplorer");
            // Pasting on the file row a puts the upload in the site folder shown, here the root,
            // as up2.txt.
            pick(h, "a", "Вставить");
            h.waitIdle();
            assertArrayEquals(text, read(new File(h.site, "up2.txt")));
            // A copy leaves the phone source in place.
            assertArrayEquals(text, read(new File(c, "up.txt")));
            h.waitFor(d -> d == h.midlet.ftpm.list && row(h.midlet.ftpm.list, "up2") >= 0);

            h.press("Файлменеджер");
            start(h, "img", "Переместить", null);
            h.press("wExplorer");
            // Pasting on the folder row sub uploads into it, and the site manager then shows /sub.
            pick(h, "sub", "Вставить");
            h.waitIdle();
            assertArrayEquals(image, read(new File(h.site, "sub/img.png")));
            assertFalse(new File(c, "img.png").exists());
            assertEquals("/sub", h.midlet.ftpm.currentPath);
            h.waitFor(d -> d == h.midlet.ftpm.list && row(h.midlet.ftpm.list, "img") >= 0);
            assertEquals(-1, row(h.midlet.fm.list, "img"));
            // The upload counter grew by at least both payloads.
            assertTrue(h.midlet.net.bytesWritten - written0 >= image.length + text.length);

            // sub/index.html is on the site already: the move is refused and both files stay
            h.press("Файлменеджер");
            start(h, "index", "Переместить", null);
            h.press("wExplorer");
            // Pasting on .. inside /sub targets /sub itself, where index.html already exists.
            pick(h, "..", "Вставить");
            Alert a = (Alert) h.waitFor(d -> d instanceof Alert && ((Alert) d).getType() == AlertType.ERROR);
            assertTrue(a.getString().contains("index.html"), a.getString());
            h.waitIdle();
            assertArrayEquals(text, read(new File(h.site, "sub/index.html")));
            assertArrayEquals(image, read(new File(c, "index.html")));
        }
    }

    @Test
    void cancellingTheUploadIntoASubfolderGoesBackToTheFolder() throws Exception {
        try (Harness h = Harness.start()) {
            put(new File(h.phone, "c"), "up.txt", bytes(100));
            new File(h.site, "sub").mkdirs();
            h.login();
            h.press("Файлменеджер");
            pick(h, "c/", "Открыть");
            start(h, "up", "Копировать", null);
            h.press("wExplorer");
            // DISMISS is sent from another thread because the test thread holds the net lock and
            // must keep it until the cancel is taken.
            Thread cancel = new Thread(() -> MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess()
                    .commandAction(Alert.DISMISS_COMMAND, h.midlet.loading));
            synchronized (h.midlet.net) {  // holds the upload at its first FTP command
                pick(h, "sub", "Вставить");
                // Continues once the loading screen is up and the process thread is BLOCKED on
                // that lock, so the cancel arrives mid-upload.
                h.waitFor(d -> d == h.midlet.loading && h.midlet.process.getState() == Thread.State.BLOCKED);
                cancel.start();
                // Waits for the job to be marked finished while still holding the lock, so the
                // upload cannot reach its FTP command first.
                h.waitFor(d -> h.midlet.process.current.finished);
            }
            cancel.join(Harness.TIMEOUT);
            // After the cancel the site manager is back at the root, with an empty path, rather
            // than inside sub.
            assertEquals("", h.midlet.ftpm.currentPath);
            h.waitFor(d -> d == h.midlet.ftpm.list && row(h.midlet.ftpm.list, "sub") >= 0);
            assertFalse(new File(h.site, "sub/up.txt").exists());
        }
    }

    @Test
    void phoneToPhoneCopiesAndMovesAndRefusesAnExistingName() throws Exception {
        try (Harness h = Harness.start()) {
            File c = new File(h.phone, "c");
            byte[] text = "a\r\nb".getBytes("UTF-8"), image = bytes(9000);
            put(c, "f.txt", text);
            put(c, "g.png", image);
            put(new File(c, "docs"), "g.png", text);
            h.press("Файлменеджер");
            pick(h, "c/", "Открыть");
            start(h, "f", "Копировать", null);
            // Phone to phone needs no manager switch: the paste goes on the docs row of the same c
            // listing.
            pick(h, "docs", "Вставить");
            h.waitIdle();
            assertArrayEquals(text, read(new File(c, "docs/f.txt")));
            assertArrayEquals(text, read(new File(c, "f.txt")));

            // The paste left the manager inside docs; Назад returns to c.
            pick(h, "..", "Назад");
            start(h, "g", "Переместить", "g2");
            pick(h, "docs", "Вставить");
            h.waitIdle();
            assertArrayEquals(image, read(new File(c, "docs/g2.png")));
            assertFalse(new File(c, "g.png").exists());
            h.waitFor(d -> d == h.midlet.fm.list && row(h.midlet.fm.list, "g2") >= 0);

            // docs/g.png exists: refused, both stay
            start(h, "g2", "Переместить", "g");
            // Pasting on .. inside c/docs targets docs itself, where g.png exists.
            pick(h, "..", "Вставить");
            Alert a = (Alert) h.waitFor(d -> d instanceof Alert && ((Alert) d).getType() == AlertType.ERROR);
            assertTrue(a.getString().contains("g.png"), a.getString());
            assertArrayEquals(text, read(new File(c, "docs/g.png")));
            assertArrayEquals(image, read(new File(c, "docs/g2.png")));
        }
    }

    @Test
    void aPasteRefusedOnAFolderRowLeavesTheFileManagerInTheFolderShown() throws Exception {
        try (Harness h = Harness.start()) {
            File c = new File(h.phone, "c");
            byte[] text = "t".getBytes("UTF-8");
            put(new File(c, "docs"), "top.txt", text);
            put(new File(c, "up"), "top.txt", text);
            put(c, "top.txt", text);
            put(h.site, "top.txt", text);
            h.login();
            h.press("Файлменеджер");
            pick(h, "c/", "Открыть");
            pick(h, "docs", "Открыть");
            start(h, "top", "Копировать", null);
            pick(h, "..", "Назад");
            pick(h, "up", "Вставить");
            h.waitFor(d -> d instanceof Alert && ((Alert) d).getType() == AlertType.ERROR);
            h.waitIdle();
            // Returns to the manager's list after the alert; it must still show c, since deleting
            // top next removes c/top.txt and not up/top.txt.
            Display.getDisplay(h.midlet).setCurrent(h.midlet.fm.list);
            pick(h, "top", "Удалить");
            h.waitFor(d -> d instanceof Alert);
            h.press("Да");
            h.waitIdle();
            assertFalse(new File(c, "top.txt").exists());
            assertTrue(new File(c, "up/top.txt").exists());

            // the same for a download from the site
            h.press("wExplorer");
            start(h, "top", "Копировать", null);
            h.press("Файлменеджер");
            pick(h, "up", "Вставить");
            h.waitFor(d -> d instanceof Alert && ((Alert) d).getType() == AlertType.ERROR);
            h.waitIdle();
            // An empty currentPath shows the refused download did not leave the manager inside up.
            assertEquals("", h.midlet.fm.currentPath);
        }
    }

    @Test
    void theNamingFormRefusesAnInvalidNameAndCancelDropsTheTransfer() throws Exception {
        try (Harness h = Harness.start()) {
            put(h.site, "a.txt", bytes(10));
            h.login();
            pick(h, "a", "Переместить");
            NameForm f = (NameForm) h.waitFor(d -> d instanceof NameForm);
            // The extension is shown apart from the editable name.
            assertEquals("txt", f.extensionItem.getText());
            // A name containing a space is rejected with errorAlert.
            f.nameField.setString("a b");
            h.press("OK");
            h.waitFor(d -> d == f.errorAlert);
            // Dismisses the alert directly; the naming form must come back.
            MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, f.errorAlert);
            h.waitFor(d -> d == f);
            h.press("Отмена");
            h.waitFor(d -> d == h.midlet.ftpm.list);
            h.press("Файлменеджер");
            h.waitIdle();
            // Cancel leaves no pending transfer, so the file manager offers no Вставить command.
            assertFalse(Harness.commands(h.midlet.fm.list).stream().anyMatch(c -> c.getLabel().equals("Вставить")));
            // The move was dropped, so the site file stays.
            assertTrue(new File(h.site, "a.txt").exists());
        }
    }
}
