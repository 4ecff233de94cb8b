/*
 * Renames an entry in the FTP manager's current folder from sourcePath to targetPath using the
 * stat, rnfr and rnto commands. It checks finished after blocking steps so that a cancel stops the
 * sequence. Success queues a ListAction, while a taken name or a failed step returns to the rename
 * form.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class RenameFileTask extends Task
{
	public RenameFileTask(wExplorer mainMidlet)
	{
		super(mainMidlet);
	}

	
	public final int execute()
	{
		if(explorer.loading.isShown()==false) Display.getDisplay(explorer).setCurrent(explorer.loading);

		// Check new name existence
		int replyCode=explorer.net.sendCommand("stat "+explorer.ftpm.currentPath+"/"+targetPath);
		if(finished) return 0;
		
		// A stat reply of 450 is taken to mean the new name is free. Any other reply counts as
		// taken, except -1, which returns 2.
		if(replyCode==450) // Если папка или файл с новым именем не существует
		{
			replyCode=explorer.net.sendCommand("rnfr "+explorer.ftpm.currentPath+"/"+sourcePath);
			if(replyCode==350)
			{
				if(finished) return 0;
				
				replyCode=explorer.net.sendCommand("rnto "+explorer.ftpm.currentPath+"/"+targetPath);
				if(replyCode==250)
				{
					if(finished) return 0;
					
					explorer.add_cmd(new ListAction(explorer));
					
					return 0;
				}
			}
			
			Display.getDisplay(explorer).setCurrent(explorer.ftpm.renameForm);
			
			// After a failed rnfr or rnto, 2 is returned when the last reply code is -1; otherwise
			// the error is logged and 1 is returned.
			if(explorer.net.replyCode==-1) return 2;
			else
			{
				explorer.debug(new Exception("Rename err"));
				return 1;
			}
		}
		else // Папка или файл существуют
		{
			if(replyCode==-1) return 2;
			
			explorer.ftpm.renameForm.hintItem.setText(Task.errorPrefix+"\""+targetPath+Task.alreadyExistsSuffix);
			Display.getDisplay(explorer).setCurrent(explorer.ftpm.renameForm);
		}
		
		return 0;
	}
}
