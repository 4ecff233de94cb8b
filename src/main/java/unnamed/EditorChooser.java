package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import wen.wExplorer;

/**
 * EditorChooser class.
 * This class implements List for choosing editor.
 */
public final class EditorChooser extends List implements CommandListener {
    // explorer instance
    public wExplorer explorer;

    // file name
    public String fileName;
    // file extension
    public String extension;
    // false - file manager (fm); true - ftp manager (ftpm)
    public boolean fromFtp = false;
    // true if the block editor is offered as the first choice
    public boolean offerBlockEditor;
    
    /**
     * EditorChooser constructor.
     * Initializes List.
     * @param explorer is instance of wExplorer
     * @param fileName is current file name
     * @param extension is current file extension
     * @param fromFtp is true if file is opened from the ftp manager; otherwise false 
     * @param offerBlockEditor is true if the block editor is offered; otherwise false 
     */
    public EditorChooser(wExplorer explorer, String fileName, String extension, boolean fromFtp, boolean offerBlockEditor) {
        super("\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0440\u0435\u0434\u0430\u043a\u0442\u043e\u0440\u043e\u043c", Choice.IMPLICIT);

        this.explorer = explorer;
        this.fileName = fileName;
        this.extension = extension;
        this.fromFtp = fromFtp;
        this.offerBlockEditor = offerBlockEditor;
       
        // With the block editor offered, every later index shifts by one; commandAction adds delta
        // to match this order.
        if(offerBlockEditor) {
        	append("\u0411\u043b\u043e\u0447\u043d\u044b\u043c", null);
        }
        
        // Index order (before the shift) is: external UTF-8, external CP1251, built-in UTF-8,
        // built-in CP1251; commandAction relies on it.
        append("\u0420\u0430\u0441\u0448\u0438\u0440. UTF-8", null);
        append("\u0420\u0430\u0441\u0448\u0438\u0440. CP1251", null);
        append("\u0412\u0441\u0442\u0440\u043e\u0435\u043d\u044b\u043c UTF-8", null);
        append("\u0412\u0441\u0442\u0440\u043e\u0435\u043d\u044b\u043c CP1251", null);

        // Selecting an item fires explorer.open, which commandAction handles.
        setSelectCommand(explorer.open);
        addCommand(explorer.back);
        
        setCommandListener(this);
    }
    
    /**
     * Handles a command action.
     * @param c it's command 
     * @param d current displayable
     */
    public final void commandAction(Command c, Displayable d) {

        // Back returns to whichever browser the file came from, chosen by fromFtp.
        if(c == explorer.back) {        	
            if(fromFtp)
            	explorer.ftpm.showList();
            else
                explorer.fm.showList();
        }
        else
        if (c == explorer.open) {
            int selected = getSelectedIndex();
            
            boolean cp1251 = false;
            int delta = 0;
            // delta is 1 when the block editor entry sits at index 0, so with offerBlockEditor index 3
            // means built-in UTF-8 (2+1).
            if(offerBlockEditor) {
            	delta = 1;
            }
            
            // Block editing picks the WML editor only for the exact lowercase extension "wml";
            // anything else gets the HTML editor.
            if(offerBlockEditor && selected == 0) {
                if(extension.equals("wml"))
                    explorer.editor = new WmlEditor(explorer);
                else
                    explorer.editor = new HtmlEditor(explorer);
            }
            else
            if (selected == 2+delta || selected == 3+delta) {
                explorer.editor = new TextEditBox(explorer);
            }
            else
            if (selected == 0+delta || selected == 1+delta) {
                explorer.editor = new EditorCanvas(explorer);
            }
            
            // the CP1251 choices
            if (selected == 1+delta || selected == 3+delta) {
                // Odd offsets (1+delta, 3+delta) are the CP1251 entries; cp1251 is passed to the
                // loader as the encoding flag.
                cp1251 = true;
            }
                        
            // The editor is set up and shown before the load is queued, so the load result lands
            // in an editor already on screen.
            explorer.editor.setTitle(fileName);
            explorer.editor.setStatus(fileName);
            // Clears any previous content; for the list editors this rebuilds the line list from
            // empty text.
            explorer.editor.setString("");
 
            if(fromFtp)
                explorer.editor.setReturnPage(explorer.ftpm);
            else
                explorer.editor.setReturnPage(explorer.fm);

            if(fromFtp) {
                // The FTP task is given the selected entry's size, read from the FTP browser
                // before anything else changes its selection.
                long fileSize = explorer.ftpm.getSelectedSize();
                explorer.add_cmd(new FtpOpenFileTask(explorer, fileName, cp1251, fileSize));
            }
            else
                explorer.add_cmd(new LoadFileAction(explorer, fileName, cp1251));
        }
    }
}
