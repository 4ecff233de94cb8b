package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class RenameFileTask extends Task
{
	public RenameFileTask(wExplorer mainMidlet)
	{
		super(mainMidlet);
	}

	
	public final int getProgress()
	{
		if(wExplorer.loading.isShown()==false) Display.getDisplay(wExplorer).setCurrent(wExplorer.loading);

		// Check new name existence
		int replyCode=wExplorer.net.sendCommand("stat "+((BrowserScreen)wExplorer.ftpm).currentPath+"/"+targetPath);
		// Each reply is followed by a cancel check, so a cancelled rename stops between steps.
		if(finished) return 0;
		
		// The rename runs only when stat reports 450 for the new name; rnfr must answer 350 and
		// rnto 250, otherwise the rename form is shown again.
		if(replyCode==450) // Если папка или файл с новым именем не существует
		{
			replyCode=wExplorer.net.sendCommand("rnfr "+((BrowserScreen)wExplorer.ftpm).currentPath+"/"+sourcePath);
			if(replyCode==350)
			{
				if(finished) return 0;
				
				replyCode=wExplorer.net.sendCommand("rnto "+((BrowserScreen)wExplorer.ftpm).currentPath+"/"+targetPath);
				if(replyCode==250)
				{
					if(finished) return 0;
					
					wExplorer.add_cmd(new ListAction(wExplorer));
					
					return 0;
				}
			}
			
			Display.getDisplay(wExplorer).setCurrent(((BrowserScreen)wExplorer.ftpm).renameForm);
			
			if(wExplorer.net.lastReplyCode==-1) return 2;
			else
			{
				wExplorer.debug(new Exception("Rename err"));
				return 1;
			}
		}
		else // Папка или файл существуют
		{
			// A reply of -1 means the connection failed and yields 2; any other code means the
			// target exists and is reported on the form.
			if(replyCode==-1) return 2;
			
			((BrowserScreen)wExplorer.ftpm).renameForm.messageItem.setText(Task.gErr+"\""+targetPath+Task.gAlr);
			Display.getDisplay(wExplorer).setCurrent(((BrowserScreen)wExplorer.ftpm).renameForm);
		}
		
		return 0;
	}
}
