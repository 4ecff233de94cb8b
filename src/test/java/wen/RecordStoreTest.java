/*
 * Drives the MIDlet through the Harness on a class path without the file connection API, where
 * files and settings are kept in the record store. Files are created, renamed and deleted in the
 * file manager. Restarts between steps check that these changes and the saved login persist.
 * toFileManager and read wait for each screen before acting, so the test steps stay in order with
 * the UI thread.
 */
package wen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;
import static wen.FileManagerTest.pick;
import static wen.FileManagerTest.press;
import static wen.FileManagerTest.rows;

import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;

import unnamed.EditorCanvas;
import unnamed.NameForm;
import unnamed.NewFileForm;

/** Issue 5 in record-store mode: no file API on the class path (app/pom.xml's record-store execution). */
class RecordStoreTest {

    /**
     * Starts at the login form and enters the root, asserting that record-store mode lists exactly
     * one root row, R:/.
     */
    static void toFileManager(Harness h) throws Exception {
        h.waitFor(d -> d == h.midlet.loginForm);
        h.press("Файлменеджер");
        assertEquals("R:/", rows(h));
        pick(h, "R:/", null);
    }

    /** Opens row label with the canvas editor (UTF-8) and returns its text. */
    static String read(Harness h, String label) throws Exception {
        pick(h, label, null);
        // Chooses the UTF-8 mode from the menu that picking the file brings up; waiting for
        // EditorCanvas and then idle ensures the text is loaded before getString.
        pick(h, "Расшир. UTF-8", null);
        h.waitFor(d -> d instanceof EditorCanvas);
        h.waitIdle();
        return h.midlet.editor.getString();
    }

    @Test
    void keepsFilesAndSettingsInOneRecordStore() throws Exception {
        // Skips the test whenever FileConnection can be loaded, so it only runs where the file API
        // is absent.
        assumeTrue(wExplorer.class.getClassLoader().getResource("javax/microedition/io/file/FileConnection.class") == null);
        try (Harness h = Harness.start()) {
            toFileManager(h);
            assertEquals(wExplorer.FS_RMS, wExplorer.fs_access_type);
            assertEquals("..", rows(h));
            // No folder-creation command is offered in this mode.
            assertFalse(Harness.commands(h.current()).stream().anyMatch(c -> c.getLabel().equals("Созд. папку")));
            NewFileForm f = press(h, "Созд. файл", NewFileForm.class);
            f.nameField.setString("n1");
            // Type index 2 is the one that opens EditorCanvas, as the next press asserts.
            f.typeGroup.setSelectedIndex(2, true);
            press(h, "Создать", EditorCanvas.class);
            h.midlet.editor.setString("привет");
            press(h, "Сохранить", List.class);
            assertEquals("..|n1", rows(h));
            pick(h, "n1", "Переименовать");
            ((NameForm) h.current()).nameField.setString("n2");
            h.press("OK");
            assertEquals("..|n2", rows(h));
            // a successful login puts the settings (record 1) into the same store
            h.press("Назад");
            assertEquals("R:/", rows(h));
            h.press("Назад");
            h.login();
            // After the restart the login field is refilled from the stored settings, showing they
            // share the store with the saved file.
            h.restart();
            assertEquals(Harness.LOGIN, h.midlet.login.getString());
            toFileManager(h);
            assertEquals("привет", read(h, "n2"));
            h.press("Не сохранять");
            pick(h, "n2", "Удалить");
            h.press("Да");
            assertEquals("..", rows(h));
            // Restarts again so the check covers the stored deletion, not just the list on screen.
            h.restart();
            assertEquals(Harness.LOGIN, h.midlet.login.getString());
            toFileManager(h);
            assertEquals("..", rows(h));
        }
    }
}
