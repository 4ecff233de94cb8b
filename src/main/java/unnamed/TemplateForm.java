package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Name and body of a template. OK hands them to the template list, which stores neither an empty
 * name nor an empty body; OK and Cancel both return to the list.
 */
public final class TemplateForm extends Form implements CommandListener {
   public wExplorer app;
   public TemplateList callback;
   /**
    * On OK this chooses between updateTemplate and addTemplate.
    */
   public boolean isEdit;
   public TextField nameField;
   public TextField bodyField;
   
   
   public TemplateForm(final wExplorer app, final TemplateList callback, final String title, final boolean isEdit) {
      super(title);
      this.app = app;
      this.callback = callback;
      this.isEdit = isEdit;
      
      // The name holds up to 30 characters. The body holds up to 2000 unless fill raises the
      // limit.
      nameField = new TextField("Название:", "", 30, TextField.ANY);
      nameField.setLayout(Item.LAYOUT_LEFT);
      append(nameField);
      
      bodyField = new TextField("Шаблон:", "", 2000, TextField.ANY);
      bodyField.setLayout(Item.LAYOUT_LEFT);
      append(bodyField);
      
      addCommand(app.ok);
      addCommand(app.cancel);
      setCommandListener(this);
   }
   
   
   public final void fill(final String name, final String body) {
      // The buffer may hold more than the field takes.
      if (body.length() > bodyField.getMaxSize()) {
         // setString throws IllegalArgumentException for text over the maximum, so the limit is
         // raised first.
         bodyField.setMaxSize(body.length());
      }
      nameField.setString(name);
      bodyField.setString(body);
   }
   
   
   /**
    * Any command other than OK acts as Cancel: nothing is saved and the list is shown.
    */
   public final void commandAction(final Command command, final Displayable d) {
      if (command == app.ok) {
         // Editing replaces the template selected in the list.
         if (isEdit) {
            callback.updateTemplate(nameField.getString(), bodyField.getString());
         }
         else {
            callback.addTemplate(nameField.getString(), bodyField.getString());
         }
      }
      callback.show();
   }
   
}
