package unnamed;

import wen.wExplorer;

/**
 * Base for background work run by TaskWorker; execute returns 0 when done, 1 on a failure and 2
 * on a network error. finish() is synchronized so that the flag write is published to other threads.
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

	public abstract int execute();

	public final synchronized void finish() {
		finished = true;
	}
}
