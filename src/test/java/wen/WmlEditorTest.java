/*
 * Tests the block WML editor on the site and on the phone: new files, an unchanged round trip of a
 * sample deck, row editing, and the rules for card rows. rows() reads rows back as label/icon
 * pairs. Its icon keys must match the icons the editor assigns, and DECK and DECK_ROWS form a pair
 * that must change together. The helpers move through menus by firing commands on the current
 * list. blockMenu opens a row's EditMenu, menu chooses an item in it, and insert adds an element
 * after a row. Each helper waits for the next screen before returning.
 */
package wen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import unnamed.EditMenu;
import unnamed.Editor;
import unnamed.WmlInsertMenu;
import unnamed.OptionForm;
import unnamed.NewFileForm;
import unnamed.PageTemplates;
import unnamed.WmlEditor;

/** Issue 9: the WML block editor, on the site and on the phone. */
class WmlEditorTest {
    /**
     * Prologue every saved deck begins with, ending in a newline after <wml>.
     */
    static final String HEAD = "<?xml version='1.0' encoding='utf-8'?><!DOCTYPE wml PUBLIC '-//WAPFORUM//DTD WML 1.1//EN'"
            + " 'http://www.wapforum.org/DTD/wml_1.1.xml'><wml>\n";
    /**
     * One deck containing every row kind the editor labels, plus <pre> and <refresh/>, which it
     * keeps as raw code.
     */
    static final String DECK = HEAD
            + "<card id=\"c1\" title=\"Главная страница сайта\">\n<p align=\"center\">\n<b>Привет</b><br/>\n<a href=\"#c2\">Дальше</a><br/>\n"
            + "<img src=\"logo.gif\" alt=\"Лого\"/><br/>\n<a href=\"http://x.ru\"><img src=\"b.gif\" alt=\"Банн\"/></a>\n"
            + "<pre>код</pre>\n</p><p align=\"right\" mode=\"nowrap\">\n<br/>\n"
            + "</p></card><card id=\"c2\" title=\"Форма\">\n<p>\n<input type=\"text\" name=\"q\" maxlength=\"999\"/><br/>\n"
            + "<select name=\"s\" value=\"1\"><option value=\"1\">Да</option><option value=\"2\">Нет</option></select><br/>\n"
            + "<!--c--><anchor>Назад<prev/></anchor><br/>\n"
            + "<!--c--><anchor>Отправить<go href=\"http://x.ru/f\" method=\"post\"></go></anchor><br/>\n"
            + "<!--c--><do type=\"accept\" label=\"OK\"><go href=\"http://x.ru\"/></do>\n<!--w--><refresh/>\n</p></card></wml>";
    /**
     * Paragraph rows are labelled by alignment and mode, card rows by title, and unrecognised
     * markup such as <pre> and <refresh/> becomes wcode rows showing the code itself.
     */
    static final String DECK_ROWS = "Главная страница сайта/card центр/acenter Привет¶/text Дальше¶/link Лого¶/img Банн/limg <pre>код</pre>/wcode"
            + " вправо; неразрывные/aright  /br Форма/card как есть/aasis q/input s/select Назад¶/back Отправить¶/submit"
            + " OK/button <refresh/>/wcode";

    // ---- jobs ----

    @Test
    void newWmlFileOpensAsCardAndParagraphAndSavesTheTemplate() throws Exception {
        try (Harness h = Harness.start()) {
            h.login();
            newFile(h, "a");
            // A new WML file has two rows: a card titled with the file name and a centred
            // paragraph.
            assertEquals("a.wml/card центр/acenter", rows(h));
            h.press("Сохранить");
            waitForFtpList(h);
            // The saved bytes must equal the template built for the same name.
            assertEquals(PageTemplates.wmlPage("a.wml"), read(new File(h.site, "a.wml")));

            h.press("Файлменеджер");
            // Enters c/ before creating, so the file is written into c.
            openPhoneRoot(h);
            newFile(h, "b");
            assertEquals("b.wml/card центр/acenter", rows(h));
            h.press("Сохранить");
            h.waitFor(d -> d == h.midlet.fm.list);
            h.waitIdle();
            assertEquals(PageTemplates.wmlPage("b.wml"), read(new File(h.phone, "c/b.wml")));
        }
    }

    @Test
    void deckOpensWithEachRowLabelledAndSavesBackUnchanged() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.site, "deck.wml"), DECK);
            write(new File(h.phone, "c/deck.wml"), DECK);
            h.login();
            openDeck(h, "deck");
            // Every row label and icon must match the fixture.
            assertEquals(DECK_ROWS, rows(h));
            h.press("Сохранить");
            waitForFtpList(h);
            // Saving without edits writes DECK back exactly, markers and raw code included.
            assertEquals(DECK, read(new File(h.site, "deck.wml")));

            h.press("Файлменеджер");
            openPhoneRoot(h);
            openDeck(h, "deck");
            assertEquals(DECK_ROWS, rows(h));
            h.press("Сохранить");
            h.waitFor(d -> d == h.midlet.fm.list);
            h.waitIdle();
            assertEquals(DECK, read(new File(h.phone, "c/deck.wml")));
        }
    }

    @Test
    void addsEditsMovesDuplicatesAndDeletesRowsAndSavesThem() throws Exception {
        try (Harness h = Harness.start()) {
            h.login();
            newFile(h, "e");
            // Rows start as card 0 and paragraph 1; each insert goes after the row given, so rows
            // 1 to 8 chain the new elements in order.
            Form f = insert(h, 1, "Текст");
            field(f, 0).setString("Привет");
            h.press("Вставить");
            f = insert(h, 2, "Ссылка");
            field(f, 0).setString("http://a.ru");
            field(f, 1).setString("Сайт");
            h.press("Вставить");
            // These two take no form input; no Вставить press follows.
            insert(h, 3, "Ссылка назад");
            insert(h, 4, "Кнопка");
            f = insert(h, 5, "Выбор");
            field(f, 0).setString("s");
            option(h, "Да", "1");
            option(h, "Нет", "2");
            h.press("Вставить");
            f = insert(h, 6, "Поле ввода");
            field(f, 0).setString("q");
            h.press("Вставить");
            // Choice index 3 yields the align="right" paragraph seen in the saved deck.
            f = insert(h, 7, "Выравнивание");
            ((ChoiceGroup) f.get(0)).setSelectedIndex(3, true);
            h.press("Вставить");
            f = insert(h, 8, "Карточка");
            // The card form proposes the next free id: c2 here, c3 for the next card.
            assertEquals("c2", field(f, 1).getString());
            field(f, 0).setString("Два");
            h.press("Вставить");
            // Row 9 is card c2 and row 10 the paragraph it brought, so the new card follows that
            // paragraph.
            f = insert(h, 10, "Карточка");
            assertEquals("c3", field(f, 1).getString());
            h.press("Вставить");
            // Row 2 is still the text row; moving row 3 up next puts the link before it.
            f = (Form) menu(h, 2, "Редактировать");
            field(f, 0).setString("Здравствуй");
            h.press("Изменить");
            menu(h, 3, "Переместить вверх");
            // Row 7 is the input; duplicating it gives the two identical inputs in the saved deck.
            menu(h, 7, "Дублировать");
            f = (Form) menu(h, 5, "Редактировать"); // a button opens as code and stays a button
            field(f, 0).setString(field(f, 0).getString().replace("OK", "Да"));
            h.press("Изменить");
            // Row 4 is now the back row, which is absent from the saved deck.
            menu(h, 4, "Удалить");
            menu(h, 9, "Удалить"); // card Два: its paragraph closes the one before
            // Row labels are taken before saving, to compare with the reopened file.
            String rows = rows(h);
            h.press("Сохранить");
            waitForFtpList(h);
            // The right-aligned paragraph and the one left by the deleted card stay in card c1,
            // and card c3 is saved without a title.
            assertEquals(HEAD + "<card id=\"c1\" title=\"e.wml\">\n<p align=\"center\">\n<a href=\"http://a.ru\">Сайт</a><br/>\n"
                    + "Здравствуй<br/>\n<!--c--><do type=\"accept\" label=\"Да\"><go href=\"http://\"/></do>\n"
                    + "<select name=\"s\"><option value=\"1\">Да</option><option value=\"2\">Нет</option></select><br/>\n"
                    + "<input type=\"text\" name=\"q\" maxlength=\"999\"/><br/>\n<input type=\"text\" name=\"q\" maxlength=\"999\"/><br/>\n"
                    + "</p><p align=\"right\">\n</p><p align=\"center\">\n</p></card><card id=\"c3\">\n<p align=\"center\">\n</p></card></wml>",
                    read(new File(h.site, "e.wml")));
            // Reopening the saved file from the site must give the same rows.
            openDeck(h, "e");
            assertEquals(rows, rows(h));
        }
    }

    @Test
    void cardRowsKeepTheDeckWellFormed() throws Exception {
        try (Harness h = Harness.start()) {
            write(new File(h.phone, "c/deck.wml"), DECK);
            h.press("Файлменеджер");
            openPhoneRoot(h);
            openDeck(h, "deck");
            // nothing goes between a card and its first paragraph
            assertEquals("[Редактировать]", menuItems(h, 0));
            // Row 9 is the second card, which offers more operations than the first.
            assertEquals("[Редактировать, Удалить, Вставить до, Дублировать, Заменить]", menuItems(h, 9));
            // the first card closes nothing; a later one closes the card before it; a title past 16 characters opens
            Form f = (Form) menu(h, 0, "Редактировать");
            field(f, 0).setString("Старт");
            h.press("Изменить");
            f = (Form) menu(h, 9, "Редактировать");
            field(f, 0).setString("Ввод");
            // Fields 2 and 3 set the timer target and value, saved as ontimer and a timer element.
            field(f, 2).setString("#c1");
            field(f, 3).setString("50");
            h.press("Изменить");
            f = (Form) menu(h, 1, "Редактировать");
            ((ChoiceGroup) f.get(0)).setSelectedIndex(1, true);
            h.press("Изменить");
            // Waits for the editor list so that Сохранить acts on it.
            h.waitFor(d -> d == ((Editor) h.midlet.editor).list);
            h.press("Сохранить");
            h.waitFor(d -> d == h.midlet.fm.list);
            h.waitIdle();
            // Only the two changed card tags and the first paragraph tag differ from DECK.
            assertEquals(DECK.replace("<card id=\"c1\" title=\"Главная страница сайта\">\n<p align=\"center\">", "<card id=\"c1\" title=\"Старт\">\n<p align=\"left\">")
                    .replace("<card id=\"c2\" title=\"Форма\">", "<card id=\"c2\" title=\"Ввод\" ontimer=\"#c1\"><timer value=\"50\"/>"),
                    read(new File(h.phone, "c/deck.wml")));
        }
    }

    // ---- helpers ----

    /** Блок on a row: its edit menu. */
    static EditMenu blockMenu(Harness h, int row) throws Exception {
        // Waits for the editor list, selects row, fires blockCommand directly and returns the
        // EditMenu once it is shown.
        Editor e = (Editor) h.midlet.editor;
        h.waitFor(d -> d == e.list);
        e.list.setSelectedIndex(row, true);
        fire(h, e.blockCommand);
        return (EditMenu) h.waitFor(d -> d instanceof EditMenu);
    }

    /**
     * Chooses item with ok and returns the next screen that is not an EditMenu, which may be a
     * form or the editor list.
     */
    static Displayable menu(Harness h, int row, String item) throws Exception {
        blockMenu(h, row);
        choose(h, item, h.midlet.ok);
        return h.waitFor(d -> !(d instanceof EditMenu));
    }

    /**
     * Returns the row's menu entries in List.toString form, as in [a, b], and closes the menu with
     * Отмена so the editor is left as it was.
     */
    static String menuItems(Harness h, int row) throws Exception {
        EditMenu m = blockMenu(h, row);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) {
            out.add(m.getString(i));
        }
        h.press("Отмена");
        return out.toString();
    }

    /** Вставить после on a row, then the element; returns its form (or the editor). */
    static Form insert(Harness h, int row, String element) throws Exception {
        menu(h, row, "Вставить после");
        choose(h, element, h.midlet.ok);
        // The element may lead straight back to the editor rather than to a form, in which case
        // null is returned.
        Displayable d = h.waitFor(x -> !(x instanceof WmlInsertMenu));
        return d instanceof Form ? (Form) d : null;
    }

    /**
     * Counts only TextFields, so other items between them do not shift n; n=1 returns the second
     * text field, and fewer than n+1 fields throws.
     */
    static TextField field(Form f, int n) {
        for (int i = 0; i < f.size(); i++) {
            if (f.get(i) instanceof TextField && n-- == 0) {
                return (TextField) f.get(i);
            }
        }
        throw new AssertionError("no field");
    }

    static void option(Harness h, String text, String value) throws Exception {
        // Keeps the select form so the helper can wait to return to it after OK.
        Displayable sel = h.current();
        h.press("Добавить опцию");
        Form f = (Form) h.waitFor(d -> d instanceof OptionForm);
        field(f, 0).setString(text);
        field(f, 1).setString(value);
        h.press("OK");
        h.waitFor(d -> d == sel);
    }

    static void waitForFtpList(Harness h) throws Exception {
        // ftpm is checked for null before its list is read.
        h.waitFor(d -> h.midlet.ftpm != null && d == h.midlet.ftpm.list);
        h.waitIdle();
    }

    static void openPhoneRoot(Harness h) throws Exception {
        // Waits for the root list to be filled before choosing c/.
        h.waitFor(d -> h.midlet.fm != null && d == h.midlet.fm.list && h.midlet.fm.list.size() > 0);
        choose(h, "c/", h.midlet.open);
        // A non-empty rootPath shows the manager has entered the root.
        h.waitFor(d -> d == h.midlet.fm.list && h.midlet.fm.rootPath.length() > 0);
        h.waitIdle();
    }

    static void newFile(Harness h, String name) throws Exception {
        h.press("Созд. файл");
        NewFileForm f = (NewFileForm) h.waitFor(d -> d instanceof NewFileForm);
        f.nameField.setString(name);
        // Type index 0 is the one that opens a WmlEditor, as the wait below requires.
        f.typeGroup.setSelectedIndex(0, true);
        h.press("Создать");
        h.waitFor(d -> h.midlet.editor instanceof WmlEditor && d == ((Editor) h.midlet.editor).list);
    }

    static void openDeck(Harness h, String name) throws Exception {
        choose(h, name, h.midlet.open);
        // Opening a file first shows a list of modes, identified by Блочным as its first row.
        h.waitFor(d -> d instanceof javax.microedition.lcdui.List && "Блочным".equals(((javax.microedition.lcdui.List) d).getString(0)));
        choose(h, "Блочным", h.midlet.open);
        // More than two rows, the count of a new file, shows the file's own rows are loaded.
        h.waitFor(d -> h.midlet.editor instanceof WmlEditor && d == ((Editor) h.midlet.editor).list
                && ((Editor) h.midlet.editor).list.size() > 2);
        h.waitIdle();
    }

    static void fire(Harness h, Command c) {
        // Sends the command to whatever screen is current through the display access.
        MIDletBridge.getMIDletAccess(h.midlet).getDisplayAccess().commandAction(c, h.current());
    }

    /** Selects the row labelled label on the current list and presses cmd (its select command). */
    static void choose(Harness h, String label, Command cmd) throws Exception {
        // The current screen must be a List, or the cast fails.
        javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) h.current();
        for (int i = 0; i < l.size(); i++) {
            if (l.getString(i).equals(label)) {
                l.setSelectedIndex(i, true);
                fire(h, cmd);
                return;
            }
        }
        // Names the missing row and describes the list in the failure.
        throw new AssertionError("no row " + label + " on " + Harness.describe(l));
    }

    /** The editor's rows as label/icon. */
    static String rows(Harness h) {
        Editor e = (Editor) h.midlet.editor;
        // Icons are matched by identity, so a row whose image is none of these fields is labelled
        // ?.
        Object[][] icons = { { e.cardIcon, "card" }, { e.centerAlignIcon, "acenter" }, { e.leftAlignIcon, "aleft" },
                { e.rightAlignIcon, "aright" }, { e.asIsAlignIcon, "aasis" }, { e.textIcon, "text" }, { e.linkIcon, "link" },
                { e.imageIcon, "img" }, { e.imageLinkIcon, "limg" }, { e.brIcon, "br" }, { e.inputIcon, "input" },
                { e.selectIcon, "select" }, { e.backIcon, "back" }, { e.buttonIcon, "button" }, { e.submitIcon, "submit" },
                { e.wmlCodeIcon, "wcode" } };
        List<String> out = new ArrayList<>();
        for (int i = 0; i < e.list.size(); i++) {
            Image img = e.list.getImage(i);
            String name = "?";
            for (Object[] o : icons) {
                if (o[0] == img) {
                    name = (String) o[1];
                }
            }
            out.add(e.list.getString(i) + "/" + name);
        }
        return String.join(" ", out);
    }

    static String read(File f) throws Exception {
        // Decodes as UTF-8, matching write.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }
}
