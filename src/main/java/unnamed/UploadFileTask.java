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
	public boolean removeRemoteOnCancel;


	public UploadFileTask(wExplorer mainMidlet,String localName,String newName,int actionMode,boolean deleteRemote)
	{
		super(mainMidlet);

		localPath=localName;
		remoteName=newName;
		mode=actionMode;
		removeRemoteOnCancel=deleteRemote;
	}


	/**
	 * Returns 0 when done or cancelled, 2 when the connection reply code is -1, 1 for other
	 * failures.
	 */
	public final int getProgress()
	{
		InputStream fileStream=null;
		
		long fileSize=-1;
		
		try
		{
			if(wExplorer.fsa!=null)
			{
				wExplorer.fsa.selectFile(localPath);
				
				fileSize=wExplorer.fsa.getSize();
				
				fileStream=wExplorer.fsa.getStream();
				
				if(fileStream!=null&&fileSize>=0)
				{
					if(wExplorer.loading.isShown()==false)
					{
						wExplorer.loading.setTitle("Сохраняю...");
						Display.getDisplay(wExplorer).setCurrent(wExplorer.loading);
					}

					// The upload proceeds only if stat answers 450, meaning the remote name does
					// not exist yet; any other code is treated as a name clash.
					int replyCode=wExplorer.net.sendCommand("stat "+remoteName);
					
					// finished is checked after every blocking network step so a cancel stops the
					// sequence; when removeRemoteOnCancel is set, the partial remote state is
					// cleaned up.
					if(finished)
					{
						if(removeRemoteOnCancel) wExplorer.ftpm.cleanupUpload();
						
						return 0;
					}

					if(replyCode==450) // Файл с таким именем на сервере не найден
					{
						// Binary type is set before pasv so the file bytes are sent unchanged.
						if(wExplorer.net.sendCommand("type I")==200)
						{
							if(finished)
							{
								if(removeRemoteOnCancel) wExplorer.ftpm.cleanupUpload();
								
								return 0;
							}
							
							replyCode=wExplorer.net.sendCommand("pasv");
							
							if(replyCode==227)
							{
								if(finished)
								{
									if(removeRemoteOnCancel) wExplorer.ftpm.cleanupUpload();
									
									return 0;
								}
								
								boolean connResult=wExplorer.net.openDataConnection();
								
								if(connResult==true)
								{
									if(finished)
									{
										if(removeRemoteOnCancel) wExplorer.ftpm.cleanupUpload();
										
										return 0;
									}

									// Do upload
									
									wExplorer.net.upload(remoteName,fileStream,fileSize);
									
									wExplorer.loading.setTitle("Загружаю...");
									
									if(finished)
									{
										if(removeRemoteOnCancel) wExplorer.ftpm.cleanupUpload();
										
										return 0;
									}
									
									// On a lost connection the stream is left open and 2 is
									// returned.
									if(wExplorer.net.lastReplyCode==-1) return 2;
									
									wExplorer.fsa.closeStream(fileStream);
									
									// mode 2: re-add the local file to the list if it is still there
									if(mode==2)
									{
										wExplorer.fsa.selectFile(localPath);
										boolean fileExists=wExplorer.fsa.exists();
										
										if(fileExists) wExplorer.fm.addEntry(localPath);
									}
			
									wExplorer.add_cmd(new ListAction(wExplorer));
									
									return 0;
								}
							}
						}
					}
					else // Папка или файл существуют
					{
						if(replyCode==-1) return 2;
						
						if(wExplorer.loading.isShown()) ((BrowserScreen)wExplorer.ftpm).showList();
						
						try
						{
							// The one second pause lets the list screen show before the error
							// alert replaces it; the alert returns to fileList when dismissed.
							Thread.sleep(1000L);
						}
						catch(Exception ex){}
						
						Alert alert=new Alert(Task.gErr,"Файл \""+remoteName+Task.gAlr,null,AlertType.ERROR);
						alert.setTimeout(Alert.FOREVER);
						Display.getDisplay(wExplorer).setCurrent(alert,((BrowserScreen)wExplorer.ftpm).fileList);
						
						return 0;
					}
				}
			}
		}
		catch(Exception ex)
		{
			wExplorer.debug(ex);
		}

		((BrowserScreen)wExplorer.ftpm).showList();

		wExplorer.loading.setTitle("Загружаю...");

		if(wExplorer.net.lastReplyCode==-1) return 2;
		else
		{
			wExplorer.debug(new Exception("FsToFtp err"));

			return 1;
		}
	}
}
