/*
 * Builds a form that lists the received and sent counts handed in by the caller and the runtime's
 * total and free heap in bytes, one per line. The heap figures are read once, at construction, and
 * the form's commands go to explorer.ftpm.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import wen.wExplorer;

final public class MemoryInfoForm extends Form 
{
    public MemoryInfoForm(wExplorer explorer, int myRx, int myTx) 
    {
        super("Трафик");

        this.addCommand(explorer.ok);

        StringItem si = new StringItem("Входящий:", myRx + "");
        si.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.append(si);

        si = new StringItem("Исходящий:", myTx + "");
        si.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.append(si);

        Runtime r = Runtime.getRuntime();

        si = new StringItem("Памяти всего:", r.totalMemory() + "");
        si.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.append(si);

        si = new StringItem("Памяти свободно:", r.freeMemory() + "");
        si.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        this.append(si);

        this.setCommandListener(explorer.ftpm);
    }
}
