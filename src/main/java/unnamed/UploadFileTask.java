package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class UploadFileTask extends Task
{
	public int mode;
	public String localPath;
	public String remoteName;
	public boolean enteredDir;


	public UploadFileTask(wExplorer mainMidlet,String localName,String newName,int actionMode,boolean enteredDir)
	{
		super(mainMidlet);

		localPath=localName;
		remoteName=newName;
		mode=actionMode;
		this.enteredDir=enteredDir;
	}


	/**
	 * Returns 0 when done or cancelled, 2 when the connection reply code is -1, 1 for other
	 * failures.
	 */
	public final int execute()
	{
		InputStream fileStream=null;
		
		long fileSize=-1;
		
		try
		{
			if(explorer.fsa!=null)
			{
				explorer.fsa.setPath(localPath);
				
				fileSize=explorer.fsa.getSize();
				
				fileStream=explorer.fsa.openInputStream();
				
				if(fileStream!=null&&fileSize>=0)
				{
					if(explorer.loading.isShown()==false)
					{
						explorer.loading.setTitle("Сохраняю...");
						Display.getDisplay(explorer).setCurrent(explorer.loading);
					}

					// The upload proceeds only if stat answers 450, meaning the remote name does
					// not exist yet; any other code is treated as a name clash.
					int replyCode=explorer.net.sendCommand("stat "+remoteName);
					
					// finished is checked after every blocking network step so a cancel stops the
					// sequence; when enteredDir is set, the step into the chosen folder is
					// undone.
					if(finished)
					{
						if(enteredDir) explorer.ftpm.goUp();
						
						return 0;
					}

					if(replyCode==450) // Файл с таким именем на сервере не найден
					{
						// Binary type is set before pasv so the file bytes are sent unchanged.
						if(explorer.net.sendCommand("type I")==200)
						{
							if(finished)
							{
								if(enteredDir) explorer.ftpm.goUp();
								
								return 0;
							}
							
							replyCode=explorer.net.sendCommand("pasv");
							
							if(replyCode==227)
							{
								if(finished)
								{
									if(enteredDir) explorer.ftpm.goUp();
									
									return 0;
								}
								
								if(explorer.net.openDataConnection()==true)
								{
									if(finished)
									{
										if(enteredDir) explorer.ftpm.goUp();
										
										return 0;
									}

									// Do upload
									
									explorer.net.storeFile(remoteName,fileStream,fileSize);
									
									explorer.loading.setTitle("Загружаю...");
									
									if(finished)
									{
										if(enteredDir) explorer.ftpm.goUp();
										
										return 0;
									}
									
									// On a lost connection 2 is returned; the stream is closed
									// below.
									if(explorer.net.replyCode==-1) return 2;
									
									explorer.fsa.closeInputStream(fileStream);
									fileStream=null;
									
									// mode 2: move, so the local source is deleted and taken off the list
									if(mode==2)
									{
										explorer.fsa.setPath(localPath);
										if(explorer.fsa.exists()&&explorer.fsa.deleteFile()) explorer.fm.removeEntry(localPath);
									}
			
									explorer.add_cmd(new ListAction(explorer));
									
									return 0;
								}
							}
						}
					}
					else // Папка или файл существуют
					{
						if(replyCode==-1) return 2;
						
						// nothing is pasted, so the step into the chosen folder is undone
						if(enteredDir) explorer.ftpm.goUp();
						
						if(explorer.loading.isShown()) explorer.ftpm.showList();
						
						try
						{
							// The one second pause lets the list screen show before the error
							// alert replaces it; the alert returns to the list when dismissed.
							Thread.sleep(1000L);
						}
						catch(Exception ex){}
						
						Alert alert=new Alert(Task.errorPrefix,"Файл \""+remoteName+Task.alreadyExistsSuffix,null,AlertType.ERROR);
						alert.setTimeout(Alert.FOREVER);
						Display.getDisplay(explorer).setCurrent(alert,explorer.ftpm.list);
						
						return 0;
					}
				}
			}
		}
		catch(Exception ex)
		{
			explorer.debug(ex);
		}
		finally
		{
			// the local file is closed on every way out: cancel, name clash, lost connection, failure
			if(fileStream!=null) explorer.fsa.closeInputStream(fileStream);
		}

		explorer.ftpm.showList();

		explorer.loading.setTitle("Загружаю...");

		if(explorer.net.replyCode==-1) return 2;
		else
		{
			explorer.debug(new Exception("FsToFtp err"));

			return 1;
		}
	}
}
