package unnamed;

import wen.wExplorer;

// source form of type 'h'
public final class HeaderEntryForm extends SourceForm {

	public HeaderEntryForm(wExplorer parent, String source, int mode) {
		// The 'h' selects this form's source type.
		super(parent, source, mode, 'h');
	}
}
