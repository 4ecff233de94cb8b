package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Form that asks for a file name and type. On create it fills pendingCmd and queues it with
 * explorer.
 */
public final class NewFileForm extends Form implements CommandListener{
				public wExplorer explorer;
				public TextField nameField;
				public ChoiceGroup typeGroup;
				public StringItem hintItem;
				public Displayable returnTo=null;
				public Task pendingCmd;
				public Alert errorAlert;

				public NewFileForm(wExplorer explorer){
					super("Создать файл");
					this.explorer=explorer;
					addCommand(explorer.cancel);
					hintItem=new StringItem("","");
					append(hintItem);
					// File names are limited to 12 characters.
					nameField=new TextField("Название файла","",12,TextField.ANY);
					append(nameField);
					typeGroup=new ChoiceGroup("Тип",Choice.EXCLUSIVE,new String[] {"wml","html","txt","css"},new Image[] {null,null,null,null});
					// The first type, "wml", starts selected.
					typeGroup.setSelectedFlags(new boolean[] {true,false,false,false});
					append(typeGroup);
					addCommand(explorer.create);
					errorAlert=new Alert("Ошибка!!!","Имя файла может содержать только латинские буквы a-z,A-Z, цифры 0-9 и символы _ и -",null,AlertType.ERROR);
					// The alert stays up until the user dismisses it.
					errorAlert.setTimeout(Alert.FOREVER);
					setCommandListener(this);
				}

				public final void commandAction(Command cmd,Displayable _s){
					if(cmd==explorer.cancel){
						// returnTo is cleared after returning, so a second cancel does nothing
						// until a caller sets returnTo again.
						if(returnTo!=null){
							Display.getDisplay(explorer).setCurrent(returnTo);
							returnTo=null;
						}
					}
					else if(cmd==explorer.create){
						// Without a pendingCmd, create does nothing. A valid name goes to
						// sourcePath and the chosen type text to targetPath. An invalid name shows
						// errorAlert and then returns to this form.
						if(pendingCmd!=null){
						if(BrowserScreen.isValidName(nameField.getString())){
							pendingCmd.sourcePath=nameField.getString();
							pendingCmd.targetPath=typeGroup.getString(typeGroup.getSelectedIndex());
		                    explorer.add_cmd(pendingCmd);
						}
						else Display.getDisplay(explorer).setCurrent(errorAlert,this);
		                }
					}
				}
}
