/*
 * Creates a new file whose base name is sourcePath and whose extension is targetPath, and opens it
 * in an editor. For wml and html it uses a WML or HTML editor filled with a page template; any
 * other extension gets a plain editor with empty text. The editor's save task writes back to the
 * same name as UTF-8 with completeOpenTask set. If the file already exists or creation fails, the
 * new-file form is shown again with an error hint.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class OpenFileTask extends Task
{
	public OpenFileTask(wExplorer mainMidlet)
	{
		super(mainMidlet);
	}


	public final int execute()
	{
		// For example, sourcePath "index" and targetPath "html" give "index.html".
		String fileName=sourcePath+"."+targetPath;
		String curPath=explorer.fm.currentPath;
		String rootPath=explorer.fm.rootPath;
		
		try
		{
			String fullPath=rootPath+curPath+fileName;

			if(explorer.fsa!=null)
			{
				explorer.fsa.setPath(fullPath);
				
				if(explorer.fsa.exists()==false)
				{
					explorer.fsa.createFile();
					
					String text="";
					
					if(targetPath.equals("wml"))
					{
						explorer.editor=new WmlEditor(explorer);
						
						text=PageTemplates.wmlPage(fileName);
					}
					else if(targetPath.equals("html"))
					{
						explorer.editor=new HtmlEditor(explorer);
						
						text=PageTemplates.htmlPage(fileName);
					}
					else explorer.editor=new EditorCanvas(explorer);

					explorer.editor.setTitle(fileName);
					explorer.editor.setStatus(fileName);
					explorer.editor.setString(text);
					explorer.editor.setReturnPage(explorer.fm);
					
					explorer.editor.setSaveTask(new LocalSaveFileTask(explorer,fileName,false,true));
					
					explorer.editor.refresh();
					
					return 0;
				}
				else // file exists
				{
					explorer.fm.newFileForm.hintItem.setText(Task.errorPrefix+"Файл \""+fileName+Task.alreadyExistsSuffix);
					Display.getDisplay(explorer).setCurrent(explorer.fm.newFileForm);
					
					return 0;
				}
			}
		}
		catch(Exception ex)
		{
			// The file or its editor could not be made: the form shows why, as for a taken name.
			explorer.fm.newFileForm.hintItem.setText(Task.errorPrefix+"Файл \""+fileName+"\" не создан!");
			Display.getDisplay(explorer).setCurrent(explorer.fm.newFileForm);
			
			return 0;
		}

		explorer.fm.showList();
		
		// Reached when fsa is null; falls back to the file list.
		return 0;
	}
}
