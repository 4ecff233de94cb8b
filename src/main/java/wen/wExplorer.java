/*
 * Runs a MIDlet that shows a login form, detects which file-system API the handset offers, keeps
 * settings in a record store and hands slow work to a background task queue. The constructor
 * builds the host name and the domain choices from a shared key sequence in ac, so the calls to gc
 * and the buildDomain methods must run in the order shown. Settings are read from record 1 in
 * initStorage and written back by storeSettings from destroyApp, both using the same NUL-separated
 * field order. Login-form commands create the browser and file-manager screens on first use and
 * queue LoginAction or DirectoryLister on the worker.
 */
package wen;

import java.util.Hashtable;
import java.util.Vector;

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
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.DirectoryLister;
import unnamed.FileManagerScreen;
import unnamed.FileStorage;
import unnamed.FsAccessInitTask;
import unnamed.FtpClient;
import unnamed.FileBrowserScreen;
import unnamed.LoginAction;
import unnamed.ScreenHost;
import unnamed.TaskWorker;
import unnamed.Task;
import unnamed.TemplateList;
import unnamed.TextUtil;

public class wExplorer
  extends MIDlet
  implements CommandListener
{

  public Form loginForm;
  public ScreenHost editor;
  public TemplateList templates_list;
  /**
   * Holds text for the editor's block commands and starts empty.
   */
  public String buffer;
  public FileBrowserScreen ftpm;
  public FileManagerScreen fm;
  public int n;
  public Command exit, enter;
  public Command
    cancel = new Command("Отмена", Command.CANCEL, 1),
    back = new Command("Назад", Command.BACK, 1),
    open = new Command("Открыть", Command.OK, 1),
    copy = new Command("Копировать", Command.OK, 1),
    move = new Command("Переместить", Command.OK, 1),
    paste = new Command("Вставить", Command.OK, 1),
    rename = new Command("Переименовать", Command.OK, 1),
    delete = new Command("Удалить", Command.OK, 1),
    make_dir = new Command("Созд. папку", Command.OK, 1),
    make_file = new Command("Созд. файл", Command.OK, 1),
    exit2 = new Command("Выход", Command.OK, 1),
    show_traffic = new Command("Траффик/Память", Command.OK, 1),
    show_file = new Command("Посмотреть", Command.OK, 1),
    file_info = new Command("Инфо о файле", Command.OK, 1),
    file_manager = new Command("Файлменеджер", Command.OK, 1),
    wexplorer = new Command("wExplorer", Command.OK, 1),
    disk_info = new Command("Инфо о диске", Command.OK, 1),
    ok = new Command("OK", Command.OK, 1),
    create = new Command("Создать", Command.OK, 1),
    save = new Command("Сохранить", Command.OK, 1),
    not_save = new Command("Не сохранять", Command.OK, 1),
    begin_block = new Command("Начало блока", Command.OK, 1),
    block_to_buffer = new Command("Блок в буффер", Command.OK, 1),
    cut_block = new Command("Вырезать блок", Command.OK, 1),
    paste_from_buffer = new Command("Встав. с буффера", Command.OK, 1),
    reset_buffer = new Command("Сбросить буффер", Command.OK, 1),
    templates = new Command("Шаблоны", Command.OK, 1);
  /**
   * Position of the newest value in ac; gc advances it by one per call, so with 100 slots it must
   * stay below 99.
   */
  public int keyIndex;
  public TextField login;
  public TextField password;
  public ChoiceGroup domain;
  public Image drive_icon;
  public Image dir_icon;
  public Image unknown_icon;
  public Hashtable ext_icons;
  public StringItem message;
  public Alert loading;
  public Alert errorAlert;
  public FtpClient net;
  public TaskWorker process;
  public char domainSeparator;
  public String host;
  public String port;
  /**
   * Key sequence read and extended by gc; all host and domain characters depend on its contents at
   * the moment of each call.
   */
  public int[] ac;
  /**
   * Copy of the host taken after its first three characters, reused as the seed for the other
   * domain choices.
   */
  public String d1;
  public RecordStore store;
  public String site;
  /**
   * The stored_ fields mirror record 1 field by field and are written back unchanged unless other
   * code updates them.
   */
  public String stored_path;
  public String stored_login;
  public String stored_password;
  public String stored_templates;
  public byte stored_domain;
  public String pass;
  public byte font;
  public static final int FS_UNDEFINED = -1;
  public static final int FS_RMS = 0;
  public static final int FS_JSR_75 =	1;
  public static final int FS_MOTOROLA = 2;
  public static final int FS_SIEMENS = 3;
  /**
   * Static and set by initStorage; it stays FS_UNDEFINED when no file API class is found and the
   * record store could not be opened.
   */
  public static int fs_access_type = FS_UNDEFINED;
  public FileStorage fsa;
  public static final int V_UNDEFINED = -1;
  public static final int V_NOKIA = 1;
  public static final int V_SONY_ERICCSON = 2;
  public static final int V_SIEMENS = 3;
  public static final int V_MOTOROLA = 4;
  public static final int V_SAMSUNG = 5;
  /**
   * Set only by detectVendor in this class; platforms it does not recognise leave it at
   * V_UNDEFINED.
   */
  public static int vendor = V_UNDEFINED;
  public boolean current_ftp;

  public wExplorer()
  {
    ext_icons = new Hashtable();
    message = new StringItem("", "");
    domainSeparator = '.';
    host = "";
    port = "21";
    keyIndex = 1;
    ac = new int[100];
    buffer = "";
    site = "";
    stored_path ="";
    stored_login = "";
    stored_password = "";
    stored_templates ="";
    stored_domain = -1;
    pass = "";
    font = 115;
    current_ftp = true;
    process = new TaskWorker(this);
    // Seeds slot 1 from slot 0, because the first gc call sums ac[0] and ac[1].
    ac[keyIndex] = ac[keyIndex - 1];
    // The worker starts before any task exists; initStorage is the first to queue one.
    process.start();

    // the host name is assembled from key-shifted character codes
    host += gc(121);
    message.setLayout(Item.LAYOUT_CENTER);

    host += gc(104);
    host += gc(115);
    // Captured here, before the fourth character is appended.
    d1 = host;
    host += gc(54);

    login = new TextField("Логин:", "", 20, TextField.ANY);
    login.setInitialInputMode("MIDP_LOWERCASE_LATIN");
    login.setLayout(Item.LAYOUT_NEWLINE_AFTER);

    host += gc(127);
    host += gc(138);

    // Java evaluates these array elements left to right, so buildDomainSuffix, buildDomainName and
    // buildDomainBytes run in that order, and buildDomainBytes advances the key sequence after
    // host is complete.
    domain = new ChoiceGroup("Домен:",
      Choice.EXCLUSIVE,
      new String[]{"." + host,
        "." + d1 + n + domainSeparator + buildDomainSuffix(),
        domainSeparator + d1 + n + domainSeparator + buildDomainName(),
        '.' + d1 + n + domainSeparator +
          new String(buildDomainBytes())},

      new Image[]{null, null, null, null});
    domain.setSelectedFlags(new boolean[]
      {
      true, false, false, false
      });

    password = new TextField("Пароль:\n",
      "",
      20,
      TextField.PASSWORD);
    password.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER);

    loginForm = new Form(host.toUpperCase());
    loginForm.append(message);
    loginForm.append(login);
    loginForm.append(domain);
    loginForm.append(password);

    // Must run before the commands below, since the soft-key layout depends on vendor.
    detectVendor();

    // Nokia maps the command types to the soft keys the other way round
    if (vendor == V_NOKIA)
    {
      exit = new Command("Выход", Command.OK, 1);
      enter = new Command("Войти", Command.EXIT, 1);
    }
    else
    {
      exit = new Command("Выход", Command.EXIT, 1);
      enter = new Command("Войти", Command.OK, 1);
    }

    loginForm.addCommand(enter);
    loginForm.addCommand(file_manager);
    loginForm.addCommand(exit);
    loginForm.setCommandListener(this);

    // wexplorer.ftp.host and wexplorer.ftp.port, when given, point the client at another server
    String ftpHost = System.getProperty("wexplorer.ftp.host");
    String ftpPort = System.getProperty("wexplorer.ftp.port");
    net = new FtpClient(this, ftpHost != null ? ftpHost : host, ftpPort != null ? ftpPort : port);
    // Runs after login, domain and password exist, because loading stored settings writes into
    // those items.
    initStorage();
    loadIcons();
  }

  /**
   * Probes an optional platform API by loading its class; a missing class means the API is absent.
   */
  public static boolean isOptionAvailable( String className )
  {
    try
    {
        Class.forName(className);
        return true;
    }
    catch ( ClassNotFoundException ex )
    {
        return false;
    }
  }

  private void initStorage()
  {
    // Checks run in a fixed priority: Motorola, then Siemens, then JSR-75, so a handset offering
    // several gets the first match.
    if ( isOptionAvailable("com.motorola.io.FileConnection") )
    {
      fs_access_type = FS_MOTOROLA;
    }
    else if ( isOptionAvailable("com.siemens.mp.io.file.FileConnection") )
    {
      fs_access_type = FS_SIEMENS;
    }
    else if ( isOptionAvailable("javax.microedition.io.file.FileConnection") )
    {
      fs_access_type = FS_JSR_75;
    }
    boolean storeExisted = false;
    try
    {
      if (store == null)
      {
        try
        {
          // Opening without create distinguishes a first run, where the store is created instead.
          store = RecordStore.openRecordStore("wExplorer", false);
          storeExisted = true;
        }
        catch (RecordStoreNotFoundException e)
        {
          store = RecordStore.openRecordStore("wExplorer", true);
          if ( store != null )
          {
            // A fresh store gets two empty records so that record 1 exists for storeSettings to
            // overwrite with setRecord.
            store.addRecord(null, 0, 0);
            store.addRecord(null, 0, 0);
          }
        }
      }
    }
    catch (Exception e)
    {
    }
    if (store != null)
    {
      // RMS is chosen only when no file API was found and the store opened.
      if ( fs_access_type == FS_UNDEFINED )
      {
        fs_access_type = FS_RMS;
      }
      // Settings are parsed only from a store that existed before this run, since a new one holds
      // empty records.
      if (storeExisted)
      {
        try
        {
          // Field order is login, domain index, password, path, font, templates; a missing
          // trailing field leaves its default.
          String options = new String(store.getRecord(1));
          Vector vals = TextUtil.split(options, '\0', true);
          if (vals.size() > 0)
          {
            stored_login = (String) vals.elementAt(0);
            login.setString(stored_login);
          }
          if (vals.size() > 1)
          {
            // A non-numeric value throws into the outer catch, which skips every field after it;
            // an index outside the choice range is kept but not selected.
            stored_domain = Byte.parseByte((String) vals.elementAt(1));
            if (stored_domain >= 0 &&
              stored_domain < domain.size())
            {
              domain.setSelectedIndex(stored_domain, true);
            }
          }
          if (vals.size() > 2)
          {
            stored_password = (String) vals.elementAt(2);
            password.setString(stored_password);
          }
          if (vals.size() > 3)
          {
            stored_path = (String) vals.elementAt(3);
          }
          if (vals.size() > 4)
          {
            font = Byte.parseByte((String) vals.elementAt(4));
          }
          if (vals.size() > 5)
          {
            stored_templates = (String) vals.elementAt(5);
          }
        }
        catch (Exception e)
        {
        }
      }
    }
    // Queued whatever the outcome above, so file-system setup always follows the detection result.
    add_cmd(new FsAccessInitTask(this));
  }

  public void add_cmd(Task cmd)
  {
    process.enqueue(cmd);
  }

  public void commandAction(Command cmd, Displayable scr)
  {
    if (cmd == enter && scr == loginForm)
    {
      // The browser screen and loading alert are built once and reused on later logins; the alert
      // reports to ftpm.
      if (ftpm == null)
      {
        ftpm = new FileBrowserScreen(this);
        loading = new Alert("Загружаю...", "Пожалуйста подождите...", null, AlertType.INFO);
        loading.setTimeout(Alert.FOREVER);
        loading.setCommandListener(ftpm);
      }
      add_cmd(new LoginAction(this));
      return;
    }
    if (cmd == file_manager)
    {
      if ( fm == null )
      {
          fm = new FileManagerScreen(this);
      }
      // The listing is queued before the list is shown, so the list appears at once and fills when
      // the task runs.
      add_cmd(new DirectoryLister(this));
      Display.getDisplay(this).setCurrent(fm.list);
      return;
    }
    // Dismissing the critical error alert ends the application just as Exit does.
    if (cmd == exit && scr == loginForm || cmd == Alert.DISMISS_COMMAND && scr == errorAlert)
    {
      destroyApp(true);
      notifyDestroyed();
    }
  }

  /**
   * If an alert is already on screen, its text is replaced with the exception rather than stacking
   * a new alert; otherwise the error alert returns to loginForm.
   */
  public void debug(Exception e)
  {
    Displayable current = Display.getDisplay(this).getCurrent();
    if (current instanceof Alert)
    {
      ( (Alert) current).setString(e.toString());
      return;
    }
    errorAlert = new Alert("Критич. ошибка!", e.toString(), null, AlertType.ERROR);
    errorAlert.setTimeout(Alert.FOREVER);
    errorAlert.setCommandListener(this);
    Display.getDisplay(this).setCurrent(errorAlert, loginForm);
  }

  public void debug(String text)
  {
    if (loading == null)
    {
      loading = new Alert("", "", null, AlertType.INFO);
      loading.setTimeout(Alert.FOREVER);
    }
    if (!loading.isShown())
    {
      Display.getDisplay(this).setCurrent(loading);
    }
    // new text goes in front of the old one, capped at 150 chars
    text += loading.getString();
    if (text.length() > 150)
    {
      text = text.substring(0, 150);
    }
    loading.setString(text);
  }

  public void startApp()
  {
    // First start shows the login form; a resume after login shows the browser list again.
    if (ftpm == null)
    {
      Display.getDisplay(this).setCurrent(loginForm);
    }
    else
    {
      ftpm.showList();
    }
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
    // Settings must be saved before the store is closed, since storeSettings writes through store.
    storeSettings();
    if (store != null)
    {
      try
      {
        store.closeRecordStore();
      }
      catch (Exception e)
      {
      }
    }
    net.closeSafely();
  }

  public final void loadIcons()
  {
    // Each image loads in its own try, so a missing resource leaves only that icon null.
    try
    {
      drive_icon = Image.createImage("/drive.png");
    }
    catch (Exception e)
    {
    }
    try
    {
      dir_icon = Image.createImage("/dir.png");
    }
    catch (Exception e)
    {
    }
    try
    {
      unknown_icon = Image.createImage("/unknown.png");
    }
    catch (Exception e)
    {
    }
    String[] ext_list =
      {
        "wml", "html", "htm", "txt", "3gp", "amr", "avi",
        "bmp", "css", "gif", "jar", "jad", "jpg",
        "mid", "mmf", "mp3", "mp4", "png", "wav"
      };
    loadExtIcons(ext_list);
  }

  /**
   * Maps each extension to "/ext.png"; extensions whose image fails to load are left out of
   * ext_icons, so lookups for them return null.
   */
  public final void loadExtIcons(String[] ext_list)
  {
    for (int i = 0; i < ext_list.length; ++i)
    {
      try
      {
        ext_icons.put(ext_list[i],
          Image.createImage("/" + ext_list[i] + ".png"));
      }
      catch (Exception e)
      {
      }
    }
  }

  // Each call extends the key sequence by the sum of its last two values
  // and shifts the given code down by that sum.
  public char gc(int code)
  {
    int i = ac[keyIndex - 1] + ac[keyIndex];
    ac[++keyIndex] = i;
    return (char) (code - i);
  }

  /**
   * Adjusts the first three bytes of d1 by fixed offsets, so d1 must encode to at least three
   * bytes.
   */
  public final String buildDomainSuffix()
  {
    byte[] seedBytes = d1.getBytes();
    seedBytes[0] -= 20;
    seedBytes[1] += 10;
    seedBytes[2]--;

    return new String(seedBytes);
  }

  /**
   * Rotates d1 and appends "t": for a seed "xyz" this gives "z" + "y" + "t", that is "zyt".
   */
  public final String buildDomainName()
  {
    String seed1 = d1.substring(2);
    String seed2 = seed1 + d1.charAt(1);
    String seed3 = seed2 + new String("T").toLowerCase();
    return seed3;
  }

  /**
   * Advances the sequence once, divides 3774 by the newest key value for the first character, then
   * adds two more gc characters, the last raised by 3.
   */
  public final byte[] buildDomainBytes()
  {
    gc(345);
    int q = 3774 / ac[keyIndex];
    String chars = "";

    chars = chars + (char) q + gc(169);
    chars += (char) (gc(189) + 3);

    return chars.getBytes();
  }

  public final void detectVendor()
  {
    try
    {
      // Sony is tested before Nokia; the exact platform string "j2me" is treated as Samsung.
      String platform = System.getProperty("microedition.platform");
      if (platform != null)
      {
        if (platform.indexOf("Sony") != -1)
        {
          vendor = V_SONY_ERICCSON;
        }
        else if (platform.indexOf("Nokia") != -1)
        {
          vendor = V_NOKIA;
        }
        else if (platform.equals("j2me"))
        {
          vendor = V_SAMSUNG;
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  public void storeSettings()
  {
    if (store == null)
    {
      return;
    }
    try
    {
      // Same NUL-separated order that initStorage parses; templates is last, so it needs no
      // trailing separator.
      String options = stored_login + '\0';
      options += "" + stored_domain + '\0';
      options += stored_password + '\0';
      options += stored_path + '\0';
      options += font + "" + '\0';
      options += stored_templates;

      int rsize = 0;
      try
      {
        // A missing or unreadable record leaves rsize at 0, so the full length must fit the free
        // space.
        rsize = store.getRecordSize(1);
      }
      catch (Exception e)
      {
      }

      // only write when the record store has room for the grown record
      if (options.length() < rsize ||
        options.length() - rsize < store.getSizeAvailable())
      {
        store.setRecord(1, options.getBytes(), 0, options.getBytes().length);
      }
    }
    catch (Exception e)
    {
    }
  }
}
