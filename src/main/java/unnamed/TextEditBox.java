/*
 * A plain-text editing screen built on TextBox. Besides save, discard and templates, it can copy
 * or cut a block into explorer.buffer, which other screens share. begin_block records the caret in
 * blockStart and swaps in the copy and cut commands. Copy or cut then takes the text between
 * blockStart and the current caret, in either order, and brings back the paste, reset and begin
 * commands. A leading '*' on the title shows that the buffer holds text, and it is added or
 * stripped as the buffer changes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

final public class TextEditBox extends TextBox implements ScreenHost, CommandListener
{
    public wExplorer explorer;
    public BrowserScreen page;
    public Command discardCommand;
    /**
     * Caret position where a block began, or -1 when no block is open.
     */
    public int blockStart = -1;
    public Task pendingTask = null;
    
    public TextEditBox(wExplorer p_explorer)
    {
        // Capacity starts at 10000 characters; setString and insertText raise it for longer text.
        super("", "", 10000, TextField.ANY);

        explorer = p_explorer;
        
	discardCommand = new Command("Не сохранять", Command.CANCEL, 1);
	this.addCommand(discardCommand);
        this.addCommand(explorer.templates);
        this.addCommand(explorer.save);
        this.addCommand(explorer.begin_block);

        // Paste and reset are offered at construction only if the buffer already holds text.
        if (!explorer.buffer.equals(""))
        {
            this.addCommand(explorer.paste_from_buffer);
            this.addCommand(explorer.reset_buffer);
        }
        
        this.setCommandListener(this);        
    }
    
    final public void setTitle(String p_title)
    {
        if (p_title.length() > 0)
        {
            // A '*' is added only to a non-empty title that lacks one, and only while the buffer
            // is non-empty, so it is never doubled.
            if ((p_title.charAt(0) != '*') && !explorer.buffer.equals(""))
            {
                super.setTitle("*" + p_title);
                return;
            }
        }

        super.setTitle(p_title);
    }

    final public void markModified()
    {
        String title = this.getTitle();
        
        if (title.length() > 0)
        {
            if ((title.charAt(0) != '*') && !explorer.buffer.equals(""))
            {
                super.setTitle("*" + title);
            }
        }
    }
    
    final public void clearModifiedMark()
    {
        String title = this.getTitle();
        
        if (title.length() > 0)
        {
            // Strips only one leading '*'.
            if (title.charAt(0) == '*')
                super.setTitle(title.substring(1, title.length()));
        }
    }
    
    final public void setString(String p_string)
    {
        // Clearing first means that if the new text is rejected, the box is left empty and the
        // exception is ignored. Text longer than the capacity raises the capacity first.
        super.setString("");
        if (p_string.length() > this.getMaxSize())
            this.setMaxSize(p_string.length());

        try
        {
            super.setString(p_string);
        }
        catch (Exception ignored) {}

        // A block begun on the old text is forgotten.
        blockStart = -1;
    }
    
    final public void insertText(String hint)
    {
        // With 9,990 characters, a 20-character hint and a capacity of 10,000, the capacity is
        // raised to 10,010 before the hint is inserted at the caret.
        if (this.size() + hint.length() > this.getMaxSize())
            this.setMaxSize(this.size() + hint.length());
        this.insert(hint, this.getCaretPosition());
    }
    
    final public void setStatus(String p_status)
    {
    }
    
    final public void setReturnPage(BrowserScreen p_page)
    {
        page = p_page;
    }

    final public void setSaveTask(Task task) 
    {
        pendingTask = task;
    }
    
    final public void refresh()
    {
        Display.getDisplay(explorer).setCurrent(this);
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
            if (pendingTask != null)
                explorer.add_cmd(pendingTask);
            explorer.templates_list = null;
        }
        else if (command == explorer.begin_block)
        {
            // The caret at this moment becomes one end of the block; the other end is the caret
            // when copy or cut is chosen.
            blockStart = this.getCaretPosition();
            clearModifiedMark();
            this.removeCommand(explorer.begin_block);
            this.removeCommand(explorer.paste_from_buffer);
            this.removeCommand(explorer.reset_buffer);
            this.addCommand(explorer.block_to_buffer);
            this.addCommand(explorer.cut_block);
        }
        else if (command == explorer.block_to_buffer)
        {
            int blockEnd = this.getCaretPosition();
                    
            // The caret may sit before or after blockStart: with blockStart 10 and caret 4,
            // characters 4 to 9 are copied. Equal positions empty the buffer, so markModified
            // below adds no '*'.
            if (blockStart < blockEnd)
            {
                explorer.buffer = this.getString().substring(blockStart, blockEnd);
            }
            else if (blockStart > blockEnd)
            {
                explorer.buffer = this.getString().substring(blockEnd, blockStart);
            }
            else explorer.buffer = "";
            
            this.removeCommand(explorer.block_to_buffer);
            this.removeCommand(explorer.cut_block);
            markModified();
            this.addCommand(explorer.paste_from_buffer);
            this.addCommand(explorer.reset_buffer);
            this.addCommand(explorer.begin_block);
            
            // An open template list is told to update its commands after the buffer changes.
            if (explorer.templates_list != null) 
                explorer.templates_list.updateCommands();
            
            blockStart = -1;
        }
        else if (command == explorer.cut_block)
        {
            int blockEnd = this.getCaretPosition();
                    
            if (blockStart < blockEnd)
            {
                explorer.buffer = this.getString().substring(blockStart, blockEnd);
                // The text is rebuilt through this class's setString, which raises the capacity if
                // needed and resets blockStart.
                setString(this.getString().substring(0, blockStart) + this.getString().substring(blockEnd, this.getString().length()));
            }
            else if (blockStart > blockEnd)
            {
                explorer.buffer = this.getString().substring(blockEnd, blockStart);
                setString(this.getString().substring(0, blockEnd) + this.getString().substring(blockStart, this.getString().length()));
            }

            // When blockStart equals the caret, neither the text nor the buffer changes, but the
            // commands are still swapped back.
            this.removeCommand(explorer.block_to_buffer);
            this.removeCommand(explorer.cut_block);
            // As after a copy: the cut text can be pasted, and the title shows the buffer.
            markModified();
            this.addCommand(explorer.paste_from_buffer);
            this.addCommand(explorer.reset_buffer);
            this.addCommand(explorer.begin_block);

            if (explorer.templates_list != null) 
                explorer.templates_list.updateCommands();
                        
            blockStart = -1;
        }
        else if (command == explorer.paste_from_buffer)
        {
            // Pastes at the caret through insertText.
            insertText(explorer.buffer);
            this.removeCommand(explorer.cut_block);
            // addCommand has no effect for a command already on the screen, so begin_block is
            // never doubled.
            this.addCommand(explorer.begin_block);
        }
        else if (command == explorer.reset_buffer)
        {
            // Clearing blockStart abandons any open block; emptying the buffer is why the '*' mark
            // goes and paste and reset are withdrawn.
            blockStart = -1;
            explorer.buffer = "";
            clearModifiedMark();
            this.removeCommand(explorer.paste_from_buffer);
            this.removeCommand(explorer.reset_buffer);
            this.addCommand(explorer.begin_block);

            if (explorer.templates_list != null)
                explorer.templates_list.updateCommands();
        }
        else if (command == explorer.templates)
        {
            if (explorer.templates_list == null)
            {
                explorer.templates_list = new TemplateList(explorer);
            }
            
            explorer.templates_list.show();
        }
    }
}
