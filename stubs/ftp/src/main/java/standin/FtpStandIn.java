// Stand-in for the hosting FTP server: Apache FtpServer serving one folder of this machine on 127.0.0.1.
// It accepts the user name LOGIN.anything (the MIDlet logs in as login + "." + domain) with PASSWORD,
// refuses every other name or password, and gives write permission on the folder.
package standin;

import java.io.File;
import java.util.Arrays;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStandIn implements UserManager {

    private final String home, login, password;
    private FtpServer server;
    private Listener listener;

    private FtpStandIn(File folder, String login, String password) {
        this.home = folder.getAbsolutePath();
        this.login = login;
        this.password = password;
    }

    /** Serves folder on 127.0.0.1:port (0 picks a free port, see getPort) until stop(). */
    public static FtpStandIn start(File folder, int port, String login, String password) throws Exception {
        FtpStandIn s = new FtpStandIn(folder, login, password);
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(port);
        s.listener = lf.createListener();
        ConnectionConfigFactory cf = new ConnectionConfigFactory();
        cf.setAnonymousLoginEnabled(false);
        FtpServerFactory f = new FtpServerFactory();
        f.addListener("default", s.listener);
        f.setConnectionConfig(cf.createConnectionConfig());
        f.setUserManager(s);
        s.server = f.createServer();
        s.server.start();
        return s;
    }

    public int getPort() {
        return listener.getPort();
    }

    public void stop() {
        server.stop();
    }

    /** Ends the open sessions as the hosting server does after its idle time: 421, then the connection closes. */
    public void closeSessions() {
        for (FtpIoSession s : listener.getActiveSessions()) {
            s.write(new DefaultFtpReply(421, "Idle timeout, closing control connection."));
            s.close(false).awaitUninterruptibly(5000);
        }
    }

    public User getUserByName(String name) {
        if (name == null || !name.startsWith(login + ".")) {
            return null;
        }
        BaseUser u = new BaseUser();
        u.setName(name);
        u.setHomeDirectory(home);
        u.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0),
                new TransferRatePermission(0, 0)));
        return u;
    }

    public User authenticate(Authentication auth) throws AuthenticationFailedException {
        if (auth instanceof UsernamePasswordAuthentication) {
            UsernamePasswordAuthentication up = (UsernamePasswordAuthentication) auth;
            User u = getUserByName(up.getUsername());
            if (u != null && password.equals(up.getPassword())) {
                return u;
            }
        }
        throw new AuthenticationFailedException("Authentication failed");
    }

    public String[] getAllUserNames() {
        return new String[0];
    }

    public void delete(String name) {
    }

    public void save(User user) {
    }

    public boolean doesExist(String name) {
        return getUserByName(name) != null;
    }

    public String getAdminName() {
        return "";
    }

    public boolean isAdmin(String name) {
        return false;
    }

    /** FtpStandIn FOLDER PORT LOGIN PASSWORD: serves until the process ends. */
    public static void main(String[] args) throws Exception {
        FtpStandIn s = start(new File(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
        System.out.println("FTP stand-in on 127.0.0.1:" + s.getPort() + " serving " + s.home);
    }
}
