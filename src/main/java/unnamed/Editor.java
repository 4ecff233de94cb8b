/*
 * Abstract base for a line-oriented markup editor. The document is held as the parallel vectors
 * lines and lineTypes and shown as rows of an implicit List. Each edit here changes lines and then
 * rebuilds the view by passing getString() back to the subclass's setString. Selecting a row fires
 * blockCommand, which takes a caption from the row's icon and a bit mask of allowed actions,
 * records the row in pendingIndex and opens an EditMenu. Save queues the task given to
 * setSaveTask, and discard queues an EditorCloseTask for the page given to setReturnPage.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import wen.wExplorer;

public abstract class Editor implements ScreenHost, CommandListener 
{
    public wExplorer explorer;
    public BrowserScreen page;
    public Task pendingTask = null;
    public String url = "";
    public String title = "";
    
    
    /**
     * Set as the List's select command, so choosing a row runs the blockCommand branch of
     * commandAction.
     */
    public Command blockCommand = new Command("Блок", Command.OK, 1);
    public Command discardCommand = new Command("Не сохр.", Command.CANCEL, 1);
    
    
    public List list;
    public Image leftAlignIcon;
    public Image rightAlignIcon;
    public Image centerAlignIcon;
    public Image asIsAlignIcon;
    public Image brIcon;
    public Image linkIcon;
    public Image textIcon;
    public Image imageIcon;
    public Image imageLinkIcon;
    /**
     * loadIcons does not assign cardIcon, buttonIcon, backIcon, wmlCodeIcon, submitIcon,
     * titleIcon, hrIcon or htmlCodeIcon, so they stay null until set. blockCommand compares row
     * images against them by reference.
     */
    public Image cardIcon;
    public Image buttonIcon;
    public Image backIcon;
    public Image wmlCodeIcon;
    public Image inputIcon;
    public Image selectIcon;
    public Image submitIcon;
    public Image titleIcon;
    public Image hrIcon;
    public Image htmlCodeIcon;
    
    /**
     * moveUp will not swap the row below this index with it, and blockCommand withholds the
     * movement bits for this row; -1 matches no row.
     */
    public int blockedIndex = -1;
    /**
     * Offset of the row whose edit menu blockCommand opened most recently.
     */
    public int pendingIndex = -1;
    /**
     * Keys are row indexes turned into strings (index + ""); only whether a key is present is
     * tested, never its value.
     */
    public Hashtable upBlocked = new Hashtable();
    public Hashtable downBlocked = new Hashtable();
    
    public boolean dirty = false;
    public Vector lines = new Vector();
    public Vector lineTypes = new Vector();
    public boolean isHtml;
    
    public abstract void editLine(int p_type);
    public abstract void setString(String p_text);
    public abstract String getString();
    
    public Editor(wExplorer p_explorer, boolean p_isHtml)
    {
        explorer = p_explorer;
        isHtml = p_isHtml;
        
        // initList reads explorer.save and explorer.templates, so explorer must already be set;
        // the list starts with the empty title.
        initList();        
        loadIcons();
    }
    
    public final void initList()
    {
        list = new List(title, Choice.IMPLICIT);
        list.setSelectCommand(blockCommand);
        list.addCommand(explorer.save);
        list.addCommand(explorer.templates);
        list.addCommand(discardCommand);
        list.setCommandListener(this);
    }
    
    public void loadIcons() 
    {
        // Each image sits in its own try block, so a missing resource leaves only that field null
        // and the other icons still load.
        try 
        {
            leftAlignIcon = Image.createImage("/aleft.png");
        }
	catch (Exception e) {}
        
        try
        {
            rightAlignIcon = Image.createImage("/aright.png");
        }
	catch (Exception e) {}
        
        try
        {
            centerAlignIcon = Image.createImage("/acenter.png");
        }
	catch (Exception e) {}
	
        try
        {
            asIsAlignIcon = Image.createImage("/aasis.png");
        }
	catch (Exception e) {}
        
        try
        {
            brIcon = Image.createImage("/br.png");
        }
	catch (Exception e) {}
        
        try
        {
            linkIcon = Image.createImage("/link.png");
        }
	catch (Exception e) {}
        
        try
        {
            textIcon = Image.createImage("/text.png");
        }
	catch (Exception e) {}
        
        try
        {
            imageIcon = Image.createImage("/img.png");
        }
	catch (Exception e) {}
        
        try
        {
            imageLinkIcon = Image.createImage("/limg.png");
        }
	catch (Exception e) {}
        
        try
        {
            inputIcon = Image.createImage("/input.png");
        }
	catch (Exception e) {}
        
        try
        {
            selectIcon = Image.createImage("/select.png");
        }
	catch (Exception e) {}
    }

    public final void setTitle(String title)
    {
        list.setTitle(title);
        this.title = title;
    }
    
    public final void setStatus(String url)
    {
        this.url = url;
    }
    
    public final void setReturnPage(BrowserScreen page) 
    {
        this.page = page;
    }
    
    public final void setSaveTask(Task task) 
    {
        pendingTask = task;
    }

    public final void refresh()
    {
        Display.getDisplay(explorer).setCurrent(list);
    }
    
    public abstract void insertText(String text);
    
    public final String abbreviateLabel(HtmlParser element, String p_label)
    {
	int count = element.size();
	Object node;
	String label;
	
	// Labels of 12 or more characters keep their first 11 and gain "...", so "Hello world!"
	// becomes "Hello world...".
	if (p_label.length() < 12)
	    label = p_label;
	else 
	    label = p_label.substring(0, 11) + "...";
	
	// a trailing <br> is shown as a pilcrow
	if ((node = element.getNode(count - 1)) instanceof HtmlTag)
	    if (((HtmlTag)node).tagName.equals("br"))
		label += "\u00B6";
        
	return label;
    }
    
    public final void deleteLine()
    {
        int index = list.getSelectedIndex();
        
        // Before a type 1 row is removed, "</p>" is put in front of the text of the next type 2
        // row after it; only the first such row is changed.
        if (getSelectedType() == 1)
        {
            for (int i = index + 1; i < lineTypes.size(); i++)
            {
                if (getLineType(i) == 2)
                {
                    lines.setElementAt("</p>" + lines.elementAt(i), i);
                    break;
                }
            }
        }
        
	// Only lines loses the row here; the list is then rebuilt from the new text.
	lines.removeElementAt(index);
        setString(getString());
    }
    
    public final void moveUp()
    {
        int index = list.getSelectedIndex() - 1;
        String line;
        
        // index is the row above the selection, and requiring it to be above 1 means the selection
        // must be row 3 or lower. So rows 0 to 2 never move up, and rows 0 and 1 are never pushed
        // down. Selecting row 3 swaps rows 3 and 2.
        if (index > 1)
        {
            if (index != blockedIndex && upBlocked.get(index + "") == null)
            {
		line = (String)lines.elementAt(list.getSelectedIndex());
		lines.setElementAt(lines.elementAt(index), list.getSelectedIndex());
		lines.setElementAt(line, index);
                setString(getString());
            }
        }
    }
    
    public final void moveDown()
    {
        String line;
        int index = list.getSelectedIndex() + 1;
    
        // The target is the row below, so the selection must not be the last row, and the swap is
        // refused when that row's index is a key in downBlocked.
        if (index < lines.size())
        {
            if (downBlocked.get(index + "") == null)
            {
		line = (String)lines.elementAt(list.getSelectedIndex());
		lines.setElementAt(lines.elementAt(index), list.getSelectedIndex());
		lines.setElementAt(line, index);
                setString(getString());
            }
        }
    }
    
    public final void duplicateLine()
    {
        // The copy is inserted at the selected index, so it takes the selected position and the
        // original moves down one row.
        lines.insertElementAt(lines.elementAt(list.getSelectedIndex()), list.getSelectedIndex());
	setString(getString());
    }
    
    public final String getLine()
    {
	return ((String)lines.elementAt(list.getSelectedIndex()));
    }
    
    public final int getLineType(int offset)
    {
	return ((Integer)lineTypes.elementAt(offset)).intValue();
    }
    
    public final int getSelectedType()
    {
	return ((Integer)lineTypes.elementAt(list.getSelectedIndex())).intValue();
    }
    
    public final int getSelectedIndex()
    {
	return list.getSelectedIndex();
    }
    
    public final void setLine(String p_line)
    {
	lines.setElementAt(p_line, getSelectedIndex());
        setString(getString());
    }
    
    public final void insertLine(String p_line, int p_position)
    {
        // p_position may equal lines.size(), which appends; any other out-of-range position is
        // ignored without notice.
        if ((p_position < 0) || (p_position > lines.size()))
            return;
        
	lines.insertElementAt(p_line, p_position);
	setString(getString());
    }
    
    public final int countDownBlocked()
    {
	return downBlocked.size();
    }
    
    final public void commandAction(Command command, Displayable screen)
    {
	if (command == discardCommand)
        {
            if (page != null)
                explorer.add_cmd(new EditorCloseTask(explorer, page));
        }
        else if (command == explorer.save)
        {
            // Dropping templates_list makes the next templates command build a fresh TemplateList.
            if (pendingTask != null)
                explorer.add_cmd(pendingTask);
            explorer.templates_list = null;
        }
        else if (command == explorer.templates)
        {
            // The template list is created only when first needed and is reused until a save
            // clears it.
            if (explorer.templates_list == null)
            {
                explorer.templates_list = new TemplateList(explorer);
            }

            explorer.templates_list.show();            
        }
        else if (command == blockCommand)
	{
	    // The icon of the selected row decides the menu caption; icons are compared by reference,
	    // and any unmatched image gets the last caption. A row with no image is taken first, since an
	    // icon that was never loaded is null too.
	    int p_type = 0;
	    int offset = list.getSelectedIndex();
	    String formTag = "";
	    Image image = list.getImage(offset);
	    
	    if (image == null)
		formTag = WmlInsertMenu.wmlLabel;
	    else if (image == leftAlignIcon)
		formTag = InsertBase.typeAlign + " влево";
	    else if (image == rightAlignIcon)
		formTag = InsertBase.typeAlign + " вправо";
	    else if (image == centerAlignIcon)
		formTag = InsertBase.typeAlign + " центр";
	    else if (image == asIsAlignIcon)
		formTag = InsertBase.typeAlign + " как есть";
	    else if (image == brIcon)
		formTag = InsertBase.typeLineBreak;
	    else if (image == linkIcon)
		formTag = InsertBase.typeLink;
	    else if (image == textIcon)
		formTag = InsertBase.typeText;
	    else if (image == imageIcon)
		formTag = InsertBase.typeImage;
	    else if (image == imageLinkIcon)
		formTag = InsertBase.typeImageLink;
	    else if (image == cardIcon)
		formTag = WmlInsertMenu.cardLabel;
 	    else if (image == backIcon)
		formTag = WmlInsertMenu.backLabel;
	    else if (image == buttonIcon)
		formTag = WmlInsertMenu.buttonLabel;
	    else if (image == inputIcon)
		formTag = InsertBase.typeInputField;
	    else if (image == selectIcon)
		formTag = InsertBase.typeChoose;
            else if (image == submitIcon)
                formTag = WmlInsertMenu.submitLabel;
	    else if (image == titleIcon)
		formTag = HtmlInsertMenu.HEADER;
            else if (image == htmlCodeIcon)
                formTag = HtmlInsertMenu.HTML_CODE;
	    else 
		formTag = WmlInsertMenu.wmlLabel;

	    // bit flags telling the edit menu which actions are allowed
	    if (getSelectedType() != 7)
		p_type |= 0x01;
	    // Type 7 rows lose bit 0x01; title (13) and card (1) rows lose bit 0x04, so nothing goes
	    // between them and their first paragraph.
	    if (getSelectedType() != 13 && getSelectedType() != 1)
		p_type |= 0x04;
	    
	    // The movement bits need the row to be neither blockedIndex nor an upBlocked key. With 10
	    // unblocked rows, a type 2 row at offset 4 gets every bit,
	    // 0x01|0x02|0x04|0x08|0x10|0x20|0x40|0x80 = 0xFF. At offset 0 bit 0x10 is missing, and on
	    // the last row bit 0x20 is missing.
	    if ((offset != blockedIndex) && (upBlocked.get(offset + "") == null))
            {
		p_type |= 0x02;
                if ((upBlocked.get((offset - 1) + "") == null) && (downBlocked.get((offset - 1) + "") == null)) 
                {
                    if ((downBlocked.get(offset + "") == null) && (offset > 0))
                        p_type |= 0x10;
                    p_type |= 0x08;
                }
                p_type |= 0x40 | 0x80;
                if (((offset != (lines.size() - 1)) && (downBlocked.get((offset + 1) + "") == null)) && ((upBlocked.get((offset + 1) + "") == null) && (downBlocked.get(offset + "") == null)))
		    p_type |= 0x20;
            }
            else if (getSelectedType() == 13)
            {
                p_type |= 0x08;
            }
 		
            // Records which row the menu was opened for.
            pendingIndex = offset;
	    Display.getDisplay(explorer).setCurrent(new EditMenu(explorer, formTag, p_type, isHtml));
	}
    }
}
