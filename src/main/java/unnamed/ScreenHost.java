package unnamed;

public interface ScreenHost {

    public abstract void setTitle(String title);

    public abstract void setStatus(String status);

    public abstract void setString(String text);

    public abstract void setHint(String hint);

    public abstract String getString();

    public abstract void showPage(BrowserScreen screen);

    public abstract void runTask(Task task);

    public abstract void refresh();
}
