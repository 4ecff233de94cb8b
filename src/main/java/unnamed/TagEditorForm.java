/*
 * Base form for the editor's tag dialogs. Subclasses lay out their items with the create helpers,
 * which read the current markup from an HtmlParser and append themselves to the form, and then
 * implement buildText from those items. buildTag turns the font, size, colour, link and marquee
 * choices into matching opening and closing tags, and lineBreakTag adds the wrap choice. On the OK
 * command the built text is inserted next to the editor's selected line or written over it,
 * depending on mode.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public abstract class TagEditorForm extends Form implements CommandListener {
    public wExplorer explorer;
    /**
     * Mode 2 inserts after the selected line, 3 inserts before it, and 4 or any other value
     * replaces it; the same value also picks the title and the OK label.
     */
    public int mode;
    public Command okCommand;

    /**
     * Called from commandAction to get the complete line of markup that goes into the editor.
     */
    public abstract String buildText();

    public TagEditorForm(wExplorer aapp, int amode) {
        // titleFor has to be static because it runs inside the superclass constructor call, before
        // any field is set.
        super(titleFor(amode));
        switch (amode) {
        case 2:
        case 3:
            okCommand = new Command("Вставить", Command.OK, 1);
            break;
        case 4:
            okCommand = new Command("Заменить", Command.OK, 1);
            break;
        default:
            okCommand = new Command("Изменить", Command.OK, 1);
        }
        explorer = aapp;
        mode = amode;

        addCommand(okCommand);
        // The shared cancel command also reaches commandAction, where it skips the edit and only
        // refreshes the editor.
        addCommand(explorer.cancel);
        setCommandListener(this);
    }

    /**
     * The index order is fixed and buildTag relies on it: 0 bold, 1 italic, 2 underline, and with
     * advanced 3 strike, 4 marquee, 5 blink. Each option starts checked when the parser finds its
     * tag.
     */
    public final ChoiceGroup createFontGroup(HtmlParser asettings,
            boolean advanced) {
        ChoiceGroup cg = new ChoiceGroup("Шрифт:", ChoiceGroup.MULTIPLE, new String[] {
                "жирный", "наклонный", "подчекнутый" },
                new Image[] { null, null, null });

        cg.setSelectedFlags(new boolean[] {
                asettings.findTag("b", false) != null,
                asettings.findTag("i", false) != null,
                asettings.findTag("u", false) != null });

        // The extra options are appended after the first three flags are set, so their states are
        // set one by one by index.
        if (advanced) {
            cg.append("зачеркнутый", null);
            cg.append("бегущий", null);
            cg.append("мигающий", null);

            if (asettings.findTag("s", false) != null)
                cg.setSelectedIndex(3, true);

            if (asettings.findTag("marquee", false) != null)
                cg.setSelectedIndex(4, true);

            if (asettings.findTag("blink", false) != null)
                cg.setSelectedIndex(5, true);
        }

        append(cg);

        return cg;
    }

    public final ChoiceGroup createSizeGroup(HtmlParser asettings) {
        ChoiceGroup cg = new ChoiceGroup("Размер:", ChoiceGroup.EXCLUSIVE, new String[] {
                "нормальный", "маленький", "большой" },
                new Image[] { null, null, null });

        // An EXCLUSIVE group keeps only one selection; if both small and big are present, MIDP
        // selects the first true element, which is small. Index 0 (normal) adds no tag in
        // buildTag.
        cg.setSelectedFlags(new boolean[] {
                asettings.findTag("small", false) == null
                        && asettings.findTag("big", false) == null,
                asettings.findTag("small", false) != null,
                asettings.findTag("big", false) != null });

        append(cg);

        return cg;
    }

    public final TextField createColorField(HtmlParser asettings) {
        String color = "";
        HtmlTag t;

        if ((t = asettings.findTag("font", false)) != null) {
            String c = (String) (t.attributes.get("color"));

            if (c != null)
                color = TextUtil.unescapeWml(c);
        }

        // The field's capacity is at least 20 characters, or the existing colour's length when
        // that is longer.
        TextField cf = new TextField("Цвет:", color, Math.max(20, color.length()), TextField.ANY);
        cf.setLayout(TextField.LAYOUT_LEFT);
        append(cf);

        return cf;
    }

    public final ChoiceGroup createScrollGroup(HtmlTag marquee) {
        boolean scroll = true;
        String behav;

        // Only behavior="alternate" selects two-way scrolling at index 1; a missing or different
        // value keeps one-way, which buildTag writes back as scroll.
        if ((behav = (String) (marquee.attributes.get("behavior"))) != null
                && behav.equals("alternate"))
            scroll = false;

        ChoiceGroup cg = new ChoiceGroup("Тип прокрутки:", ChoiceGroup.EXCLUSIVE, new String[] {
                "однонаправленная", "двунаправленная" }, new Image[] { null,
                null });

        cg.setSelectedFlags(new boolean[] { scroll, !scroll });

        append(cg);

        return cg;
    }

    public final ChoiceGroup createDirectionGroup(HtmlTag marquee) {
        ChoiceGroup cg = new ChoiceGroup("Направление прокрутки:", ChoiceGroup.EXCLUSIVE,
                new String[] { "влево", "вправо", "вверх", "вниз" },
                new Image[] { null, null, null, null });

        String dir;

        // A direction other than right, up or down, or a missing attribute, selects left at index
        // 0, the same fallback buildTag uses when writing it.
        if ((dir = (String) (marquee.attributes.get("direction"))) != null) {
            if (dir.equals("right"))
                cg.setSelectedIndex(1, true);
            else if (dir.equals("up"))
                cg.setSelectedIndex(2, true);
            else if (dir.equals("down"))
                cg.setSelectedIndex(3, true);
            else
                cg.setSelectedIndex(0, true);
        } else
            cg.setSelectedIndex(0, true);

        append(cg);

        return cg;
    }

    public final ChoiceGroup createWrapGroup(HtmlParser asettings) {
        int br_count = asettings.countTagsNamed("br");

        // Index 0 means wrap, which makes lineBreakTag return <br/>.
        ChoiceGroup cg = new ChoiceGroup("Перенос:", ChoiceGroup.EXCLUSIVE, new String[] { "да",
                "нет" }, new Image[] { null, null });

        // wrap is preselected when the text has a <br> or is empty
        boolean wrap = br_count > 0 || asettings.size() == 0;
        cg.setSelectedFlags(new boolean[] { wrap, !wrap });

        append(cg);

        return cg;
    }

    public final String buildTag(ChoiceGroup fontChoice,
            ChoiceGroup sizeChoice, boolean start) {
        // Short form that passes null for the link, the colour and both marquee groups.
        return buildTag(fontChoice, sizeChoice, start, null, null, null, null);
    }

    /**
     * With start true this returns the opening tags; otherwise it returns the closing tags in
     * reverse order, so the tags nest properly. For an advanced group with bold and underline
     * checked and size big, start gives <big><b><u> and end gives </u></b></big>.
     */
    public final String buildTag(ChoiceGroup fc, ChoiceGroup sc, boolean start,
            String link, String color, ChoiceGroup scroll, ChoiceGroup dir) {
        String tag = "";

        // Six slots cover the advanced group; with the basic three-option group, slots 3 to 5 stay
        // false.
        boolean[] bl = new boolean[6];
        fc.getSelectedFlags(bl);
        int size = sc.getSelectedIndex();
        // the font group has the strike, marquee and blink options
        boolean advanced = fc.size() > 3;

        if (start) {
            // The marquee tag is opened outside all the others. A null scroll or dir group leaves
            // its attribute empty, and loop="-1" is always written.
            if (advanced && bl[4]) {
                tag += "<marquee behavior=\"";

                if (scroll != null)
                    tag += scroll.getSelectedIndex() == 1 ? "alternate"
                            : "scroll";

                tag += "\" direction=\"";

                if (dir != null) {
                    int si;
                    if ((si = dir.getSelectedIndex()) == 1)
                        tag += "right";
                    else if (si == 2)
                        tag += "up";
                    else if (si == 3)
                        tag += "down";
                    else
                        tag += "left";
                }

                tag += "\" loop=\"-1\">";
            }

            // link
            if (link != null) {
                tag += "<a href=\"";
                tag += TextUtil.escapeWml(link);
                tag += "\">";
            }

            // font
            if (color != null && !color.equals("")) {
                tag += "<font color=\"";
                tag += TextUtil.escapeWml(color);
                tag += "\">";
            }

            if (size == 1)
                tag += "<small>";
            else if (size == 2)
                tag += "<big>";

            if (advanced && bl[3])
                tag += "<s>";

            if (bl[0])
                tag += "<b>";

            // The advanced group opens underline before italic, while the basic group opens italic
            // before underline; the closing branch mirrors each order.
            if (advanced) {
                if (bl[2])
                    tag += "<u>";

                if (bl[1])
                    tag += "<i>";

                if (bl[5])
                    tag += "<blink>";
            } else {
                if (bl[1])
                    tag += "<i>";

                if (bl[2])
                    tag += "<u>";
            }
        } else {
            if (advanced) {
                if (bl[5])
                    tag += "</blink>";

                if (bl[1])
                    tag += "</i>";

                if (bl[2])
                    tag += "</u>";
            } else {
                if (bl[2])
                    tag += "</u>";

                if (bl[1])
                    tag += "</i>";
            }

            if (bl[0])
                tag += "</b>";

            // fc.size() >= 4 is the same test as advanced.
            if (fc.size() >= 4 && bl[3])
                tag += "</s>";

            if (size == 1)
                tag += "</small>";
            else if (size == 2)
                tag += "</big>";

            // Opening and closing both depend only on the color string, so the same string must be
            // passed to both calls to keep the tags balanced.
            if (color != null && !color.equals(""))
                tag += "</font>";

            // </a> closes a given link in either group; </marquee> only the advanced one.
            if (link != null)
                tag += "</a>";

            if (advanced) {
                if (bl[4])
                    tag += "</marquee>";
            }
        }

        return tag;
    }

    /**
     * Index 0 is the wrap option from createWrapGroup; any other selection adds nothing.
     */
    public final String lineBreakTag(ChoiceGroup ctypeChoice) {
        if (ctypeChoice.getSelectedIndex() == 0)
            return "<br/>";

        return "";
    }

    /**
     * Mode 2 inserts at the selected index plus one, after the selection, and mode 3 inserts at
     * the selected index, before it. The editor refresh at the end runs for every command,
     * including cancel.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            switch (mode) {
            case 2:
                ((Editor) explorer.editor).insertLine(buildText(),
                        ((Editor) explorer.editor).getSelectedIndex() + 1);
                break;
            case 3:
                ((Editor) explorer.editor).insertLine(buildText(),
                        ((Editor) explorer.editor).getSelectedIndex());
                break;
            default:
                ((Editor) explorer.editor).setLine(buildText());
                break;
            }
        }

        explorer.editor.refresh();
    }

    /**
     * Maps mode to the form title: 2 is insert after, 3 is insert before, 4 is replace, and
     * anything else is edit.
     */
    public static final String titleFor(int mode) {
        if (mode == 2)
            return "Вставить после";
        else if (mode == 3)
            return "Вставить до";
        else if (mode == 4)
            return "Заменить";
        else
            return "Редактировать";
    }
}
