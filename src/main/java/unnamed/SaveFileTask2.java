package unnamed;

import wen.wExplorer;

public final class SaveFileTask2 extends Task
{
	public String fileName;
	public boolean convertEncoding;
	public boolean completeOpenTask;
	
	
	public SaveFileTask2(wExplorer mainMidlet,String name,boolean convert,boolean addComplete)
	{
		super(mainMidlet);

		fileName=name;
		convertEncoding=convert;
		completeOpenTask=addComplete;
	}


	/**
	 * Returns 0 on every path; failures are only reported through debug.
	 */
	public final int getProgress()
	{
		String rootPath=wExplorer.fm.basePath;
		String curPath=((BrowserScreen)wExplorer.fm).currentPath;

		String fullPath=rootPath+curPath+fileName;
		
		try
		{
			if(wExplorer.fsa!=null)
			{
				wExplorer.fsa.selectFile(fullPath);
				
				byte[] data=null;
				// convertEncoding selects Cp1251 bytes, otherwise UTF-8.
				if(convertEncoding) data=TextUtil.encodeCp1251(wExplorer.editor.getString());
				else data=wExplorer.editor.getString().getBytes("UTF-8");
				
				wExplorer.fsa.write(data);
				
				// The directory listing is queued before the editor close, so it is queued first.
				if(completeOpenTask) wExplorer.add_cmd(new DirectoryLister(wExplorer));
				
				wExplorer.add_cmd(new EditorCloseTask(wExplorer,wExplorer.fm));
			}
		}
		catch(Exception ex)
		{
			wExplorer.debug(ex);
		}
		
		((BrowserScreen)wExplorer.fm).showList();
		
		return 0;
	}
}
