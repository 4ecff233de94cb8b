package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

// size and date of a file on the phone
public final class FileInfoTask extends Task {
    public String name;

    public FileInfoTask(wExplorer explorer, String name) {
        super(explorer);
        this.name = name;
    }

    public final int execute() {
        if (explorer.fsa != null) {
            // Joined without a separator, so both parts end with "/": "c/" and "pics/" give
            // "c/pics/".
            String folder = explorer.fm.rootPath + explorer.fm.currentPath;
            explorer.fsa.setPath(folder + name);
            // written like the dates of the FTP list, e.g. "Mar 24 15:00"
            DateFormatter df = new DateFormatter(explorer.fsa.getLastModified());
            FileInfoForm form = new FileInfoForm(explorer, folder, name,
                    df.getMonthName().substring(0, 3) + " " + df.getDayOfMonth() + " " + df.getTimeString(),
                    explorer.fsa.getSize());
            form.returnScreen = explorer.fm.list;
            Display.getDisplay(explorer).setCurrent(form);
        }
        return 0;
    }
}
