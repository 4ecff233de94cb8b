/*
 * Logs in to an FTP server in a fixed order: connect, expect the 220 greeting, send USER with the
 * lowercased login joined to the selected domain, expect 331, then send PASS and expect 230. On
 * success it may change to the saved folder, queues a listing, saves the credentials and returns
 * 0. It also returns 0 as soon as finished is set, 1 after a refused step, and 2 when replyCode is
 * -1.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class LoginAction extends Task {
	public LoginAction(wExplorer explorer) {
		super(explorer);
	}

	@Override
	public final int execute() {
		explorer.message.setText("");
		explorer.net.connect();
		
		if (!explorer.loading.isShown())
			Display.getDisplay(explorer).setCurrent(explorer.loading);
		
		int errorCode = explorer.net.sendCommand("");
		if (errorCode == 220) { // hello from server
			String userLogin = explorer.login.getString().toLowerCase();
			explorer.site = userLogin + explorer.domain.getString(explorer.domain.getSelectedIndex());
			
			errorCode = explorer.net.sendCommand("user " + explorer.site);
			if (errorCode == 331) {
				if (finished)
					return 0;
				
				errorCode = explorer.net.sendCommand("pass " + explorer.password.getString());

				if (errorCode == 230) {
					if (finished)
						return 0;

					// user logged in - go back to the last position; a login before a retried
					// task keeps the folder that task was queued in
					if (!explorer.process.hasRetryTask() && !explorer.stored_path.equals("") && explorer.stored_login.equals(userLogin) && explorer.stored_domain == explorer.domain.getSelectedIndex()) {
						errorCode = explorer.net.sendCommand("cwd " + explorer.stored_path);
						// Only a 250 reply moves currentPath; on any other reply it stays as it
						// was and the listing is still queued.
						if (errorCode == 250)
							explorer.ftpm.currentPath = explorer.stored_path;

						if (finished)
							return 0;
					}

					if (!explorer.process.hasRetryTask())
						explorer.add_cmd(new ListAction(explorer));
					
					// Settings are saved only after a 230 reply, so a failed attempt leaves the
					// stored login, domain and password unchanged.
					explorer.stored_login = userLogin;
					explorer.stored_domain = (byte) explorer.domain.getSelectedIndex();
					explorer.stored_password = explorer.password.getString();
					explorer.storeSettings();
					
					return 0;
				} else {
					// indexOf must be greater than 0, so "maximum" at the very start of replyText
					// is not matched.
					if (explorer.net.replyText.indexOf("maximum") > 0)
						explorer.message.setText("Подключений для этого логина > 1");
					else
						explorer.message.setText("Ошибка авторизации");
				}
			} else {
				explorer.message.setText("Неверный логин");
			}
		} else {
			explorer.message.setText("FTP сервер не найден или у Вас не настроен Internet(WWW)-профиль");
		}

		if (!explorer.process.hasRetryTask()) {
			Display.getDisplay(explorer).setCurrent(explorer.loginForm);
		}

		// replyCode of -1 overrides the message set above and turns the result into 2.
		if (explorer.net.replyCode == -1) {
			explorer.message.setText("Ошибка сети");
			return 2;
		}

		return 1;
	}
}
