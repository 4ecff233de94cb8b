/*
 * Shows a form with alignment and line-mode choices, pre-filled from the first p tag in the given
 * source, and rebuilds an opening p tag from them. The constructor accepts only align left, center
 * or right and mode wrap or nowrap, compared in lowercase; anything else selects the as-is entry
 * at index 0. buildText puts "</p>" in front unless isFirst is set, so a paragraph that is not
 * first closes the one before it. It adds a background-color style only when bgColorField is set
 * and not empty.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * ParagraphForm class.
 * This class implements form for editing paragraph tag.
 */
public class ParagraphForm extends TagEditorForm {
	// align choise
    public ChoiceGroup alignGroup;
    // break choise
    public ChoiceGroup modeGroup;
    // background color field; used only when set
    public TextField bgColorField;
    // flag of first paragraph
    public boolean isFirst;
	// parser object
    public HtmlParser parser;

    /**
     * ParagraphForm constructor.
     * @param explorer is instance of wExplorer
     * @param source is using source code
     * @param insertionPoint is passed on to the base form
     * @param isFirst is true if current paragrpah is first; otherwise false 
     */
    public ParagraphForm(wExplorer explorer, String source, int insertionPoint, boolean isFirst) {
		super(explorer, insertionPoint);
		this.isFirst = isFirst;

		parser = new HtmlParser();
		parser.parse(source);
		
		// Only the first p tag is read. With no p tag, both groups default to index 0.
		HtmlTag tag = parser.findTag("p", false);
		
		String currentAlign = "";
		String currentbreak = "";
		
		if(tag != null) {
			String value;
			String values;
			
			if((value = (String)tag.attributes.get("align")) != null) {
				// Because values are lowercased, align="CENTER" selects center, and buildText then
				// writes it back as "center".
				values = value.toLowerCase();
				
				if(values.equals("left") || values.equals("center") || values.equals("right")) {
					currentAlign = values;
				}
			}
			
			if((value = (String)tag.attributes.get("mode")) != null) {
				values = value.toLowerCase();
				
				if(values.equals("wrap") || values.equals("nowrap")) {
					currentbreak = values;
				}
			}
		}
		
		alignGroup = new ChoiceGroup("\u0412\u044b\u0440\u0430\u0432\u043d\u0438\u0432\u0430\u043d\u0438\u0435:", Choice.EXCLUSIVE,
                                (new String[] { "\u043a\u0430\u043a \u0435\u0441\u0442\u044c", "\u0432\u043b\u0435\u0432\u043e", "\u0446\u0435\u043d\u0442\u0440", "\u0432\u043f\u0440\u0430\u0432\u043e" }),
                                new Image[] { null, null, null, null });
		// Exactly one flag is true, and the first is true when currentAlign is empty or unmatched.
		alignGroup.setSelectedFlags(new boolean[] { !currentAlign.equals("left") && !currentAlign.equals("center") && !currentAlign.equals("right"), currentAlign.equals("left"), currentAlign.equals("center"), currentAlign.equals("right") });
		append(alignGroup);
		
		modeGroup = new ChoiceGroup("\u0441\u0442\u0440\u043e\u043a\u0438:", Choice.EXCLUSIVE,
                                (new String[] { "\u043a\u0430\u043a \u0435\u0441\u0442\u044c", "\u0440\u0430\u0437\u0440\u044b\u0432\u043d\u044b\u0435", "\u043d\u0435\u0440\u0430\u0437\u0440\u044b\u0432\u043d\u044b\u0435" }),
                                new Image[] { null, null, null });
		// The mode flags follow the same rule: the as-is entry is chosen unless the value was wrap
		// or nowrap.
		modeGroup.setSelectedFlags(new boolean[] { !currentbreak.equals("wrap") && !currentbreak.equals("nowrap"), currentbreak.equals("wrap"), currentbreak.equals("nowrap") });
		append(modeGroup);
	}	
	
	/**
     * Generates output line
     * @return output line
     */
	public final String buildText() {
		String template = "";

		// The first paragraph has no earlier p to close, so it starts directly with "<p".
		if(!isFirst)
			template += "</p>";
		
		template += "<p";
		
		// The indexes follow the constructor's label order: 0 writes no align, then 1 left, 2
		// center and 3 right. For example, center with nowrap on a paragraph that is not first
		// gives </p><p align="center" mode="nowrap">.
		int style = alignGroup.getSelectedIndex();
		
		if (style > 0) {
			template += " align=\"";

			if (style == 1)
				template += "left";
			else if (style == 2)
				template += "center";
			else if (style == 3)
				template += "right";

			template += "\"";
		}
		
		style = modeGroup.getSelectedIndex();
		
		if (style > 0) {
			template += " mode=\"";

			if (style == 1)
				template += "wrap";
			else if (style == 2)
				template += "nowrap";

			template += "\"";
		}
		
		// bgColorField is null unless something sets it, and an empty string adds no style
		// attribute.
		if(bgColorField != null && bgColorField.getString().length() > 0) {
			template += " style=\"background-color:";

			template += bgColorField.getString();

			template += "\"";
		}
		
		template += ">";
		
		return template;
	}
}
