/*
 * Declares what a host screen must offer: title and status text, reading, replacing and inserting
 * text, a return page, a save task and refresh.
 */
package unnamed;

public interface ScreenHost {

    public abstract void setTitle(String title);

    public abstract void setStatus(String status);

    public abstract void setString(String text);

    public abstract void insertText(String text);

    public abstract String getString();

    public abstract void setReturnPage(BrowserScreen screen);

    public abstract void setSaveTask(Task task);

    public abstract void refresh();
}
