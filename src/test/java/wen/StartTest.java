/*
 * Checks that the MIDlet opens on the login form with login, domain and password at item positions
 * 1 to 3, the domain choice holding four entries, and exactly three commands.
 */
package wen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.stream.Collectors;

import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void showsTheLoginForm() throws Exception {
        try (Harness h = Harness.start()) {
            Form f = (Form) h.waitFor(d -> d == h.midlet.loginForm);
            assertSame(h.midlet.login, f.get(1));
            assertSame(h.midlet.domain, f.get(2));
            assertSame(h.midlet.password, f.get(3));
            assertEquals("Логин:", h.midlet.login.getLabel());
            assertEquals("Домен:", h.midlet.domain.getLabel());
            assertEquals(4, h.midlet.domain.size());
            // Commands are compared in the order Harness.commands returns them, joined with single
            // spaces.
            assertEquals("Войти Файлменеджер Выход", Harness.commands(f).stream()
                    .map(c -> c.getLabel()).collect(Collectors.joining(" ")));
        }
    }
}
