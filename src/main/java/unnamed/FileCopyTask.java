package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

/**
 * Copies sourcePath to targetName through explorer.fsa in 4096-byte chunks. Mode 2 then deletes
 * the source.
 */
public final class FileCopyTask extends Task{
				public String targetName;
				public int mode;
				public String returnPath;

				public FileCopyTask(wExplorer explorer, String sourcePath, String targetName, int mode, String returnPath){
					super(explorer);
					this.sourcePath=sourcePath;
					this.targetName=targetName;
					this.mode=mode;
					this.returnPath=returnPath;
				}

				public final int execute(){
				try{
					if(explorer.fsa!=null){
						OutputStream os;
						InputStream is;
						explorer.fsa.setPath(sourcePath);
						if((is=explorer.fsa.openInputStream())!=null){
							int len;
							// fsa holds a single path, so the source stream is opened before
							// switching to the target. The path must stay on the target until the
							// output is closed, because closing can write to the current entry.
							explorer.fsa.setPath(targetName);
							// An existing target is never overwritten; the file manager stays in
							// the folder it shows.
							if(explorer.fsa.exists()){
								explorer.fsa.closeInputStream(is);
								explorer.fm.currentPath=explorer.fm.listing.baseUrl;
								Alert alert=new Alert(errorPrefix,"Файл \""+targetName+alreadyExistsSuffix,null,AlertType.ERROR);
								alert.setTimeout(Alert.FOREVER);
								Display.getDisplay(explorer).setCurrent(alert,explorer.fm.list);
								return 0;
							}
							if ((os=explorer.fsa.openOutputStream())!=null){
								byte[] buffer=new byte[4096];
								// Both streams are closed even when a read or write fails.
								try{
									while ((len=is.read(buffer,0,buffer.length))!=-1){
										os.write(buffer,0,len);
									}
								}
								finally{
									explorer.fsa.closeOutputStream(os);
									explorer.fsa.closeInputStream(is);
								}
								// mode 2: move, so the source is removed
								if(mode==2){
									// The path is switched back to the source only after both
									// streams are closed.
									explorer.fsa.setPath(sourcePath);
									explorer.fsa.deleteFile();
								}
								if(returnPath!=null)explorer.fm.rootPath=returnPath;
							}
							else explorer.fsa.closeInputStream(is);
							// A directory listing is queued even when the output stream could not
							// be opened.
							explorer.add_cmd(new DirectoryLister(explorer));
						}
					}
				}
				catch(Exception e){explorer.debug(e);}
				explorer.fm.showList();
				return 0;
			}
		}
