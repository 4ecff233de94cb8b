package unnamed;

import java.util.Hashtable;

/**
 * Parsed tag: attribute map plus whether it is an empty element. The third constructor argument
 * and kind are not set here.
 */
final public class HtmlTag
{
    public String tagName;
    public Hashtable attributes = new Hashtable();
    public boolean empty;
    public int kind;
    
    public HtmlTag(String tagName)
    {
        this(tagName, false, false);
    }

    public HtmlTag(String p_tagName, boolean p_closing, boolean p_selfClosing)
    {
        tagName = p_tagName;
	empty = p_closing;
    }
}
