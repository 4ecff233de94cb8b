/*
 * Loads an image file from the phone and shows it in ImagePreviewForm; the path is rootPath plus
 * currentPath plus the name. Without fsa nothing is shown.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

// image preview of a file on the phone
public final class ImageLoadTask extends Task {
    public String name;

    public ImageLoadTask(wExplorer explorer, String name) {
        super(explorer);
        this.name = name;
    }

    public final int execute() {
        if (explorer.fsa != null) {
            explorer.fsa.setPath(explorer.fm.rootPath + explorer.fm.currentPath + name);
            ImagePreviewForm form = new ImagePreviewForm(explorer, name);
            InputStream is = explorer.fsa.openInputStream();
            // A failed open still shows the form, only without the image.
            if (is != null) {
                form.addImage(is);
                // Closing here closes the storage connection along with the stream.
                explorer.fsa.closeInputStream(is);
            }
            // OK returns to the list
            form.parent = explorer.fm.list;
            Display.getDisplay(explorer).setCurrent(form);
        }
        return 0;
    }
}
