/*
 * Shows images decoded from a stream or a byte array, centred one below another on a form, and
 * returns to the screen held in parent when the ok command is chosen. The caller sets parent
 * before showing the form, and it is cleared after use.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

import wen.wExplorer;

public final class ImagePreviewForm extends Form implements CommandListener {
    public wExplorer wExplorer;
    public Displayable parent=null;

    public ImagePreviewForm(wExplorer mainMidlet,String title)
    {
        super(title);
        wExplorer=mainMidlet;
        addCommand(mainMidlet.ok);
        setCommandListener(this);
    }
    
    
    public final void addImage(InputStream is)
    {
        try
        {
            // Any failure while decoding or appending is swallowed, so an unreadable image adds
            // nothing to the form and the caller is not told.
            Image img=Image.createImage(is);
            ImageItem imgItem=new ImageItem("",img,ImageItem.LAYOUT_CENTER,"");
            imgItem.setLayout(Item.LAYOUT_CENTER);
            append(imgItem);
        }
        catch(Exception ex){}
    }

    
    public final void addImage(byte[] data)
    {
        try
        {
            // The whole array is decoded, from offset 0 for data.length bytes.
            Image img=Image.createImage(data,0,data.length);
            ImageItem imgItem=new ImageItem("",img,ImageItem.LAYOUT_CENTER,"");
            imgItem.setLayout(Item.LAYOUT_CENTER);
            append(imgItem);
        }
        catch(Exception ex){}
    }
    

    public final void commandAction(Command command,Displayable displayable)
    {
    	if(command==wExplorer.ok&&parent!=null)
    	{
    		Display.getDisplay(wExplorer).setCurrent(parent);
    		// Clearing parent makes a second ok press do nothing until a caller sets parent again.
    		parent=null;
    	}
    }
}
