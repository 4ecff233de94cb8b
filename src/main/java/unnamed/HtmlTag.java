package unnamed;

import java.util.Hashtable;

/**
 * Parsed tag: attribute map plus whether it is a closing tag. The third constructor argument is
 * not used, and index is not set here.
 */
final public class HtmlTag
{
    public String tagName;
    public Hashtable attributes = new Hashtable();
    public boolean closing;
    public int index;
    
    public HtmlTag(String tagName)
    {
        this(tagName, false, false);
    }

    public HtmlTag(String p_tagName, boolean p_closing, boolean p_selfClosing)
    {
        tagName = p_tagName;
	closing = p_closing;
    }
}
