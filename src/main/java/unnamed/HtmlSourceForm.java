package unnamed;

import wen.wExplorer;

// source form of type 'h'
public final class HtmlSourceForm extends SourceForm {

	/**
	 * mode is passed on unchanged, as in the other tag forms.
	 */
	public HtmlSourceForm(wExplorer parent, String source, int mode) {
		// The 'h' selects this form's source type.
		super(parent, source, mode, 'h');
	}
}
