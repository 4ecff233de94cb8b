package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class OpenFileTask extends Task
{
	public OpenFileTask(wExplorer mainMidlet)
	{
		super(mainMidlet);
	}


	public final int getProgress()
	{
		// The file name is sourcePath plus targetPath as extension, e.g. "index" and "wml" give
		// "index.wml".
		String fileName=sourcePath+"."+targetPath;
		String curPath=((BrowserScreen)wExplorer.fm).currentPath;
		String rootPath=wExplorer.fm.basePath;
		
		try
		{
			String fullPath=rootPath+curPath+fileName;

			if(wExplorer.fsa!=null)
			{
				wExplorer.fsa.selectFile(fullPath);
				
				// A non-directory selection is opened and filled with a template for wml or html;
				// any other extension starts empty.
				if(wExplorer.fsa.isDirectory()==false)
				{
					wExplorer.fsa.open();
					
					String text="";
					
					if(targetPath.equals("wml"))
					{
						wExplorer.editor=new WmlEditor(wExplorer);
						
						text=PageTemplates.wmlPage(fileName);
					}
					else if(targetPath.equals("html"))
					{
						wExplorer.editor=new HtmlEditor(wExplorer);
						
						text=PageTemplates.htmlPage(fileName);
					}
					else wExplorer.editor=new EditorCanvas(wExplorer);

					wExplorer.editor.setTitle(fileName);
					wExplorer.editor.setStatus(fileName);
					wExplorer.editor.setString(text);
					wExplorer.editor.showPage(wExplorer.fm);
					
					// Saves the new file right away; passing true makes the save also queue a
					// directory listing.
					wExplorer.editor.runTask(new SaveFileTask2(wExplorer,fileName,false,true));
					
					wExplorer.editor.refresh();
					
					return 0;
				}
				else // file exists
				{
					((BrowserScreen)wExplorer.fm).newFileForm.messageItem.setText(Task.gErr+"Файл \""+fileName+Task.gAlr);
					Display.getDisplay(wExplorer).setCurrent(((BrowserScreen)wExplorer.fm).newFileForm);
					
					return 0;
				}
			}
		}
		catch(Exception ex)
		{
		}

		((BrowserScreen)wExplorer.fm).showList();
		
		// Reached when fsa is null or an exception occurred; falls back to the file list.
		return 0;
	}
}
