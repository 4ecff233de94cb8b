package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class SaveFileTask extends Task {
    public String fileName;
    /**
     * followUp queues a fresh listing after saving instead of patching the selected entry; encoded
     * picks cp1251 bytes instead of UTF-8.
     */
    public boolean followUp, encoded;

    public SaveFileTask(wExplorer explorer, String fileName, boolean encoded, boolean followUp) {
        super(explorer);

        this.fileName = fileName;
        this.encoded = encoded;
        this.followUp = followUp;
    }

    public final int execute() {
        if (!explorer.loading.isShown()) {
            explorer.loading.setTitle("Сохраняю...");
            Display.getDisplay(explorer).setCurrent(explorer.loading);
        }

        if (explorer.net.sendCommand("type I") == 200) {
            if (finished) return 0;

            if (explorer.net.sendCommand("pasv") == 227) {
                if (finished) return 0;

                if (explorer.net.openDataConnection()) {
                    if (finished) return 0;

                    try {
                        byte[] buff;

                        if (encoded)
                            buff = TextUtil.encodeCp1251(explorer.editor.getString());
                        else
                            buff = explorer.editor.getString().getBytes("UTF-8");

                        explorer.net.sendCommandWithBytes("stor " + explorer.ftpm.currentPath + "/"
                                + fileName, buff);

                        if (finished) return 0;

                        explorer.loading.setTitle("Загружаю...");

                        if (explorer.net.replyCode == -1)
                            return 2;

                        if (followUp) explorer.add_cmd(new ListAction(explorer));
                        else {
                            // Without followUp the listing is patched locally: the selected entry
                            // gets the uploaded byte count and a date built from the first three
                            // letters of the month name, the day and the time string.
                            if (buff != null)
                                explorer.ftpm.setSelectedSize(buff.length);

                            DateFormatter df = new DateFormatter();

                            explorer.ftpm.setSelectedDate(df.getMonthName()
                                    .substring(0, 3)
                                    + " " + df.getDayOfMonth() + " " + df.getTimeString());

                            explorer.loading.setTitle("Загружаю...");

                            explorer.ftpm.showList();
                            explorer.add_cmd(new EditorCloseTask(explorer, explorer.ftpm));
                        }

                        return 0;
                    } catch (Exception ex) {
                    }

                }
            }
        }

        explorer.loading.setTitle("Загружаю...");

        if (explorer.net.replyCode == -1)
            return 2;

        explorer.debug(new Exception("SaveFile err"));
        return 1;
    }
}
