package unnamed;

import wen.wExplorer;

// source form of type 'h'
public final class HeaderEntryForm extends SourceForm {

	public HeaderEntryForm(wExplorer parent, String title, int type) {
		// The 'h' selects this form's source type.
		super(parent, title, type, 'h');
	}
}
