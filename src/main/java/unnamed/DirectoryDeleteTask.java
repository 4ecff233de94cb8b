/*
 * Deletes a remote folder by sending rmd with the current path and dirName through explorer.net,
 * then drops its row on success or shows an error alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class DirectoryDeleteTask extends Task{
				public String dirName;
				public int itemIndex;

				public DirectoryDeleteTask(wExplorer explorer, String dirName, int itemIndex){
					super(explorer);
					this.dirName=dirName;
					this.itemIndex=itemIndex;
				}

				public final int execute(){
		            if(!explorer.loading.isShown()) Display.getDisplay(explorer).setCurrent(explorer.loading);
		            int result=explorer.net.sendCommand("rmd "+explorer.ftpm.currentPath+"/"+dirName);
					// If the task was marked finished while the command ran, it stops here and
					// leaves the display alone.
					if(finished) return 0;
					// 250: directory removed; -1: connection failure
					if(result==250){
						// The same itemIndex is removed from both the list and the listing, so
						// both must hold this folder at that position.
						explorer.ftpm.deleteItem(itemIndex);
						explorer.ftpm.listing.removeDirName(itemIndex);
						explorer.ftpm.showList();
						return 0;
					}
					else if(result==-1) return 2;
                    else{
						if(explorer.loading.isShown()) explorer.ftpm.showList();
						try{Thread.sleep(1000);}catch(Exception e){}
						Alert alert=new Alert(errorPrefix,"Папка \""+dirName+"\" не пуста!",null,AlertType.ERROR);
						alert.setTimeout(Alert.FOREVER);
						Display.getDisplay(explorer).setCurrent(alert,explorer.ftpm.list);
				        return 0;
					}
    			}
			}
