/*
 * Keeps a text document as a Vector of lines and lets the user edit it on a phone canvas: it draws
 * the visible window, moves a caret with the arrow keys, inserts and deletes text, and copies or
 * cuts a selected block into the explorer's shared buffer string. Vertical position is held by
 * firstLine, cursorLine and cursorY, and horizontal position by viewStart, cursorCol and cursorX;
 * every edit updates these together and then repaints. setString loads text and resets all of this
 * state, and getString joins the lines back. commandAction handles the menu commands, the insert,
 * goto and search screens, and the swapping of command sets when a block is started or ended. Save
 * and close are passed to the explorer as queued tasks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/*****************************************/
/* Canvas для редактирования текста      */
/*****************************************/

public final class EditorCanvas extends Canvas implements ScreenHost, CommandListener {

  // Объект, для которого выполняется отказ от сохранения
  public BrowserScreen 	page;
  
  // Подготавливаемая команда для сохранения данных
  public Task save=null;

  /**
   * Host object that supplies the clipboard text in buffer, the font setting, the shared commands
   * and the MIDlet used with Display.getDisplay.
   */
  public wExplorer explorer;
  
  /**
   * The editor's own commands, all handled in commandAction; deleteCommand does the same as the
   * CLEAR key.
   */
  public Command
      deleteCommand	= new Command("<C",Command.CANCEL,1),
      insertTextCommand	= new Command("Текст",Command.OK,1),
      endCommand       	= new Command("В конец строки",Command.OK,1),
      startCommand     	= new Command("В начало строки",Command.OK,1),
      gotoCommand      	= new Command("Перейти к строке",Command.OK,1),
      fontCommand      	= new Command("Шрифт +/-",Command.OK,1),
      searchCommand    	= new Command("Поиск",Command.OK,1);

  /**
   * One String per text line with no line terminators; setString always leaves at least one
   * element, and cursorLine indexes into this vector.
   */
  public Vector lines = new Vector();

  /**
   * The up and down moves keep cursorY equal to (cursorLine - firstLine) * font_height, and
   * cursorX is the pixel width of the columns from viewStart up to cursorCol. anchorCol and
   * anchorStart hold a sticky column for moves up and down, and a positive matchWidth means a
   * search hit is highlighted.
   */
  public int
      firstLine = 0, // первая строка на экране
      viewStart = 0, // первый отображаемый столбец
      cursorX = 0, 	// ось х курсора в пикселях
      cursorY = 0, 	// ось у курсора - ряд (сроку) в пикселях
      cursorLine = 0,	// строка на которой находится курсор
      cursorCol = 0,	// столбец в строке на з=котором находится курсор
      anchorCol = 0,
      anchorStart = 0,
      matchWidth = -1,	// устанавливается длина совпадений при поиске
      font_height; 	// устанавливается по шрифту

  /**
   * Replaced in the constructor by updateFont, which picks the size from explorer.font.
   */
  public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL);
  
  /**
   * -1 means no block is open; once set, the block runs from this point to the caret, in either
   * direction.
   */
  public int 
      block_col = -1,	// Столбец начала блока
      block_line = -1;	// Строка начала блока

  /**
   * The insert box and the goto form are built again each time they open; the search form is built
   * once and reused, so it keeps the last query.
   */
  public TextBox insertBox = null;
  public Form gotoForm = null;
  public TextField lineField = null;
  public Form searchForm = null;
  public TextField searchField = null;
  public StringItem searchResult = null;

  public EditorCanvas(wExplorer explorer) {
    this.explorer=explorer;
    // updateFont replaces font and font_height on the next line, so this value does not last.
    font_height = font.getHeight();
    updateFont();
    addCommand(deleteCommand);
    addCommand(insertTextCommand);
    addCommand(endCommand);
    addCommand(startCommand);
    addCommand(gotoCommand);
    addCommand(explorer.templates);
    addCommand(explorer.save);
    addCommand(explorer.not_save);
    addCommand(explorer.begin_block);
    // Paste and reset are offered at start only when the shared buffer already holds text.
    if (!(explorer.buffer.equals(""))) {        
      addCommand(explorer.paste_from_buffer);
      addCommand(explorer.reset_buffer);
    }
    addCommand(fontCommand);
    addCommand(searchCommand);
    setCommandListener(this);
  }
  
  /*****************************************/
  /* Отрисовка Canvas                      */
  /*****************************************/
  public final void paint(Graphics graphics) {
    // i is the pixel y of the row being drawn and pos is the line index, starting at firstLine.
    String src;
    int i, j, pos;

    /* Очистка экрана */
    graphics.setColor(255,255,255);
    // Clears the whole canvas, so rows below the last line stay blank.
    graphics.fillRect(0,0,getWidth(),getHeight());

    /* Начало отрисовки */
    graphics.setColor(0,0,0);
    graphics.setFont(font);

    i = 0;
    pos = firstLine;

    // Stops when the lines run out or the next row would start below the bottom edge.
    while (pos < lines.size() && i < getHeight()) {

      src = (String) lines.elementAt(pos);

      // Если блок не пуст и уже не завершен
      if (block_line >= 0 && (block_line != cursorLine || block_col != cursorCol)) {
        // True for every line between the block anchor and the caret, whichever of the two comes
        // first.
        if ((pos >= block_line && pos <= cursorLine) || (pos >= cursorLine && pos <= block_line)) {
          graphics.setColor(160, 160, 255);
          // lme is the left x of the highlight and rme is its width, as fillRect takes them.
          int lme = 0;
          int rme = 0;
          if ((pos == block_line || pos == cursorLine)) {
            if (pos == block_line && pos == cursorLine) {
              // Anchor and caret share a line and the caret is to the right. With viewStart 0,
              // block_col 2 and cursorCol 5, lme is the width of columns 0-1 and rme = cursorX -
              // lme is the width of columns 2-4.
              if (cursorCol > block_col) {
                if (block_col > viewStart)
                  lme = font.substringWidth(src, viewStart, block_col - viewStart);
                else
                  lme = 0;
                rme  = cursorX-lme;
              }
              else {
                // The caret is to the left of the anchor, so the highlight runs from the caret to
                // the anchor column.
                lme = font.substringWidth(src, viewStart, cursorCol - viewStart);
                rme  = font.substringWidth(src, cursorCol, block_col - cursorCol);
              }
            }
            else if (pos == cursorLine) {
              // On the caret line, a block that started above is lit from the left edge to the
              // caret, and one that started below is lit from the caret to the right edge.
              if (cursorLine > block_line) {
                rme = cursorX;
                lme = 0;
              }
              else {
                lme = cursorX;
                rme = getWidth()-cursorX;
              }

            }
            else if (pos == block_line) {
              // On the anchor line of a downward block, the highlight runs from the anchor to the
              // right edge, or across the full width when the anchor column is scrolled off to the
              // left.
              if (cursorLine > block_line){
                if (viewStart <= src.length() && block_col >= viewStart) {
                  lme = font.substringWidth(src, viewStart, block_col - viewStart);
                  rme = getWidth()-lme;
                }
                else {
                  lme = 0;
                  rme = getWidth();
                }
              }
              else {
                // On the anchor line of an upward block, the highlight runs from the left edge to
                // the anchor.
                lme = 0;
                if (block_col > viewStart)
                  rme  = font.substringWidth(src, viewStart, block_col - viewStart);
                else
                  rme = 0;
              }

            }
          }
          else {
            // Lines strictly between the two ends are lit across the full width.
            lme = 0;
            rme = getWidth();
          }
          graphics.fillRect(lme, i, rme, font_height);
          graphics.setColor(0, 0, 0);
        }
      }

      // The search leaves the caret at the match start, so the yellow box starts at cursorX on the
      // caret row and is matchWidth pixels wide.
      if (matchWidth > 0 && pos == cursorLine) {
        graphics.setColor(255, 255, 80);
        graphics.fillRect(cursorX, cursorY, matchWidth, font_height);
        graphics.setColor(0, 0, 0);
      }
      // Only the columns from viewStart on are drawn; a line shorter than the scroll offset draws
      // nothing.
      j = src.length()-viewStart;
      if (j > 0)
        graphics.drawSubstring(src, viewStart, j, 0, i, Graphics.TOP | Graphics.LEFT);

      i += font_height;
      pos++;

    }

    // The caret is a one-pixel vertical bar as tall as a row.
    graphics.drawLine(cursorX, cursorY, cursorX, cursorY + font_height);

  }
  
  /*****************************************/
  /* Перемещение курсора по tect на 1 строку вниз */
  /*****************************************/
  public final void moveDown () {
      // Callers check the line count first. Near the bottom the caret row holds still and the view
      // scrolls instead: with a height of 100 and rows of 20, cursorY goes from 60 to 80, 80+20 >=
      // 100, so cursorY returns to 60 and firstLine goes up by one.
      cursorLine++;
      cursorY += font_height;
      if (cursorY + font_height >= getHeight()) {
          cursorY -= font_height;
          if (firstLine + 1 < lines.size())
              firstLine++;
      }
  }
  
  /*****************************************/
  /* Перемещение курсора по tect на 1 строку вверх */
  /*****************************************/
  public final void moveUp () {
    // Mirrors moveDown. When the row would reach the top while lines remain above, cursorY goes
    // back one row and firstLine drops by one, so the caret keeps one line of context above it.
    cursorLine--;
    cursorY -= font_height;
    if (cursorY <= 0 && cursorLine > 0) {
      cursorY += font_height;
      if (firstLine > 0)
        firstLine--;
     }
  }
  
  /**
   * Moves the view only as far as needed to keep the caret on screen, leaving the left edge as far
   * left as it already is.
   */
  public final void scrollToCursor(String src) {
    adjustView(src, true);
  }

  public final void adjustView(String src, boolean leftmost) {
    int width;

    // The callers keep viewStart at or before cursorCol. The view shifts right one column at a
    // time until the text up to the caret fits the width.
    if (leftmost) { // Ищет вид с максимум слева

      cursorX = font.substringWidth(src, viewStart, cursorCol - viewStart);
      while (cursorX > getWidth()) {
          viewStart++;
          cursorX = font.substringWidth(src, viewStart, cursorCol - viewStart);
      }

    } else { // Ищет вид с курсором с дальней правой позиции (?) 

      // Callers set viewStart to cursorCol first, so the width starts at 0. The view then widens
      // to the left until the text reaches the screen width or column 0. With a screen 100 wide,
      // 30-pixel characters and cursorCol 10, the widths are 30, 60, 90 and 120 at viewStart 6,
      // and the step below makes it 7 with a width of 90.
      width = font.substringWidth(src, viewStart, cursorCol - viewStart);
      while (width < getWidth() && viewStart > 0) {
          viewStart--;
          width = font.substringWidth(src, viewStart, cursorCol - viewStart);
      }

      // The loop stops at the first column that fills the width; that column is given back, so
      // the text up to the cursor fits and the caret is drawn at its end.
      if (width >= getWidth()) {
          viewStart++;
          width = font.substringWidth(src, viewStart, cursorCol - viewStart);
      }
      // The caret is drawn at the end of the measured text, as far right as the text allows.
      cursorX = width;

    }

  }
  
  /*****************************************/
  /* Нажатие клавиши                       */
  /*****************************************/
  public final void keyPressed(int keyCode) {

    // Any key press removes the search highlight.
    matchWidth = -1;

    /* Обрабатываем стрелки вверх/вниз/вправо/влево */
      switch (getGameAction(keyCode)) {

      case Canvas.UP:
          if (cursorLine > 0) {
            moveUp();
          }
          break;

      case Canvas.DOWN:
          if (cursorLine + 1 < lines.size()) {
            moveDown();
          }
          break;

        case Canvas.LEFT:
          if (cursorCol > 0) {
            cursorCol--;
            // Scrolls one column left when the caret moves past the left edge of the view.
            if (cursorCol < viewStart)
              if (viewStart > 0)
                viewStart--;
          }
          else if (cursorLine > 0) {
            // At column 0 the caret wraps to the end of the previous line, and that line's tail is
            // shown with the caret near the right edge.
            moveUp();
            String src = (String) lines.elementAt(cursorLine);
            cursorCol = src.length();
            viewStart = src.length();
            adjustView(src, false);
          }
          // Sideways moves set the sticky column that up and down moves try to return to.
          anchorCol = cursorCol;
          anchorStart = viewStart;
          break;

      case Canvas.RIGHT:
          String src = (String) lines.elementAt(cursorLine);
          // Inside the line the caret moves one column, scrolling right only if it would leave the
          // screen.
          if (cursorCol < src.length()) {
            cursorCol++;
            scrollToCursor(src);
          }
          else if (cursorLine + 1 < lines.size()) {
            // At the end of the line the caret wraps to column 0 of the next line, if one exists.
            viewStart = 0;
            cursorCol = 0;
            moveDown();
          }
          anchorCol = cursorCol;
          anchorStart = viewStart;
          break;

      // The centre key opens the text entry box.
      case Canvas.FIRE:
          openInsertBox();
          break;

    }

    // After any arrow key, cursorX is measured again against the caret's current line.
    if (getGameAction(keyCode) == DOWN || getGameAction(keyCode) == UP ||
        getGameAction(keyCode) == LEFT || getGameAction(keyCode) == RIGHT) {
      String src=(String)lines.elementAt(cursorLine);

      if (getGameAction(keyCode) == DOWN || getGameAction(keyCode) == UP) {
        // The caret goes back to the sticky column, then is clamped to the line length. With
        // anchorCol 12, moving onto a 5-character line gives column 5, and moving on to a
        // 20-character line gives column 12 again.
        if (cursorCol < anchorCol) {
          cursorCol = anchorCol;
          viewStart = anchorStart;
        }
        if (cursorCol >= src.length()) {
          cursorCol = src.length();
          if (cursorCol < viewStart)
              viewStart = cursorCol;
        }
      }
      // The view was restored or clamped above, so viewStart is never past cursorCol here.
      cursorX = font.substringWidth(src, viewStart, cursorCol - viewStart);
    }

    /* Обрабатываем кнопки (Очистка) */
    if (getKeyName(keyCode).equals("CLEAR") || getKeyName(keyCode).equals("C")) {
      // The key names come from getKeyName and depend on the device. Once a hardware clear key is
      // seen, the on-screen <C command is removed from the menu.
      removeCommand(deleteCommand);
      deleteChar();
    }

    /* Обрабатываем кнопки (Вставка) */
    if (getKeyName(keyCode).equals("SELECT")) {
      // SELECT opens the same insert box as FIRE.
      openInsertBox();
    }
    repaint();
  }

  /*****************************************/
  /* Повтор нажатия клавиши                */
  /*****************************************/
  public final void keyRepeated(int keyCode) {
    // Holding a key repeats the full key handling, so the caret keeps moving or deleting.
    keyPressed(keyCode);
  }

  /**
   * A leading '*' is added while the shared buffer holds text and the title does not already start
   * with one, so the star shows clipboard state, not edits to the text.
   */
  public final void setTitle (String s) {
    if (s.length()>0)
      if ((s.charAt(0)!='*')&&(!explorer.buffer.equals("")))
        super.setTitle("*"+s);
      else
        super.setTitle(s);
    else
      super.setTitle(s);
  }
  /**
   * Status text is ignored on this screen.
   */
  public final void setStatus (String s) {
  }
  /**
   * Adds the clipboard star to the current title, for example after a copy.
   */
  public final void setModifiedTitle() {
    String s=getTitle();
    if (s.length()>0)
      if ((s.charAt(0)!='*')&&(!explorer.buffer.equals("")))
        super.setTitle("*"+s);
  }
  /**
   * Drops a leading '*', as when a new block is begun or the buffer is cleared.
   */
  public final void clearModifiedTitle() {
    String s=getTitle();
    if (s.length()>0)
      if (s.charAt(0)=='*')
        super.setTitle(s.substring(1,s.length()));
  }
  /**
   * Makes this canvas the current screen again.
   */
  public final void refresh() {
    Display.getDisplay(explorer).setCurrent(this);
  }
  /**
   * Every position, block and highlight field goes back to its starting value, so this must be
   * called before the canvas is edited or shown.
   */
  public final void setString(String src) {
    firstLine = 0;
    viewStart = 0;
    cursorX = 0;
    cursorY = 0;
    cursorLine = 0;
    cursorCol = 0;
    anchorCol = 0;
    anchorStart = 0;
    block_col = -1;
    block_line = -1;
    matchWidth = -1;
    // Restores the command set used outside block mode. Font and search are removed and added back
    // after begin_block, the same pattern every command swap follows, so these two are always
    // added last.
    removeCommand(explorer.block_to_buffer);
    removeCommand(explorer.cut_block);
    removeCommand(fontCommand);
    removeCommand(searchCommand);
    addCommand(explorer.begin_block);
    addCommand(fontCommand);
    addCommand(searchCommand);
    char c=0;
    String line = "";
    src.length();
      lines = new Vector();
      // Splits on '\n' and drops '\r', so "a\r\nb\n" becomes "a", "b" and "".
      if (src!=null)
      for (int i=0; i < src.length(); i++) {
        c=src.charAt(i);
        switch (c) {
            case '\r':// ignore CP ms
                break;
            case '\n': // Линия завершена
                lines.addElement(line);
                line = "";
                break;
            default:
                line += c;
       }
      }
      // The last line is kept even when empty, so text ending in a newline gets an empty last
      // line and empty text gives one empty line.
      lines.addElement(line);
    repaint();
  }

  /*****************************************/
  /* Вставка в Canvas                      */
  /*****************************************/
  public final void insertText(String s) {
    // Text before the caret is joined to the first chunk of s, each '\n' closes a line, and the
    // last chunk gets the rest of the original line. For "abcd" with the caret at 2 and s =
    // "X\nY", the result is "abX" and "Ycd", with the caret at column 1 of the second line.
    String src1 = (String) lines.elementAt(cursorLine);
    String line1 = src1.substring(0, cursorCol);
    int ln = 0;
    for (int i=0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
          case '\r':// ignore CR, in case of MS-style CRLF
              // Carriage returns are skipped and the loop goes straight to the next character.
              continue;
          case '\n':// добавляем строку
              // The first finished line replaces the caret's line. Because moveDown has advanced
              // cursorLine, each later line is inserted ahead of the lines that follow.
              if (ln==0)
                lines.setElementAt(line1, cursorLine);
              else
                lines.insertElementAt(line1, cursorLine);
              line1="";
              // A new line begins at column 0, so the view goes back to the left edge.
              viewStart = 0;
              ln++;
              moveDown();
              break;
          default:
              line1 += c;
      }
    }
    // The caret goes after the inserted text, before the old tail.
    int length = line1.length();
    String line2 = line1 + src1.substring(cursorCol, src1.length());
    cursorCol=length;
    anchorCol = cursorCol;

    if (ln==0) {
      lines.setElementAt(line2, cursorLine);
    } else {
      lines.insertElementAt(line2, cursorLine);
    }

    // Ensures the caret, possibly far right after a long insert, is on screen.
    scrollToCursor(line2);

    anchorStart = viewStart;

    repaint();
  }
  /*****************************************/
  /* Получение текста из Canvas            */
  /*****************************************/
  public final String getString() {
    // Lines are joined with "\n"; a text that ended in a newline has an empty last line, so the
    // newline comes back.
    String everything = "";
    // Lines "a" and "" join back to "a\n", the reverse of setString.
    for (int i = 0; i < lines.size(); i++) {
        if (i > 0)
          everything = everything+"\n";
        everything = everything+(String) lines.elementAt(i);
    }
    return everything;
  }
  /*****************************************/
  /* Удаление символа                      */
  /*****************************************/
  private void deleteChar() {
      // Asks for a garbage collection before building new strings.
      System.gc();
      String src = (String) lines.elementAt(cursorLine);

      // Removes the character left of the caret. The part before the caret is the same in the old
      // string, so measuring src still gives the right x.
      if (cursorCol > 0) {
          lines.setElementAt(src.substring(0, cursorCol - 1) +
                             src.substring(cursorCol, src.length()), cursorLine);
          cursorCol--;
          if (cursorCol < viewStart)           
            viewStart = cursorCol;
          cursorX = font.substringWidth(src, viewStart, cursorCol - viewStart);
      } else if (cursorLine > 0) {
          // At column 0 the line is joined onto the end of the previous one, and the caret is
          // placed at the join point.
          moveUp();
          String line1 = (String) lines.elementAt(cursorLine);
          String line2 = line1 + src;
          lines.setElementAt(line2, cursorLine);
          cursorCol = line1.length();
          viewStart = 0;
          scrollToCursor(line2);
          // After moveUp, cursorLine + 1 is the line that was just merged, so it is the one
          // removed.
          lines.removeElementAt(cursorLine + 1);
      }
      repaint();
  }
  /*****************************************/
  /* Вызов формы для вставки               */
  /*****************************************/
  private void openInsertBox() {
      // A fresh box of up to 2000 characters; OK and Cancel come back to commandAction, which
      // tells the screens apart by the Displayable.
      insertBox = new TextBox("Вставить текст", "", 2000, TextField.ANY);
      insertBox.addCommand(explorer.cancel);
      insertBox.addCommand(explorer.ok);
      insertBox.setCommandListener(this);
      Display.getDisplay(explorer).setCurrent(insertBox);
  }
  /*****************************************/
  /* Вызов формы для перехода на строку    */
  /*****************************************/
  private void openGotoBox() {
      gotoForm = new Form("Перейти");
      // A numeric field of at most 4 digits, filled with the current line as a 1-based number.
      lineField = new TextField("Перейти к строке [1," + lines.size() + "]",
                      cursorLine + 1 + "", 4, TextField.NUMERIC);
      gotoForm.append(lineField);
      gotoForm.addCommand(explorer.cancel);
      gotoForm.addCommand(explorer.ok);
      gotoForm.setCommandListener(this);
      Display.getDisplay(explorer).setCurrent(gotoForm);
  }
  /*****************************************/
  /* Вызов формы для поиска                */
  /*****************************************/
  private void openSearchBox() {
      // The form is built on first use and kept, so the query text remains between searches.
      if (searchForm == null) {
          searchForm = new Form("Поиск");
          searchResult = new StringItem("","");
          searchForm.append(searchResult);
          searchField = new TextField("Найти в тексте", "", 30, TextField.ANY);
          searchForm.append(searchField);
          searchForm.addCommand(explorer.cancel);
          searchForm.addCommand(explorer.ok);
          searchForm.setCommandListener(this);
      }
      // Clears an earlier "not found" message before the form is shown.
      searchResult.setText("");
      Display.getDisplay(explorer).setCurrent(searchForm);
  }

  public final void copyBlockToBuffer() {
    String tmp;
    int i;

    if (block_line < cursorLine) {

      tmp=(String)lines.elementAt(block_line);
      explorer.buffer=tmp.substring(block_col,tmp.length());
      for (i=block_line+1;i<cursorLine;i++) {
        explorer.buffer=explorer.buffer+"\n"+(String)lines.elementAt(i);
      }

      tmp=(String)lines.elementAt(cursorLine);
      explorer.buffer=explorer.buffer+"\n"+tmp.substring(0,cursorCol);

    } else if (block_line > cursorLine) {

      tmp=(String)lines.elementAt(cursorLine);
      explorer.buffer=tmp.substring(cursorCol,tmp.length());
      for (i=cursorLine+1;i<block_line;i++) {
        explorer.buffer=explorer.buffer+"\n"+(String)lines.elementAt(i);
      }

      tmp=(String)lines.elementAt(block_line);
      explorer.buffer=explorer.buffer+"\n"+tmp.substring(0,block_col);

    } else {

      tmp=(String)lines.elementAt(cursorLine);
      if (block_col<cursorCol) {
        explorer.buffer=tmp.substring(block_col,cursorCol);
      } else if (block_col>cursorCol) {
        explorer.buffer=tmp.substring(cursorCol,block_col);
      }

    }
    // Marks the title with the clipboard star and lets an open template list update its commands
    // to the new buffer.
    setModifiedTitle();
    if (explorer.templates_list!=null)
      explorer.templates_list.updateCommands();
  }

/**
 * Screen handed to the close task when the user leaves without saving.
 */
public final void setReturnPage(BrowserScreen e) {
    page=e;
}
/**
 * Task queued as it stands when save is chosen; with none set, save does nothing.
 */
public final void setSaveTask(Task command) {
    save=command;
}

  /**
   * Commands are matched by identity. OK and Cancel are shared by three screens, so s decides
   * which one answered.
   */
  public final void commandAction(Command c, Displayable s) {
      String s_line;
      String tmp="";
      String tmp_dst="";
      int i;
      System.gc();
      // Leaving without saving queues a close task for the return page; saving queues the prepared
      // task and drops the template list.
      if (c == explorer.not_save) {
        if (page!=null) {
            explorer.add_cmd(new EditorCloseTask(explorer,page));
        }
      } else if (c == explorer.save) {
        if (save!=null) {
            explorer.add_cmd(save);
        }
        explorer.templates_list=null;
      } else
          if (c == deleteCommand) {
              deleteChar();
          }
          else if (c == insertTextCommand) {
              openInsertBox();
          }
          else if (c == explorer.ok) {
              if (s == insertBox) {

                String tmpi=insertBox.getString();
                // An empty entry counts as a newline, so OK on an empty box splits the line at the
                // caret.
                if (tmpi.equals("")) tmpi="\n";
                insertText(tmpi);

                insertBox = null;
                Display.getDisplay(explorer).setCurrent(this);

              }
              else if (s == gotoForm) {
                  try {
                      // Text that does not parse throws and is caught, and the caret stays where
                      // it was.
                      int l = Integer.parseInt(lineField.getString());
                      if (l >= 1 && l <= lines.size()) {
                          if (l - 1 != cursorLine) {
                              boolean moveDown = true;
                              if (l - 1 < cursorLine) {
                                  moveDown = false;
                              }

                              // The caret goes to column 0, then steps one line at a time, so
                              // firstLine and cursorY scroll just as they do with the arrow keys.
                              cursorCol = 0;
                              cursorX = 0;
                              viewStart = 0;
                              anchorCol = 0;
                              anchorStart = 0;

                              if (moveDown) {
                                  while (cursorLine != l - 1) {
                                      moveDown();
                                  }
                              } else {
                                  while (cursorLine != l - 1) {
                                      moveUp();
                                  }
                              }
                          }
                      }
                  } catch (Exception e) {
                  }
                  gotoForm = null;
                  lineField = null;
                  Display.getDisplay(explorer).setCurrent(this);
                  repaint();
              }
              else if (s == searchForm) {
                  if (searchField.getString().length() > 0) {

                      boolean match = false;
                      int line = cursorLine;
                      String src = null;
                      cursorCycle:
                      {
                          // Saved so the caret and view can be put back if nothing is found.
                          int orig_firstLine = firstLine;
                          int orig_viewStart = viewStart;
                          int orig_cursorX = cursorX;
                          int orig_cursorY = cursorY;
                          int orig_cursorLine = cursorLine;
                          int orig_cursorCol = cursorCol;

                          // Stored lines hold no '\n', so a newline in the query is matched as a
                          // space.
                          String match_str = searchField.getString().replace('\n', ' ');
                          while (line < lines.size()) {
                              src = (String) lines.elementAt(line);
                              // The search starts at cursorCol on the cursor line only, one column
                              // further while the last match is still marked there; later lines
                              // start at 0 because the miss branch resets cursorCol.
                              int p = src.indexOf(match_str, line == orig_cursorLine && matchWidth > 0 ? cursorCol + 1 : cursorCol);
                              // On a hit, viewStart is set to the match column, which puts the
                              // match at the left edge.
                              if (p >= 0) {
                                  cursorLine = line;
                                  cursorCol = p;
                                  viewStart = p;
                                  scrollToCursor(src);
                                  anchorCol = cursorCol;
                                  anchorStart = viewStart;
                                  match = true;
                                  // Pixel width of the hit, used by paint to draw the highlight.
                                  matchWidth = font.substringWidth(src, cursorCol, match_str.length());
                                  break;
                              } else {
                                  // On a miss the caret steps down a line, keeping cursorY and
                                  // firstLine in step with the search.
                                  cursorX = 0;
                                  cursorCol = 0;
                                  moveDown();
                              }
                              line++;
                          }

                          // The canvas is shown only on a hit; otherwise the form stays up with
                          // the message.
                          if (match) {

                              Display.getDisplay(explorer).setCurrent(this);
                              repaint();
                          } else {

                              // matchWidth and the sticky column are left as they were, and the
                              // saved fields below undo the moves made during the search.
                              searchResult.setText("Не найдено!");

                              // Возвращаем курсор на исходное место
                              firstLine = orig_firstLine;
                              viewStart = orig_viewStart;
                              cursorX = orig_cursorX;
                              cursorY = orig_cursorY;
                              cursorLine = orig_cursorLine;
                              cursorCol = orig_cursorCol;
                          }
                      }

                  }
              }
          }
          else if (c == explorer.cancel) {
            // Cancel from any of the three screens goes back to the canvas without changing the
            // text.
            insertBox = null;
            Display.getDisplay(explorer).setCurrent(this);
          }
          else if (c == startCommand) {
              // Jumps to column 0 and makes it the sticky column.
              viewStart = 0;
              cursorCol = 0;
              anchorCol = 0;
              anchorStart = 0;
              cursorX = 0;
              repaint();
          }
          else if (c == endCommand) {
                // Jumps to the end of the line and shows its tail, with the caret as far right as
                // the text allows.
                s_line=(String) lines.elementAt(cursorLine);
                cursorCol=s_line.length();
                viewStart = s_line.length();
                adjustView(s_line, false);
                anchorCol = cursorCol;
                anchorStart = viewStart;
                repaint();
          }
          else if (c == gotoCommand) {
              openGotoBox();
          }
          else if (c == searchCommand) {
                openSearchBox();
          }
          else if (c == explorer.begin_block) {

                // The caret becomes the block anchor. Paste and reset are taken away and copy and
                // cut are offered until the block is closed.
                block_line=cursorLine;
                block_col=cursorCol;
                clearModifiedTitle();
                removeCommand(fontCommand);
                removeCommand(searchCommand);
                removeCommand(explorer.begin_block);
                removeCommand(explorer.paste_from_buffer);
                removeCommand(explorer.reset_buffer);
                addCommand(explorer.block_to_buffer);
                addCommand(explorer.cut_block);
                addCommand(fontCommand);
                addCommand(searchCommand);

          }
          else if (c == explorer.block_to_buffer) {
                // Copies the block, then leaves block mode and offers paste and reset again.
                copyBlockToBuffer();

                removeCommand(fontCommand);
                removeCommand(searchCommand);
                removeCommand(explorer.block_to_buffer);
                removeCommand(explorer.cut_block);
                addCommand(explorer.paste_from_buffer);
                addCommand(explorer.reset_buffer);
                addCommand(explorer.begin_block);
                addCommand(fontCommand);
                addCommand(searchCommand);

                block_line=-1;
                block_col=-1;
                repaint();

          }
          else if (c == explorer.cut_block) {

                // The block is copied into the buffer first, and then its text is removed from the
                // lines.
                copyBlockToBuffer();

                // Anchor above caret: the head of the anchor line is joined to the tail of the
                // caret line, the lines between are removed, and the caret moves back to the
                // anchor, pulling firstLine up if the anchor had scrolled off the top.
                if (block_line < cursorLine) {
                  tmp=(String)lines.elementAt(block_line);
                  tmp_dst=tmp.substring(0,block_col);
                  tmp=(String)lines.elementAt(cursorLine);
                  tmp_dst=tmp_dst+tmp.substring(cursorCol,tmp.length());
                  lines.setElementAt(tmp_dst, block_line);
                  for (i=block_line+1;i<=cursorLine;i++) lines.removeElementAt(block_line+1);
                  cursorLine=block_line; if (cursorLine<firstLine) firstLine=cursorLine;
                  cursorY=(cursorLine-firstLine)*font_height;
                  cursorCol=block_col; viewStart=0;
                  scrollToCursor(tmp_dst);
                } else if (block_line > cursorLine) {
                  // Anchor below caret: the caret stays, and its line keeps its head plus the tail
                  // of the anchor line.
                  tmp=(String)lines.elementAt(cursorLine);
                  tmp_dst=tmp.substring(0,cursorCol);
                  tmp=(String)lines.elementAt(block_line);
                  tmp_dst=tmp_dst+tmp.substring(block_col,tmp.length());
                  lines.setElementAt(tmp_dst, cursorLine);
                  for (i=cursorLine+1;i<=block_line;i++) lines.removeElementAt(cursorLine+1);
                } else {
                  // Both ends on one line: the span between the two columns is cut, and the caret
                  // ends at the smaller column.
                  tmp=(String)lines.elementAt(cursorLine);
                  if (block_col<cursorCol) {
                    tmp_dst=tmp.substring(0,block_col)+tmp.substring(cursorCol, tmp.length());
                    lines.setElementAt(tmp_dst, cursorLine);
                    cursorCol=block_col;
                    viewStart=0;
                    scrollToCursor(tmp_dst);
                  } else if (block_col>cursorCol) {
                    tmp_dst=tmp.substring(0,cursorCol)+tmp.substring(block_col, tmp.length());
                    lines.setElementAt(tmp_dst, cursorLine);
                    viewStart=0;
                    scrollToCursor(tmp_dst);
                  }
                }

                removeCommand(fontCommand);
                removeCommand(searchCommand);
                removeCommand(explorer.block_to_buffer);
                removeCommand(explorer.cut_block);
                addCommand(explorer.paste_from_buffer);
                addCommand(explorer.reset_buffer);
                addCommand(explorer.begin_block);
                addCommand(fontCommand);
                addCommand(searchCommand);
                                
                block_line=-1;
                block_col=-1;

                repaint();
          }
          else if (c == explorer.paste_from_buffer) {
                // Pastes at the caret and returns to the command set used outside a block.
                insertText(explorer.buffer);
                removeCommand(fontCommand);
                removeCommand(searchCommand);
                removeCommand(explorer.cut_block);
                addCommand(explorer.begin_block);
                addCommand(fontCommand);
                addCommand(searchCommand);
                repaint();
          }
          else if (c == explorer.reset_buffer) {
                // Ends any open block, empties the shared buffer and removes its star and its
                // commands.
                block_col=-1;
                block_line=-1;
                explorer.buffer="";
                clearModifiedTitle();
                removeCommand(fontCommand);
                removeCommand(searchCommand);
                removeCommand(explorer.paste_from_buffer);
                removeCommand(explorer.reset_buffer);
                addCommand(explorer.begin_block);
                addCommand(fontCommand);
                addCommand(searchCommand);
                if (explorer.templates_list!=null)
                    explorer.templates_list.updateCommands();                          
          }
          else if (c == fontCommand) {
                // Переключение шрифта по кругу: 110 -> 98 -> 115 -> 110
                if (explorer.font==110)
                  explorer.font=98;
                else if (explorer.font==98)
                  explorer.font=115;
                else if (explorer.font==115)
                  explorer.font=110;
                else explorer.font=115;
                // Row height can change with the font, so cursorY is worked out again from the
                // line offset.
                updateFont();
                cursorY = ((cursorLine - firstLine) * font_height);
                // The cursor is placed at the right edge of the screen with the new glyph widths,
                // scrolling left as far as the text allows.
                viewStart = cursorCol;
                adjustView((String) lines.elementAt(cursorLine), false);
                repaint();
          }
          else if (c==explorer.templates) {
            if (explorer.templates_list==null) {
              explorer.templates_list=new TemplateList(explorer);
            }
            explorer.templates_list.show();
          }
      }

  /**
   * Maps explorer.font to a font size and refreshes font_height, which every vertical position
   * uses.
   */
  public final void updateFont()
  {
    // 110 - средний шрифт, 98 - крупный, иначе - мелкий
    if (explorer.font==110)
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
    else if (explorer.font==98)
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_LARGE);
    else font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,Font.SIZE_SMALL);

  
    // Row height for painting and for all caret and scroll arithmetic.
    font_height = font.getHeight();
  }


}
