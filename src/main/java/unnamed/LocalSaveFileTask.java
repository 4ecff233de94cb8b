/*
 * Writes the editor's text to a file in the file manager's current folder. The bytes are CP1251
 * when convertEncoding is set and UTF-8 otherwise. After the write it queues a DirectoryLister,
 * only when completeOpenTask is set, and then an EditorCloseTask.
 */
package unnamed;

import wen.wExplorer;

public final class LocalSaveFileTask extends Task
{
	public String fileName;
	public boolean convertEncoding;
	public boolean completeOpenTask;
	
	
	public LocalSaveFileTask(wExplorer mainMidlet,String name,boolean convert,boolean addComplete)
	{
		super(mainMidlet);

		fileName=name;
		convertEncoding=convert;
		completeOpenTask=addComplete;
	}


	public final int execute()
	{
		String rootPath=explorer.fm.rootPath;
		String curPath=explorer.fm.currentPath;

		String fullPath=rootPath+curPath+fileName;
		
		try
		{
			if(explorer.fsa!=null)
			{
				explorer.fsa.setPath(fullPath);
				
				byte[] data=null;
				if(convertEncoding) data=TextUtil.encodeCp1251(explorer.editor.getString());
				else data=explorer.editor.getString().getBytes("UTF-8");
				
				explorer.fsa.writeBytes(data);
				
				if(completeOpenTask) explorer.add_cmd(new DirectoryLister(explorer));
				
				explorer.add_cmd(new EditorCloseTask(explorer,explorer.fm));
			}
		}
		catch(Exception ex)
		{
			explorer.debug(ex);
		}
		
		// The file list is shown whether the write succeeded, failed or was skipped because fsa is
		// null.
		explorer.fm.showList();
		
		return 0;
	}
}
