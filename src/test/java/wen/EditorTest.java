package wen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;

import unnamed.BrowserScreen;
import unnamed.DateFormatter;
import unnamed.Editor;
import unnamed.EditorCanvas;
import unnamed.EditorChooser;
import unnamed.FileRecord;
import unnamed.ScreenHost;
import unnamed.TemplateForm;
import unnamed.TextEditBox;

/** Issue 7: the text editors, their block and buffer, and the templates, on the site and on the phone. */
class EditorTest {
    static final String TEXT = "Привет, мир\nвторая строка";
    static final String[] CHOICES = {"Расшир. UTF-8", "Расшир. CP1251", "Встроеным UTF-8", "Встроеным CP1251"};

    // --- moving about as a user ---

    /** Файлменеджер (on the login form or the FTP list), then the root "c". */
    static void phone(Harness h) throws Exception {
        h.press("Файлменеджер");
        h.waitIdle();
        open(h, h.midlet.fm, "c");
        h.waitIdle();
        h.waitFor(d -> d == h.midlet.fm.list);
    }

    /** Selects the first row of l that starts with label. */
    static void select(List l, String label) {
        for (int i = l.size() - 1; i >= 0; i--) {
            if (l.getString(i).startsWith(label)) {
                l.setSelectedIndex(i, true);
            }
        }
        assertTrue(l.getString(l.getSelectedIndex()).startsWith(label), label + " in " + names(l));
    }

    static String names(List l) {
        return IntStream.range(0, l.size()).mapToObj(l::getString).collect(Collectors.joining(","));
    }

    /** Selects the row and presses Открыть on it. */
    static void open(Harness h, BrowserScreen b, String label) {
        select(b.list, label);
        b.commandAction(h.midlet.open, b.list);
    }

    static boolean shown(Harness h, Displayable d) {
        ScreenHost e = h.midlet.editor;
        return e != null && (d == e || e instanceof Editor && d == ((Editor) e).list);
    }

    /** Opens the file's row in the editor chosen by its label in EditorChooser, and waits until it shows. */
    static ScreenHost edit(Harness h, BrowserScreen b, String row, String choice) throws Exception {
        open(h, b, row);
        EditorChooser c = (EditorChooser) h.waitFor(d -> d instanceof EditorChooser);
        select(c, choice);
        c.commandAction(h.midlet.open, c);
        h.waitIdle();
        h.waitFor(d -> shown(h, d));
        return h.midlet.editor;
    }

    /** Types text at the cursor: FIRE and the insert box on the canvas, straight into the text box. */
    static void type(Harness h, ScreenHost e, String s) throws Exception {
        if (e instanceof EditorCanvas) {
            EditorCanvas c = (EditorCanvas) e;
            c.keyPressed(c.getKeyCode(Canvas.FIRE));
            ((TextBox) h.waitFor(d -> d == c.insertBox)).setString(s);
            h.press("OK");
            h.waitFor(d -> d == c);
        } else {
            TextBox t = (TextBox) e;
            t.setString(s + t.getString());
        }
    }

    static void key(EditorCanvas c, int action, int times) {
        for (int i = 0; i < times; i++) {
            c.keyPressed(c.getKeyCode(action));
        }
    }

    /** Puts the text box caret at pos, as the phone's keys would. */
    static void caret(TextBox t, int pos) throws Exception {
        Field tf = TextBox.class.getDeclaredField("tf"), caret = TextField.class.getDeclaredField("caret");
        tf.setAccessible(true);
        caret.setAccessible(true);
        caret.setInt(tf.get(t), pos);
    }

    static File write(File dir, String name, String text, String cs) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(cs));
        f.setLastModified(1000000000000L);
        return f;
    }

    static String read(File f, String cs) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), cs);
    }

    static boolean has(Displayable d, String label) throws Exception {
        return Harness.commands(d).stream().anyMatch(c -> c.getLabel().equals(label));
    }

    /** Presses label on the editor and waits until the list b shows again. */
    static void close(Harness h, String label, BrowserScreen b) throws Exception {
        h.press(label);
        h.waitIdle();
        h.waitFor(d -> d == b.list);
    }

    // --- open, change, save, discard ---

    /** Each editor in each encoding on the file in that encoding: the text shows, and Сохранить writes the change. */
    static void editEach(Harness h, BrowserScreen b, File dir) throws Exception {
        File u = new File(dir, "u.txt"), w = new File(dir, "w.txt");
        for (String choice : CHOICES) {
            boolean cp = choice.endsWith("CP1251");
            File f = cp ? w : u;
            String cs = cp ? "windows-1251" : "UTF-8";
            ScreenHost e = edit(h, b, f.getName().substring(0, 1), choice);
            assertEquals(choice.startsWith("Расшир") ? EditorCanvas.class : TextEditBox.class, e.getClass());
            String before = e.getString();
            assertEquals(read(f, cs), before);
            type(h, e, "Ёж ");
            close(h, "Сохранить", b);
            assertArrayEquals(("Ёж " + before).getBytes(cs), Files.readAllBytes(f.toPath()), choice);
            if (b == h.midlet.ftpm) {
                FileRecord r = b.listing.getEntry(b.list.getSelectedIndex());
                assertEquals(f.getName(), r.name);
                assertEquals(f.length(), r.size);
                DateFormatter now = new DateFormatter();
                assertTrue(r.date.startsWith(now.getMonthName().substring(0, 3) + " " + now.getDayOfMonth() + " "), r.date);
            }
        }
        assertEquals("Ёж Ёж " + TEXT, read(u, "UTF-8"));
        assertEquals("Ёж Ёж " + TEXT, read(w, "windows-1251"));
    }

    @Test
    void editAndSaveOnTheSiteAndThePhone() throws Exception {
        try (Harness h = Harness.start()) {
            for (File dir : new File[] {h.site, new File(h.phone, "c")}) {
                write(dir, "u.txt", TEXT, "UTF-8");
                write(dir, "w.txt", TEXT, "windows-1251");
            }
            h.login();
            editEach(h, h.midlet.ftpm, h.site);
            phone(h);
            editEach(h, h.midlet.fm, new File(h.phone, "c"));
        }
    }

    @Test
    void notSavingLeavesTheFileAndEmptyFilesSave() throws Exception {
        try (Harness h = Harness.start()) {
            File u = write(h.site, "u.txt", TEXT, "UTF-8"), e = write(h.site, "e.txt", "", "UTF-8");
            File p = write(new File(h.phone, "c"), "p.txt", TEXT, "UTF-8");
            File q = write(new File(h.phone, "c"), "e.txt", "", "UTF-8");
            h.login();
            for (String choice : new String[] {CHOICES[0], CHOICES[2]}) {
                type(h, edit(h, h.midlet.ftpm, "u", choice), "xx");
                close(h, "Не сохранять", h.midlet.ftpm);
                assertEquals(null, h.midlet.editor);
            }
            type(h, edit(h, h.midlet.ftpm, "e", CHOICES[1]), "Я");
            close(h, "Сохранить", h.midlet.ftpm);
            phone(h);
            type(h, edit(h, h.midlet.fm, "p", CHOICES[3]), "xx");
            close(h, "Не сохранять", h.midlet.fm);
            type(h, edit(h, h.midlet.fm, "e", CHOICES[2]), "Я");
            close(h, "Сохранить", h.midlet.fm);
            assertEquals(TEXT, read(u, "UTF-8"));
            assertEquals(TEXT, read(p, "UTF-8"));
            assertArrayEquals(new byte[] {(byte) 0xDF}, Files.readAllBytes(e.toPath()));
            assertEquals("Я", read(q, "UTF-8"));
        }
    }

    /** Issue 21: a text past the text box's first 10000 characters, and one with empty first and last lines in the canvas, save as opened. */
    @Test
    void longTextAndEmptyEdgeLinesSaveAsOpened() throws Exception {
        try (Harness h = Harness.start()) {
            String big = LINES + "\n" + String.join("", java.util.Collections.nCopies(10000, "ж")), blank = "\n\nabc\n";
            write(h.site, "big.txt", big, "UTF-8");
            write(h.site, "e.txt", blank, "UTF-8");
            h.login();
            assertEquals(big, edit(h, h.midlet.ftpm, "big", CHOICES[2]).getString());
            close(h, "Сохранить", h.midlet.ftpm);
            edit(h, h.midlet.ftpm, "e", CHOICES[0]);
            close(h, "Сохранить", h.midlet.ftpm);
            assertEquals(big, read(new File(h.site, "big.txt"), "UTF-8"));
            assertArrayEquals(blank.getBytes("UTF-8"), Files.readAllBytes(new File(h.site, "e.txt").toPath()));
        }
    }

    // --- the canvas editor ---

    static EditorCanvas canvas(Harness h, String text) throws Exception {
        write(new File(h.phone, "c"), "k.txt", text, "UTF-8");
        phone(h);
        return (EditorCanvas) edit(h, h.midlet.fm, "k", CHOICES[0]);
    }

    static final String LINES = IntStream.range(0, 40).mapToObj(i -> "line " + i).collect(Collectors.joining("\n"));

    static void at(EditorCanvas c, int line, int col) {
        assertEquals(line + ":" + col, c.cursorLine + ":" + c.cursorCol);
    }

    @SuppressWarnings("unchecked")
    static String join(EditorCanvas c) {
        return String.join("|", c.lines);
    }

    /** Presses command, types text into the form's field, presses OK. */
    static void ask(Harness h, String command, String text) throws Exception {
        h.press(command);
        Form f = (Form) h.waitFor(d -> d instanceof Form);
        ((TextField) f.get(f.size() - 1)).setString(text);
        h.press("OK");
    }

    @Test
    void canvasCursorInsertDeleteGotoSearchFont() throws Exception {
        try (Harness h = Harness.start()) {
            EditorCanvas c = canvas(h, LINES);
            key(c, Canvas.DOWN, 45);
            at(c, 39, 0);
            assertTrue(c.firstLine > 0 && c.cursorY + c.font_height < c.getHeight(), "scrolled");
            assertEquals(c.cursorLine - c.firstLine, c.cursorY / c.font_height);
            key(c, Canvas.UP, 45);
            at(c, 0, 0);
            assertEquals(0, c.firstLine);
            key(c, Canvas.RIGHT, 7);
            at(c, 1, 0);
            key(c, Canvas.LEFT, 1);
            at(c, 0, 6);
            h.press("В начало строки");
            at(c, 0, 0);
            h.press("В конец строки");
            at(c, 0, 6);
            type(h, c, "a\nb");
            assertTrue(join(c).startsWith("line 0a|b|line 1|line 2|"), join(c));
            at(c, 1, 1);
            h.press("<C");
            assertEquals("", c.lines.get(1));
            h.press("<C");
            assertTrue(join(c).startsWith("line 0a|line 1|line 2|"), join(c));
            at(c, 0, 7);
            assertEquals(40, c.lines.size());
            h.press("Текст");
            h.waitFor(d -> d == c.insertBox);
            h.press("OK");
            h.waitFor(d -> d == c);
            assertTrue(join(c).startsWith("line 0a||line 1|line 2|"), join(c));
            for (String n : new String[] {"21", "0", "99"}) {
                ask(h, "Перейти к строке", n);
                h.waitFor(d -> d == c);
                assertEquals(20, c.cursorLine, n);
            }
            ask(h, "Поиск", "ne 3");
            h.waitFor(d -> d == c);
            at(c, 31, 2);
            assertTrue(c.matchWidth > 0);
            ask(h, "Поиск", "нет такого");
            assertEquals("Не найдено!", c.searchResult.getText());
            at(c, 31, 2);
            h.press("Отмена");
            h.waitFor(d -> d == c);
            byte[] cycle = {110, 98, 115, 110};
            int[] sizes = {Font.SIZE_MEDIUM, Font.SIZE_LARGE, Font.SIZE_SMALL, Font.SIZE_MEDIUM};
            for (int i = 0; i < cycle.length; i++) {
                h.press("Шрифт +/-");
                assertEquals(cycle[i], h.midlet.font);
                assertEquals(sizes[i], c.font.getSize());
            }
            h.restart();
            assertEquals(110, h.midlet.font);
            assertEquals(Font.SIZE_MEDIUM, canvas(h, "x").font.getSize());
        }
    }

    // --- block and buffer ---

    @Test
    void blockAndBufferInTheCanvas() throws Exception {
        try (Harness h = Harness.start()) {
            EditorCanvas c = canvas(h, "abc\ndef");
            assertFalse(has(c, "Встав. с буффера"));
            key(c, Canvas.RIGHT, 1);
            h.press("Начало блока");
            key(c, Canvas.DOWN, 1);
            h.press("Вырезать блок");
            assertEquals("bc\nd", h.midlet.buffer);
            assertEquals("aef", join(c));
            assertEquals("*k.txt", c.getTitle());
            h.press("Встав. с буффера");
            assertEquals("abc|def", join(c));
            h.press("Начало блока");
            key(c, Canvas.LEFT, 1);
            h.press("Блок в буффер");
            assertEquals("d", h.midlet.buffer);
            assertEquals("*k.txt", c.getTitle());
            h.press("Сбросить буффер");
            assertEquals("", h.midlet.buffer);
            assertEquals("k.txt", c.getTitle());
            assertFalse(has(c, "Встав. с буффера") || has(c, "Сбросить буффер"));
        }
    }

    @Test
    void blockAndBufferInTheTextBoxAndAcrossFiles() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.phone, "c"), "b.txt", "abcdef", "UTF-8");
            EditorCanvas c = canvas(h, "xyz");
            key(c, Canvas.RIGHT, 1);
            h.press("Начало блока");
            key(c, Canvas.RIGHT, 1);
            h.press("Блок в буффер");
            h.press("Не сохранять");
            h.waitIdle();
            TextEditBox t = (TextEditBox) edit(h, h.midlet.fm, "b", CHOICES[2]);
            assertEquals("*b.txt", t.getTitle());
            caret(t, 6);
            h.press("Встав. с буффера");
            assertEquals("abcdefy", t.getString());
            caret(t, 2);
            h.press("Начало блока");
            caret(t, 0);
            h.press("Вырезать блок");
            assertEquals("ab", h.midlet.buffer);
            assertEquals("cdefy", t.getString());
            assertEquals("*b.txt", t.getTitle());
            assertTrue(has(t, "Сбросить буффер"));
            caret(t, 5);
            h.press("Встав. с буффера");
            assertEquals("cdefyab", t.getString());
            caret(t, 1);
            h.press("Начало блока");
            caret(t, 4);
            h.press("Блок в буффер");
            assertEquals("def", h.midlet.buffer);
            assertEquals("*b.txt", t.getTitle());
            h.press("Сбросить буффер");
            assertEquals("", h.midlet.buffer);
            assertEquals("b.txt", t.getTitle());
            assertFalse(has(t, "Встав. с буффера"));
        }
    }

    // --- templates ---

    static List templates(Harness h) throws Exception {
        h.press("Шаблоны");
        return (List) h.waitFor(d -> h.midlet.templates_list != null && d == h.midlet.templates_list.templateList);
    }

    /** Presses command on the template list, types name (and body unless null) in the form, presses OK; gives what the form held first. */
    static String form(Harness h, String command, String name, String body) throws Exception {
        h.press(command);
        TemplateForm f = (TemplateForm) h.waitFor(d -> d instanceof TemplateForm);
        String was = f.nameField.getString() + "|" + f.bodyField.getString();
        f.nameField.setString(name);
        if (body != null) {
            f.bodyField.setString(body);
        }
        h.press("OK");
        h.waitFor(d -> d == h.midlet.templates_list.templateList);
        return was;
    }

    /** Picks the template name on the template list l and pastes it (the list's select command). */
    static void paste(Harness h, List l, String name) throws Exception {
        select(l, name);
        h.midlet.templates_list.commandAction(h.midlet.paste, l);
        h.waitFor(d -> shown(h, d));
    }

    @Test
    void templatesMadeEditedDeletedPastedAndKept() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.phone, "c"), "p.html", "<p>x</p>", "UTF-8");
            write(new File(h.phone, "c"), "d.wml", unnamed.PageTemplates.wmlPage("d"), "UTF-8");
            EditorCanvas c = canvas(h, "ab");
            key(c, Canvas.RIGHT, 1);
            h.press("Начало блока");
            key(c, Canvas.RIGHT, 1);
            h.press("Блок в буффер");
            List l = templates(h);
            form(h, "Новый шаблон", "", "тело");
            form(h, "Новый шаблон", "имя", "");
            assertEquals(0, l.size());
            assertEquals("|", form(h, "Новый шаблон", "Жирный", "<b>Ж</b>"));
            assertEquals("|b", form(h, "Созд. с буффера", "Буфер", null));
            form(h, "Новый шаблон", "лишний", "x");
            assertEquals("лишний,Буфер,Жирный", names(l));
            select(l, "Жирный");
            assertEquals("Жирный|<b>Ж</b>", form(h, "Изменить шаблон", "Курсив", "<i>Ж</i>"));
            select(l, "лишний");
            h.press("Удалить шаблон");
            assertEquals("Буфер,Курсив", names(l));
            paste(h, l, "Курсив");
            assertEquals("ab<i>Ж</i>", c.getString());

            h.restart();
            canvas(h, "ab");
            assertEquals("Буфер,Курсив", names(templates(h)));
            assertEquals("Буфер\u0002b\u0001Курсив\u0002<i>Ж</i>", h.midlet.stored_templates);
            h.press("Отмена");
            h.waitFor(d -> shown(h, d));
            close(h, "Не сохранять", h.midlet.fm);
            TextEditBox t = (TextEditBox) edit(h, h.midlet.fm, "k", CHOICES[2]);
            caret(t, 2);
            paste(h, templates(h), "Курсив");
            assertEquals("ab<i>Ж</i>", t.getString());
            close(h, "Не сохранять", h.midlet.fm);
            for (String page : new String[] {"p", "d"}) {
                Editor e = (Editor) edit(h, h.midlet.fm, page, "Блочным");
                int rows = e.lines.size();
                e.list.setSelectedIndex(0, true);
                paste(h, templates(h), "Курсив");
                assertEquals(rows + 1, e.lines.size());
                assertEquals((page.equals("p") ? "<!--h-->" : "<!--w-->") + "<i>Ж</i>", e.lines.get(1));
                assertEquals("<i>Ж</i>", e.list.getString(1));
                close(h, "Не сохр.", h.midlet.fm);
            }
        }
    }
}
