package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * SourceForm class.
 * This class implements form for editing source code of html/wml.
 */
public class SourceForm extends TagEditorForm {
	// text field
    public TextField codeField;
    // char marker (h == html; w == wml)
    public char marker;
    
    /**
     * SourceForm constructor.
     * @param explorer is instance of wExplorer
     * @param source is using source code
     * @param mode is passed on to the base form
     */
    public SourceForm(wExplorer explorer, String source, int mode) {
		// Without a tag type the form treats the code as WML.
		this(explorer, source, mode, 'w');
	}
	
	/**
     * SourceForm constructor.
     * @param explorer is instance of wExplorer
     * @param source is using source code
     * @param mode is passed on to the base form
     * @param tagType is 'h' for html code, otherwise wml code
     */
	public SourceForm(wExplorer explorer, String source, int mode, char tagType) {
		super(explorer, mode);        
        marker = tagType;
        
		// Any tagType other than 'h' gives the WML label.
		if(tagType == 'h')
			codeField = new TextField("HTML \u043a\u043e\u0434", source, 1000, TextField.ANY);
		else
			codeField = new TextField("WML \u043a\u043e\u0434", source, 1000, TextField.ANY);
		
		codeField.setLayout(Item.LAYOUT_LEFT);
		
		append(codeField);
	}
	
	/**
     * Generates output line; code not starting with the c marker gets this form's marker.
     * @return output line
     */
	public final String buildText() {
		// Code already tagged with the c marker is returned unchanged; everything else is prefixed
		// with this form's marker, e.g. marker 'h' and "<b>x</b>" give "<!--h--><b>x</b>".
		if(codeField.getString().startsWith("<!--c-->")) {
			return codeField.getString();
		}
		else {
			// No check is made for other existing markers, so editing a line that already starts
			// with "<!--h-->" prefixes it again.
			return "<!--"+marker+"-->"+codeField.getString();
		}
	}
}
