/*
 * Drives the MIDlet's file manager on the phone's storage through a Harness, checking the rows of
 * the list screen against real files and folders under h.phone. Every test reaches the manager
 * from the login form by pressing Файлменеджер, then moves with the helpers. rows and pick both
 * wait for the worker to go idle before reading the current List, so the rows they see come from
 * finished work. pick also waits until another screen replaces that list. Files are written on
 * disk first, then created, renamed, deleted, opened or inspected through the screens.
 */
package wen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import unnamed.DiskInfoForm;
import unnamed.EditorCanvas;
import unnamed.EditorChooser;
import unnamed.FileInfoForm;
import unnamed.HtmlEditor;
import unnamed.ImagePreviewForm;
import unnamed.NewFileForm;
import unnamed.NewFolderForm;
import unnamed.PageTemplates;
import unnamed.WmlEditor;

/** Issue 5: the file manager on the phone's storage (JSR-75). */
class FileManagerTest {

    /** The rows of the list shown, joined by "|", once the worker is idle. */
    static String rows(Harness h) throws Exception {
        // Waiting for idle first means the List read is the one left after any pending background
        // task, not a list about to be replaced.
        h.waitIdle();
        List l = (List) h.waitFor(d -> d instanceof List);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.size(); i++) {
            // Rows are joined with "|" and no separator before the first, so the rows ".." and "a"
            // give "..|a" and an empty list gives "".
            s.append(i == 0 ? "" : "|").append(l.getString(i));
        }
        return s.toString();
    }

    /** Selects the row labelled label on the list shown; presses command, or the select command when null. */
    static void pick(Harness h, String label, String command) throws Exception {
        h.waitIdle();
        List l = (List) h.waitFor(d -> d instanceof List);
        int i = 0;
        // There is no bound: a label not on the list runs past the end, getString throws and the
        // test fails.
        while (!l.getString(i).equals(label)) {
            i++;
        }
        // The row is selected before the command fires, so the command acts on this row.
        l.setSelectedIndex(i, true);
        if (command == null) {
            // A null command means the list's select command h.midlet.open, fired straight through
            // the MIDletBridge display access with the list as its source.
            MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().commandAction(h.midlet.open, l);
        } else {
            h.press(command);
        }
        h.waitIdle();
        // Returns only once a screen other than l is current, such as a folder's new list, a
        // confirmation or a chooser.
        h.waitFor(d -> d != l);
    }

    /** The file manager opened from the login form, inside root c/. */
    static Harness inRoot() throws Exception {
        // The caller owns the returned Harness and closes it in try-with-resources.
        Harness h = Harness.start();
        h.waitFor(d -> d == h.midlet.loginForm);
        h.press("Файлменеджер");
        pick(h, "c/", null);
        return h;
    }

    /** Presses label and waits for a screen of class next. */
    static <T> T press(Harness h, String label, Class<T> next) throws Exception {
        h.press(label);
        h.waitIdle();
        // next both filters the waited-for screen and casts it, so a mismatch fails inside waitFor
        // and not at the call site.
        return next.cast(h.waitFor(next::isInstance));
    }

    static String text(Form f, int i) {
        // Item i must be a StringItem, or the cast throws.
        return ((StringItem) f.get(i)).getText();
    }

    static void put(File f, String s) throws Exception {
        // Parent folders are made first so nested paths such as c/full/x.txt can be written; the
        // text is stored as UTF-8.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes("UTF-8"));
    }

    @Test
    void browsesRootsAndFoldersAndGoesBack() throws Exception {
        try (Harness h = Harness.start()) {
            // The tree c/a/b exists before the manager opens, giving root c/ with folder a holding
            // folder b.
            new File(h.phone, "c/a/b").mkdirs();
            h.waitFor(d -> d == h.midlet.loginForm);
            h.press("Файлменеджер");
            // The roots screen has no ".." row; inside a folder ".." is always the first row.
            assertEquals("c/", rows(h));
            pick(h, "c/", null);
            assertEquals("..|a", rows(h));
            pick(h, "a", null);
            assertEquals("..|b", rows(h));
            pick(h, "..", null);
            assertEquals("..|a", rows(h));
            pick(h, "a", null);
            // Назад inside a goes up one level, the same as picking "..".
            h.press("Назад");
            assertEquals("..|a", rows(h));
            h.press("Назад");
            assertEquals("c/", rows(h));
            h.press("Назад");
            // logged in, Назад at the top returns to the FTP screen
            h.login();
            h.press("Файлменеджер");
            assertEquals("c/", rows(h));
            h.press("Назад");
            // Once logged in, Назад from the roots list leads to the FTP list ftpm.list rather
            // than the login form.
            h.waitFor(d -> d == h.midlet.ftpm.list);
        }
    }

    @Test
    void createsFolders() throws Exception {
        try (Harness h = inRoot()) {
            // The form f is kept so it can be shown again later with its fields as left.
            NewFolderForm f = press(h, "Созд. папку", NewFolderForm.class);
            f.nameField.setString("new_1");
            h.press("Создать");
            assertEquals("..|new_1", rows(h));
            assertTrue(new File(h.phone, "c/new_1").isDirectory());
            // A name with a space and Cyrillic letters is refused with an Alert; the count at the
            // end shows no folder was made.
            press(h, "Созд. папку", NewFolderForm.class).nameField.setString("моя папка");
            press(h, "Создать", Alert.class);
            // The Alert is left by making f current directly, and the same form is reused for the
            // duplicate case.
            Display.getDisplay(h.midlet).setCurrent(f);
            h.waitFor(d -> d == f);
            f.nameField.setString("new_1");
            h.press("Создать");
            h.waitIdle();
            h.waitFor(d -> d == f);
            // A duplicate name keeps the form shown with this hint instead of creating anything.
            assertEquals("Ошибка! Папка \"new_1\" уже существует", f.hintItem.getText());
            // Only new_1 is in c, so neither refused name reached the disk.
            assertEquals(1, new File(h.phone, "c").list().length);
        }
    }

    @Test
    void createsFilesOfEachType() throws Exception {
        try (Harness h = inRoot()) {
            // Index t follows the typeGroup order, and the file name adds the type as extension,
            // e.g. t = 1 gives f_html.html.
            String[] types = {"wml", "html", "txt", "css"};
            for (int t = 0; t < types.length; t++) {
                String name = "f_" + types[t] + "." + types[t];
                NewFileForm f = press(h, "Созд. файл", NewFileForm.class);
                f.nameField.setString("f_" + types[t]);
                f.typeGroup.setSelectedIndex(t, true);
                h.press("Создать");
                h.waitIdle();
                File file = new File(h.phone, "c/" + name);
                // The file exists right after Создать, before any save.
                assertTrue(file.isFile(), name);  // written at once
                // wml and html files open in their own editors; txt and css share the plain
                // EditorCanvas.
                Class<?> kind = t == 0 ? WmlEditor.class : t == 1 ? HtmlEditor.class : EditorCanvas.class;
                assertTrue(kind.isInstance(h.midlet.editor));
                // New wml and html files start from the PageTemplates page built for their full
                // name, the others start empty.
                String page = t == 0 ? PageTemplates.wmlPage(name) : t == 1 ? PageTemplates.htmlPage(name) : "";
                assertEquals(page, h.midlet.editor.getString());
                h.press("Сохранить");
                h.waitIdle();
                // Saving writes the editor text back unchanged as UTF-8 bytes.
                assertEquals(page, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
            // Rows drop the extension and are sorted by name.
            assertEquals("..|f_css|f_html|f_txt|f_wml", rows(h));
            NewFileForm f = press(h, "Созд. файл", NewFileForm.class);
            f.nameField.setString("f_txt");
            f.typeGroup.setSelectedIndex(2, true);
            // "keep" is written after the form is open but before Создать, so the clash is found
            // at create time and the file must stay untouched.
            Files.write(new File(h.phone, "c/f_txt.txt").toPath(), "keep".getBytes());
            h.press("Создать");
            h.waitIdle();
            h.waitFor(d -> d == f);
            assertEquals("Ошибка! Файл \"f_txt.txt\" уже существует", f.hintItem.getText());
            assertEquals("keep", new String(Files.readAllBytes(new File(h.phone, "c/f_txt.txt").toPath())));
        }
    }

    @Test
    void deletesAndKeepsRowsInStep() throws Exception {
        try (Harness h = Harness.start()) {
            new File(h.phone, "c/empty").mkdirs();
            put(new File(h.phone, "c/full/x.txt"), "x");
            put(new File(h.phone, "c/a.txt"), "a");
            // A 4 by 3 PNG lets the preview's width be checked later.
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(h.phone, "c/b.png"));
            h.waitFor(d -> d == h.midlet.loginForm);
            h.press("Файлменеджер");
            pick(h, "c/", null);
            // Folders come first, then files, each shown without extension.
            assertEquals("..|empty|full|a|b", rows(h));
            // Удалить asks for confirmation; Да on the next screen carries it out.
            pick(h, "full", "Удалить");
            h.press("Да");
            h.waitIdle();
            // A folder with content is refused with an Alert and its file stays on disk.
            h.waitFor(d -> d instanceof Alert && ((Alert) d).getString().contains("\"full\" не пуста!"));
            assertTrue(new File(h.phone, "c/full/x.txt").isFile());
            // The Alert is left by making the manager's list current directly.
            Display.getDisplay(h.midlet).setCurrent(h.midlet.fm.list);
            pick(h, "empty", "Удалить");
            h.press("Да");
            // The deleted row leaves the list while the other rows keep their order.
            assertEquals("..|full|a|b", rows(h));
            assertTrue(!new File(h.phone, "c/empty").exists());
            pick(h, "a", "Удалить");
            h.press("Да");
            assertEquals("..|full|b", rows(h));
            assertTrue(!new File(h.phone, "c/a.txt").exists());
            // the rows left open what they show
            pick(h, "b", null);
            // An image row opens an ImagePreviewForm titled with the full file name.
            ImagePreviewForm p = (ImagePreviewForm) h.waitFor(d -> d instanceof ImagePreviewForm);
            assertEquals("b.png", p.getTitle());
            assertEquals(4, ((ImageItem) p.get(0)).getImage().getWidth());
            h.press("OK");
            // full, now under a shorter list, still opens its own folder.
            pick(h, "full", null);
            assertEquals("..|x", rows(h));
        }
    }

    @Test
    void renames() throws Exception {
        try (Harness h = Harness.start()) {
            put(new File(h.phone, "c/a.txt"), "a");
            put(new File(h.phone, "c/c.txt"), "c");
            new File(h.phone, "c/d").mkdirs();
            h.waitFor(d -> d == h.midlet.loginForm);
            h.press("Файлменеджер");
            pick(h, "c/", null);
            // Only the base name is edited; the extension is kept, so a with "b" becomes b.txt
            // holding the same bytes.
            pick(h, "a", "Переименовать");
            h.midlet.fm.renameForm.nameField.setString("b");
            h.press("OK");
            // The folder d stays first and b takes a's old place in the sorted files.
            assertEquals("..|d|b|c", rows(h));
            assertEquals("a", new String(Files.readAllBytes(new File(h.phone, "c/b.txt").toPath())));
            pick(h, "d", "Переименовать");
            h.midlet.fm.renameForm.nameField.setString("d2");
            h.press("OK");
            assertEquals("..|d2|b|c", rows(h));
            pick(h, "b", "Переименовать");
            // Renaming b to c clashes with c.txt: the form stays with a hint and both files keep
            // their contents.
            h.midlet.fm.renameForm.nameField.setString("c");
            h.press("OK");
            h.waitIdle();
            h.waitFor(d -> d == h.midlet.fm.renameForm);
            assertEquals("Ошибка! Файл \"c.txt\" уже существует", h.midlet.fm.renameForm.hintItem.getText());
            assertEquals("c", new String(Files.readAllBytes(new File(h.phone, "c/c.txt").toPath())));
            assertTrue(new File(h.phone, "c/b.txt").isFile());
        }
    }

    @Test
    void showsFileAndDiskInfo() throws Exception {
        try (Harness h = Harness.start()) {
            put(new File(h.phone, "c/a.txt"), "hello");
            h.waitFor(d -> d == h.midlet.loginForm);
            h.press("Файлменеджер");
            pick(h, "c/", null);
            pick(h, "a", "Инфо о файле");
            FileInfoForm f = (FileInfoForm) h.waitFor(d -> d instanceof FileInfoForm);
            // Item 0 is the folder, 1 the full name, 2 the date, 3 the size in bytes; "hello"
            // gives 5.
            assertEquals("c/", text(f, 0));
            assertEquals("a.txt", text(f, 1));
            // The date is a month abbreviation, day and hh:mm, with no year.
            assertTrue(text(f, 2).matches("[A-Z][a-z][a-z] \\d+ \\d\\d:\\d\\d"), text(f, 2));
            assertEquals("5", text(f, 3));
            h.press("OK");
            h.waitFor(d -> d == h.midlet.fm.list);
            h.press("Инфо о диске");
            DiskInfoForm g = (DiskInfoForm) h.waitFor(d -> d instanceof DiskInfoForm);
            // Items 0 and 1 of the disk form hold the total and free space, parsed as long.
            long total = Long.parseLong(text(g, 0)), free = Long.parseLong(text(g, 1));
            assertTrue(total > 0 && free > 0 && free <= total, total + " " + free);
            h.press("OK");
            h.waitFor(d -> d == h.midlet.fm.list);
        }
    }

    @Test
    void opensTextInEditorAndSavesBack() throws Exception {
        try (Harness h = Harness.start()) {
            put(new File(h.phone, "c/t.txt"), "Привет");
            h.waitFor(d -> d == h.midlet.loginForm);
            h.press("Файлменеджер");
            pick(h, "c/", null);
            // A .txt row opens an EditorChooser list instead of an editor.
            pick(h, "t", null);
            h.waitFor(d -> d instanceof EditorChooser);
            // "Расшир. UTF-8" selects EditorCanvas, which reads the Cyrillic text as UTF-8.
            pick(h, "Расшир. UTF-8", null);
            h.waitFor(d -> d instanceof EditorCanvas);
            assertEquals("Привет", h.midlet.editor.getString());
            h.midlet.editor.setString("Пока");
            h.press("Сохранить");
            h.waitIdle();
            h.waitFor(d -> d == h.midlet.fm.list);
            // Saving returns to the file list and stores "Пока" as UTF-8 bytes.
            assertArrayEquals("Пока".getBytes("UTF-8"), Files.readAllBytes(new File(h.phone, "c/t.txt").toPath()));
        }
    }
}
