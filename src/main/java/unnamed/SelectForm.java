/*
 * Edits a WML select element. The constructor parses the text into a name, an optional default
 * value, a multiple flag, a line-break choice and a list of options, and buildText writes the
 * whole select back out. Option data lives in four parallel vectors indexed like optionGroup,
 * whose labels read "text=>value", with "*" appended when the option is selected. The Add and Edit
 * commands open an OptionForm bound to this form. Delete removes the selected entry from the group
 * and from all four vectors. Any other command goes to the TagEditorForm handler.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class SelectForm
	extends TagEditorForm {

	public HtmlParser wmlDoc;
	public TextField nameField;
	public ChoiceGroup multipleGroup;
	public TextField defaultField;
	/**
	 * All four vectors must stay the same size as optionGroup. Every add, update and delete
	 * touches each of them. optionValues holds the value attribute, and optionTexts holds the
	 * option's body text.
	 */
	public Vector optionTexts;
	public Vector optionValues;
	public Vector onPickCodes;
	public Vector selectedFlags;
	public ChoiceGroup postGroup;
	public ChoiceGroup optionGroup;
	public Command deleteCommand;
	public Command editCommand;
	public Command addCommand;
	/**
	 * When true, no default-value field is created, defaultField stays null and buildText writes
	 * no value attribute. The flag is also passed on to every OptionForm.
	 */
	public boolean hideDefault;

	public SelectForm(wExplorer exp, String text, int text_encoding_type,
						boolean hideDefault) {
		super(exp, text_encoding_type);
		int kind;
		HtmlTag tag;

		this.hideDefault = hideDefault;

		optionTexts = new Vector();
		optionValues = new Vector();
		onPickCodes = new Vector();
		selectedFlags = new Vector();

		wmlDoc = new HtmlParser();
		wmlDoc.parse(text);
		String s1 = "";
		String s2 = "";
		boolean multiple = false;

		if ( (tag = wmlDoc.findTag("select", false)) != null) {
			String s;
			if ( (s = ( (String) tag.attributes.get("name"))) != null) {
				s1 = s;
			}
			if ( (s = ( (String) tag.attributes.get("value"))) != null) {
				s2 = s;
			}
			// Only the exact text "true" sets multiple, so "TRUE" or "1" leave it false.
			if ( (s = ( (String) tag.attributes.get("multiple"))) != null &&
				s.equals("true")) {
				multiple = true;
			}
		}

		// текст
		nameField = new TextField("Название:", TextUtil.unescapeWml(s1), Math.max(30, s1.length()),
								  TextField.ANY);
		nameField.setLayout(TextField.LAYOUT_LEFT);
		append(nameField);
		if (!hideDefault) {
			defaultField = new TextField("Значение по умолч.:",
										 TextUtil.unescapeWml(s2), Math.max(30, s2.length()),
										 TextField.ANY);
			defaultField.setLayout(TextField.LAYOUT_LEFT);
			append(defaultField);
		}

		multipleGroup = new ChoiceGroup("Многострочный:", ChoiceGroup.EXCLUSIVE,
										new String[] {
										"нет", "да"}, new Image[2]);
		// Index 0 is "нет" and index 1 is "да". buildText reads index 1 as multiple.
		multipleGroup.setSelectedFlags( (new boolean[] {
									  !multiple, multiple}));
		append(multipleGroup);

		// перенос
		postGroup = createWrapGroup(wmlDoc);

		// опции
		optionGroup = new ChoiceGroup("Опции выбора:", ChoiceGroup.EXCLUSIVE);
		append(optionGroup);
		// kind holds the index of the last option found. Starting at 0, the first search begins at
		// index 1.
		kind = 0;
		// Each search resumes just past the last option found, at tag.index + 1. The first text
		// after an option tag becomes its body.
		while ( (tag = wmlDoc.findTagFrom("option", false, kind + 1)) != null) {
			String s;
			String s3 = (s = ( (String) tag.attributes.get("value"))) != null ?
				s : "";
			optionValues.addElement(s3);
			String s4 = (s = ( (String) tag.attributes.get("onpick"))) != null ?
				s : "";
			onPickCodes.addElement(s4);
			// The selected attribute counts by its presence alone: any value, even an empty one,
			// stores "1".
			String s5 = (s = ( (String) tag.attributes.get("selected"))) != null ?
				"1" : "";
			selectedFlags.addElement(s5);
			String s6 = (s = wmlDoc.findTextFrom(tag.index + 1)) != null ? s : "";
			optionTexts.addElement(s6);
			// An option with text "Red" and value "r" that is selected shows as "Red=>r*".
			optionGroup.append(s6 + "=>" + s3 + (s5.length() > 0 ? "*" : ""), null);
			kind = tag.index;
		}

		// команды
		addCommand = new Command("Добавить опцию", Command.OK, 1);
		addCommand(addCommand);

		// Delete and Edit are added only when there is at least one option, since both act on the
		// selected index.
		if (optionGroup.size() > 0) {
			optionGroup.setSelectedIndex(0, true);

			deleteCommand = new Command("Удалить опцию", Command.OK, 1);
			addCommand(deleteCommand);

			editCommand = new Command("Изменить опцию", Command.OK, 1);
			addCommand(editCommand);
		}
	}

	/**
	 * Rewrites the currently selected option in the group and in all four vectors. Marking it
	 * selected first clears every other mark, so it becomes the only option with "*".
	 */
	public final void updateOption(String text, String value, String pick,
								boolean isSelected) {
		int index = optionGroup.getSelectedIndex();
		if (isSelected) {
			clearSelection();
		}
		optionGroup.set(index,
						text + "=>" + value + (isSelected ? "*" : ""),
						null);
		optionTexts.setElementAt(text, index);
		optionValues.setElementAt(value, index);
		onPickCodes.setElementAt(pick, index);
		selectedFlags.setElementAt(isSelected ? "1" : "", index);
	}

	public final void addOption(String text, String value, String pick,
							 boolean isSelected) {
		if (isSelected) {
			clearSelection();
		}
		optionGroup.append(text + "=>" + value + (isSelected ? "*" : ""),
						   null);

		optionTexts.addElement(text);
		optionValues.addElement(value);
		onPickCodes.addElement(pick);
		selectedFlags.addElement(isSelected ? "1" : "");
		// This is the first option after an empty list, so it is selected. Delete and Edit are
		// created if the constructor did not create them, then attached.
		if (optionGroup.size() == 1) {
			optionGroup.setSelectedIndex(0, true);
			if (deleteCommand == null) {
				deleteCommand = new Command("Удалить опцию", Command.OK, 1);
			}
			addCommand(deleteCommand);
			if (editCommand == null) {
				editCommand = new Command("Изменить опцию", Command.OK, 1);
			}
			addCommand(editCommand);
		}

	}

	/**
	 * Clears every selected flag and strips a trailing "*" from each label, so the group and the
	 * flags agree.
	 */
	public final void clearSelection() {
		int i;
		String label;
		for (i = 0; i < selectedFlags.size(); i++) {
			selectedFlags.setElementAt("", i);
		}
		for (
			i = 0; i < optionGroup.size(); i++) {
			if ( (label = optionGroup.getString(i)).endsWith("*")) {
				optionGroup.set(i, label.substring(0, label.length() - 1), null);
			}
		}
	}

	/**
	 * The name is always written, even when empty. The value attribute appears only when the
	 * default field exists and is non-empty. Option values, onpick code and body text are escaped.
	 * With name "c", not multiple, and one selected option "Red" with value "r", the result is
	 * <select name="c"><option value="r" selected>Red</option></select>, followed by the tag from
	 * lineBreakTag.
	 */
	public final String buildText() {

		String s = "<select name=\"" + TextUtil.escapeWml(nameField.
			getString()) + "\"";
		if (defaultField != null && defaultField.getString().length() > 0) {
			s += " value=\"" + TextUtil.escapeWml(defaultField.getString()) +
				"\"";
		}
		s += (multipleGroup.getSelectedIndex() == 1 ? " multiple=\"true\"" : "");
		s += ">";

		for (int i = 0; i < optionValues.size(); i++) {
			String s2 = (String) optionValues.elementAt(i);
			String s3 = (String) onPickCodes.elementAt(i);
			String value = (String) optionTexts.elementAt(i);
			String s4 = (String) selectedFlags.elementAt(i);

			s += "<option value=\"";
			s += TextUtil.escapeWml(s2);
			s += "\"";
			if (s3.length() > 0) {
				s += " onpick=\"";
				s += TextUtil.escapeWml(s3);
				s += "\"";
			}
			if (s4.equals("1")) {
				s += " selected";
			}
			s += ">";
			s += TextUtil.escapeWml(value);

			s += "</option>";
		}

		s += "</select>";
		s += lineBreakTag(postGroup);
		return s;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == addCommand) {
			OptionForm f = new OptionForm(explorer, this, false, hideDefault);
			Display.getDisplay(explorer).setCurrent(f);
			return;
		}
		else if (command == editCommand) {
			OptionForm f = new OptionForm(explorer, this, true, hideDefault);
			// Edit loads the currently selected option into the OptionForm. A stored flag of "1"
			// means selected.
			int index = optionGroup.getSelectedIndex();

			boolean selected = false;
			String s = null;
			if ( (s = (String) selectedFlags.elementAt(index)) != null &&
				s.equals("1")) {
				selected = true;
			}
			f.setValues( (String) optionTexts.elementAt(index),
						(String) optionValues.elementAt(index),
						(String) onPickCodes.elementAt(index), selected);
			Display.getDisplay(explorer).setCurrent(f);
			return;
		}
		else if (command == deleteCommand) {
			// After a delete, the selection goes back to the first option. When no options remain,
			// Delete and Edit are removed, since there is no index left for them.
			int index = optionGroup.getSelectedIndex();
			optionGroup.delete(index);

			optionTexts.removeElementAt(index);
			optionValues.removeElementAt(index);
			onPickCodes.removeElementAt(index);
			selectedFlags.removeElementAt(index);

			if (optionGroup.size() > 0) {
				optionGroup.setSelectedIndex(0, true);
			}
			else {
				removeCommand(deleteCommand);
				removeCommand(editCommand);
			}
			return;
		}

		super.commandAction(command, displayable);
	}

}
