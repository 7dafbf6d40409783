/*
 * Runs the login step: the user enters host and port, the port is checked, the shared RPC client
 * is set up and authenticated, and server data is loaded into shared singletons. Server
 * descriptions feed ProcessorDefinitions and the distro id, and the configuration XML is applied
 * to EntitySet.instance. Only when every step succeeds is the canvas window opened, the host and
 * port remembered in Flow, and the form closed. Any failure reports the problem, logs the client
 * off where a session may exist, and leaves the form open for another try.
 */
package eu.belbetra.tools.flow.gui;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.tools.flow.Flow;
import eu.belbetra.tools.flow.gui.generated.LoginForm;
import eu.belbetra.tools.flow.objects.EntitySet;
import eu.belbetra.tools.flow.objects.ProcessorDefinitions;
import eu.belbetra.tools.flow.rpc.RPCFlowClient;
import eu.belbetra.tools.flow.utils.ABCWindowDecorator;
import eu.belbetra.tools.flow.utils.Env;

import it.aton.proj.libs.aclient.gui.EventType;

import java.awt.event.KeyEvent;
import java.util.Map;

/**
 * Companion controller of the login form.
 */
public class LoginFormCompanion extends ABCWindowDecorator {

    // Special session ids returned by the server on authentication
    private static final String WRONG_VERSION = "1"; 
    private static final String DIRTY_SESSION = "0"; 

    /**
     * Field initializers run after the super constructor returns, so super.gui already holds the
     * LoginForm passed to it.
     */
    private final LoginForm gui = (LoginForm)super.gui;

    public LoginFormCompanion() {
        super(new LoginForm(), Flow.ICON);
        gui.setTitle("Flow " + Flow.VERSION);
        // Prefilled from Flow.HOST and Flow.PORT, which doLogin overwrites after a successful
        // login.
        gui.tfHost.setText(Flow.HOST);
        gui.tfPort.setText(Flow.PORT);
        // The button and Enter in either text field (through doKeyMgmt) all lead to doLogin.
        addBinding(gui.btLogin, EventType.ACTION_PERFORMED, "doLogin");
        addBinding(gui.tfHost, EventType.KEY_RELEASED, "doKeyMgmt");
        addBinding(gui.tfPort, EventType.KEY_RELEASED, "doKeyMgmt");
        run();
    }
    
    public void doKeyMgmt(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ENTER) doLogin();
    }
    
    public void doLogin() {
        int port;
        try {
            // The port must parse and lie in 1025..65535: "8080" passes, "1024" and "70000" are
            // rejected, and "abc" throws NumberFormatException, caught below.
            port = Integer.parseInt(gui.tfPort.getText());
            if (port <= 1024 || port > 65535) {
                reportError("Invalid port."); 
                return; 
            }
        } catch (NumberFormatException nfe) {
            reportError("Invalid port."); 
            return;
        }
        String host = gui.tfHost.getText();
        // The client is rebuilt on each attempt with the current compression choice, and this must
        // happen before any use of RPCFlowClient.instance.
        RPCFlowClient.initialize(host, port, gui.cbCompression.isSelected());
        try {
            RPCFlowClient.instance.SID = RPCFlowClient.instance.auth("3", false);
            if (RPCFlowClient.instance.SID == null) { 
                reportError("Wrong port called."); 
                return; 
            }
            if (WRONG_VERSION.equals(RPCFlowClient.instance.SID)) {
                reportError("This version of Flow (Baseline 3) is not suited for this server.");
                return;
            }
            // Another session is active: declining logs off and stops, while accepting
            // authenticates again with the force flag and keeps the new SID.
            if (DIRTY_SESSION.equals(RPCFlowClient.instance.SID)) {
                boolean force = askConfirmation("Another user is logged in at the moment.\r\n" +  
                    "Do you want to force login?\r\nThe current user will be logged out."); 
                if (!force) { 
                    // Logoff errors are swallowed, so declining always just returns to the form.
                    try { RPCFlowClient.instance.logOff(); } catch (Exception e) {}
                    return; 
                }
                RPCFlowClient.instance.SID = RPCFlowClient.instance.auth("3", true);
            }

            // Descriptions are loaded before configurations, and the "distro" entry of the same
            // map sets the distro id.
            Map<String, String> desc = RPCFlowClient.instance.getDescriptions();
            ProcessorDefinitions.initialize(desc);
            Env.setDistroId(desc.get("distro"));
            String situation = RPCFlowClient.instance.getConfigurations();

            EntitySet.instance.applyXmlSituation(situation);
        } catch (Exception e) { 
            reportException(e);
            // On any failure the session is closed, and a logoff error is only printed so the form
            // stays usable.
            try { RPCFlowClient.instance.logOff(); } catch (ABCLibException abce) { abce.printStackTrace(); }
            return; 
        }
        // The canvas gets "host:port" built from the validated values, and the form's text is
        // saved for the next login.
        new CanvasCompanion(host + ":" + port); 			
        Flow.HOST = gui.tfHost.getText();
        Flow.PORT = gui.tfPort.getText();
        gui.dispose();
    }
}
