package wen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import unnamed.BackgroundColorForm;
import unnamed.SelectForm;
import unnamed.EditMenu;
import unnamed.Editor;
import unnamed.HtmlSourceForm;
import unnamed.HrEditor;
import unnamed.ImageEditor;
import unnamed.ImageLinkEditor;
import unnamed.StyledLinkEditor;
import unnamed.InputForm;
import unnamed.OptionForm;
import unnamed.PageTemplates;
import unnamed.StyledTextForm;
import unnamed.TitleEditor;

class HtmlEditorTest {
    /**
     * Everything up to and including the meta line. Expected outputs build on it, so only the
     * title and body differ between them.
     */
    static final String HEAD = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head>"
            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n";
    /**
     * Each row type sits on its own source line. The test that moves rows splits PAGE on "\n":
     * l[0] is the head, l[1] the title, l[2] the centered paragraph, l[3] to l[11] one row each,
     * and l[12]/l[13] the right paragraph and the closing tags.
     */
    static final String PAGE = HEAD
            + "<title>Page</title></head><body bgcolor=\"#ffffff\">\n"
            + "<p align=\"center\">\n"
            + "<b>Hello</b><br/>\n"
            + "<a href=\"http://x.ru/\">Link</a><br/>\n"
            + "<img src=\"a.png\" alt=\"Pic\"/>\n"
            + "<a href=\"http://y.ru/\"><img src=\"b.png\" alt=\"LPic\"/></a>\n"
            + "<br/>\n"
            + "<hr/>\n"
            + "<input type=\"text\" name=\"q\" maxlength=\"999\"/>\n"
            + "<select name=\"s\"><option value=\"1\">One</option></select>\n"
            + "<!--h--><script>x</script>\n"
            + "</p><p align=\"right\">\n"
            + "</p></body></html>";

    /**
     * Each entry is followed by '|', so an empty list gives "" and rows "a","b" give "a|b|";
     * expected strings therefore end with '|'.
     */
    static String rows(List l) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.size(); i++) {
            s.append(l.getString(i)).append('|');
        }
        return s.toString();
    }

    /**
     * Same dispatch as Harness.press, but it takes the Command object itself, for select commands
     * that are not looked up by label.
     */
    static void fire(Harness h, Command c) {
        MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().commandAction(c, h.current());
    }

    /** Selects the row labelled label of the current list and fires c, its select command. */
    static void choose(Harness h, String label, Command c) throws Exception {
        List l = (List) h.current();
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).equals(label)) {
                // The selection must be set first because the command handler reads the selected
                // row.
                l.setSelectedIndex(i, true);
                fire(h, c);
                // Returning only once the list is gone means callers start from the screen that
                // followed.
                h.waitFor(d -> d != l);
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + Harness.describe(l));
    }

    static Editor editor(Harness h) throws Exception {
        // midlet.editor is read only after the worker is idle, since opening, saving and row edits
        // finish there.
        h.waitIdle();
        return (Editor) h.midlet.editor;
    }

    /** Opens the edit menu of a row and chooses item; returns the screen that follows. */
    static Displayable menu(Harness h, int row, String item) throws Exception {
        Editor e = editor(h);
        e.list.setSelectedIndex(row, true);
        // blockCommand opens the EditMenu for the selected row.
        fire(h, e.blockCommand);
        h.waitFor(d -> d instanceof EditMenu);
        choose(h, item, h.midlet.ok);
        return h.current();
    }

    static void toPhone(Harness h) throws Exception {
        h.press("Файлменеджер");
        // The file list fills asynchronously, so the size check keeps choose from searching an
        // empty list.
        h.waitFor(d -> d == h.midlet.fm.list && h.midlet.fm.list.size() > 0);
        // "c/" is the root folder Harness creates under phone.
        choose(h, "c/", h.midlet.open);
        h.waitIdle();
    }

    static Editor newHtml(Harness h, String name) throws Exception {
        h.press("Созд. файл");
        unnamed.NewFileForm f = (unnamed.NewFileForm) h.waitFor(d -> d instanceof unnamed.NewFileForm);
        f.nameField.setString(name);
        // Index 1 is the type choice that, per the first test, turns the name "neu" into the page
        // "neu.html".
        f.typeGroup.setSelectedIndex(1, true);
        h.press("Создать");
        // The casts are guarded by instanceof so the predicate can be polled while editor is still
        // null or another type.
        h.waitFor(d -> h.midlet.editor instanceof Editor && d == ((Editor) h.midlet.editor).list);
        return (Editor) h.midlet.editor;
    }

    /** Opens the file shown as label in the current file list with the block editor. */
    static Editor open(Harness h, String label) throws Exception {
        choose(h, label, h.midlet.open);
        // Opening a file first shows a chooser of editors; "Блочным" picks the block editor this
        // test targets.
        choose(h, "Блочным", h.midlet.open);
        h.waitFor(d -> h.midlet.editor != null && d == ((Editor) h.midlet.editor).list);
        return editor(h);
    }

    static String read(File f) throws Exception {
        // UTF-8 on both sides matches the page's declared charset and keeps the Cyrillic labels
        // byte-exact.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void newHtmlFileOpensAsTitleAndParagraph() throws Exception {
        try (Harness h = Harness.start()) {
            h.login();
            Editor e = newHtml(h, "neu");
            // A new page has a title row labelled with the file name and one "центр" paragraph
            // row.
            assertEquals("neu.html|центр|", rows(e.list));
            assertSame(e.titleIcon, e.list.getImage(0));
            assertSame(e.centerAlignIcon, e.list.getImage(1));
            h.press("Сохранить");
            h.waitIdle();
            // Saving to the FTP site writes exactly the template page for that name.
            assertEquals(PageTemplates.htmlPage("neu.html"), read(new File(h.site, "neu.html")));
            toPhone(h);
            assertEquals("neu.html|центр|", rows(newHtml(h, "neu").list));
            h.press("Сохранить");
            // Saving on the phone returns to the file manager list, which is the signal that the
            // write is done.
            h.waitFor(d -> d == h.midlet.fm.list);
            assertEquals(PageTemplates.htmlPage("neu.html"), read(new File(h.phone, "c/neu.html")));
        }
    }

    @Test
    void opensEveryRowTypeWithLabelIconAndCaption() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "page.html"), PAGE);
            h.login();
            Editor e = open(h, "page");
            // Text rows whose line ends in <br/> get a trailing ¶. The script row shows its first
            // 16 source characters, "<script>x</scrip", then "...".
            assertEquals("Page|центр|Hello\u00B6|Link\u00B6|Pic|LPic| |разделитель|q|s|<script>x</scrip...|вправо|", rows(e.list));
            Image[] icons = { e.titleIcon, e.centerAlignIcon, e.textIcon, e.linkIcon, e.imageIcon, e.imageLinkIcon,
                    e.brIcon, e.hrIcon, e.inputIcon, e.selectIcon, e.htmlCodeIcon, e.rightAlignIcon };
            // Equal set and array sizes prove no two row types share an icon.
            assertEquals(icons.length, new HashSet<>(Arrays.asList(icons)).size());
            StringBuilder caps = new StringBuilder();
            for (int i = 0; i < e.list.size(); i++) {
                assertNotNull(icons[i]);
                assertSame(icons[i], e.list.getImage(i));
                // icons[i] lines up with row i of PAGE; the edit menu title, before ':', is the
                // row's caption.
                caps.append(items(h, i).split(":")[0]).append('|');
            }
            assertEquals("Заголовок|Выравнивание центр|Текст|Ссылка|Картинка|Картинка с ссылкой|Перенос|WML код|"
                    + "Поле ввода|Выбор|HTML код|Выравнивание вправо|", caps.toString());
        }
    }

    @Test
    void editsEveryRowTypeThroughItsForm() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "page.html"), PAGE);
            h.login();
            open(h, "page");
            TitleEditor t = (TitleEditor) menu(h, 0, "Редактировать");
            t.titleField.setString("Neu");
            t.bgColorField.setString("#000000");
            t.linkColorField.setString("blue");
            t.textColorField.setString("#ffffff");
            h.press("Изменить");
            BackgroundColorForm p = (BackgroundColorForm) menu(h, 1, "Редактировать");
            // alignGroup index 3 saves as align="right"; index 1 below saves as align="left".
            p.alignGroup.setSelectedIndex(3, true);
            p.bgColorField.setString("#eee");
            h.press("Изменить");
            StyledTextForm s = (StyledTextForm) menu(h, 2, "Редактировать");
            s.textField.setString("Hi");
            s.fontChoice.setSelectedIndex(4, true);
            s.sizeChoice.setSelectedIndex(2, true);
            s.colorField.setString("red");
            h.press("Изменить");
            // The text row is edited a second time. The marquee choices add a <marquee> with
            // loop="-1" around the font, size and bold markup kept from the first edit.
            s = (StyledTextForm) menu(h, 2, "Редактировать");
            s.behaviorGroup.setSelectedIndex(1, true);
            s.directionGroup.setSelectedIndex(1, true);
            h.press("Изменить");
            StyledLinkEditor l = (StyledLinkEditor) menu(h, 3, "Редактировать");
            // The '&' in the query is expected as &amp; in the saved file.
            l.urlField.setString("http://z.ru/?a=1&b=2");
            l.labelField.setString("Go");
            h.press("Изменить");
            ImageEditor i = (ImageEditor) menu(h, 4, "Редактировать");
            i.urlField.setString("c.png");
            i.captionField.setString("Cat");
            h.press("Изменить");
            ((ImageLinkEditor) menu(h, 5, "Редактировать")).linkUrlField.setString("http://w.ru/");
            // Only the link URL changes; the image source and alt of that row are written
            // unchanged.
            h.press("Изменить");
            // Row 6, the line break, is skipped: its menu has no Редактировать item, as the next
            // test asserts. The separator row opens HrEditor and, unchanged, still saves as <hr/>.
            assertTrue(menu(h, 7, "Редактировать") instanceof HrEditor);
            h.press("Изменить");
            InputForm in = (InputForm) menu(h, 8, "Редактировать");
            in.nameField.setString("q2");
            in.titleField.setString("T");
            // typeGroup index 1 saves as type="password"; the new title attribute is written
            // before the kept maxlength.
            in.typeGroup.setSelectedIndex(1, true);
            h.press("Изменить");
            SelectForm sel = (SelectForm) menu(h, 9, "Редактировать");
            option(h, "Добавить опцию", "Two", "2", true);
            option(h, "Добавить опцию", "Three", "3", false);
            sel.optionGroup.setSelectedIndex(0, true);
            option(h, "Изменить опцию", "Uno", "1", false);
            sel.optionGroup.setSelectedIndex(2, true);
            // Options show as text=>value with '*' on the selected one. After adding Two
            // (selected) and Three, renaming the first to Uno and deleting Three, two options
            // remain.
            h.press("Удалить опцию");
            assertEquals("Uno=>1", sel.optionGroup.getString(0));
            assertEquals("Two=>2*", sel.optionGroup.getString(1));
            h.press("Изменить");
            ((HtmlSourceForm) menu(h, 10, "Редактировать")).codeField.setString("<i>x</i>");
            // The code form replaces only the script; the saved line keeps its <!--h--> prefix.
            h.press("Изменить");
            ((BackgroundColorForm) menu(h, 11, "Редактировать")).alignGroup.setSelectedIndex(1, true);
            h.press("Изменить");
            // Rows are captured before saving, so reopening the saved page must rebuild the same
            // labels.
            String rows = rows(editor(h).list);
            h.press("Сохранить");
            h.waitIdle();
            assertEquals(HEAD
                    + "<title>Neu</title></head><body bgcolor=\"#000000\" link=\"blue\" text=\"#ffffff\">\n"
                    + "<p align=\"right\" style=\"background-color:#eee\">\n"
                    + "<marquee behavior=\"alternate\" direction=\"right\" loop=\"-1\"><font color=\"red\"><big><b>Hi</b>"
                    + "</big></font></marquee><br/>\n"
                    + "<a href=\"http://z.ru/?a=1&amp;b=2\">Go</a><br/>\n"
                    + "<img src=\"c.png\" alt=\"Cat\"/>\n"
                    + "<a href=\"http://w.ru/\"><img src=\"b.png\" alt=\"LPic\"/></a>\n"
                    + "<br/>\n"
                    + "<hr/>\n"
                    + "<input type=\"password\" name=\"q2\" title=\"T\" maxlength=\"999\"/>\n"
                    + "<select name=\"s\"><option value=\"1\">Uno</option><option value=\"2\" selected>Two</option></select>\n"
                    + "<!--h--><i>x</i>\n"
                    + "</p><p align=\"left\">\n"
                    + "</p></body></html>", read(new File(h.site, "page.html")));
            assertEquals(rows, rows(open(h, "page").list));
        }
    }

    @Test
    void insertsReplacesMovesDuplicatesAndDeletesRowsButNotPinnedOnes() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.phone, "c/page.html"), PAGE);
            toPhone(h);
            open(h, "page");
            // Pinned rows offer no Удалить or move. The title only allows insert before, the
            // opening paragraph only insert after; row 2 cannot move up, and the last paragraph
            // cannot move down.
            assertEquals("Заголовок:Редактировать|Вставить до|", items(h, 0));
            assertEquals("Выравнивание центр:Редактировать|Вставить после|", items(h, 1));
            assertEquals("Текст:Редактировать|Удалить|Вставить после|Переместить вниз|Дублировать|Заменить|", items(h, 2));
            assertEquals("Перенос:Удалить|Вставить после|Вставить до|Переместить вверх|Переместить вниз|Дублировать|Заменить|",
                    items(h, 6));
            assertEquals("Выравнивание вправо:Редактировать|Удалить|Вставить после|Вставить до|Переместить вверх|Дублировать|"
                    + "Заменить|", items(h, 11));
            menu(h, 2, "Вставить после");
            // A line break has no form, so choosing it inserts the row directly.
            choose(h, "Перенос", h.midlet.ok);
            menu(h, 4, "Вставить до");
            choose(h, "Текст", h.midlet.ok);
            ((StyledTextForm) h.current()).textField.setString("New");
            // Rows are now Page, центр, Hello, br, New, Link, Pic, and so on, so row 6 replaced
            // next is the Pic image.
            h.press("Вставить");
            menu(h, 6, "Заменить");
            choose(h, "HTML код", h.midlet.ok);
            ((HtmlSourceForm) h.current()).codeField.setString("<div>d</div>");
            h.press("Заменить");
            // Row 9 is the separator, which swaps above the old break. Row 10, the input, then
            // moves below the select; the select now at row 10 is duplicated, and row 13, the
            // script, is deleted.
            menu(h, 9, "Переместить вверх");
            menu(h, 10, "Переместить вниз");
            menu(h, 10, "Дублировать");
            menu(h, 13, "Удалить");
            String rows = rows(editor(h).list);
            assertEquals("Page|центр|Hello\u00B6| |New\u00B6|Link\u00B6|<div>d</div>|LPic|разделитель| |s|s|q|вправо|", rows);
            h.press("Сохранить");
            h.waitIdle();
            String[] l = PAGE.split("\n");
            // The expected file follows the same trace. The replacement code row is written with a
            // <!--h--> prefix in place of the image line l[5].
            assertEquals(String.join("\n", l[0], l[1], l[2], l[3], "<br/>", "New<br/>", l[4], "<!--h--><div>d</div>", l[6],
                    l[8], l[7], l[10], l[10], l[9], l[12], l[13]), read(new File(h.phone, "c/page.html")));
            assertEquals(rows, rows(open(h, "page").list));
        }
    }

    @Test
    void pageWithoutTitleGetsATitleRowEditedByTheTitleForm() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "bare.html"), HEAD + "</head><body>\n<p>\n<b>x</b>\nRule<hr/>\n</p></body></html>");
            h.login();
            Editor e = open(h, "bare");
            // Without <title> the title row shows the file name. A <p> without align is labelled
            // "как есть", and "Rule<hr/>" stays one text row.
            assertEquals("bare.html|как есть|x|Rule<hr/>|", rows(e.list));
            ((TitleEditor) menu(h, 0, "Редактировать")).titleField.setString("Bare");
            // Saving adds <title>Bare</title> before </head> and leaves every other byte as read.
            h.press("Изменить");
            assertEquals("Bare|как есть|x|Rule<hr/>|", rows(editor(h).list));
            h.press("Сохранить");
            h.waitIdle();
            assertEquals(HEAD + "<title>Bare</title></head><body>\n<p>\n<b>x</b>\nRule<hr/>\n</p></body></html>",
                    read(new File(h.site, "bare.html")));
        }
    }

    @Test
    void pageWithoutParagraphGetsAParagraphRowAndEachRowActsOnItsLine() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "nop.html"), HEAD + "<title>T</title></head><body>\nFirst line<br/>\n"
                    + "<a href=\"x.html\">Link</a><br/>\n<hr/>\n</p></body></html>");
            h.login();
            Editor e = open(h, "nop");
            // The separator row is found by label rather than index, because the editor adds a
            // paragraph row the file lacks.
            menu(h, Arrays.asList(rows(e.list).split("\\|")).indexOf("разделитель"), "Удалить");
            h.press("Сохранить");
            h.waitIdle();
            // The added paragraph is written as <p align="center"> after <body>; deleting the
            // separator removes only its line.
            assertEquals(HEAD + "<title>T</title></head><body>\n<p align=\"center\">\nFirst line<br/>\n"
                    + "<a href=\"x.html\">Link</a><br/>\n</p></body></html>", read(new File(h.site, "nop.html")));
        }
    }

    @Test
    void longValuesAndLooselyWrittenTagsOpenInTheirForms() throws Exception {
        try (Harness h = Harness.start()) {
            // 150 'a' characters make a long image URL.
            String url = "http://x.ru/" + new String(new char[150]).replace('\0', 'a');
            // Long title and alt, '>' inside an attribute value, a bare ismap attribute with
            // spaces around '=', and a tab after the tag name.
            String[] l = { "<title>A title longer than sixteen</title></head><body>",
                    "<img src=\"" + url + "\" alt=\"An alt text longer than thirty-two chars\"/>",
                    "<img src=\"b.png?x>1\" alt=\"Gt\"/>", "<img ismap src = \"c.png\" alt=\"C\"/>",
                    "<img\tsrc=\"d.png\" alt=\"D\"/>" };
            write(new File(h.site, "odd.html"), HEAD + l[0] + "\n<p style=\"color:red;font-size:small\">\n" + l[1] + "\n"
                    + l[2] + "\n" + l[3] + "\n" + l[4] + "\n</p></body></html>");
            h.login();
            // The long title is shown whole, while the long alt is cut to "An alt text...".
            assertEquals("A title longer than sixteen|как есть|An alt text...|Gt|C|D|", rows(open(h, "odd").list));
            // The paragraph's style attribute is shown unchanged in the background field; Отмена
            // leaves it as read.
            assertEquals("color:red;font-size:small",
                    ((BackgroundColorForm) menu(h, 1, "Редактировать")).bgColorField.getString());
            h.press("Отмена");
            for (int i : new int[] { 0, 2, 3, 4, 5 }) {
                // Each form is confirmed without changes, to check what re-saving does to loosely
                // written tags.
                menu(h, i, "Редактировать");
                h.press("Изменить");
            }
            h.waitFor(d -> d == ((Editor) h.midlet.editor).list);
            h.press("Сохранить");
            h.waitIdle();
            // The long lines survive exactly. '>' is written as &gt;, ismap and the spaces around
            // '=' are dropped, and the tab becomes a space.
            assertEquals(HEAD + l[0] + "\n<p style=\"color:red;font-size:small\">\n" + l[1] + "\n"
                    + "<img src=\"b.png?x&gt;1\" alt=\"Gt\"/>\n<img src=\"c.png\" alt=\"C\"/>\n<img src=\"d.png\" alt=\"D\"/>\n"
                    + "</p></body></html>", read(new File(h.site, "odd.html")));
        }
    }

    /** The caption and items of a row's edit menu; the menu is left with Отмена. */
    static String items(Harness h, int row) throws Exception {
        Editor e = editor(h);
        e.list.setSelectedIndex(row, true);
        fire(h, e.blockCommand);
        List m = (List) h.waitFor(d -> d instanceof EditMenu);
        // The result is the menu title, ':', then every item followed by '|'.
        String s = m.getTitle() + ":" + rows(m);
        h.press("Отмена");
        // Waiting for the editor list lets the next menu or items call start from the same screen.
        h.waitFor(d -> d == e.list);
        return s;
    }

    static void option(Harness h, String cmd, String text, String value, boolean selected) throws Exception {
        // The SelectForm is remembered so the helper can wait until the option form returns to it.
        Displayable sel = h.current();
        h.press(cmd);
        OptionForm f = (OptionForm) h.waitFor(d -> d instanceof OptionForm);
        f.textField.setString(text);
        f.valueField.setString(value);
        // Index 1 of selectedGroup marks the option as selected, index 0 leaves it unselected.
        f.selectedGroup.setSelectedIndex(selected ? 1 : 0, true);
        h.press("OK");
        h.waitFor(d -> d == sel);
    }
}
