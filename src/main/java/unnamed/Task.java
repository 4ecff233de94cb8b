package unnamed;

import wen.wExplorer;

/**
 * Base for background work handed to ScreenHost.runTask. finish() is synchronized so that the flag
 * write is published to other threads.
 */
public abstract class Task {
	public static String errorPrefix = "Ошибка! ";
	public static String alreadyExistsSuffix = "\" уже существует";

	public String sourcePath;
	public String targetPath;
	public wExplorer explorer;
	public boolean finished = false;

	public Task(wExplorer explorer) {
		this.explorer = explorer;
	}

	public abstract int getProgress();

	public final synchronized void finish() {
		finished = true;
	}
}
