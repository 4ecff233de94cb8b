/*
 * Keeps named text templates on a list screen and persists them as one string in
 * app.stored_templates. templateList holds the names and templateBodies holds the bodies at the
 * same index. Every add, edit or delete therefore changes both, rebuilds the string with serialize
 * and calls app.storeSettings. The paste command inserts the selected body into app.editor, and
 * cancel returns through app.editor.refresh. updateCommands runs after construction, add and
 * delete, so the menu matches the list count and the buffer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import wen.wExplorer;

public final class TemplateList implements CommandListener {
   public wExplorer app;
   public Command newTemplateCommand;
   public Command editTemplateCommand;
   public Command deleteTemplateCommand;
   public Command createFromBufferCommand;
   public List templateList;
   /**
    * Bodies run parallel to templateList, so element n belongs to list item n.
    */
   public Vector templateBodies;
   
   
   public TemplateList(final wExplorer base) {
      newTemplateCommand = new Command("Новый шаблон", Command.OK, 1);
      editTemplateCommand = new Command("Изменить шаблон", Command.OK, 1);
      deleteTemplateCommand = new Command("Удалить шаблон", Command.OK, 1);
      createFromBufferCommand = new Command("Созд. с буффера", Command.OK, 1);
      
      templateList = new List("Шаблоны", Choice.IMPLICIT);
      templateBodies = new Vector();
      app = base;
      
      // Отобразить шаблоны.
      // Stored format: records are separated by '\1', and name and body by '\2'. Records under 3
      // characters, or not splitting into exactly two parts, are skipped.
      if (base.stored_templates.length() > 0) {
         Vector items = TextUtil.split(
         base.stored_templates,
         '\1');
         for (int n = 0; n < items.size(); n++) {
            String item;
            // Three characters is the shortest record with a one-character name, the '\2'
            // separator and a one-character body.
            if ((item = (String) items.elementAt(n)).length() >= 3) {
               Vector pair = TextUtil.split(
               item,
               '\2');
               if (pair.size() == 2) {
                  templateList.append(
                  (String) pair.elementAt(0),
                  null
                  );
                  templateBodies.addElement(
                  pair.elementAt(1)
                  );
               }
            }
         }
      }
      updateCommands();
      templateList.setCommandListener(this);
   }
   
   
   public final void show() {
      Display.getDisplay(app).setCurrent(templateList);
   }
   
   
   /**
    * Removes every command first, then re-adds according to state. Paste becomes the select
    * command, and edit and delete are added, only when templates exist. Create-from-buffer is
    * added only when app.buffer is not empty. List.removeCommand also clears a select command, so
    * an empty list has none.
    */
   public final void updateCommands() {
      templateList.removeCommand(app.paste);
      templateList.removeCommand(app.cancel);
      templateList.removeCommand(newTemplateCommand);
      templateList.removeCommand(editTemplateCommand);
      templateList.removeCommand(deleteTemplateCommand);
      templateList.removeCommand(createFromBufferCommand);
      if (templateList.size() > 0) {
         templateList.setSelectCommand(app.paste);
      }
      
      templateList.addCommand(app.cancel);
      templateList.addCommand(newTemplateCommand);
      if (templateList.size() > 0) {
         // Шаблоны есть.
         templateList.addCommand(editTemplateCommand);
         templateList.addCommand(deleteTemplateCommand);
      }
      if (app.buffer.length() > 0) {
         templateList.addCommand(createFromBufferCommand);
      }
   }
   
   
   public final void addTemplate(final String name, final String content) {
      if (name.length() > 0 && content.length() > 0) {
         // New templates go to the top, and the body is inserted at 0 as well to keep the two
         // collections in step. An empty name or body is ignored and nothing is stored.
         templateList.insert(
         0 /* n */,
         name,
         null /* icon */
         );
         templateBodies.insertElementAt(content, 0);
         updateCommands();
         app.stored_templates = serialize();
         app.storeSettings();
      }
   }
   
   
   public final void updateTemplate(final String name, final String content) {
      if (name.length() > 0 && content.length() > 0) {
         // Replaces the selected template, so the selection must still be the one that was edited.
         // The count is unchanged, so the menu is not rebuilt.
         final int n = templateList.getSelectedIndex();
         templateBodies.setElementAt(content, n);
               
         // Обновление имени шаблона.
         templateList.set(
         n,
         name,
         null /* icon */
         );
         app.stored_templates = serialize();
         app.storeSettings();
      }
   }
   
   
   public final String serialize() {
      String stored = "";
      for (int n = 0; n < templateList.size(); n++) {
         // Separators go only between records. Example: names a and b with bodies x and y give a,
         // '\2', x, '\1', b, '\2', y, the format the constructor parses back.
         if (stored.length() > 0) {
            stored += '\1';
         }
         stored += templateList.getString(n)
         + '\2'
         + templateBodies.elementAt(n);
      }
      return stored;
   }
   
   
   public final void commandAction(final Command command, final Displayable d) {
      if (command == app.cancel) {
         app.editor.refresh();
         return;
      }
      else if (command == newTemplateCommand
      || command == createFromBufferCommand) {
         // One form serves both commands; when built from the buffer it starts with an empty name
         // and app.buffer as its body.
         TemplateForm form = new TemplateForm(app, this, "Новый шаблон", false);
         if (command == createFromBufferCommand) {
            form.fill("", app.buffer);
         }
         Display.getDisplay(app).setCurrent(form);
         return;
      }
      else if (command == editTemplateCommand) {
         final TemplateForm form;
         (form = new TemplateForm(app, this, "Изменить шаблон", true))
         .fill(
         templateList.getString(
         templateList.getSelectedIndex()
         ),
         (String) templateBodies.elementAt(
         templateList.getSelectedIndex()
         )
         );
               
         Display.getDisplay(app).setCurrent(form);
         return;
      }
      else if (command == deleteTemplateCommand) {
         // Deletes the selected template from both collections, saves, rebuilds the menu and then
         // selects the first remaining item.
         int n = templateList.getSelectedIndex();
         templateList.delete(n);
         templateBodies.removeElementAt(n);
         app.stored_templates = serialize();
         app.storeSettings();
         updateCommands();
         if (templateList.size() > 0) {
            templateList.setSelectedIndex(0, true);
         }
         return;
      }
      else if (command == app.paste) {
         // Inserts the selected template's body into the editor, which is then refreshed.
         app.editor.insertText((String)
          templateBodies.elementAt(
          templateList.getSelectedIndex()
         )
         );
         app.editor.refresh();
      }
   }
   
}
