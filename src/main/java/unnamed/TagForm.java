/*
 * Edits one markup text element. The constructor parses the given tag text, puts its unescaped
 * text into a field, and builds font, size and wrap choice groups from the parsed settings.
 * buildText joins the opening tag, the escaped text, the closing tag and a line-break tag, in that
 * order.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public class TagForm extends TagEditorForm
{
	public TextField textField;
	public ChoiceGroup wrapChoice;
	public ChoiceGroup fontChoice;
	public ChoiceGroup sizeChoice;
	
	public HtmlParser settings=new HtmlParser();

	public TagForm(wExplorer mainMidlet,String tagText,int mode)
	{
		this(mainMidlet,tagText,mode,false);
	}


	public TagForm(wExplorer mainMidlet,String tagText,int mode,boolean isHeading)
	{
		super(mainMidlet,mode);

		settings.parse(tagText);
		
		String text=settings.findTextFrom(0);
		// Text is unescaped here and escaped again in buildText, so the field holds plain
		// characters; when no text is found the field starts empty.
		if(text!=null) text=TextUtil.unescapeWml(text);
		else text="";

		textField=new TextField("Текст:",text,1000,TextField.ANY);
		textField.setLayout(Item.LAYOUT_LEFT);
		append(textField);
		
		fontChoice=createFontGroup(settings,isHeading);
		sizeChoice=createSizeGroup(settings);
		wrapChoice=createWrapGroup(settings);
	}


	public String buildText()
	{
		String startTag=buildTag(fontChoice,sizeChoice,true);
		String text=startTag+TextUtil.escapeWml(textField.getString());
		String endTag=buildTag(fontChoice,sizeChoice,false);
		text=text+endTag;
		
		String wrapTag=lineBreakTag(wrapChoice);
		
		text=text+wrapTag;

		return text;
	}
}
