/*
 * Shows total and free space as plain decimal numbers with no unit, one per line, on a form whose
 * commands, including mid.ok, go to mid.fm.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import wen.wExplorer;

public final class DiskInfoForm extends Form {
	public DiskInfoForm(wExplorer mid, long totalSpace, long freeSpace) {
		super("Инфо о диске");
		addCommand(mid.ok);
		
		StringItem totalItem = new StringItem("Памяти всего:", "" + totalSpace);
		totalItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(totalItem);
		
		StringItem freeItem = new StringItem("Памяти свободно:", "" + freeSpace);
		freeItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(freeItem);
		
		setCommandListener(mid.fm);
	}
}
