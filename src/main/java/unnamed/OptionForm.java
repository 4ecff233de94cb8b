/*
 * Adds or edits one option of a SelectForm. For an edit the caller fills the fields with setValues
 * after the constructor; on OK the values go to updateOption or addOption, chosen by isEdit. OK
 * and cancel both return to the select form.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Adds or edits one option of the select form. With hideOnpick (HTML) the onpick field is not
 * shown and the option keeps the onpick it came with.
 */
public final class OptionForm extends Form implements CommandListener {
    public wExplorer explorer;
    public SelectForm selectForm;
    public boolean isEdit;
    public TextField textField;
    public TextField valueField;
    public TextField onpickField;
    public ChoiceGroup selectedGroup;
    /**
     * Starts empty, so a new option under hideOnpick is passed an empty onpick.
     */
    public String onpick = "";

    public OptionForm(wExplorer explorer, SelectForm selectForm, boolean isEdit, boolean hideOnpick) {
        super(isEdit ? "Изменить опцию" : "Добавить опцию");
        this.explorer = explorer;
        this.selectForm = selectForm;
        this.isEdit = isEdit;

        textField = new TextField("Текст:", "", 100, TextField.ANY);
        textField.setLayout(TextField.LAYOUT_LEFT);
        append(textField);

        valueField = new TextField("Значение:", "", 100, TextField.ANY);
        valueField.setLayout(TextField.LAYOUT_LEFT);
        append(valueField);

        if (!hideOnpick) {
            onpickField = new TextField("URL при выборе (onpick):", "", 150, TextField.URL);
            onpickField.setLayout(TextField.LAYOUT_LEFT);
            append(onpickField);
        }

        // Two null images, one per label.
        selectedGroup = new ChoiceGroup("Выбрана:", ChoiceGroup.EXCLUSIVE,
                new String[] { "нет", "да" }, new Image[2]);
        // A new option starts as not selected.
        selectedGroup.setSelectedIndex(0, true);
        append(selectedGroup);

        addCommand(explorer.ok);
        addCommand(explorer.cancel);
        setCommandListener(this);
    }

    /**
     * Values come as the select form holds them and are unescaped for editing; the select form
     * escapes them again when it builds its line.
     */
    public final void setValues(String text, String value, String onpick, boolean selected) {
        textField.setString(TextUtil.unescapeWml(text));
        valueField.setString(TextUtil.unescapeWml(value));
        // Kept as passed, not unescaped, so that with hideOnpick the option gets back the onpick
        // it came with.
        this.onpick = onpick;
        if (onpickField != null)
            onpickField.setString(TextUtil.unescapeWml(onpick));
        // Index 1 is "да", the selected state.
        selectedGroup.setSelectedIndex(selected ? 1 : 0, true);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == explorer.ok) {
            // With the field shown, its text replaces the stored onpick.
            if (onpickField != null)
                onpick = onpickField.getString();

            if (isEdit)
                selectForm.updateOption(textField.getString(), valueField.getString(), onpick,
                        selectedGroup.getSelectedIndex() == 1);
            else
                selectForm.addOption(textField.getString(), valueField.getString(), onpick,
                        selectedGroup.getSelectedIndex() == 1);
        }

        // Cancel also lands here, leaving the select form unchanged.
        Display.getDisplay(explorer).setCurrent(selectForm);
    }
}
